/*
 * Shows a privilege's name and its usage rules, both read as string extras ("name", "limitations")
 * from the launching Intent, under an action bar built with only its first icon enabled.
 */
package com.lz.beauty.compare.shop.support.ui.activity.privilege;

import android.os.Bundle;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

/**
 * 优惠规则页面
 */
public class PrivilegeDetailActivity extends BaseActivity {

	private TextView tvPrivilegeInfo;
	private TextView tvRule;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privilege_detail);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
				R.string.privilege_detail);
		
		init();
	}
	
	private void init(){
		tvPrivilegeInfo = (TextView) findViewById(R.id.tvPrivilegeInfo);
		tvRule = (TextView) findViewById(R.id.tvRule);
		
		tvPrivilegeInfo.setText(getIntent().getStringExtra("name"));
		// The rules text is prefixed with the R.string.point string; a missing "limitations" extra
		// appends the text "null".
		tvRule.setText(getString(R.string.point) + getIntent().getStringExtra("limitations"));
		
	}
}
