/*
 * Builds the vertical list of game modules, one row for each GameCenterData in games and then a
 * single footer row. Each module's style code picks the row layout and holder. Styles 0 to 2 nest
 * a RecyclerView driven by DailyAdapter, GridAdapter or RecentAdapter, style 3 fills a grid view
 * through GameDetailAdapter, and style 4 shows one large-picture game. A tap inside any nested
 * adapter comes back as an index into that module's game list and goes through openDetail, while
 * the "all games" links go through openMore. Both launch activities from the stored context and
 * overwrite the shared intent field.
 */
package com.bravonor.gamesdk.adapter;

import app.ui.adapter.GameDetailAdapter;
import app.util.AppConfig;
import app.util.ClickFilter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bravonor.gamesdk.R;
import com.bravonor.gamesdk.callback.IntCallback;
import com.bravonor.gamesdk.model.GameCenterData;
import com.bravonor.gamesdk.model.GameInfo2;
import com.bravonor.gamesdk.activity.DetailActivity;
import com.bravonor.gamesdk.activity.MoreActivity;
import com.bravonor.gamesdk.view.gridItemDecoration;
import com.bravonor.gamesdk.view.myGridView;
import com.bravonor.gamesdk.view.spacesItemDecoration;

import java.util.List;

/**
 * 每个模块的适配器
 */
public class GameAdpater extends RecyclerView.Adapter {

    /**
     * View type returned for the last position; onCreateViewHolder tests for the literal -1, so
     * this value and that check must stay equal.
     */
    public int footerViewType = -1;

    public Context context;
    /**
     * Modules in display order: row i shows games.get(i), and the footer follows the last module.
     */
    public List<GameCenterData> games;
    /**
     * Shared by openDetail and openMore; each launch replaces it, so it only ever holds the most
     * recently started intent.
     */
    public Intent intent;

    public GameAdpater(Context context, List<GameCenterData> games) {
        this.context = context;
        this.games = games;
    }

    @Override
    public int getItemViewType(int position) {
        // The final position is the footer, e.g. with 3 modules getItemCount is 4, positions 0 to
        // 2 use each module's style code and position 3 returns footerViewType.
        if(position+1==getItemCount()){
            return footerViewType;
        }else{
           return games.get(position).getStyleCode();
        }
}

    @Override
    public int getItemCount() {

        // One extra row for the footer, so an empty module list still yields 1 row showing only
        // the footer.
        return games.size()+1;
    }

