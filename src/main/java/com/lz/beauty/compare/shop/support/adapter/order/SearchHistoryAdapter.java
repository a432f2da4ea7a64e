/*
 * Lists past search terms from a shared Set, followed by one extra last row that clears the
 * history. Titles come from an array copied from the set in the constructor, in the set's
 * iteration order. The clear action empties that same set and writes it to preferences.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.utils.PrefController;

import java.util.Set;

public class SearchHistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Set<String> history;
	private String [] data;
	
	public SearchHistoryAdapter(Context context,Set<String> history){
		this.inflater = LayoutInflater.from(context);
		this.history = history;
		if(history.size()>0){
			data = history.toArray(new String[history.size()]);
		}
	}
	
	@Override
	public int getCount() {
		// The extra row holds the clear button, so an empty history shows just that row.
		return history.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.history_search, null);
			holder = new ViewHolder();
			holder.llItem = (LinearLayout)convertView.findViewById(R.id.llItem);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
			holder.tvClear = (TextView)convertView.findViewById(R.id.tvClear);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Rows before this index read data, so the set must not grow after construction or
		// position would run past the array. After clearing, the size is 0 and data is never read.
		if(position==history.size()){
			holder.llItem.setVisibility(View.GONE);
			holder.tvTitle.setText("");
			holder.tvClear.setVisibility(View.VISIBLE);
			holder.tvClear.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					history.clear();
					// Stored under the key history in the history preferences; commit writes
					// synchronously before the list refreshes.
					PrefController.sharedPref("history").edit().putStringSet("history", history).commit();
					notifyDataSetChanged();
				}
			});
		}else{
			holder.llItem.setVisibility(View.VISIBLE);
			holder.tvClear.setVisibility(View.GONE);
			holder.tvTitle.setText(data[position]);
		}
		
		return convertView;
	}

	class ViewHolder{
		public TextView tvTitle;
		public TextView tvClear;
		public LinearLayout llItem;
	}
}
