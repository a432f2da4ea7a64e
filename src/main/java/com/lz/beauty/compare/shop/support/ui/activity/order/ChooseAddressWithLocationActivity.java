/*
 * Shows locations near the user's current position and refreshes them as a search keyword is
 * typed. onCreate builds the views and the list adapter in init, and then getResponse posts the
 * coordinates. When the trimmed keyword is not empty it is posted as well. processData parses the
 * reply into a ChooseAddressModel whose entries replace the list contents. The back key and the
 * action bar's left button both close the screen without setting a result.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.Config;
import com.lz.beauty.compare.shop.support.adapter.address.ChooseAddressAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.address.ChooseAddressModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChooseAddressWithLocationActivity extends BaseActivity {

    private LinearLayout actionBar;
    private ImageButton actionLeft;
    private EditText etSearch;
    private ListView lvAddress;

    /**
     * One Gson instance is reused for every response instead of a new one being built for each
     * reply.
     */
    private Gson gson = new Gson();

    private List<ChooseAddressModel.AddressModel> list;
    private ChooseAddressAdapter adapter;

    private ChooseAddressModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address_with_location);
        // init must run first, because getResponse reads etSearch and processData fills the list
        // and adapter that init creates.
        init();
        getResponse();
    }

    private void init() {
        actionBar = (LinearLayout) findViewById(R.id.actionBar);
        actionLeft = (ImageButton) findViewById(R.id.actionLeft);
        etSearch = (EditText) findViewById(R.id.etSearch);
        lvAddress = (ListView) findViewById(R.id.lvAddress);

        actionBar.setBackgroundColor(Config.getThemeColor());
        actionLeft.setOnClickListener(this);

        /*
                  监听搜索框
         */
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, deletions included, so each keystroke sends a fresh
                // request; clearing the box sends a request with no keyword.
                getResponse();
            }
        });

        list = new ArrayList<ChooseAddressModel.AddressModel>();
        adapter = new ChooseAddressAdapter(this, list);
        lvAddress.setAdapter(adapter);
    }

    /**
     * 获取网络数据
     */
    private void getResponse() {
        // The text is trimmed so that a box holding only spaces counts as empty and sends no
        // keyword; for example, "  spa " is sent as "spa".
        String keyWord = etSearch.getText().toString().trim();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("latitude", BeautyApplication.getUserLocation().getLatitude());
        map.put("longitude", BeautyApplication.getUserLocation().getLongitude());
        if (!StringUtils.isEmpty(keyWord)) {
            map.put("keyword", keyWord);
        }
        HttpRequestClient.doPost(this, "http://www.shop-api.example/merchants/api/front/1.9/options/locations/nearby", map, this, 0);
    }

    @Override
    public void onClick(View v) {
        // Any click that reaches here closes the screen; actionLeft is the only view this class
        // registers for clicks.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the screen and returns false, so the key event is not passed on to the
            // superclass handler.
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public <T> void processData(T data, boolean isCache, int serial) {
        JSONObject json = Utils.toJson(data);
        // The list is cleared before parsing, so a null or unparsable reply leaves it empty rather
        // than still showing results for an older keyword.
        list.clear();
        if (json != null) {
            try {
                model = gson.fromJson(json.toString(), ChooseAddressModel.class);
                list.addAll(model.getAddObj());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        adapter.notifyDataSetChanged();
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
