/*
 * Binds the user's own topics into rows that show the title, author nickname, post time and visit
 * count. The adapter sets no click listener. Instead, the title view's tag holds the article id as
 * a String and the author view's tag holds channel_id, so click handling elsewhere can read them
 * from the row's views.
 */
package com.lz.beauty.compare.shop.support.adapter.found;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.found.TopicModel;

import java.util.List;

/**
 * 我的帖子：标题带帖子ID，作者带频道ID，供点击时打开帖子
 */
public class TopicAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<TopicModel.MyTopic> list;

	public TopicAdapter(Context c, List<TopicModel.MyTopic> list) {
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
		// Views are found once per inflated row and then reused from the ViewHolder stored in the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.topic_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvVisits = (TextView) convertView.findViewById(R.id.tvVisits);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TopicModel.MyTopic topic = list.get(position);
		holder.tvTitle.setText(topic.title);
		// The tag is stored as a String, so readers must cast it to String and not to a number.
		holder.tvTitle.setTag(String.valueOf(topic.article_id));
		// When a topic has no customer, the author name is shown empty instead of failing.
		holder.tvName.setText(topic.customer == null ? "" : topic.customer.nickname);
		holder.tvName.setTag(topic.channel_id);
		holder.tvTime.setText(topic.post_time);
		// Converted to text first, because setText given an int looks it up as a string resource
		// id.
		holder.tvVisits.setText(String.valueOf(topic.visits_count));
		return convertView;
	}

	class ViewHolder {
		public TextView tvTitle;// 标题
		public TextView tvName;// 发帖人
		public TextView tvTime;// 发帖时间
		public TextView tvVisits;// 浏览数
	}
}
