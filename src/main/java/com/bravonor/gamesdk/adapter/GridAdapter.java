/*
 * Supplies the cells of a grid module, showing at most nine games, each with its name, subtitle
 * and a rounded picture. A tap is reported as the cell position through the IntCallback given to
 * setOnItemClickListener, and GameAdpater uses that position to pick the game from the same list
 * it passed in.
 */
package com.bravonor.gamesdk.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
 * 网格模块的adapter
 */
public class GridAdapter extends RecyclerView.Adapter {

    /**
     * Must be set through setOnItemClickListener before a cell is tapped, because the click
     * handler calls it directly.
     */
    public IntCallback clickListener;

    public Context context;
    public List<GameInfo2> games;
    public GridAdapter(Context context,List<GameInfo2> games){
        this.context = context;
        this.games = games;
    }

    @Override
    public int getItemCount() {

        // A null list yields no cells; otherwise the count is capped at nine, e.g. 12 games show 9
        // and 5 games show 5.
        if(games==null){
            return 0;
        }else {
            if(games.size() >= 9){
                return 9;
            }else {
                return games.size();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_grid_game_detail,null);

        return new GridItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position){
        if(holder instanceof  GridItemViewHolder){

            ((GridItemViewHolder) holder).nameText.setText(games.get(position).getName());
            ((GridItemViewHolder) holder).numText.setText(games.get(position).getSubtitle());

            // Converts 8 dp to whole pixels, e.g. 24 px at a density of 3.0, for the picture's
            // corner radius.
            int roundingRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(roundingRadius)).placeholder(R.drawable.loading_long).error(R.drawable.load_fail_long);
            // Loads the game's picture, not its icon, showing the long loading drawable until it
            // arrives and the long failure drawable on error.
            Glide.with(context).load(games.get(position).getPic()).apply(requestOptions).into(((GridItemViewHolder) holder).iconImage);

            ((GridItemViewHolder)holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time, which is the index into games,
                    // so the caller can look up the tapped game.
                    clickListener.onResult(position);
                }
            });

        }
    }

    public void setOnItemClickListener(IntCallback listener){

        clickListener = listener;
    }
    public class GridItemViewHolder extends RecyclerView.ViewHolder{

        public ImageView iconImage;
        public TextView nameText;
        public TextView numText;
        public RelativeLayout itemLayout;


        public GridItemViewHolder(View view){
            super(view);
            iconImage = (ImageView)view.findViewById(R.id.grid_game_detail_icon);
            nameText = (TextView)view.findViewById(R.id.grid_game_detail_name);
            numText = (TextView)view.findViewById(R.id.grid_game_detail_num);
            itemLayout = (RelativeLayout)view.findViewById(R.id.rl_grid_game);

        }
    }
}
