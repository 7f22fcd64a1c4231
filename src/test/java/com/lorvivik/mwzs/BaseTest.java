/*
 * Robolectric tests of the shared list screen and of the permission path, built on AppRun and on
 * helpers from other test classes in this package. The list tests open the collected-topics
 * fragment inside its container activity and read the MultiStateView state as the login and the
 * server's answer change. The load-more test scrolls a list until its end row shows. The download
 * test first refuses and then grants storage through the app's PermissionActivity, and watches the
 * DownloadButton state.
 */
package com.lorvivik.mwzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorvivik.mwzs.common.UserInfoManager;
import com.lorvivik.mwzs.entity.UserInfo;
import com.lorvivik.mwzs.network.RetrofitHelper;
import com.lorvivik.mwzs.network.base.DataObserver;
import com.lorvivik.mwzs.ui.base.FrgContainerActivity;
import com.lorvivik.mwzs.ui.base.FrgContainerTitleActivity;
import com.lorvivik.mwzs.ui.home.good.TagCateAdapter;
import com.lorvivik.mwzs.ui.mine.collect.MineCollectTopicFragment;
import com.lorvivik.mwzs.ui.witget.DownloadButton;
import com.lorvivik.mwzs.ui.witget.state.MultiStateView;
import com.lorvivik.mwzs.utils.PermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The base list's state switching and load-more ending, and the permission request's two answers. */
@RunWith(RobolectricTestRunner.class)
public class BaseTest {

    /** The user's collected topics (a base list) in its container; the state its list shows. */
    static MultiStateView collectedTopics() {
        // Tells the container which fragment to build, by class name, and gives it a title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrgContainerTitleActivity.class)
                .putExtra(FrgContainerActivity.KEY_FRAGMENT_NAME, MineCollectTopicFragment.class.getName())
                .putExtra(FrgContainerActivity.KEY_TITLE, "专题");
        FragmentActivity a = (FragmentActivity) AppRun.start(intent);
        // Takes the first fragment in the container as the list; its view must exist, or
        // requireView throws.
        return a.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.stateView);
    }

    /** Logged out: no-login; a login the stand-in no longer knows: retry, which asks again; nothing collected: empty; one collected: the list. */
    @Test
    public void listStatesFollowTheAnswer() {
        NetworkTest.startMain();
        UserInfoManager.getInstance().logout();
        assertEquals(MultiStateView.STATE_NO_LOGIN, collectedTopics().getViewState());

        UserInfo user = NetworkTest.registerAndLogin();
        String token = user.getAccess_token();
        // Keeps the real token so it can be restored; the stale one is expected to get the request
        // refused, which shows STATE_FAIL.
        user.setAccess_token("stale");
        UserInfoManager.getInstance().login(user);
        MultiStateView empty = collectedTopics();
        assertEquals(MultiStateView.STATE_FAIL, empty.getViewState());

        // Restores the real token, so the retry below asks again on the same state view.
        user.setAccess_token(token);
        UserInfoManager.getInstance().login(user);
        ((View) empty.findViewById(R.id.tv_retry).getParent()).performClick();
        AppRun.settle();
        assertEquals("retry asks again", MultiStateView.STATE_EMPTY, empty.getViewState());
        assertTrue(AppRun.texts(empty).contains("暂无内容"));

        // Collects one topic through the API directly, then opens a new screen so the list loads
        // again and shows that one row.
        NetworkTest.send(RetrofitHelper.Companion.getInstance().getUserApi().collectTopic("2", "1"), new DataObserver<Object>());
        MultiStateView filled = collectedTopics();
        assertEquals(MultiStateView.STATE_CONTENT, filled.getViewState());
        assertEquals(1, ((BaseQuickAdapter<?, ?>) DetailTest.list(filled).getAdapter()).getData().size());
    }

    /** The 热门推荐 list asks for the second page when its last row shows, then ends: the end row shows. */
    @Test
    public void loadMoreEndsAtTheLastPage() {
        Activity main = TabsTest.main();
        TabsTest.clickText(TabsTest.content(main), "热门推荐");
        Activity list = AppRun.next(main);
        RecyclerView rows = DetailTest.list(list.getWindow().getDecorView());
        // The first page holds 10 rows.
        assertEquals(10, ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());
        // Scrolls to the last row twice. The rows grow from 10 to 12 and no further, so only the
        // second page added rows, and the load-more footer then shows its end view.
        for (int i = 0; i < 2; i++) {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            AppRun.settle();
        }
        assertEquals(12, ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());
        // The last adapter position is the load-more footer; its holder must be bound, or reading
        // itemView throws NullPointerException.
        View end = rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView;
        assertTrue(end.findViewById(R.id.load_more_load_end_view).isShown());
    }

    /** A row's download asks for storage through PermissionActivity: refused, the settings dialog shows; granted, the download starts. */
    @Test
    public void downloadAsksForStorageDeniedThenGranted() {
        Activity main = TabsTest.main();
        // Denies storage before the tap, so the download has to go through the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TabsTest.firstList(TabsTest.content(main), TagCateAdapter.class).getChildAt(0).performClick();
        AppRun.settle();
        Activity list = AppRun.next(main);
        DownloadButton button = DetailTest.list(list.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.btn_download);
        assertEquals(DownloadButton.STATE_NORMAL, button.getState());

        button.performClick();
        AppRun.settle();
        // Reads straight from the queue, because nextIntent would skip a permission intent; this
        // one is expected to name PermissionActivity.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionUtils.PermissionActivity.class.getName(), asked.getComponent().getClassName());
        Activity permission = AppRun.start(asked);
        String[] requested = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[requested.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Answers every requested permission as denied, under request code 1.
        permission.onRequestPermissionsResult(1, requested, refused);
        AppRun.settle();
        // After the refusal, PermissionActivity closes, a settings dialog is expected, and the
        // button stays normal.
        assertTrue(permission.isFinishing());
        assertNotNull("refused for good: the settings dialog", AppRun.dialog());
        assertEquals(DownloadButton.STATE_NORMAL, button.getState());
        // Dismissed so that the next dialog() returns the network tip, not this dialog.
        AppRun.dialog().dismiss();

        button.performClick();
        AppRun.settle();
        // This time grantRequestedPermissions starts PermissionActivity and reports every
        // permission as granted.
        AppRun.grantRequestedPermissions();
        View tip = AppRun.dialog().getWindow().getDecorView();
        assertTrue("granted: off Wi-Fi the network tip comes first", AppRun.texts(tip).contains("网络下载提示"));
        // Confirming the tip lets the download start, which moves the button off STATE_NORMAL.
        AppRun.click(tip, R.id.tv_ok);
        assertTrue("state " + button.getState(), button.getState() != DownloadButton.STATE_NORMAL);
    }
}
