/*
 * Shows a dine-in or takeaway cart (chosen by isWaimai), keeps its totals and order button up to
 * date, and places the order. onCreateView loads the stored cart, drops zero-quantity entries,
 * binds views in init, and sends two requests: a price and availability refresh (type 2) that
 * builds the adapter, and a shop status fetch (type 4) that is cached and drives the button.
 * initNum recomputes the totals from saveOrders and sets the button state, so every path that
 * changes the cart or shop status ends by calling it. Ordering runs check → login, shop selection
 * or a confirmation dialog → sendRequest (type 1). processData handles each response by its type
 * code, and onFinish and onFailed re-enable the button after type 1.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.order.OrderCarAdapter;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.GlobalModel;
import com.lz.beauty.compare.shop.support.model.UnpaidMealModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel.Order;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderAlertActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.ShopClosedActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.ShopListActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.scan.ActivityIntegrator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives every HTTP response it starts through DataCallBack, with the integer passed to the
 * request selecting the branch in processData, and serves as the click listener for several views.
 */
public class OrderCarFragment extends BackHandledFragment implements DataCallBack, View.OnClickListener {

    /**
     * Loaded from the "order_car" preference keyed by the default shop id; its meal id is sent
     * with dine-in orders so new items go to that meal.
     */
    private UnpaidMealModel unpaidMeal;
    /**
     * An empty value means no table_id is sent; it is set from the stored meal, the shop list
     * result or a table scan, and cleared when the user declines to join or the meal is already
     * paid.
     */
    private String tableId = "";
    private View orderCar;
    private ListView lvOrderCar;
    private TextView tvGoClearing, tvAll;

    private OrderCarAdapter adapter;
    private LinearLayout llGetOrder, llCar, llNotWaimai, llEdit;
    /**
     * One list instance is kept and refilled in place by update(), so an adapter built on it sees
     * changes after notifyDataSetChanged.
     */
    private ArrayList<OrderListModel.Order> saveOrders;
    private TextView tvCarComment, tvTips, tvShopClosed, tvTabNumber, tvAmount, tvCarNum;
    private CheckBox cbCheckAll;
    private Dialog dialog, shopAlert;

    private EditText etPersionNumber, etComment;
    /**
     * amout is the total of checked items; notEnough is the part of that total from items that do
     * not count toward the shipping start amount; both are rebuilt by initNum.
     */
    private double amout = 0, notEnough = 0;
    /**
     * Sum of chooseNum over checked items; check() does nothing while it is zero.
     */
    private int orderNum = 0;

    /**
     * A value of 1 makes ordering show the confirmation dialog built in init instead of sending at
     * once.
     */
    private int from;
    private boolean isWaimai = false;

    private TextView tvNotEnough, tvDetailContent, tvGetOrder;
    private TextView tvAmout, tvAmoutPoint, tvGetOrderNumber;
    private ImageView ivCarIcon;
    private GlobalModel globalModel;

    /**
     * Set when the takeaway order button is tapped, so that the next status refresh, through
     * initNum, continues into the ordering flow; each branch that acts on it resets it.
     */
    private boolean reCheck = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters of the root come from the fragment's
        // container at attach time.
        orderCar = inflater.inflate(R.layout.fragment_order_car, null);

        // Takeaway reads the shopping cart store, dine-in reads the order cart store; both are
        // cast to ArrayList.
        saveOrders = (ArrayList<Order>) (isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar());
        if (saveOrders == null)
            saveOrders = new ArrayList<>();
        else {
            // Zero-quantity entries are gathered first and removed after the loop, because
            // removing while iterating with for-each would throw ConcurrentModificationException.
            List<Order> delList = new ArrayList<>();
            for (Order order : saveOrders) {
                if (order.chooseNum == 0) {
                    delList.add(order);
                }
            }
            if (delList.size() != 0)
                saveOrders.removeAll(delList);
        }

