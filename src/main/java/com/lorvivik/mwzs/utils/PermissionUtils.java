/*
 * Runtime permission helper. A request object expands the given group names through
 * PermissionConstants, keeps only the permissions the app's manifest requests, and on startRequest
 * sorts them into granted and ungranted. If anything is ungranted, it launches PermissionActivity,
 * which finds the request through the static currentInstance. The activity may first hand control
 * to a rationale callback, then asks the system and, on the result, reclassifies and dispatches
 * the callbacks. Because the activity reads currentInstance, only the most recently created
 * request can be served, and each callback is cleared after use so it fires at most once.
 */
package com.lorvivik.mwzs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.lorvivik.mwzs.SLApp;
import com.lorvivik.mwzs.common.constant.PermissionConstants;
import com.lorvivik.mwzs.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

public final class PermissionUtils {

    /**
     * Set by every constructor call and read by PermissionActivity and requestPermissions(); a
     * newer request replaces an older one still waiting for its activity.
     */
    private static PermissionUtils currentInstance;

    /**
     * Loaded when the class initializes, so SLApp.instance must already exist; used to drop
     * permissions the manifest does not declare.
     */
    private static final List<String> appPermissions = getAppPermissions();

    private RationaleCallback rationaleCallback;
    private RequestCallback requestCallback;
    private PermissionCallback resultCallback;
    private ActivityListener activityListener;
    private Set<String> filteredPermissions = new LinkedHashSet<>();
    /**
     * grantedPermissions and ungrantedPermissions are rebuilt by startRequest, the other two by
     * startPermissionActivity; rationalePermissions and neverAskPermissions stay null when no
     * permission needed asking.
     */
    private List<String> grantedPermissions;
    private List<String> ungrantedPermissions;
    private List<String> rationalePermissions;
    private List<String> neverAskPermissions;

    public static List<String> getAppPermissions() {
        return getPackagePermissions(SLApp.instance.getPackageName());
    }

