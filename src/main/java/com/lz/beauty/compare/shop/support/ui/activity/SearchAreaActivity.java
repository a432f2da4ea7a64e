/*
 * Lets the user search communities by keyword, shows the results as a paged list, and returns the
 * one they tap. Each edit to the search box resets paging and calls getResponse, which posts the
 * keyword, the user's coordinates and the page number as request type 0. processData handles that
 * type: it parses the reply with Gson into ShopLocationModel, adds the rows to list and updates
 * the list footer. The scroll listener then asks for the next page. The fields page, onLoading and
 * noData are shared by these callbacks and decide when another page may be requested.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.order.ChooseAreaAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 搜索小区
 */

public class SearchAreaActivity extends BaseActivity {
    private EditText etSearch;
    private ListView lvLocation;
    private List<ShopLocationModel.ShopInfo> list;
    private ChooseAreaAdapter adapter;
    /**
     * The page number sent with each request, starting at 1. It is reset on every text change and
     * incremented by the scroll listener, or by processData after a first page.
     */
    private int page=1;

    /**
     * These footer views stay hidden until the first response. After that the progress bar and
     * description show whether more rows are loading or none remain.
     */
    private LinearLayout llLoading;
    private ProgressBar progress_bar;
    private TextView description;
    /*当前是否正在从网络获取数据*/
    private boolean onLoading=false;
    /*是否数据已经全部获取*/
    private boolean noData=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_area);

        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
                R.string.search_area);
        findViewById(R.id.vActionLine).setVisibility(View.GONE);
        init();
    }

    private void init(){
        etSearch=(EditText)findViewById(R.id.etSearch);
        lvLocation=(ListView)findViewById(R.id.lvLocation);
        list=new ArrayList<ShopLocationModel.ShopInfo>();

        adapter=new ChooseAreaAdapter(this,list);
        Bitmap bitmap= BitmapFactory.decodeResource(getResources(),
                R.drawable.search_gray);
        ImageSpan imgSpan=new ImageSpan(this,bitmap);
        String editHint="icon搜索小区";
        SpannableString ss=new SpannableString(editHint);
        // The span covers indices 0 to 4, the four characters "icon". The search bitmap replaces
        // them, so the hint shows the icon followed by the text.
        ss.setSpan(imgSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        etSearch.setHint(ss);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts at page 1, so processData clears the old keyword's rows
                // before adding the new ones.
                page=1;
                getResponse();
            }
        });

        View footerView= LayoutInflater.from(this).inflate(R.layout.footer_view,null);
        llLoading=(LinearLayout)footerView.findViewById(R.id.llLoading);
        progress_bar=(ProgressBar)footerView.findViewById(R.id.progress_bar);
        description=(TextView)footerView.findViewById(R.id.description);

        llLoading.setVisibility(View.GONE);
        // The footer is added before setAdapter, which older ListView versions require.
        lvLocation.addFooterView(footerView);
        lvLocation.setAdapter(adapter);
        lvLocation.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging is skipped while no rows exist, while a request is still pending, and
                // after an empty page has set noData.
                if(list.size()==0||onLoading){
                    return;
                }
                if(noData){
                    return;
                }
                // totalItemCount includes the footer. For example, 10 rows plus the footer give
                // 11, and with firstVisibleItem 3 and 8 visible the sum is 11, so the bottom has
                // been reached.
                if(firstVisibleItem + visibleItemCount == totalItemCount){
                    // The flag is set before the request so that repeated onScroll calls during
                    // the same scroll don't send duplicate page requests. processData clears it.
                    onLoading=true;
                    page++;
                    getResponse();
                }
            }
        });
        lvLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Positions index list directly. A tap on the footer gives position
                    // list.size(), which makes list.get throw; the catch below swallows it and the
                    // screen stays open.
                    PrefController.getShopLocation().setDefShop(list.get(position));
                    // The shop location object with its new default is written back so the choice
                    // persists.
                    PrefController.storageShopLocation(PrefController.getShopLocation());
                    Intent data=new Intent();
                    // The chosen ShopInfo itself travels under the "shop_id" key, cast to
                    // Serializable.
                    data.putExtra("shop_id",(Serializable) list.get(position));
                    setResult(RESULT_OK,data);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**请求数据*/
    private void getResponse(){
        // When StringUtils.isEmpty reports the trimmed keyword empty, no request is sent and list
        // keeps its current rows.
        String keyWords=etSearch.getText().toString().trim();
        if(!StringUtils.isEmpty(keyWords)){
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("longitude", BeautyApplication.getUserLocation().getLongitude());
            params.put("latitude", BeautyApplication.getUserLocation().getLatitude());
            params.put("keyword", keyWords);
            params.put("page",page);

            // Request type 0 ties the reply to case 0 in processData. The activity serves both as
            // the context and as the callback.
            HttpRequestClient.doPost(this, "http://www.merchant-shop.example/merchants/api/front/1.9/communities/search",
                    params, this, 0);
        }
    }

    /**
     * This and the other callback overrides below only delegate to BaseActivity.
     */
    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T data, boolean isCache, int requestType) {
        JSONObject jsonObject = Utils.toJson(data);
        switch (requestType){
            case 0:
                llLoading.setVisibility(View.VISIBLE);
                if(jsonObject!=null){
                    try {
                        // Page 1 means a new search, so the previous rows are removed before the
                        // new ones are appended.
                        if(page==1){
                            list.clear();
                        }
                        ShopLocationModel info = new Gson().fromJson(jsonObject.toString(),ShopLocationModel.class);
                        // A missing or empty result list sets noData, which stops scroll paging
                        // until a later page returns rows. The footer then shows the have_none
                        // text.
                        if(info.getAddObj()==null||info.getAddObj().size()==0){
                            noData=true;
                            onLoading=false;
                            progress_bar.setVisibility(View.GONE);
                            description.setText(ResLoader.getString(R.string.have_none));
                        }else{
                            noData=false;
                            onLoading=false;
                            list.addAll(info.getAddObj());
                            adapter.notifyDataSetChanged();
                            // The footer sits at position list.size(). If it is the last visible
                            // position, all rows fit on screen, for example 5 rows with the footer
                            // at 5, and have_none is shown.
                            if(lvLocation.getLastVisiblePosition()==list.size()){
                                progress_bar.setVisibility(View.GONE);
                                description.setText(ResLoader.getString(R.string.have_none));
                            }else{
                                noData=false;
                                progress_bar.setVisibility(View.VISIBLE);
                                description.setText(ResLoader.getString(R.string.refreshing));
                                // When a first page doesn't reach the footer, page 2 is fetched
                                // right away. Later pages wait for the scroll listener.
                                if(page==1){
                                    page++;
                                    getResponse();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors are only printed, and the list keeps whatever rows it had.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onFinish(int requestType) {
        super.onFinish(requestType);
    }

    @Override
    public void onFailed(int requestType) {
        super.onFailed(requestType);
    }
}