        // Writes the pruned list back, so the stored cart also loses the zero-quantity entries.
        if (isWaimai)
            // 外卖购物车
            PrefController.storageShoppingCar(saveOrders);
        else {
            // 堂食购物车
            PrefController.storageOrderCar(saveOrders);
            // Any failure here, such as no stored meal or no default shop, is printed and leaves
            // unpaidMeal null and tableId empty, which sendRequest handles by omitting meal_id and
            // table_id.
            try {
                unpaidMeal = (UnpaidMealModel) PrefController
                        .loadObject("order_car",
                                "order_car" +
                                        PrefController.getShopLocation().getDefShop().shop_id);
                tableId = unpaidMeal.getTable_id();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Views must be bound before the requests go out, since the response handlers write to
        // them.
        init();
        getGlobal();
        // With an empty cart the refresh request is skipped, so the adapter stays null until a
        // later type 2 response.
        if (saveOrders.size() == 0) {
            llCar.setVisibility(View.GONE);
        } else {
            getResponse();
        }

        return orderCar;
    }

    /**
     * Reloads the cart from preferences; called from onResume. When the list already exists it is
     * cleared and refilled in place so an attached adapter keeps the same reference, and the
     * totals are then rebuilt by initNum.
     */
    public void update() {
        if (saveOrders == null) {
            if (isWaimai)
                saveOrders = (ArrayList<Order>) PrefController.getShoppingCar();
            else
                saveOrders = (ArrayList<Order>) PrefController.getOrderCar();
        } else {
            saveOrders.clear();
            if (isWaimai) {
                saveOrders.addAll(PrefController.getShoppingCar());
            } else {
                saveOrders.addAll(PrefController.getOrderCar());
            }
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        if (saveOrders.size() == 0) {
            llCar.setVisibility(View.GONE);
        }
        initNum();
    }

    /**
     * Sends the cart's SKU ids and prices as two comma-joined strings in the same order, for
     * example SKUs 11 and 12 priced 3.5 and 2 give "11,12" and "3.5,2"; the answer arrives as type
     * 2.
     */
    private void getResponse() {
        String productIds = "", prices = "";
        for (int i = 0; i < saveOrders.size(); i++) {
            productIds += saveOrders.get(i).product_sku_id;
            prices += saveOrders.get(i).app_price;
            if (i < saveOrders.size() - 1) {
                productIds += ",";
                prices += ",";
            }
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_sku_ids", productIds);
        params.put("prices", prices);
        params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
        HttpRequestClient.doPost(getActivity(),
                "http://www.shop-server.example/merchants/api/front/1.9/cart/items", params, this, 2);
    }

    /**
     * Without a stored account it opens login instead, and a successful login comes back through
     * onActivityResult to check(). Otherwise it posts the selected items to the takeaway checkout
     * or the dine-in meal orders endpoint, answered as type 1.
     */
    private void sendRequest() {
        if (PrefController.getAccount() == null) {
            startActivityForResult(new Intent(getActivity(),
                    LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("customer_id", PrefController.getAccount().getCustomer_id());
            params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
            // Dine-in adds meal id, comment and table; takeaway adds the order id saved in the
            // "Waimai" preferences by a previous successful type 1 response.
            if (!isWaimai) {
                String meal_id = "";
                // A null unpaidMeal throws here and is caught, leaving meal_id empty so the
                // parameter is skipped.
                try {
                    meal_id = unpaidMeal.getMeal_id();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                //有meal_id时才传该参数
                if (!StringUtils.isEmpty(meal_id))
                    params.put("meal_id", meal_id);

                params.put("comment", etComment.getText().toString());
                if (!StringUtils.isEmpty(tableId))
                    params.put("table_id", tableId);
            } else {

                params.put("order_id", PrefController.loadParam("Waimai", "order_id"));

            }

            String productArr = "";
            String quantityArr = "";

            // Only checked items with a nonzero quantity are sent, each followed by a comma; for
            // example two such items give "11,12," and "2,1," before trimming.
            for (int i = 0; i < saveOrders.size(); i++) {
                Order commitOrder = saveOrders.get(i);
                if (commitOrder.isCheck && saveOrders.get(i).chooseNum != 0) {
                    productArr += saveOrders.get(i).product_sku_id + ",";
                    quantityArr += saveOrders.get(i).chooseNum + ",";
                }
            }
            // lastIndexOf removes only the one trailing comma; when nothing was selected both
            // strings stay empty and are sent empty.
            if (!StringUtils.isEmpty(productArr)) {
                productArr = productArr.substring(0, productArr.lastIndexOf(","));
                quantityArr = quantityArr.substring(0, quantityArr.lastIndexOf(","));
            }
            params.put("product_sku_ids", productArr);
            params.put("quantity", quantityArr);
            HttpRequestClient.doPost(
                    getActivity(),
                    isWaimai ? "http://www.shop-server.example/merchants/api/front/1.9/customers/takeaway-orders/checkout"
                            : "http://www.shop-server.example/merchants/api/front/1.9/meals/orders",
                    params, this, 1);
        }
    }

    /**
     * Binds every view, sets up mode-specific controls, and applies the cached shop status if one
     * exists; initNum is run here only when that cache lookup succeeded.
     */
    private void init() {
        // The dialog's right button sends the order and closes it; the dialog is shown later from
        // check() or sendOrder().
        if (from == 1) {
            dialog = Utils.createTwoBtnDiolog(getActivity(),
                    "如你已到店，请点击确定，未到店，请取消，到店再下单。");
            dialog.findViewById(R.id.btnRight).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            sendRequest();
                            dialog.dismiss();
                        }
                    });
        }

        llCar = (LinearLayout) orderCar.findViewById(R.id.llCar);
        llNotWaimai = (LinearLayout) orderCar.findViewById(R.id.llNotWaimai);
        llEdit = (LinearLayout) orderCar.findViewById(R.id.llEdit);

        tvTabNumber = (TextView) orderCar.findViewById(R.id.tvTabNumber);
        tvAmout = (TextView) orderCar.findViewById(R.id.tvAmout);
        tvAmoutPoint = (TextView) orderCar.findViewById(R.id.tvAmoutPoint);
        tvGetOrderNumber = (TextView) orderCar.findViewById(R.id.tvGetOrderNumber);
        tvAll = (TextView) orderCar.findViewById(R.id.tvAll);
        tvGoClearing = (TextView) orderCar.findViewById(R.id.tvGoClearing);
        tvCarComment = (TextView) orderCar.findViewById(R.id.tvCarComment);
        etPersionNumber = (EditText) orderCar.findViewById(R.id.etPersionNumber);
        etComment = (EditText) orderCar.findViewById(R.id.etComment);
        llGetOrder = (LinearLayout) orderCar.findViewById(R.id.llGetOrder);
        lvOrderCar = (ListView) orderCar.findViewById(R.id.lvOrderCar);
        cbCheckAll = (CheckBox) orderCar.findViewById(R.id.cbCheckAll);
        tvTips = (TextView) orderCar.findViewById(R.id.tvTips);
        tvShopClosed = (TextView) orderCar.findViewById(R.id.tvShopClosed);
        ivCarIcon = (ImageView) orderCar.findViewById(R.id.ivCarIcon);
        tvCarNum = (TextView) orderCar.findViewById(R.id.tvCarNum);
        tvAmount = (TextView) orderCar.findViewById(R.id.tvAmount);
        // The cart icon differs per mode.
        if (isWaimai)
            ivCarIcon.setImageResource(R.drawable.gwc);
        else
            ivCarIcon.setImageResource(R.drawable.dcc);
        tvNotEnough = (TextView) orderCar.findViewById(R.id.tvNotEnough);
        tvDetailContent = (TextView) orderCar.findViewById(R.id.tvDetailContent);
        tvGetOrder = (TextView) orderCar.findViewById(R.id.tvGetOrder);
        tvGetOrder.setOnClickListener(this);

        if (isWaimai) {
            tvCarComment.setText(getString(R.string.there_is_nothing_in_shopping_car));
        } else {
            tvCarComment.setText(getString(R.string.there_is_nothing_in_dinner_car));
        }

        // Both edit fields share the host activity's key listener, which requires the host to be a
        // BaseActivity.
        etPersionNumber.setOnKeyListener(((BaseActivity) getActivity()).onKeyListener);
        etComment.setOnKeyListener(((BaseActivity) getActivity()).onKeyListener);

        // The dine-in-only block is hidden in both modes here.
        llNotWaimai.setVisibility(View.GONE);
        if (isWaimai) {// 外卖模式
            llEdit.setVisibility(View.GONE);
            cbCheckAll.setVisibility(View.VISIBLE);
            tvAll.setVisibility(View.VISIBLE);
            tvGoClearing.setText(ResLoader.getString(R.string.settle_accounts));
            // The select-all box starts checked only when every item is checked; an empty cart
            // leaves it checked.
            boolean checkAll = true;
            for (Order save : saveOrders) {
                if (!save.isCheck) {
                    checkAll = false;
                    break;
                }
            }
            cbCheckAll.setChecked(checkAll);
            cbCheckAll.setOnClickListener(this);
        }

        lvOrderCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });

        llGetOrder.setOnClickListener(this);

        // Reads the shop status cached by the type 4 handler for the default shop; on any failure
        // globalModel stays null and the status views wait for the network response.
        try {
            globalModel = Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id);
        } catch (Exception e6) {
            globalModel = null;
            e6.printStackTrace();
        }

        if (globalModel != null) {

            // Shop flags are compared as the strings "true" and "false".
            if (globalModel.getIs_closed().equals("true")) {
                tvShopClosed.setVisibility(View.VISIBLE);
            } else {
                tvShopClosed.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(globalModel.getGlobal_notice())) {
                tvTips.setText(globalModel.getGlobal_notice());
            } else {
                tvTips.setText("暂无提示");
            }
            initNum();
        }
    }

