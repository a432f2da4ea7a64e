/*
 * Shows a full-screen gallery that can be swiped. One ImageView is built for each URL in the
 * image_urls extra and placed in a ViewPager through AdvAdapter, starting at image_index. Tapping
 * any picture closes the screen.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.home.AdvAdapter;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览：左右滑动查看image_urls，从image_index开始
 */
public class PicturePreviewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_preview);
		List<String> urls = getIntent().getStringArrayListExtra("image_urls");
		List<View> pics = new ArrayList<View>();
		// A missing extra leaves the pager empty instead of failing.
		if (urls != null) {
			for (String url : urls) {
				ImageView iv = new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setTag(url);
				// The activity is the click listener, so a tap on any image reaches onClick and
				// ends the preview.
				iv.setOnClickListener(this);
				ImageLoader.getInstance().displayImage(url, iv, Utils.getImageOptions(R.drawable.default300));
				pics.add(iv);
			}
		}
		ViewPager vpPicture = (ViewPager) findViewById(R.id.vpPicture);
		vpPicture.setAdapter(new AdvAdapter(pics));
		// Defaults to the first picture when image_index is absent.
		vpPicture.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}

	@Override
	public void onClick(View v) {
		// 点击图片关闭预览
		finish();
	}
}
