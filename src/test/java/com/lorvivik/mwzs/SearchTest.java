/*
 * Tests the app's own search screen, always reached as a user would: main's category tab is opened
 * and its search bar tapped. search() types a keyword, settles, taps the search button and returns
 * the texts found under the result container fl_content. History is stored outside the activity,
 * so a later openSearch() sees terms from earlier searches.
 */
package com.lorvivik.mwzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.lorvivik.mwzs.ui.game.search.SearchActivity;
import com.lorvivik.mwzs.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Search, opened from the category tab's search bar. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static Activity openSearch() {
        // TabsTest.tab(1) returns main showing the tab whose fragment carries the tag
        // "main_tab_1".
        MainActivity main = TabsTest.tab(1);
        View cate = main.getSupportFragmentManager().findFragmentByTag("main_tab_1").getView();
        AppRun.click(cate, R.id.tv_search);
        Activity search = AppRun.next(main);
        assertEquals(SearchActivity.class, search.getClass());
        return search;
    }

    private static List<String> search(Activity search, String keyword) {
        ((EditText) search.findViewById(R.id.et_search)).setText(keyword);
        // Settling after setText lets any text-change work run before the search button is tapped.
        AppRun.settle();
        AppRun.click(search.getWindow().getDecorView(), R.id.tv_search);
        // Only texts under the result container are returned, so the typed keyword and the history
        // list are not counted as hits.
        return AppRun.texts(search.findViewById(R.id.fl_content));
    }

    @Test
    public void searchFromMainShowsMatchingGames() {
        List<String> texts = search(openSearch(), "三国");
        assertTrue(texts.toString(), texts.contains("三国烽火"));
        assertFalse(texts.toString(), texts.contains("星海远征"));
    }

    @Test
    public void emptyKeywordAsksForOne() {
        Activity search = openSearch();
        // A keyword of spaces only counts as empty: a toast asks for one and no results are shown.
        search(search, "  ");
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        // Checking "not VISIBLE" accepts either GONE or INVISIBLE for the hidden results.
        assertFalse(search.findViewById(R.id.fl_content).getVisibility() == View.VISIBLE);
    }

    @Test
    public void noResultOffersTheRequestDialog() {
        Activity search = openSearch();
        search(search, "不存在的游戏");
        // The request entry is part of the empty result shown when nothing matches.
        AppRun.click(search.findViewById(R.id.fl_content), R.id.ll_feedback);
        Dialog request = AppRun.dialog();
        assertNotNull("the request dialog opens", request);
        AppRun.click(request.getWindow().getDecorView(), R.id.tv_ok);
        assertFalse("sent and closed", request.isShowing());
    }

    @Test
    public void historyIsKeptAndCleared() {
        search(openSearch(), "仙剑");
        Activity again = openSearch();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ctl_history).getVisibility());
        // The term searched on the first screen appears in the history of a newly opened one.
        assertTrue(AppRun.texts(again.findViewById(R.id.ctl_history)).contains("仙剑"));
        AppRun.click(again.getWindow().getDecorView(), R.id.iv_history_del);
        assertEquals(View.GONE, again.findViewById(R.id.ctl_history).getVisibility());
        // After clearing, a freshly opened search screen shows the term nowhere in its window.
        assertFalse(AppRun.texts(openSearch().getWindow().getDecorView()).contains("仙剑"));
    }
}