    /**
     * Rebuilds orderNum, amout and notEnough from saveOrders, then sets the totals, the shortfall
     * text and the order button. Everything runs inside one try, so an exception, for example an
     * unparseable price or a null globalModel, stops the update at that point and leaves the
     * remaining views as they were.
     */
    private void initNum() {
        try {
            orderNum = 0;
            notEnough = amout = 0;
            if (saveOrders.size() != 0) {
                for (Order order : saveOrders) {
                    if (order.isCheck) {
                        // ArithUtil does the decimal arithmetic; an item with chooseNum 2 and
                        // app_price "3.5" adds 7.0.
                        amout = ArithUtil.add(amout, ArithUtil.mul(order.chooseNum, Double.parseDouble(order.app_price)));
                        orderNum += order.chooseNum;
                        // Example: A is 2 × 3.5 and counts, B is 1 × 4 and does not, giving amout
                        // 11 and notEnough 4, so 7 counts toward the minimum.
                        if (!order.attend_shipping_start_amount) {
                            notEnough = ArithUtil.add(notEnough, ArithUtil.mul(order.chooseNum, Double.parseDouble(order.app_price)));
                        }
                    }

                }
            }

            tvCarNum.setText("" + orderNum);
            tvAmount.setText("" + amout);

            // If the cached status or its value cannot be read, startAmount stays 0 and the
            // below-minimum branch cannot be taken.
            double startAmount = 0;
            try {
                startAmount = Double.parseDouble(Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id).getShipping_start_amount());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Takeaway only: compares the counted amount, amout − notEnough, to the minimum. The
            // shortfall shown is startAmount − amout + notEnough; with a minimum of 20 and the
            // example above, 20 − 11 + 4 = 13.
            if (isWaimai && amout - notEnough < startAmount) {
                tvDetailContent.setText("还差￥" + ArithUtil.add(ArithUtil.sub(startAmount, amout), notEnough) + "起送");
                tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
                if (globalModel.getIs_closed().equals("true") && globalModel.getIs_orderable().equals("false")) {
                    tvGetOrder.setText("商家休息");
                }

                try {
                    // A "false" flag disables the button when the order is below the minimum;
                    // otherwise it stays enabled and reCheck may continue ordering.
                    if (globalModel.getOrderable_when_under_shipping_start_amount().equals("false")) {
                        tvGetOrder.setBackgroundResource(R.color.B2);
                        tvGetOrder.setEnabled(false);
                    } else {

                        tvGetOrder.setBackgroundResource(R.color.A2);
                        tvGetOrder.setEnabled(true);
                        // The button is disabled while a dialog is open. A closed shop shows its
                        // close notice and continues to check() on dismiss; an open shop shows the
                        // extra delivery fee dialog, whose right button calls check().
                        if (reCheck) {
                            reCheck = !reCheck;
                            tvGetOrder.setEnabled(false);
                            //弹出商家休息转台
                            if (globalModel.getIs_closed().equals("true")) {
                                shopAlert = Utils.createShopCloseDialog(getActivity(), globalModel.getClose_notice());
                                shopAlert.findViewById(R.id.btnIKnow).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        check();
                                        shopAlert.dismiss();
                                    }
                                });

                                shopAlert.show();
                            } else {
                                //不够起送价也可以点餐时     弹框提示

                                final Dialog dialog = Utils.createTwoBtnDiolog(getActivity(), "您所选的产品未满起送金额，需要加收" + globalModel.getShipping_fee_under_shipping_start_amount() + "元配送费");
                                dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        check();
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                tvDetailContent.setText("");
                // True when is_closed is not "false" and the shop is not both closed and
                // orderable, so a closed shop that takes no orders comes here.
                if (!globalModel.getIs_closed().equals("false") && !(globalModel.getIs_closed().equals("true") && globalModel.getIs_orderable().equals("true"))) {
                    try {
                        if (globalModel.getOrderable_when_under_shipping_start_amount().equals("false")) {
                            tvGetOrder.setBackgroundResource(R.color.B2);
                            tvGetOrder.setText("商家休息");
                            tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
                            tvGetOrder.setEnabled(false);
                        } else {

                            tvGetOrder.setBackgroundResource(R.color.A2);
                            tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
                            tvGetOrder.setEnabled(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A pending re-check ends with the close notice as a toast instead of placing
                    // an order.
                    if (reCheck) {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, globalModel.getClose_notice());
                        reCheck = !reCheck;
                    }

                } else {
                    tvGetOrder.setBackgroundResource(R.color.A2);
                    tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
                    tvGetOrder.setEnabled(true);
                    if (reCheck) {
                        reCheck = !reCheck;
                        if (amout - notEnough < startAmount) {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "商家起送价格有变");
                        } else {

                            // Disabled so a second tap cannot start another order while the dialog
                            // or request is pending; onFinish and onFailed re-enable it for type
                            // 1.
                            tvGetOrder.setEnabled(false);
                            //弹出商家休息转台
                            if (globalModel.getIs_closed().equals("true")) {
                                shopAlert = Utils.createShopCloseDialog(getActivity(), globalModel.getClose_notice());
                                shopAlert.findViewById(R.id.btnIKnow).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        check();
                                        shopAlert.dismiss();
                                    }
                                });

                                shopAlert.show();
                            } else {
                                check();
                            }

                        }
                    }
                }
            }
            // With nothing selected the button is only greyed; check() ignores taps while orderNum
            // is 0.
            if (orderNum == 0) {
                tvGetOrder.setBackgroundResource(R.color.B2);
                tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The status request (type 4) goes out only once a user location is known, so without one the
     * cached status is all the screen has.
     */
    private void getGlobal() {
        //首先判断是否可以请求
        if (BeautyApplication.getUserLocation() != null) {
            HttpRequestClient.getGlobal(getActivity(), this, 4);
        }
    }


    /**
     * Refreshes the cart each time the fragment resumes, picking up changes stored while it was
     * hidden; exceptions are printed and ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a quantity and price change to the running totals and redraws them, updates select-all,
     * and hides the cart when empty. It ends with initNum, so the figures finally shown are
     * recomputed from saveOrders rather than from these increments.
     */
    public void refreshableView(int num, double price, Order order) {
        orderNum += num;
        amout = ArithUtil.add(amout, price);
        tvCarNum.setText("" + orderNum);
        tvAmount.setText("" + amout);
        if (!order.attend_shipping_start_amount) {
            tvNotEnough.setText("" + (notEnough + price));
        }
        if (isWaimai) {
            boolean checkAll = true;
            for (Order save : saveOrders) {
                if (!save.isCheck) {
                    checkAll = false;
                    break;
                }
            }
            cbCheckAll.setChecked(checkAll);
        }

        if (saveOrders.size() == 0) {
            llCar.setVisibility(View.GONE);
        }
        initNum();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Empties the stored cart of the current mode and the in-memory list, then redraws;
            // exceptions, including one from a null adapter, are printed after the clearing has
            // already happened.
            case R.id.actionRight:
                try {
                    if (isWaimai) {
                        PrefController.clearShoppingCar();
                    } else {

                        PrefController.clearOrderCar();
                    }
                    saveOrders.clear();
                    adapter.notifyDataSetChanged();
                    if (saveOrders.size() == 0) {
                        llCar.setVisibility(View.GONE);
                    }
                    initNum();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.llGetOrder:
                check();
                break;
            case R.id.tvGetOrder:
                // Takeaway first refetches shop status with reCheck set, so the type 4 response,
                // through initNum, decides whether and how to continue; dine-in goes straight to
                // check().
                if(isWaimai){
                    reCheck = true;
                    tvGetOrder.setEnabled(false);
                    getGlobal();
                }else
                    check();
                break;
            // Copies the select-all box state to every item, then recomputes totals and redraws
            // the list.
            case R.id.cbCheckAll:
                for (Order order : saveOrders) {
                    if (cbCheckAll.isChecked())
                        order.isCheck = true;
                    else
                        order.isCheck = false;
                }
                initNum();
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    //检查商家是否营业
    private void getOrder() {
        if (globalModel.getIs_closed().equals("true")) {
            shopAlert = Utils.createShopCloseDialog(getActivity(), globalModel.getClose_notice());
            shopAlert.findViewById(R.id.btnIKnow).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (globalModel.getIs_closed().equals("false") || (globalModel.getIs_closed().equals("true") && globalModel.getIs_orderable().equals("true"))) {
                        check();
                    }

                    shopAlert.dismiss();
                }
            });

            shopAlert.show();
        } else {
            check();
        }
    }

    /**
     * Handles only RESULT_OK results: a scan, a shop list choice (10001) or a login.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case ActivityIntegrator.REQUEST_CODE:
                    String urlData = data.getStringExtra("result");
                    // A scan result of "000" opens the shop list; a result under the server's API
                    // prefix is accepted only for the shop tables path, which is posted as type 0;
                    // anything else shows an error toast.
                    if (urlData.equals("000")) {
                        startActivityForResult(new Intent(getActivity(),
                                ShopListActivity.class).putExtra("isWaimai", isWaimai), 10001);
                    } else if (urlData.startsWith("http://www.shop-server.example/merchants/api/front/1.9/")) {
                        if (urlData.startsWith("http://www.shop-server.example/merchants/api/front/1.9/shops/tables")) {
                            HttpRequestClient.doPost(getActivity(),
                                    urlData, null, this, 0);
                        } else {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "您扫描的二维码有误 :(");
                        }
                    } else {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "不知道您扫描的是神马呀 :(");
                    }
                    break;
                // The shop list returns the chosen table id, which is stored before sending the
                // order.
                case 10001:
                    tableId = data.getStringExtra("table_id");
                    sendRequest();
                    break;
                case LoginActivity.LOGIN_REQUESTCODE:
                    // After logging in, the order flow restarts from its first gate.
                    check();
                    break;
            }

        }
    }

    /**
     * Stores the table id, then either shows the confirmation dialog (from == 1) or sends at once.
     */
    private void sendOrder(final String tableId, final String tableName) {
        this.tableId = tableId;
        if (from == 1) {
            dialog.show();
        } else {
            sendRequest();
        }
    }

    /**
     * Gate before sending: nothing happens with no selected items; without an account it shows a
     * toast and opens login; takeaway without a default shop id opens the shop list (10001);
     * otherwise the order is sent, through the confirmation dialog when from == 1 in takeaway
     * mode.
     */
    private void check() {
        if (orderNum != 0) {

            if (PrefController.getAccount() == null) {
                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请先登录！");
                startActivityForResult(new Intent(getActivity(),
                        LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
            } else {
                if (isWaimai) {
                    //未选择商家时进入选择商家界面
                    if (StringUtils.isEmpty(PrefController.getShopLocation().getDefShop().shop_id)) {
                        startActivityForResult(new Intent(getActivity(),
                                ShopListActivity.class).putExtra("isWaimai", isWaimai), 10001);
                    } else {
                        if (from == 1) {
                            dialog.show();
                        } else {
                            sendRequest();
                        }
                    }
                } else {
                    sendRequest();
                }
            }
        }
    }

    @Override
    public void onHttpStart() {
    }

    /**
     * Converts the response to JSON and branches on the type code given when the request was made;
     * a null result skips the branch, and JSON errors are printed.
     */
    @Override
    public <T> void processData(T paramObject, boolean paramBoolean, int type) {
        final JSONObject response = Utils.toJson(paramObject);
        switch (type) {
            // Table scan response: if the table already has an unpaid meal the user is asked to
            // join it. Accepting stores the meal id under the same key onCreateView reads, then
            // sends; declining clears tableId.
            case 0:// 和扫码下单判断有无点餐
                if (response != null) {
                    try {
                        if (response.getBoolean("has_unpaid_meals")) {//有点餐

                            final Dialog dialog = Utils.createTwoBtnDiolog(getActivity(), response.getString("table_name") + "有人在点单啦，是否加入点餐？如果不是你的朋友，请联系服务员。");

                            dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (unpaidMeal == null)
                                            unpaidMeal = new UnpaidMealModel();
                                        unpaidMeal.setMeal_id(response.getString("meal_id"));
                                        PrefController.storageObject(unpaidMeal,
                                                "order_car",
                                                "order_car" +
                                                        PrefController.getShopLocation().getDefShop().shop_id);
                                        sendOrder(response
                                                .getString("table_id"), response
                                                .getString("table_name"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    dialog.dismiss();
                                }
                            });
                            dialog.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tableId = "";
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            sendOrder(response.getString("table_id"),
                                    response.getString("table_name"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Order response. Takeaway saves order_id to the "Waimai" preferences, where
            // sendRequest reads it next time, and opens the next page with the cart. Dine-in
            // stores the meal info, clears the dine-in cart and opens the order alert with the
            // meal id.
            case 1:// 确认下单
                if (response != null) {
                    try {
                        if (response.getBoolean("success")) {
                            if (isWaimai) {
                                PrefController.sharedPref("Waimai").edit().putString("order_id", response.getString("order_id")).commit();
                                Intent intent = new Intent();
                                intent.putExtra("order_id", response.getString("order_id"));
                                intent.putExtra("from", from);
                                intent.putExtra("saveOrders", saveOrders);

                                Jump2Page.startActivity("7-6-2", getActivity(), intent, true, 123);

                            } else {
                                UnpaidMealModel model = new UnpaidMealModel();
                                model.setMeal_id(response.getString("meal_id"));
                                model.setShop_name(response.getString("shop_name"));
                                model.setTable_name(response.getString("table_name"));
                                PrefController.storageObject(model, "order_car", "order_car" + PrefController.getShopLocation().getDefShop().shop_id);
                                PrefController.clearOrderCar();
                                Intent intent = new Intent(getActivity(), OrderAlertActivity.class);
                                intent.putExtra("order_id", response.getString("meal_id"));
                                startActivity(intent);
                            }
                        } else {
                            final String errorCode = response.getString("error_code");

                            // When the meal was already paid, the table and stored meal are
                            // cleared so the next order starts a new meal.
                            if (errorCode.equals("MEAL_ALREADY_PAID")) {
                                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, response.getString("error_message") + "\n再次点击下单将生成新的订单！");
                                tableId = "";
                                tvTabNumber.setText("");
                                PrefController.sharedPref("order_car").edit().remove("order_car" + PrefController.getShopLocation().getDefShop().shop_id).commit();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Cart refresh: each returned item updates the saved entry with the same SKU id, and
            // the inner loop stops at the first match. Unavailable entries are removed after the
            // loop, then the list is stored, given a new adapter and totalled.
            case 2:
                if (response != null) {
                    try {
                        JSONArray array = response.getJSONArray("addObj");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            List<Order> removes = new ArrayList<Order>();
                            for (Order order : saveOrders) {
                                if (order.product_sku_id.equals(obj.getString("product_sku_id"))) {
                                    order.app_price = obj.getString("price");
                                    order.sold_out = obj.getString("sold_out");
                                    order.image_url = obj.getString("image_url");
                                    order.name = obj.getString("name");
                                    order.product_sku_name = obj.getString("product_sku_name");
                                    order.attend_credit = obj.getBoolean("attend_credit");
                                    order.attend_shipping_start_amount = obj.getBoolean("attend_shipping_start_amount");
                                    order.attend_full_cut = obj.getBoolean("attend_full_cut");
                                    order.available = obj.getBoolean("available");
                                    order.price_changed = obj.getBoolean("price_changed");

                                    if (!order.available) {
                                        removes.add(order);
                                    }
                                    break;
                                }

                            }

                            saveOrders.removeAll(removes);
                        }

                        if (isWaimai)
                            // 外卖购物车
                            PrefController.storageShoppingCar(saveOrders);
                        else
                            // 堂食购物车
                            PrefController.storageOrderCar(saveOrders);

                        adapter = new OrderCarAdapter(getActivity(), saveOrders, isWaimai);
                        lvOrderCar.setAdapter(adapter);
                        initNum();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Opening status: an open shop continues to check(), a closed one opens the shop
            // closed screen.
            case 3:// 获取开业状态
                if (response != null) {
                    try {
                        if (response.getBoolean("is_open")) {
                            check();
                        } else {
                            startActivity(new Intent(getActivity(),
                                    ShopClosedActivity.class));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Shop status: caches the raw JSON per shop for init to read later, parses it with
            // Gson, updates the closed banner, notice and button, and ends with initNum, which
            // applies the shipping minimum and any pending reCheck.
            case 4:
                if (response != null) {
                    try {

                        Utils.globalDBManager.add(response.toString(), PrefController.getShopLocation().getDefShop().shop_id);
                        globalModel = new Gson().fromJson(response.toString(), GlobalModel.class);

                        if (globalModel.getIs_closed().equals("true")) {
                            tvShopClosed.setVisibility(View.VISIBLE);
                        } else {
                            tvShopClosed.setVisibility(View.GONE);
                        }

                        if (!StringUtils.isEmpty(globalModel.getGlobal_notice())) {
                            tvTips.setText(globalModel.getGlobal_notice());
                        } else {
                            tvTips.setText("暂无提示");
                        }

                        // Same open-or-orderable test as in initNum; the button label depends on
                        // the mode.
                        if (globalModel.getIs_closed().equals("false") || (globalModel.getIs_closed().equals("true") && globalModel.getIs_orderable().equals("true"))) {

                            tvGetOrder.setBackgroundResource(R.color.A2);
                            //外卖
                            if (!isWaimai)
                                tvGetOrder.setText(getString(R.string.get_order_));
                            else
                                tvGetOrder.setText(getString(R.string.jiesuan));

                            tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
                            tvGetOrder.setEnabled(true);
                        } else {

                            try {
                                if (globalModel.getOrderable_when_under_shipping_start_amount().equals("false")) {
                                    tvGetOrder.setBackgroundResource(R.color.B2);
                                    tvGetOrder.setText("商家休息");
                                    tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
                                    tvGetOrder.setEnabled(false);
                                } else {
                                    tvGetOrder.setBackgroundResource(R.color.A2);
                                    tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
                                    tvGetOrder.setEnabled(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //刷新提示
                            if (reCheck) {
                                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, globalModel.getClose_notice());
                            }
                        }
                        initNum();

                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Re-enables the order button after the order request finishes, undoing the disable done while
     * it was pending.
     */
    @Override
    public void onFinish(int type) {
        if (type == 1) {
            tvGetOrder.setEnabled(true);
        }
    }

    @Override
    public void onFailed(int type) {
        if (type == 1) {
            tvGetOrder.setEnabled(true);
        }
    }

    /**
     * Back is never consumed here, so the default back handling runs.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

}
