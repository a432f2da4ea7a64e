/*
 * Shows one notification's title, comment text and elapsed-time text. It takes all three from
 * intent extras named "title", "comments" and "timeAgo", with no request of its own.
 */
package com.lz.beauty.compare.shop.support.ui.activity.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

/**
 * 通知详情
 */
public class NotificationDetailActivity extends BaseActivity{

	private TextView tvTitle,tvComments,tvTimeAgo;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_notification_detail);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.notification_detail);
		init();
	}
	
	private void init(){
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvComments = (TextView)findViewById(R.id.tvComments);
		tvTimeAgo = (TextView)findViewById(R.id.tvTimeAgo);
		
		// The caller must put these extras on the intent, since this screen does not fetch the
		// notification itself.
		tvTitle.setText(getIntent().getStringExtra("title"));
		tvComments.setText(getIntent().getStringExtra("comments"));
		tvTimeAgo.setText(getIntent().getStringExtra("timeAgo"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
}
