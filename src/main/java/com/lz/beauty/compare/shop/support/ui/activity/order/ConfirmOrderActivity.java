/*
 * Reuses the PayBillActivity bill screen for an order whose id arrives as order_id. When isWaimai
 * is true, the parent's checkout, completion and WeChat prepare endpoints are swapped before the
 * parent sets itself up. After the first order response, delivery and packing fee rows are added
 * and any stored delivery address is shown. Payment is blocked until orderParams holds an
 * address_id, which comes from that response or from the address picker. After payment, the bought
 * SKUs are removed from the stored cart and a result page opens. When isWaimai is false, the
 * overridden payment and clearing steps fall through to the parent.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.order.MyAddressModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.PayBillModel;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 确认订单并支付：调用方以order_id传入订单，买单界面以meal_id读取。
 * 外卖和拼团订单（isWaimai缺省为true）以外卖订单的接口取得订单，选择收货地址后支付；堂吃订单（isWaimai为false）即买单界面
 */
public class ConfirmOrderActivity extends PayBillActivity {

    /**
     * Request code for the address picker; it is matched again in onActivityResult.
     */
    private static final int CHOOSE_ADDRESS = 10102;

    /**
     * Comes from the "isWaimai" extra and defaults to true here. When false, the address row stays
     * hidden and the payment hooks defer to the parent.
     */
    private boolean isWaimai;

