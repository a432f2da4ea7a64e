/*
 * Shows the delivery time ranges while take-out ordering is closed. onCreate sets a label prefix,
 * then posts a request with no parameters, and processData appends each returned range to that
 * label.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.os.Bundle;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能:店铺关闭
 */
public class ShopClosedActivity extends BaseActivity {
    private TextView tvOpenTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_closed);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.take_out_type);
        init();
        getResponse();
    }

    /**
     * 功能:初始化数据和控件
     */
    private void init() {
        tvOpenTime = (TextView) findViewById(R.id.tvOpenTime);
        // The prefix is set before the request is sent, so processData only appends ranges after
        // it and never rewrites the label.
        tvOpenTime.setText("配送时间：");
    }

    /**
     * 功能:获取配送时间段
     */
    private void getResponse() {
        HttpRequestClient.doPost(this, "http://www.shop.example/merchants/api/front/1.9/takeaways/shipment/time-ranges",
                null, this, 0);
    }

    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T responseString, boolean success, int type) {
        JSONObject json = Utils.toJson(responseString);
        if (json != null) {
            try {
                // Reads "addObj" as an array of objects, each with a "time_range" string. Two
                // ranges "A" and "B" give "配送时间：A  B", with the double space only between entries.
                JSONArray dataArr = json.getJSONArray("addObj");
                for (int i = 0; i < dataArr.length(); i++) {
                    tvOpenTime.append(dataArr.getJSONObject(i).getString("time_range"));
                    if (i < dataArr.length() - 1) {
                        tvOpenTime.append("  ");
                    }
                }
            } catch (Exception e) {
                // If parsing fails partway, any ranges already appended stay on the label.
                e.printStackTrace();
            }
        }
    }
}
