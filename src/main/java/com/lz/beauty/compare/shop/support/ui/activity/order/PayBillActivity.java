/*
 * Shows the unpaid bill for the account's current order and lets the customer pay it by Alipay, by
 * WeChat or in person. onCreate reads the intent, takes the order id from the "meal_id" extra or
 * from the cart saved for the default shop, then posts the checkout request. processData gets
 * every reply and tells them apart by request code: 0 is checkout, 1 is complete and 2 is the
 * WeChat prepare step. The checkout reply fills payModel and the item list and enables the
 * get-order button. The radio buttons only set payType, and the button then starts the matching
 * payment. Each successful path ends in onPaid, which may clear the saved cart, opens the next
 * page and finishes.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.interfaces.PayCallBackInterface;
import com.lz.beauty.compare.shop.support.model.UnpaidMealModel;
import com.lz.beauty.compare.shop.support.model.order.PayBillModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.alipay.AliPay;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 该Activity主要功能是：
 * 1:显示未支付订单
 * 2:提交已支付订单
 * 3:取得已支付支付订单号
 * */
public class PayBillActivity extends BaseActivity {

    private TextView tvTabNumber;
    private TextView tvAmout;
    private TextView tvAmoutPoint;
    private TextView tvGetOrderNumber;

    private LinearLayout llClearingList;

    private TextView tvDishName;
    private TextView tvNum;
    private TextView tvUnitPrice;

    private LinearLayout llGetOrder;

    private RadioButton rbAliPay;
    private RadioButton rbWeChat;
    private RadioButton rbCash;

    /**
     * Filled by the checkout reply. The Alipay branch of onClick reads its payment methods and
     * order, which works because the button is enabled only after that reply has been parsed.
     */
    protected PayBillModel payModel;

    /**
     * The radio buttons set this to 1, 2 or 3, and it is sent as payment_method_id. The starting
     * value matches none of the branches in onClick, so the button does nothing until a method is
     * picked.
     */
    private int payType = 4;

    /**
     * Null unless an Alipay callback has set it. It is sent as transaction_id in the complete
     * request.
     */
    private String transactionId;
    private String mealId;
    /**
     * The raw "meal_id" extra. mealId holds the id actually used, either this extra or the saved
     * cart's id.
     */
    private String mId;

    /**
     * Becomes true only once a WeChat request has been built, so onResume acts on the shared
     * success flag only for a payment that this screen started.
     */
    private boolean isWeChatPay = false;

    /**
     * From the "isBuy" extra. When false, the saved cart is cleared after a completed payment,
     * after a WeChat payment and after a failed checkout reply.
     */
    private boolean isBuy;

    /**
     * The cart saved in preferences under "order_car" plus the default shop's id. It is used only
     * as the fallback source of the order id.
     */
    private UnpaidMealModel unpaidMeal;

