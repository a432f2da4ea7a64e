/*
 * Lets a user book a visit: contact, phone, people count and a message are typed in, a branch is
 * picked from a wheel dialog, and a date and half-hour slot are picked from a two-wheel dialog.
 * Requests go out through HttpRequestClient.doPost with a request code that comes back as
 * statusCode in processData: 0 loads the branch list at startup and 1 submits the booking.
 * Submitting checks the fields first and opens LoginActivity when no account is stored;
 * onActivityResult then submits on RESULT_OK. On success it opens AppointmentDetailActivity with
 * the returned reservation_id and finishes.
 */
package com.lz.beauty.compare.shop.support.ui.activity.appointment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.appointment.ShopModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.wheel.AbstractWheel;
import com.lz.beauty.compare.shop.support.utils.widget.wheel.OnWheelChangedListener;
import com.lz.beauty.compare.shop.support.utils.widget.wheel.adapter.ArrayWheelAdapter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *项目名称：support
 *类描述：预约
 */
public class AppointmentActivity extends BaseActivity{

	private EditText etContacts;
	private EditText etPhone;
	private EditText etArrivePersion;
	private EditText etLeaveMsg;
	private TextView tvChooseShop;
	private TextView tvArriveTime;
	private Button btnConfirm;
	
	/**
	 * Both dialogs are created once in init and reused on every click, so their confirm listeners
	 * are set again each time they open.
	 */
	private Dialog shopDialog;
	private Dialog timeDialog;
	
