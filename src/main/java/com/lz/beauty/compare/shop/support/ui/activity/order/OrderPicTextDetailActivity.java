/*
 * Shows a dish's picture-and-text description and lets the user pick specifications and a
 * quantity, then either add the dish to a cart stored in preferences or order it right away.
 * onCreate requests the description rows, and each server reply arrives in processData, which
 * branches on the request type code: 0 descriptions, 2 spec list, 3 SKU lookup, 4 available
 * options, 5 order, 6 scanned table, 7 open check. The spec dialog is driven by showDialog, which
 * records picks in chooseSpecs and issues type 2 or 4 requests; those replies rebuild the option
 * rows and chain a type 3 query that sets price and SKU id on tagOrder. Buying goes through check,
 * which requires an account and a shop or table (from the shop list or a QR scan handled in
 * onActivityResult) before sendRequest posts the single SKU and its quantity. The cart badge count
 * is recomputed from preferences in init and onResume.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.order.OrderPicTextDetailAdapter;
import com.lz.beauty.compare.shop.support.adapter.order.SpecsAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.OrderPicTextDetailModel;
import com.lz.beauty.compare.shop.support.model.order.SpecificationModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.widget.scan.ActivityIntegrator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 菜品图文详情
 */
public class OrderPicTextDetailActivity extends BaseActivity {
    /**
     * Floating copy of the dish picture that startAnim places at the picture's window position and
     * then animates.
     */
    private ImageView ivToCar;
    /**
     * Description rows backing adapter; the same list object is cleared and refilled on each type
     * 0 reply, so it must not be reassigned after init.
     */
    private List<OrderPicTextDetailModel.Description> list;
    private OrderPicTextDetailModel model;
    private ListView lvOrderPicText;
    private TextView tvBuyNum;

    private ImageView ivClose, ivPic;
    private TextView tvAmount, tvMinus, tvNum, tvPlus;
    private LinearLayout llChoose, llPhone, llQQ;
    private Button btnAddOrderCar;
    private TextView tvCollect, tvConsult;
    private OrderPicTextDetailAdapter adapter;

    /**
     * The dish being viewed, from the order extra; its chooseNum, app_price and product_sku_id are
     * changed by the spec dialog and SKU replies and read when adding to the cart or ordering.
     */
    private OrderListModel.Order tagOrder;
    private View vBackground;
    /**
     * selDialog is the spec and quantity picker; dialog is the arrival confirmation, built only
     * when from is 1, so every show() of it sits behind a from == 1 check.
     */
    private Dialog selDialog, dialog;
    /**
     * True for takeaway: selects the takeaway description URL, the shopping-car store instead of
     * the order-car store, and the checkout endpoint and its parameters.
     */
    private boolean isWaimai = false;
    /**
     * Entry mode from the intent, default 0; value 1 routes every order through the arrival
     * confirmation dialog, and the value is passed on to the cart and result screens.
     */
    private int from;
    private String picUrl = "";
    /**
     * Sum of chooseNum over all saved cart entries, shown on tvBuyNum and hidden when zero.
     */
    private int numInCar = 0;
    /**
     * In-memory cart loaded from preferences; after a change the whole list is written back with
     * storageShoppingCar or storageOrderCar.
     */
    private List<OrderListModel.Order> saveOrders;
    /**
     * Lets the first onResume skip reloading the cart, since init has just loaded it.
     */
    private boolean isFirst = true;

    /**
     * Dine-in table id, seeded from order_car preferences, replaced by the shop list result or a
     * scanned table, and cleared when a meal is already paid or a join is declined.
     */
    private String tableId = "";

    /**
     * Shop id from the intent or the shop list result; when empty, takeaway checkout asks for a
     * shop first.
     */
    private String shopId = "";

