/*
 * Video player view built on JzvdStd that adds a mute toggle, a mobile-data confirmation before
 * playback starts, and logging around playback events. The mute state lives in the static
 * voiceSwitch, so every instance shares it: init applies it to the system audio, the toggle flips
 * it, and a volume-change receiver resyncs it from the music stream volume. The hosting screen
 * must call onCreate to register that receiver and onDestroy to unregister it and unmute. Playback
 * from the start button goes through start(), which checks the network type and the static isStart
 * flag that release() resets.
 */
package com.lorvivik.mwzs.ui.witget.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.jzvd.JzvdStd;

import com.lorvivik.mwzs.R;
import com.lorvivik.mwzs.SLApp;
import com.lorvivik.mwzs.common.CommonExtensionsKt;
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog;
import com.lorvivik.mwzs.utils.Logger2;

import java.util.Objects;

public class SLJzvdStd extends JzvdStd {
    /**
     * Set once the user accepts mobile-data playback in the dialog; because it is static, later
     * players skip the prompt until release() clears it.
     */
    public static boolean isStart;
    private static final String TAG = "SLJzvdStd";
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    /**
     * Shared mute state for all players, where true means sound on; written by the toggle and by
     * the volume receiver, read by init.
     */
    private static boolean voiceSwitch = false;
    private ImageView ivVoiceSwitch;

