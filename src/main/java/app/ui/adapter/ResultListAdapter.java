/*
 * Lists every search result with its icon, name and description. The play button opens
 * DetailActivity, passing the module id, the template id and the selected GameInfo2 as extras.
 * Rows reuse views through a holder kept in the view tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bravonor.gamesdk.R;
import com.bravonor.gamesdk.activity.DetailActivity;
import com.bravonor.gamesdk.model.GameInfo2;

import app.util.ClickFilter;

import java.util.List;

public class ResultListAdapter extends BaseAdapter{
	public Context context;
	public List<GameInfo2> gameList;
	/**
	 * Shared by all rows and replaced on each accepted click.
	 */
	public Intent detailIntent;
	public int moduleId;
	public int templateId;
	public ResultListAdapter(Context context, List<GameInfo2> result,
			int moduleId, int templateId) {
		this.context=context;
		this.gameList=result;
		this.moduleId=moduleId;
		this.templateId=templateId;
	}

	@Override
	public int getCount() {
		if(gameList!=null)
			return gameList.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ResultViewHolder holder=null;
		if(convertView==null){
			holder=new ResultViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_result_list, null);
			holder.icon=(ImageView) convertView.findViewById(R.id.iv_result_icon);
			holder.name=(TextView) convertView.findViewById(R.id.tv_result_name);
			holder.desc=(TextView) convertView.findViewById(R.id.tv_result_desc);
			holder.play=(TextView) convertView.findViewById(R.id.tv_result_play);
			
			convertView.setTag(holder);
		}else{
			holder=(ResultViewHolder) convertView.getTag();
		}
		
		// Every bind resets all fields and the icon, so a recycled row never shows the previous
		// game.
		holder.desc.setText(gameList.get(position).getGameDesc());
		holder.name.setText(gameList.get(position).getName());
		Glide.with(context)
				.load(gameList.get(position).getIcon())
				.apply(RequestOptions.bitmapTransform(new RoundedCorners(20))
						.placeholder(R.drawable.loading_small)
						.error(R.drawable.load_fail_small)).into(holder.icon);
		
		// A new listener is set on each bind so that a recycled button uses this row's final
		// position.
		holder.play.setOnClickListener(new View.OnClickListener() {
	    	
			@Override
			public void onClick(View v) {
				// The detail screen opens only when ClickFilter.isFastClick() returns false.
				if (!ClickFilter.isFastClick()) {
			    	detailIntent=new Intent(context,DetailActivity.class);
			    	detailIntent.putExtra("moduleId", moduleId);
			    	detailIntent.putExtra("templateId", templateId);
					// The game is read from the list when the click happens, not when the row was
					// bound. GameInfo2 must be Serializable or Parcelable for this putExtra call.
					detailIntent.putExtra("gameInfo", gameList.get(position));
					context.startActivity(detailIntent);
				}
			}
		});
		return convertView;
	}

	public class ResultViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView desc;
		public TextView play;
	}
}