    /**
     * Last type 2 reply; its spec names feed the missing-choice toast.
     */
    private SpecificationModel specificationModel;
    /**
     * Number of spec groups from the last type 2 reply; the add button needs a pick in chooseSpecs
     * for every index below it.
     */
    private int specsSize;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pic_text_detail);

        // from and isWaimai must be read before init, which branches on both.
        from = getIntent().getIntExtra("from", 0);
        isWaimai = getIntent().getBooleanExtra("isWaimai", false);

        // A table id kept in order_car preferences from an earlier scan or order lets dine-in
        // ordering skip the scan.
        tableId = PrefController.loadParam("order_car", "table_id");

        shopId = getIntent().getStringExtra("shop_id");
        tagOrder = (OrderListModel.Order) getIntent().getSerializableExtra("order");
        picUrl = isWaimai ? "http://www.menu-service.example/merchants/api/front/1.9/takeaways/products/descriptions" : "http://www.menu-service.example/merchants/api/front/1.9/meals/products/descriptions";
        initActionBar(R.drawable.xt_ico44, true, isWaimai ? R.drawable.xt_ico21 : R.drawable.xt_ico20, true, 0, false, R.string.pic_text_detail);
        actionRight.setOnClickListener(this);
        // init must run before getResponse, because the type 0 reply fills the list and adapter
        // that init creates.
        init();

        getResponse();
    }

    /**
     * False when the picker was opened by tvCollect (add to cart), true when opened by tvConsult
     * (order now); also passed to the result screen.
     */
    private boolean isBuy = false;

    private void init() {
        ivToCar = (ImageView) findViewById(R.id.ivToCar);
        list = new ArrayList<>();
        lvOrderPicText = (ListView) findViewById(R.id.lvOrderPicText);
        tvBuyNum = (TextView) findViewById(R.id.tvBuyNum);
        tvBuyNum.setVisibility(View.VISIBLE);


        // The arrival confirmation exists only for from == 1; its right button is the only path
        // from that dialog to sendRequest.
        if (from == 1) {
            dialog = Utils.createTwoBtnDiolog(this, "如你已到店，请点击确定，未到店，请取消，到店再下单。");
            dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest();
                    dialog.dismiss();
                }
            });
        }
        llPhone = (LinearLayout) findViewById(R.id.llPhone);
        llQQ = (LinearLayout) findViewById(R.id.llQQ);
        tvCollect = (TextView) findViewById(R.id.tvCollect);
        tvConsult = (TextView) findViewById(R.id.tvConsult);
        llPhone.setOnClickListener(this);
        llQQ.setOnClickListener(this);
        tvCollect.setOnClickListener(this);
        tvConsult.setOnClickListener(this);

        // Badge count, e.g. two saved entries with chooseNum 2 and 3 give 5; a total of zero hides
        // the badge.
        numInCar = 0;
        saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
        if (saveOrders == null) {
            saveOrders = new ArrayList<>();
        }
        if (saveOrders != null) {
            for (OrderListModel.Order order : saveOrders) {
                numInCar += order.chooseNum;
            }
        }
        if (numInCar == 0) {
            tvBuyNum.setVisibility(View.GONE);
        } else {
            tvBuyNum.setVisibility(View.VISIBLE);
            tvBuyNum.setText("" + numInCar);
        }

        adapter = new OrderPicTextDetailAdapter(this, list);
        lvOrderPicText.setAdapter(adapter);

        // The picker's views live in selDialog rather than the activity layout, so they are looked
        // up through the dialog.
        selDialog = Utils.createChooseOrderDialog(this);
        vBackground = selDialog.findViewById(R.id.vBackground);

        ivPic = (ImageView) selDialog.findViewById(R.id.ivPic);  //图片
        ivClose = (ImageView) selDialog.findViewById(R.id.ivClose);   //关闭
        tvAmount = (TextView) selDialog.findViewById(R.id.tvAmount);  //价格
        tvMinus = (TextView) selDialog.findViewById(R.id.tvMinus);  //-
        tvNum = (TextView) selDialog.findViewById(R.id.tvNum);  //数量
        tvPlus = (TextView) selDialog.findViewById(R.id.tvPlus);  //+
        llChoose = (LinearLayout) selDialog.findViewById(R.id.llChoose); //选项
        btnAddOrderCar = (Button) selDialog.findViewById(R.id.btnAddOrderCar); //加入点餐车

        chooseSpecs = new HashMap<>();

        vBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selDialog.dismiss();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selDialog.dismiss();
            }
        });
        // Plus and minus change tagOrder.chooseNum directly and reprice with the current
        // app_price, e.g. count 3 at app_price "12.5" multiplies to 37.5; minus stops at zero and
        // never goes negative.
        tvPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagOrder.chooseNum++;
                tvAmount.setText("" + ArithUtil.mul(tagOrder.chooseNum, Double.parseDouble(tagOrder.app_price)));
                tvNum.setText("" + tagOrder.chooseNum);
            }
        });
        tvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagOrder.chooseNum > 0) {
                    tagOrder.chooseNum--;
                    tvAmount.setText("" + ArithUtil.mul(tagOrder.chooseNum, Double.parseDouble(tagOrder.app_price)));
                    tvNum.setText("" + tagOrder.chooseNum);
                }
            }
        });
        btnAddOrderCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each spec group needs a pick first; the first index with no entry in chooseSpecs
                // names its group in a toast and stops the click.
                for (int i = 0; i < specsSize; i++) {
                    if (chooseSpecs.get(i) == null) {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请选择" + specificationModel.getSpecs().get(i).name);
                        return;
                    }
                }
                // Add-to-cart mode merges into the saved cart, persists it, animates and closes
                // the picker; buy mode hands over to check instead.
                if (!isBuy) {
                    int[] start_location = new int[2];// 存放商品图片在窗口中的X、Y坐标
                    ivPic.getLocationInWindow(start_location);// 商品图片的位置即动画的起点
                    tagOrder.isCheck = true;
                    ImageView ivAnim = new ImageView(OrderPicTextDetailActivity.this);// 只用于携带动画起点的布局参数

                    ivAnim.setLayoutParams(new RelativeLayout.LayoutParams(ivPic.getLayoutParams()));

                    boolean has = false;
                    // An entry with the same product_sku_id gets its count increased, e.g. saved 2
                    // plus chosen 3 becomes 5, and the cart is saved at once.
                    for (OrderListModel.Order saveOrder : saveOrders) {
                        if (tagOrder.product_sku_id.equals(saveOrder.product_sku_id)) {
                            has = true;
                            saveOrder.chooseNum = saveOrder.chooseNum + tagOrder.chooseNum;

                            if (isWaimai) {
                                PrefController.storageShoppingCar(saveOrders);
                            } else {
                                PrefController.storageOrderCar(saveOrders);
                            }
                            break;
                        }
                    }
                    // A SKU not yet in the cart is appended as tagOrder itself and the cart is
                    // saved.
                    if (!has) {
                        saveOrders.add(tagOrder);

                        if (isWaimai) {
                            PrefController.storageShoppingCar(saveOrders);
                        } else {
                            PrefController.storageOrderCar(saveOrders);
                        }
                        // 购物车里存副本，不与tagOrder共用
                        saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
                    }
                    startAnim(ivAnim, start_location, tagOrder.image_url);
                    selDialog.dismiss();
                } else {
                    check();
                }

            }
        });
    }

    @Override
    public void startAnim(ImageView iView, int[] arr, String imgUrl) {
        // Uses the layout params copied from ivPic, moved to the captured window coordinates, so
        // ivToCar starts over the picture before startAnimForView moves it; iView only carries
        // these params.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iView.getLayoutParams();
        params.leftMargin = arr[0];
        params.topMargin = arr[1];
        ivToCar.setLayoutParams(params);
        ImageLoader.getInstance().displayImage(imgUrl, ivToCar, Utils.getImageOptions(R.drawable.empty));
        ivToCar.setVisibility(View.VISIBLE);
        startAnimForView(ivToCar, arr);
    }

    private Map<Integer, Integer> chooseSpecs;

    @Override
    public void showDialog(Object obj, Object obj2) {
        // An int[] argument is {spec group index, option id}, with option id -1 meaning the group
        // was deselected; repeating the group's current pick does nothing.
        if (obj instanceof int[]) {
            if (chooseSpecs.get(((int[]) obj)[0]) == null || chooseSpecs.get(((int[]) obj)[0]) != ((int[]) obj)[1]) {
                // Deselecting a group that has no pick is ignored; otherwise its pick is removed.
                if (((int[]) obj)[1] == -1) {
                    if (chooseSpecs.get(((int[]) obj)[0]) == null) {
                        return;
                    } else {
                        chooseSpecs.remove(((int[]) obj)[0]);
                    }
                } else {
                    chooseSpecs.put(((int[]) obj)[0], ((int[]) obj)[1]);
                }
                // Picks are joined into a comma list, e.g. {0→12, 1→7} builds "12,7," and the cut
                // at the last comma leaves "12,7".
                String options = "";
                for (Map.Entry<Integer, Integer> entry : chooseSpecs.entrySet()) {
                    options += entry.getValue() + ",";
                }
                if (!StringUtils.isEmpty(options)) {
                    options = options.substring(0, options.lastIndexOf(","));
                }
                // With no picks left, the map is reset and the full spec list is reloaded as type
                // 2; otherwise only options compatible with the picks are requested as type 4.
                if (StringUtils.isEmpty(options)) {
                    chooseSpecs = new HashMap<>();
                    Map<String, Object> params = new HashMap<>();
                    params.put("product_id", tagOrder.product_id);
                    HttpRequestClient.doPost(this, "http://www.menu-service.example/merchants/api/front/1.9/products/specs", params, this, 2);
                } else {
                    Map<String, Object> params = new HashMap<>();
                    params.put("product_id", tagOrder.product_id);
                    params.put("option_ids", options);
                    HttpRequestClient.doPost(this, "http://www.menu-service.example/merchants/api/front/1.9/products/specs/available", params, this, 4);
                }
            }
        } else if (obj instanceof String) {
            String productId = tagOrder.product_id;
            if (productId != null) {
                tagOrder.chooseNum = 1;
                tagOrder.product_sku_id = tagOrder.product_id;
                tvNum.setText("1");
                chooseSpecs = new HashMap<>();
                Map<String, Object> params = new HashMap<>();
                params.put("product_id", productId);
                HttpRequestClient.doPost(this, "http://www.menu-service.example/merchants/api/front/1.9/products/specs", params, this, 2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on request code: the QR scan, the shop list (10001), login, or the takeaway
        // result page (123).
        if (resultCode == RESULT_OK) {
            if (requestCode == ActivityIntegrator.REQUEST_CODE) {
                String urlData = data.getStringExtra("result");
                // Scan result "000" opens the shop list for a result; a table URL under the
                // service prefix is posted as type 6; other service URLs and anything else only
                // show error toasts.
                if (urlData.equals("000")) {
                    startActivityForResult(new Intent(this, ShopListActivity.class).putExtra("isWaimai", isWaimai), 10001);
                } else if (urlData.startsWith("http://www.menu-service.example/merchants/api/front/1.9/")) {

                    if (urlData.startsWith("http://www.menu-service.example/merchants/api/front/1.9/shops/tables")) {
                        HttpRequestClient.doPost(this, urlData, null, this, 6);
                    } else {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "您扫描的二维码有误 :(");
                    }
                } else {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "不知道您扫描的是神马呀 :(");
                }
            } else if (requestCode == 10001) {
                // The shop list result supplies both shop and table ids, after which the order is
                // sent.
                shopId = data.getStringExtra("shop_id");
                tableId = data.getStringExtra("table_id");
                sendRequest();
            } else if (requestCode == LoginActivity.LOGIN_REQUESTCODE) {
                // After a login started by sendRequest succeeds, from == 1 orders still pass
                // through the arrival confirmation; other modes wait for the next tap.
                if (from == 1) dialog.show();
            } else if (requestCode == 123) {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // Cancelling the login started by sendRequest closes this screen.
            if (requestCode == LoginActivity.LOGIN_REQUESTCODE) {
                finish();
            }
        }
    }


    /**
     * Checks before ordering: an account, then a shop (takeaway) or a table id or stored meal_id
     * (dine-in); when these are present it goes on through the confirmation dialog for from == 1
     * or straight to sendRequest.
     */
    private void check() {
        if (PrefController.getAccount() == null) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请先登录！");
            // This login is started without a request code, so returning from it does not continue
            // the order.
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            selDialog.dismiss();
            if (isWaimai) {
                if (StringUtils.isEmpty(shopId)) {
                    startActivityForResult(new Intent(this, ShopListActivity.class).putExtra("isWaimai", isWaimai), 10001);
                } else {
                    if (from == 1) {
                        dialog.show();
                    } else {
                        sendRequest();
                    }
                }
            } else {
                // Dine-in with neither table nor meal starts a QR scan, whose result comes back to
                // onActivityResult under ActivityIntegrator.REQUEST_CODE.
                if (StringUtils.isEmpty(tableId) && StringUtils.isEmpty(PrefController.loadParam("order_car", "meal_id"))) {
                    ActivityIntegrator integrator = new ActivityIntegrator(this);
                    integrator.initiateScan();
                } else {
                    if (from == 1) {
                        dialog.show();
                    } else {
                        sendRequest();
                    }
                }
            }
        }
    }

    /**
     * Reached from a type 6 table reply; stores the table id and then continues the same way as
     * the end of check.
     */
    private void sendOrder(String tab_id, String tab_name) {
        tableId = tab_id;
        if (from == 1) {
            dialog.show();
        } else {
            sendRequest();
        }
    }

    /**
     * Posts one line item, tagOrder's SKU and count, as type 5; without an account it starts login
     * for a result, which onActivityResult then continues.
     */
    private void sendRequest() {
        if (PrefController.getAccount() == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("customer_id", PrefController.getAccount().getCustomer_id());
            params.put("shop_id", shopId);

            // Dine-in sends the table, the stored meal_id, a fixed people count of 1 and an empty
            // comment; takeaway sends the stored order_id instead.
            if (!isWaimai) {
                params.put("table_id", tableId);

                params.put("meal_id", PrefController.loadParam("order_car", "meal_id"));
                params.put("people_count", 1);
                params.put("comment", "");
            } else {
                params.put("order_id", PrefController.loadParam("Waimai", "order_id"));
            }


            String productArr = tagOrder.product_sku_id;
            String quantityArr = "" + tagOrder.chooseNum;

            params.put("product_sku_ids", productArr);
            params.put("quantity", quantityArr);
            HttpRequestClient.doPost(this, isWaimai ? "http://www.menu-service.example/merchants/api/front/1.9/customers/takeaway-orders/checkout" : "http://www.menu-service.example/merchants/api/front/1.9/meals/orders", params, this, 5);
        }
    }

    /**
     * Type 0 request for the description rows of tagOrder's product, at the URL chosen by mode in
     * onCreate.
     */
    private void getResponse() {
        Map<String, Object> params = new HashMap<>();
        params.put("product_id", tagOrder.product_id);
        HttpRequestClient.doPost(this, picUrl, params, this, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the saved cart on every resume after the first, so changes saved while this
        // screen was hidden show up on the badge.
        numInCar = 0;
        if (isFirst) {
            isFirst = false;
        } else {
            saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
            if (saveOrders == null) saveOrders = new ArrayList<>();
        }
        if (saveOrders != null) {
            for (OrderListModel.Order order : saveOrders) {
                numInCar += order.chooseNum;
            }
        }

        if (numInCar == 0) {
            tvBuyNum.setVisibility(View.GONE);
        } else {
            tvBuyNum.setVisibility(View.VISIBLE);
            tvBuyNum.setText("" + numInCar);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The right action button opens the cart screen with the same mode and entry values.
            case R.id.actionRight:
                startActivity(new Intent(this, OrderCarActivity.class).putExtra("isWaimai", isWaimai).putExtra("from", from));
                break;
            case R.id.llPhone:
                Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getIntent().getStringExtra("phone")));
                phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(phone);
                break;
            case R.id.llQQ:
                // Opens a chat link built from the qq extra; the try block keeps a failed launch,
                // such as no app for the link, from crashing the screen.
                try {
                    String urlQQ = "mqqwpa://im/chat?chat_type=wpa&uin=" + getIntent().getStringExtra("qq") + "&version=1";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlQQ)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Both buttons refuse sold-out dishes; tvCollect opens the picker in add-to-cart mode
            // and tvConsult in buy mode, both through showDialog with a String.
            case R.id.tvCollect:
                if (tagOrder.sold_out.equals("true")) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "当前商品已售完！");
                } else {
                    isBuy = false;
                    showDialog("1", null);
                }
                break;
            case R.id.tvConsult:
                if (tagOrder.sold_out.equals("true")) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "当前商品已售完！");
                } else {
                    isBuy = true;
                    showDialog("1", null);
                }
                break;
        }
    }

    @Override
    public void upDateNum() {
        numInCar += tagOrder.chooseNum;
        tvBuyNum.setText("" + numInCar);
        tvBuyNum.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T t, boolean isSuccess, int type) {
        JSONObject response = Utils.toJson(t);
        switch (type) {
            case 0:
                if (response != null) {
                    try {
                        model = new Gson().fromJson(response.toString(), OrderPicTextDetailModel.class);
                        list.clear();
                        list.addAll(model.getDescriptions());
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                if (response != null) {
                    try {
                        // Spec list reply: shows the base SKU image and price, rebuilds one row
                        // per group with its index passed to SpecsAdapter so picks return to
                        // showDialog as {index, option}, records specsSize, shows the picker, then
                        // asks for the SKU matching current picks as type 3.
                        specificationModel = new Gson().fromJson(response.toString(), SpecificationModel.class);
                        ImageLoader.getInstance().displayImage(specificationModel.getProduct_sku().image_url, ivPic, Utils.getImageOptions(R.drawable.empty));
                        tvAmount.setText("" + ArithUtil.mul(tagOrder.chooseNum, Double.parseDouble(specificationModel.getProduct_sku().price)));

                        llChoose.removeAllViews();
                        for (int i = 0; i < specificationModel.getSpecs().size(); i++) {
                            SpecificationModel.Specs specs = specificationModel.getSpecs().get(i);
                            View view = LayoutInflater.from(this).inflate(R.layout.specification_item, null);
                            ((TextView) view.findViewById(R.id.tvChooseTitle)).setText(specs.name);
                            ((GridView) view.findViewById(R.id.gvChoose)).setAdapter(new SpecsAdapter(this, specs.options, i));
                            llChoose.addView(view);
                        }
                        specsSize = specificationModel.getSpecs().size();
                        selDialog.show();

                        Map<String, Object> params = new HashMap<>();
                        params.put("product_id", tagOrder.product_id);
                        String options = "";
                        for (Map.Entry<Integer, Integer> entry : chooseSpecs.entrySet()) {
                            if (!StringUtils.isEmpty("" + entry.getValue())) {
                                options += entry.getValue() + ",";
                            }
                        }
                        if (!StringUtils.isEmpty(options)) {
                            options = options.substring(0, options.lastIndexOf(","));
                        }
                        params.put("option_ids", options);
                        HttpRequestClient.doPost(this, "http://www.menu-service.example/merchants/api/front/1.9/products/skus/query", params, this, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:


                if (response != null) {
                    try {
                        // SKU reply: price and product_sku_id are copied onto tagOrder, so later
                        // plus and minus repricing and the cart or order use this SKU.
                        JSONObject obj = new JSONObject(response.toString());
                        ImageLoader.getInstance().displayImage(obj.getString("image_url"), ivPic, Utils.getImageOptions(R.drawable.empty));
                        tvAmount.setText("" + ArithUtil.mul(tagOrder.chooseNum, Double.parseDouble(obj.getString("price"))));
                        tagOrder.app_price = obj.getString("price");
                        tagOrder.product_sku_id = obj.getString("product_sku_id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            case 4:
                if (response != null) {
                    try {
                        // Available-options reply: rows are rebuilt from addObj with each option's
                        // available and selected flags for SpecsAdapter; specsSize is left as set
                        // by the last type 2 reply.
                        JSONArray array = response.getJSONArray("addObj");
                        List<SpecificationModel.Specs> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            SpecificationModel.Specs specs = new SpecificationModel().new Specs();
                            specs.name = array.getJSONObject(i).getString("name");
                            List<SpecificationModel.Specs.Option> options = new ArrayList<>();
                            JSONArray ar = array.getJSONObject(i).getJSONArray("options");
                            for (int j = 0; j < ar.length(); j++) {
                                SpecificationModel.Specs.Option opt = new SpecificationModel().new Specs().new Option();
                                JSONObject obj = ar.getJSONObject(j);
                                opt.available = obj.getBoolean("available");
                                opt.name = obj.getString("name");
                                opt.option_id = obj.getInt("option_id");
                                opt.selected = obj.getBoolean("selected");
                                options.add(opt);
                            }
                            specs.options = options;
                            list.add(specs);
                        }

                        llChoose.removeAllViews();
                        for (int i = 0; i < list.size(); i++) {
                            View view = LayoutInflater.from(this).inflate(R.layout.specification_item, null);
                            ((TextView) view.findViewById(R.id.tvChooseTitle)).setText(list.get(i).name);
                            ((GridView) view.findViewById(R.id.gvChoose)).setAdapter(new SpecsAdapter(this, list.get(i).options, i));
                            llChoose.addView(view);
                        }

                        // So each pick change ends in a fresh type 3 SKU lookup using the current
                        // picks.
                        Map<String, Object> params = new HashMap<>();
                        params.put("product_id", tagOrder.product_id);
                        String options = "";
                        for (Map.Entry<Integer, Integer> entry : chooseSpecs.entrySet()) {
                            options += entry.getValue() + ",";
                        }
                        if (!StringUtils.isEmpty(options)) {
                            options = options.substring(0, options.lastIndexOf(","));
                        }
                        params.put("option_ids", options);
                        HttpRequestClient.doPost(this, "http://www.menu-service.example/merchants/api/front/1.9/products/skus/query", params, this, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 5:
                if (response != null) {
                    try {
                        // On success the new order is stored for later requests: takeaway saves
                        // order_id and opens the result page for result 123; dine-in saves meal,
                        // shop and table details, opens the order page and closes this one.
                        if (response.getBoolean("success")) {
                            Intent intent = new Intent();
                            intent.putExtra("from", from);
                            intent.putExtra("isBuy", isBuy);
                            if (isWaimai) {                 //为会员添加外卖订单
                                PrefController.sharedPref("Waimai").edit().putString("order_id", response.getString("order_id")).commit();
                                intent.putExtra("order_id", response.getString("order_id"));
                                Jump2Page.startActivity("7-6-2", this, intent, true, 123);
                            } else {                       //为会员添加订单
                                PrefController.sharedPref("order_car")
                                        .edit()
                                        .putString("meal_id", response.getString("meal_id"))
                                        .putString("shop_name", response.getString("shop_name"))
                                        .putString("table_name", response.getString("table_name"))
                                        .putString("table_id", tableId)
                                        .putString("pcount", "1")
                                        .commit();
                                intent.putExtra("order_id", response.getString("meal_id"));
                                Jump2Page.startActivity("7-6-3", this, intent, false, 0);
                                finish();
                            }
                        } else {
                            // MEAL_ALREADY_PAID clears the table id and all order_car preferences,
                            // so the next order no longer sends that paid meal or its table.
                            if (response.getString("error_code").equals("MEAL_ALREADY_PAID")) {
                                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, response.getString("error_message") + "\n再次点击下单将生成新的订单！");
                                tableId = "";
                                PrefController.sharedPref("order_car").edit().clear().commit();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 6:
                if (response != null) {
                    try {
                        // A table with an open meal asks whether to join: confirm stores its
                        // meal_id and orders at that table, cancel clears tableId; a table without
                        // one orders at once.
                        if (response.getBoolean("has_unpaid_meals")) {
                            final Dialog dialog = Utils.createTwoBtnDiolog(this, response.getString("table_name") + "有人在点单啦，是否加入点餐？如果不是你的朋友，请联系服务员。");
                            dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        PrefController.sharedPref("order_car").edit().putString("meal_id", response.getString("meal_id")).commit();
                                        sendOrder(response.getString("table_id"), response.getString("table_name"));
                                    } catch (Exception e) {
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
                            sendOrder(response.getString("table_id"), response.getString("table_name"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 7:
                if (response != null) {
                    try {
                        // is_open decides between continuing with check and opening the closed
                        // screen and leaving.
                        if (response.getBoolean("is_open")) {
                            check();
                        } else {
                            startActivity(new Intent(this, ShopClosedActivity.class));
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
