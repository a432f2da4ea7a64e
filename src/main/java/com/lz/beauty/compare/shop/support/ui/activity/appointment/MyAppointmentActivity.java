/*
 * Shows the logged-in customer's reservations in a pull-to-refresh list. If no account is stored,
 * it opens the login screen for a result, then either fetches the list or closes. Every resume
 * clears the rows and posts a request. processData parses the JSON reply with Gson and replaces
 * the rows, or hides the list when the reply has no items. The onRefresh flag links the pull
 * listener to processData and onFinish, so the refresh indicator is stopped once.
 */
package com.lz.beauty.compare.shop.support.ui.activity.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.appointment.MyAppointmentAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.appointment.MyAppointmentModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyAppointmentActivity extends BaseActivity{
	
	private RefreshableView refreshableView;
	
	private ListView lvAppointment;
	private List<MyAppointmentModel.MyAppointment> list;
	private MyAppointmentAdapter adapter;
	private MyAppointmentModel model;
	
	/**
	 * Set by the pull listener and cleared by whichever of processData or onFinish sees it first,
	 * so finishRefreshing runs once per pull.
	 */
	private boolean onRefresh = false;
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle arg0){
		super.onCreate(arg0);
		setContentView(R.layout.activity_my_appointment);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.my_appointment);
		init();
	}
	
	/**
	 * With no stored account, nothing is posted; onActivityResult takes over after login. The
	 * trailing 0 tags the request, and processData here does not branch on it.
	 */
	private void getResponse(boolean show){
		if (PrefController.getAccount()==null)
			startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
		else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("customer_id", PrefController.getAccount().getCustomer_id());
			HttpRequestClient.doPost(this, "https://www.shop.example/merchants/api/front/1.9/customers/reservations", params, this, 0);
		}
	}
	
	private void init(){
		refreshableView = (RefreshableView) findViewById(R.id.rvRefresh);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				onRefresh = true;
				// Posting runs the fetch on a later turn of the handler's message loop instead of
				// inside the pull callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						getResponse(false);
					}
				});
			}
		});
		lvAppointment = (ListView) findViewById(R.id.lvAppointment);
		lvAppointment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// The reservation id is read from the tag on the row's tvStatus view; a non-String
				// tag would throw ClassCastException here.
				startActivity(new Intent(MyAppointmentActivity.this, AppointmentDetailActivity.class).putExtra("reservation_id", (String)arg1.findViewById(R.id.tvStatus).getTag()));
			}
		});
		list = new ArrayList<MyAppointmentModel.MyAppointment>();
		adapter = new MyAppointmentAdapter(this, list);
		lvAppointment.setAdapter(adapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the login screen is started for a result, so a cancelled login closes this screen,
		// which cannot load anything without an account.
		if (resultCode==RESULT_OK)
			getResponse(false);
		else
			finish();
	};
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rows are dropped before the request so that returning to this screen does not show stale
		// reservations while the reply is pending.
		list.clear();
		adapter.notifyDataSetChanged();
		getResponse(true);
	};
	
	@Override
	public void onHttpStart(){
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T paramObject, boolean paramBoolean, int paramInt) {
		if(onRefresh){
			onRefresh = false;
			refreshableView.finishRefreshing();
			list.clear();
		}
		
		JSONObject response = null;
		if (paramObject!=null){
			try {
				// A reply that fails to parse leaves response null, so the list and its visibility
				// stay as they are.
				response = new JSONObject(paramObject.toString());	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (response!=null){
			model = new Gson().fromJson(response.toString(), MyAppointmentModel.class);
			// An empty or missing item list hides the whole refreshable view, list included,
			// instead of showing an empty list.
			if (model.getAddObj()==null || model.getAddObj().size()==0){
				refreshableView.setVisibility(View.GONE);
			}else{
				refreshableView.setVisibility(View.VISIBLE);
				list.clear();		// 每次返回全部预约
				list.addAll(model.getAddObj());
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onFinish(int paramInt) {
		super.onFinish(paramInt);
		try {
			// Covers replies that never reach processData, so a pull still stops its spinner on
			// error.
			if (onRefresh) {
				onRefresh = false;
				refreshableView.finishRefreshing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
