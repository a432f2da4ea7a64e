/*
 * Shows categories as icon-and-name rows. A tap puts the category's entity_id in the "entityId"
 * extra and hands it, along with the category's app_page_id, to Jump2Page.startActivity to open
 * the matching page. Row views are recycled through a ViewHolder kept in the view tag.
 */
package com.lz.beauty.compare.shop.support.adapter.appointment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.order.ClassifyModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 分类列表，点选后跳到分类对应的页面
 */
public class ClassifyAdapter extends BaseAdapter {
	/**
	 * Cast to BaseActivity in the click handler, so the adapter must be created with a
	 * BaseActivity.
	 */
	private Context context;
	private LayoutInflater inflater;
	private List<ClassifyModel.Classify> list;

	public ClassifyAdapter(Context c, List<ClassifyModel.Classify> list) {
		context = c;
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
		// A new row is inflated and its views are cached in a holder. A recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.classify_item, null);
			holder = new ViewHolder();
			holder.ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
			holder.tvCategoryName = (TextView) convertView.findViewById(R.id.tvCategoryName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ClassifyModel.Classify classify = list.get(position);
		// The icon is loaded asynchronously by the ImageLoader set up in BeautyApplication, using
		// options that Utils builds from R.drawable.empty.
		ImageLoader.getInstance().displayImage(classify.logo, holder.ivLogo, Utils.getImageOptions(R.drawable.empty));
		holder.tvCategoryName.setText(classify.category_name);
		// The listener is set again on every bind, so a recycled row opens the category it
		// currently shows rather than an earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("entityId", classify.entity_id);
				Jump2Page.startActivity(classify.app_page_id, (BaseActivity) context, intent, false, 0);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public ImageView ivLogo;// 分类图标
		public TextView tvCategoryName;// 分类名称
	}
}
