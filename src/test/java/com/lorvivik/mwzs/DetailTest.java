/*
 * Drives the game detail screen under Robolectric, reaching it either through the app's launch,
 * main and list path or by starting it directly with a game id. Each test then clicks views,
 * settles through AppRun, and reads the next started activity or intent, a dialog, a toast, or the
 * server's recorded reports and counters. Login state is shared through UserInfoManager and the
 * SLApp cache flags, so a test that needs a member calls register first and one that needs a guest
 * calls logout. reserved and collected query the server through Retrofit, so a click is checked on
 * the server and not only on screen.
 */
package com.lorvivik.mwzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvivik.mwzs.common.UserInfoManager;
import com.lorvivik.mwzs.entity.CollectGameEntity;
import com.lorvivik.mwzs.entity.YYGameEntity;
import com.lorvivik.mwzs.network.RetrofitHelper;
import com.lorvivik.mwzs.network.base.ListObserver;
import com.lorvivik.mwzs.ui.download.manager.DownloadManagerActivity;
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity;
import com.lorvivik.mwzs.ui.game.detail.info.ImagePreviewActivity;
import com.lorvivik.mwzs.ui.game.detail.info.VideoPlayActivity;
import com.lorvivik.mwzs.ui.user.login.bind.BindMobileActivity;
import com.lorvivik.mwzs.ui.user.login.register.MobileRegisterActivity;
import com.lorvivik.mwzs.ui.user.login.username.LoginByUsernameActivity;
import com.lorvivik.mwzs.ui.witget.DownloadButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game detail reached from a list row, and what a user does there. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /** A later run into main, the home's second tab, then a tap on its first game row. */
    static Activity detailFromHomeRow() {
        // These cache flags are read on the launch path, so they must be set before AppRun.launch
        // runs; a test that wants the detail guide sets that flag itself before calling this.
        SLApp.getAppCache().setAgreePrivacy(false);
        SLApp.getAppCache().setShowPermissionDialog(false);
        SLApp.getAppCache().setShowGuide(false);
        // Write storage is granted before any screen asks, so a download started from the returned
        // detail need not wait on that grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AppRun.next returns the activity started by the launch screen, so main is what launch
        // hands over to, not the launch activity itself.
        Activity main = AppRun.next(AppRun.launch());
        ((ViewGroup) main.findViewById(R.id.ll_home_tabs)).getChildAt(1).performClick();
        AppRun.settle();
        // Searching from the decor view returns the first shown list that already has rows, so an
        // empty or hidden list on main is passed over.
        RecyclerView list = list(main.getWindow().getDecorView());
        list.getChildAt(0).performClick();
        AppRun.settle();
        // The detail is the activity the row click started from main.
        return AppRun.next(main);
    }

    /** The first shown list with rows under v. */
    static RecyclerView list(View v) {
        // Depth-first search: v itself is tested before its children, and children are tried in
        // index order, so the earliest visible list with at least one laid-out row wins; null when
        // the tree has none.
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getChildCount() > 0) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void rowOpensDetailWithInfoScreenshotsAndPreview() {
        Activity detail = detailFromHomeRow();
        // The row click must have started GameDetailActivity itself, not some other screen in
        // between.
        assertEquals(GameDetailActivity.class, detail.getClass());
        String name = ((TextView) detail.findViewById(R.id.tv_name)).getText().toString();
        // The description is the game name followed by a fixed suffix, so reading tv_name first
        // makes the check hold for whichever game the row opened.
        assertTrue(name, AppRun.texts(detail.getWindow().getDecorView()).contains(name + " 的详细介绍。"));
        RecyclerView shots = detail.findViewById(R.id.rv_jt);
        // This game has three screenshots; the preview's pager label 1/3 then ties the tapped
        // position 0 to that count of 3.
        assertEquals(3, shots.getAdapter().getItemCount());
        shots.getChildAt(0).performClick();
        AppRun.settle();
        Activity preview = AppRun.next(detail);
        assertEquals(ImagePreviewActivity.class, preview.getClass());
        assertEquals("1/3", ((TextView) preview.findViewById(R.id.tv_pager)).getText().toString());
    }

    /** A game with a video (from the home's hot row) shows it before the screenshots and opens the player on the stand-in's file; its update time shows as a date. */
    @Test
    public void videoOpensThePlayer() {
        // TabsTest.main opens the main screen and clickText taps the view whose text is the game
        // name, here on the home's hot row.
        Activity main = TabsTest.main();
        TabsTest.clickText(TabsTest.content(main), "萌宠小镇");
        Activity detail = AppRun.next(main);
        // The update time must be four digits, dash, two digits, dash, two digits; a raw number or
        // a time of day fails the match.
        assertTrue(((TextView) detail.findViewById(R.id.tv_update_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d"));
        RecyclerView shots = detail.findViewById(R.id.rv_jt);
        // Four items with the video first: position 0 shows the iv_video mark, and tapping it
        // starts the player rather than the image preview.
        assertEquals(4, shots.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, shots.getChildAt(0).findViewById(R.id.iv_video).getVisibility());
        shots.getChildAt(0).performClick();
        AppRun.settle();
        // nextIntent is read instead of next because only the intent's target and extras are
        // checked.
        Intent play = AppRun.nextIntent();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The url extra is the server base URL plus the files path, so the player is given an
        // address on the same test server.
        assertEquals(AppRun.SERVER.baseUrl() + "files/video_4.mp4", play.getStringExtra("key_url"));
    }

    /** The detail of a game started straight, as a row would start it. */
    private static Activity detail(String gameId) {
        // Only the game id extra is set; any other extra the detail reads is absent.
        return AppRun.start(new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class).putExtra("key_game_id", gameId));
    }

    /** The detail's download bar (the you-may-like rows hold buttons of the same id). */
    private static View bar(Activity detail) {
        return detail.findViewById(R.id.fl_download);
    }

    private static void register() {
        // A new mobile is registered on each call, so every test gets a fresh member with a bound
        // mobile; clearing the started-activity queue afterwards keeps the register flow's
        // launches from being taken by a later next or nextIntent.
        AccountTest.register(AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MobileRegisterActivity.class)), AccountTest.newMobile());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** A row of the new-reservations list opens a reservation; the member reserves with the bound mobile, then cancels. */
    @Test
    public void reservationRowReservesWithTheBoundMobileThenCancels() {
        // Registering before opening main means the member is already logged in when the reserve
        // button is tapped.
        register();
        Activity main = TabsTest.main();
        AppRun.click(main.getWindow().getDecorView(), R.id.tv_new_yy);
        Activity list = AppRun.next(main);
        TabsTest.clickText(list.getWindow().getDecorView(), "桃源仙境");
        Activity detail = AppRun.next(list);
        View root = bar(detail);
        DownloadButton button = root.findViewById(R.id.btn_download);
        // A game open for reservation starts in the reservation state, not the normal download
        // state.
        assertEquals(DownloadButton.STATE_RESERVATION_GAME, button.getState());

        AppRun.click(root, R.id.btn_download);
        Dialog yy = AppRun.dialog();
        // The confirm dialog shows the logged-in member's mobile; it is read from UserInfoManager
        // rather than written as a literal because register picks a new number each run.
        assertEquals("预约手机号：" + UserInfoManager.getInstance().getUserInfo().getMobile(),
                ((TextView) yy.findViewById(R.id.tv_mobile)).getText().toString());
        AppRun.click(yy.getWindow().getDecorView(), R.id.tv_ok);
        // Confirming turns the same button to the cancel label and success state, and the server's
        // reservation list then holds game id 12.
        assertEquals("取消预约", button.getCurrentText().toString());
        assertEquals(DownloadButton.STATE_RESERVATION_SUCCESS, button.getState());
        assertTrue(reserved().contains("12"));

        // A second tap cancels without a dialog: the state goes back to reservation and 12 leaves
        // the server's list.
        AppRun.click(root, R.id.btn_download);
        assertEquals(DownloadButton.STATE_RESERVATION_GAME, button.getState());
        assertFalse(reserved().contains("12"));
    }

    /** The member's reserved game ids on the stand-in. */
    private static List<String> reserved() {
        // The ids list is returned right after send, so onList must already have filled it by
        // then; the list requested is page 0 of the member's reservations.
        List<String> ids = new ArrayList<>();
        NetworkTest.send(RetrofitHelper.Companion.getInstance().getGameService().getYyGameList(0), new ListObserver<YYGameEntity>() {
            @Override
            public void onList(List<? extends YYGameEntity> list) {
                for (YYGameEntity e : list) ids.add(e.getGame_id());
            }
        });
        return ids;
    }

    /** Reserving asks a logged-out user to log in, and a member with no bound mobile to bind one; nothing is reserved. */
    @Test
    public void reserveNeedsLoginThenABoundMobile() {
        // Logging out first makes the first tap go to the username login screen instead of
        // reserving.
        UserInfoManager.getInstance().logout();
        Activity detail = detail("12");
        AppRun.click(bar(detail), R.id.btn_download);
        Activity login = AppRun.next(detail);
        assertEquals(LoginByUsernameActivity.class, login.getClass());
        // This account logs in by username and has no bound mobile, which is what sends the second
        // tap to BindMobileActivity.
        AccountTest.type(login, R.id.et_username, "olduser");
        AccountTest.type(login, R.id.et_pwd, "123456");
        AccountTest.click(login, R.id.tv_login);
        assertTrue(UserInfoManager.getInstance().isLogin());
        // The login flow's started activities are cleared so the next call after the second tap
        // sees the bind screen and not a leftover.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        AppRun.click(bar(detail), R.id.btn_download);
        assertEquals(BindMobileActivity.class, AppRun.next(detail).getClass());
        // Being sent to bind leaves the button unchanged, so nothing was reserved.
        assertEquals(DownloadButton.STATE_RESERVATION_GAME, ((DownloadButton) bar(detail).findViewById(R.id.btn_download)).getState());
    }

    /** The first visit's guides (feedback icon, then download button) show once; then a problem is reported with its reasons and text. */
    @Test
    public void firstVisitGuidesThenReportAProblem() {
        // The guide flag must be set before the detail opens, since the detail decides whether to
        // show its guides when it starts.
        SLApp.getAppCache().setShowDetailGuide(true);
        Activity detail = detailFromHomeRow();
        ViewGroup decor = (ViewGroup) detail.getWindow().getDecorView();
        // plain is the index of the guide overlay, the decor's last child; once both guides are
        // gone the child count must drop back to plain, so the guides only ever added one child.
        int plain = decor.getChildCount() - 1;
        View feedbackGuide = decor.getChildAt(plain);
        feedbackGuide.performClick();
        AppRun.settle();
        // Tapping the feedback guide puts the download guide into the same slot rather than adding
        // a second child.
        View downloadGuide = decor.getChildAt(plain);
        assertTrue(downloadGuide != feedbackGuide && decor.getChildCount() == plain + 1);
        downloadGuide.performClick();
        AppRun.settle();
        assertEquals(plain, decor.getChildCount());
        // After both guides the cache flag is off, so a later visit shows no guide.
        assertFalse(SLApp.getAppCache().isShowDetailGuide());

        String gameId = detail.getIntent().getStringExtra("key_game_id");
        // Counting the game's reports first excludes whatever earlier tests left on the server.
        int before = AppRun.SERVER.reports("game").size();
        AppRun.click(decor, R.id.iv_feedback);
        Dialog dialog = AppRun.dialog();
        // OK with no reason checked is refused with a toast and the dialog stays open.
        AppRun.click(dialog.getWindow().getDecorView(), R.id.tv_ok);
        assertEquals("请选择投诉反馈的原因", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Rows 0 and 4 are checked, and the server records them as reason ids 1 and 9, so the
        // stored ids are not simply row positions.
        RecyclerView reasons = dialog.findViewById(R.id.recyclerView);
        ((CheckBox) reasons.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        ((CheckBox) reasons.getChildAt(4).findViewById(R.id.checkbox)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.et_content)).setText("  进不去  ");
        // The content is sent with two spaces on each side to check how it is stored.
        AppRun.click(dialog.getWindow().getDecorView(), R.id.tv_ok);
        assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast());
        List<String> reports = AppRun.SERVER.reports("game");
        assertEquals(before + 1, reports.size());
        // The report is stored as game id, reason ids joined by comma and space, then the content
        // with its outer spaces trimmed, so "  进不去  " arrives as "进不去".
        assertEquals(gameId + "|1, 9|进不去", reports.get(before));
    }

    /** A game that offers share to speed up shows the rocket once its download starts; a share through it turns the speed-up on. */
    @Test
    public void rocketSharesThenSpeedsUp() {
        // With the guide off no overlay covers the download bar.
        SLApp.getAppCache().setShowDetailGuide(false);
        Activity detail = detailFromHomeRow();
        String gameId = detail.getIntent().getStringExtra("key_game_id");
        View root = bar(detail);
        // The rocket stays hidden until a download has begun.
        assertEquals(View.GONE, root.findViewById(R.id.rl_rocket).getVisibility());
        AppRun.click(root, R.id.btn_download);
        View rocket = root.findViewById(R.id.rl_rocket);
        // Up to 20 settle rounds: each grants a waiting permission request and confirms the mobile
        // data prompt if it is showing, stopping as soon as the rocket is visible.
        for (int i = 0; i < 20 && rocket.getVisibility() != View.VISIBLE; i++) {
            Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (asked != null && String.valueOf(asked.getComponent()).contains("PermissionActivity")) AppRun.grantRequestedPermissions();
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains("网络下载提示")) AppRun.click(d.getWindow().getDecorView(), R.id.tv_ok);
            AppRun.settle();
        }
        assertEquals(View.VISIBLE, rocket.getVisibility());

        AppRun.click(root, R.id.rl_rocket);
        // The share dialog is found by its fragment tag in the detail's support fragment manager.
        DialogFragment share = (DialogFragment) ((FragmentActivity) detail).getSupportFragmentManager().findFragmentByTag("share_platforms");
        // The share dialog opened from the rocket shows its own rocket mark.
        assertEquals(View.VISIBLE, share.getView().findViewById(R.id.iv_rocket).getVisibility());
        ((RecyclerView) share.getView().findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Settling after tapping the first platform lets the share result reach the detail.
        AppRun.settle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // A successful share records speed-up for this game in the app cache, and the bar then
        // shows tv_speed.
        assertTrue(SLApp.getAppCache().isSpeedUpGame(gameId));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_speed).getVisibility());
    }

    /** Opening a detail counts a view; its collect control asks for a login, then collects and uncollects the game. */
    @Test
    public void detailCountsAViewAndCollectToggles() {
        UserInfoManager.getInstance().logout();
        // The view count is read before opening so earlier visits to game 3 are excluded.
        int views = AppRun.SERVER.statCount("views:3");
        Activity detail = detail("3");
        // Opening the detail adds exactly one to the server's views:3 counter.
        assertEquals(views + 1, AppRun.SERVER.statCount("views:3"));
        AppRun.click(detail.getWindow().getDecorView(), R.id.iv_collect);
        // A guest tapping collect is sent to the username login screen.
        assertEquals(LoginByUsernameActivity.class, AppRun.next(detail).getClass());

        // register logs in a new member while the same detail stays open, so the next tap collects
        // without reopening it.
        register();
        AppRun.click(detail.getWindow().getDecorView(), R.id.iv_collect);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The collect icon switches to the collected drawable after success.
        assertEquals(R.drawable.ic_game_collected, TopicTest.icon(detail, R.id.iv_collect));
        assertTrue(collected().contains("3"));
        // A second tap uncollects, with its own toast, and 3 leaves the server list.
        AppRun.click(detail.getWindow().getDecorView(), R.id.iv_collect);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(collected().contains("3"));
    }

    /** The info tab lists the game's editions; an edition's download opens the download manager. */
    @Test
    public void infoTabListsEditionsAndDownloadsOne() {
        // Both read and write storage are granted so the edition's download does not stop at a
        // permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity detail = detail("3");
        View row = ((RecyclerView) detail.findViewById(R.id.rv_download)).getChildAt(0);
        // Row 0 of the edition list is named the game name, a space, then the edition label.
        assertEquals(((TextView) detail.findViewById(R.id.tv_name)).getText() + " 原版", ((TextView) row.findViewById(R.id.tv_game_name)).getText().toString());
        AppRun.click(row, R.id.tv_download);
        Intent opened; // an edition an earlier test left downloaded goes straight to the installer as well
        while ((opened = AppRun.nextIntent()) != null && opened.getComponent() == null) continue;
        // opened is the first started intent that names a component; intents without one are
        // skipped.
        assertEquals(DownloadManagerActivity.class.getName(), opened.getComponent().getClassName());
    }

    private static List<String> collected() {
        // Collected ids are read from each entity's download_id, which the collect test compares
        // with the game id; page 1 is requested and the list is read right after send returns.
        List<String> ids = new ArrayList<>();
        NetworkTest.send(RetrofitHelper.Companion.getInstance().getSdkApi().getCollectGamesList(1), new ListObserver<CollectGameEntity>() {
            @Override
            public void onList(List<? extends CollectGameEntity> list) {
                for (CollectGameEntity e : list) ids.add(e.getDownload_id());
            }
        });
        return ids;
    }
}
