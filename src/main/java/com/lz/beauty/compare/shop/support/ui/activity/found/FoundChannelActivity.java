/*
 * Lets the user choose which channels appear on the discovery page. Channels come from
 * ChannelManage in two groups, and each row's checked state mirrors the channel's selected field.
 * A click writes the new state back, and onPause saves the whole list, so leaving the screen or
 * sending it to the background stores the choices.
 */
package com.lz.beauty.compare.shop.support.ui.activity.found;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.model.found.ChannelItemModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.widget.gridview.bean.ChannelManage;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道管理：勾选在发现页显示的频道，离开时保存
 */
public class FoundChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ChannelManage manage;
	private final List<ChannelItemModel.Channel> channels = new ArrayList<ChannelItemModel.Channel>();
	private ListView lvChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_found_channel);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.channel_manage);
		manage = ChannelManage.getManage(BeautyApplication.getSQLHelper());
		// Channels returned for "1" are listed before those returned for "0". Positions in
		// channels match the list rows, which onItemClick relies on.
		channels.addAll(manage.getUserChannel("1"));
		channels.addAll(manage.getUserChannel("0"));

		lvChannel = (ListView) findViewById(R.id.lvChannel);
		lvChannel.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lvChannel.setAdapter(new ArrayAdapter<ChannelItemModel.Channel>(this, android.R.layout.simple_list_item_multiple_choice, channels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The root of the multiple-choice layout is a CheckedTextView. Its text is
				// replaced with the channel name instead of the default toString label.
				CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
				view.setText(channels.get(position).name);
				return view;
			}
		});
		for (int i = 0; i < channels.size(); i++) {
			lvChannel.setItemChecked(i, channels.get(i).selected == 1);
		}
		lvChannel.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In multiple-choice mode the ListView toggles the row before calling this listener, so
		// isItemChecked already holds the new state.
		channels.get(position).selected = lvChannel.isItemChecked(position) ? 1 : 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		manage.saveUserChannel(channels);
	}
}
