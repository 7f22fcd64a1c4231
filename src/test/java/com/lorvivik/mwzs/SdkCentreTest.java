/*
 * Starts the game-SDK centre, its search, more and detail screens, and the interstitial ad dialog
 * under Robolectric. It reads their public fields directly to see what was loaded and shown.
 * await() runs settle rounds until a condition holds, because sections, search results and ad
 * pictures all load asynchronously. searchFor() submits a keyword through the keyboard's search
 * action and waits for the loading flag to clear. Before each test, the ClickFilter's static map
 * is emptied so that a click is not dropped as a repeat of one from an earlier test.
 */
package com.lorvivik.mwzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravonor.game.adsdk.Interface.AdStateListener;
import com.bravonor.game.adsdk.Interface.KjInterstitialADListener;
import com.bravonor.game.adsdk.activity.AppActivity;
import com.bravonor.game.adsdk.bean.AdResponse;
import com.bravonor.game.adsdk.view.interstitial;
import com.bravonor.gamesdk.activity.CenterActivity;
import com.bravonor.gamesdk.activity.DetailActivity;
import com.bravonor.gamesdk.activity.MoreActivity;
import com.bravonor.gamesdk.activity.SearchActivity;
import com.bravonor.gamesdk.adapter.GameAdpater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.AppConfig;

/** The game-SDK centre and the interstitial ad dialog, each started as its host program does. */
@RunWith(RobolectricTestRunner.class)
public class SdkCentreTest {

    /** ClickFilter keeps its last times in a static map across tests, while each test's clock starts anew. */
    @Before
    public void forgetLastClicks() throws Exception {
        // The field is private and static, so it is opened by reflection and read with a null
        // receiver.
        java.lang.reflect.Field times = app.util.ClickFilter.class.getDeclaredField("lastTimes");
        times.setAccessible(true);
        ((java.util.Map<?, ?>) times.get(null)).clear();
    }

    /**
     * Runs at most ten settle rounds and stops as soon as the condition holds; the final assert
     * fails the test if it never became true.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            AppRun.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void searchFor(SearchActivity search, String keyword) {
        search.searchInput.setText(keyword);
        // Firing IME_ACTION_SEARCH on the input submits the search the way the keyboard's search
        // key does.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.settle();
        // Waiting on the loading flag ensures results or suggestions are in place before the
        // caller checks them.
        await(() -> !search.loading);
    }

    private static CenterActivity startCentre() {
        // These static config values are set before the centre starts, as the host program would
        // set them.
        AppConfig.appId = "10001";
        AppConfig.codeZoneId = "1";
        return (CenterActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), CenterActivity.class));
    }

    /** The host starts the centre; its sections come from the encrypted gameCenter API; search, detail, more. */
    @Test
    public void centreShowsSectionsThenSearchDetailAndMore() {
        CenterActivity centre = startCentre();
        // The centre is ready once all five sections have arrived from the server.
        await(() -> centre.gameList.size() == 5);
        assertEquals("星海远征", centre.searchText.getText().toString());
        assertEquals(View.VISIBLE, centre.gameRecyclerView.getVisibility());
        RecyclerView daily = centre.gameRecyclerView.getChildAt(0).findViewById(R.id.recycleview_game_grid);
        // The daily row shows its date as two digits for the month and two for the day, e.g.
        // 03月07日.
        assertTrue("the daily row's date", ((TextView) daily.getChildAt(0).findViewById(R.id.daily_game_detail_num)).getText().toString().matches("\\d\\d月\\d\\d日"));

        // Creates and binds the holder for view type and position 3 directly, rather than
        // scrolling the list until that row exists.
        RecyclerView.ViewHolder special = centre.adapter.onCreateViewHolder(centre.gameRecyclerView, 3);
        centre.adapter.onBindViewHolder(special, 3);
        ((GameAdpater.SpecialGridViewHolder) special).allGameText.performClick();
        // AppRun.next(centre) gives the activity the centre just started, here the more screen.
        MoreActivity more = (MoreActivity) AppRun.next(centre);
        await(() -> !more.games.isEmpty());
        assertTrue(AppRun.texts(more.getWindow().getDecorView()).contains("精品专区"));

        AppRun.click(centre.getWindow().getDecorView(), R.id.rl_search);
        SearchActivity search = (SearchActivity) AppRun.next(centre);
        searchFor(search, "星海");
        assertEquals("星海远征", search.resultItems.get(0).getName());
        // When all hits fit on one page, pull-to-load-more is switched off.
        assertFalse("one page of hits is the last", search.resultList.pullLoadEnable);
        // Passing null as the convert view builds a fresh row for position 0.
        View row = search.resultAdapter.getView(0, null, search.resultList);
        row.findViewById(R.id.tv_result_play).performClick();
        Activity detail = AppRun.next(search);
        assertEquals(DetailActivity.class, detail.getClass());
        assertTrue(AppRun.texts(detail.getWindow().getDecorView()).contains("星海远征"));
    }

