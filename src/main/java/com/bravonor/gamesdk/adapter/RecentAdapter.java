/*
 * Supplies a strip of game tiles for a module, one tile for every game in the list, each showing
 * the name and a rounded icon. A tap is reported as the tile position through the IntCallback
 * given to setOnItemClickListener, and GameAdpater maps that position back to the game in the same
 * list.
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
import com.bravonor.gamesdk.model.GameInfo2;
import com.bravonor.gamesdk.callback.IntCallback;

import java.util.List;

/**
 * 最近模块的adapter
 */
public class RecentAdapter extends RecyclerView.Adapter {

    /**
     * Must be set through setOnItemClickListener before a tile is tapped, since the click handler
     * calls it directly.
     */
    public IntCallback clickListener;

    public Context context;
    public List<GameInfo2> games;
    public RecentAdapter(Context context,List<GameInfo2> games){
        this.context = context;
        this.games = games;
    }

    @Override
    public int getItemCount() {

        // Shows every game in the list with no cap, unlike GridAdapter's limit of nine, and has no
        // separate null case.
        return games.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recent_game_detail,null);

        return new RecentItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof RecentItemViewHolder){

            ((RecentItemViewHolder) holder).nameText.setText(games.get(position).getName());

            // Converts 14 dp to whole pixels for the icon's corners, e.g. 28 px at a density of
            // 2.0.
            int roundingRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(roundingRadius)).error(R.drawable.load_fail_small).placeholder(R.drawable.loading_small);
            // Loads the game's icon rather than its picture, using the small loading and failure
            // drawables.
            Glide.with(context).load(games.get(position).getIcon()).apply(requestOptions).into(((RecentItemViewHolder) holder).iconImage);

            ((RecentItemViewHolder)holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the bind-time position, the index into games, back to the owner.
                    clickListener.onResult(position);
                }
            });
        }
    }
    public void setOnItemClickListener(IntCallback listener){

        clickListener = listener;
    }
    /**
     * itemLayout is the whole tile and is the only view given a click handler.
     */
    public class RecentItemViewHolder extends RecyclerView.ViewHolder{

        public ImageView iconImage;
        public TextView nameText;
        public LinearLayout itemLayout;


        public RecentItemViewHolder(View view){
            super(view);
            iconImage = (ImageView)view.findViewById(R.id.recent_game_detail_icon);
            nameText = (TextView)view.findViewById(R.id.recent_game_detail_name);
            itemLayout = (LinearLayout)view.findViewById(R.id.ll_recent_game_detail);

        }
    }
}
