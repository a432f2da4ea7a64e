/*
 * Lets the user pick a community address and returns it to the calling screen as the "addr" extra
 * with RESULT_OK. onCreate reads the fromProfile flag, posts a request for communities and builds
 * the list. processData parses the reply into a ShopLocationModel, and initData copies its entries
 * into the list the adapter shows. fromProfile picks one of two community endpoints and adds a
 * header row holding the stored default area; a tap on that header is returned through onClick
 * rather than the item listener. Choosing a row or the header sets the result and finishes the
 * screen.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.order.ChooseAreaAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChooseAddressActivity extends BaseActivity {
    private ChooseAddressActivity act;

    private List<ShopLocationModel.ShopInfo> list;

    private ChooseAreaAdapter adapter;
    private ShopLocationModel model;

    private ListView lvLocation;
    private TextView tvDefaultCommunityName;

    /**
     * False unless the launching intent passes fromProfile as true; it decides both the request
     * endpoint and whether a header row exists.
     */
    private boolean fromProfile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.choose_address);

        act = this;
        // Must be set before getNearCommunity and init run, because both branch on it.
        fromProfile = getIntent().getBooleanExtra("fromProfile", false);

        getNearCommunity();
        init();
    }

    private void init() {

        lvLocation = (ListView) findViewById(R.id.lvLocation);

        if (fromProfile) {
            // The header is added before setAdapter. While it is present the ListView counts it as
            // position 0, so each data row's position is one higher than its index in list.
            View header = LayoutInflater.from(this).inflate(R.layout.address_header, null);
            tvDefaultCommunityName = (TextView) header.findViewById(R.id.tvDefaultCommunityName);

            // Header clicks go to this activity's onClick, which returns the stored default area
            // instead of a list entry.
            tvDefaultCommunityName.setOnClickListener(this);

            lvLocation.addHeaderView(header);
        }

        list = new ArrayList<ShopLocationModel.ShopInfo>();

        adapter = new ChooseAreaAdapter(this, list);
        lvLocation.setAdapter(adapter);

        lvLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the header here. Skipping it stops a header tap from being read as
                // a row, because that tap is already handled in onClick.
                if (fromProfile && position <= 0) {
                    return;
                }

                try {
                    Intent intent = new Intent();
                    // The chosen entry is read back from the tag the adapter put on the row's
                    // tvCommunityName view. If that view or tag is missing or of another type, the
                    // exception is printed and the screen stays open.
                    View tvCommunityName = view.findViewById(R.id.tvCommunityName);
                    intent.putExtra("addr", (ShopLocationModel.ShopInfo) tvCommunityName.getTag());
                    act.setResult(Activity.RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces the shown entries with those of the last parsed model. It depends on list and
     * adapter from init and, when fromProfile is true, on the header's text view.
     */
    private void initData() {
        list.clear();
        list.addAll(model.getAddObj());

        adapter.notifyDataSetChanged();

        if(fromProfile){
            tvDefaultCommunityName.setText(PrefController.getArea().getDefaultArea().name);
        }
    }

    /**
     * 获取附近小区
     */
    private void getNearCommunity() {

        // Sends the user's current coordinates and the shop_id of the stored default area; the
        // reply comes back through processData with serial 0.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("longitude", BeautyApplication.getUserLocation().getLongitude());
        map.put("latitude", BeautyApplication.getUserLocation().getLatitude());
        map.put("shop_id", PrefController.getArea().getDefaultArea().shop_id);

        HttpRequestClient.doPost(
                this
                , fromProfile ? "http://www.shop-api.example/merchants/api/front/1.9/communities/near"
                        : "http://www.shop-api.example/merchants/api/front/1.9/communities/by_shop"
                , map
                , this
                , 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            // Only the header's text view registers this activity as a click listener here, so
            // this case can run only when fromProfile is true.
            case R.id.tvDefaultCommunityName:
                Intent intent = new Intent();
                intent.putExtra("addr", PrefController.getArea().getDefaultArea());
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }

    }

    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T data, boolean isCache, int serial) {
        JSONObject json = Utils.toJson(data);

        try {
            // If parsing or initData throws, the exception is swallowed and the list keeps its
            // earlier contents.
            model = new Gson().fromJson(json.toString(), ShopLocationModel.class);
            initData();
        } catch (Exception e) {
        }
    }

    @Override
    public void onFinish(int serial) {
        super.onFinish(serial);
    }

    @Override
    public void onFailed(int serial) {
        super.onFailed(serial);
    }

}
