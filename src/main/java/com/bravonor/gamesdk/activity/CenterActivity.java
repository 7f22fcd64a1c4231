/*
 * Shows the game center as a vertical list of sections. onCreate binds the views, attaches the
 * adapter to gameList, and posts a signed device-info request with request code 0. onSuccess
 * parses the reply with Gson and either refills gameList or shows the empty tip; onFailure shows
 * the no-network tip. Back finishes the Activity, and search opens SearchActivity with a
 * repeat-click guard.
 */
package com.bravonor.gamesdk.activity;

import app.net.callback.ResponseListener;
import app.net.http.ApiClient;
import app.net.RequestUtils;
import app.util.AppConfig;
import app.util.ClickFilter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.bravonor.gamesdk.R;
import com.bravonor.gamesdk.model.GameCenterData;
import com.bravonor.gamesdk.model.GameCenterResponse;
import com.bravonor.gamesdk.adapter.GameAdpater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CenterActivity extends Activity
        implements ResponseListener, View.OnClickListener {

    /**
     * onSuccess refills this same list and then calls notifyDataSetChanged, so the adapter built
     * in onCreate shows the new data.
     */
    public List<GameCenterData> gameList = new ArrayList<>();
    public GameAdpater adapter;

    public TextView searchText;
    public LinearLayout emptyLayout;
    public ImageView emptyIcon;
    public TextView emptyText;
    public RecyclerView gameRecyclerView;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center);
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_search).setOnClickListener(this);
        progressBar = findViewById(R.id.gameCenter_progressbar);
        emptyLayout = findViewById(R.id.ll_tip);
        emptyIcon = findViewById(R.id.iv_tip);
        emptyText = findViewById(R.id.tv_tip);
        searchText = findViewById(R.id.tv_search);
        gameRecyclerView = findViewById(R.id.recycleview_game);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gameRecyclerView.setLayoutManager(layoutManager);
        adapter = new GameAdpater(this, gameList);
        gameRecyclerView.setAdapter(adapter);
        String appId = AppConfig.appId;
        String codeZoneId = AppConfig.codeZoneId;
        String url = "api/game/v1/gameCenter";
        JSONObject encryptParams1 = RequestUtils.buildDeviceInfo(CenterActivity.this);
        String info1 ;
        // If no device info could be built, an empty string is signed and sent in place of the
        // JSON.
        if (encryptParams1 == null) {
            info1 = "";
        } else {
            try {
                encryptParams1.put("action","gameCenter");
                encryptParams1.put("appID",appId);
                encryptParams1.put("codeZoneId",codeZoneId);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
            info1 = encryptParams1.toString();
        }
        String params1 = RequestUtils.signPayload(info1);
        HashMap<String, String> paramsFirst = new HashMap<>();
        paramsFirst.put("params", params1);
        // Request code 0 is the value onSuccess and onFailure check for before acting.
        ApiClient.post(0, url, paramsFirst, this);
    }

    @Override
    public void onSuccess(int requestCode, Object object) {
        if (requestCode == 0) {
            // Cleared first, so a repeated reply replaces the list rather than appending
            // duplicates.
            gameList.clear();
            progressBar.setVisibility(View.GONE);
            Gson gson = new Gson();
            GameCenterResponse info = gson.fromJson(object.toString(), GameCenterResponse.class);
            // A null parse result or any code other than 200 shows the same empty tip as an empty
            // list.
            if (info != null && info.getCode() == 200) {
                // Stores the center id in the shared AppConfig for other screens to read.
                AppConfig.centerId = info.getData().getId();
                searchText.setText(info.getData().getSearchSuggest());
                gameList.addAll(info.getData().getGameCenterData());
                if (gameList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyIcon.setImageResource(R.drawable.no_content);
                    emptyText.setText("还没有内容哦~");
                } else {
                    gameRecyclerView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyIcon.setImageResource(R.drawable.no_content);
                emptyText.setText("还没有内容哦~");
            }
        }
    }

    @Override
    public void onFailure(int requestCode, String error) {
        if (requestCode == 0) {
            progressBar.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyIcon.setImageResource(R.drawable.no_network);
            emptyText.setText("啊哦~ 网络不太给力");
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.rl_back){
            finish();
        }
        if(v.getId() == R.id.rl_search){
            // Opens SearchActivity unless ClickFilter reports a repeat click on this id within the
            // 1000L window.
            if (!ClickFilter.isRepeatClick(R.id.rl_search, 1000L)) {
                Intent intent = new Intent(this,SearchActivity.class);
                startActivity(intent);
            }
        }
    }
}
