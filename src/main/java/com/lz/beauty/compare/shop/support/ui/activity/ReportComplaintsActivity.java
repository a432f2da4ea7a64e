/*
 * Lets a logged-in user report an article under one of six complaint categories. Tapping a
 * category highlights it and stores its index in selType. Tapping the action-bar submit text
 * checks that a category is chosen and that an account is stored, otherwise it shows a prompt or
 * opens login. The choice is then posted with the customer and article ids, and processData turns
 * the JSON reply into either a success toast and closing the screen, or a failure toast.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 举报投诉
 */
public class ReportComplaintsActivity extends BaseActivity {

	private TextView actionRightText;
	private TextView tvYinhui,tvGuanggao,tvMingan,tvChaoxi,tvBanquan,tvSaorao;
	private String articleId;
	/**
	 * -1 means no category is picked yet; 0 to 5 follow the option order in onClick, and the value
	 * is sent as complaint_type.
	 */
	private int selType = -1; //选中的状态    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_complaints);
		
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
                R.string.report_complaints);
        
        // If the launching Intent lacks this extra, articleId stays null and is posted as null.
        articleId = getIntent().getStringExtra("article_id");
        init(); 
	}

	private void init() {
		actionRightText = (TextView) findViewById(R.id.actionRightText);
		actionRightText.setVisibility(View.VISIBLE);
		tvYinhui = (TextView) findViewById(R.id.tvYinhui);
		tvGuanggao = (TextView) findViewById(R.id.tvGuanggao);
		tvMingan = (TextView) findViewById(R.id.tvMingan);
		tvChaoxi = (TextView) findViewById(R.id.tvChaoxi);
		tvBanquan = (TextView) findViewById(R.id.tvBanquan);
		tvSaorao = (TextView) findViewById(R.id.tvSaorao);
		
		actionRightText.setText("提交");
		// The activity itself listens for all seven views, so onClick tells them apart by view id.
		actionRightText.setOnClickListener(this);
		tvYinhui.setOnClickListener(this);
		tvGuanggao.setOnClickListener(this);
		tvMingan.setOnClickListener(this);
		tvChaoxi.setOnClickListener(this);
		tvBanquan.setOnClickListener(this);
		tvSaorao.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only option views change the highlight, so tapping submit keeps the current selection
		// shown.
		if (v != actionRightText) changeStatus(v);
		switch (v.getId()) {
		case R.id.tvYinhui:
			// For example, tapping tvMingan sets selType to 2 and highlights only that view.
			selType = 0;
			break;
		case R.id.tvGuanggao:
			selType = 1;
			break;
		case R.id.tvMingan:
			selType = 2;
			break;
		case R.id.tvChaoxi:
			selType = 3;
			break;
		case R.id.tvBanquan:
			selType = 4;
			break;
		case R.id.tvSaorao:
			selType = 5;
			break;
		case R.id.actionRightText://提交
			if(selType == -1){//未选中状态
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请选择举报类型");
			}else{
				// Without a stored account nothing is posted; selType keeps the user's choice
				// while login runs.
				if (PrefController.getAccount() == null) {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
							"请登录");
					startActivityForResult(new Intent(this,
							LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
					return;
				}
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("customer_id", PrefController.getAccount()
						.getCustomer_id());
				params.put("article_id", articleId);
				params.put("complaint_type", selType);
				// The activity is passed as the response callback, so the reply arrives in
				// processData.
				HttpRequestClient.doPost(
						this,
						"http://www.merchant-shop.example/merchants/api/front/1.9/report/complaints", params,
						this, 0);
			}
			break;
		}
		
	}
	
	/**改变选项的背景状态*/
	private void changeStatus(View v){
		// B1 marks the tapped option and E resets every other one, so at most one option looks
		// selected.
		tvYinhui.setBackgroundResource(v==tvYinhui?R.color.B1:R.color.E);
		tvGuanggao.setBackgroundResource(v==tvGuanggao?R.color.B1:R.color.E);
		tvMingan.setBackgroundResource(v==tvMingan?R.color.B1:R.color.E);
		tvChaoxi.setBackgroundResource(v==tvChaoxi?R.color.B1:R.color.E);
		tvBanquan.setBackgroundResource(v==tvBanquan?R.color.B1:R.color.E);
		tvSaorao.setBackgroundResource(v==tvSaorao?R.color.B1:R.color.E);
	}
	
	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}
	
	@Override
	public <T> void processData(T data, boolean isCache, int requestType) {
		JSONObject jsonObject = null;
		// A null or non-JSON reply leaves jsonObject null, which leads to the failure toast below.
		if(data!=null){
			try {
				jsonObject = new JSONObject(data.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			// Only error_code 0 counts as success; a missing error_code throws, and the catch
			// shows the failure toast.
			if (jsonObject != null && jsonObject.getInt("error_code") == 0) {
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "您的举报已提交");
				finish();
				return;
			}
			ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
					"举报提交失败");
		} catch (Exception e) {
			ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
					"举报提交失败");
			e.printStackTrace();
		}
	}
}
