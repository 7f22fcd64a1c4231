/*
 * Robolectric tests for the game detail's gift, server-opening and Q&A tabs and the screens they
 * open. tab() selects a ViewPager page and returns its fragment's view, row() finds a list child
 * by its text, and open() clicks a view and returns the activity it started. Flows that need an
 * account first register a new mobile number through AccountTest; question() chains login, the
 * home-row detail, the Q&A tab and the row titled QUESTION. Rows are found among the children a
 * RecyclerView has laid out, so only shown rows can be matched, and the tall screen qualifier lays
 * out more of them.
 */
package com.lorvivik.mwzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvivik.mwzs.common.UserInfoManager;
import com.lorvivik.mwzs.entity.GiftEntity;
import com.lorvivik.mwzs.network.client.RetrofitClient;
import com.lorvivik.mwzs.ui.game.detail.activity.ActivityDetailActivity;
import com.lorvivik.mwzs.ui.game.detail.activity.ActivityListActivity;
import com.lorvivik.mwzs.ui.game.detail.gift.GiftDetailActivity;
import com.lorvivik.mwzs.ui.game.detail.qu.GameQuReportActivity;
import com.lorvivik.mwzs.ui.game.detail.qu.cmt.release.QuCmtReleaseActivity;
import com.lorvivik.mwzs.ui.game.detail.qu.cmt.reply.QuCmtReplyListActivity;
import com.lorvivik.mwzs.ui.game.detail.qu.detail.GameQuDetailActivity;
import com.lorvivik.mwzs.ui.game.detail.qu.release.GameQuReleaseActivity;
import com.lorvivik.mwzs.ui.user.MineGiftListActivity;
import com.lorvivik.mwzs.ui.user.login.register.MobileRegisterActivity;
import com.lorvivik.mwzs.ui.witget.state.MultiStateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gifts, activities and server openings; the game's Q&A: all reached from the game detail's tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class GiftQuTest {
    /**
     * Rows are looked up by these exact texts, so they must equal what the Q&A tab and the answer
     * list show.
     */
    static final String QUESTION = "星海远征新手选什么舰？", OTHERS = "先选巡洋舰，后期再换。";
    /**
     * Page indices into the detail's ViewPager.
     */
    static final int GIFTS = 1, SERVERS = 2, QA = 3;

    static View tab(Activity detail, int i) {
        ViewPager pager = detail.findViewById(R.id.view_pager);
        // The page is selected and settled first so its fragment has a view to return.
        pager.setCurrentItem(i);
        AppRun.settle();
        return ((Fragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i)).getView();
    }

    static void logIn() {
        // Registers with a number from AccountTest.newMobile(), which leaves that account logged
        // in for the steps that follow.
        AccountTest.register(AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MobileRegisterActivity.class)), AccountTest.newMobile());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String clip() {
        // Reads the primary clip as text; the copy assertions compare it to the claimed code.
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    /** Claims the tab's first gift as the game does (the SDK's receive); returns the code. */
    static String claimInGame(RecyclerView gifts) {
        // Data index 0 is taken as the same gift the tests open as view child 1 and check on the
        // detail.
        GiftEntity gift = (GiftEntity) ((BaseQuickAdapter<?, ?>) gifts.getAdapter()).getData().get(0);
        // Claims straight through the API, as the game would, blocking for the first response with
        // the logged-in user's SDK user id and username; the response's data is the code.
        return RetrofitClient.INSTANCE.getApiService().getGift(gift.getGame_id(), gift.getId(), "sign",
                UserInfoManager.getInstance().getUserInfo().getSdk_user_id(), UserInfoManager.getInstance().getUserInfo().getUsername())
                .blockingFirst().getData();
    }

    @Test
    public void giftsTabListsGiftsAndOpensDetail() {
        Activity detail = DetailTest.detailFromHomeRow();
        RecyclerView gifts = DetailTest.list(tab(detail, GIFTS));
        // The name is read from the row before it is opened, to check that the detail shows the
        // same gift.
        String giftName = text(gifts.getChildAt(1), R.id.tv_name);
        Activity gift = open(gifts.getChildAt(1), detail);
        assertEquals(GiftDetailActivity.class, gift.getClass());
        assertEquals(giftName, text(gift, R.id.tv_name));
    }

    /** Claiming points into the game; a code claimed there shows on the gift detail and copies. */
    @Test
    public void claimPointsToGameAndClaimedCodeCopies() {
        logIn();
        Activity detail = DetailTest.detailFromHomeRow();
        RecyclerView gifts = DetailTest.list(tab(detail, GIFTS));
        // The card's claim button only shows a toast; points-type gifts are claimed in the game.
        AppRun.click(gifts.getChildAt(1), R.id.tv_get_gift);
        assertEquals("请进入游戏内领取使用", ShadowToast.getTextOfLatestToast());
        String code = claimInGame(gifts);
        Activity gift = open(gifts.getChildAt(1), detail);
        // Once claimed, the detail's progress field shows the code after a fixed prefix.
        assertEquals("礼包码：" + code, text(gift, R.id.tv_progress));
        // Tapping that field copies the bare code, without the prefix.
        AccountTest.click(gift, R.id.tv_progress);
        assertEquals(code, clip());
        AccountTest.click(gift, R.id.tv_get_gift);
        assertEquals("请进入游戏内领取使用", ShadowToast.getTextOfLatestToast());
    }

    /** My gifts, opened from a gift's detail, lists the claimed code with its dates and copies it. */
    @Test
    public void myGiftsListsClaimedCode() {
        logIn();
        Activity detail = DetailTest.detailFromHomeRow();
        RecyclerView gifts = DetailTest.list(tab(detail, GIFTS));
        String code = claimInGame(gifts);
        Activity gift = open(gifts.getChildAt(1), detail);
        AccountTest.click(gift, R.id.tv_to_mine_gift);
        Activity mine = AppRun.next(gift);
        assertEquals(MineGiftListActivity.class, mine.getClass());
        View row = DetailTest.list(mine.getWindow().getDecorView()).getChildAt(0);
        // endsWith because the key's text has a prefix before the code.
        assertTrue(text(row, R.id.tv_key).endsWith(code));
        // Both dates show as yyyy-MM-dd.
        assertTrue("dates as text", text(row, R.id.tv_start_time).matches("\\d{4}-\\d\\d-\\d\\d") && text(row, R.id.tv_end_time).matches("\\d{4}-\\d\\d-\\d\\d"));
        AppRun.click(row, R.id.tv_copy);
        assertEquals(code, clip());
    }

    /** The gifts tab's header shows two pinned activities (their times as dates) and opens one; "more" lists all, and a notice opens as passed. */
    @Test
    public void activitiesOpenFromGiftsTab() {
        Activity detail = DetailTest.detailFromHomeRow();
        View page = tab(detail, GIFTS);
        // The header list is the RecyclerView next to the more link, found through their shared
        // parent, not the page's gift list.
        RecyclerView header = (RecyclerView) ((View) page.findViewById(R.id.tv_more_activity).getParent()).findViewById(R.id.recyclerView);
        assertEquals(2, header.getChildCount());
        String title = text(header.getChildAt(0), R.id.mw_tv_title);
        // The time reads as a start date and an end date joined by a fixed separator.
        assertTrue(text(header.getChildAt(0), R.id.mw_tv_time).matches("活动时间：\\d{4}-\\d\\d-\\d\\d 至 \\d{4}-\\d\\d-\\d\\d"));
        Activity one = open(header.getChildAt(0), detail);
        assertEquals(ActivityDetailActivity.class, one.getClass());
        assertEquals(MultiStateView.STATE_CONTENT, TopicTest.state(one));
        assertEquals(title, text(one, R.id.mw_tv_title));
        assertEquals("节日活动", text(one, R.id.mw_tv_tag));

        // The more link opens the list of all activities.
        AppRun.click(page, R.id.tv_more_activity);
        Activity list = AppRun.next(detail);
        assertEquals(ActivityListActivity.class, list.getClass());
        RecyclerView rows = DetailTest.list(list.getWindow().getDecorView());
        // The list's first row holds a nested list of three activities, and the notice comes after
        // it.
        assertEquals(3, ((RecyclerView) rows.getChildAt(0).findViewById(R.id.recyclerView)).getChildCount());
        View notice = rows.getChildAt(1);
        // A notice shows one time with hours and minutes; the time text is the failure message.
        assertTrue(text(notice, R.id.mw_tv_time), text(notice, R.id.mw_tv_time).matches("时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        String noticeTitle = text(notice, R.id.mw_tv_title);
        Activity shown = open(notice, list);
        assertEquals(noticeTitle, text(shown, R.id.mw_tv_title));
        assertEquals(MultiStateView.STATE_CONTENT, TopicTest.state(shown));
        // A notice's detail has no tag, unlike the activity above.
        assertEquals(View.GONE, shown.findViewById(R.id.mw_tv_tag).getVisibility());
    }

    /** The server-openings tab lists the game's servers under its notice, again when its view is made anew, its rows bound to the new list. */
    @Test
    public void serversTabListsOpenings() {
        Activity detail = DetailTest.detailFromHomeRow();
        String game = text(detail, R.id.tv_name);
        assertTrue(AppRun.texts(tab(detail, SERVERS)).containsAll(java.util.Arrays.asList("仅供参考，具体开服信息以游戏实际开服为准", "S1 " + game, "S2 " + game)));
        Fragment servers = ((FragmentPagerAdapter) ((ViewPager) detail.findViewById(R.id.view_pager)).getAdapter()).getItem(SERVERS);
        // Detaching and attaching the fragment tears down and remakes its view, so the list below
        // is a new view that has to be filled again.
        servers.getFragmentManager().beginTransaction().detach(servers).commitNow();
        servers.getFragmentManager().beginTransaction().attach(servers).commitNow();
        AppRun.settle();
        RecyclerView list = DetailTest.list(servers.getView());
        assertTrue(AppRun.texts(list).containsAll(java.util.Arrays.asList("S1 " + game, "S2 " + game)));
        // Adapter position 1 is S1's row; the view found by position must be the one attached on
        // screen, not one left in the old view.
        View row = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getViewByPosition(1, R.id.mw_tv_server_name);
        assertEquals("S1 " + game, ((TextView) row).getText().toString());
        assertTrue(row.isAttachedToWindow());
    }

    /** The newest window's root (a popup shown over the screen). */
    static View topWindow() {
        // Reads WindowManagerGlobal's private mViews by reflection; the last added root is the
        // newest window, such as a popup that is not a Dialog.
        java.util.List<View> views = org.robolectric.util.ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        return views.get(views.size() - 1);
    }

    static View dialogView() { return AppRun.dialog().getWindow().getDecorView(); }

    static View row(RecyclerView list, String text) {
        // Only laid-out children are searched; the first whose texts contain the given text wins.
        for (int i = 0; i < list.getChildCount(); i++) if (AppRun.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    static Activity open(View row, Activity from) {
        row.performClick();
        // Settling lets the click's activity start before AppRun.next picks it up from the given
        // screen.
        AppRun.settle();
        return AppRun.next(from);
    }

    static RecyclerView answers(Activity question) { return DetailTest.list(question.getWindow().getDecorView()); }

    /** Logged in, the detail's Q&A tab, then the game's question opened. */
    static Activity question() {
        logIn();
        Activity detail = DetailTest.detailFromHomeRow();
        return open(row(DetailTest.list(tab(detail, QA)), QUESTION), detail);
    }

    /** Writes an answer through the question's answer screen. */
    static void answer(Activity question, String content) {
        // The reply-floor button opens the answer screen, checked by its class.
        AccountTest.click(question, R.id.tv_reply_floor);
        Activity release = AppRun.next(question);
        assertEquals(QuCmtReleaseActivity.class, release.getClass());
        ((EditText) release.findViewById(R.id.editor)).setText(content);
        AccountTest.click(release, R.id.tv_release);
        // The success toast and finishing the screen show the answer was posted; the settle lets
        // the question's list refresh.
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(release.isFinishing());
        AppRun.settle();
    }

    /** Asking from the Q&A tab: a title is required, and the new question shows in the tab. */
    @Test
    public void qaTabAsksQuestion() {
        logIn();
        Activity detail = DetailTest.detailFromHomeRow();
        View qa = tab(detail, QA);
        AppRun.click(qa, R.id.tv_ask);
        Activity ask = AppRun.next(detail);
        assertEquals(GameQuReleaseActivity.class, ask.getClass());
        // Releasing with no title is refused with a toast and the screen stays open.
        AccountTest.click(ask, R.id.tv_release);
        assertEquals("请输入标题!", ShadowToast.getTextOfLatestToast());
        AccountTest.type(ask, R.id.et_title, "新手怎么开局？");
        ((EditText) ask.findViewById(R.id.editor)).setText("求推荐职业");
        AccountTest.click(ask, R.id.tv_release);
        assertEquals("发表成功！", ShadowToast.getTextOfLatestToast());
        // The latest dialog is the loading one, its title shown along with a message.
        View loading = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, loading.findViewById(R.id.mw_tv_title).getVisibility());
        assertEquals(java.util.Arrays.asList("发表问答", "发表问答中..."), java.util.Arrays.asList(text(loading, R.id.mw_tv_title), text(loading, R.id.mw_tv_msg)));
        assertTrue(ask.isFinishing());
        AppRun.settle();
        // The new question is the list's child 1, at the top of the list's rows.
        assertEquals("新手怎么开局？", text(DetailTest.list(qa).getChildAt(1), R.id.tv_title));
    }

    /** The question detail follows, takes an answer, likes another's and sorts by likes or by time. */
    @Test
    public void questionFollowsAnswersLikesAndSorts() {
        Activity question = question();
        assertEquals(GameQuDetailActivity.class, question.getClass());
        // Following changes the button's text to followed.
        AccountTest.click(question, R.id.fl_follow);
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已关注", text(question, R.id.tv_follow));

        RecyclerView answers = answers(question);
        answer(question, "我的回答");
        // Likes are parsed as a number so the tap can be checked as exactly one more.
        int likes = Integer.parseInt(text(row(answers, OTHERS), R.id.tv_like));
        AppRun.click(row(answers, OTHERS), R.id.tv_like);
        assertEquals(String.valueOf(likes + 1), text(row(answers, OTHERS), R.id.tv_like));

        // The sort button opens a popup window, found through topWindow(); tv_version_title puts
        // the other answer, which has likes, above one's own.
        AccountTest.click(question, R.id.tv_sort);
        AppRun.click(topWindow(), R.id.tv_version_title);
        assertTrue(answers.indexOfChild(row(answers, OTHERS)) < answers.indexOfChild(row(answers, "我的回答")));
        AccountTest.click(question, R.id.tv_sort);
        // tv_2 sorts by newest, which shows in the sort label and puts one's own recent answer on
        // top.
        AppRun.click(topWindow(), R.id.tv_2);
        assertEquals("最新", text(question, R.id.tv_sort));
        assertTrue(answers.indexOfChild(row(answers, OTHERS)) > answers.indexOfChild(row(answers, "我的回答")));
    }

    /** An answer's replies open without touching the answer; it is liked, and one's reply is posted, shown back on the question and deleted. */
    @Test
    public void answerOpensRepliesAndTakesReply() {
        Activity question = question();
        RecyclerView answers = answers(question);
        // Opening the answer row goes to its replies screen.
        Activity replies = open(row(answers, OTHERS), question);
        assertEquals(QuCmtReplyListActivity.class, replies.getClass());
        assertEquals(OTHERS, text(replies, R.id.tv_content));
        // The comment bar opens a reply dialog; a link in the reply is refused and the dialog
        // stays for a new text.
        AccountTest.click(replies, R.id.ctl_cmt);
        ((EditText) dialogView().findViewById(R.id.et_content)).setText("看 http://x.example");
        AppRun.click(dialogView(), R.id.tv_reply);
        assertEquals("含有禁止发布的链接，请修改后发布", ShadowToast.getTextOfLatestToast());
        ((EditText) dialogView().findViewById(R.id.et_content)).setText("谢谢");
        AppRun.click(dialogView(), R.id.tv_reply);
        assertEquals("评论成功，请稍后查看哦~", ShadowToast.getTextOfLatestToast());
        RecyclerView list = answers(replies);
        // The posted reply is the replies list's child 1, and the question's answer row shows it
        // as its first reply.
        assertEquals("谢谢", text(list.getChildAt(1), R.id.tv_content));
        assertTrue(text(row(answers, OTHERS), R.id.tv_reply_0).endsWith("谢谢"));
        int likes = Integer.parseInt(text(replies, R.id.tv_like));
        // Liking from the replies screen counts up on that screen's like field.
        AccountTest.click(replies, R.id.tv_like);
        assertEquals(String.valueOf(likes + 1), text(replies, R.id.tv_like));
        // Deleting one's own reply asks for confirmation before it leaves the list.
        AppRun.click(list.getChildAt(1), R.id.iv_delete);
        AppRun.click(dialogView(), R.id.tv_ok);
        assertFalse(AppRun.texts(list).contains("谢谢"));
    }

    /** Another's answer is reported with a reason, which is required. */
    @Test
    public void answerIsReported() {
        Activity question = question();
        AppRun.click(row(answers(question), OTHERS), R.id.tv_report);
        Activity report = AppRun.next(question);
        assertEquals(GameQuReportActivity.class, report.getClass());
        assertTrue(AppRun.texts(report.getWindow().getDecorView()).contains("举报回答"));
        AccountTest.click(report, R.id.tv_ok);
        // Submitting with no reason checked is refused with a toast.
        assertEquals("请至少勾选一个举报原因", ShadowToast.getTextOfLatestToast());
        // Checking the first reason is enough for the report to go through and the screen to
        // close.
        AccountTest.click(report, R.id.cb_0);
        AccountTest.click(report, R.id.tv_ok);
        assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
    }

    /** Only one's own answers offer delete: on the question, and from an answer's replies screen, which removes it from the question. */
    @Test
    public void ownAnswersAloneAreDeleted() {
        Activity question = question();
        answer(question, "删1");
        answer(question, "删2");
        RecyclerView answers = answers(question);
        View mine = row(answers, "删1"), others = row(answers, OTHERS);
        // One's own row shows delete and hides report as INVISIBLE, keeping its space; another's
        // row is the reverse.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.INVISIBLE, mine.findViewById(R.id.tv_report).getVisibility());
        assertEquals(View.INVISIBLE, others.findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.VISIBLE, others.findViewById(R.id.tv_report).getVisibility());
        // Delete asks for confirmation, then the row leaves the question's list.
        AppRun.click(mine, R.id.iv_delete);
        AppRun.click(dialogView(), R.id.tv_ok);
        assertFalse(AppRun.texts(answers).contains("删1"));

        Activity replies = open(row(answers, "删2"), question);
        // The more menu on one's own answer hides report, and deleting there closes the replies
        // screen.
        AccountTest.click(replies, R.id.iv_more);
        assertEquals(View.GONE, dialogView().findViewById(R.id.tv_report).getVisibility());
        AppRun.click(dialogView(), R.id.tv_delete);
        AppRun.click(dialogView(), R.id.tv_ok);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(replies.isFinishing());
        // The question's list, still the same view, no longer shows the deleted answer.
        assertFalse(AppRun.texts(answers).contains("删2"));
    }

    /** Links: a bad address or a banned domain is refused, so is a bare address in the text; an allowed link is posted. */
    @Test
    public void answerLinksAreChecked() {
        Activity question = question();
        AccountTest.click(question, R.id.tv_reply_floor);
        Activity release = AppRun.next(question);
        EditText editor = release.findViewById(R.id.editor);
        // A bare address in the text is refused on release.
        editor.setText("见 http://a.example");
        AccountTest.click(release, R.id.tv_release);
        assertEquals("含有禁止发布的链接，请修改后发布", ShadowToast.getTextOfLatestToast());
        editor.setText("看攻略：");
        // The cursor is moved to the end so the inserted link goes after the existing text.
        editor.setSelection(editor.length());
        AccountTest.click(release, R.id.iv_link);
        View link = dialogView();
        ((EditText) link.findViewById(R.id.et_link_title)).setText("攻略");
        // Each pair is a link and the toast it must give: a text that is not an address, then a
        // banned domain; the dialog stays open for the next try.
        for (String[] bad : new String[][]{{"攻略站", "请输入正确的链接！"}, {"https://pan.baidu.com/s/1x", "含有禁止发布链接，请修改后发布！"}}) {
            ((EditText) link.findViewById(R.id.et_link)).setText(bad[0]);
            AppRun.click(link, R.id.tv_ok);
            assertEquals(bad[1], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) link.findViewById(R.id.et_link)).setText("https://www.example.com/guide");
        AppRun.click(link, R.id.tv_ok);
        // An allowed link closes the dialog, leaving no dialog showing, and the answer with it is
        // posted.
        assertEquals(null, AppRun.dialog());
        AccountTest.click(release, R.id.tv_release);
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(release.isFinishing());
    }
}