    /**
     * Style codes 0 to 4 and the footer's -1 each map to their own layout and holder; any other
     * code falls through to an empty holder, so an unknown style shows a blank row and is skipped
     * by every branch of onBindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //新建每个模块样式的view,并传递给相应的viewholder
        if (viewType == -1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_footer, null);
            return new FooterViewHolder(view);
        }else if(viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_recycle_daily_type, null);
            return new DailyViewHolder(view);
        }else if(viewType == 1){
            View view= LayoutInflater.from(context).inflate(R.layout.item_recycle_type,null);
            return new GridViewHolder(view);
        }else if(viewType == 2){
            View view= LayoutInflater.from(context).inflate(R.layout.item_recent_type,null);
            return new RecentViewHolder(view);
        }else if(viewType == 3){
            View view= LayoutInflater.from(context).inflate(R.layout.item_specialgrid_type,null);
            return new SpecialGridViewHolder(view);
        }else if(viewType == 4){
            View view= LayoutInflater.from(context).inflate(R.layout.item_bigpic_type,null);
            return new BigPicViewHolder(view);
        }
        return new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_empty, null));
}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //对各样式的view中的子view赋值并设置点击监听
        if (holder instanceof DailyViewHolder) {
            ((DailyViewHolder) holder).titleText.setText(games.get(position).getTitle());

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // A recycled holder keeps its decorations, so spacing is added only when none exists;
            // adding it on every bind would stack the gaps and widen them each time the row is
            // reused.
            if(((DailyViewHolder) holder).dailyRecycler.getItemDecorationCount()==0){
                ((DailyViewHolder) holder).dailyRecycler.addItemDecoration(new spacesItemDecoration(context,13));
            }
            ((DailyViewHolder) holder).dailyRecycler.setLayoutManager(layoutManager);

            final List<GameInfo2> gameList = games.get(position).getGameList();

            final int moduleId = games.get(position).getId();

            final DailyAdapter dailyAdapter = new DailyAdapter(context,gameList);
            ((DailyViewHolder) holder).dailyRecycler.setAdapter(dailyAdapter);

            // The position handed back here is the item's index in this module's gameList, set by
            // the nested adapter, and it shadows the outer row position.
            dailyAdapter.setOnItemClickListener(new IntCallback() {
                @Override
                public void onResult(int position) {

                    openDetail(gameList.get(position),moduleId);

                }
            });

        }
        if (holder instanceof GridViewHolder) {

            ((GridViewHolder) holder).titleText.setText(games.get(position).getTitle());
            // Three columns, vertical; GridAdapter shows at most nine games, so this grid has at
            // most three rows.
            GridLayoutManager manager = new GridLayoutManager(context, 3 ,  LinearLayoutManager.VERTICAL,false);
            if(((GridViewHolder) holder).gridRecycler.getItemDecorationCount()==0){
                ((GridViewHolder) holder).gridRecycler.addItemDecoration(new gridItemDecoration(context,4));
            }
            ((GridViewHolder) holder).gridRecycler.setLayoutManager(manager);

            // Captured as final for the click callback below, which looks up the tapped game in
            // this same list.
            final List<GameInfo2> gameList = games.get(position).getGameList();
            final GridAdapter gridAdapter = new GridAdapter(context,gameList);
            final int moduleId = games.get(position).getId();
            ((GridViewHolder) holder).gridRecycler.setAdapter(gridAdapter);

            gridAdapter.setOnItemClickListener(new IntCallback() {
                @Override
                public void onResult(int position) {

                    openDetail(gameList.get(position),moduleId);
                }
            });

        }
        if(holder instanceof RecentViewHolder){

            ((RecentViewHolder) holder).titleText.setText(games.get(position).getTitle());

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            // Same guard as the daily row, keeping one spacing decoration per recycled holder.
            if(((RecentViewHolder) holder).recentRecycler.getItemDecorationCount()==0){
                ((RecentViewHolder) holder).recentRecycler.addItemDecoration(new spacesItemDecoration(context,13));
            }
            ((RecentViewHolder) holder).recentRecycler.setLayoutManager(layoutManager);

            final List<GameInfo2> gameList = games.get(position).getGameList();

            final int moduleId = games.get(position).getId();

            final RecentAdapter recentAdapter = new RecentAdapter(context,gameList);
            ((RecentViewHolder) holder).recentRecycler.setAdapter(recentAdapter);

            recentAdapter.setOnItemClickListener(new IntCallback() {
                @Override
                public void onResult(int position) {

                    openDetail(gameList.get(position),moduleId);
                }
            });

            ((RecentViewHolder) holder).allGameText.setVisibility(View.VISIBLE);
            ((RecentViewHolder) holder).allGameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Uses the row position captured when this holder was bound, so the title and
                    // id belong to the module shown at that time.
                    openMore(games.get(position).getTitle(),moduleId);

                }
            });

        }
        if(holder instanceof SpecialGridViewHolder){
            ((SpecialGridViewHolder) holder).titleText.setText(games.get(position).getTitle());

            final List<GameInfo2> gameList = games.get(position).getGameList();

            final int moduleId = games.get(position).getId();

            ((SpecialGridViewHolder) holder).gridView.setAdapter(new GameDetailAdapter(context,gameList));
            ((SpecialGridViewHolder) holder).gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Here position is the cell's index inside the grid view's adapter, and it indexes
                // the same gameList that adapter was built from.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    openDetail(gameList.get(position),moduleId);

                }
            });

            // Reset on every bind, since a recycled holder may have shown the link for another module.
            if(games.get(position).getShowmore() == 1){

                ((SpecialGridViewHolder) holder).allGameText.setVisibility(View.VISIBLE);

            }else{
                ((SpecialGridViewHolder) holder).allGameText.setVisibility(View.GONE);
            }

            ((SpecialGridViewHolder) holder).allGameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    openMore(games.get(position).getTitle(),moduleId);

                }
            });

        }
        // Only the first game of the module's list is shown; name, description, subtitle, icon,
        // picture and the click target all read index 0.
        if(holder instanceof BigPicViewHolder){
            ((BigPicViewHolder) holder).gameName.setText(games.get(position).getGameList().get(0).getName());
            ((BigPicViewHolder) holder).gameDesc.setText(games.get(position).getGameList().get(0).getGameDesc());
            ((BigPicViewHolder) holder).playNumText.setText(games.get(position).getGameList().get(0).getSubtitle());

            // Converts 14 dp to pixels and truncates, e.g. at a density of 2.0 this gives 28 px;
            // only the large picture uses it.
            int roundingRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
            // The icon is cropped to a circle, while the large picture below gets the rounded
            // corners.
            RequestOptions requestOptions1 = RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.drawable.loading_round).error(R.drawable.load_fail_round);
            Glide.with(context).load(games.get(position).getGameList().get(0).getIcon()).apply(requestOptions1).into(((BigPicViewHolder) holder).gameIcon);

            RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(roundingRadius)).placeholder(R.drawable.loading_big).error(R.drawable.load_fail_big);
            Glide.with(context).load(games.get(position).getGameList().get(0).getPic()).apply(requestOptions).into(((BigPicViewHolder) holder).picImage);

            ((BigPicViewHolder) holder).bigGameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openDetail(games.get(position).getGameList().get(0),games.get(position).getId());

                }
            });
}
    }

    //跳转到gameinfo对应的游戏详情
    public void openDetail(GameInfo2 gameInfo,int moduleId){

        // Launches only when ClickFilter.isFastClick() returns false; otherwise the tap is ignored
        // and no intent is built.
        if(!ClickFilter.isFastClick()){
            intent = new Intent(context, DetailActivity.class);
            intent.putExtra("gameInfo",gameInfo);
            // The template id is read from AppConfig at tap time, not when the row was bound.
            intent.putExtra("templateId", AppConfig.templateId);
            intent.putExtra("moduleId",moduleId);
            context.startActivity(intent);
        }
    }

    //打开游戏更多页面
    public void openMore(String title,int moduleId){

        if(!ClickFilter.isFastClick()){
            intent = new Intent(context, MoreActivity.class);
            // These extra keys differ from openDetail's, so MoreActivity must read "module_title"
            // and "module_id" exactly.
            intent.putExtra("module_title",title);
            intent.putExtra("module_id",moduleId);
            context.startActivity(intent);
        }
    }


    /**
     * Finds the same title and recycler ids as GridViewHolder; the two differ only in the layout
     * they are inflated from.
     */
    public class DailyViewHolder extends RecyclerView.ViewHolder{

