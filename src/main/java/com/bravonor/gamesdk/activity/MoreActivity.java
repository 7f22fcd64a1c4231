/*
 * Lists every game of one centre module. onCreate builds a request from device info plus action,
 * appID and codeZoneId. It signs that into a single "params" field and posts it with request code
 * 2. The reply comes back in onSuccess or onFailure. They pick the sections whose id equals
 * moduleId and fill the games list in place, and the adapter reads that list. The progress bar
 * stays visible until either callback hides it.
 */
package com.bravonor.gamesdk.activity;

import app.net.RequestUtils;
import app.net.callback.ResponseListener;
import app.net.http.ApiClient;
import app.ui.adapter.ResultListAdapter;
import app.util.AppConfig;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bravonor.gamesdk.R;
import com.bravonor.gamesdk.model.GameCenterData;
import com.bravonor.gamesdk.model.GameCenterResponse;
import com.bravonor.gamesdk.model.GameInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All games of one centre module (extras "module_title", "module_id"): it asks the centre again and
 * lists the games of the section with that id.
 */
public class MoreActivity extends Activity implements ResponseListener<String>, View.OnClickListener {

    public int moduleId;
    public List<GameInfo2> games = new ArrayList<>();
    public ResultListAdapter adapter;

    public ListView gameListView;
    public LinearLayout emptyLayout;
    public ImageView emptyIcon;
    public TextView emptyText;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_more);
        moduleId = getIntent().getIntExtra("module_id", 0);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("module_title"));
        findViewById(R.id.rl_back).setOnClickListener(this);
        gameListView = findViewById(R.id.list_more_game);
        emptyLayout = findViewById(R.id.ll_tip);
        emptyIcon = findViewById(R.id.iv_tip);
        emptyText = findViewById(R.id.tv_tip);
        progressBar = findViewById(R.id.more_progressbar);
        // The adapter is given this same games list, so onSuccess changes it in place and notifies
        // instead of replacing it.
        adapter = new ResultListAdapter(this, games, moduleId, AppConfig.templateId);
        gameListView.setAdapter(adapter);

        JSONObject params = RequestUtils.buildDeviceInfo(this);
        // If buildDeviceInfo returns null, the action fields are never added and an empty string
        // is signed and sent.
        String info = "";
        if (params != null) {
            // A JSONException is only logged; the payload is still sent with whatever fields went
            // in before it.
            try {
                params.put("action", "gameCenter");
                params.put("appID", AppConfig.appId);
                params.put("codeZoneId", AppConfig.codeZoneId);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            info = params.toString();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("params", RequestUtils.signPayload(info));
        // Request code 2 tags this call; both callbacks ignore any other code.
        ApiClient.post(2, "api/game/v1/gameCenter", map, this);
    }

    @Override
    public void onSuccess(int requestCode, String body) {
        if (requestCode != 2) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // Cleared first so a repeated reply does not duplicate rows.
        games.clear();
        // Gson's parse errors are RuntimeExceptions; catching them turns a malformed body into the
        // empty-content tip.
        try {
            GameCenterResponse response = new Gson().fromJson(body, GameCenterResponse.class);
            // Only code 200 with a non-null section list counts; any other reply ends in an empty
            // list.
            if (response != null && response.getCode() == 200 && response.getData() != null
                    && response.getData().getGameCenterData() != null) {
                for (GameCenterData module : response.getData().getGameCenterData()) {
                    // Every section with a matching id is appended in order. Example: sections
                    // with ids 3 and 5, moduleId 5 and 8 games there give 8 rows. With the extra
                    // missing, moduleId is 0 and only a section with id 0 matches.
                    if (module.getId() == moduleId && module.getGameList() != null) {
                        games.addAll(module.getGameList());
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (games.isEmpty()) {
            showTip(R.drawable.no_content, "还没有内容哦~");
        } else {
            gameListView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(int requestCode, String error) {
        if (requestCode == 2) {
            progressBar.setVisibility(View.GONE);
            // A failed request shows the no-network tip in place of the list.
            showTip(R.drawable.no_network, "啊哦~ 网络不太给力");
        }
    }

    /**
     * Only reveals the tip and sets its icon and text; it does not hide the list.
     */
    public void showTip(int icon, String text) {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyIcon.setImageResource(icon);
        emptyText.setText(text);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back) {
            finish();
        }
    }
}
