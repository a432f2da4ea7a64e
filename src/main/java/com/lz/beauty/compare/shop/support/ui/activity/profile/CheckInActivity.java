/*
 * Shows the check-in screen: onCreate inflates its layout, sets the action bar title to the
 * check-in string, then has init look up the tip, day-count, credit and score views. Those views
 * are only looked up here, and onClick passes clicks straight to BaseActivity.
 */
package com.lz.beauty.compare.shop.support.ui.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

public class CheckInActivity extends BaseActivity {

	private TextView tvTips,tvConsecutiveDays,tvTotalDays,tvCredits,tvScoreTip;
	private ImageView ivToCheck;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_in);
		// Call it after setContentView, so that the action bar views it may touch already exist.
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.check_in);
		init();
	}
	
	/**
	 * Must run after setContentView; before that, findViewById finds nothing and returns null.
	 */
	private void init(){
		ivToCheck = (ImageView) findViewById(R.id.ivToCheck);
		tvTips = (TextView) findViewById(R.id.tvTips);
		tvConsecutiveDays = (TextView) findViewById(R.id.tvConsecutiveDays);
		tvTotalDays = (TextView) findViewById(R.id.tvTotalDays);
		tvCredits = (TextView) findViewById(R.id.tvCredits);
		tvScoreTip = (TextView) findViewById(R.id.tvScoreTip);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
