/*
 * Lists shops for the user to choose from and relays the outcome of the follow-up screen back to
 * this screen's caller. onCreate reads the "entity_id" and "isWaimai" extras and builds an adapter
 * over a shared list. It then posts a request, and processData fills that list from the response.
 * onActivityResult finishes this screen, or forwards the returned intent, depending on the
 * "status" extra.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.order.ShopListAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.ShopListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能:选择店铺
 */
public class ShopListActivity extends BaseActivity {
    private List<ShopListModel.ShopDetail> list;
    private ShopListAdapter adapter;
    private ListView lvShop;
    private String entity_id;
    private boolean isWaimai = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.choose_shop);
        entity_id = getIntent().getStringExtra("entity_id");
        // Defaults to false when the caller passes no "isWaimai" extra.
        isWaimai = getIntent().getBooleanExtra("isWaimai", false);
        init();
        getResponse();
    }

    private void init() {
        lvShop = (ListView) findViewById(R.id.lvShop);
        list = new ArrayList<ShopListModel.ShopDetail>();
        // The adapter holds this same list instance, so processData can refill it in place and
        // call notifyDataSetChanged. The "isWaimai" extra is read again here with the field as its
        // default, which gives the value read in onCreate. "isQueue" defaults to false.
        adapter = new ShopListAdapter(this, list, getIntent().getBooleanExtra("isWaimai", isWaimai), getIntent().getBooleanExtra("isQueue", false), entity_id);
        lvShop.setAdapter(adapter);
    }

    private void getResponse() {
        HttpRequestClient.doPost(this, "http://www.shop.example/merchants/api/front/1.9/options/shops-with-more-details",
                null, this, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only results for request code 10001 are handled. A "finish" status just closes this
            // screen. A "return" status, as TableChooseActivity sends, passes the same intent with
            // its table and shop extras on to this screen's caller.
            if (requestCode == 10001) {
                if (data != null) {
                    if (data.getStringExtra("status").equals("finish")) {
                        finish();
                    } else if (data.getStringExtra("status").equals("return")) {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
            }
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
    public <T> void processData(T responseString, boolean success, int type) {
        JSONObject json = Utils.toJson(responseString);
        try {
            if (json != null) {
                // The JSONObject is turned back into a string so Gson can map it onto
                // ShopListModel.
                ShopListModel shopListModel = new Gson().fromJson(json.toString(), ShopListModel.class);
                // A null or empty "addObj" hides the list instead of showing an empty one.
                if (shopListModel.getAddObj() != null && shopListModel.getAddObj().size() != 0) {
                    lvShop.setVisibility(View.VISIBLE);
                    // Clearing first replaces the rows, so a repeated response does not add
                    // duplicates.
                    list.clear();
                    list.addAll(shopListModel.getAddObj());
                    adapter.notifyDataSetChanged();
                } else {
                    lvShop.setVisibility(View.GONE);
                }
            } else {
                lvShop.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
