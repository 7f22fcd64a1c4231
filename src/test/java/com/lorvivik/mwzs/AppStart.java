/*
 * A single Robolectric test, run with native graphics so the screenshots hold real pixels. Through
 * AppRun, it walks the first run: launch, accept the agreement dialog, accept the permission
 * explainer and grant, swipe the guide to its end, then tap through to the main activity and, if
 * one opens, the interest tags. After each screen, show prints the visible texts of the activity
 * and of any dialog, and writes numbered PNGs.
 */
package com.lorvivik.mwzs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the app started as its host does, on the stand-in server, and used as a
 * person would on a first run: agreement, permissions, the guide, the interest tags, then the main tabs.
 * Prints what each screen shows and writes a screenshot of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + AppRun.SERVER.baseUrl());
        Activity splash = AppRun.launch();
        Dialog agreement = AppRun.dialog();
        show("splash with the agreement dialog", splash, agreement);
        // Each dialog is read again after the previous tap, because the explainer only shows once
        // the agreement has been accepted.
        AppRun.click(agreement.getWindow().getDecorView(), R.id.tv_ok);
        Dialog explainer = AppRun.dialog();
        show("permission explainer", splash, explainer);
        AppRun.click(explainer.getWindow().getDecorView(), R.id.tv_permission);
        // Grants whatever PermissionActivity asks for, so the splash can move on to the guide.
        AppRun.grantRequestedPermissions();

        Activity guide = AppRun.next(splash);
        show("first-run guide", guide, null);
        AppRun.swipeToEnd(guide.findViewById(R.id.view_pager));
        show("first-run guide, last page", guide, null);
        AppRun.click(guide.getWindow().getDecorView(), R.id.btn_go);
        Activity main = AppRun.next(guide);
        // The tags screen is optional: next returns null when main started nothing, and then only
        // the main screen is shown.
        Activity tags = AppRun.next(main);
        if (tags != null) {
            show("interest tags", tags, null);
            androidx.recyclerview.widget.RecyclerView list = tags.findViewById(R.id.recyclerView);
            // Taps the first tag only when the list has rows; missing views are passed over
            // instead of failing the run.
            if (list != null && list.getChildCount() > 0) {
                list.getChildAt(0).performClick();
                AppRun.settle();
            }
            View go = tags.findViewById(R.id.tv_go);
            if (go != null) {
                go.performClick();
                AppRun.settle();
            }
        }
        // The main screen may show a dialog of its own; dialog() gives null if none is showing.
        show("main screen", main, AppRun.dialog());
    }

    /**
     * Shared across calls so screenshots are numbered in the order taken: the first show writes
     * screen-1-<activity> and its dialog screen-1-dialog.
     */
    private static int shot;

    private static void show(String what, Activity activity, Dialog dialog) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + what + " (" + activity.getClass().getSimpleName() + ")");
        System.out.println("   " + AppRun.texts(root));
        if (dialog != null) {
            System.out.println("   dialog: " + AppRun.texts(dialog.getWindow().getDecorView()));
        }
        System.out.println("   screenshot: " + AppRun.screenshot(root, "screen-" + (++shot) + "-" + activity.getClass().getSimpleName()));
        if (dialog != null) {
            System.out.println("   screenshot: " + AppRun.screenshot(dialog.getWindow().getDecorView(), "screen-" + shot + "-dialog"));
        }
    }
}
