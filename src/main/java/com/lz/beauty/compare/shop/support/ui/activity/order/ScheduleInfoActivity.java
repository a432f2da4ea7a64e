/*
 * Shows the progress steps of a takeaway order as a list, reloading them from the server each time
 * the screen comes back to the foreground. onCreate only binds an empty list to the adapter, and
 * onResume triggers the request. getResponse sends the logged-in customer's id and the order id.
 * If no account is stored, it opens the login screen instead, and onActivityResult then either
 * retries or closes this screen. processData parses the reply with Gson and replaces the list
 * contents in place.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.order.ScheduleInfoAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.ScheduleInfoModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能:外卖订单进度
 */
public class ScheduleInfoActivity extends BaseActivity {
    /**
     * processData clears and refills this same instance and never assigns a new list, so the list
     * handed to the adapter in init stays the one being shown.
     */
    private List<ScheduleInfoModel.ScheduleInfo> list;
    private ScheduleInfoAdapter adapter;
    private ListView lvScheduleInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_info);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.schedule_info);
        init();
    }

    /**
     * 功能:初始化UI和数据
     */
    private void init() {
        lvScheduleInfo = (ListView) findViewById(R.id.lvScheduleInfo);
        list = new ArrayList<ScheduleInfoModel.ScheduleInfo>();
        adapter = new ScheduleInfoAdapter(this, list);
        lvScheduleInfo.setAdapter(adapter);
    }

    private void getResponse() {
        // Called from onResume and again after a successful login. Without an account no request
        // is sent, and the login screen is started for a result instead.
        if (PrefController.getAccount() == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("customer_id", PrefController.getAccount().getCustomer_id());
            // The order id comes from the launching intent's "order_id" extra and is sent exactly
            // as given.
            params.put("order_id", getIntent().getStringExtra("order_id"));
            HttpRequestClient.doPost(this,
                    "http://www.shop.example/merchants/api/front/1.9/customers/takeaway-orders/track", params, this, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login request code is handled. A cancelled or failed login closes this screen,
        // because the progress can only be fetched for a logged-in customer.
        if (requestCode == LoginActivity.LOGIN_REQUESTCODE) {
            if (resultCode == RESULT_OK) {
                getResponse();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate makes the list reload on every return to the
        // foreground.
        getResponse();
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
    public <T> void processData(T responseString, boolean success, int type) {
        // A reply that does not convert to JSON leaves the current rows untouched; the success
        // flag is not consulted here.
        JSONObject json = Utils.toJson(responseString);
        if (json != null) {
            try {
                ScheduleInfoModel scheduleInfoModel = new Gson().fromJson(json.toString(), ScheduleInfoModel.class);
                // Clearing first makes the new steps replace the old rows instead of piling up. If
                // getAddObj yields null, addAll throws, and the inner catch still notifies the
                // adapter, so the screen shows an empty list.
                list.clear();
                try {
                    list.addAll(scheduleInfoModel.getAddObj());
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    adapter.notifyDataSetChanged();
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
