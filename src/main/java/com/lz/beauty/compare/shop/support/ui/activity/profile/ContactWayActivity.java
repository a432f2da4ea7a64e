/*
 * Shows a contact screen whose three rows each open an email draft to a different address from
 * string resources, with a fixed subject, and whose call icon opens the phone dialer. init
 * registers the activity as click listener on all four views, so every tap goes to onClick, which
 * first lets BaseActivity handle the click and then branches on the view id.
 */
package com.lz.beauty.compare.shop.support.ui.activity.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

public class ContactWayActivity extends BaseActivity {
	
	private LinearLayout llTuiguang,llHezuo,llZhichi;
	private ImageView ivCall;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_way);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.contact_way);
		init();
	}
	
	private void init(){
		llTuiguang = (LinearLayout) findViewById(R.id.llTuiguang);
		llHezuo = (LinearLayout) findViewById(R.id.llHezuo);
		llZhichi = (LinearLayout) findViewById(R.id.llZhichi);
		ivCall = (ImageView) findViewById(R.id.ivCall);
		
		// Passing this works because BaseActivity provides the onClick that this class overrides.
		llTuiguang.setOnClickListener(this);
		llHezuo.setOnClickListener(this);
		llZhichi.setOnClickListener(this);
		ivCall.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.llTuiguang:
			// The address comes from a resource, so changing it needs no code change; "mailto:"
			// plus the address makes the URI.
			Uri uri = Uri.parse("mailto:"+getString(R.string.mail_tuiguang));
			// ACTION_SENDTO with a mailto URI is matched only by apps that handle email, not by
			// general share targets.
			Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
			intent.putExtra(Intent.EXTRA_SUBJECT, "市场推广咨询");
			// createChooser asks the user to pick a mail app each time, rather than using a
			// remembered default.
			startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
			break;
		case R.id.llHezuo:
			// uri and intent were declared in the first case and are reused here, since all cases
			// share one switch scope.
			uri = Uri.parse("mailto:"+getString(R.string.mail_qudao));
			intent = new Intent(Intent.ACTION_SENDTO,uri);
			intent.putExtra(Intent.EXTRA_SUBJECT, "渠道合作咨询");
			startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
			break;
		case R.id.llZhichi:
			uri = Uri.parse("mailto:"+getString(R.string.mail_service));
			intent = new Intent(Intent.ACTION_SENDTO,uri);
			intent.putExtra(Intent.EXTRA_SUBJECT, "售后支持咨询");
			startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
			break;
		case R.id.ivCall:
			// ACTION_DIAL only fills in the number in the dialer, so no call starts without the
			// user's tap and no call permission is needed.
			intent = new Intent(Intent.ACTION_DIAL);  
			Uri data = Uri.parse("tel:" + "4000000000");  
			intent.setData(data);  
			startActivity(intent);  
			break;
		default:
			break;
		}
	}
}
