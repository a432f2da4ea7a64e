/*
 * Shows the user's points screen: after the layout and action bar are set, init finds the points
 * labels, the rule link and a list, underlines the rule link, and fills the list through a
 * MyPointsAdapter built from this activity.
 */
package com.lz.beauty.compare.shop.support.ui.activity.point;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.point.MyPointsAdapter;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

public class MyPointsActivity extends BaseActivity {
	private TextView tvAllPoints, tvCheckRule, tvUsedPoints, tvUnusedPoints;
	private ListView lvMyPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_points);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
				R.string.my_points);
		init();
	}

	private void init() {
		tvAllPoints = (TextView) findViewById(R.id.tvAllPoints);
		tvCheckRule = (TextView) findViewById(R.id.tvCheckRule);
		tvUsedPoints = (TextView) findViewById(R.id.tvUsedPoints);
		tvUnusedPoints = (TextView) findViewById(R.id.tvUnusedPoints);
		lvMyPoints = (ListView) findViewById(R.id.lvMyPoints);

		// setFlags replaces every paint flag with the underline flag alone, which clears
		// anti-aliasing, so the next call turns it back on; swapping the two calls would leave the
		// text jagged.
		tvCheckRule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvCheckRule.getPaint().setAntiAlias(true);

		lvMyPoints.setAdapter(new MyPointsAdapter(this));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

}
