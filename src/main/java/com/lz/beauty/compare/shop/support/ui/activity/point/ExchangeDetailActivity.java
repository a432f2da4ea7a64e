/*
 * Shows the detail screen for one points-exchange item: onCreate inflates the layout and sets up
 * the action bar with its title string, then init looks up the text, image and button views and
 * sends the exchange button's taps to this activity's onClick.
 */
package com.lz.beauty.compare.shop.support.ui.activity.point;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

/**
 * 兑换详情
 */
public class ExchangeDetailActivity extends BaseActivity {
	private TextView tvTitle, tvAmount, tvPart, tvSurplusNum, tvFinishTime,
			tvAlreadyExchange, tvDetail;
	private ImageView ivPic;
	private Button btnExchange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_detail);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
				R.string.exchange_detail);
		// init must run after setContentView, because findViewById searches the layout that call
		// inflated; called earlier, each lookup would return null.
		init();
	}

	private void init() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvPart = (TextView) findViewById(R.id.tvPart);
		tvSurplusNum = (TextView) findViewById(R.id.tvSurplusNum);
		tvFinishTime = (TextView) findViewById(R.id.tvFinishTime);
		tvAlreadyExchange = (TextView) findViewById(R.id.tvAlreadyExchange);
		tvDetail = (TextView) findViewById(R.id.tvDetail);
		ivPic = (ImageView) findViewById(R.id.ivPic);
		btnExchange = (Button) findViewById(R.id.btnExchange);

		// Passing this works because the activity, through BaseActivity, is a
		// View.OnClickListener.
		btnExchange.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The base class sees every click first; this switch has only a default branch.
		switch (v.getId()) {
		default:
			break;
		}
	}

}
