/*
 * Renders a product's picture-and-text description as a list. Each entry, chosen by
 * description_type, is either a picture scaled to the full screen width or a trimmed block of
 * text. The screen width is read once in the constructor, which requires the context to be a
 * BaseActivity.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.order.OrderPicTextDetailModel.Description;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderPicTextDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Description> list;
	private float widthPixels;

	public OrderPicTextDetailAdapter(Context context, List<Description> data) {
		this.inflater = LayoutInflater.from(context);
		this.list = data;
		DisplayMetrics dm = new DisplayMetrics();
		
		((BaseActivity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
	}

	@Override
	public int getCount() {
		return list.size();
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_pic_text_item, null);
			holder = new ViewHolder();
			holder.tvDetailText = (TextView) convertView.findViewById(R.id.tvDetailText);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Description description = list.get(position);// 图文详情类型 ：0图，其余为文字
		if (description.description_type .equals("0")) {
			holder.tvDetailText.setVisibility(View.GONE);
			holder.ivPic.setVisibility(View.VISIBLE);
			try {
				// The height keeps the image's aspect ratio at screen width; for example, a width
				// of 1080 with an 800×600 image gives 1080×600/800 = 810. If either dimension
				// fails to parse, the exception is only logged and the row keeps whatever height
				// its recycled view had.
				int height = (int)(widthPixels*Integer.parseInt(description.image_height)/Integer.parseInt(description.image_width));
				holder.ivPic.getLayoutParams().height = height;
			} catch (Exception e) {
				e.printStackTrace();
			}

			ImageLoader.getInstance().displayImage(description.image_url, holder.ivPic,
					Utils.getImageOptions(R.drawable.empty));

		} else {
			holder.tvDetailText.setVisibility(View.VISIBLE);
			holder.ivPic.setVisibility(View.GONE);
			// The content is trimmed, so it must not be null for text entries.
			holder.tvDetailText.setText(description.content.trim());
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView tvDetailText;
		private ImageView ivPic;
	}
}
