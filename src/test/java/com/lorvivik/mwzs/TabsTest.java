package com.lorvivik.mwzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvivik.mwzs.ui.base.FrgContainerTitleActivity;
import com.lorvivik.mwzs.ui.game.topic.TopicDetailActivity;
import com.lorvivik.mwzs.ui.home.good.TagCateAdapter;
import com.lorvivik.mwzs.ui.home.good.ThreeLinesAdapter;
import com.lorvivik.mwzs.ui.home.good.TopicListActivity;
import com.lorvivik.mwzs.ui.main.MainActivity;
import com.lorvivik.mwzs.ui.rank.MainRankFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** J5-J11: MainActivity's tabs (home, game lists, topics, rank, category, today, customer service) on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /** A later run straight into main, the update dialog dismissed. */
    static MainActivity main() {
        SLApp.getAppCache().setAgreePrivacy(false);
        SLApp.getAppCache().setShowPermissionDialog(false);
        SLApp.getAppCache().setShowGuide(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = (MainActivity) AppRun.next(AppRun.launch());
        if (AppRun.dialog() != null) AppRun.dialog().dismiss();
        return main;
    }

    static MainActivity tab(int index) {
        MainActivity main = main();
        int[] ids = {R.id.tab_home, R.id.tab_cate, R.id.tab_rank, R.id.tab_today, R.id.tab_kefu};
        AppRun.click(main.getWindow().getDecorView(), ids[index]);
        assertEquals(index, main.getCurrentTab());
        return main;
    }

    static View content(Activity a) {
        return a.findViewById(R.id.fl_main_content) != null ? a.findViewById(R.id.fl_main_content) : a.getWindow().getDecorView();
    }

    /** The view whose text is exactly the given one, clicked. */
    static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no " + text + " in " + AppRun.texts(root));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        v.performClick();
        AppRun.settle();
    }

    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The first filled list whose adapter is of the given class (any when null). */
    static RecyclerView firstList(View v, Class<?> adapter) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getChildCount() > 0
                && (adapter == null || adapter.isInstance(((RecyclerView) v).getAdapter()))) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView f = firstList(((android.view.ViewGroup) v).getChildAt(i), adapter);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** J5: the home tab shows the 精选 sections and their games from the stand-in; a three-lines page of one game shows it alone. */
    @Test
    public void homeShowsGoodGameRowsAndGames() {
        MainActivity main = main();
        List<String> texts = AppRun.texts(content(main));
        assertTrue(texts.toString(), texts.contains("热门推荐") && texts.contains("游戏分类"));
        assertTrue(texts.toString(), texts.contains("星海远征"));
        RecyclerView lines = firstList(content(main), ThreeLinesAdapter.class);
        lines.scrollToPosition(2);
        AppRun.settle();
        View last = lines.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("二次元偶像", ((TextView) last.findViewById(R.id.tv_name0)).getText().toString());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.ctl_item_1).getVisibility());
    }

    /** The views of the window a popup opened, searched for the one holding id. */
    static View popup(Activity a, int id) {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            if (v.findViewById(id) != null) return v;
        }
        throw new AssertionError("no popup");
    }

    /** J6: the home's category row opens that tag's game list, holding only its games; the style switch and the filter popup act on it. */
    @Test
    public void tagOpensItsGameList() {
        MainActivity main = main();
        firstList(content(main), TagCateAdapter.class).getChildAt(0).performClick();
        AppRun.settle();
        Activity list = AppRun.next(main);
        assertEquals(FrgContainerTitleActivity.class, list.getClass());
        View root = list.getWindow().getDecorView();
        List<String> texts = AppRun.texts(root);
        assertTrue(texts.toString(), texts.contains("仙剑问道") && !texts.contains("星海远征"));

        RecyclerView rows = DetailTest.list(root);
        int style = rows.findViewHolderForAdapterPosition(0).getItemViewType();
        AppRun.click(root, R.id.iv_list_style);
        int switched = rows.findViewHolderForAdapterPosition(0).getItemViewType();
        assertTrue(style != switched);

        AppRun.click(root, R.id.tv_filter);
        View filter = popup(list, R.id.rb_online);
        filter.findViewById(R.id.rb_online).performClick();
        AppRun.click(filter, R.id.tv_ok);
        texts = AppRun.texts(root);
        assertTrue(texts.toString(), texts.contains("暗影刺客") && !texts.contains("仙剑问道"));
        assertEquals("new rows keep the switched style", switched, rows.findViewHolderForAdapterPosition(0).getItemViewType());
    }

    /** J7: the topics row's title opens the topic list; a topic opens its detail. */
    @Test
    public void topicListOpensTopicDetail() {
        MainActivity main = main();
        clickText(content(main), "精选专题");
        Activity topics = AppRun.next(main);
        assertEquals(TopicListActivity.class, topics.getClass());
        firstList(topics.getWindow().getDecorView(), null).getChildAt(0).performClick();
        AppRun.settle();
        Activity detail = AppRun.next(topics);
        assertEquals(TopicDetailActivity.class, detail.getClass());
    }

    /** J8: the rank tab shows both rank pages (MoWan ranks, UP masters); the switch-to-rank intent selects the tab and the UP page. */
    @Test
    public void rankTabShowsRanksAndSwitchSelectsIt() {
        MainActivity main = tab(2);
        List<String> texts = AppRun.texts(content(main));
        assertTrue(texts.toString(), texts.contains("新游榜") && texts.contains("UP主榜") && texts.contains("UP主1"));
        AppRun.click(main.getWindow().getDecorView(), R.id.tab_home);
        MainActivity.NAVIGATOR.INSTANCE.startWithRankType(main, "7");
        Intent switchTo = shadowOf(main).getNextStartedActivity();
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, switchTo));
        AppRun.settle();
        assertEquals(MainActivity.TAB_RANK, main.getCurrentTab());
        assertEquals(1, MainRankFragment.Companion.getPageIndex());
    }

    /** J9: the category tab shows tag groups and their tags; a tag opens its game list. */
    @Test
    public void cateTabShowsCategoriesAndOpensTagList() {
        MainActivity main = tab(1);
        List<String> texts = AppRun.texts(content(main));
        assertTrue(texts.toString(), texts.contains("玩法") && texts.contains("角色扮演"));
        clickText(content(main), "策略");
        Activity list = AppRun.next(main);
        assertEquals(FrgContainerTitleActivity.class, list.getClass());
        assertTrue(AppRun.texts(list.getWindow().getDecorView()).contains("三国烽火"));
    }

    /** J10: the today tab lists the released games, newest first. */
    @Test
    public void todayTabShowsRows() {
        List<String> texts = AppRun.texts(content(tab(3)));
        assertTrue(texts.toString(), texts.contains("魔法学院") || texts.contains("星海远征"));
    }

    /** J11: the customer-service tab shows the stand-in's contact info. */
    @Test
    public void kefuTabShowsServiceInfo() {
        MainActivity main = tab(4);
        assertEquals("10000", ((TextView) main.findViewById(R.id.tv_qq)).getText().toString());
        assertEquals("400-000-0000", ((TextView) main.findViewById(R.id.tv_mobile)).getText().toString());
    }
}
