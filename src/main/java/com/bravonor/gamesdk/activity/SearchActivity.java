/*
 * Runs a game search screen. Typing in the input starts a paged search one second after the last
 * edit, and the JSON reply fills a load-more result list; when page 1 has no direct matches, a
 * suggestion list is filled instead. Keywords sent from the keyboard's search key are kept as a
 * history without duplicates, stored as a JSON string array in shared preferences and shown as a
 * grid. Tapping the grid starts a search, and the grid can be cleared through a dialog at the
 * bottom of the screen. The fields keyword, pageNumber and loading are shared by search, loadPage,
 * onLoadMore and the reply callbacks, so that a pending request blocks new ones and a failed later
 * page is asked for again. Each step switches the history, result, suggestion, tip and progress
 * views on and off by hand.
 */
package com.bravonor.gamesdk.activity;

import app.gamesdk.base.adapter.HistoryAdapter;
import app.ui.adapter.ResultListAdapter;
import app.net.RequestUtils;
import app.net.callback.ResponseListener;
import app.util.ClickFilter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravonor.gamesdk.R;
import com.bravonor.gamesdk.config.SdkConfig;
import com.bravonor.gamesdk.model.GameInfo2;
import com.bravonor.gamesdk.model.SearchResponse;
import com.bravonor.gamesdk.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索
 */

public class SearchActivity extends Activity implements View.OnClickListener, View.OnTouchListener, ResponseListener, TextWatcher, TextView.OnEditorActionListener, XListView.XListViewListener {

    public EditText searchInput;

    public ImageView clearButton;

    public XListView resultList;

    public ListView suggestList;

    public ResultListAdapter resultAdapter;

    public ResultListAdapter suggestAdapter;

    /**
     * Backing list of resultAdapter; loadPage(1) empties it and each successful page appends its
     * games.
     */
    public List<GameInfo2> resultItems = new ArrayList<>();

    /**
     * Backing list of suggestAdapter; it is replaced only by a page-1 reply that has suggestions
     * but no direct games.
     */
    public List<GameInfo2> suggestItems = new ArrayList<>();

    /**
     * Stored keywords, newest first once it holds two or more; it is persisted as JSON under the
     * "historys" key.
     */
    public List<String> historyList;

    public HistoryAdapter historyAdapter;

    public LinearLayout historyLayout;

    public GridView historyGrid;

    public LinearLayout noSuggestLayout;

    public LinearLayout tipLayout;

    public TextView clearCancelButton, clearConfirmButton;

    public View clearDialogView;

    public AlertDialog clearDialog = null;

    public ImageView tipImage;

    public TextView tipText;

    public ProgressBar progressBar;

    /**
     * Debounce timer. onTextChanged cancels it on every edit and afterTextChanged schedules a new
     * one, so only the last edit within one second starts a search.
     */
    public Timer timer = new Timer();
    /**
     * One-based page of the current keyword; onLoadMore raises it before a request and onFailure
     * lowers it again for pages above 1.
     */
    public int pageNumber = 1;
    /**
     * Keyword of the current search, reused unchanged for every later page that load-more asks
     * for.
     */
    public String keyword = "";
    /**
     * True from the moment a request is sent until onSuccess or onFailure gets a reply with code
     * 1; while it is set, search and onLoadMore send nothing.
     */
    public boolean loading = false;

