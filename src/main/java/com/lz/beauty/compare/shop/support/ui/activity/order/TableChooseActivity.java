/*
 * Lets the user pick a dining table in the default shop and returns it to the caller. onCreate
 * takes the shop id from the stored default shop and posts it to fetch that shop's details and
 * tables. processData fills the header views and the list. A row tap puts the chosen table, its id
 * and name, the shop id and a "return" status into the result, then closes the screen.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.order.TableChooseAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.TableChooseModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能:选择桌台
 */
public class TableChooseActivity extends BaseActivity {
    private List<TableChooseModel.Table> list;
    private TableChooseAdapter adapter;
    private ListView lvTable;
    private TextView tvTitle, tvPhone, tvLocation;
    private String shopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_choose);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.choose_table);
        // Uses the default shop from stored preferences. The same id is sent as the request
        // parameter and returned in the result, so both always refer to one shop.
        shopId = PrefController.getShopLocation().getDefShop().shop_id;
        init();
        getResponse();
    }

    /**
     * 功能:初始化数据控件
     */
    private void init() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        lvTable = (ListView) findViewById(R.id.lvTable);
        list = new ArrayList<TableChooseModel.Table>();
        adapter = new TableChooseAdapter(this, list);
        lvTable.setAdapter(adapter);
        lvTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped table comes from the tag on the row's tvTableName view, not from the
                // position argument. The tag is cast to TableChooseModel.Table.
                TableChooseModel.Table table = (TableChooseModel.Table) view.findViewById(R.id.tvTableName).getTag();
                Intent intent = new Intent();
                intent.putExtra("table", table);
                intent.putExtra("table_id", table.table_id);
                intent.putExtra("table_name", table.name);
                intent.putExtra("shop_id", shopId);
                // A "return" status makes ShopListActivity forward this intent to its own caller
                // instead of just finishing.
                intent.putExtra("status", "return");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 功能:获取列表数据
     */
    private void getResponse() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The shop id is the only parameter the request sends.
        params.put("shop_id", shopId);
        HttpRequestClient.doPost(this, "http://www.shop.example/merchants/api/front/1.9/options/shops/dining-tables",
                params, this, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        setResult(RESULT_OK);
        super.onDestroy();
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
                TableChooseModel tables = new Gson().fromJson(json.toString(), TableChooseModel.class);
                // The shop header and the table list come from the same response. An exception
                // while filling them is caught below and leaves the list unchanged.
                TableChooseModel.Shop shop = tables.getShop();
                tvTitle.setText(shop.name);
                tvLocation.setText(shop.address);
                tvPhone.setText(shop.phone);
                // The rows are replaced in place on the list the adapter holds, then the adapter
                // is told to redraw.
                list.clear();
                list.addAll(tables.getTables());
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
