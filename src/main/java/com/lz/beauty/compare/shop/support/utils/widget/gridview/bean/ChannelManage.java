/*
 * Stores forum channels in a channel table of an SQLHelper database, with each row holding the
 * channel's JSON, its place in the server list and a selected flag. getManage returns one shared
 * instance per helper and creates the table if it is missing. initData replaces the rows from a
 * server list while carrying over existing selections. getUserChannel reads one selection group
 * back in order, and saveUserChannel writes the flags. The methods are synchronized on the
 * instance so that reads and rewrites do not interleave.
 */
package com.lz.beauty.compare.shop.support.utils.widget.gridview.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.db.SQLHelper;
import com.lz.beauty.compare.shop.support.model.found.ChannelItemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 论坛频道：保存服务器下发的频道及用户的选择(selected: 1已选，0未选)
 */
public class ChannelManage {
	private static ChannelManage manage;
	private final SQLHelper helper;

	private ChannelManage(SQLHelper helper) {
		this.helper = helper;
		helper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS channel(channel_id INTEGER PRIMARY KEY, "
				+ "orderId INTEGER, selected INTEGER, data VARCHAR)");
	}

	public static synchronized ChannelManage getManage(SQLHelper helper) {
		// A different helper replaces the shared instance, so a caller passing another helper gets
		// a manager bound to it.
		if (manage == null || manage.helper != helper) {
			manage = new ChannelManage(helper);
		}
		return manage;
	}

	/**
	 * 用服务器的频道列表更新本地：已有的频道保留用户的选择，新频道用服务器的默认选择，服务器已删除的频道移除
	 */
	public synchronized void initData(List<ChannelItemModel.Channel> channels) {
		Map<Integer, Integer> selections = new HashMap<Integer, Integer>();
		SQLiteDatabase db = helper.getWritableDatabase();
		// Selections are read before the rows are deleted, so they survive the rewrite.
		Cursor c = db.rawQuery("SELECT channel_id, selected FROM channel", null);
		while (c.moveToNext()) {
			selections.put(c.getInt(0), c.getInt(1));
		}
		c.close();
		// The delete and the reinsert run in one transaction; if anything throws, ending without
		// setTransactionSuccessful rolls back and the old rows stay. Example: stored {5: 1, 7: 0}
		// and server list [5 with default 0, 9 with default 1] give 5 (order 0, selected 1) and 9
		// (order 1, selected 1), and 7 is gone.
		db.beginTransaction();
		try {
			db.delete("channel", null, null);
			for (int i = 0; i < channels.size(); i++) {
				ChannelItemModel.Channel channel = channels.get(i);
				Integer selected = selections.get(channel.channel_id);
				ContentValues cv = new ContentValues();
				cv.put("channel_id", channel.channel_id);
				cv.put("orderId", i);
				cv.put("selected", selected != null ? selected : channel.selected);
				cv.put("data", new Gson().toJson(channel));
				db.insert("channel", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * @param selected "1"用户已选的频道，"0"未选的频道
	 */
	public synchronized List<ChannelItemModel.Channel> getUserChannel(String selected) {
		List<ChannelItemModel.Channel> list = new ArrayList<ChannelItemModel.Channel>();
		Cursor c = helper.getWritableDatabase().rawQuery(
				"SELECT data, selected FROM channel WHERE selected=? ORDER BY orderId", new String[] { selected });
		while (c.moveToNext()) {
			ChannelItemModel.Channel channel = new Gson().fromJson(c.getString(0), ChannelItemModel.Channel.class);
			// The stored flag overrides the selected value saved in the JSON, because later saves
			// update only this column.
			channel.selected = c.getInt(1);
			list.add(channel);
		}
		c.close();
		return list;
	}

	/**
	 * 保存用户对频道的选择
	 */
	public synchronized void saveUserChannel(List<ChannelItemModel.Channel> channels) {
		SQLiteDatabase db = helper.getWritableDatabase();
		for (ChannelItemModel.Channel channel : channels) {
			ContentValues cv = new ContentValues();
			cv.put("selected", channel.selected);
			// Only the selected column changes; an id that is no longer in the table matches no
			// row and is skipped without error.
			db.update("channel", cv, "channel_id=?", new String[] { String.valueOf(channel.channel_id) });
		}
	}
}
