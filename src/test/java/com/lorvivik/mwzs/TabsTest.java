/*
 * Robolectric tests that drive MainActivity's tabs and the screens they open, asserting on the
 * texts and adapter data shown. main() must run first in each test: it sets three app-cache flags
 * and the storage permission, launches through AppRun and returns the activity that follows. The
 * static helpers search a view tree depth-first: find by exact text, firstList by adapter class,
 * pager by page title and popup by an id inside a window-manager view. clickText, filter and page
 * combine those searches with a click and AppRun.settle(). TopicTest reuses main, tab, content,
 * clickText, find and firstList.
 */
package com.lorvivik.mwzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.lorvivik.mwzs.entity.GameItemEntity;
import com.lorvivik.mwzs.ui.base.FrgContainerTitleActivity;
import com.lorvivik.mwzs.ui.game.topic.TopicDetailActivity;
import com.lorvivik.mwzs.ui.home.good.TagCateAdapter;
import com.lorvivik.mwzs.ui.home.good.TagCateListActivity;
import com.lorvivik.mwzs.ui.home.good.ThreeLinesAdapter;
import com.lorvivik.mwzs.ui.home.good.TopicListActivity;
import com.lorvivik.mwzs.ui.main.MainActivity;
import com.lorvivik.mwzs.ui.rank.MainRankFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MainActivity's tabs (home, game lists, topics, rank, category, today, customer service) on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /** A later run straight into main, the update dialog dismissed. */
    static MainActivity main() {
        SLApp.getAppCache().setAgreePrivacy(false);
        SLApp.getAppCache().setShowPermissionDialog(false);
        SLApp.getAppCache().setShowGuide(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The cache flags and the permission are all set before AppRun.launch() runs.
        // AppRun.next() gives the activity after the launched one, and the cast fails with a
        // ClassCastException if that is not MainActivity.
        MainActivity main = (MainActivity) AppRun.next(AppRun.launch());
        // AppRun.dialog() is read twice; when it gives null there is nothing to dismiss and main
        // is returned as it is.
        if (AppRun.dialog() != null) AppRun.dialog().dismiss();
        return main;
    }

    /**
     * Opens main, clicks the bottom tab at the given position and checks that MainActivity reports
     * that same index. The ids array order (home 0, category 1, rank 2, today 3, customer service
     * 4) must match getCurrentTab(), so tab(2) clicks R.id.tab_rank and expects 2. An index
     * outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    static MainActivity tab(int index) {
        MainActivity main = main();
        int[] ids = {R.id.tab_home, R.id.tab_cate, R.id.tab_rank, R.id.tab_today, R.id.tab_kefu};
        AppRun.click(main.getWindow().getDecorView(), ids[index]);
        assertEquals(index, main.getCurrentTab());
        return main;
    }

    static View content(Activity a) {
        // Searches go under R.id.fl_main_content when the activity has it, and under the whole
        // decor view otherwise, so the same call works on screens without that container.
        return a.findViewById(R.id.fl_main_content) != null ? a.findViewById(R.id.fl_main_content) : a.getWindow().getDecorView();
    }

    /** The view whose text is exactly the given one, clicked. */
    static void clickText(View root, String text) {
        View v = find(root, text);
        // The message lists every text under root, so a failed lookup shows what the screen held
        // instead.
        if (v == null) throw new AssertionError("no " + text + " in " + AppRun.texts(root));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // The loop above climbs from the matched text to the nearest ancestor with a click
        // listener, but it stops at a direct child of a RecyclerView. A label inside a row
        // therefore clicks that row's item view, never the list itself. When no view up to the
        // root has a listener, the topmost view gets the click.
        v.performClick();
        AppRun.settle();
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly; contentEquals
     * means any CharSequence with the same characters matches. Children are visited in index
     * order, the first match wins, and the result is null when there is none.
     */
    static View find(View v, String text) {
        // A view that is INVISIBLE or GONE ends the search down that branch, so texts inside a
        // hidden parent are never found even when they are VISIBLE themselves.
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
        // A list counts only when it has child views, meaning rows already laid out, not merely
        // adapter data. A list that does not match is still a ViewGroup, so the loop below
        // searches its rows and reaches lists nested inside another list's items.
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

    /** The home tab shows the 精选 sections and their games from the stand-in; a three-lines page of one game shows it alone. */
    @Test
    public void homeShowsGoodGameRowsAndGames() {
        MainActivity main = main();
        List<String> texts = AppRun.texts(content(main));
        assertTrue(texts.toString(), texts.contains("热门推荐") && texts.contains("游戏分类"));
        assertTrue(texts.toString(), texts.contains("星海远征"));
        RecyclerView lines = firstList(content(main), ThreeLinesAdapter.class);
        // The row at position 2 has a view holder only once it has been scrolled to and settled.
        // findViewHolderForAdapterPosition gives null for an unbound position, which would end the
        // test in a NullPointerException.
        lines.scrollToPosition(2);
        AppRun.settle();
        View last = lines.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("二次元偶像", ((TextView) last.findViewById(R.id.tv_name0)).getText().toString());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.ctl_item_1).getVisibility());
    }

    /** Made again, as on a rotation, the main screen shows the home tab alone, not over the tab left shown. */
    @Test
    public void remadeMainShowsOnlyHome() {
        // main() runs only to set the flags and the permission; its activity is discarded, and a
        // separate MainActivity is built and taken through setup() here.
        main();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.click(controller.get().getWindow().getDecorView(), R.id.tab_rank);
        // recreate() destroys and rebuilds the activity with its saved state, as a configuration
        // change does. Afterwards only the fragment tagged main_tab_0 may be visible, although the
        // rank tab was the one shown before.
        controller.recreate();
        AppRun.settle();
        List<String> shown = new ArrayList<>();
        // Fragment.isVisible() is true only for a fragment that is added, not hidden and has a
        // visible view, so hidden tab fragments still held by the fragment manager are not
        // counted. Tags follow the pattern main_tab_<index>.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) shown.add(f.getTag());
        }
        assertEquals(Arrays.asList("main_tab_0"), shown);
    }

    /** The views of the window a popup opened, searched for the one holding id. */
    static View popup(Activity a, int id) {
        // ShadowWindowManagerImpl records every root view added to the activity's window manager,
        // and that includes the activity's own decor view. The first view holding the id wins, so
        // the id must exist only in the popup; otherwise the activity's window could be returned.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
            if (v.findViewById(id) != null) return v;
        }
        throw new AssertionError("no popup");
    }

    /** The home's category row opens that tag's game list, holding only its games; the style switch and the filter popup act on it. */
    @Test
    public void tagOpensItsGameList() {
        MainActivity main = main();
        // getChildAt(0) is the first laid-out row, which is the first tag only while the list is
        // unscrolled.
        firstList(content(main), TagCateAdapter.class).getChildAt(0).performClick();
        AppRun.settle();
        // AppRun.next(main) gives the screen that the tag click started from main.
        Activity list = AppRun.next(main);
        assertEquals(FrgContainerTitleActivity.class, list.getClass());
        View root = list.getWindow().getDecorView();
        List<String> texts = AppRun.texts(root);
        assertTrue(texts.toString(), texts.contains("仙剑问道") && !texts.contains("星海远征"));

        RecyclerView rows = DetailTest.list(root);
        // The row's item view type stands for the list style; clicking iv_list_style must change
        // it for the row already shown at position 0.
        int style = rows.findViewHolderForAdapterPosition(0).getItemViewType();
        AppRun.click(root, R.id.iv_list_style);
        int switched = rows.findViewHolderForAdapterPosition(0).getItemViewType();
        assertTrue(style != switched);

        AppRun.click(root, R.id.tv_filter);
        // The popup window is found by the rb_online radio it holds, and the confirm button is
        // then clicked inside that same window.
        View filter = popup(list, R.id.rb_online);
        filter.findViewById(R.id.rb_online).performClick();
        AppRun.click(filter, R.id.tv_ok);
        texts = AppRun.texts(root);
        assertTrue(texts.toString(), texts.contains("暗影刺客") && !texts.contains("仙剑问道"));
        assertEquals("new rows keep the switched style", switched, rows.findViewHolderForAdapterPosition(0).getItemViewType());
    }

    /** 新游推荐 lists its own games, newest or most downloaded first as chosen; 热门推荐 lists others. */
    @Test
    public void positionsListTheirOwnGamesInTheAskedOrder() {
        MainActivity main = main();
        clickText(content(main), "新游推荐");
        View root = AppRun.next(main).getWindow().getDecorView();
        RecyclerView rows = DetailTest.list(root);
        // getData() counts every row the adapter holds, not only those laid out, so exactly four
        // games must come back for 新游推荐.
        assertEquals(4, ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());
        assertTrue(AppRun.texts(rows.findViewHolderForAdapterPosition(0).itemView).contains("极速飞车"));
        // rb_latest switches the order, so the first row changes from 极速飞车 to 魔法学院.
        AppRun.click(root, R.id.rb_latest);
        assertTrue(AppRun.texts(rows.findViewHolderForAdapterPosition(0).itemView).contains("魔法学院"));
        assertTrue(!AppRun.texts(root).contains("银河战舰"));
        clickText(content(main), "热门推荐");
        // The second position is clicked on the same main content, and AppRun.next(main) then
        // gives the screen this second click started.
        Activity hot = AppRun.next(main);
        root = hot.getWindow().getDecorView();
        assertTrue(titles(root).contains("三国烽火"));
        // Its language and net choices narrow it too
        filter(hot, root, R.id.rb_chinese);
        // titles() is a sorted set, so the expected string follows Java string order, not the
        // order on screen. The Chinese result and the English result below are disjoint and
        // together cover ten games.
        assertEquals("[三国烽火, 仙剑问道, 星海远征, 桃源仙境, 银河战舰, 魔法学院]", titles(root).toString());
        filter(hot, root, R.id.rb_english);
        assertEquals("[暗影刺客, 机甲风暴, 极速飞车, 萌宠小镇]", titles(root).toString());
        // Choices carry over between openings of the popup. After English the list is [暗影刺客, 机甲风暴,
        // 极速飞车, 萌宠小镇], and offline keeps only 极速飞车 and 萌宠小镇 of those. Online then swaps them for
        // 暗影刺客 and 机甲风暴, so the net choice replaces the earlier one while English stays.
        filter(hot, root, R.id.rb_offline);
        assertEquals("[极速飞车, 萌宠小镇]", titles(root).toString());
        filter(hot, root, R.id.rb_online);
        assertEquals("[暗影刺客, 机甲风暴]", titles(root).toString());
    }

    /** The titles of the games in the list (R.id.recyclerView) under v, sorted. */
    static java.util.Set<String> titles(View v) {
        // A TreeSet sorts the titles by String.compareTo, that is by UTF-16 code unit, and drops
        // duplicates.
        java.util.Set<String> out = new java.util.TreeSet<>();
        // Every data item must be a GameItemEntity; any other type ends in a ClassCastException.
        for (Object g : MineTest.data(v)) out.add(((GameItemEntity) g).getTitle());
        return out;
    }

    /** Opens a list's filter popup, makes the choices (ids) and confirms. */
    static void filter(Activity a, View list, int... choices) {
        AppRun.click(list, R.id.tv_filter);
        // The popup is found by its tv_reset button. Choices are then clicked in the given order,
        // so passing R.id.tv_reset first resets the popup before the new picks are made.
        View filter = popup(a, R.id.tv_reset);
        for (int id : choices) filter.findViewById(id).performClick();
        AppRun.click(filter, R.id.tv_ok);
    }

    /** The filter popup's version, language and size choices narrow a tag's list and the home's MOD list. */
    @Test
    public void filterChoicesNarrowTheLists() {
        MainActivity main = main();
        firstList(content(main), TagCateAdapter.class).getChildAt(0).performClick();
        AppRun.settle();
        Activity list = AppRun.next(main);
        View root = list.getWindow().getDecorView();
        filter(list, root, R.id.rb_bt);
        List<String> texts = AppRun.texts(root);
        assertTrue(texts.toString(), texts.contains("仙剑问道") && texts.contains("魔法学院") && !texts.contains("暗影刺客"));
        // 暗影刺客 was left out under BT and now shows, so picking MOD replaces the BT choice; English
        // must then leave out 像素勇者 and 魔法学院.
        filter(list, root, R.id.rb_mod, R.id.rb_english);
        texts = AppRun.texts(root);
        assertTrue(texts.toString(), texts.contains("暗影刺客") && !texts.contains("像素勇者") && !texts.contains("魔法学院"));

        ((ViewGroup) main.findViewById(R.id.ll_home_tabs)).getChildAt(1).performClick();
        AppRun.settle();
        // The MOD page is the second home tab's fragment. requireView() throws
        // IllegalStateException when that fragment has no view, so the test relies on getItem(1)
        // giving the instance the pager already shows.
        View mod = ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vp_home)).getAdapter()).getItem(1).requireView();
        AppRun.click(mod, R.id.tv_filter);
        RecyclerView sizes = popup(main, R.id.rv_size).findViewById(R.id.rv_size);
        // Measuring and laying out the size list creates its row views, without which
        // getChildAt(1) gives null; the width is exactly 1080 pixels and the height at most 400.
        sizes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        sizes.layout(0, 0, 1080, sizes.getMeasuredHeight());
        // The second size row is the 20-50M choice named in the assertion message below.
        sizes.getChildAt(1).performClick();
        AppRun.click(popup(main, R.id.rv_size), R.id.tv_ok);
        texts = AppRun.texts(mod);
        assertTrue("20-50M: " + texts, texts.contains("像素勇者") && !texts.contains("机甲风暴") && !texts.contains("暗影刺客"));
        // Its net choices send net_type
        filter(main, mod, R.id.tv_reset, R.id.rb_offline);
        // After tv_reset and offline only 像素勇者 is left. Online then brings back 暗影刺客 and 机甲风暴,
        // which the 20-50M size had excluded, so the reset cleared the size choice as well.
        assertEquals("[像素勇者]", titles(mod).toString());
        filter(main, mod, R.id.rb_online);
        assertEquals("[暗影刺客, 机甲风暴]", titles(mod).toString());
    }

    /** The topics row's title opens the topic list; a topic opens its detail. */
    @Test
    public void topicListOpensTopicDetail() {
        MainActivity main = main();
        clickText(content(main), "精选专题");
        Activity topics = AppRun.next(main);
        assertEquals(TopicListActivity.class, topics.getClass());
        // With a null adapter class any filled list matches, so this relies on the topic list
        // being the first filled list in the screen's view tree.
        firstList(topics.getWindow().getDecorView(), null).getChildAt(0).performClick();
        AppRun.settle();
        Activity detail = AppRun.next(topics);
        assertEquals(TopicDetailActivity.class, detail.getClass());
    }

    /** The rank tab shows both rank pages (MoWan ranks, UP masters); the switch-to-rank intent selects the tab and the UP page. */
    @Test
    public void rankTabShowsRanksAndSwitchSelectsIt() {
        MainActivity main = tab(2);
        List<String> texts = AppRun.texts(content(main));
        assertTrue(texts.toString(), texts.contains("新游榜") && texts.contains("UP主榜") && texts.contains("UP主1"));
        AppRun.click(main.getWindow().getDecorView(), R.id.tab_home);
        // Robolectric records the intent that startWithRankType starts, and
        // getNextStartedActivity() takes it off the queue. onNewIntent is protected, so
        // ReflectionHelpers calls it on the same main, handing it that intent without building a
        // second activity.
        MainActivity.NAVIGATOR.INSTANCE.startWithRankType(main, "7");
        Intent switchTo = shadowOf(main).getNextStartedActivity();
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, switchTo));
        AppRun.settle();
        assertEquals(MainActivity.TAB_RANK, main.getCurrentTab());
        // Rank type "7" must end on page index 1, the UP page, which is read from
        // MainRankFragment's companion rather than from a view.
        assertEquals(1, MainRankFragment.Companion.getPageIndex());
    }

    /** The games listed on the page that a pager's tab title opens (the tab clicked as a user would). */
    static List<String> page(View root, String title) {
        // find() gives null when the title is absent or hidden, and the climb below then throws a
        // NullPointerException. The climb stops at the first clickable ancestor, the tab as a user
        // would press it.
        View tab = find(root, title);
        while (!tab.isClickable()) tab = (View) tab.getParent();
        tab.performClick();
        AppRun.settle();
        // The pager is looked up by the same title among its page titles, and the page read is its
        // current item after the click.
        ViewPager pager = pager(root, title);
        List<String> games = new java.util.ArrayList<>();
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).requireView();
        // Titles are returned in adapter order, unlike titles(), so the expected lists in the
        // tests are in list order.
        for (Object g : ((BaseQuickAdapter<?, ?>) DetailTest.list(page).getAdapter()).getData()) games.add(((GameItemEntity) g).getTitle());
        return games;
    }

    static ViewPager pager(View v, String title) {
        // Only a ViewPager with an adapter is checked, and its page titles are compared through
        // String.valueOf, so a null title becomes "null". A pager with no page of that title is
        // still searched for nested pagers.
        if (v instanceof ViewPager && ((ViewPager) v).getAdapter() != null) {
            for (int i = 0; i < ((ViewPager) v).getAdapter().getCount(); i++) if (title.equals(String.valueOf(((ViewPager) v).getAdapter().getPageTitle(i)))) return (ViewPager) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ViewPager p = pager(((ViewGroup) v).getChildAt(i), title);
            if (p != null) return p;
        }
        return null;
    }

    /** Each rank tab lists what it names: offline, online, the UP topics' and the MOD games. */
    @Test
    public void rankTabsListWhatTheyName() {
        View root = content(tab(2));
        // Each call clicks its own tab first, so the four pages are read one after another on the
        // same rank tab.
        assertEquals(Arrays.asList("仙剑问道", "极速飞车", "星海远征", "像素勇者", "二次元偶像", "魔法学院", "萌宠小镇"), page(root, "单机榜"));
        assertEquals(Arrays.asList("三国烽火", "机甲风暴", "暗影刺客"), page(root, "网游榜"));
        assertEquals(Arrays.asList("仙剑问道", "三国烽火", "机甲风暴", "暗影刺客", "二次元偶像", "魔法学院"), page(root, "UP游戏榜"));
        assertEquals(Arrays.asList("机甲风暴", "暗影刺客", "像素勇者"), page(root, "MOD榜"));
    }

    /** The category tab shows tag groups and their tags; a tag opens its game list. */
    @Test
    public void cateTabShowsCategoriesAndOpensTagList() {
        MainActivity main = tab(1);
        List<String> texts = AppRun.texts(content(main));
        assertTrue(texts.toString(), texts.contains("玩法") && texts.contains("角色扮演"));
        // clickText climbs from the tag's text to its clickable item, which opens that tag's game
        // list.
        clickText(content(main), "策略");
        Activity list = AppRun.next(main);
        assertEquals(FrgContainerTitleActivity.class, list.getClass());
        assertTrue(AppRun.texts(list.getWindow().getDecorView()).contains("三国烽火"));
    }

    /** 游戏分类's tag list, asked once without a page, shows every tag. */
    @Test
    public void tagCategoryListShowsEveryTag() {
        MainActivity main = main();
        clickText(content(main), "游戏分类");
        Activity tags = AppRun.next(main);
        assertEquals(TagCateListActivity.class, tags.getClass());
        // Twelve is the adapter's data count, not the number of laid-out rows, so every tag must
        // have arrived in the one load.
        assertEquals(12, ((BaseQuickAdapter<?, ?>) DetailTest.list(tags.getWindow().getDecorView()).getAdapter()).getData().size());
    }

    /** The today tab lists the released games, newest first; its activities page lists the discounted games. */
    @Test
    public void todayTabShowsRows() {
        MainActivity main = tab(3);
        List<String> texts = AppRun.texts(content(main));
        // Either title passes, so the check holds whichever of the two released games is listed.
        assertTrue(texts.toString(), texts.contains("魔法学院") || texts.contains("星海远征"));
        clickText(content(main), main.getString(R.string.today_activity));
        // The today tab's fragment is found by its main_tab_3 tag, and the activities page is
        // taken as its second child fragment. get(1) throws IndexOutOfBoundsException when there
        // are fewer than two child fragments.
        androidx.fragment.app.Fragment page = main.getSupportFragmentManager().findFragmentByTag("main_tab_3").getChildFragmentManager().getFragments().get(1);
        List<String> titles = new java.util.ArrayList<>();
        for (Object g : ((BaseQuickAdapter<?, ?>) DetailTest.list(page.requireView()).getAdapter()).getData()) titles.add(((GameItemEntity) g).getTitle());
        // Sets compare membership only, so neither the order nor duplicates in the list affect the
        // result.
        assertEquals(new java.util.HashSet<>(Arrays.asList("三国烽火", "仙剑问道", "魔法学院")), new java.util.HashSet<>(titles));
    }

    /** The customer-service tab shows the stand-in's contact info. */
    @Test
    public void kefuTabShowsServiceInfo() {
        MainActivity main = tab(4);
        assertEquals("10000", ((TextView) main.findViewById(R.id.tv_qq)).getText().toString());
        assertEquals("400-000-0000", ((TextView) main.findViewById(R.id.tv_mobile)).getText().toString());
    }
}
