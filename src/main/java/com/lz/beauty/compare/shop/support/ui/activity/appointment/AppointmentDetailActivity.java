/*
 * Loads one reservation, named by the reservation_id intent extra, with request code 0 and fills
 * the detail views. The response also sets what the bottom button does: delete (code 2), cancel
 * (code 1), or hide it and show the success panel with order buttons. Cancel and delete responses
 * close the screen when the server confirms. onResume recounts the cart badge from
 * PrefController.getOrderCar, and the action bar's right button dials the shop.
 */
package com.lz.beauty.compare.shop.support.ui.activity.appointment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.appointment.AppointmentDetailModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *项目名称：support
 *类描述：预约详情
 */
public class AppointmentDetailActivity extends BaseActivity{

	private TextView tvAppointmentStatus; //预约状态
	private TextView tvAppointmentTime;	// 提交时间
	private TextView tvAppointmentNum;	//预约号
	private TextView tvAppointmentShop;	//预约分店
	private TextView tvArriveTime;		//到达时间
	private TextView tvEstimatedNum;	//预计人数
	private TextView tvContacts;		//联系人
	private TextView tvContactsPhone;	// 联系电话
	private TextView tvLeaveMsg;		//留言
	private Button btnConfirm;			//删除或取消
	private LinearLayout llAppointmentSucc;		//预约成功
	private Button btnGetOrder;
	private Button btnHasOrder;
	private Button btnCancelAppointment;

	private TextView tvOrderNum;
	private AppointmentDetailModel model;
	
	/**
	 * Rebuilt in every onResume from the stored cart, so the badge reflects changes made on other
	 * screens.
	 */
	private List<OrderListModel.Order> saveOrders;
	private int numInCar = 0;
	