        public RecyclerView dailyRecycler;
        public TextView titleText;

        public DailyViewHolder( View view){
            super(view);
            titleText = (TextView)view.findViewById(R.id.tv_game_title);
            dailyRecycler = (RecyclerView)view.findViewById(R.id.recycleview_game_grid);
        }
    }

    public class GridViewHolder extends RecyclerView.ViewHolder{

        public RecyclerView gridRecycler;
        public TextView titleText;

        public GridViewHolder(View view){
            super(view);
            titleText = (TextView)view.findViewById(R.id.tv_game_title);
            gridRecycler = (RecyclerView)view.findViewById(R.id.recycleview_game_grid);
        }
    }

    /**
     * Its "all games" text is made visible on every bind, unlike the special grid row, which
     * checks the module's showmore flag.
     */
    public class RecentViewHolder extends RecyclerView.ViewHolder{

        public RecyclerView recentRecycler;
        public TextView titleText;
        public TextView allGameText;

        public RecentViewHolder(View view){
            super(view);
            titleText = (TextView)view.findViewById(R.id.tv_game_title);
            recentRecycler = (RecyclerView)view.findViewById(R.id.recycleview_game_recent);
            allGameText = (TextView)view.findViewById(R.id.tv_all_game);
        }
    }
    /**
     * Holds a myGridView rather than a RecyclerView, so onBindViewHolder sets an AdapterView item
     * listener on it instead of an IntCallback.
     */
    public class SpecialGridViewHolder extends RecyclerView.ViewHolder{

        public myGridView gridView;
        public TextView titleText;
        public TextView allGameText;

        public SpecialGridViewHolder(View view){
            super(view);
            titleText = (TextView)view.findViewById(R.id.tv_game_title);
            gridView = (myGridView)view.findViewById(R.id.recycleview_game_special);
            allGameText = (TextView)view.findViewById(R.id.tv_all_game);
        }
    }
    /**
     * Bound from the first game of a style 4 module; bigGameLayout is the whole tappable area.
     */
    public class BigPicViewHolder extends RecyclerView.ViewHolder{

        public ImageView picImage;
        public ImageView gameIcon;
        public TextView gameName;
        public TextView gameDesc;
        public TextView playNumText;
        public RelativeLayout bigGameLayout;

        public BigPicViewHolder(View view){
            super(view);
            picImage = (ImageView)view.findViewById(R.id.iv_big_pic);
            gameIcon = (ImageView)view.findViewById(R.id.iv_big_game_icon);
            gameName = (TextView)view.findViewById(R.id.iv_big_game_name);
            gameDesc = (TextView)view.findViewById(R.id.iv_big_game_desc);
            playNumText = (TextView)view.findViewById(R.id.tv_big_name_play_num);
            bigGameLayout = (RelativeLayout)view.findViewById(R.id.rl_big_game);
        }
    }

    /**
     * Has no bound content; onBindViewHolder has no branch for it, so the footer layout is shown
     * as inflated.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder{
        public FooterViewHolder(View view){
            super(view);
        }
    }

    /**
     * Placeholder for unknown style codes; like the footer it is never filled in by
     * onBindViewHolder.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }
}
