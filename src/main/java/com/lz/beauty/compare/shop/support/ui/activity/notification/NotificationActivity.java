/*
 * Shows the list of notification types. onCreate binds an empty list to the adapter, then posts
 * one request. processData parses the reply with Gson and appends its entries to that same list,
 * so the adapter shows them after notifyDataSetChanged. Tapping a row zeroes that type's unread
 * count in the "notification" preferences and opens NotificationListActivity for the type.
 */
package com.lz.beauty.compare.shop.support.ui.activity.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.notification.NotificationAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.notification.NotificationModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息通知
 */
public class NotificationActivity extends BaseActivity{

	private ListView lvNotification;
	private NotificationAdapter adapter;
	/**
	 * The adapter holds this same list by reference and processData fills it, so it must not be
	 * reassigned after init.
	 */
	private List<NotificationModel.MyNotification> list;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_notification);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,R.string.notification);
		// init must run before the request so the list and adapter exist when processData appends
		// the reply.
		init();
		getResponse();
	}
	
	private void init(){
		lvNotification = (ListView)findViewById(R.id.lvNotification);
		list = new ArrayList<>();
		adapter = new NotificationAdapter(this, list);
		lvNotification.setAdapter(adapter);
		lvNotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 清除该类型的未读计数
				PrefController.sharedPref("notification")
				.edit().putInt(view.findViewById(R.id.tvItemName).getTag().toString(), 0).commit();
				// The tag on the row's tvItemName carries the type id and must be an Integer; its
				// string form is also the preference key cleared above.
				startActivity(new Intent(NotificationActivity.this, NotificationListActivity.class).putExtra("notice_type_id", ((Integer)view.findViewById(R.id.tvItemName).getTag()).intValue()));
			}
		});
	}

	private void getResponse(){
		HttpRequestClient.doPost(this, "http://www.shop.example/merchants/api/front/1.9/notices/types", null, this, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Redraws the rows on return, for example after the user comes back from a type's list
			// screen.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T paramObject, boolean paramBoolean, int paramInt) {
		// A reply that does not become a JSON object is ignored, leaving the list empty.
		JSONObject result = Utils.toJson(paramObject);
		if(result != null){
			try {
				NotificationModel model = new Gson().fromJson(result.toString(), NotificationModel.class);
				// A missing or empty addObj leaves both the list and the view unchanged.
				if(model.getAddObj() == null || model.getAddObj().size() == 0)return;
				list.addAll(model.getAddObj());
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
