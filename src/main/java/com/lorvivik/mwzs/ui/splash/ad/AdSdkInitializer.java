/*
 * Sets up the TTAdSdk ad SDK once per process and hands out its ad manager. init forwards to
 * initSdk, which returns at once when the static flag is already set. getAdManager throws a
 * RuntimeException until init has run, so init must come first.
 */
package com.lorvivik.mwzs.ui.splash.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.lorvivik.mwzs.utils.DeviceInfoUtils;

public class AdSdkInitializer {

  /**
   * This is set only after TTAdSdk.init returns, so if init throws the flag stays false and a
   * later call tries again.
   */
  private static boolean initialized = false;

  public static TTAdManager getAdManager() {
    if (!initialized) {
      throw new RuntimeException("TTAdSdk is not init, please check.");
    }
    return TTAdSdk.getAdManager();
  }

  public static void init(Context context) {
    initSdk(context);
  }

  private static void initSdk(Context context) {
    if (initialized) {
      return;
    }
    TTAdSdk.init(context, buildConfig());
    initialized = true;
  }

  /**
   * Builds a fresh config on each first-time init. The custom controller answers the SDK's IMEI
   * request with the device id from DeviceInfoUtils.
   */
  private static TTAdConfig buildConfig() {
    return new TTAdConfig.Builder()
        .appId("YOUR_TT_APP_ID")
        .useTextureView(false) //是否使用TextureView控件播放视频
        .appName("ExampleApp_android")
        .titleBarTheme(1) //落地页主题
        .allowShowNotify(true) //是否允许sdk展示通知栏提示
        .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
        .debug(false) //是否开启调试日志
        .directDownloadNetworkType(4, 3, 5) //允许直接下载的网络状态集合
        .supportMultiProcess(false)//是否支持多进程，true支持
        .needClearTaskReset()
        .customController(new TTCustomController() {
          @Override
          public String getDevImei() {
            return DeviceInfoUtils.instance.getDeviceId3();
          }
        })
        .build();
  }
}
