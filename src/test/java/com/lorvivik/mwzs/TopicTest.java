/*
 * Tests for the topic screens, reached through TabsTest's helpers. topic(index) logs out, opens
 * main, clicks the 精选专题 title and then the index-th topic, and returns the detail activity.
 * state() and icon() read the MultiStateView state and the resource id a drawable was created
 * from. Login-gated actions are tried first; NetworkTest.registerAndLogin() then runs mid-test.
 * AppRun.start() reopens a detail with the same intent to check that collect and like results come
 * back on a fresh screen.
 */
package com.lorvivik.mwzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvivik.mwzs.common.UserInfoManager;
import com.lorvivik.mwzs.ui.game.topic.TopicDetailActivity;
import com.lorvivik.mwzs.ui.game.topic.UpTopicDetailActivity;
import com.lorvivik.mwzs.ui.user.login.username.LoginByUsernameActivity;
import com.lorvivik.mwzs.ui.witget.state.MultiStateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Topics from the home's topic row: the topic list, a topic's games and recommendations, collect, like and share. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    /** Main, the 精选专题 title, then the index-th topic of the list. */
    static Activity topic(int index) {
        // Logging out first makes every topic run start without a user, which the collect test
        // needs for its login prompt.
        UserInfoManager.getInstance().logout();
        Activity main = TabsTest.main();
        TabsTest.clickText(TabsTest.content(main), "精选专题");
        Activity list = AppRun.next(main);
        RecyclerView topics = TabsTest.firstList(list.getWindow().getDecorView(), null);
        // The row at index is bound only after scrolling and settling. Otherwise
        // findViewHolderForAdapterPosition gives null and the click throws a NullPointerException.
        topics.scrollToPosition(index);
        AppRun.settle();
        topics.findViewHolderForAdapterPosition(index).itemView.performClick();
        AppRun.settle();
        // The activity returned is the one the topic click started from the list.
        return AppRun.next(list);
    }

    static int state(Activity a) {
        // The int is compared with the MultiStateView constants such as STATE_CONTENT and
        // STATE_FAIL.
        return ((MultiStateView) a.findViewById(R.id.stateView)).getViewState();
    }

    static int icon(Activity a, int id) {
        // Robolectric's drawable shadow gives the resource id the drawable was created from, so
        // icons are compared by resource id, not by pixels.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A topic shows its games and four recommended topics; collect asks for a login, then collects and uncollects. */
    @Test
    public void topicShowsItsGamesAndCollects() {
        Activity detail = topic(0);
        assertEquals(TopicDetailActivity.class, detail.getClass());
        View root = detail.getWindow().getDecorView();
        assertEquals(MultiStateView.STATE_CONTENT, state(detail));
        List<String> texts = AppRun.texts(root);
        assertTrue(texts.toString(), texts.contains("周末必玩：编辑精选") && texts.contains("星海远征"));
        assertEquals(4, ((RecyclerView) detail.findViewById(R.id.rv_game_list)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) detail.findViewById(R.id.rv_topic)).getAdapter().getItemCount());

        AppRun.click(root, R.id.iv_collect);
        // Without a user the collect click starts the login screen, and getNextStartedActivity()
        // also takes that intent off Robolectric's queue.
        assertEquals(LoginByUsernameActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        NetworkTest.registerAndLogin();
        AppRun.click(root, R.id.iv_collect);
        assertEquals(R.drawable.ic_game_collected, icon(detail, R.id.iv_collect));
        // A new activity built from the same intent loads the topic again, so a collected icon
        // there shows the state was kept outside the first instance.
        Activity again = AppRun.start(detail.getIntent());
        assertEquals("the stand-in keeps it", R.drawable.ic_game_collected, icon(again, R.id.iv_collect));
        AppRun.click(again.getWindow().getDecorView(), R.id.iv_collect);
        assertTrue(icon(again, R.id.iv_collect) != R.drawable.ic_game_collected);
        // Uncollecting is checked both on the open screen and on a fresh one.
        assertTrue(icon(AppRun.start(detail.getIntent()), R.id.iv_collect) != R.drawable.ic_game_collected);
    }

    /** An UP topic likes and unlikes, its count the likes the stand-in received; a successful share is counted and the topic stays. */
    @Test
    public void upTopicLikesAndCountsAShare() {
        Activity up = topic(3);
        assertEquals(UpTopicDetailActivity.class, up.getClass());
        View root = up.getWindow().getDecorView();
        assertTrue(AppRun.texts(root).contains("机甲风暴"));
        TextView like = up.findViewById(R.id.tv_like);
        String before = like.getText().toString();
        NetworkTest.registerAndLogin();
        AppRun.click(root, R.id.fl_like);
        // The count is expected one higher, so "12" becomes "13". When the label before the like
        // is not all digits, the count is expected to read "1".
        assertEquals(before.matches("\\d+") ? String.valueOf(Integer.parseInt(before) + 1) : "1", like.getText().toString());
        assertEquals(R.drawable.ic_up_topic_liked, icon(up, R.id.iv_like));
        // A fresh screen from the same intent must show the same count, so the like was kept
        // outside this activity.
        assertEquals("opened again", like.getText().toString(), ((TextView) AppRun.start(up.getIntent()).findViewById(R.id.tv_like)).getText().toString());
        AppRun.click(root, R.id.fl_like);
        // The second click on the original screen unlikes, and the label returns to its first
        // text.
        assertEquals(before, like.getText().toString());

        // The counter key ends in 4, the same id the copied link ends with. It is read before the
        // share so that exactly one share is measured.
        int shares = AppRun.SERVER.statCount("share_special:4");
        AppRun.click(root, R.id.fl_share);
        // findFragmentByTag gives null when no dialog with that tag was shown, and requireView()
        // then throws a NullPointerException.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) up).getSupportFragmentManager().findFragmentByTag("share_platforms");
        RecyclerView platforms = dialog.requireView().findViewById(R.id.recyclerView);
        // Measuring and laying out the platform list creates its row holders; without that,
        // findViewHolderForAdapterPosition(5) gives null.
        platforms.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        platforms.layout(0, 0, 1080, platforms.getMeasuredHeight());
        platforms.findViewHolderForAdapterPosition(5).itemView.performClick(); // 复制链接
        AppRun.settle();
        assertEquals(shares + 1, AppRun.SERVER.statCount("share_special:4"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        android.content.ClipboardManager clip = (android.content.ClipboardManager) up.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("share/topic/4"));
        Activity again = AppRun.start(up.getIntent());
        // Reopening after the share must still load the topic into the content state, with its
        // games.
        assertEquals(MultiStateView.STATE_CONTENT, state(again));
        assertTrue(AppRun.texts(again.getWindow().getDecorView()).contains("机甲风暴"));
    }

    /** Each UP master on the rank tab opens its own topic. */
    @Test
    public void upMastersOpenTheirTopics() {
        Activity main = TabsTest.tab(2);
        TabsTest.clickText(TabsTest.content(main), "UP主2");
        Activity two = AppRun.next(main);
        // The list holding the UP主2 row is found by climbing from that text to its RecyclerView,
        // then scrolled so the UP主3 row gets laid out, because clickText finds only laid-out,
        // visible views.
        View rows = TabsTest.find(TabsTest.content(main), "UP主2");
        while (!(rows instanceof RecyclerView)) rows = (View) rows.getParent();
        ((RecyclerView) rows).scrollToPosition(3);
        AppRun.settle();
        TabsTest.clickText(TabsTest.content(main), "UP主3");
        Activity three = AppRun.next(main);
        // The checks run after both topics were opened, each from its own row.
        assertEquals(UpTopicDetailActivity.class, two.getClass());
        assertTrue(AppRun.texts(two.getWindow().getDecorView()).contains("二次元偶像"));
        assertTrue(AppRun.texts(three.getWindow().getDecorView()).contains("仙剑问道"));
    }

    /** A topic the stand-in doesn't know shows the retry state, not an empty page. */
    @Test
    public void anUnknownTopicShowsRetry() {
        TabsTest.main();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("id", "99").putExtra("bgColor", "#3F51B5");
        // With id 99 the load fails, and the detail must end in STATE_FAIL rather than in an empty
        // content state.
        assertEquals(MultiStateView.STATE_FAIL, state(AppRun.start(intent)));
    }
}
