/*
 * Lists items that can be bought with points, under four category labels. Each label's tap reaches
 * onClick, which calls setTab so the tapped label takes color A1 and the other three take B4.
 * Tapping any list row opens ExchangeDetailActivity. The list adapter is set once in init and is
 * not changed by the label taps.
 */
package com.lz.beauty.compare.shop.support.ui.activity.point;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.point.PointsExchangeAdapter;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

/**
 * 积分兑换列表
 */
public class PointsExchangeActivity extends BaseActivity {
	private TextView tvAll, tvGroupBuy, tvDishs, tvDiscountCoupon;
	private ListView lvCredits;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credits_exchange);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
				R.string.points_exchange);
		init();
	}

	private void init() {
		tvAll = (TextView) findViewById(R.id.tvAll);
		tvGroupBuy = (TextView) findViewById(R.id.tvGroupBuy);
		tvDishs = (TextView) findViewById(R.id.tvDishs);
		tvDiscountCoupon = (TextView) findViewById(R.id.tvDiscountCoupon);
		lvCredits = (ListView) findViewById(R.id.lvCredits);

		tvAll.setOnClickListener(this);
		tvGroupBuy.setOnClickListener(this);
		tvDishs.setOnClickListener(this);
		tvDiscountCoupon.setOnClickListener(this);

		lvCredits.setAdapter(new PointsExchangeAdapter(this));

		lvCredits.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The Intent carries no extras, so the detail screen is not told which row's
				// position or id was tapped.
				startActivity(new Intent(PointsExchangeActivity.this,
						ExchangeDetailActivity.class));
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each case lists colors in label order; for example, tapping tvDishs calls setTab(B4, B4,
		// A1, B4), so only the third label turns A1.
		switch (v.getId()) {
		case R.id.tvAll:
			setTab(R.color.A1, R.color.B4, R.color.B4, R.color.B4);
			break;
		case R.id.tvGroupBuy:
			setTab(R.color.B4, R.color.A1, R.color.B4, R.color.B4);
			break;
		case R.id.tvDishs:
			setTab(R.color.B4, R.color.B4, R.color.A1, R.color.B4);
			break;
		case R.id.tvDiscountCoupon:
			setTab(R.color.B4, R.color.B4, R.color.B4, R.color.A1);
			break;
		}
	}

	/**
	 * Expects at least four color resource ids, in the order all, group buy, dishes, coupon; fewer
	 * throws ArrayIndexOutOfBoundsException and any beyond four are ignored.
	 */
	private void setTab(int... colorIds) {
		tvAll.setTextColor(ResLoader.getColor(colorIds[0]));
		tvGroupBuy.setTextColor(ResLoader.getColor(colorIds[1]));
		tvDishs.setTextColor(ResLoader.getColor(colorIds[2]));
		tvDiscountCoupon.setTextColor(ResLoader.getColor(colorIds[3]));
	}
}
