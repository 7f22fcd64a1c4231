/*
 * Follows a start from the launcher through the splash: the agreement dialog, the permission
 * explainer and request, the first-run guide, then main and the tag picker, plus refusing the
 * agreement and a later run. Each test clears the stored settings first, so every test begins as a
 * first run unless it sets them itself. AppRun.dialog() and AppRun.next() read the dialog
 * currently showing and the activity just started, which is how each step is followed.
 */
package com.lorvivik.mwzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.lorvivik.mwzs.ui.main.MainActivity;
import com.lorvivik.mwzs.ui.splash.guide.GuideActivity;
import com.lorvivik.mwzs.ui.splash.guide.GuideGameTagActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start from the launcher, through agreement, permissions and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The stored settings outlive a test in this JVM (a static holder): start each as a first run. */
    @Before
    public void firstRun() {
        SLApp.getAppCache().clearAll();
    }

    /** First run: agreement, permission explainer, the request, then the guide, then main and the tag picker once. */
    @Test
    public void firstRunGoesThroughAgreementPermissionsAndGuideToMain() {
        Activity splash = AppRun.launch();
        Dialog agreement = AppRun.dialog();
        assertNotNull("the agreement dialog shows first", agreement);
        AppRun.click(agreement.getWindow().getDecorView(), R.id.tv_ok);
        // Accepting clears the start-dialog flag, so the agreement is not asked again.
        assertTrue("accepting is remembered", !SLApp.getAppCache().isShowStartDialog());

        Dialog explainer = AppRun.dialog();
        // The next dialog is recognised as the explainer by having a tv_permission view.
        assertNotNull("the permission explainer follows", explainer.findViewById(R.id.tv_permission));
        AppRun.click(explainer.getWindow().getDecorView(), R.id.tv_permission);
        // Grants whatever the splash requested, so it goes on to the guide.
        AppRun.grantRequestedPermissions();

        Activity guide = AppRun.next(splash);
        assertEquals(GuideActivity.class, guide.getClass());
        // The splash finishes itself once the guide has started.
        assertTrue(splash.isFinishing());
        View go = guide.findViewById(R.id.btn_go);
        // The start button is INVISIBLE rather than GONE, so it keeps its space until the pager
        // reaches the last page.
        assertEquals("the start button waits for the last page", View.INVISIBLE, go.getVisibility());
        AppRun.swipeToEnd(guide.findViewById(R.id.view_pager));
        assertEquals(View.VISIBLE, go.getVisibility());
        AppRun.click(guide.getWindow().getDecorView(), R.id.btn_go);
        Activity main = AppRun.next(guide);
        assertEquals(MainActivity.class, main.getClass());
        // The tag picker is started after main, and only once, on a first run.
        Intent picker = AppRun.nextIntent();
        assertEquals(GuideGameTagActivity.class.getName(), picker.getComponent().getClassName());
    }

    @Test
    public void refusingTheAgreementLeavesTheApp() {
        Activity splash = AppRun.launch();
        AppRun.click(AppRun.dialog().getWindow().getDecorView(), R.id.tv_exit);
        assertTrue(splash.isFinishing());
        // Refusing leaves the flag set, and the splash finishes without starting anything.
        assertTrue("the agreement is asked again next time", SLApp.getAppCache().isShowStartDialog());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void laterRunGoesStraightToMain() {
        SLApp.getAppCache().setAgreePrivacy(false);
        SLApp.getAppCache().setShowPermissionDialog(false);
        SLApp.getAppCache().setShowGuide(false);
        // Only storage is granted here; this alone is enough to pass the splash without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = AppRun.launch();
        // With the three settings cleared and storage granted, the splash shows no dialog and goes
        // straight to main.
        assertNull("no dialog on a later run", AppRun.dialog());
        Activity main = AppRun.next(splash);
        assertEquals(MainActivity.class, main.getClass());
    }
}
