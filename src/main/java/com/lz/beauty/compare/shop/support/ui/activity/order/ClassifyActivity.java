/*
 * Fetches a list of categories and shows it in a ListView. onCreate finds the list view, and then
 * getResponse posts a request with no parameters. processData parses the reply into a
 * ClassifyModel and attaches a new ClassifyAdapter over its entries.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.appointment.ClassifyAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.ClassifyModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;

import org.json.JSONObject;

public class ClassifyActivity extends BaseActivity {

    private ListView lvClassify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.classify);
        init();
        getResponse();
    }

    private void init() {
        lvClassify = (ListView) findViewById(R.id.lvClassify);
    }

    private void getResponse() {
        // Passes null instead of a parameter map; the reply arrives through processData with
        // serial 0.
        HttpRequestClient.doPost(this, "http://www.shop-api.example/merchants/api/front/1.9/category-redirections", null, this, 0);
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
    public <T> void processData(T data, boolean isCache, int serial) {
        JSONObject json = Utils.toJson(data);

        if (json != null) {
            try{
                ClassifyModel model = new Gson().fromJson(json.toString(), ClassifyModel.class);
                // The adapter is set only when the entry list is non-null and non-empty, so an
                // empty reply leaves the list view without an adapter. Parse errors are printed
                // and likewise leave it unchanged.
                if(model.getAddObj() != null && model.getAddObj().size() != 0){
                    lvClassify.setAdapter(new ClassifyAdapter(this, model.getAddObj()));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
