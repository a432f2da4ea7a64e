/*
 * Shows a paged grid of products for either takeaway or dine-in ordering, with three dropdown
 * filters and a badge counting the items in the saved cart. The mode comes from the isWaimai
 * argument and picks the endpoints, the cart store and which of the two parallel header models and
 * filter maps are used. Each resume posts the header request (code 0). processData parses the
 * header, preselects any filter matching entity_id, then posts page 1 of the product list (code
 * 1). List responses fill the shared list that the adapter renders, and bottom scrolling,
 * pull-to-refresh and filter picks each re-request with a new page value.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.order.OrderAdapter;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.OrderHeaderModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.TakeOutHeaderModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.SearchActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.AbstractSpinerAdapter;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.lz.beauty.compare.shop.support.utils.widget.SpinerPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 点餐的主页面
 */
public class OrderFragment extends BackHandledFragment implements DataCallBack, AbstractSpinerAdapter.IOnItemSelectListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private View orderView;
    private GridView lvOrder;
    private LinearLayout llData, llType, llSynthetism, llPrice;
    private TextView tvType, tvSynthetism, tvPrice, tvBuyNum, tvShopAndTable;
    private View vFirstLine;
    private RefreshableView refreshableView;

    private OrderAdapter adapter;

    /**
     * Backing list of the adapter: a page-1 response clears it and every non-empty page is
     * appended, so it holds all pages loaded so far.
     */
    private List<OrderListModel.Order> list;

    /**
     * entity_id is matched against each header filter as either "value" or "name:value" to
     * preselect that filter.
     */
    private String headerUrl, orderListUrl, shopId, entity_id;
    /**
     * Both maps use keys 1 to 3, the same numbers as selMenu, and a null value means that menu has
     * no filter; only the map for the current mode is read when building the list request.
     */
    private Map<Integer, TakeOutHeaderModel.Filter.FilterInFilter> takeOutFilterMaps;
    private Map<Integer, OrderHeaderModel.Filter.FilterInFilter> inFilterMaps;
    /**
     * One-based page of the list request: raised on bottom scroll, reset to 1 on refresh and
     * filter changes, lowered again when a list request fails.
     */
    private int page = 1;

    private SpinerPopWindow mSpinerPopWindow;

    private int selMenu = 0;    //0 无 1 类型菜单 2 综合排序菜单 3 价格排序菜单
    /**
     * Set by pull-to-refresh so onFinish knows to stop the refresh animation.
     */
    private boolean onRefresh = false;
    private Handler handler = new Handler();
    /**
     * True while a next-page request is in flight; it blocks further scroll-triggered requests
     * until a response or failure clears it.
     */
    private boolean onLoading = false;
    /**
     * Set when a later page comes back empty, which stops scroll loading until a non-empty page
     * resets it.
     */
    private boolean noData = false;

    private OrderHeaderModel headerModel;
    private TakeOutHeaderModel takeOutHeaderModel;
    private List<OrderListModel.Order> saveOrders;
    /**
     * Sum of chooseNum over the cart, shown in tvBuyNum.
     */
    private int numInCar = 0;
    private boolean isWaimai = true;
    /**
     * The first resume reuses the cart already cleaned in onCreateView; later resumes reload it
     * from preferences.
     */
    private boolean isFirst = true;
    /**
     * Passed unchanged into every screen this fragment starts.
     */
    private int from = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        orderView = inflater.inflate(R.layout.activity_order, null);

        // The layout's own action bar is hidden; search and cart are opened from the host
        // activity's buttons wired in initEntityIdFrom.
        orderView.findViewById(R.id.actionBar).setVisibility(View.GONE);
        // getArguments() must be non-null here; a missing key reads as false, which selects
        // dine-in mode.
        isWaimai = getArguments().getBoolean("isWaimai");

        shopId = PrefController.getShopLocation().getDefShop().shop_id;
        // Takeaway mode also records the default shop id under "Waimai" preferences.
        if (isWaimai && !StringUtils.isEmpty(shopId)) {
            PrefController
                    .sharedPref("Waimai")
                    .edit()
                    .putString("shop_id",
                            shopId).commit();
        }

        headerUrl = isWaimai ? "http://www.shop-api.example/merchants/api/front/1.9/takeaways/products/header" : "http://www.shop-api.example/merchants/api/front/1.9/meals/products/header";
        orderListUrl = isWaimai ? "http://www.shop-api.example/merchants/api/front/1.9/takeaways/products" : "http://www.shop-api.example/merchants/api/front/1.9/meals/products";
        inFilterMaps = new HashMap<Integer, OrderHeaderModel.Filter.FilterInFilter>();
        takeOutFilterMaps = new HashMap<Integer, TakeOutHeaderModel.Filter.FilterInFilter>();

        list = new ArrayList<OrderListModel.Order>();
        // Loads the saved cart for this mode, drops entries whose chooseNum is 0 and writes the
        // result back, so a cart of three orders with one at 0 is stored as two.
        saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
        if (saveOrders == null) {
            saveOrders = new ArrayList<OrderListModel.Order>();
        } else {
            // Removal goes through a second list because removing from saveOrders while iterating
            // it would throw a ConcurrentModificationException.
            List<OrderListModel.Order> delList = new ArrayList<OrderListModel.Order>();
            for (OrderListModel.Order order : saveOrders) {
                if (order.chooseNum == 0) {
                    delList.add(order);
                }
            }
            if (delList.size() != 0) {
                saveOrders.removeAll(delList);
            }
        }
        if (isWaimai) {
            PrefController.storageShoppingCar(saveOrders);
        } else {
            PrefController.storageOrderCar(saveOrders);
        }
        // The adapter keeps this same list object, so later changes to list plus
        // notifyDataSetChanged update the grid.
        adapter = new OrderAdapter(getActivity(), list, isWaimai);

        // init must run after the adapter is created because it attaches the adapter to the grid.
        init();

        return orderView;
    }

    private void init() {
        tvBuyNum = (TextView) orderView.findViewById(R.id.tvBuyNum);
        tvBuyNum.setVisibility(View.VISIBLE);
        tvShopAndTable = (TextView) orderView.findViewById(R.id.tvShopAndTable);
        tvType = (TextView) orderView.findViewById(R.id.tvType);
        tvSynthetism = (TextView) orderView.findViewById(R.id.tvSynthetism);
        tvPrice = (TextView) orderView.findViewById(R.id.tvPrice);
        llData = (LinearLayout) orderView.findViewById(R.id.llData);
        llType = (LinearLayout) orderView.findViewById(R.id.llType);
        llSynthetism = (LinearLayout) orderView.findViewById(R.id.llSynthetism);
        llPrice = (LinearLayout) orderView.findViewById(R.id.llPrice);
        vFirstLine = orderView.findViewById(R.id.vFirstLine);

        refreshableView = (RefreshableView) orderView.findViewById(R.id.rvRefresh);
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 so the response clears the list; the request is
                // posted to the handler instead of being called directly.
                onRefresh = true;
                page = 1;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getOrderListResponse();
                    }
                });
            }
        });

        lvOrder = (GridView) orderView.findViewById(R.id.lvOrder);
        lvOrder.setOnItemClickListener(this);
        lvOrder.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Nothing is loaded yet, or a page request is pending, or the last page was empty:
                // no new request.
                if (list.size() == 0)
                    return;
                if (onLoading) {
                    return;
                } else {
                    if (noData) {
                        return;
                    }
                }
                // Reached the bottom: load the next page
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // onLoading is set before the request because onScroll keeps firing at the
                    // bottom; e.g. 20 items with first visible 16 and 4 visible gives 20 == 20, so
                    // page 2 is requested once.
                    onLoading = true;
                    page += 1;
                    getOrderListResponse();
                }
            }
        });
        lvOrder.setAdapter(adapter);

        llType.setOnClickListener(this);
        llSynthetism.setOnClickListener(this);
        llPrice.setOnClickListener(this);

        // A single popup serves all three menus; selMenu records which one opened it so
        // onItemClick(int) knows which filter the position belongs to.
        mSpinerPopWindow = new SpinerPopWindow(getActivity());
        mSpinerPopWindow.setItemListener(this);
    }

    /**
     * Called by the host activity: sets the filter value to preselect when the header arrives and
     * routes the host's two action buttons to onClick, which needs the activity to be a
     * BaseActivity with actionRight and actionRight2.
     */
    public void initEntityIdFrom(String entity_id, int from) {
        page = 1;
        this.entity_id = entity_id;
        this.from = from;
        (((BaseActivity) getActivity()).actionRight).setOnClickListener(this);
        (((BaseActivity) getActivity()).actionRight2).setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * shop_id is sent only when non-empty; request code 0 routes the reply to the header branch of
     * processData.
     */
    private void getHeaderResponse() {
        Map<String, Object> params = new HashMap<String, Object>();
        if (shopId != null && !shopId.isEmpty()) {
            params.put("shop_id", shopId);
        }
        HttpRequestClient.doPost(getActivity(), headerUrl, params, this, 0);
    }

    /**
     * Collects filter slots 1 to 3; a slot that is absent or null throws inside the try and is
     * skipped, so picking only a price filter sends just that filter plus shop_id and page.
     * Request code 1 routes the reply to the list branch.
     */
    private void getOrderListResponse() {
        Map<String, Object> params = new HashMap<String, Object>();
        for (int i = 1; i < 4; i++) {
            try {
                params.put(isWaimai ? takeOutFilterMaps.get(i).filter_name : inFilterMaps.get(i).filter_name,
                        isWaimai ? takeOutFilterMaps.get(i).filter_value : inFilterMaps.get(i).filter_value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("shop_id", shopId);
        params.put("page", page);

        HttpRequestClient.doPost(getActivity(), orderListUrl, params, this, 1);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Dine-in mode takes the shop id stored with the order cart, keeping the current one when
        // none is stored.
        if (!isWaimai) {
            shopId = PrefController
                    .sharedPref("order_car").getString(
                            "shop_id", shopId);
        }
        // Every resume refetches the header, and a successful header reply reloads the list from
        // page 1.
        getHeaderResponse();
        numInCar = 0;
        if (isFirst) {
            isFirst = false;
        } else {
            saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
            if (saveOrders == null) {
                saveOrders = new ArrayList<OrderListModel.Order>();
            }
        }
        // For example two orders with chooseNum 2 and 3 show a badge of 5; a total of 0 hides the
        // badge.
        if (saveOrders != null) {
            for (OrderListModel.Order order : saveOrders) {
                numInCar += order.chooseNum;
            }
        }
        if (numInCar == 0) {
            tvBuyNum.setVisibility(View.GONE);
        } else {
            tvBuyNum.setVisibility(View.VISIBLE);
            tvBuyNum.setText(numInCar + "");
        }
        // In dine-in mode the shop label comes from preferences; in takeaway mode it is set from
        // the header reply.
        if (!isWaimai) {
            if (StringUtils.isEmpty(PrefController
                    .sharedPref("order_car").getString(
                            "shop_name", ""))) {
                tvShopAndTable.setVisibility(View.GONE);
            } else {
                tvShopAndTable.setText(PrefController
                        .sharedPref("order_car").getString(
                                "shop_name", ""));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both the host's action buttons and the three filter bars of this layout.
        switch (v.getId()) {
            case R.id.actionRight2:
                Intent in = new Intent();
                if (isWaimai) {
                    // The mode extra is added only in takeaway mode, so dine-in intents carry no
                    // isWaimai key.
                    in.putExtra("isWaimai", isWaimai);
                }
                in.putExtra("from", from);
                in.setClass(getActivity(), SearchActivity.class);
                startActivity(in);
                break;
            case R.id.actionRight:
                Intent intent = new Intent(getActivity(), OrderCarActivity.class);
                intent.putExtra("isWaimai", isWaimai);
                intent.putExtra("from", from);
                intent.putExtra("shop_id", shopId);
                startActivity(intent);
                break;

            case R.id.llType:
                selMenu = 1;
                // Relies on the header model for the current mode having been set by processData;
                // the popup lists category names for this menu.
                mSpinerPopWindow.refreshData(isWaimai ? takeOutHeaderModel.getCategoryNames() : headerModel.getCategoryNames(), 0);
                showSpinWindow();
                break;
            case R.id.llSynthetism:
                selMenu = 2;
                mSpinerPopWindow.refreshData(isWaimai ? takeOutHeaderModel.getOtherNames() : headerModel.getOtherNames(), 0);
                showSpinWindow();
                break;
            case R.id.llPrice:
                selMenu = 3;
                mSpinerPopWindow.refreshData(isWaimai ? takeOutHeaderModel.getPriceRangeNames() : headerModel.getPriceRangeNames(), 0);
                showSpinWindow();
                break;
            default:
                break;
        }

    }

    /**
     * 显示菜单
     */
    private void showSpinWindow() {
        mSpinerPopWindow.showAsDropDown(vFirstLine);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result refetches the header, which in turn reloads page 1 of the list.
        if (resultCode == Activity.RESULT_OK) {
            getHeaderResponse();
        }
    }

    /**
     * Handles a popup pick for the menu in selMenu: position 0 clears that filter, any other
     * position stores the matching filter and shows its text. Picking what the label already shows
     * returns without a request. The position indexes the header filter list directly, so it must
     * line up with the names given to refreshData. selMenu 0 changes nothing but still reaches the
     * reload at the end.
     */
    @Override
    public void onItemClick(int pos) {
        switch (selMenu) {
            case 0:
                break;
            case 1:
                // 选择第一项时清空分类筛选
                if (pos == 0) {
                    if (tvType.getText().toString().equals(ResLoader.getString(R.string.type)))
                        return;
                    // Both maps are cleared because the slot is emptied the same way in either
                    // mode.
                    takeOutFilterMaps.put(selMenu, null);
                    inFilterMaps.put(selMenu, null);
                    tvType.setText(ResLoader.getString(R.string.type));
                    break;
                }
                if (isWaimai) {
                    if (tvType.getText().toString()
                            .equals(takeOutHeaderModel.getFilters().category_filters.get(pos).filter_text))
                        return;
                    takeOutFilterMaps.put(selMenu, takeOutHeaderModel.getFilters().category_filters.get(pos));
                    tvType.setText(takeOutHeaderModel.getFilters().category_filters.get(pos).filter_text);
                } else {
                    if (tvType.getText().toString()
                            .equals(headerModel.getFilters().category_filters.get(pos).filter_text))
                        return;
                    inFilterMaps.put(selMenu, headerModel.getFilters().category_filters.get(pos));
                    tvType.setText(headerModel.getFilters().category_filters.get(pos).filter_text);
                }
                break;
            case 2:
                if (pos == 0) {
                    if (tvSynthetism.getText().toString().equals(ResLoader.getString(R.string.synthetism)))
                        return;
                    takeOutFilterMaps.put(selMenu, null);
                    inFilterMaps.put(selMenu, null);
                    tvSynthetism.setText(ResLoader.getString(R.string.synthetism));
                    break;
                }
                if (isWaimai) {
                    if (tvSynthetism.getText().toString()
                            .equals(takeOutHeaderModel.getFilters().other_filters.get(pos).filter_text))
                        return;
                    takeOutFilterMaps.put(selMenu, takeOutHeaderModel.getFilters().other_filters.get(pos));
                    tvSynthetism.setText(takeOutHeaderModel.getFilters().other_filters.get(pos).filter_text);
                } else {
                    if (tvSynthetism.getText().toString()
                            .equals(headerModel.getFilters().other_filters.get(pos).filter_text))
                        return;
                    inFilterMaps.put(selMenu, headerModel.getFilters().other_filters.get(pos));
                    tvSynthetism.setText(headerModel.getFilters().other_filters.get(pos).filter_text);
                }
                break;
            case 3:
                if (pos == 0) {
                    if (tvPrice.getText().toString().equals(ResLoader.getString(R.string.price)))
                        return;
                    takeOutFilterMaps.put(selMenu, null);
                    inFilterMaps.put(selMenu, null);
                    tvPrice.setText(ResLoader.getString(R.string.price));
                    break;
                }
                if (isWaimai) {
                    if (tvPrice.getText().toString()
                            .equals(takeOutHeaderModel.getFilters().price_range_filters.get(pos).filter_text))
                        return;
                    takeOutFilterMaps.put(selMenu, takeOutHeaderModel.getFilters().price_range_filters.get(pos));
                    tvPrice.setText(takeOutHeaderModel.getFilters().price_range_filters.get(pos).filter_text);
                } else {
                    if (tvPrice.getText().toString()
                            .equals(headerModel.getFilters().price_range_filters.get(pos).filter_text))
                        return;
                    inFilterMaps.put(selMenu, headerModel.getFilters().price_range_filters.get(pos));
                    tvPrice.setText(headerModel.getFilters().price_range_filters.get(pos).filter_text);
                }
                break;
        }
        // Resetting to page 1 makes the reply replace the list rather than append to it.
        page = 1;
        getOrderListResponse();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The order is read from the tag on the cell's ivPic view, not from list by position, and
        // is changed in place to one chosen, checked item before being passed to the detail
        // screen.
        View tagView = view.findViewById(R.id.ivPic);
        OrderListModel.Order tagOrder = (OrderListModel.Order) tagView.getTag();
        tagOrder.chooseNum = 1;
        tagOrder.isCheck = true;
        Intent intent = new Intent(getActivity(),
                OrderDetailActivity.class);
        intent.putExtra("order", tagOrder);
        intent.putExtra("from", from);
        intent.putExtra("shop_id", shopId);
        if (isWaimai)
            intent.putExtra("isWaimai", isWaimai);
        startActivity(intent);
    }

    /**
     * Finds the first filter whose value equals entity_id, or whose "name:value" does; e.g. name
     * "category" and value 12 match "12" or "category:12". type 0, 1 or 2 selects the label and
     * stores into slot type + 1, matching selMenu. With no match, or a null entity_id, label and
     * map stay as they were.
     */
    private void initTakeOutFilter(int type, List<TakeOutHeaderModel.Filter.FilterInFilter> list) {
        for (int i = 0; i < list.size(); i++) {
            if (!(list.get(i).filter_value + "").equals(entity_id) &&
                    !(list.get(i).filter_name + ":" + list.get(i).filter_value).equals(entity_id))
                continue;
            if (type == 0) {
                tvType.setText(list.get(i).filter_text);
            } else if (type == 1) {
                tvSynthetism.setText(list.get(i).filter_text);
            } else {
                tvPrice.setText(list.get(i).filter_text);
            }
            takeOutFilterMaps.put(type + 1, list.get(i));
            break;
        }
    }

    /**
     * Same matching as initTakeOutFilter, applied to the dine-in header and inFilterMaps.
     */
    private void initFilter(int type, List<OrderHeaderModel.Filter.FilterInFilter> list) {
        for (int i = 0; i < list.size(); i++) {
            if (!(list.get(i).filter_value + "").equals(entity_id) &&
                    !(list.get(i).filter_name + ":" + list.get(i).filter_value).equals(entity_id))
                continue;
            if (type == 0) {
                tvType.setText(list.get(i).filter_text);
            } else if (type == 1) {
                tvSynthetism.setText(list.get(i).filter_text);
            } else {
                tvPrice.setText(list.get(i).filter_text);
            }
            inFilterMaps.put(type + 1, list.get(i));
            break;
        }
    }

    @Override
    public void onHttpStart() {

    }

    @Override
    public <T> void processData(T paramObject, boolean paramBoolean, int paramInt) {
        // The request code decides the branch: 0 is the header reply, 1 a product page; a null
        // JSON result is ignored.
        JSONObject response = Utils.toJson(paramObject);
        switch (paramInt) {
            case 0:
                try {
                    if (null != response) {
                        if (isWaimai) {
                            takeOutHeaderModel = new Gson().fromJson(response.toString(), TakeOutHeaderModel.class);
                            // The label shows the shop name, followed by " : " and the table name
                            // when one is present, and is hidden when the shop name is empty.
                            if (StringUtils.isEmpty(takeOutHeaderModel.getShop().name)) {
                                tvShopAndTable.setVisibility(View.GONE);
                            } else {
                                tvShopAndTable.setText(takeOutHeaderModel.getShop().name
                                        + (StringUtils.isEmpty(takeOutHeaderModel.getTable_name()) ? "" : " : " + takeOutHeaderModel.getTable_name()));
                            }

                            initTakeOutFilter(0, takeOutHeaderModel.getFilters().category_filters);
                            initTakeOutFilter(1, takeOutHeaderModel.getFilters().other_filters);
                            initTakeOutFilter(2, takeOutHeaderModel.getFilters().price_range_filters);
                        } else {
                            headerModel = new Gson().fromJson(response.toString(), OrderHeaderModel.class);

                            initFilter(0, headerModel.getFilters().category_filters);
                            initFilter(1, headerModel.getFilters().other_filters);
                            initFilter(2, headerModel.getFilters().price_range_filters);
                        }

                        // The data area is shown only after a header is parsed, and the list is
                        // then loaded fresh from page 1.
                        llData.setVisibility(View.VISIBLE);
                        page = 1;
                        getOrderListResponse();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    if (null != response) {
                        // Page 1 clears the list before parsing, which drops earlier pages and
                        // earlier filter results.
                        if (page == 1) {
                            list.clear();
                        }
                        OrderListModel model = new Gson().fromJson(response
                                .toString(), OrderListModel.class);
                        // An empty first page hides the grid; an empty later page marks the end so
                        // scrolling stops asking for more.
                        if (model.getAddObj() == null || model.getAddObj().size() == 0) {
                            if (page == 1) {
                                refreshableView.setVisibility(View.GONE);
                            } else {
                                noData = true;
                                onLoading = false;
                            }
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        noData = false;
                        onLoading = false;
                        refreshableView.setVisibility(View.VISIBLE);
                        list.addAll(model.getAddObj());
                        adapter.notifyDataSetChanged();
                        // Positions are zero-based, so the last visible position is at most
                        // list.size() - 1 and this test holds once items are present; in effect a
                        // non-empty first page at once requests page 2.
                        if (lvOrder.getLastVisiblePosition() != list.size()) {
                            noData = false;
                            if (page == 1) {
                                ++page;
                                getOrderListResponse();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Runs when any request ends and stops the pull-to-refresh animation only if a refresh started
     * it.
     */
    @Override
    public void onFinish(int paramInt) {
        try {
            if (onRefresh) {
                onRefresh = false;
                refreshableView.finishRefreshing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int paramInt) {
        // 这一页没有取到：滑到底部时重新加载
        if (paramInt == 1) {
            // Undoes the page step of a failed list request, e.g. a failed page 3 returns to 2 and
            // the next bottom scroll asks for 3 again; page 1 stays 1.
            if (page > 1) {
                page--;
            }
            onLoading = false;
        }
    }
}
