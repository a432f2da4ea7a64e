/*
 * Shows a list of order comments, each with the commenter's avatar, name, age range, gender icon,
 * rating, text, time and up to three pictures. The picture layout depends on the image count: none
 * hides the picture area, and one shows a single large picture in a view chosen by
 * image_size_type. Two or more fill a three-slot grid. Through setClick, tapping a picture opens
 * PicturePreviewActivity with that comment's URL list and the tapped slot index.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.order.OrderDetailCommentsModel;
import com.lz.beauty.compare.shop.support.ui.activity.PicturePreviewActivity;
import com.lz.beauty.compare.shop.support.utils.StringHelper;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<OrderDetailCommentsModel.OrderComment> list;
	private Context context;

	public OrderDetailAdapter(Context context, List<OrderDetailCommentsModel.OrderComment> list) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_detail_list_item, null);
			holder = new ViewHolder();
			holder.civAvatar = (CircleImageView) convertView.findViewById(R.id.civAvatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvAge = (TextView) convertView.findViewById(R.id.tvAge);
			holder.tvOrderContent = (TextView) convertView.findViewById(R.id.tvOrderContent);
			holder.tvClock = (TextView) convertView.findViewById(R.id.tvClock);
			holder.ivSex = (ImageView) convertView.findViewById(R.id.ivSex);
			holder.ivVertical = (ImageView) convertView.findViewById(R.id.ivVertical);
			holder.ivHorizontal = (ImageView) convertView.findViewById(R.id.ivHorizontal);
			holder.ivPicOne = (ImageView) convertView.findViewById(R.id.ivPicOne);
			holder.ivPicTwo = (ImageView) convertView.findViewById(R.id.ivPicTwo);
			holder.ivPicThree = (ImageView) convertView.findViewById(R.id.ivPicThree);
			holder.rbRating = (RatingBar) convertView.findViewById(R.id.rbRating);
			holder.rlPicGroup = (RelativeLayout) convertView.findViewById(R.id.rlPicGroup);
			holder.llPicGroup = (LinearLayout)convertView.findViewById(R.id.llPicGroup);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderDetailCommentsModel.OrderComment detail = list.get(position);		
		ImageLoader.getInstance().displayImage(detail.customer.avatar, holder.civAvatar, Utils.getImageOptions(R.drawable.xt_ico27));	
		String nickName = detail.customer.name;
		// Names that StringHelper reports as phone numbers are masked, keeping the first three
		// characters and everything from index 8 on. An 11-digit 12345678901 becomes 123*****901.
		if (StringHelper.getInstance().isPhoneNumber(nickName, true)) {
			nickName = nickName.substring(0, 3) + "*****" + nickName.substring(8);
		}
		holder.tvName.setText(nickName);
		holder.tvAge.setText(detail.customer.age_range);
		
		// Any gender other than exactly this string, including an empty one, shows the boy icon; a
		// null gender throws.
		if (detail.customer.gender.equals("女")) {
			holder.ivSex.setImageResource(R.drawable.girl);
		}else {
			holder.ivSex.setImageResource(R.drawable.boy);
		}
		holder.rbRating.setRating(detail.rating);
		holder.tvOrderContent.setText(detail.content);
		holder.tvClock.setText(detail.rating_time);
		// Each branch sets the visibility of every view it relies on, because rows are recycled
		// and may still carry another comment's layout.
		if (detail.images.size() == 0) {
			holder.rlPicGroup.setVisibility(View.GONE);
		} else if (detail.images.size() == 1) {
			holder.rlPicGroup.setVisibility(View.VISIBLE);
			holder.llPicGroup.setVisibility(View.GONE);
			OrderDetailCommentsModel.OrderComment.Image image = detail.images.get(0);
			// An image_size_type of "1" selects the vertical view; any other value uses the
			// horizontal one.
			if (image.image_size_type.equals("1")) {
				holder.ivVertical.setVisibility(View.VISIBLE);
				holder.ivHorizontal.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(image.image_url, holder.ivVertical,
						Utils.getImageOptions(R.drawable.default300));
				setClick(holder.ivVertical, 0, position);
			} else {
				holder.ivVertical.setVisibility(View.GONE);
				holder.ivHorizontal.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(image.image_url, holder.ivHorizontal,
						Utils.getImageOptions(R.drawable.default300));
				setClick(holder.ivHorizontal, 0, position);
			}
		} else {
			// The single-picture views are hidden so that only the grid shows.
			holder.rlPicGroup.setVisibility(View.VISIBLE);
			holder.llPicGroup.setVisibility(View.VISIBLE);
			holder.ivVertical.setVisibility(View.GONE);
			holder.ivHorizontal.setVisibility(View.GONE);

			// Slots are filled in order. A slot with no image becomes INVISIBLE rather than GONE,
			// so it keeps its space and the filled slots stay in fixed places. With two images,
			// slots one and two show and slot three is blank; images past the third do not appear
			// in the grid.
			for (int i = 0; i < 3; i++) {
				OrderDetailCommentsModel.OrderComment.Image image = null;
				if(detail.images.size()>i)
					image = detail.images.get(i);
				switch (i % 3) {
				case 0:
					if(image!=null){
						holder.ivPicOne.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(image.image_url, holder.ivPicOne,
								Utils.getImageOptions(R.drawable.default300));
						setClick(holder.ivPicOne, 0, position);
					}else{
						holder.ivPicOne.setVisibility(View.INVISIBLE);
					}
					
					break;
				case 1:
					if(image!=null){
						holder.ivPicTwo.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(image.image_url, holder.ivPicTwo,
								Utils.getImageOptions(R.drawable.default300));
						setClick(holder.ivPicTwo, 1, position);
					}else{
						holder.ivPicTwo.setVisibility(View.INVISIBLE);
					}
					
					break;
				case 2:
					if(image!=null){
						holder.ivPicThree.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(image.image_url, holder.ivPicThree,
								Utils.getImageOptions(R.drawable.default300));
						setClick(holder.ivPicThree, 2, position);
					}else{
						holder.ivPicThree.setVisibility(View.INVISIBLE);
					}
					
					break;
				}
			}
		}

		return convertView;
	}

	/**
	 * The comment is looked up by position at click time, so the preview gets whatever entry sits
	 * at that position when tapped. imageIndex is the slot number, which matches the image's place
	 * in that comment's image list.
	 */
	private void setClick(final ImageView imageview, final int imageIndex, final int position) {
		imageview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PicturePreviewActivity.class);
				intent.putExtra("image_index", imageIndex);
				intent.putStringArrayListExtra("image_urls", list.get(position).getUrls());
				context.startActivity(intent);
			}
		});
	}

	private class ViewHolder {
		private CircleImageView civAvatar;
		private TextView tvName, tvAge, tvClock;
		private TextView tvOrderContent;
		private ImageView ivSex;
		private ImageView ivVertical, ivHorizontal;
		private ImageView ivPicOne, ivPicTwo, ivPicThree;
		private RatingBar rbRating;
		private RelativeLayout rlPicGroup;
		private LinearLayout llPicGroup;
	}
}
