/*
 * Exercises the push, share and statistics paths by calling into the app the way a push arrival or
 * a user would, then checking what the application started, stored or sent. click() is the shared
 * path for push tests: it builds the message extras, hands them to the handler registered on
 * SLApp.pushAgent, settles queued work and returns the next started intent, or null when nothing
 * opened. The push agent is one object for the whole JVM, so its handler and its private alias map
 * carry over between tests. That is why agentState() reads the map by reflection rather than from
 * a fresh instance. The statistic test compares server counts against a baseline taken at its
 * start, so counts left by earlier tests do not matter.
 */
package com.lorvivik.mwzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvivik.libumeng.ShareParams;
import com.lorvivik.libumeng.UMengHelper;
import com.lorvivik.mwzs.common.StatisticManager;
import com.lorvivik.mwzs.common.UserInfoManager;
import com.lorvivik.mwzs.entity.UserInfo;
import com.lorvivik.mwzs.push.PushMiddleActivity;
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity;
import com.lorvivik.mwzs.ui.main.MainActivity;
import com.lorvivik.mwzs.ui.mine.setting.WebViewActivity;
import com.lorvivik.mwzs.ui.rank.ForeignGameRankActivity;
import com.lorvivik.mwzs.ui.user.feedback.QuestionDetailActivity;
import com.lorvivik.mwzs.ui.user.feedback.QuestionListActivity;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push clicks and alias, the share dialog, the download statistic. */
@RunWith(RobolectricTestRunner.class)
public class PushShareStatsTest {

