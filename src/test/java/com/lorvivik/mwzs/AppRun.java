/*
 * A shared harness for the Robolectric tests. It starts the server once with the class and
 * launches the manifest's launcher activity on a cleared state. It also wraps Robolectric's
 * activity controllers, started-intent queue, dialog shadow and main looper into steps that read
 * like user actions. Nearly every step ends in settle, which advances the main looper and sleeps
 * briefly so that background replies land before the next assertion. Views can then be read as
 * their visible texts or drawn to PNG files.
 */
package com.lorvivik.mwzs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Runs the app as its host does: the stand-in server, the launcher activity from the manifest, then what a user taps. */
public final class AppRun {
    /**
     * Static initialisers run in source order, so SERVER exists before its base URL is put into
     * the mwzs.server system property.
     */
    public static final StubServer SERVER = StubServer.start();

    static {
        System.setProperty("mwzs.server", SERVER.baseUrl());
    }

    private AppRun() {
    }

    /** The launcher activity that the manifest's MAIN/LAUNCHER filter names, created and resumed. */
    public static Activity launch() {
        freshProcess();
        bindDownloadService();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Takes the first match; if no activity matches, get(0) throws IndexOutOfBoundsException.
        ResolveInfo info = found.get(0);
        // Makes the intent explicit, which start needs in order to load the class.
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(main);
    }

    /** Each launch is a new process to the app: the download statuses and FileProvider's cached roots (static) belong to the last test. */
    private static void freshProcess() {
        // Clears the status map held by the DownloadManager instance, so statuses from an earlier
        // test do not carry over.
        com.lorvivik.mwzs.ui.download.DownloadManager.getInstance().getStatusMap().clear();
        try {
            // The cache field is private, so it is reached by reflection; if it cannot be found or
            // read, the launch fails with IllegalStateException.
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Robolectric binds no service by itself: hand FileDownloader's services their real binders, as the host would. */
    private static void bindDownloadService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends android.app.Service> cls : java.util.Arrays.asList(
                com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class,
                com.liulishuo.filedownloader.services.FileDownloadService.SharedMainProcessService.class)) {
            // Each service is created and started, then its onBind binder is registered for its
            // component, so a later bindService for that class connects to this instance.
            android.app.Service service = Robolectric.buildService(cls).create().startCommand(0, 0).get();
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                    new android.content.ComponentName(app, cls), service.onBind(new Intent(app, cls)));
        }
    }

    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible; settle then
            // lets its first requests run.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Follows the activity that the given one started, if any. */
    public static Activity next(Activity from) {
        Intent started = nextIntent();
        // Returns null when nothing was started, so callers can check for an optional next screen.
        return started == null ? null : start(started);
    }

    /** The next activity intent the app started, passing over the host's own permission dialog (answered by grantRequestedPermissions). */
    public static Intent nextIntent() {
        Intent started;
        do {
            started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction()));
        return started;
    }

    /** Answers the permission request that the app's PermissionActivity makes, granting everything it asked for. */
    public static void grantRequestedPermissions() {
        // Reads the queue directly, without the skipping that nextIntent does, because the
        // activity wanted here is the one that asks for permissions.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null) {
            return;
        }
        Activity permission = start(started);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = Shadows.shadowOf(permission).getLastRequestedPermission();
        if (request != null) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so
            // every requested permission is reported as granted.
            int[] results = new int[request.requestedPermissions.length];
            permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        settle();
    }

    /** Lets posted work, delays and the server's answers run. */
    public static void settle() {
        // Twenty rounds move the main looper's clock forward 5 seconds in all and sleep about 1
        // second of real time; the real sleep gives work on other threads, such as server replies,
        // time to post back.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A final idle runs whatever the rounds posted, without moving the clock further.
        ShadowLooper.idleMainLooper();
    }

    /** Swipes the pager on to its last page, a page at a time, as a user does. */
    public static void swipeToEnd(androidx.viewpager.widget.ViewPager pager) {
        // Steps from the page after the current one to the last. With current page 0 of 3 pages,
        // it sets 1 and then 2; on the last page it does nothing.
        for (int i = pager.getCurrentItem() + 1; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, true);
            settle();
        }
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the most recent dialog counts, and only while it is showing; a dismissed dialog
        // reads as null.
        return d != null && d.isShowing() ? d : null;
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        if (v == null) {
            // Names the missing id by its resource entry name, so the failure says which view was
            // absent.
            throw new AssertionError("no view " + root.getResources().getResourceEntryName(id));
        }
        v.performClick();
        settle();
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Skips INVISIBLE and GONE views together with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Walks depth-first with parents before children, so texts come out in layout order; empty
        // TextViews add nothing.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws the view into target/NAME.png. */
    public static File screenshot(View root, String name) throws Exception {
        // A view that has not been laid out has size 0, and createBitmap refuses a zero size, so
        // each side is at least 1 pixel.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; an existing file with the same name is
        // overwritten.
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