    /**
     * Registered by onCreate; keeps the icon and voiceSwitch in line with music volume changes
     * made outside the toggle.
     */
    private BroadcastReceiver mVoiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), VOLUME_CHANGED_ACTION)) {
                // A default of -1 matches no stream, so broadcasts without a stream type are
                // ignored.
                int streamType = intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1);
                // 媒体音量变化时更新声音开关图标
                if (streamType == AudioManager.STREAM_MUSIC) {
                    AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                    // This is the current music volume, not a maximum; any level above zero counts
                    // as sound on, e.g. 0 gives the off icon and voiceSwitch false, 3 gives the on
                    // icon and true.
                    int max = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 音量
                    ivVoiceSwitch.setImageResource(max > 0 ? R.drawable.ic_video_voice_on : R.drawable.ic_video_voice_off);
                    voiceSwitch = max > 0;

                }
            }
        }
    };

    public SLJzvdStd(Context context) {
        super(context);
    }

    public SLJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);

        // The listener is attached before ivVoiceSwitch is assigned, which works because a click
        // can only arrive after init returns.
        findViewById(R.id.iv_voice_switch).setOnClickListener((v) -> {
            changeVoice();
        });
        ivVoiceSwitch = (ImageView) findViewById(R.id.iv_voice_switch);
        ivVoiceSwitch.setImageResource(voiceSwitch ? R.drawable.ic_video_voice_on : R.drawable.ic_video_voice_off);

        // Pushes the shared state to the system on every init, so a newly built player matches the
        // last choice; with voiceSwitch false the music stream is muted.
        if (voiceSwitch) {
            silentSwitchOn();
        } else {
            silentSwitchOff();
        }


    }

    public void onCreate(Context context) {
        context.registerReceiver(mVoiceReceiver, new IntentFilter(VOLUME_CHANGED_ACTION));
    }

    /**
     * Must follow a matching onCreate with the same context, since unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered. Unmuting afterwards leaves
     * system sound on once the player is gone.
     */
    public void onDestroy(Context context) {
        context.unregisterReceiver(mVoiceReceiver);
        silentSwitchOn();
    }


    /**
     * Flips the shared state first, then updates the icon and the system audio from the new value.
     */
    private void changeVoice() {
        voiceSwitch = !voiceSwitch;

        Logger2.info(TAG, "hasVoice:" + voiceSwitch);
        ivVoiceSwitch.setImageResource(voiceSwitch ? R.drawable.ic_video_voice_on : R.drawable.ic_video_voice_off);
        if (voiceSwitch) {
            silentSwitchOn();
        } else {
            silentSwitchOff();
        }


    }

    /**
     * 声音模式
     */
    private void silentSwitchOn() {
        // Returns quietly if the audio service is unavailable. Below API 23 sound is restored
        // through the ringer mode; from 23 the music stream is unmuted directly, and flags 0 show
        // no volume panel.
        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager == null)
            return;
        if (Build.VERSION.SDK_INT < 23) {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        } else {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE,
                    0);
        }
    }

    /**
     * 静音模式
     */
    private void silentSwitchOff() {
        // Mirror of silentSwitchOn: silent ringer mode below API 23, ADJUST_MUTE on the music
        // stream from 23.
        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager == null)
            return;
        if (Build.VERSION.SDK_INT < 23) {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        } else {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE,
                    0);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.sl_jz_layout_std;
    }

    @Override
    public void onClick(View v) {
        // The library's own click handling runs first, so the start check below reads state as it
        // is after that.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.fullscreen) {
            Logger2.info(TAG, "onClick: fullscreen button");
        } else if (i == R.id.start) {
            Logger2.info(TAG, "onClick: start button:state:" + state);
            // Only a player in state -1 or STATE_NORMAL goes through the network check; other
            // states are left to the library.
            if (state == -1 || state == STATE_NORMAL) {
                start();
            }
        }
    }

    private void start() {
        // The dialog appears only when all four hold: no earlier consent in isStart, no WiFi, some
        // network available, and the cached mobile-data tip setting enabled. For example, on
        // mobile data with the tip enabled and isStart false the dialog is shown; with isStart
        // true playback starts with a toast instead.
        if (!isStart && !CommonExtensionsKt.isWifiConnected(getContext()) && CommonExtensionsKt.isNetworkAvailable(getContext()) && SLApp.getAppCache().isMobileDataTipEnabled()) {
            showConfirmDialog();
        } else {
            // With no network at all neither the toast nor the dialog appears, and startVideo is
            // still called.
            if (!CommonExtensionsKt.isWifiConnected(getContext()) && CommonExtensionsKt.isNetworkAvailable(getContext())) {
                CommonExtensionsKt.toast(getContext(), "使用流量播放中~");
            }
            startVideo();
        }
    }

    /**
     * Left empty, so this hook shows nothing; the mobile-data prompt comes from start() and
     * showConfirmDialog instead.
     */
    @Override
    public void showWifiDialog() {
    }

    private void showConfirmDialog() {
        // Casts the view's context to Activity, so the player must be inflated with an Activity
        // context or this throws ClassCastException. Only the OK button gets a listener here.
        new CommonDialog.CommonDialogBuilder((Activity) getContext())
                .withMessage("当前非WiFi网络环境，是否继续观看？")
                .withOkText("流量播放")
                .withOkClickListener(v -> {
                    // Set before startVideo, so any later start() call in this process skips the
                    // dialog until release().
                    isStart = true;
                    if (!CommonExtensionsKt.isWifiConnected(getContext()) && CommonExtensionsKt.isNetworkAvailable(getContext())) {
                        CommonExtensionsKt.toast(getContext(), "使用流量播放中~");
                    }
                    startVideo();
                })
                .show();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The library handles the gesture first, setting mChangePosition and mChangeVolume, which
        // are read below; this override only adds logging on ACTION_UP.
        super.onTouch(v, event);
        if (v.getId() == R.id.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (mChangePosition) {
                        Logger2.info(TAG, "Touch screen seek position");
                    }
                    if (mChangeVolume) {
                        Logger2.info(TAG, "Touch screen change volume");
                    }
                    break;
            }
        }
        return false; //这里必须返回false，否则OnClickListener收不到消息
    }

    /**
     * Clears the mobile-data consent, so the next start() on a non-WiFi network asks again.
     */
    public static void release() {
        isStart = false;
    }

    @Override
    public void startVideo() {
        Logger2.info(TAG, "startVideo");
        super.startVideo();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        Logger2.info(TAG, "Seek position ");
    }

    @Override
    public void gotoFullscreen() {
        super.gotoFullscreen();
        Logger2.info(TAG, "goto Fullscreen");
    }

    @Override
    public void gotoNormalScreen() {
        super.gotoNormalScreen();
        Logger2.info(TAG, "quit Fullscreen");
    }

    @Override
    public void autoFullscreen(float x) {
        super.autoFullscreen(x);
        Logger2.info(TAG, "auto Fullscreen");
    }


    @Override
    public void onClickUiToggle() {
        super.onClickUiToggle();
        Logger2.info(TAG, "click blank");
    }


    /**
     * The state and UI overrides from here down only call the JzvdStd versions;
     * onStateAutoComplete alone adds a log line.
     */
    @Override
    public void onStateNormal() {
        super.onStateNormal();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
    }

    @Override
    public void onStateError() {
        super.onStateError();
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        Logger2.info(TAG, "Auto complete");
    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();
    }

    @Override
    public void changeUiToPreparing() {
        super.changeUiToPreparing();
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
    }

    @Override
    public void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
    }

    @Override
    public void changeUiToPauseShow() {
        super.changeUiToPauseShow();
    }

    @Override
    public void changeUiToPauseClear() {
        super.changeUiToPauseClear();
    }

    @Override
    public void changeUiToComplete() {
        super.changeUiToComplete();
    }

    @Override
    public void changeUiToError() {
        super.changeUiToError();
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
    }

}
