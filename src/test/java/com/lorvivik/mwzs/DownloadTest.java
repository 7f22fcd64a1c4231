/*
 * Robolectric tests that drive a game's download button on the detail screen through the app's
 * download flow, checking button states, the progress notification, the unzip and status services
 * it starts, and the hand-off to the package installer. Most tests follow one pattern: tap the
 * button, let AppRun settle, grant a permission screen if one was started, and answer the network
 * prompt. They then drain the shadow application's started-activity or started-service queue to
 * find what was launched. Those queues are consumed as they are read, so each installIntent or
 * startedService call sees only what started since the previous call, which is how a test can
 * assert that nothing new was launched. AppRun.SERVER's file hold and missing-file list are
 * cleared after each test.
 */
package com.lorvivik.mwzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvivik.mwzs.entity.event.Event;
import com.lorvivik.mwzs.entity.event.UnzipEventData;
import com.lorvivik.mwzs.ui.download.DownloadManager;
import com.lorvivik.mwzs.ui.download.game.DownloadViewUtils;
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity;
import com.lorvivik.mwzs.ui.game.service.UnzipIntentService;
import com.lorvivik.mwzs.ui.splash.service.DownloadStatusInitService;
import com.lorvivik.mwzs.ui.witget.DownloadButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** Download from the detail button, pause/resume, unzip, install hand-off, and the rules they branch on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /** The Wi-Fi-only setting outlives a test in a static holder: a fresh start for each. */
    @Before
    public void freshStart() {
        // With this on, a first download shows the network prompt, which tap() and the first test
        // answer; without the reset, a test that changed it would decide whether the next test
        // sees the prompt at all.
        SLApp.getAppCache().setOnlyWifiDownload(true);
    }

    @After
    public void reset() {
        // A latch left here would hold the next test's file requests, and a name left in
        // missingFiles would fail its download.
        AppRun.SERVER.fileHold = null;
        AppRun.SERVER.missingFiles.clear();
    }

    /** The detail's own bottom button (the "you may like" rows carry buttons under the same id). */
    static DownloadButton button(Activity detail) {
        return detail.findViewById(R.id.fl_download).findViewById(R.id.btn_download);
    }

    /** Taps the button as a user does; the first download asks for storage and, off Wi-Fi, for mobile data. */
    static void tap(DownloadButton btn) {
        // The one-argument form accepts the network prompt; refusing takes the two-argument form
        // with tv_cancel.
        tap(btn, R.id.tv_ok);
    }

    static void tap(DownloadButton btn, int answer) {
        btn.performClick();
        AppRun.settle();
        // Peeking leaves the intent queued, so a later installIntent() still finds the installer
        // hand-off behind it.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Only a permission screen is answered here; the prompt is looked for either way, since it
        // may come without one.
        if (asked != null && asked.getComponent() != null && asked.getComponent().getClassName().endsWith("PermissionActivity")) {
            AppRun.grantRequestedPermissions();
        }
        // On a later download, or once the prompt was answered, no such dialog shows and the click
        // is skipped.
        Dialog prompt = dialogWith("网络下载提示");
        if (prompt != null) AppRun.click(prompt.getWindow().getDecorView(), answer);
        // Settling again lets the download that the answer started run to its state before the
        // caller asserts.
        AppRun.settle();
    }

    /** The showing dialog that holds the text (the main screen's update offer may be open under it). */
    static Dialog dialogWith(String text) {
        // The shown-dialogs list can still hold dialogs that were dismissed, hence the isShowing
        // check before matching text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains(text)) return d;
        }
        return null;
    }

    static Intent startedService(Class<?> cls) {
        Intent i;
        // Each read removes the intent, so non-matching services met on the way are dropped too,
        // and a second call sees only services started after the match.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    /** The package installer intent the app handed an apk to, if any. */
    static Intent installIntent() {
        Intent i;
        // Same draining over started activities; an apk hand-off is a VIEW intent with the Android
        // package-archive MIME type.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(i.getAction()) && "application/vnd.android.package-archive".equals(i.getType())) return i;
        }
        return null;
    }

    static Activity detailOf(String gameId) {
        // The home-row detail serves only as the context that launches the detail for gameId;
        // AppRun.next returns the screen started from it.
        Activity first = DetailTest.detailFromHomeRow();
        GameDetailActivity.Companion.start(first, gameId, "6", null, false, 0, false);
        return AppRun.next(first);
    }

    @Test
    public void detailButtonDownloadsAndHandsApkToInstaller() {
        Activity detail = DetailTest.detailFromHomeRow();
        DownloadButton btn = button(detail);
        assertEquals(DownloadButton.STATE_NORMAL, btn.getState());
        // Done step by step rather than through tap(), so the permission grant and the prompt are
        // each visible in the test.
        btn.performClick();
        AppRun.settle();
        AppRun.grantRequestedPermissions();
        // Wi-Fi only is on by default: off Wi-Fi the app asks before using mobile data.
        Dialog prompt = dialogWith("网络下载提示");
        AppRun.click(prompt.getWindow().getDecorView(), R.id.tv_ok);
        // With no file hold set, the whole download completes within the settles above, so the
        // button is already finished here.
        assertEquals(DownloadButton.STATE_FINISH, btn.getState());
        assertNotNull(installIntent());
        // Tapping a finished button hands the same apk over again, hence a second installer
        // intent.
        btn.performClick();
        AppRun.settle();
        assertNotNull(installIntent());
        // The installer's broadcast turns the button to open, which starts the game; with main open, main cleans up and reports the install.
        String pkg = "com.standin.game1";
        // The count is taken before the broadcast, so the check below is one more than this,
        // whatever earlier tests reported.
        int installs = AppRun.SERVER.statCount("install:1");
        ComponentName game = new ComponentName(pkg, pkg + ".Main");
        // Registering a launcher activity for the package lets the app resolve a launch intent for
        // it, which the final tap starts.
        shadowOf(detail.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(detail.getPackageManager()).addIntentFilterForActivity(game, new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        // Imitates the installer's broadcast: PACKAGE_ADDED with a package: URI naming the
        // installed package.
        detail.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        AppRun.settle();
        assertEquals(DownloadButton.STATE_LAUNCH_GAME, btn.getState());
        assertEquals(installs + 1, AppRun.SERVER.statCount("install:1"));
        assertNull(DownloadManager.getInstance().getTaskByPackage(pkg));
        btn.performClick();
        AppRun.settle();
        assertEquals(game, shadowOf(detail).getNextStartedActivity().getComponent());
    }

    @Test
    public void pauseShowsNotificationThenResumeCompletes() {
        Activity detail = detailOf("2");
        DownloadButton btn = button(detail);
        // While the latch is held the server holds the file, so the download stays in progress and
        // can be inspected and paused.
        AppRun.SERVER.fileHold = new CountDownLatch(1);
        // Left disabled by the preparing state (as a reused row can be), the button takes taps again once it downloads.
        DownloadViewUtils.INSTANCE.updatePreparing(btn, "准备中");
        tap(btn);
        assertEquals(DownloadButton.STATE_DOWNLOADING, btn.getState());
        assertTrue(btn.isEnabled());
        NotificationManager nm = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        String name = ((TextView) detail.findViewById(R.id.tv_name)).getText().toString();
        assertTrue(String.valueOf(shadowOf(shown.get(0)).getContentTitle()).contains(name));
        // A tap while downloading pauses, and the button stays enabled so it can resume.
        btn.performClick();
        AppRun.settle();
        assertEquals(DownloadButton.STATE_PAUSE, btn.getState());
        assertEquals("继续下载", btn.getCurrentText().toString());
        assertTrue(btn.isEnabled());
        CountDownLatch hold = AppRun.SERVER.fileHold;
        // The field is nulled before counting down, so the held request is released and the
        // resumed download's requests are not held again.
        AppRun.SERVER.fileHold = null;
        hold.countDown();
        // tap() still fits here: with no permission screen and no prompt showing, it is just a
        // click and a settle.
        tap(btn);
        assertEquals(DownloadButton.STATE_FINISH, btn.getState());
        assertNotNull(installIntent());
    }

    /** Collects the unzip events the service posts. */
    public static class UnzipEvents {
        /**
         * Synchronized because the service posts events while the test thread polls this list in a
         * loop.
         */
        final List<UnzipEventData> got = Collections.synchronizedList(new ArrayList<>());

        /**
         * The subscriber takes every Event and keeps only those carrying unzip data, dropping
         * other event kinds on the bus.
         */
        @Subscribe
        public void on(Event<Object> e) {
            if (e.getEventData() instanceof UnzipEventData) got.add((UnzipEventData) e.getEventData());
        }
    }

    @Test
    public void zipUnzipsWithProgressThenInstallsAndIsNotUnzippedAgain() throws Exception {
        Activity detail = detailOf("5");
        DownloadButton btn = button(detail);
        tap(btn);
        // For this game the finished download starts the unzip service instead of handing an apk
        // to the installer.
        Intent unzip = startedService(UnzipIntentService.class);
        assertNotNull(unzip);
        // The queue was drained by the call above, so a null here means the unzip was started
        // exactly once.
        assertNull(startedService(UnzipIntentService.class));
        UnzipEvents events = new UnzipEvents();
        // Registered before the service starts so the START event is not missed.
        EventBus.getDefault().register(events);
        try {
            // Robolectric does not run started services by itself, so the intent the app sent is
            // used to build and start it here, with start id 1.
            Robolectric.buildService(UnzipIntentService.class, unzip).create().startCommand(0, 1);
            // Polls at most 100 times at 50 ms, about five seconds, stopping once the latest event
            // is COMPLETE.
            for (int i = 0; i < 100 && (events.got.isEmpty() || events.got.get(events.got.size() - 1).getUnzipState() != UnzipEventData.UnzipState.COMPLETE); i++) {
                Thread.sleep(50);
            }
        } finally {
            // Unregistering in finally keeps this subscriber off the default bus even when the
            // wait throws.
            EventBus.getDefault().unregister(events);
        }
        AppRun.settle();
        List<UnzipEventData> got = events.got;
        assertEquals(UnzipEventData.UnzipState.START, got.get(0).getUnzipState());
        assertEquals(UnzipEventData.UnzipState.COMPLETE, got.get(got.size() - 1).getUnzipState());
        int last = 0;
        // Events between the first and last must be PROGRESS with strictly rising values; if there
        // are none, last stays 0 and the check for 100 fails.
        for (UnzipEventData e : got.subList(1, got.size() - 1)) {
            assertEquals(UnzipEventData.UnzipState.PROGRESS, e.getUnzipState());
            assertTrue(e.getProgress() > last);
            last = e.getProgress();
        }
        assertEquals(100, last);
        Intent install = installIntent();
        assertNotNull(install);
        assertEquals(DownloadButton.STATE_FINISH, btn.getState());
        // Installing again hands over the unzipped apk without a second unzip.
        btn.performClick();
        AppRun.settle();
        // A second install after unzipping starts no new unzip and hands over the same file URI.
        assertNull(startedService(UnzipIntentService.class));
        assertEquals(install.getData(), installIntent().getData());
    }

    @Test
    public void mobileDataRefusedOrFailedDownloadLeavesDownload() {
        Activity detail = detailOf("3");
        DownloadButton btn = button(detail);
        // Refusing mobile data leaves the button at its normal state with no install.
        tap(btn, R.id.tv_cancel);
        assertEquals(DownloadButton.STATE_NORMAL, btn.getState());
        assertNull(installIntent());
        // Marking the apk missing on the server makes the accepted download fail.
        AppRun.SERVER.missingFiles.add("game_3.apk");
        tap(btn, R.id.tv_ok);
        // The failure shows a toast and returns the button to normal, so the user can try again.
        assertEquals("下载失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(DownloadButton.STATE_NORMAL, btn.getState());
        assertNull(installIntent());
    }

    @Test
    public void statusReadBackAtStartShowsInManagerScreen() throws Exception {
        Activity detail = detailOf("4");
        tap(button(detail));
        assertNotNull(installIntent());
        // A new process knows no status until the service the splash starts reads them back.
        DownloadManager.getInstance().getStatusMap().clear();
        // The service's intent is taken from the started-service queue and run by hand, as
        // Robolectric does not run it.
        Robolectric.buildService(DownloadStatusInitService.class, startedService(DownloadStatusInitService.class)).create().startCommand(0, 1);
        // Waits up to about five seconds for the service to fill the map.
        for (int i = 0; i < 100 && DownloadManager.getInstance().getStatusMap().size() == 0; i++) Thread.sleep(50);
        AppRun.click(detail.getWindow().getDecorView(), R.id.iv_download);
        RecyclerView rows = DetailTest.list(AppRun.next(detail).getWindow().getDecorView());
        List<String> row = null;
        // Scans the laid-out rows for the game's name; the last matching row is kept.
        for (int i = 0; i < rows.getChildCount(); i++) {
            List<String> texts = AppRun.texts(rows.getChildAt(i));
            if (texts.contains("萌宠小镇")) row = texts;
        }
        // The row must offer install and show download complete; its texts are the failure
        // message.
        assertTrue(String.valueOf(row), row.contains("安装") && row.contains("下载完成"));
    }
}