    /**
     * A null type or content leaves that key out of the map entirely, so the handler sees a
     * missing key rather than a null value; click(null, ...) in the missing-key test relies on
     * this.
     */
    private static Intent click(String type, String content) {
        Map<String, String> extra = new HashMap<>();
        if (type != null) extra.put("type", type);
        if (content != null) extra.put("content", content);
        // The agent is one per process and keeps the first test's application, so the click goes to the
        // handler SLApp registered on it with this test's application, as deliverNotificationClick does.
        SLApp.pushAgent.getNotificationClickHandler().handleMessage(RuntimeEnvironment.getApplication(), new UMessage(extra));
        // Settling first lets any posted work finish before the started-activity queue is read.
        AppRun.settle();
        // Robolectric's getNextStartedActivity removes the intent it returns, so each click only
        // sees the start it caused.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Reads a private field of the agent by name; a missing or renamed field becomes an
     * AssertionError, so the test fails loudly instead of going on with null.
     */
    private static Object agentState(String name) {
        try {
            Field f = SLApp.pushAgent.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(SLApp.pushAgent);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Each push type opens its screen from the application context, in a new task. */
    @Test
    public void aNotificationClickOpensItsScreen() {
        // Each row holds a push type, its content string and the activity class it should open;
        // type 2 points at the test server's base url so the page is served locally.
        Object[][] cases = {
                {"1", "{\"id\":\"1\",\"catid\":\"6\"}", GameDetailActivity.class},
                {"2", AppRun.SERVER.baseUrl() + "page.html", WebViewActivity.class},
                {"4", "{\"id\":\"1\",\"title\":\"新手问题\"}", QuestionListActivity.class},
                {"5", "{\"id\":\"1\"}", QuestionDetailActivity.class},
                {"6", "{\"type\":\"1\",\"name\":\"热门\",\"sort_type\":\"1\"}", ForeignGameRankActivity.class},
                {"7", "1", MainActivity.class},
        };
        for (Object[] c : cases) {
            Intent opened = click((String) c[0], (String) c[1]);
            assertNotNull("type " + c[0], opened);
            assertEquals(((Class<?>) c[2]).getName(), opened.getComponent().getClassName());
            // The intent is started from the application context, not an activity, which is why
            // FLAG_ACTIVITY_NEW_TASK is required on every case.
            assertTrue("type " + c[0] + " starts a new task", (opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        assertTrue("arriving messages reach the app's handler", SLApp.pushAgent.getMessageHandler() instanceof com.lorvivik.mwzs.push.PushMessageHandler);
        // Type 3 carries an external url and is checked only by its ACTION_VIEW action, since no
        // app component is named for it.
        Intent link = click("3", "https://example.org/tool");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Actually starting the intent checks that the detail screen accepts these extras and does
        // not finish itself straight away.
        Activity detail = AppRun.start(click("1", "{\"id\":\"1\",\"catid\":\"6\"}"));
        assertEquals(GameDetailActivity.class, detail.getClass());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void aClickWithAMissingKeyOrUnknownTypeOpensNothing() {
        // Four inputs that must start nothing: type 1 without catid, type 5 with no content key,
        // no type key, and an unknown type 99.
        assertNull("no catid", click("1", "{\"id\":\"1\"}"));
        assertNull("no content", click("5", null));
        assertNull("no type", click(null, "{\"id\":\"1\"}"));
        assertNull("unknown type", click("99", "{\"id\":\"1\"}"));
        // The vendor channel delivers the whole message as JSON in the "body" extra, with content
        // nested under "extra"; the activity must finish after handling it.
        Intent body = new Intent(RuntimeEnvironment.getApplication(), PushMiddleActivity.class)
                .putExtra("body", "{\"extra\":{\"content\":\"1\"}}");
        Activity middle = AppRun.start(body);
        assertTrue("the vendor-channel click still opens main and leaves", middle.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> aliases() {
        // The reflected map is keyed "user_id:" plus the user id, with the id itself as the value.
        return (Map<String, String>) agentState("aliases");
    }

    @Test
    public void thePushAliasIsSetAtLoginAndRemovedAtLogout() {
        NetworkTest.startMain();
        UserInfo user = NetworkTest.registerAndLogin();
        assertEquals(user.getId(), aliases().get("user_id:" + user.getId()));
        UserInfoManager.getInstance().logout();
        // Logout must remove the key itself, not only clear its value.
        assertFalse(aliases().containsKey("user_id:" + user.getId()));
    }

    /** The share dialog lists the platforms; tapping one shares and the listener hears the result; cancel shares nothing. */
    @Test
    public void theShareDialogSharesToTheTappedPlatform() {
        FragmentActivity main = (FragmentActivity) NetworkTest.startMain();
        ShareParams params = new ShareParams();
        params.setTitle("游戏");
        params.setContent("来玩");
        params.setTargetUrl(AppRun.SERVER.baseUrl() + "game/1");
        List<Object> heard = new ArrayList<>();
        UMShareListener listener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                heard.add(platform);
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                heard.add(t);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                heard.add("cancel");
            }
        };
        // Settling after showing lets the fragment transaction commit, so the dialog can be found
        // by its "share_platforms" tag.
        UMengHelper.showShareDialog(main.getSupportFragmentManager(), params, false, listener);
        AppRun.settle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("share_platforms");
        AppRun.click(dialog.requireView(), R.id.tv_cancel_share);
        // An empty list means cancel triggered no listener callback at all, onCancel included.
        assertTrue("cancel shares nothing", heard.isEmpty());

        // The cancel tap dismissed the first dialog, so a second one is shown for the platform
        // tap.
        UMengHelper.showShareDialog(main.getSupportFragmentManager(), params, false, listener);
        AppRun.settle();
        dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("share_platforms");
        RecyclerView list = dialog.requireView().findViewById(R.id.recyclerView);
        // Measuring and laying out the list by hand (1080 wide exactly, up to 400 high) makes its
        // child views exist, so getChildAt(2) can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // The third item is the platform the assertion below expects to be reported, QQ.
        list.getChildAt(2).performClick();
        AppRun.settle();
        assertEquals(SHARE_MEDIA.QQ, heard.get(0));
        // After a platform is tapped, the dialog has been removed from the fragment manager.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("share_platforms"));
    }

    /** The install statistic is sent once while one is in flight; a failed report does not block the next. */
    @Test
    public void theInstallStatisticIsSentOnceWhileInFlight() {
        NetworkTest.startMain();
        // The baseline makes the check independent of installs reported by earlier tests in this
        // JVM.
        int before = AppRun.SERVER.statCount("install:2");
        StatisticManager.INSTANCE.statisticGameDownload("2");
        // The second call comes while the first request is still in flight and is dropped, so only
        // one report arrives: before + 1.
        StatisticManager.INSTANCE.statisticGameDownload("2");
        AppRun.settle();
        assertEquals(before + 1, AppRun.SERVER.statCount("install:2"));

        // A report for an unknown game fails; the next report for game 2 must still go out,
        // bringing the count to before + 2.
        StatisticManager.INSTANCE.statisticGameDownload("no-such-game");
        AppRun.settle();
        StatisticManager.INSTANCE.statisticGameDownload("2");
        AppRun.settle();
        assertEquals(before + 2, AppRun.SERVER.statCount("install:2"));
    }
}
