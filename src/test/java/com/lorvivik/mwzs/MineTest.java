/*
 * Drives the "mine" entries of the main screen through Robolectric. Before each test, logIn
 * registers a fresh account. entry() reaches an entry by building the main activity once per test,
 * switching to the mine tab and tapping, so a test that opens several entries reuses one main
 * activity. Many tests first seed server state through the GameService from api() with blocking
 * calls. They then assert on toasts, on stored user fields, and on text read back from view
 * hierarchies with texts, text and data.
 */
package com.lorvivik.mwzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvivik.mwzs.common.UserInfoManager;
import com.lorvivik.mwzs.network.RetrofitHelper;
import com.lorvivik.mwzs.ui.main.MainActivity;
import com.lorvivik.mwzs.ui.mine.info.MineInfoActivity;
import com.lorvivik.mwzs.ui.user.login.bind.BindMobileActivity;
import com.lorvivik.mwzs.ui.user.login.register.MobileRegisterActivity;
import com.lorvivik.mwzs.ui.user.login.username.LoginByUsernameActivity;
import com.lorvivik.mwzs.ui.witget.state.MultiStateView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The "mine" entries of MainActivity's game-manager tab, logged in on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * The screen AccountTest.register leaves open after registering; only the unbind test uses it,
     * filling its two password fields to give the account a password.
     */
    private Activity setPwd;
    /**
     * Starts null in every test because JUnit builds a new instance per test; entry fills it, and
     * the update and mopan tests also use it directly.
     */
    private MainActivity main;

    @Before
    public void logIn() {
        // Runs before every test, so each test works with a newly registered account whose mobile
        // comes from AccountTest.newMobile and is later read back from UserInfoManager.
        setPwd = AccountTest.register(AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MobileRegisterActivity.class)), AccountTest.newMobile());
    }

    /** A later run into main's game-manager tab (once), then the entry's tap; answers the screen it opened. */
    private Activity entry(int id) {
        // Only the first call builds main and switches tabs; later calls in the same test tap
        // straight on the already selected tab.
        if (main == null) {
            main = TabsTest.main();
            AppRun.click(main.getWindow().getDecorView(), R.id.tab_mine);
        }
        AppRun.click(main.getWindow().getDecorView(), id);
        // The screen is taken from main, so the tapped entry must start its activity from main.
        return AppRun.next(main);
    }

    static List<String> texts(Activity a) {
        return AppRun.texts(a.getWindow().getDecorView());
    }

    /** Asserts the screen shows each text. */
    static void shows(Activity a, String... wanted) {
        // The full text list is the failure message, so a failed check shows everything that was
        // on screen.
        for (String w : wanted) assertTrue(texts(a).toString(), texts(a).contains(w));
    }

    static void clickText(Activity a, String text) {
        TabsTest.clickText(a.getWindow().getDecorView(), text);
    }

    /** The newest window's root (a popup menu shown over the screen). */
    static View topWindow() {
        // mViews is WindowManagerGlobal's private list of attached window roots, read by
        // reflection; the last element is the most recently added window, which is where a popup
        // menu lands.
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return views.get(views.size() - 1);
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if the id is not in the layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The profile shows the masked mobile; a picked avatar is saved; a new nickname is sent for review. */
    @Test
    public void profileFromTabSendsNicknameForReview() {
        Activity info = entry(R.id.tv_mine_info);
        assertEquals(MineInfoActivity.class, info.getClass());
        String mobile = UserInfoManager.getInstance().getUserInfo().getMobile();
        // Worked example: mobile 13912345678 must show as 139****5678, keeping the first three and
        // the last four of eleven digits; a mobile shorter than seven characters would throw.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(info, R.id.tv_mobile));
        AccountTest.click(info, R.id.ll_avatar);
        View picker = AppRun.dialog().getWindow().getDecorView();
        // Child 1 is the picker's second avatar, which is why the saved head portrait is expected
        // to contain "avatar2".
        DetailTest.list(picker).getChildAt(1).performClick();
        AppRun.click(picker, R.id.tv_ok);
        assertTrue(UserInfoManager.getInstance().getUserInfo().getHead_portrait().contains("avatar2"));
        AccountTest.click(info, R.id.ll_nickname);
        Activity nick = AppRun.next(info);
        // The toast and the finishing screen show the save was accepted for review; the stored
        // nickname is not checked.
        AccountTest.type(nick, R.id.et_nickname, "新名字");
        AccountTest.click(nick, R.id.tv_save);
        assertEquals("昵称已提交审核", ShadowToast.getTextOfLatestToast());
        assertTrue(nick.isFinishing());
    }

    /** A username login may unbind its mobile with the code sent to it; without a mobile the profile opens and sends to binding. */
    @Test
    public void unbindLeavesAProfileWithoutMobile() {
        // Read before logout, because this mobile then serves as the username for the username
        // login.
        String mobile = UserInfoManager.getInstance().getUserInfo().getMobile();
        // Sets a password on the screen registration left open, so a username-and-password login
        // with this mobile becomes possible.
        AccountTest.type(setPwd, R.id.et_pwd, "secret123");
        AccountTest.type(setPwd, R.id.et_confirm_pwd, "secret123");
        AccountTest.click(setPwd, R.id.tv_set);
        // Logging out and back in by username gives the session the login kind the test is about.
        UserInfoManager.getInstance().logout();
        Activity login = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), LoginByUsernameActivity.class));
        AccountTest.type(login, R.id.et_username, mobile);
        AccountTest.type(login, R.id.et_pwd, "secret123");
        AccountTest.click(login, R.id.tv_login);

        Activity info = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MineInfoActivity.class));
        AccountTest.click(info, R.id.ll_mobile);
        // Confirming the first dialog with tv_pos shows the fragment tagged "UnBindMobileDialog";
        // requireView throws if that fragment has no view yet.
        AppRun.click(AppRun.dialog().getWindow().getDecorView(), R.id.tv_pos);
        View unbind = ((FragmentActivity) info).getSupportFragmentManager().findFragmentByTag("UnBindMobileDialog").requireView();
        // Requesting the code first makes the server hold a "mobile_bind" code for this mobile,
        // which the next line reads back through SERVER.smsCode and types in.
        AppRun.click(unbind, R.id.tv_get_code);
        ((TextView) unbind.findViewById(R.id.et_code)).setText(AppRun.SERVER.smsCode(mobile, "mobile_bind"));
        AppRun.click(unbind, R.id.tv_ok);
        assertEquals("未绑定", text(info, R.id.tv_mobile));
        // The stored user's mobile becomes an empty string, not null.
        assertEquals("", UserInfoManager.getInstance().getUserInfo().getMobile());

        // A new instance shows the unbound state comes from the stored user, not just from the
        // first screen's updated view.
        Activity again = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MineInfoActivity.class));
        assertEquals("未绑定", text(again, R.id.tv_mobile));
        AccountTest.click(again, R.id.ll_mobile);
        // With no mobile, the mobile row opens BindMobileActivity instead of a dialog.
        assertEquals(BindMobileActivity.class, AppRun.next(again).getClass());
    }

    /** My collections list a collected game and topic; my reservations list a reserved game, and its menu cancels it. */
    @Test
    public void collectionsAndReservationsFromTab() {
        // blockingFirst makes each seeding call finish before any screen loads: game 3 collected,
        // game 11 reserved, topic 2 collected.
        api().collectGame("3").blockingFirst();
        api().yyGame("11", "0", "1").blockingFirst();
        api().collectTopic("2", "1").blockingFirst();
        Activity collect = entry(R.id.tv_mine_collect);
        shows(collect, "三国烽火");
        // Switching tabs by label creates the topic fragment checked below.
        clickText(collect, "专题");
        // Only MineCollectTopicFragment instances are checked, so if none exists the loop asserts
        // nothing.
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) collect).getSupportFragmentManager().getFragments())
            if (f instanceof com.lorvivik.mwzs.ui.mine.collect.MineCollectTopicFragment) assertEquals("2", ((com.lorvivik.mwzs.entity.TopicEntity) data(f.requireView()).get(0)).getSpecial_id());
        // main already exists, so entry taps the reservations entry without switching tabs again.
        Activity yy = entry(R.id.tv_mine_yy);
        shows(yy, "银河战舰");
        AccountTest.click(yy, R.id.tv_status);
        // The status tap shows its menu in a separate window, so it is found through topWindow
        // rather than in the activity's views.
        View menu = topWindow();
        assertEquals("取消预约", ((TextView) menu.findViewById(R.id.tv_operate)).getText().toString());
        AppRun.click(menu, R.id.tv_operate);
        assertEquals("已取消预约", ShadowToast.getTextOfLatestToast());
        // Checks the server's reservation list, so the cancellation must have reached the server,
        // not only raised the toast.
        assertTrue(api().getYyGamePageList(1, 1).blockingFirst().getData().getList().isEmpty());
    }

    /**
     * Used to seed server state directly, without going through the screens.
     */
    static com.lorvivik.mwzs.api.GameService api() {
        return RetrofitHelper.Companion.getInstance().getUserApi();
    }

    static okhttp3.RequestBody part(String v) {
        // Wraps a string as a text/plain body part for the map-based createMoment and
        // createComment calls.
        return okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), v);
    }

    /** My posted and followed questions list the user's question; my replies list the user's answer. */
    @Test
    public void questionsAndRepliesFromTab() {
        // LinkedHashMap keeps the parts in insertion order.
        java.util.LinkedHashMap<String, okhttp3.RequestBody> q = new java.util.LinkedHashMap<>();
        q.put("game_id", part("1"));
        q.put("title", part("第三关怎么过"));
        // The new question's id comes back under "moment_id" in a raw map; String.valueOf turns it
        // into the string form the follow and comment calls take.
        Object id = ((java.util.Map<?, ?>) api().createMoment(q).blockingFirst().getData()).get("moment_id");
        api().followQu(String.valueOf(id), "1").blockingFirst();
        java.util.LinkedHashMap<String, okhttp3.RequestBody> c = new java.util.LinkedHashMap<>();
        c.put("moment_id", part(String.valueOf(id)));
        c.put("content", part("先升级武器再打"));
        api().createComment(c).blockingFirst();
        // The posted list and the followed list must both show the question; both taps go through
        // the same main.
        for (int entry : new int[]{R.id.tv_mine_qu, R.id.tv_mine_follow_qu}) {
            Activity list = entry(entry);
            shows(list, "第三关怎么过");
        }
        Activity replies = entry(R.id.tv_mine_reply);
        // The answer sits inside a longer row text after a prefix, so the joined text is searched
        // for the substring instead of matching a whole entry.
        assertTrue(texts(replies).toString(), texts(replies).toString().contains("的提问：先升级武器再打"));
    }

    /** Help shows the question index and a quick-help list; a question's detail takes a "useful" vote; the invite screen shows the user's code. */
    @Test
    public void helpAndInviteFromTab() {
        Activity help = entry(R.id.tv_mine_help);
        shows(help, "账号问题");
        // The category tap opens the question list as the next screen after help.
        clickText(help, "账号问题");
        Activity list = AppRun.next(help);
        shows(list, "怎么修改昵称");
        // The quick-help item is tapped on the help screen itself, not on the list screen opened
        // just before.
        clickText(help, "下载失败怎么办");
        Activity detail = AppRun.next(help);
        assertEquals(MultiStateView.STATE_CONTENT, TopicTest.state(detail));
        // The count is read before voting, so the check needs exactly one increment whatever
        // earlier runs recorded.
        int before = AppRun.SERVER.statCount("useful:1:1");
        AccountTest.click(detail, R.id.tv_useful);
        assertEquals(before + 1, AppRun.SERVER.statCount("useful:1:1"));
        Activity invite = entry(R.id.tv_mine_invite);
        assertEquals(MultiStateView.STATE_CONTENT, TopicTest.state(invite));
        // Worked example: user id 42 must show invite code 10042; a non-numeric id makes parseInt
        // throw.
        assertEquals(String.valueOf(10000 + Integer.parseInt(UserInfoManager.getInstance().getUserInfo().getId())), text(invite, R.id.tv_invite_code));
    }

    /** An open recharge is applied for; its detail shows it applying with time to cancel, and cancelling it is sent. */
    @Test
    public void rebateFromTabAppliesThenCancels() {
        Activity rebate = entry(R.id.tv_mine_rebate);
        // Both labels must show, so the list holds a rebate that can be applied for and one that
        // can be re-applied for; row 0 is the one tapped.
        shows(rebate, "申请返利", "重新申请");
        ((RecyclerView) rebate.findViewById(R.id.rv_rebate)).getChildAt(0).findViewById(R.id.tv_apply).performClick();
        // Lets the click's posted work run before the next screen is read.
        AppRun.settle();
        Activity apply = AppRun.next(rebate);
        AccountTest.click(apply, R.id.tv_apply);
        Activity detail = AppRun.next(apply);
        assertEquals("返利申请中", text(detail, R.id.tv_status));
        // While the application is pending, the cancel row is visible.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_cancel_apply).getVisibility());
        AccountTest.click(detail, R.id.tv_cancel_apply);
        assertEquals("已撤销返利申请", ShadowToast.getTextOfLatestToast());
    }

    /** An installed game with a newer version on the stand-in is offered; ignoring it moves it to the ignored list. */
    @Test
    public void gameManagerOffersUpdateAndIgnoresIt() {
        // Registers a package with Robolectric's package manager before main is built, giving the
        // update check an installed package and version to compare.
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.standin.game1";
        pkg.applicationInfo = new android.content.pm.ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        pkg.versionName = "1.0.0";
        pkg.versionCode = 100;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pkg);
        // Set directly instead of through entry, so main is built only after the package is
        // installed.
        main = TabsTest.main();
        AppRun.click(main.getWindow().getDecorView(), R.id.tab_mine);
        clickText(main, "更新");
        shows(main, "星海远征");
        AppRun.click(main.getWindow().getDecorView(), R.id.tv_ignore);
        // The ignored-updates label carries a count in parentheses, 1 after ignoring the single
        // update.
        assertEquals("已忽略更新(1)", text(main, R.id.tv_ignore_update));
        AppRun.click(main.getWindow().getDecorView(), R.id.tv_ignore_update);
        Activity ignored = AppRun.next(main);
        shows(ignored, "星海远征");
    }

    /** The speed test downloads the chosen game from the stand-in and shows what it measured. */
    @Test
    public void speedTestFromTab() {
        Activity speed = entry(R.id.tv_mine_speed);
        RecyclerView list = speed.findViewById(R.id.recyclerView);
        // Picking row 0 chooses the game before the network type is chosen.
        list.getChildAt(0).performClick();
        AppRun.settle();
        AccountTest.click(speed, R.id.tv_4g);
        // Settles up to ten times and stops early once the result panel is visible; the next
        // assertion fails if ten rounds were not enough.
        for (int i = 0; i < 10 && speed.findViewById(R.id.ctl_test_result).getVisibility() != View.VISIBLE; i++) AppRun.settle();
        assertEquals(View.VISIBLE, speed.findViewById(R.id.ctl_test_result).getVisibility());
        // The download text must end with its label and must not start with 0, so a reading such
        // as 0.5 also fails.
        assertTrue(text(speed, R.id.tv_result_download), text(speed, R.id.tv_result_download).endsWith("总下载") && !text(speed, R.id.tv_result_download).startsWith("0"));
        TextView action = list.getChildAt(0).findViewById(R.id.tv_action);
        assertEquals("安装", action.getText().toString());
        action.performClick();
        AppRun.settle();
        // The install tap must start an activity whose data ends in ".apk"; a null intent is
        // checked inside the assertion, so the message then reads null.
        Intent install = shadowOf(speed).getNextStartedActivity();
        assertTrue(String.valueOf(install), install != null && String.valueOf(install.getData()).endsWith(".apk"));
    }

    /** The record tab tells applying from failed; the rebate help lists its questions once, numbered, even when scrolled. */
    @Test
    public void rebateRecordsAndHelp() {
        Activity rebate = entry(R.id.tv_mine_rebate);
        clickText(rebate, "申请记录");
        shows(rebate, "申请失败");
        AccountTest.click(rebate, R.id.iv_right);
        Activity help = AppRun.next(rebate);
        RecyclerView list = DetailTest.list(help.getWindow().getDecorView());
        // The row count is taken before scrolling; an equal count afterwards shows scrolling
        // appended no duplicate rows.
        int rows = list.getAdapter().getItemCount();
        list.scrollToPosition(rows - 1);
        AppRun.settle();
        assertEquals(rows, list.getAdapter().getItemCount());
        // findViewById returns the first tv_title in the hierarchy, so the first question must be
        // numbered from 1.
        assertTrue(text(help, R.id.tv_title), text(help, R.id.tv_title).startsWith("1."));
    }

    /** The mopan resources show their tag row once; a tag filters the resources; change-game shows its form. */
    @Test
    public void mopanTagsFilterResources() {
        Activity mopan = entry(R.id.tv_mine_mopan);
        List<String> texts = texts(mopan);
        // indexOf equals lastIndexOf when the label appears at most once; both are -1 when it is
        // absent, so this also passes then.
        assertEquals(texts.toString(), texts.indexOf("全部"), texts.lastIndexOf("全部"));
        // Unfiltered, the list holds three resources.
        assertEquals(3, titles(mopan).size());
        clickText(mopan, "机甲");
        assertEquals("[机甲风暴]", titles(mopan).toString());
        texts = texts(mopan);
        assertEquals(texts.toString(), texts.indexOf("全部"), texts.lastIndexOf("全部"));
        // Uses the main set by entry above; the change-game button is reached from the kefu tab.
        AppRun.click(main.getWindow().getDecorView(), R.id.tab_kefu);
        AppRun.click(main.getWindow().getDecorView(), R.id.iv_change_game);
        assertTrue(texts(AppRun.next(main)).toString().contains("老游戏："));
    }

    /** The rows of the list (R.id.recyclerView) under v. */
    static List<?> data(View v) {
        // Throws ClassCastException unless the list's adapter is a BaseQuickAdapter.
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) ((RecyclerView) v.findViewById(R.id.recyclerView)).getAdapter()).getData();
    }

    static List<String> titles(Activity a) {
        List<String> out = new java.util.ArrayList<>();
        // Each row must be a GameItemEntity, or the cast throws.
        for (Object g : data(a.getWindow().getDecorView())) out.add(((com.lorvivik.mwzs.entity.GameItemEntity) g).getTitle());
        return out;
    }

    /** Settings keep the wifi-only switch, clear the cache, copy the device id, open the agreement, and log out. */
    @Test
    public void settingsFromTab() {
        Activity set = entry(R.id.tv_mine_setting);
        // Reading the flag first lets the test pass from either starting value; the click must
        // invert it.
        boolean wifiOnly = SLApp.getAppCache().isOnlyWifiDownload();
        AccountTest.click(set, R.id.switch_wifi_download);
        assertEquals(!wifiOnly, SLApp.getAppCache().isOnlyWifiDownload());
        AccountTest.click(set, R.id.tv_clear_cache);
        // Clearing takes effect only after the confirm dialog's OK, and the size label then reads
        // 0MB.
        AppRun.click(AppRun.dialog().getWindow().getDecorView(), R.id.tv_ok);
        assertEquals("0MB", text(set, R.id.tv_cache_size));
        AccountTest.click(set, R.id.tv_copy_device);
        assertEquals(com.lorvivik.mwzs.utils.DeviceInfoUtils.INSTANCE.getAndroidId(), GiftQuTest.clip());
        AccountTest.click(set, R.id.tv_user_agreement);
        // The agreement screen receives the bundled asset page in the "key_url" extra.
        assertEquals("file:///android_asset/agreement.html", AppRun.next(set).getIntent().getStringExtra("key_url"));
        AccountTest.click(set, R.id.tv_logout);
        AppRun.click(AppRun.dialog().getWindow().getDecorView(), R.id.tv_ok);
        assertFalse(UserInfoManager.getInstance().isLogin());
        // Confirmed logout both ends the session and finishes the settings screen.
        assertTrue(set.isFinishing());
    }

    /** Choosing a gender and submitting saves it on the server and in the stored user. */
    @Test
    public void profileEditSavesGender() {
        // Started directly rather than from the tab, with the logged-in account from logIn.
        Activity edit = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), com.lorvivik.mwzs.ui.user.MineInfoEditActivity.class));
        assertEquals(MultiStateView.STATE_CONTENT, TopicTest.state(edit));
        AccountTest.click(edit, R.id.tv_sex);
        AppRun.click(AppRun.dialog().getWindow().getDecorView(), R.id.tv_woman);
        AccountTest.click(edit, R.id.tv_right);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Choosing tv_woman stores gender 2.
        assertEquals(2, UserInfoManager.getInstance().getUserInfo().getGender());
        assertTrue(edit.isFinishing());
    }

    /** Feedback opened as a suggestion is sent as one and closes the screen; empty content is refused. */
    @Test
    public void feedbackIsSent() {
        // The key_to_feedback_suggest extra opens the screen in suggestion mode.
        Activity fb = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), com.lorvivik.mwzs.ui.user.feedback.QuestionFeedbackActivity.class)
                .putExtra("key_to_feedback_suggest", true));
        // The first submit has empty content and must be refused with a toast before anything is
        // counted.
        AccountTest.click(fb, R.id.tv_submit);
        assertEquals("请输入反馈内容!", ShadowToast.getTextOfLatestToast());
        AccountTest.type(fb, R.id.et_content, "下载太慢");
        // Counts feedback of type 3 on the server before the real submit, so exactly one increment
        // is expected.
        int suggestions = AppRun.SERVER.statCount("feedback:3");
        AccountTest.click(fb, R.id.tv_submit);
        assertEquals("反馈成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("sent as a suggestion (type 3)", suggestions + 1, AppRun.SERVER.statCount("feedback:3"));
        assertTrue(fb.isFinishing());
    }
}