	/**
	 * Both stay null until request 0 returns, and the branch picker checks shopArr before opening.
	 */
	private ShopModel shopModel;
	private String[] shopArr;
	/**
	 * The adapters are kept across openings of the time dialog; dateAdapter and timeAdapter are
	 * built only on the first opening.
	 */
	private ArrayWheelAdapter<String> dateAdapter;
	private ArrayWheelAdapter<String> timeAdapter;
	private ArrayWheelAdapter<String> todayAdapter;
	/**
	 * Last confirmed positions of the date and time wheels, restored when the dialog reopens; they
	 * change only on confirm, so dismissing the dialog keeps the earlier choice.
	 */
	private int dateSel = 0;
	private int timeSel = 0;
	/**
	 * Tells the confirm handler whether the time wheel shows today's remaining slots (todayArr) or
	 * the full list (timeArr); the date wheel listener sets it.
	 */
	private boolean isToday = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment);
		initActionBar(R.drawable.xt_ico44, true,0, false, 0, false, R.string.appointment);
		init();
	}

	private void init() {
		shopDialog = Utils.createChooseDialog(this);
		timeDialog = Utils.createDoubleChooseDialog(this);
		etContacts = (EditText) findViewById(R.id.etContacts);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etArrivePersion = (EditText) findViewById(R.id.etArrivePersion);
		etLeaveMsg = (EditText) findViewById(R.id.etLeaveMsg);
		etContacts.setOnKeyListener(onKeyListener);
		etPhone.setOnKeyListener(onKeyListener);
		etArrivePersion.setOnKeyListener(onKeyListener);
		etLeaveMsg.setOnKeyListener(onKeyListener);
		tvChooseShop = (TextView) findViewById(R.id.tvChooseShop);
		tvArriveTime = (TextView) findViewById(R.id.tvArriveTime);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		tvChooseShop.setOnClickListener(this);
		tvArriveTime.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		// Request code 0 sends the response to the branch-list case in processData.
		HttpRequestClient.doPost(this, "http://www.shop-api.example/merchants/api/front/1.9/options/shops", null, this, 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tvChooseShop:			// 选择分店
			// shopArr is still null if the branch list has not arrived or failed to load.
			if(shopArr != null){
				final ArrayWheelAdapter<String> shopAdapter = new ArrayWheelAdapter<>(this, shopArr);
				final AbstractWheel shopWheel = (AbstractWheel) shopDialog.findViewById(R.id.wvvWheel);
				shopWheel.setViewAdapter(shopAdapter);
				shopDialog.findViewById(R.id.tvConfrim).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tvChooseShop.setText(shopArr[shopWheel.getCurrentItem()]);
						// The same wheel index picks both the name and the shop_id, so getAddObj()
						// and getShopsNameArr() must list the branches in the same order.
						tvChooseShop.setTag(shopModel.getAddObj().get(shopWheel.getCurrentItem()).shop_id);
						shopDialog.dismiss();
					}
				});
				shopDialog.show();
			}else{
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "\u672a\u83b7\u53d6\u5230\u5206\u70b9\u4fe1\u606f\uff01");
			}
			
			break;
		case R.id.tvArriveTime:			// 到达时间
			String[] weekArr = ResLoader.getStringArray(R.array.week_arr);
			// Builds 30 day labels starting today: month and day are zero-padded to two digits,
			// and the weekday comes from week_arr indexed by DAY_OF_WEEK - 1, so Sunday (1) takes
			// entry 0.
			final String[] dateArr = new String[30];
			for (int i = 0; i < dateArr.length; i++) {
				// A fresh Calendar for each i makes every label an offset from today rather than
				// from the previous entry.
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_YEAR, i);
				String strDate = (cal.get(Calendar.MONTH) + 1 < 10 ? "0" + (cal.get(Calendar.MONTH) + 1) : (cal.get(Calendar.MONTH) + 1))+"\u6708" + 
								 (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + cal.get(Calendar.DAY_OF_MONTH) : cal.get(Calendar.DAY_OF_MONTH)) + "\u65e5  "
								 + weekArr[cal.get(Calendar.DAY_OF_WEEK) - 1];
				dateArr[i] = strDate;
			}
			final String[] timeArr = ResLoader.getStringArray(R.array.time_arr);		// 时间表
			Calendar cal = Calendar.getInstance();										// 当前时间
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			// 跳过今天已过去的半小时时段
			int index = hour * 2 + (min >= 30 ? 1 : 0) + 1;
			final String[] todayArr = new String[timeArr.length - index];
			for (int i = index; i < timeArr.length; i++) {
				todayArr[i - index] = timeArr[i];
			}
			if(dateAdapter == null){
				dateAdapter = new ArrayWheelAdapter<>(this, dateArr);		// 日期列表
			}
			
			final AbstractWheel dateWheel  = (AbstractWheel) timeDialog.findViewById(R.id.wvvWheel_one);
			dateWheel.setViewAdapter(dateAdapter);
			
			if(timeAdapter == null){
				timeAdapter = new ArrayWheelAdapter<>(this, timeArr);		// 时间列表
			}
			
			if(todayAdapter == null || todayAdapter.getItemsCount() != todayArr.length){	// 过了半点，今天的时段变少
				todayAdapter = new ArrayWheelAdapter<>(this, todayArr);
			}
			final AbstractWheel timeWheel = (AbstractWheel) timeDialog.findViewById(R.id.wvvWheel_two);
			
			// Position 0 on the date wheel is today, so it gets only the remaining slots.
			if(dateSel == 0){
				timeWheel.setViewAdapter(todayAdapter);
			}else{
				timeWheel.setViewAdapter(timeAdapter);
			}
			
			dateWheel.setCurrentItem(dateSel);
			timeWheel.setCurrentItem(timeSel);
			
			// Choosing today switches to today's slots and moves to the first one. Choosing a
			// later day swaps in the full list only if it is not already shown, so moving between
			// later days keeps the chosen time.
			dateWheel.addChangingListener(new OnWheelChangedListener() {
				
				@Override
				public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
					if(newValue == 0){
						isToday = true;
						timeWheel.setViewAdapter(todayAdapter);
						timeWheel.setCurrentItem(0);
					}else{
						if(timeAdapter != timeWheel.getViewAdapter()){
							isToday = false;
							timeWheel.setCurrentItem(0);
							timeWheel.setViewAdapter(timeAdapter);
						}
					}
				}
			});
			
			timeDialog.findViewById(R.id.tvConfrim).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Stops an index into an empty todayArr when no slot is left today.
					if(isToday && todayArr.length == 0){		// 今天已无可选时段
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "\u8bf7\u586b\u9009\u62e9\u5230\u8fbe\u65f6\u95f4\uff01");
						return;
					}
					dateSel = dateWheel.getCurrentItem();
					timeSel = timeWheel.getCurrentItem();
					// This display text is what goAppointment later sends as arrival_time.
					tvArriveTime.setText(dateArr[dateWheel.getCurrentItem()] + "  " + (isToday ? todayArr[timeWheel.getCurrentItem()] : timeArr[timeWheel.getCurrentItem()]));
					timeDialog.dismiss();
				}
			});
			
			timeDialog.show();
			break;
		case R.id.btnConfirm:			// 提交预约
			// Checks run in order: contact, branch, arrival time, people count, then login, and
			// only the first failure shows a toast. Phone and message are not checked.
			String contact = etContacts.getText().toString();
			String shopId = (String) tvChooseShop.getTag();
			String arrivalTime = tvArriveTime.getText().toString();
			String peopleCount = etArrivePersion.getText().toString();
			if(contact.isEmpty()){
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "\u8bf7\u586b\u5199\u8054\u7cfb\u4eba\uff01");
			}else if(shopId == null || shopId.isEmpty()){
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "\u8bf7\u9009\u62e9\u5206\u5e97\uff01");
			}else if(arrivalTime.isEmpty()){
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "\u8bf7\u586b\u9009\u62e9\u5230\u8fbe\u65f6\u95f4\uff01");
			}else if(peopleCount.isEmpty()){
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "\u8bf7\u586b\u5199\u5230\u5e97\u4eba\u6570\uff01");
			}else if(PrefController.getAccount() == null){
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "\u8bf7\u767b\u5f55\u540e\u7ee7\u7eed\u9884\u7ea6\uff01");
				// The login result comes back through onActivityResult, which submits the booking.
				startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
			}else{
				goAppointment();	
			}
			break;
		}
	}

	/**
	 * Reads the form again and posts it with request code 1. It needs PrefController.getAccount()
	 * to be non-null, so it runs only after the login check or after a successful login.
	 */
	private void goAppointment() {
		String contact = etContacts.getText().toString();
		
		String phone = etPhone.getText().toString();
		String shopId = (String) tvChooseShop.getTag();
		String arrivalTime = tvArriveTime.getText().toString();
		String peopleCount = etArrivePersion.getText().toString();
		String comment = etLeaveMsg.getText().toString();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("contact", contact);
		params.put("phone", phone);
		params.put("shop_id", shopId);
		params.put("arrival_time", arrivalTime);
		params.put("people_count", peopleCount);
		params.put("comment", comment);
		params.put("customer_id", PrefController.getAccount().getCustomer_id());
		HttpRequestClient.doPost(this, "https://www.shop-api.example/merchants/api/front/1.9/reservations", params, this, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request returning RESULT_OK triggers a submission; the login screen is the only
		// activity this class starts for a result.
		if(resultCode == RESULT_OK){
			goAppointment();
		}
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T object, boolean isChage, int statusCode) {
		// response stays null when the callback object is null or is not valid JSON, and each case
		// below checks for that.
		JSONObject response = null;
		try {
			if(object != null){
				response = new JSONObject(object.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (statusCode) {
		case 0:			// 获取分店列表
			if(response != null){
				// The whole response is parsed into ShopModel, and the name array it gives enables
				// the branch picker.
				shopModel = new Gson().fromJson(response.toString(), ShopModel.class);
				shopArr = shopModel.getShopsNameArr();
			}else{
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "\u83b7\u53d6\u5206\u5e97\u4fe1\u606f\u5931\u8d25\uff01");
			}
			break;
		case 1:		// 提交预约
			try {
				if(response != null){
					// The server's success flag is compared as the string "true".
					if(response.getString("success").equals("true")){
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "\u9884\u7ea6\u63d0\u4ea4\u6210\u529f\uff0c\u7b49\u5f85\u5546\u5bb6\u786e\u8ba4\uff01");
						// Finishing here means Back from the detail screen skips the filled form.
						startActivity(new Intent(this, AppointmentDetailActivity.class).putExtra("reservation_id", response.getString("reservation_id")));
						finish();
					}else{
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "\u9884\u7ea6\u5931\u8d25\uff01");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}
	}
}
