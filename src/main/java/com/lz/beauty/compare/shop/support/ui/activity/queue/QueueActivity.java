/*
 * Takes a queue number at a shop passed in as a ScanModel under the "data" extra. init shows the
 * shop's name, address and phone and lists its queues, and the button posts the shop id, customer
 * id and the party size typed in. processData handles the type-0 reply: on success a two-button
 * dialog shows the server message and its right button opens MyQueueActivity and closes this
 * screen; on failure the message is toasted.
 */
package com.lz.beauty.compare.shop.support.ui.activity.queue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.queue.QueueAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.ScanModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 排队取号Activity
 */
public class QueueActivity extends BaseActivity{

	/**
	 * Stays null if the extra is missing or is not a ScanModel; the shop views and list are then
	 * left empty.
	 */
	private ScanModel data;
	private TextView tvShopName, tvShopLocation, tvShopPhoneNum;
	private EditText etEatNum;
	private ListView lvQueue;
	private Button btnGetNumber;
	private QueueAdapter adapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.queue_get_num);
		
		try {
			// A failed cast is caught here, leaving data null instead of crashing onCreate.
			data = (ScanModel) getIntent().getSerializableExtra("data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		init();
    }
    
	private void init(){
		tvShopName = (TextView) findViewById(R.id.tvShopName);
		tvShopLocation = (TextView) findViewById(R.id.tvShopLocation);
		tvShopPhoneNum = (TextView) findViewById(R.id.tvShopPhoneNum);
		etEatNum = (EditText) findViewById(R.id.etEatNum);
		btnGetNumber = (Button) findViewById(R.id.btnGetNumber);
		lvQueue = (ListView) findViewById(R.id.lvQueue);
		
		// Single choice mode lets at most one queue row be checked at a time.
		lvQueue.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		etEatNum.setOnKeyListener(onKeyListener);
		
		if (data != null) {
			ScanModel.Shop shop = data.getShop();
			tvShopName.setText(shop.name);
			tvShopLocation.setText(shop.address);
			tvShopPhoneNum.setText(shop.phone);
			
			adapter = new QueueAdapter(this, data.getQueues());
			lvQueue.setAdapter(adapter);
		}
		
		btnGetNumber.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnGetNumber:
			// Only emptiness is checked; the text is sent as a string without parsing.
			if (etEatNum.getText().toString().isEmpty())
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请填写1位以上就餐人数！");
			else {
				// Login is opened without a result, so the user must tap again after signing in.
				if (PrefController.getAccount() == null) {
					startActivity(new Intent(this, LoginActivity.class));
					return;
				}
				Map<String, Object> postParams = new HashMap<String, Object>();
				// Reads the shop from the intent extra, so this path expects data to be non-null.
				postParams.put("shop_id", data.getShop().shop_id);
				postParams.put("customer_id", PrefController.getAccount().getCustomer_id());
				postParams.put("people_count", etEatNum.getText().toString());
				HttpRequestClient.doPost(this, "http://www.shop-api.example/merchants/api/front/1.9/shops/queue-positions", postParams, this, 0);
			}
				
			break;

		default:
			break;
		}
	}
	
    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }
    
    @Override
	public <T> void processData(T object, final boolean callbackFlag, final int type){
    	JSONObject response = Utils.toJson(object);
    	
    	// Type 0 matches the tag passed to doPost above.
    	switch (type) {
    	case 0:
    		if(null != response){
    			try {
    				// "success" is compared as text, and getString also turns a JSON boolean true
    				// into "true".
    				if (response.getString("success").equals("true")) {
    					final Dialog dialog = Utils.createTwoBtnDiolog(this, response.getString("message"));
    					Button btnRight = (Button) dialog.findViewById(R.id.btnRight);
    					btnRight.setText(ResLoader.getString(R.string.check));
    					btnRight.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Finishing after starting MyQueueActivity removes this screen, so
								// Back from the queue list does not return here.
								startActivity(new Intent(QueueActivity.this, MyQueueActivity.class));
								dialog.dismiss();
								finish();
							}
						});
    					dialog.show();
    				}
    				else
    					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, response.getString("message"));
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    		
    		break;
    		
		default:
			break;
		}
    }
}
