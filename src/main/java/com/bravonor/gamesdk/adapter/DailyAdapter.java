/*
 * Shows a list of games as RecyclerView rows, each with the game's name, its date text and an icon
 * loaded by Glide with rounded corners. Row taps are reported to an IntCallback by position. The
 * adapter reads the caller's list directly, so the caller must notify it after changing that list,
 * and must call setOnItemClickListener before any row is tapped.
 */
package com.bravonor.gamesdk.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bravonor.gamesdk.R;
import com.bravonor.gamesdk.callback.IntCallback;
import com.bravonor.gamesdk.model.GameInfo2;

import java.util.List;

public class DailyAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * The caller's list itself; getItemCount and onBindViewHolder read it on every call.
     */
    public List<GameInfo2> games;

    public IntCallback itemClickListener;

    public DailyAdapter(Context context, List<GameInfo2> game) {
        this.context = context;
        this.games = game;
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder always returns a GameViewHolder, so this check passes for every row.
        if (holder instanceof GameViewHolder) {
            GameViewHolder baseHolder = (GameViewHolder) holder;
            baseHolder.nameText.setText(games.get(position).getName());
            baseHolder.numText.setText(games.get(position).getGameDate());

            // Converts 14 dp to pixels for the current display; for example, a density of 3.0
            // gives 42 px.
            int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, context.getResources().getDisplayMetrics());
            Glide.with(context)
                    .load(games.get(position).getIcon())
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)).placeholder(R.drawable.loading_small).error(R.drawable.load_fail_small))
                    .into(baseHolder.icon);
            // The click passes on the position captured when the row was bound.
            baseHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onResult(position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout parameters from the root of the row XML are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_daily_game_detail, null);
        return new GameViewHolder(view);
    }

    public class GameViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView numText;
        public LinearLayout layout;

        public GameViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.daily_game_detail_icon);
            nameText = itemView.findViewById(R.id.daily_game_detail_name);
            numText = itemView.findViewById(R.id.daily_game_detail_num);
            layout = itemView.findViewById(R.id.ll_daily_game_detail);
        }
    }

    /**
     * Replaces any earlier listener; every row's click goes to the one set last.
     */
    public void setOnItemClickListener(IntCallback listener) {
        itemClickListener = listener;
    }
}