    // 堂吃买单的接口；确认外卖订单时换成外卖订单的接口，并带上收货地址等参数
    protected String checkoutUrl = "http://www.shop-api.example/merchants/api/front/1.9/meals/checkout";
    protected String completeUrl = "http://www.shop-api.example/merchants/api/front/1.9/meals/checkout-complete";
    protected String wechatPrepareUrl = "http://www.shop-api.example/merchants/api/front/1.9/customers/meals/payments/wechat/prepare";
    /**
     * Merged last into the complete request, so any key here replaces the base parameter of the
     * same name.
     */
    protected Map<String, Object> orderParams = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_bill);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.pay_the_bill);
        isBuy = getIntent().getBooleanExtra("isBuy", false);
        init();
        // Runs after init because it needs mealId, and its reply fills the views that init looked
        // up.
        getResponse();
    }

    private void init() {
        mId = getIntent().getStringExtra("meal_id");
        unpaidMeal =  (UnpaidMealModel) PrefController.loadObject("order_car", ("order_car") + PrefController.getShopLocation().getDefShop().shop_id);
        try {
            // If there is no extra and no saved cart, the call on a null unpaidMeal throws. The
            // catch leaves mealId unset, and the empty-id check in getResponse then closes the
            // screen.
            mealId = StringUtils.isEmpty(mId) ? unpaidMeal.getMeal_id() : mId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvTabNumber = (TextView) findViewById(R.id.tvTabNumber);
        tvAmout = (TextView) findViewById(R.id.tvAmout);
        tvAmoutPoint = (TextView) findViewById(R.id.tvAmoutPoint);
        tvGetOrderNumber = (TextView) findViewById(R.id.tvGetOrderNumber);

        llClearingList = (LinearLayout) findViewById(R.id.llClearingList);

        llGetOrder = (LinearLayout) findViewById(R.id.llGetOrder);

        rbAliPay = (RadioButton) findViewById(R.id.rbAliPay);
        rbWeChat = (RadioButton) findViewById(R.id.rbWeChat);
        rbCash = (RadioButton) findViewById(R.id.rbCash);
        // 不让点击
        llGetOrder.setEnabled(false);

        rbAliPay.setOnClickListener(this);
        rbWeChat.setOnClickListener(this);
        rbCash.setOnClickListener(this);

        // The button starts disabled. processData enables it only when the checkout reply lists at
        // least one item.
        llGetOrder.setOnClickListener(this);
    }

    // 开始请求服务从后台取数据
    private void getResponse() {
        // Login is checked before the order id. Without an account, LoginActivity opens, and
        // onActivityResult either retries this method or closes the screen.
        if (PrefController.getAccount() == null) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请登录！");
            startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
        } else if (StringUtils.isEmpty(mealId)) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "当前没有未支付的账单！");
            finish();
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("customer_id", PrefController.getAccount().getCustomer_id());
            params.put("order_id", mealId);
            // Request code 0 sends the reply to the first case of processData, which builds the
            // bill.
            HttpRequestClient.doPost(this, checkoutUrl, params, this, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The success flag is a shared static in Contants. It is reset here so the same success is
        // not handled again on a later resume.
        if (isWeChatPay && Contants.wechatPaySuccess) {
            Contants.wechatPaySuccess = false;
            onPaid(mealId, !isBuy, null);
        }
    }

    // 已支付：清除未支付的账单，跳转支付提醒；response为提交订单的返回，第三方支付成功时为null
    protected void onPaid(String orderId, boolean clear, JSONObject response) {
        // Callers choose whether to clear: the Alipay callback always passes true, while the
        // WeChat and complete paths pass !isBuy.
        if (clear)
            clearUnpaidMeal();
        Intent intent = new Intent();
        intent.putExtra("order_id", orderId);
        intent.putExtra("type", 2);
        // The order id and type 2 go to the page opened by Jump2Page. The screen then finishes, so
        // Back does not return to a bill that is already paid.
        Jump2Page.startActivity("7-6-3", PayBillActivity.this, intent, false, 0);
        finish();
    }

    // 清除未支付的堂吃账单
    protected void clearUnpaidMeal() {
        // The key is built the same way as in init, so this removes exactly the cart that init
        // loaded. commit writes it synchronously.
        PrefController.sharedPref("order_car").edit().remove(("order_car") + PrefController.getShopLocation().getDefShop().shop_id).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LoginActivity.LOGIN_REQUESTCODE:
                // Any result other than OK closes the screen, because the bill cannot load without
                // an account.
                if (resultCode == RESULT_OK) {
                    getResponse();// 重新请求
                } else {
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 支付宝
            case R.id.rbAliPay:
                payType = 1;
                break;

            // 微信
            case R.id.rbWeChat:
                payType = 2;
                break;

            // 当面支付
            case R.id.rbCash:
                payType = 3;
                break;

            // 取单号
            case R.id.llGetOrder:
                // The Alipay notify URL comes from the payment method with id 1 in the checkout
                // reply. It stays an empty string if no such method is listed.
                if (payType == 1) {
                    String notify_url = "";
                    for (PayBillModel.PaymentMethod payment : payModel.getPayment_methods()) {
                        if (payment.payment_method_id == 1) {
                            notify_url = payment.notify_url;
                            break;
                        }
                    }

                    // Pays the reply's order total under the reply's order id. The callback
                    // accepts either a success flag or a non-empty transaction, keeps that
                    // transaction and goes straight to onPaid.
                    new AliPay(this, payModel.getOrder().total, "订单", payModel.getOrder().order_id, notify_url, new PayCallBackInterface() {
                        public void payCallBack(boolean isSuccess, String transaction) {
                            if (isSuccess || !StringUtils.isEmpty(transaction)) {
                                transactionId = transaction;
                                onPaid(mealId, true, null);
                            }
                        }
                    }).aliPay();

                } else if (payType == 2) {// 微信
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("order_id", mealId);
                    // Request code 2 sends only the order id. The reply holds the fields for the
                    // WeChat payment request.
                    HttpRequestClient.doPost(this, wechatPrepareUrl, params, this, 2);
                } else if (payType == 3) {// 当面支付
                    // Paying in person has no third-party step, so it submits the order at once.
                    getOrder();
                    return;
                }
                break;

            default:
                break;
        }
    }

    protected void getOrder() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("customer_id", PrefController.getAccount().getCustomer_id());
        params.put("order_id", mealId);
        params.put("transaction_id", transactionId);
        params.put("payment_method_id", payType);
        params.putAll(orderParams);
        // Request code 1 routes the reply to the case in processData that checks "success" and
        // then calls onPaid.
        HttpRequestClient.doPost(this, completeUrl, params, this, 1);
    }

    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T t, boolean isSuccess, int whichRequest) {
        // Each case checks this for null before using it, so an empty or failed reply is ignored,
        // or reported in the WeChat case.
        JSONObject response = Utils.toJson(t);
        switch (whichRequest) {
            case 0:
                if (response != null) {
                    try {
                        // Any exception in the parsing or the view building below jumps to the
                        // catch at the end of this case. Rows already added stay in the list.
                        payModel = new Gson().fromJson(response.toString(), PayBillModel.class);
                        PayBillModel.Order order = payModel.getOrder();
                        tvTabNumber.setText(order.table_name);
                        tvAmout.setText(order.total);
                        tvGetOrderNumber.setText(order.line_items_count);
                        // A non-numeric count throws here and is handled by the outer catch, the
                        // same as any other bad reply.
                        if (Integer.parseInt(order.line_items_count) > 0) {
                            llGetOrder.setEnabled(true);
                            llGetOrder.setBackgroundColor(ResLoader.getColor(R.color.A1));
                            // Assumes the children are TextViews. A child of another type throws
                            // ClassCastException, which is caught per child, and the loop goes on
                            // with the next child.
                            for (int i = 0; i < llGetOrder.getChildCount(); i++)
                                try {
                                    ((TextView) llGetOrder.getChildAt(i)).setTextColor(ResLoader.getColor(R.color.E));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                        }

                        View v;
                        LinearLayout.LayoutParams lp;
                        View view;
                        // Each line item gets its own pay_bill_item row. The tv fields are reused
                        // for whichever row is being built.
                        for (PayBillModel.Order.LineItem lineItem_ : order.line_items) {
                            view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);

                            tvDishName = (TextView) view.findViewById(R.id.tvDishName);
                            tvNum = (TextView) view.findViewById(R.id.tvNum);
                            tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
                            tvDishName.setText(lineItem_.product_name);
                            tvNum.setText(lineItem_.quantity + "");
                            tvUnitPrice.setText(lineItem_.price);
                            llClearingList.addView(view);
                        }

                        // A 1px full-width divider with a 12dp top margin separates the items from
                        // the summary rows below.
                        v = new View(PayBillActivity.this);
                        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        lp.setMargins(0, Utils.dip2px(12), 0, 0);
                        v.setLayoutParams(lp);
                        v.setBackgroundColor(ResLoader.getColor(R.color.B2));
                        llClearingList.addView(v);

                        // Summary rows reuse the item layout with the number column hidden. The
                        // first one shows the original total.
                        view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);

                        tvDishName = (TextView) view.findViewById(R.id.tvDishName);
                        tvNum = (TextView) view.findViewById(R.id.tvNum);
                        tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
                        view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);
                        // Removes the "：￥" part from the shared label text, so the row shows only
                        // the name and the amount sits in the price column.
                        tvDishName.setText(getString(R.string.all_amount).replace("：￥", ""));
                        tvNum.setText(null);
                        tvUnitPrice.setText(getString(R.string.rmb) + order.original_total);
                        tvUnitPrice.setTextColor(ResLoader.getColor(R.color.B4));
                        llClearingList.addView(view);

                        view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);

                        tvDishName = (TextView) view.findViewById(R.id.tvDishName);
                        tvNum = (TextView) view.findViewById(R.id.tvNum);
                        tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
                        view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);
                        tvDishName.setText(getString(R.string.red_packet).replace("：-", ""));
                        tvDishName.setTextColor(ResLoader.getColor(R.color.A3));
                        tvNum.setText(null);
                        // The red-packet credit is shown as a negative amount in its own colour.
                        tvUnitPrice.setText("-" + getString(R.string.rmb) + order.credit_total);
                        tvUnitPrice.setTextColor(ResLoader.getColor(R.color.A3));
                        llClearingList.addView(view);

                        // The price-change row appears only when the reply marks the total as
                        // updated, and it shows the difference as sent.
                        if (order.total_updated) {
                            view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);

                            tvDishName = (TextView) view.findViewById(R.id.tvDishName);
                            tvNum = (TextView) view.findViewById(R.id.tvNum);
                            tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
                            view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);
                            tvDishName.setText("改价");
                            tvDishName.setTextColor(ResLoader.getColor(R.color.blue));
                            tvNum.setText(null);
                            tvUnitPrice.setText(order.total_updated_diff);
                            tvUnitPrice.setTextColor(ResLoader.getColor(R.color.blue));
                            llClearingList.addView(view);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // A reply that does not parse is treated as having no valid bill: the cart
                        // is cleared unless isBuy is set, and the server's error_message is shown.
                        // A missing error_message is only logged.
                        try {
                            if (!isBuy)
                                clearUnpaidMeal();
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, response.getString("error_message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                break;

            case 1:
                if (response != null) {
                    try {
                        // Compares the value as text, so the reply's success field can be either
                        // the string "true" or the boolean true.
                        if (response.getString("success").equals("true")) {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "提交成功！");
                            // Uses the order id from this reply, not mealId, for the next page.
                            onPaid(response.getString("order_id"), !isBuy, response);
                        } else {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "提交失败！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;

            case 2:
                if (response != null) {
                    try {
                        // Set before the fields are read, so that onResume will handle the success
                        // flag once WeChat returns.
                        isWeChatPay = true;
                        PayReq request = new PayReq();
                        // Every field must be present, or getString throws and the "WeChat pay
                        // unavailable" toast is shown instead of sending the request.
                        request.appId = response.getString("appid");
                        request.partnerId = response.getString("partnerid");
                        request.prepayId = response.getString("prepayid");
                        request.packageValue = response.getString("package");
                        request.nonceStr = response.getString("noncestr");
                        request.timeStamp = response.getString("timestamp");
                        request.sign = response.getString("sign");
                        BeautyApplication.getIWXAPI().sendReq(request);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "暂时无法使用微信支付");
                    }

                } else {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "暂时无法使用微信支付");
                }
                break;
            default:
                break;
        }
    }

}
