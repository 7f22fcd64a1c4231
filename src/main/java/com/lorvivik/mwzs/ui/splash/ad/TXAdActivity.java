/*
 * Shows a splash ad before the main screen. onCreate finds the views, and from API 23 it first
 * asks for any of three missing runtime permissions. Once granted, or below API 23, a SplashAD
 * with a 4000 ms fetch delay fills the container. Its callbacks update the countdown, hide the
 * cover, log and send UMeng events. Dismissal leads to MainActivity through the isResumed
 * handshake with onResume and onPause. A no-ad error leads to TTAdActivity for two codes and to
 * MainActivity for the rest. Back and Home key presses are consumed.
 */
package com.lorvivik.mwzs.ui.splash.ad;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.lorvivik.libumeng.UMengHelper;
import com.lorvivik.mwzs.R;
import com.lorvivik.mwzs.ui.base.BaseActivity;
import com.lorvivik.mwzs.ui.main.MainActivity;
import com.lorvivik.mwzs.utils.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页广告加载
 */
public class TXAdActivity extends BaseActivity implements SplashADListener {

  @Override
  public boolean isStatusBarEnabled() {
    return false;
  }

  /**
   * This flag doubles as a handshake. If the ad is dismissed while the activity is paused,
   * proceedToMain only sets it, and the next onResume sees true and calls proceedToMain again,
   * which then starts MainActivity.
   */
  public boolean isResumed = false;

  private static final String LOG_TAG = "TXAdActivity";

  private static final String APP_ID = "YOUR_GDT_APP_ID";
  private static final String POS_ID = "YOUR_GDT_POS_ID";
  /**
   * This is filled with the remaining seconds in onADTick.
   */
  private static final String SKIP_TEXT_FORMAT = "跳过 %d";
  private static final int TIMEOUT_MS = 4000;

  /**
   * The same alpha_keep animation is used for both the entering and the leaving transition.
   */
  public static void launch(Activity activity) {
    Intent intent = new Intent(activity, TXAdActivity.class);
    activity.startActivity(intent);
    activity.overridePendingTransition(R.anim.alpha_keep, R.anim.alpha_keep);
  }


  private SplashAD splashAd;

  private ViewGroup adContainer;
  private TextView countdownView;
  private TextView countdownCoverView;

