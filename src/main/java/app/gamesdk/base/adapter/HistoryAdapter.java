/*
 * Turns a list of strings into rows for an AdapterView, one item_search_history row per string
 * with its text in tv_history. The list is held by reference, so changes to it appear after
 * notifyDataSetChanged, and a null list counts as empty.
 */
package app.gamesdk.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravonor.gamesdk.R;

import java.util.List;

/**
 * The saved search terms, one chip each, newest first.
 */
public class HistoryAdapter extends BaseAdapter {
	public Context context;
	public List<String> historyList;

	public HistoryAdapter(Context context, List<String> historyList) {
		this.context = context;
		this.historyList = historyList;
	}

	@Override
	public int getCount() {
		return historyList == null ? 0 : historyList.size();
	}

	@Override
	public Object getItem(int position) {
		return historyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused and only new rows are inflated; attachToRoot is false so
			// the row takes its layout params from the parent without being added twice.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_history)).setText(historyList.get(position));
		return convertView;
	}
}
