/*
 * Shows the user's exchange records as a list: onCreate inflates the layout and sets the action
 * bar, then init finds the ListView and gives it a MyExchangeAdapter built from this activity.
 */
package com.lz.beauty.compare.shop.support.ui.activity.point;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.point.MyExchangeAdapter;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

public class MyExchangeActivity extends BaseActivity {
	private ListView lvMyExchange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_exchange);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
				R.string.my_exchange);
		init();
	}

	private void init() {
		lvMyExchange = (ListView) findViewById(R.id.lvMyExchange);

		lvMyExchange.setAdapter(new MyExchangeAdapter(this));
	}

	@Override
	public void onClick(View v) {
		// Defers to the base class and adds nothing for this screen.
		super.onClick(v);
	}

}