    public static List<String> getPackagePermissions(final String packageName) {
        PackageManager pm = SLApp.instance.getPackageManager();
        // An unknown package name is logged and yields an empty immutable list instead of an
        // exception.
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            return Arrays.asList(packageInfo.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    public static boolean isGranted(String... permissions) {
        Logger2.info("isGranted", "permissions:");
        // Stops at the first ungranted permission, and an empty argument list returns true. Each
        // permission is checked twice, once for the log line and once for the test.
        for (String permission : permissions) {
            Logger2.info("isGranted", "isGranted:"+ permission+":"+isPermissionGranted(permission));
            if (!isPermissionGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isPermissionGranted(String permission) {
        // Below API 23 permissions are granted at install, so every check passes there.
        return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(
                SLApp.instance,
                permission
        ) == PackageManager.PERMISSION_GRANTED;
    }


    public static boolean hasPermissions(String... permissions) {
        return isGranted(permissions);
    }

    public static void jumpToAppDetail() {
        openAppSettings();
    }

    /**
     * Runs the most recent request again, for example after its explanation was shown.
     */
    public static void requestPermissions() {
        if (currentInstance != null) {
            currentInstance.startRequest();
        }
    }

    public static void openAppSettings() {
        Intent intent = new Intent(ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens this app's system settings page; the application context is not an Activity, so
        // FLAG_ACTIVITY_NEW_TASK is needed to start it.
        intent.setData(Uri.parse("package:" + SLApp.instance.getPackageName()));
        SLApp.instance.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Creates permission helper instance
     *
     * @param permissions List of permissions that you want to have
     */
    public static PermissionUtils create(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public static PermissionUtils permission(String... permissions) {
        return create(permissions);
    }

    /**
     * Each name is expanded to its permissions, and a permission is kept only if the manifest
     * requests it; the LinkedHashSet drops duplicates and keeps first-seen order. For example, a
     * group of two permissions of which the manifest lists one adds just that one; if nothing
     * survives, startRequest reports onGranted with an empty list.
     */
    private PermissionUtils(String... permissions) {
        for (String permission : permissions) {
            for (String value : PermissionConstants.getPermissions(permission)) {
                if (appPermissions.contains(value)) {
                    filteredPermissions.add(value);
                }
            }
        }
        currentInstance = this;
    }

    public PermissionUtils setRationaleCallback(RationaleCallback callback) {
        rationaleCallback = callback;
        return this;
    }

    public PermissionUtils setRequestCallback(RequestCallback callback) {
        requestCallback = callback;
        return this;
    }

    public PermissionUtils setResultCallback(PermissionCallback callback) {
        resultCallback = callback;
        return this;
    }

    public PermissionUtils callback(PermissionCallback callback) {
        return setResultCallback(callback);
    }

    public PermissionUtils setPermissionCallback(PermissionCallback callback) {
        return setResultCallback(callback);
    }

    public PermissionUtils rationale(final OnRationaleListener listener) {
        // Adapts the simpler listener: again(true) relaunches the permission activity,
        // again(false) ends the request with the current classification.
        return setRationaleCallback(new RationaleCallback() {
            @Override
            public void showRationale(final RationaleResultCallback callback) {
                listener.rationale(new OnRationaleListener.ShouldRequest() {
                    @Override
                    public void again(boolean again) {
                        callback.onRationaleResult(again);
                    }
                });
            }
        });
    }

    public void request() {
        startRequest();
    }

    public PermissionUtils setActivityListener(ActivityListener listener) {
        activityListener = listener;
        return this;
    }

    /**
     * Starts requesting permissions for the specified groups
     */
    public void startRequest() {
        grantedPermissions = new ArrayList<>();
        ungrantedPermissions = new ArrayList<>();
        // Below API 23 nothing is asked, and every filtered permission is reported granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            grantedPermissions.addAll(filteredPermissions);
            dispatchCallbacks();
        } else {
            for (String permission : filteredPermissions) {
                if (isPermissionGranted(permission)) {
                    grantedPermissions.add(permission);
                } else {
                    ungrantedPermissions.add(permission);
                }
            }
            // With nothing ungranted, dispatchCallbacks runs at once; its first condition is true,
            // so the rationale lists, still null here, are never read.
            if (ungrantedPermissions.isEmpty()) {
                dispatchCallbacks();
            } else {
                startPermissionActivity();
            }
        }
    }

    private void startPermissionActivity() {
        // Fresh lists on each launch, so a relaunch after a rationale starts these two from empty.
        rationalePermissions = new ArrayList<>();
        neverAskPermissions = new ArrayList<>();
        PermissionActivity.start(SLApp.instance);
    }

    private boolean requestRationale(final Activity activity) {
        // Returns true when a rationale was handed to the callback; the caller then finishes the
        // activity, and the callback's answer decides whether to relaunch or dispatch.
        RationaleCallback rationaleCallback = PermissionUtils.this.rationaleCallback;
        if (rationaleCallback == null) {
            return false;
        }
        // The first ungranted permission that wants an explanation triggers it, and one rationale
        // covers the whole request.
        for (String permission : ungrantedPermissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                classifyPermissions(activity);
                rationaleCallback.showRationale(new RationaleCallback.RationaleResultCallback() {

                    @Override
                    public void onRationaleResult(boolean proceed) {
                        if (proceed) {
                            startPermissionActivity();
                        } else {
                            dispatchCallbacks();
                        }
                    }
                });
                // Cleared on both paths, so the activity relaunched after proceed=true skips this
                // step and goes straight to the system request.
                this.rationaleCallback = null;
                return true;
            }
        }
        this.rationaleCallback = null;
        return false;
    }

    private void classifyPermissions(final Activity activity) {
        // Each still-denied permission goes to rationalePermissions; those for which the system
        // would show no rationale also go to neverAskPermissions. For example, a permission denied
        // with do-not-ask-again lands in both lists, while one denied plainly lands only in the
        // first.
        for (String permission : ungrantedPermissions) {
            if (isPermissionGranted(permission)) {
                grantedPermissions.add(permission);
            } else {
                rationalePermissions.add(permission);
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    neverAskPermissions.add(permission);
                }
            }
        }
    }

    private void dispatchCallbacks() {
        if (requestCallback != null) {
            // The request counts as granted when nothing was ungranted or every filtered
            // permission is now in grantedPermissions; for example, 2 filtered with 1 ungranted
            // that the user allows gives 2 == 2. Otherwise onDenied fires only if some permission
            // is still denied; if none is, neither method is called.
            if (ungrantedPermissions.size() == 0 || filteredPermissions.size() == grantedPermissions.size()) {
                requestCallback.onGranted();
            } else {
                if (!rationalePermissions.isEmpty()) {
                    requestCallback.onDenied();
                }
            }
            requestCallback = null;
        }
        if (resultCallback != null) {
            // Same decision as above, but it passes lists: the granted permissions on success, and
            // the never-ask and all still-denied permissions on failure.
            if (ungrantedPermissions.size() == 0 || filteredPermissions.size() == grantedPermissions.size()) {
                resultCallback.onGranted(grantedPermissions);
            } else {
                if (!rationalePermissions.isEmpty()) {
                    resultCallback.onDenied(neverAskPermissions, rationalePermissions);
                }
            }
            resultCallback = null;
        }
        // Dropping the rationale callback and activity listener as well ends this request; running
        // it again reports to no one unless the setters are called anew.
        rationaleCallback = null;
        activityListener = null;
    }

    /**
     * Rereads every ungranted permission from the system rather than from the result arrays, then
     * reports.
     */
    private void onPermissionsResult(final Activity activity) {
        classifyPermissions(activity);
        dispatchCallbacks();
    }

    /**
     * Callback for when you have requested some permission(s) and those permissions has been either granted or denied
     */
    public interface RequestCallback {
        /**
         * Called when all requested permissions have been accepted by the user
         */
        void onGranted();

        /**
         * Called when at least one permission has been rejected by the user
         */
        void onDenied();
    }

    /**
     * Callback for when you have requested some permission(s) and those permissions has been either granted or denied
     */
    public interface PermissionCallback {
        /**
         * Called when all requested permissions are granted
         *
         * @param accepted Permissions that are successfully added to your app
         */
        void onGranted(List<String> accepted);

        /**
         * Called when at least one permission is denied
         *
         * @param denied    Permissions that are rejected permanently by the user. In order to use them you should ask the user to navigate to your app settings and manually allow these permissions
         * @param forwarded All permissions that were denied by the user
         */
        void onDenied(List<String> denied, List<String> forwarded);
    }

    /**
     * Adds nothing to PermissionCallback; either interface can be passed to setResultCallback or
     * callback.
     */
    public interface FullCallback extends PermissionCallback {
    }

    public interface Callback extends PermissionCallback {
    }

    public interface OnRationaleListener {
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    /**
     * Callback for when the permission dispatcher library needs to display an explanation dialog regarding the permission requests
     */
    public interface RationaleCallback {
        /**
         * Called when you need to show an explanation(popup/dialog) to the user regarding the permission request
         *
         * @param callback When the user accepts the explanation pass true to callback.onRationaleResult(...); otherwise pass false so your request callback will be properly invoked.
         */
        void showRationale(RationaleResultCallback callback);

        interface RationaleResultCallback {
            void onRationaleResult(boolean accepted);
        }
    }

    /**
     * Receives the permission activity before its super.onCreate runs.
     */
    public interface ActivityListener {
        void prepare(Activity activity);
    }

    public static class PermissionActivity extends BaseActivity {

        private PermissionUtils pendingRequest;

        public static void start(Context context) {
            Intent intent = new Intent(context, PermissionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The window ignores touches and is told of touches outside it; the flags are set
            // before super.onCreate so they apply from the start.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            // With no pending request there is nothing to ask, so the activity finishes;
            // super.onCreate is still called first, as an Activity must.
            if (currentInstance == null) {
                super.onCreate(savedInstanceState);
                Log.e("PermissionUtils", "httpRequest permissions failed");
                finish();
                return;
            }
            if (currentInstance.activityListener != null) {
                currentInstance.activityListener.prepare(this);
            }
            super.onCreate(savedInstanceState);
            // When a rationale is shown this activity closes, and a proceed answer starts a new
            // instance.
            if (currentInstance.requestRationale(this)) {
                finish();
                return;
            }
            if (currentInstance.ungrantedPermissions != null) {
                int requestCount = currentInstance.ungrantedPermissions.size();
                if (requestCount <= 0) {
                    finish();
                } else {
                    // Kept so the result reaches the request that asked, even if another request
                    // replaces currentInstance meanwhile. Request code 1 is not checked on return.
                    pendingRequest = currentInstance;
                    requestPermissions(
                            currentInstance.ungrantedPermissions.toArray(new String[requestCount]),
                            1
                    );
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(
                int requestCode,
                String[] permissions,
                int[] grantResults
        ) {
            // Callbacks run before the activity finishes.
            pendingRequest.onPermissionsResult(this);
            finish();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Any touch event that reaches this window finishes the activity and is consumed.
            finish();
            return true;
        }

        @Override
        public int getLayoutId() {
            return 0;
        }

        @Override
        public void initViews() {

        }
    }

}
