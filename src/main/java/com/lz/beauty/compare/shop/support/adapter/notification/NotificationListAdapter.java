/*
 * Binds the notifications of one category into rows showing the sender, title, content and sent
 * time. It sets no click listener. Instead, each text view carries an id in its tag for click
 * handling elsewhere: app_page_id on the sender view, article_id on the title, channel_id on the
 * content and comment_id on the time.
 */
package com.lz.beauty.compare.shop.support.adapter.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.notification.NotificationListModel;

import java.util.List;

/**
 * 某类消息的列表：各控件带上打开消息所需的ID(帖子、频道、评论、页面)
 */
public class NotificationListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<NotificationListModel.Notification> list;

	public NotificationListAdapter(Context c, List<NotificationListModel.Notification> list) {
		inflater = LayoutInflater.from(c);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows cache their four TextViews in a ViewHolder stored as the view tag, and recycled
		// rows take the views back from it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notification_list_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvCommentTitle = (TextView) convertView.findViewById(R.id.tvCommentTitle);
			holder.tvComments = (TextView) convertView.findViewById(R.id.tvComments);
			holder.tvTimeAgo = (TextView) convertView.findViewById(R.id.tvTimeAgo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NotificationListModel.Notification notification = list.get(position);
		// The sender goes into tvTitle and the notification title into tvCommentTitle, so the view
		// names do not match the fields they show.
		holder.tvTitle.setText(notification.sender);
		// All four tags are rewritten on every bind, so a recycled row never keeps the ids of the
		// row it showed before.
		holder.tvTitle.setTag(notification.app_page_id);
		holder.tvCommentTitle.setText(notification.title);
		holder.tvCommentTitle.setTag(notification.article_id);
		holder.tvComments.setText(notification.content);
		holder.tvComments.setTag(notification.channel_id);
		holder.tvTimeAgo.setText(notification.sent_time);
		holder.tvTimeAgo.setTag(notification.comment_id);
		return convertView;
	}

	class ViewHolder {
		public TextView tvTitle;// 发送者
		public TextView tvCommentTitle;// 标题
		public TextView tvComments;// 内容
		public TextView tvTimeAgo;// 发送时间
	}
}
