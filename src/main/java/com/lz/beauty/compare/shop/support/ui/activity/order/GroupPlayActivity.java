/*
 * Builds a screen that sets its layout and action bar, then sizes one image view and loads a
 * bundled drawable into it.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GroupPlayActivity extends BaseActivity{

	private ImageView ivPic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_play);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.play_detail);
		
		ivPic = (ImageView) findViewById(R.id.ivPic);
		LayoutParams lp = ivPic.getLayoutParams();
		// Height is the first value from Utils.getDensity scaled by 2319/1080, truncated to int;
		// for example, 720 gives 1546 and 1080 gives 2319.
		lp.height = (int) (2319.0F*Utils.getDensity(this)[0]/1080.0F);
		ImageLoader.getInstance().displayImage("drawable://"+R.drawable.groupplay, ivPic);
	}
}
