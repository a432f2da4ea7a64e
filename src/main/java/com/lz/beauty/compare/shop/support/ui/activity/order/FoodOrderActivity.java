/*
 * Shows the signed-in customer's orders as a paged list, either takeout orders or meal orders
 * depending on the "isWaimai" intent extra, with pull-to-refresh, load-more when scrolled to the
 * bottom, tap to open details and swipe to delete. Every network call goes through
 * HttpRequestClient.doPost with this activity as callback; serial 0 marks list fetches and serial
 * 1 deletions, and processData and onFailed branch on it. The page counter and the onLoading,
 * noData and onRefresh flags are shared between the scroll and refresh listeners and the response
 * callbacks. A response for page 1 replaces the list, while later pages are appended.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.order.FoodOrderAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.FoodOrderModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.lz.beauty.compare.shop.support.utils.widget.swipemenu.SwipeMenu;
import com.lz.beauty.compare.shop.support.utils.widget.swipemenu.SwipeMenuCreator;
import com.lz.beauty.compare.shop.support.utils.widget.swipemenu.SwipeMenuItem;
import com.lz.beauty.compare.shop.support.utils.widget.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FoodOrderActivity extends BaseActivity {

    private RefreshableView refreshableView;
    private SwipeMenuListView lvFoodOrder;

    private List<FoodOrderModel.FoodOrder> list;
    private FoodOrderAdapter adapter;

    private FoodOrderModel model;

    /**
     * Set by the pull-to-refresh listener; cleared, and the refresh indicator finished, when a
     * list response or a finish callback arrives.
     */
    private boolean onRefresh = false;
    private Handler handler = new Handler();

    /**
     * Number of the page last requested, starting at 1; raised before a load-more request and
     * lowered again in onFailed so a failed page can be asked for once more.
     */
    private int page = 1;

    /**
     * Blocks further load-more requests while one is pending; cleared when a page arrives or a
     * list request fails.
     */
    private boolean onLoading = false;
    /**
     * Set once a later page comes back empty, which stops load-more until a page with orders
     * clears it.
     */
    private boolean noData = false;

    private ProgressBar progress_bar;
    private TextView description;

    /**
     * Overwritten in onCreate from the intent extra, which defaults to false; it chooses the
     * title, both endpoints, the detail screen and is handed to the adapter.
     */
    private boolean isWaimai = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_order_list);

        isWaimai = getIntent().getBooleanExtra("isWaimai", false);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, isWaimai ? R.string.take_out_order : R.string.food_order);
        init();
    }

    private void init() {
        lvFoodOrder = (SwipeMenuListView) findViewById(R.id.lvFoodOrder);
        refreshableView = (RefreshableView) findViewById(R.id.rvRefresh);

        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                onRefresh = true;
                page = 1;
                // Posting queues the fetch on the handler's thread instead of running it inside
                // the refresh callback.
                handler.post(new Runnable() {
                    public void run() {
                        getResponse();
                    }
                });
            }
        });

        list = new ArrayList<FoodOrderModel.FoodOrder>();
        adapter = new FoodOrderAdapter(this, list, isWaimai);

        lvFoodOrder.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // With an empty list only the footer is present, so 0 + 1 == 1 would otherwise
                // trigger a page-2 request before page 1 has arrived.
                if (list.size() == 0) {
                    return;
                }

                // Example: 10 orders plus the footer give totalItemCount 11; with first visible 5
                // and 6 visible, 5 + 6 = 11, so page goes from 1 to 2 and a fetch starts.
                if (!onLoading && !noData && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    onLoading = true;
                    page++;
                    getResponse();
                }
            }
        });

        lvFoodOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer view has no order behind it
                if (position >= list.size()) {
                    return;
                }
                // The tapped row's order id is passed under "order_id" to the detail screen
                // matching the order kind.
                if (isWaimai) {
                    startActivity(new Intent(FoodOrderActivity.this, TakeOutOrderDetailActivity.class).putExtra("order_id", list.get(position).order_id));
                } else {
                    startActivity(new Intent(FoodOrderActivity.this, NewOrderDetailActivity.class).putExtra("order_id", list.get(position).order_id));
                }
            }
        });

        // footer view
        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);

        progress_bar = (ProgressBar) footerView.findViewById(R.id.progress_bar);
        description = (TextView) footerView.findViewById(R.id.description);

        // The footer is added before setAdapter, an order older ListView versions require.
        lvFoodOrder.addFooterView(footerView);
        lvFoodOrder.setAdapter(adapter);

        lvFoodOrder.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                FoodOrderModel.FoodOrder order = list.get(position);

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("customer_id", PrefController.getAccount().getCustomer_id());
                map.put("order_id", order.order_id);
                // Sent with serial 1; the row is removed locally right away without waiting for
                // the reply, and a successful reply then triggers a fresh page-1 fetch in
                // processData.
                HttpRequestClient.doPost(FoodOrderActivity.this, isWaimai ? "http://www.shop-api.example/merchants/api/front/1.9/customers/takeaway-orders/remove" : "http://www.shop-api.example/merchants/api/front/1.9/meals/remove", map, FoodOrderActivity.this, 1);
                list.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取订单列表
     */
    private void getResponse() {
        // With no stored account the login screen opens instead; onActivityResult then retries the
        // fetch or closes this screen.
        if (PrefController.getAccount() == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("customer_id", PrefController.getAccount().getCustomer_id());
            map.put("page", page);
            HttpRequestClient.doPost(this, isWaimai ? "http://www.shop-api.example/merchants/api/front/1.9/customers/takeaway-orders" : "http://www.shop-api.example/merchants/api/front/1.9/customers/meals", map, this, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked: any RESULT_OK retries the fetch, and any other result
        // finishes this activity.
        if (resultCode == RESULT_OK) {
            getResponse();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground restarts at page 1, so the next list response replaces the
        // whole list.
        page = 1;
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
    public <T> void processData(T data, boolean isCache, int serial) {
        JSONObject json = Utils.toJson(data);

        switch (serial) {
            case 0:
                // The refresh indicator is stopped as soon as a list response arrives, even when
                // it cannot be read as JSON.
                if (onRefresh) {
                    onRefresh = false;
                    refreshableView.finishRefreshing();
                }

                if (json != null) {
                    try {
                        if (page == 1) {
                            list.clear();
                        }
                        model = new Gson().fromJson(json.toString(), FoodOrderModel.class);

                        // A page with orders resets both flags so scrolling to the bottom can ask
                        // for the next page.
                        if (model.getAddObj() != null && model.getAddObj().size() != 0) {
                            noData = false;
                            onLoading = false;
                            refreshableView.setVisibility(View.VISIBLE);
                            list.addAll(model.getAddObj());
                            adapter.notifyDataSetChanged();

                            // Position list.size() is the footer, so this compares the last
                            // visible row with the footer; e.g. with 5 orders and position 5 as
                            // the last visible row, the footer shows the "have none" text,
                            // otherwise it shows a spinner.
                            if (lvFoodOrder.getLastVisiblePosition() == list.size()) {
                                progress_bar.setVisibility(View.GONE);
                                description.setText(ResLoader.getString(R.string.have_none));
                            } else {
                                noData = false;
                                progress_bar.setVisibility(View.VISIBLE);
                                description.setText(ResLoader.getString(R.string.refreshing));
                                // When the footer is not the last visible row after page 1, page 2
                                // is requested at once without waiting for a scroll.
                                if (page == 1) {
                                    page++;
                                    getResponse();
                                }
                            }
                        } else {
                            // An empty page 1 hides the whole list view; an empty later page sets
                            // noData, so the scroll listener stops asking and the footer reports
                            // that nothing more exists.
                            if (page == 1) {
                                refreshableView.setVisibility(View.GONE);
                            } else {
                                noData = true;
                                onLoading = false;
                                progress_bar.setVisibility(View.GONE);
                                description.setText(ResLoader.getString(R.string.have_none));
                            }
                        }

                        // The menu creator is rebuilt and set again on every readable list
                        // response; only menus whose view type is 1 get the single 60 dp delete
                        // item.
                        SwipeMenuCreator creator = new SwipeMenuCreator() {

                            @Override
                            public void create(SwipeMenu menu) {
                                switch (menu.getViewType()) {
                                    case 1:
                                        SwipeMenuItem deleteItem = new SwipeMenuItem(FoodOrderActivity.this);
                                        deleteItem.setBackground(new ColorDrawable(Color.rgb(8, 176, 177)));
                                        deleteItem.setWidth(Utils.dip2px(60));
                                        deleteItem.setIcon(R.drawable.xt_ico31a);
                                        menu.addMenuItem(deleteItem);
                                        break;
                                }
                            }
                        };

                        lvFoodOrder.setMenuCreator(creator);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (json != null) {
                    try {
                        // The "success" field is compared as the string "true"; getString throws
                        // if the field is missing, which the catch below turns into the failure
                        // toast.
                        if (json.getString("success").equals("true")) {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "删除订单成功！");
                            // A successful delete reloads from page 1 so the list matches the
                            // server again.
                            page = 1;
                            getResponse();
                        } else {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "删除订单失败！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "删除订单失败！");
                    }
                } else {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "删除订单失败！");
                }
                break;
        }

    }

    @Override
    public void onFailed(int serial) {
        super.onFailed(serial);
        // 这一页没有取到：滑到底部时重新加载
        if (serial == 0) {
            // The page never drops below 1; e.g. if page 3 fails, page returns to 2 and onLoading
            // is cleared, so the next scroll to the bottom asks for page 3 again.
            if (page > 1) {
                page--;
            }
            onLoading = false;
        }
    }

    @Override
    public void onFinish(int serial) {
        super.onFinish(serial);

        try {
            // Pull-to-refresh is also finished here, covering requests that ended without
            // processData clearing onRefresh; exceptions from the view are printed and ignored.
            if (onRefresh) {
                onRefresh = false;
                refreshableView.finishRefreshing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