    /**
     * Finds all views before calling the init methods, because initHistory and initSuggest use
     * historyLayout, historyGrid, resultList and suggestList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        findViewById(R.id.rl_cancle).setOnClickListener(this);
        findViewById(R.id.iv_delete_history_game).setOnClickListener(this);
        historyLayout = (LinearLayout) findViewById(R.id.ll_search_history);
        historyGrid = (GridView) findViewById(R.id.grid_game_history);

        searchInput = (EditText) findViewById(R.id.et_game_search);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);

        clearButton = (ImageView) findViewById(R.id.iv_clear_search);
        clearButton.setOnClickListener(this);

        resultList = (XListView) findViewById(R.id.list_search_result);

        tipLayout = (LinearLayout) findViewById(R.id.ll_tip);
        tipImage = (ImageView) findViewById(R.id.iv_tip);
        tipText = (TextView) findViewById(R.id.tv_tip);

        progressBar = (ProgressBar) findViewById(R.id.search_ProgressBar);
        resultList.setXListViewListener(this);
        // Only load-more at the list end is used; pull-to-refresh stays off, so the empty
        // onRefresh is never reached from the list.
        resultList.setPullRefreshEnable(false);
        resultList.setPullLoadEnable(true);
        suggestList = (ListView) findViewById(R.id.list_suggest);

        searchInput.setOnClickListener(this);
        noSuggestLayout = (LinearLayout) findViewById(R.id.ll_nosuggest);

        initClearDialog();
        initHistory();
        initSuggest();
    }

    /**
     * Created with the activity on the UI thread, so message 0, which onSuccess sends, hides the
     * progress bar on that thread.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                progressBar.setVisibility(View.GONE);
            }
        }

    };

    /**
     * 初始化搜索历史记录
     */
    public void initHistory() {
        // Starts with an empty list so the adapter has data when nothing has been stored yet.
        historyList = new ArrayList<>();
        // Also sets the shared preferences that RequestUtils uses. The stored value is a JSON
        // array of strings, for example ["rpg","racing"], and an empty string means no history.
        RequestUtils.prefs = getSharedPreferences("config_jh",
                Context.MODE_PRIVATE);
        String historysJson = RequestUtils.prefs.getString("historys", "");
        if (!"".equals(historysJson)) {
            historyList = new Gson().fromJson(historysJson,
                    new TypeToken<List<String>>() {
                    }.getType());
        }
        // The grid appears only when at least one keyword is stored; otherwise it keeps its layout
        // visibility.
        if (historyList != null && historyList.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
        }
        historyAdapter = new HistoryAdapter(this, historyList);

        historyGrid.setAdapter(historyAdapter);
        historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // A tapped history entry is searched directly, without changing the input text or
                // the history order.
                progressBar.setVisibility(View.VISIBLE);
                search(historyList.get(position));
            }
        });

    }

    /**
     * 初始化删除记录弹出框
     */
    public void initClearDialog() {
        // Only inflates the view here; onClick sets it as the dialog content after show(). Each
        // button gets a touch listener for its pressed background and a click listener for its
        // action.
        clearDialogView = View.inflate(this, R.layout.clear_history, null);
        clearDialog = new AlertDialog.Builder(this, R.style.Full_Dialog).create();
        clearDialog.getWindow()
                .setGravity(Gravity.BOTTOM);
        clearDialog.getWindow().setWindowAnimations(R.style.popWindow_animation);
        clearConfirmButton = clearDialogView
                .findViewById(R.id.tv_sure_clear);
        clearConfirmButton.setOnTouchListener(this);
        clearConfirmButton.setOnClickListener(this);
        clearCancelButton = (TextView) clearDialogView
                .findViewById(R.id.tv_cancle_clear);
        clearCancelButton.setOnTouchListener(this);
        clearCancelButton.setOnClickListener(this);
    }

    /**
     * 初始化搜索结果列表
     */
    public void initSuggest() {

        // Both lists use ResultListAdapter, each over its own backing list, so calling
        // notifyDataSetChanged after editing resultItems or suggestItems redraws the matching
        // list.
        resultAdapter = new ResultListAdapter(this, resultItems, 0, 0);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

            }
        });

        suggestAdapter = new ResultListAdapter(this, suggestItems, 0, 0);
        suggestList.setAdapter(suggestAdapter);
        suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

            }
        });
    }

    /**
     * 保存搜索历史
     */
    public void saveHistory() {
        // Works on the trimmed input, so blank or whitespace-only text is never stored.
        String inputString = searchInput.getText().toString().trim();
        if (!"".equals(inputString)) {
            // A keyword already present keeps its place and nothing is saved. A new keyword goes
            // to the front and the whole list is written again; for example, ["b"] plus "a" gives
            // ["a","b"].
            if (historyList.size() > 0) {
                boolean state = false;
                for (int i = 0; i < historyList.size(); i++) {
                    if (inputString.equals(historyList.get(i))) {
                        state = true;
                        break;
                    }
                }
                if (!state) {
                    historyList.add(0, inputString);
                    historyAdapter.notifyDataSetChanged();
                    RequestUtils.saveConfig(this, "historys", new Gson()
                            .toJson(historyList));
                }
            } else {
                historyList.add(inputString);
                historyAdapter.notifyDataSetChanged();
                RequestUtils.saveConfig(this, "historys", new Gson()
                        .toJson(historyList));
            }

        }

    }

    @Override
    public void onClick(View v) {
        // The separate if blocks test the id of the clicked view; each id matches at most one
        // block.
        if (v.getId() == R.id.rl_cancle) {
            // Finishes only when ClickFilter.isFastClick returns false for this id with a 1000 ms
            // window.
            if (!ClickFilter.isFastClick(R.id.rl_cancle, 1000)) {
                this.finish();
            }
        }
        if (v.getId() == R.id.iv_delete_history_game) {
            // Hides the keyboard first so it does not cover the dialog, which sits at the bottom
            // of the screen.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(),
                    0);
            clearDialog.show();
            clearDialog.setContentView(clearDialogView);
            WindowManager.LayoutParams p = clearDialog.getWindow()
                    .getAttributes();
            // Widens the dialog to SdkConfig.screenWidth; the new attributes are applied after
            // show and setContentView.
            p.width = SdkConfig.screenWidth;
            clearDialog.getWindow()
                    .setAttributes(p);
        }
        if (v.getId() == R.id.tv_sure_clear) {
            clearDialog.dismiss();
            // Empties the list in memory and stores an empty string, which initHistory reads as no
            // history on the next start.
            historyList.clear();
            RequestUtils.saveConfig(this, "historys", "");
            historyLayout.setVisibility(View.GONE);
        }
        if (v.getId() == R.id.tv_cancle_clear) {
            clearDialog.dismiss();
        }

        if (v.getId() == R.id.iv_clear_search) {
            // Setting empty text fires the TextWatcher, which brings back the history view and
            // hides the results.
            searchInput.setText("");
        }
    }

    /**
     * Returns at once while ClickFilter.isBlocked() is true or a request is pending. Otherwise it
     * restarts at page 1 for the new keyword and marks loading once loadPage has sent the request.
     */
    public void search(String keyword) {
        if (ClickFilter.isBlocked() || loading) return;
        this.keyword = keyword;
        pageNumber = 1;
        loadPage(1);
        loading = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.i("gameData", "onTextChanged");
        if (!"".equals(searchInput.getText().toString().trim())) {// 改变的文本不为空时显示清空key按钮
            clearButton.setVisibility(View.VISIBLE);
        } else {
            //退回到历史记录
            clearButton.setVisibility(View.GONE);
            // The history grid comes back only when there is something to show.
            if (historyList.size() > 0) {
                historyLayout.setVisibility(View.VISIBLE);
            }
            resultList.setVisibility(View.GONE);
            noSuggestLayout.setVisibility(View.GONE);
            tipLayout.setVisibility(View.GONE);
        }
        // A cancelled Timer cannot schedule again, which is why afterTextChanged always creates a
        // new one.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit: it resets to page 1 and hides the results until the delayed
        // search answers.
        pageNumber = 1;
        resultList.setVisibility(View.GONE);
        noSuggestLayout.setVisibility(View.GONE);

        if (!"".equals(searchInput.getText().toString().trim())) {
            progressBar.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.GONE);
            // For example, typing "a" and then "ab" within a second cancels the first timer in
            // onTextChanged, so only "ab" is searched, 1000 ms after the last key.
            timer = new Timer();
            // run() executes on the Timer thread, so the search itself is handed to the UI thread.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("gameData", "gameData1" + searchInput.getText().toString());
                            // Reads the input when the timer fires, not when it was scheduled;
                            // loadPage trims the keyword before sending it.
                            search(searchInput.getText().toString());
                        }
                    });
                }
            }, 1000);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        tipLayout.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();
        focusInput(searchInput);
    }

    /**
     * Called on every resume, so the input regains focus and the window asks for the soft keyboard
     * to stay visible.
     */
    public void focusInput(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public boolean onEditorAction(TextView tv, int actionId, KeyEvent keyEvent) {
        // The search key sends the trimmed text at once and records it in the history. Returning
        // false leaves the event to the default editor handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!"".equals(searchInput.getText().toString().trim())) {
                resultItems.clear();
                search(searchInput.getText().toString().trim());
                saveHistory();
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(),
                        0);
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Each dialog button shows its pressed background on ACTION_DOWN and its normal one on
        // ACTION_UP. Returning false lets the click listener still run.
        if (v.getId() == R.id.tv_sure_clear) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                clearConfirmButton.setBackground(getResources().getDrawable(
                        R.drawable.bt_sure_history_click));
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                clearConfirmButton.setBackground(getResources().getDrawable(
                        R.drawable.bt_sure_history));
            }
        }
        if (v.getId() == R.id.tv_cancle_clear) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                clearCancelButton.setBackground(getResources().getDrawable(
                        R.drawable.bt_cancle_history_click));
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                clearCancelButton.setBackground(getResources().getDrawable(
                        R.drawable.bt_cancle_history));
            }
        }
        return false;
    }

    @Override
    public void onSuccess(int code, Object object) {
        // Only replies with code 1 are handled here.
        if (code == 1) {
            Log.i("gameData", object.toString());
            // The pending flag, the list footer and the progress bar are reset before parsing, so
            // a reply whose body code is not 200 still ends the loading state.
            loading = false;
            resultList.stopLoading();
            handler.sendEmptyMessage(0);
            Gson gson = new Gson();
            SearchResponse response = gson.fromJson(object.toString(), SearchResponse.class);
            if (response != null && response.getCode() == 200) {
                List<GameInfo2> games1 = response.getData().getGameList();
                List<GameInfo2> games2 = response.getData().getSuggestList();
                // Both lists are counted. On page 1 a total of zero shows the empty tip; for
                // example, 0 games and 0 suggestions for an unknown keyword give the "no content"
                // image and text.
                int gameCount = games1.size() + games2.size();
                if (gameCount == 0 && pageNumber == 1) {
                    resultList.setVisibility(View.GONE);
                    noSuggestLayout.setVisibility(View.GONE);
                    tipLayout.setVisibility(View.VISIBLE);
                    tipImage.setImageResource(R.drawable.no_content);
                    tipText.setText("还没有内容哦~");
                    historyLayout.setVisibility(View.GONE);
                    resultList.setVisibility(View.GONE);
                    noSuggestLayout.setVisibility(View.GONE);
                } else {
                    tipLayout.setVisibility(View.GONE);
                    if (games1.size() > 0) {
                        resultList.setVisibility(View.VISIBLE);

                        resultItems.addAll(games1);
                        resultAdapter.notifyDataSetChanged();
                        // A page with fewer than 15 games is taken as the last one: 15 games leave
                        // load-more on, 14 turn it off.
                        if (games1.size() < 15) {
                            resultList.setPullLoadEnable(false);
                        }
                    } else {
                        // With no direct games, suggestions are shown only for page 1, in
                        // noSuggestLayout. An empty later page, or a page 1 with no suggestions,
                        // turns load-more off.
                        if (games2.size() > 0 && pageNumber == 1) {
                            noSuggestLayout.setVisibility(View.VISIBLE);
                            suggestItems.clear();
                            suggestItems.addAll(games2);
                            suggestAdapter.notifyDataSetChanged();
                        } else {
                            resultList.setPullLoadEnable(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(int code, String errorMsg) {
        if (code == 1) {
            loading = false;
            resultList.stopLoading();
            // The error tip appears only for page 1; a failed later page clears the loading flag,
            // keeps what is shown and is asked for again by the next load-more.
            if (pageNumber > 1) {
                pageNumber--;
            } else {
                progressBar.setVisibility(View.GONE);
                tipLayout.setVisibility(View.VISIBLE);
                tipImage.setImageResource(R.drawable.no_network);
                tipText.setText("啊哦~ 网络不太给力");

                historyLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
                noSuggestLayout.setVisibility(View.GONE);
            }
        }
    }

    public void loadPage(int pageIndex) {
        Log.i("gameData", "pageIndex：" + pageIndex);

        // Page 1 replaces the results and re-enables load-more for the new keyword; higher pages
        // append to them in onSuccess.
        if (pageIndex == 1) {
            resultItems.clear();
            resultAdapter.notifyDataSetChanged();
            resultList.setPullLoadEnable(true);
        }
        // Sends the trimmed keyword, the page index and the fixed values "gameSearch" and
        // "search", signed by RequestUtils.signPayload. The reply comes back to this activity
        // through onSuccess or onFailure.
        RequestUtils.searchGames(RequestUtils.signPayload(RequestUtils.buildSearchParams(this, "gameSearch", keyword.trim(), pageIndex, "search")), this);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (!loading) {
            // pageNumber is increased before the request; onFailure steps it back.
            loadPage(++pageNumber);
        }
        loading = true;
    }
}