	/**
	 * The reservation_id extra, sent with the details, cancel and delete requests.
	 */
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_detail);
		initActionBar(R.drawable.xt_ico44, true, R.drawable.xt_ico22b, true, 0, false, R.string.appointment_detail);
		// init runs before getResponse so the views exist when the details response fills them.
		id = getIntent().getStringExtra("reservation_id");
		init();
		getResponse();
	}
	private void getResponse() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("reservation_id", id);
		HttpRequestClient.doPost(this, "http://www.shop-api.example/merchants/api/front/1.9/reservations/details", params, this, 0);
	}
	private void init() {
		tvAppointmentStatus = (TextView) findViewById(R.id.tvAppointmentStatus);
		tvAppointmentTime = (TextView) findViewById(R.id.tvAppointmentTime);
		tvAppointmentNum = (TextView) findViewById(R.id.tvAppointmentNum);
		tvAppointmentShop = (TextView) findViewById(R.id.tvAppointmentShop);
		tvArriveTime = (TextView) findViewById(R.id.tvArriveTime);
		tvEstimatedNum = (TextView) findViewById(R.id.tvEstimatedNum);
		tvContacts = (TextView) findViewById(R.id.tvContacts);
		tvContactsPhone = (TextView) findViewById(R.id.tvContactsPhone);
		tvLeaveMsg = (TextView) findViewById(R.id.tvLeaveMsg);
		tvOrderNum = (TextView) findViewById(R.id.tvOrderNum);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnGetOrder = (Button) findViewById(R.id.btnGetOrder);
		btnHasOrder = (Button) findViewById(R.id.btnHasOrder);
		btnCancelAppointment = (Button) findViewById(R.id.btnCancelAppointment);
		
		llAppointmentSucc = (LinearLayout) findViewById(R.id.llAppointmentSucc);
		// actionRight is inherited from BaseActivity; clicks on it reach this onClick as the dial
		// case.
		actionRight.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		btnGetOrder.setOnClickListener(this);
		btnHasOrder.setOnClickListener(this);
		btnCancelAppointment.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reset before summing so repeated resumes do not add up. Two cart orders with chooseNum 2
		// and 3 show "5".
		numInCar = 0;
		saveOrders = PrefController.getOrderCar();
		if(saveOrders == null){
			saveOrders = new ArrayList<OrderListModel.Order>();
		}
		if(saveOrders != null){
			for(OrderListModel.Order order : saveOrders){
				numInCar += order.chooseNum;
			}
		}
		if(numInCar == 0){
			// INVISIBLE rather than GONE keeps the badge's space in the layout.
			tvOrderNum.setVisibility(View.INVISIBLE);
		}else{
			tvOrderNum.setVisibility(View.VISIBLE);
			// Appending "" makes a String, since setText(int) would treat the number as a resource
			// id.
			tvOrderNum.setText(numInCar + "");
		}
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.actionRight:				// 拨打电话
			if(model == null) break;		// 详情未返回
			Uri telUri = Uri.parse("tel:" + model.getShop_phone());
			Intent tel = new Intent(Intent.ACTION_DIAL, telUri);
			startActivity(tel);
			break;
		case R.id.btnConfirm:				// 删除或取消
			// The tag is set only when details arrive, and only in the delete and cancel branches.
			if(btnConfirm.getTag() == null) break;		// 详情未返回
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("reservation_id", id);
			String url;
			int type;
			// true selects delete with code 2; false selects cancel with code 1. The code picks
			// the case in processData.
			if((Boolean) btnConfirm.getTag()){
				url = "http://www.shop-api.example/merchants/api/front/1.9/reservations/delete";
				type=2;
			}else{
				url = "http://www.shop-api.example/merchants/api/front/1.9/reservations/cancel";
				type=1;
			}
			HttpRequestClient.doPost(this, url, params, this, type);
			break;
		case R.id.btnGetOrder:
			Intent intent = new Intent();
			// Passes the reservation's shop_id and from = 1 to the page Jump2Page opens.
			intent.putExtra("shop_id", model.getShop_id());
			intent.putExtra("from", 1);
			Jump2Page.startActivity("5-2-1", this, intent, false, 0);
			break;
		case R.id.btnHasOrder: // 进行中的订单
			Jump2Page.startActivity("7-4-1", this, false, 0);
			break;
		case R.id.btnCancelAppointment: // 取消此次预约
			Map<String, Object> rParams = new HashMap<String, Object>();
			rParams.put("reservation_id", id);
			// Shares request code 1 with the cancel path of btnConfirm, so both use the same
			// response case.
			HttpRequestClient.doPost(this, "http://www.shop-api.example/merchants/api/front/1.9/reservations/cancel", rParams, this, 1);
			break;
		}
	}
	
	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}
	
	@Override
	public <T> void processData(T object, boolean isChage, int statusCode) {
		JSONObject response = null;
		try {
			if(object != null)
			response = new JSONObject(object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (statusCode) {
		case 0:				// 预约详情
			if(response != null){
				// model is set here, which lets the dial and order buttons use it.
				model = new Gson().fromJson(response.toString(), AppointmentDetailModel.class);
				tvAppointmentStatus.setText(model.getStatus());
				tvAppointmentTime.setText(model.getReserve_time());
				tvAppointmentNum.setText(model.getReservation_id());
				tvAppointmentShop.setText(model.getShop_name());
				tvArriveTime.setText(model.getArrival_time());
				tvEstimatedNum.setText(model.getPeople_count());
				tvContacts.setText(model.getContact());
				tvContactsPhone.setText(model.getPhone());
				tvLeaveMsg.setText(model.getComment());
				// deletable is checked before orderable, and both flags are compared as the string
				// "true".
				if (model.getDeletable().equals("true")) {
					btnConfirm.setText(ResLoader.getString(R.string.delete));
					btnConfirm.setTag(true);
				} else if (model.getOrderable().equals("true")) {
					// An orderable reservation gets the success panel instead of the single
					// button, so btnConfirm's tag stays null and its click does nothing.
					btnConfirm.setVisibility(View.GONE);
					llAppointmentSucc.setVisibility(View.VISIBLE);
				} else {
					btnConfirm.setText(ResLoader
							.getString(R.string.cancel_appointment));
					btnConfirm.setTag(false);
				}
			}
			break;
		case 1:				// 取消预约
			if (response != null) {
				try {
					// The server's cancelled flag; on "true" the screen closes and returns to the
					// previous one.
					if (response.getString("cancelled").equals("true")) {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
								"\u9884\u7ea6\u5df2\u53d6\u6d88\uff01");
						finish();
					} else {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
								"\u7cfb\u7edf\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2: // 删除预约
			if (response != null) {
				try {
					// Same pattern as cancel, but reads the deleted flag.
					if (response.getString("deleted").equals("true")) {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
								"\u9884\u7ea6\u5df2\u5220\u9664\uff01");
						finish();
					} else {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
								"\u7cfb\u7edf\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
}
