/*
 * Tests what happens after the app launches: which splash ad screen runs, the update dialog and
 * its download, and the deep-link entries. The server fields appAdType and forceUpdate and the app
 * cache are reset both before and after every test, so a setting made in one test never reaches
 * another. laterRun() presets the cache and permissions so the splash skips its first-run dialogs,
 * and returns the first activity the splash starts.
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
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lorvivik.mwzs.ui.deep_link.MiddleActivity;
import com.lorvivik.mwzs.ui.deep_link.UriSchemeProcessActivity;
import com.lorvivik.mwzs.ui.main.MainActivity;
import com.lorvivik.mwzs.ui.splash.SplashActivity;
import com.lorvivik.mwzs.ui.splash.ad.KJAdActivity;
import com.lorvivik.mwzs.ui.splash.ad.TTAdActivity;
import com.lorvivik.mwzs.ui.splash.ad.TXAdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.liulishuo.filedownloader.services.FileDownloadService;
import org.robolectric.RuntimeEnvironment;

/** Splash ads, app update, deep links: from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    @After
    public void reset() {
        // The method carries both @Before and @After, so it runs on each side of every test.
        AppRun.SERVER.appAdType = 0;
        AppRun.SERVER.forceUpdate = false;
        SLApp.getAppCache().clearAll();
    }

    /** A later run: agreement and guide done, storage (and the ad SDK's) permissions held; the splash to its next screen. */
    private static Activity laterRun() {
        // These three settings plus the granted permissions are what let the splash go on without
        // dialogs, as StartTest's later-run test also shows.
        SLApp.getAppCache().setAgreePrivacy(false);
        SLApp.getAppCache().setShowPermissionDialog(false);
        SLApp.getAppCache().setShowGuide(false);
        // Granting the ad SDK's permissions up front keeps a permission request from interrupting
        // the ad screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        return AppRun.next(AppRun.launch());
    }

    /** The init config's app_ad_type picks the ad activity; the ad SDK has no ad, so each hands on to main once. */
    @Test
    public void adFailureReachesMainOnce() {
        // Indexed by type - 1: type 1 gives TXAdActivity, 2 gives TTAdActivity and 3 gives
        // KJAdActivity.
        Class<?>[] byType = {TXAdActivity.class, TTAdActivity.class, KJAdActivity.class};
        for (int type = 1; type <= 3; type++) {
            AppRun.SERVER.appAdType = type;
            Activity ad = laterRun();
            assertEquals(byType[type - 1], ad.getClass());
            // With no ad available, the first thing the ad screen starts is main.
            Intent main = shadowOf(ad).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            AppRun.settle();
            // Settling lets any late callback run; an empty queue afterwards proves main was not
            // started a second time.
            assertNull("main is opened once", shadowOf(ad).getNextStartedActivity());
        }
    }

    /** A newer version on the stand-in opens the dialog; 立即更新 downloads the apk and hands it to install. */
    @Test
    public void newerVersionOpensUpdateDialogAndInstallsTheDownload() {
        Activity main = laterRun();
        assertEquals(MainActivity.class, main.getClass());
        // The version check is asynchronous, so up to ten settle rounds are run until a dialog
        // appears.
        for (int i = 0; i < 10 && AppRun.dialog() == null; i++) {
            AppRun.settle();
        }
        Dialog update = AppRun.dialog();
        assertNotNull("the update dialog shows", update);
        // The dialog shows the server's newer version number, 1.0.5.
        assertTrue(AppRun.texts(update.getWindow().getDecorView()).contains("1.0.5"));
        TextView download = update.findViewById(R.id.tv_download);
        assertEquals("立即更新", download.getText().toString());
        // FileDownloader's shared service connects when started (startService), which Robolectric leaves to the host.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 0);
        AppRun.click(update.getWindow().getDecorView(), R.id.tv_download);
        // The download asks for permissions before it starts; granting them lets it proceed.
        AppRun.grantRequestedPermissions();
        // Up to twenty settle rounds, until the button text changes to 点击安装 when the download has
        // finished.
        for (int i = 0; i < 20 && !"点击安装".contentEquals(download.getText()); i++) {
            AppRun.settle();
        }
        assertEquals("点击安装", download.getText().toString());
        // The install is handed off as ACTION_VIEW with the apk MIME type.
        Intent install = AppRun.nextIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** A version ignored today is not offered again, unless the server forces it (then no "not now"). */
    @Test
    public void ignoredTodayShowsNoDialogUnlessForced() {
        // Marks the offered version as ignored for today before the app starts.
        SLApp.getAppCache().ignoreVersion();
        laterRun();
        AppRun.settle();
        // Settling gave the version check time to run, and it still showed no dialog.
        assertNull(AppRun.dialog());

        AppRun.SERVER.forceUpdate = true;
        laterRun();
        Dialog forced = AppRun.dialog();
        assertNotNull(forced);
        // A forced update hides the "not now" button entirely (GONE).
        assertEquals(View.GONE, forced.findViewById(R.id.tv_not_update).getVisibility());
    }

    /** mwzs://open starts the app from its launcher; mwzs://middle is taken and closes. */
    @Test
    public void deepLinksOpenTheApp() {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("mwzs://open")).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager uses the manifest's filters, the way a browser's
        // link would find the app.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0);
        assertEquals(UriSchemeProcessActivity.class.getName(), handler.activityInfo.name);
        // The resolved class is set explicitly so the same activity that resolved is the one
        // started.
        Activity link = AppRun.start(open.setClassName(handler.activityInfo.packageName, handler.activityInfo.name));
        assertTrue(link.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());

        Intent middle = new Intent(Intent.ACTION_VIEW, Uri.parse("mwzs://middle")).addCategory(Intent.CATEGORY_BROWSABLE);
        handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(middle, 0);
        // The middle link is only checked for which activity resolves it.
        assertEquals(MiddleActivity.class.getName(), handler.activityInfo.name);
    }
}