    /**
     * Visible and clickable only when isWaimai is true. It shows the address whose id is in
     * orderParams.
     */
    private TextView tvAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bill screen reads meal_id, so order_id is copied into it before super.onCreate runs.
        getIntent().putExtra("meal_id", getIntent().getStringExtra("order_id"));
        isWaimai = getIntent().getBooleanExtra("isWaimai", true);
        // These parent fields must be replaced before super.onCreate so that the parent's requests
        // use the takeaway-order endpoints. When isWaimai is false, the parent's own values stay.
        if (isWaimai) {
            checkoutUrl = "http://www.shop-api.example/merchants/api/front/1.9/customers/takeaway-orders/confirm";
            completeUrl = "http://www.shop-api.example/merchants/api/front/1.9/customers/takeaway-orders/checkout-complete";
            wechatPrepareUrl = "http://www.shop-api.example/merchants/api/front/1.9/customers/takeaway-orders/payments/wechat/prepare";
        }
        super.onCreate(savedInstanceState);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        if (isWaimai) {
            tvAddress.setVisibility(View.VISIBLE);
            tvAddress.setOnClickListener(this);
        }
    }

    /**
     * Records the id in orderParams, where onClick checks for it before paying. The text has two
     * lines, for example "Li  13800000000" then "Home - 5 Main St".
     */
    private void showAddress(String addressId, String contactName, String phone, String addressName, String address) {
        orderParams.put("address_id", addressId);
        tvAddress.setText(contactName + "  " + phone + "\n" + addressName + " - " + address);
    }

    // 外卖订单的配送费和打包费
    private void addFeeRow(int nameRes, String fee) {
        // The row is inflated without a parent and uses the dish row layout.
        View view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
        // INVISIBLE rather than GONE, so the empty number column still keeps its space in the row.
        view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewById(R.id.tvDishName)).setText(nameRes);
        ((TextView) view.findViewById(R.id.tvUnitPrice)).setText(getString(R.string.rmb) + fee);
        ((LinearLayout) findViewById(R.id.llClearingList)).addView(view);
    }

    @Override
    public void onClick(View v) {
        // Order matters here. A tap on the address opens the picker. A tap on llGetOrder with no
        // address_id only shows a hint. Every other click goes to the parent.
        if (v.getId() == R.id.tvAddress) {
            // The chosen address comes back in onActivityResult under CHOOSE_ADDRESS.
            Jump2Page.startActivity("7-10-1", this, new Intent(), true, CHOOSE_ADDRESS);
        } else if (isWaimai && v.getId() == R.id.llGetOrder && !orderParams.containsKey("address_id")) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, getString(R.string.hint_choose_address));
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handles its own request codes first. A cancelled picker leaves any earlier
        // address in place.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_ADDRESS && resultCode == RESULT_OK) {
            MyAddressModel.MyAddress address = (MyAddressModel.MyAddress) data.getSerializableExtra("address");
            showAddress(address.address_id, address.contact_name, address.phone, address.address_name, address.address);
        }
    }

    @Override
    public <T> void processData(T t, boolean isSuccess, int whichRequest) {
        // The parent runs first, so payModel already holds the new response. The fee rows go after
        // the rows the parent has added.
        super.processData(t, isSuccess, whichRequest);
        if (isWaimai && whichRequest == 0 && payModel != null && payModel.getOrder() != null) {
            PayBillModel.Order order = payModel.getOrder();
            addFeeRow(R.string.shipping_fee, order.shipping_fee);
            addFeeRow(R.string.package_fee, order.package_total);
            PayBillModel.Order.CustomerAddress address = order.customer_address;
            // Pre-fills the address stored with the order. Without one, the user must pick an
            // address before paying.
            if (address != null) {
                showAddress(address.address_id, address.contact_name, address.phone, address.address_name, address.address);
            }
        }
    }

    @Override
    protected void clearUnpaidMeal() {
        // For isWaimai orders, the parent's clearing of the unpaid meal is skipped.
        if (!isWaimai) {
            super.clearUnpaidMeal();
        }
    }

    @Override
    protected void onPaid(String orderId, boolean clear, JSONObject response) {
        // There are three cases: a dine-in order goes to the parent, a null response sends the
        // order again, and a response means the order is complete.
        if (!isWaimai) {
            super.onPaid(orderId, clear, response);
        } else if (response == null) {
            // 支付宝、微信支付成功后，以外卖订单的接口提交订单及收货地址
            getOrder();
        } else {
            // Runs before leaving, so the cart in preferences no longer lists what was just
            // bought.
            removeOrdered();
            setResult(RESULT_OK);
            Intent intent = new Intent();
            intent.putExtra("order_id", orderId);
            // A "Group" extra picks the group result page and passes on team details from the
            // response. optString gives "" for any missing key. Without that extra, the order page
            // opens with type 1.
            String group = getIntent().getStringExtra("Group");
            if (StringUtils.isEmpty(group)) {
                intent.putExtra("type", 1);
                Jump2Page.startActivity("7-6-3", this, intent, false, 0);
            } else {
                intent.putExtra("Group", group);
                intent.putExtra("group_campaign_team_id", response.optString("group_campaign_team_id"));
                intent.putExtra("group_campaign_status", response.optString("group_campaign_status"));
                intent.putExtra("group_campaign_team_pending_count", response.optString("group_campaign_team_pending_count"));
                Jump2Page.startActivity("100-1-1", this, intent, false, 0);
            }
            // Closes the paid bill, so Back does not return to it.
            finish();
        }
    }

    // 从外卖购物车移除已下单的商品
    @SuppressWarnings("unchecked")
    private void removeOrdered() {
        // Without the saveOrders extra, nothing is removed from the cart.
        List<OrderListModel.Order> saveOrders = (List<OrderListModel.Order>) getIntent().getSerializableExtra("saveOrders");
        if (saveOrders == null) {
            return;
        }
        List<String> ordered = new ArrayList<String>();
        for (OrderListModel.Order order : saveOrders) {
            // Only lines that are checked and have a non-zero count were ordered. For example, a
            // checked line with chooseNum 0 stays in the cart.
            if (order.isCheck && order.chooseNum != 0) {
                ordered.add(order.product_sku_id);
            }
        }
        List<OrderListModel.Order> shoppingCar = PrefController.getShoppingCar();
        List<OrderListModel.Order> removes = new ArrayList<OrderListModel.Order>();
        // Matches by product_sku_id, so every cart entry with an ordered SKU goes. Collecting
        // matches first and calling removeAll afterwards avoids changing the list while iterating
        // over it.
        for (OrderListModel.Order order : shoppingCar) {
            if (ordered.contains(order.product_sku_id)) {
                removes.add(order);
            }
        }
        shoppingCar.removeAll(removes);
        PrefController.storageShoppingCar(shoppingCar);
    }
}