    /** No hits shows suggestions, a later hit clears them; history keeps each term once, newest first, across starts. */
    @Test
    public void suggestionsWhenNothingMatchesAndHistoryKeepsEachTermOnce() {
        SearchActivity search = (SearchActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        searchFor(search, "星海");
        searchFor(search, "zzz");
        assertEquals(View.VISIBLE, search.noSuggestLayout.getVisibility());
        // A search with no hits fills four suggestions and shows their layout.
        assertEquals(4, search.suggestItems.size());
        searchFor(search, "星海");
        assertEquals(View.GONE, search.noSuggestLayout.getVisibility());

        // A new instance reads the history saved by the first one. The searches 星海, zzz, 星海 leave
        // the list as zzz then 星海, because a repeated term is neither added again nor moved.
        SearchActivity again = (SearchActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        assertEquals(Arrays.asList("zzz", "星海"), again.historyList);
        assertEquals(View.VISIBLE, again.historyLayout.getVisibility());
    }

    /** The dialog loads its picture from the server, shows, a click opens the ad url, closing reports the dismiss; a bad picture fails. */
    @Test
    public void interstitialShowsClicksAndDismisses() {
        // A bare Activity is enough as the host, since the dialog only needs a context to show in
        // and start from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        KjInterstitialADListener listener = new KjInterstitialADListener() {
            public void onAdClick() { events.add("click"); }
            public void onAdDismiss() { events.add("dismiss"); }
            public void onFailed(String message) { events.add("failed"); }
        };
        AdStateListener reports = new AdStateListener() {
            public void click(String adType, String adZoneId, String position) { events.add("report click"); }
            public void error(String adType, String errorMsg, String spareType, String adZoneId, String imgUrl, int errorTime) { events.add("report error"); }
        };
        AdResponse ad = new AdResponse();
        ad.setPicUrl(AppRun.SERVER.baseUrl() + "img/ad1.png");
        ad.setClickUrl(AppRun.SERVER.baseUrl() + "ad/1");
        ad.setTitle("广告");
        // The constructor starts loading the picture; the ready callback fires once it has loaded,
        // so show() is only called after await sees "ready".
        interstitial dialog = new interstitial(host, listener, () -> events.add("ready"), reports, "", "zone", "uuid", ad, 0);
        await(() -> events.contains("ready"));
        dialog.show();
        assertSame(dialog, AppRun.dialog());

        // Within the content view's first child, child 0 is the picture, which opens the ad, and
        // child 1 closes the dialog, as the clicks below show.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(0).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ad.getClickUrl(), open.getStringExtra("bravonor_adUrl"));
        layout.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        // Listener order is ready, the click callback, then the click report, then dismiss.
        assertEquals(Arrays.asList("ready", "click", "report click", "dismiss"), events);

        // This second dialog is never shown; a picture that fails to load must report through both
        // onFailed and the state listener's error.
        ad.setPicUrl(AppRun.SERVER.baseUrl() + "missing/ad.png");
        new interstitial(host, listener, () -> events.add("ready"), reports, "", "zone", "uuid", ad, 0);
        await(() -> events.contains("failed"));
        assertTrue(events.contains("report error"));
    }
}
