/*
 * Shows a single game passed in as a serialized GameInfo2 and sends its url to another app.
 * onCreate reads the extras, wires the back and play buttons, fills the text views, then starts
 * two Glide image loads. If no game arrives, the screen closes right after the buttons are wired.
 * onClick handles back, and also a throttled play that checks the url and a handler app before
 * starting the intent.
 */
package com.bravonor.gamesdk.activity;

import app.util.ClickFilter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bravonor.gamesdk.R;
import com.bravonor.gamesdk.model.GameInfo2;

/**
 * One game of the centre, as the lists hand it over (extras "gameInfo", "templateId", "moduleId"):
 * picture, icon, name, tags, version, players and description; "play" opens the game's url.
 */
public class DetailActivity extends Activity implements View.OnClickListener {

    public GameInfo2 gameInfo;
    public int templateId;
    public int moduleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_detail);
        gameInfo = (GameInfo2) getIntent().getSerializableExtra("gameInfo");
        templateId = getIntent().getIntExtra("templateId", 0);
        moduleId = getIntent().getIntExtra("moduleId", 0);
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.tv_detail_play).setOnClickListener(this);
        // A missing extra ends the screen here; everything below, and the play branch of onClick,
        // reads gameInfo without a null check.
        if (gameInfo == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(gameInfo.getName());
        ((TextView) findViewById(R.id.tv_detail_name)).setText(gameInfo.getName());
        ((TextView) findViewById(R.id.tv_detail_subtitle)).setText(gameInfo.getSubtitle());
        ((TextView) findViewById(R.id.tv_detail_desc)).setText(gameInfo.getGameDesc());
        // Builds one info line from tags joined by spaces, then "v" and the version, then the
        // player count, with two spaces between parts. Missing tags or an empty version are
        // skipped. Example: tags [RPG, 3D], version 1.2 and 500 players give "RPG 3D  v1.2
        // 500人在玩".
        StringBuilder info = new StringBuilder();
        if (gameInfo.getGameTags() != null) {
            info.append(TextUtils.join(" ", gameInfo.getGameTags())).append("  ");
        }
        if (!TextUtils.isEmpty(gameInfo.getVersion())) {
            info.append("v").append(gameInfo.getVersion()).append("  ");
        }
        // The player count is always appended, even when it is zero.
        info.append(gameInfo.getPlayNum()).append("人在玩");
        ((TextView) findViewById(R.id.tv_detail_info)).setText(info.toString());

        // 14dp converted to pixels for this screen's density, for example 42 px at density 3.0;
        // the icon and the picture share it.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        // Glide ties the load to this activity's lifecycle, shows the placeholder while loading
        // and shows the error drawable if the load fails.
        Glide.with(this).load(gameInfo.getIcon())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)).placeholder(R.drawable.loading_small).error(R.drawable.load_fail_small))
                .into((ImageView) findViewById(R.id.iv_detail_icon));
        Glide.with(this).load(gameInfo.getPic())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)).placeholder(R.drawable.loading_big).error(R.drawable.load_fail_big))
                .into((ImageView) findViewById(R.id.iv_detail_pic));
    }

    @Override
    public void onClick(View v) {
        // There is no return after finish, but the play check below cannot match the same view.
        if (v.getId() == R.id.rl_back) {
            finish();
        }
        // Play is throttled under its own id, so a tap within one second of an accepted one does
        // nothing.
        if (v.getId() == R.id.tv_detail_play && !ClickFilter.isFastClick(R.id.tv_detail_play, ClickFilter.INTERVAL)) {
            // An empty or null url shows a "not yet online" toast instead of building an intent.
            if (TextUtils.isEmpty(gameInfo.getGameUrl())) {
                Toast.makeText(this, "游戏暂未上线", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gameInfo.getGameUrl()));
            // resolveActivity checks that some app handles the VIEW intent; startActivity with no
            // handler would throw ActivityNotFoundException.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(this, "没有可打开游戏的应用", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