  @Override
  public void initView2() {
    // Uses the view id from the com.lorvivik.mwgame R class, matching what onCreate looks up.
    adContainer = findViewById(com.lorvivik.mwgame.R.id.fl_ad);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ad);
    // fl_ad and tv_countdown come from the mwgame R class, while the cover view comes from this
    // app's R class.
    adContainer = findViewById(com.lorvivik.mwgame.R.id.fl_ad);
    countdownView = findViewById(com.lorvivik.mwgame.R.id.tv_countdown);
    countdownCoverView = findViewById(R.id.tv_countdown_cover);
    if (Build.VERSION.SDK_INT >= 23) {
      // 如果是Android6.0以上，动态权限的申请
      initMultiStateView();
    } else {
      loadAndShowAd(this, adContainer, countdownView, APP_ID, POS_ID, this, TIMEOUT_MS);
    }
  }

  /**
   * android 6.0 以上需要动态申请权限
   */
  private void initMultiStateView() {
    // Collects whichever of the three permissions are not yet granted. An empty list means the ad
    // loads at once.
    List<String> lackedPermission = new ArrayList<>();
    if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
        == PackageManager.PERMISSION_GRANTED)) {
      lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
    }

    if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED)) {
      lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED)) {
      lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    // 权限都已经有了，那么直接调用SDK即可
    if (lackedPermission.size() == 0) {
      loadAndShowAd(this, adContainer, countdownView, APP_ID, POS_ID, this, TIMEOUT_MS);
    } else {
      // 请求权限方法
      String[] requestPermissions = new String[lackedPermission.size()];
      lackedPermission.toArray(requestPermissions); // 将要申请的权限数组传进去

      // 这个触发下面onRequestPermissionsResult这个回调
      requestPermissions(requestPermissions, 1024);
    }
  }

  /**
   * 权限申请结果回调
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Any DENIED entry clears the flag, but an empty grantResults array leaves it true.
    boolean isAllGranted = true;
    for (int i : grantResults) {
      if (i == PackageManager.PERMISSION_DENIED) {
        isAllGranted = false;
      }
    }

    // A different request code or any denial shows a toast, opens this app's details page in
    // Settings and finishes, so neither the ad nor MainActivity starts from here.
    if (requestCode == 1024 && isAllGranted) {
      loadAndShowAd(this, adContainer, countdownView, APP_ID, POS_ID, this, TIMEOUT_MS);
    } else {
      Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      intent.setData(Uri.parse("package:" + getPackageName()));
      startActivity(intent);
      finish();
    }
  }

  private void loadAndShowAd(Activity activity, ViewGroup container, View skipContainer,
      String appId,
      String posId, SplashADListener adListener, int fetchDelay) {
    // The countdown view is passed as the skip view, and TIMEOUT_MS becomes the fetch delay. The
    // results come back through this activity's listener methods, and the field is read later in
    // onADClicked.
    splashAd = new SplashAD(activity, skipContainer, appId, posId, adListener, fetchDelay);
    //showAd，传入container参数的方式
    splashAd.fetchAndShowIn(container);
  }

  @Override
  public void onADLoaded(long l) {

  }

  @Override
  public void onADClicked() {
    // When getExt is null, an empty string is logged instead of the click URL.
    Logger2
        .info(LOG_TAG,
            "SplashADClicked clickUrl: " + (splashAd.getExt() != null ? splashAd.getExt()
                .get("clickUrl") : ""));
    UMengHelper.onEvent(this, "gdt_fetchsplash_clicked");
  }

  @Override
  public void onADTick(long millisUntilFinished) {
    Logger2.info(LOG_TAG, "SplashADTick " + millisUntilFinished + "ms");
    // Dividing in float before rounding gives, for example, 2600 ms → 2.6 → "跳过 3", and 400 ms →
    // "跳过 0".
    countdownView
        .setText(String.format(SKIP_TEXT_FORMAT, Math.round(millisUntilFinished / 1000f)));
  }

  /**
   * Set in onADPresent and read in onADExposure. If exposure comes before present, the value is
   * still 0, so the time gap is huge and the second event fires.
   */
  private long adPresentTime = 0;

  @Override
  public void onADPresent() {
    //开屏页广告成功显示
    countdownCoverView.setVisibility(View.GONE);
    Logger2.info(LOG_TAG, "SplashADPresent");
    adPresentTime = System.currentTimeMillis();
  }

  @Override
  public void onADExposure() {
    Logger2.info(LOG_TAG, "SplashADExposure");
    //曝光
    UMengHelper.onEvent(this, "gdt_fetchsplash_exposure");
    // If the ad was presented at time t, an exposure at t+1500 sends the extra event, and one at
    // t+800 does not.
    if (System.currentTimeMillis() - adPresentTime > 1000) {
      UMengHelper.onEvent(this, "gdt_fetchsplash_exposure1");
    }
  }

  @Override
  public void onADDismissed() {
    Logger2.info(LOG_TAG, "SplashADDismissed");
    proceedToMain();
  }

  @Override
  public void onNoAD(AdError error) {
    Logger2.info(LOG_TAG,
        String
            .format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(),
                error.getErrorMsg()));

    // Error codes 5005 and 5009 fall back to TTAdActivity and every other code goes to
    // MainActivity. Either way this activity finishes.
    if (error.getErrorCode() == 5005 || error.getErrorCode() == 5009) {
      TTAdActivity.start3(this);
    } else {
      MainActivity.start(this, true);
    }
    finish();
  }

  private void proceedToMain() {
    if (isResumed) {
      MainActivity.start(this, true);
      finish();
    } else {
      isResumed = true;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Clearing the flag makes a dismissal during the pause wait for the next onResume.
    isResumed = false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // This can be true only when proceedToMain ran while the activity was paused, since onPause
    // last cleared the flag.
    if (isResumed) {
      proceedToMain();
    }
    isResumed = true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onPointerCaptureChanged(boolean hasCapture) {

  }

  @Override
  public int getLayoutId3() {
    return R.layout.activity_ad;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Returning true consumes these keys, so the user cannot leave during the splash through them.
    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }


}
