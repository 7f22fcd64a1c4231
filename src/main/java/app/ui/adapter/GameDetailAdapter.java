/*
 * Shows at most eight games in a grid or list. Each row has a name and an icon loaded by Glide
 * with 14dp rounded corners and placeholder and error drawables. Rows are recycled through a view
 * holder stored in the view's tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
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
import com.bravonor.gamesdk.model.GameInfo2;

import java.util.List;

public class GameDetailAdapter extends BaseAdapter {
	public Context context;
	public List<GameInfo2> gameList;

	public GameDetailAdapter(Context context,List<GameInfo2> bottomList) {
		this.context = context;
		this.gameList = bottomList;
	}

	@Override
	public int getCount() {
		if (gameList==null)
		return 0;
		// Caps the count at eight: 12 games show 8, and 5 games show 5.
		if(gameList.size()>=8)
			return 8;
		else
		return gameList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the game, so callers must index gameList themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DetailViewHolder holder = null;
		if (convertView == null) {
			// Inflated with a null parent, so the layout params from the item's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_special_game_detail,
					null);
			holder = new DetailViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.recent_game_detail_icon);
			holder.name = (TextView) convertView.findViewById(R.id.recent_game_detail_name);
			convertView.setTag(holder);
		} else {
			holder = (DetailViewHolder) convertView.getTag();
		}
		holder.name.setText(gameList.get(position).getName());
		// Converts 14dp to pixels, for example 42 px at a density of 3.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
		Glide.with(context).load(gameList.get(position).getIcon())
				.apply(RequestOptions.bitmapTransform(new RoundedCorners(px))
						.placeholder(R.drawable.loading_small)
						.error(R.drawable.load_fail_small))
				.into(holder.icon);

		return convertView;
	}

	public class DetailViewHolder {
		public ImageView icon;
		public TextView name;
	}
}
