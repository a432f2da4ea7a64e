/*
 * Shows one flash-sale product for takeaway or dine-in ordering. The user picks specs and a
 * quantity, then either adds the product to a cart saved in preferences or buys it directly, and
 * can share it through the Tencent QQ and Qzone SDK or through WXShare. Every request goes through
 * HttpRequestClient with this activity as the callback and an integer type. processData dispatches
 * on that type: 0 detail, 1 descriptions, 2 specs, 3 SKU lookup, 4 available options, 5 order, 6
 * table scan, 10 shop settings. After each cart write, saveOrders is read back from PrefController
 * and initNum recomputes the badge, total and checkout button. Spec choices chain showDialog into
 * type 2 or 4, and both end in a type 3 lookup that sets tagOrder's price and SKU.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.order.OrderPicTextDetailAdapter;
import com.lz.beauty.compare.shop.support.adapter.order.SpecsAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.GlobalModel;
import com.lz.beauty.compare.shop.support.model.UnpaidMealModel;
import com.lz.beauty.compare.shop.support.model.order.OrderDetailModel;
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
import com.lz.beauty.compare.shop.support.utils.WXShare;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.lz.beauty.compare.shop.support.utils.widget.scan.ActivityIntegrator;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IUiListener so the QQ and Qzone share calls report back through onComplete, onError
 * and onCancel; views register setOnClickListener(this) and are handled in the overridden onClick.
 */
public class SaleDetailActivity extends BaseActivity implements IUiListener{

    private LinearLayout llBottom,llOrderDetail,llGraphicDetails,llPhone,llQQ,llOrderCar,llAmountNotEnough,llShare;
    private RelativeLayout rlToKf,rlEmpty;
    private TextView tvCollect,tvConsult,tvTips,tvDishName;
    private TextView tvVipPrice,tvGetOrder,tvMoney,tvMoneyDecimals,tvOldMoney,tvHint,tvSoldOut,tvChooseSpecs,tvDetailContent;
    private ListView lvOrderList;
    private OrderPicTextDetailAdapter adapter;
    private RefreshableView refreshableView;
    /**
     * Set only by the pull-to-refresh listener; onFinish clears it and ends the refresh animation,
     * so ordinary loads leave the refresh view alone.
     */
    private boolean onRefresh = false;
    private OrderPicTextDetailModel model;
    /**
     * Backing list of the description adapter; the type 1 reply clears and refills this same
     * instance instead of replacing it, so the adapter keeps seeing it.
     */
    private List<OrderPicTextDetailModel.Description> list;
    private Handler handler = new Handler();
    private LinearLayout llMandP,llSaleSel,llHint;
    private ImageView ivRemoveToCar,ivAddToCar,ivDetailPic,ivCarIcon;
    private TextView tvAddNum,tvCarNum,tvCarAmount,tvNotEnough;
    /**
     * Total quantity of checked cart lines, rebuilt from zero by initNum and shown in tvCarNum.
     */
    private int orderNum = 0;
    private ImageView ivRemoveToCarSale,ivAddToCarSale;
    private TextView tvChooseSpecsSale,tvAddNumSale,tvVipPriceSale,tvMoneySale,tvMoneyDecimalsSale,tvOldMoneySale,tvDishNameSale,tvSoldOutSale;
    /**
     * True for takeaway, false for dine-in. It picks the endpoints, the cart storage (shopping car
     * or order car), the cart icon, and what check requires before an order can go out.
     */
    private boolean isWaimai = false;
    private String detailUrl = "";

    private LinearLayout llQQQ,llQZone,llWeChat,llWeChatMoments;
    private Dialog shareDialog,dialog,shopAlert;

    /**
     * Filled by initData from the product detail; they stay null until the type 0 reply arrives.
     */
    private String shareImg,shareTitle,shareWeb,shareDesc;

    /**
     * The product being viewed, and also the object the steppers and the spec dialog edit. Its
     * chooseNum, app_price and product_sku_id are what end up in the cart or in a direct purchase.
     */
    private OrderListModel.Order tagOrder;

    /**
     * In-memory copy of the persisted cart for the current mode. Each write goes to PrefController
     * and the list is then read back, so this field is replaced after saving.
     */
    private List<OrderListModel.Order> saveOrders;

    private OrderDetailModel orderDetailModel;

    private String productId;

    /**
     * Spec and quantity dialog, built once in init and filled by the type 2 reply; its dismiss
     * listener resyncs the shown count.
     */
    private Dialog selDialog;

    private ImageView ivPic,ivClose;
    private TextView tvAmount;
    private TextView tvMinus,tvNum,tvPlus;
    private View vLine;
    private Button btnAddOrderCar;
    /**
     * Number of spec groups from the last type 2 reply; btnAddOrderCar requires a chooseSpecs
     * entry for every index from 0 to specsSize-1.
     */
    private int specsSize;
    private LinearLayout llChoose;
    private SpecificationModel specificationModel;
    /**
     * Chosen option id per spec group index. showDialog adds, replaces or removes entries, and the
     * values joined with commas become option_ids.
     */
    private Map<Integer,Integer> chooseSpecs;
    private ScrollView svChoose;

    /**
     * Launch source from the intent. When it is 1, orders first pass through the arrival
     * confirmation dialog, which init builds only in that case.
     */
    private int from;

    /**
     * Set by the button that was tapped: false for add to cart, true for buy now. It decides
     * whether btnAddOrderCar stores to the cart or checks out, and whether sendRequest sends only
     * this SKU.
     */
    private boolean isBuy = false;
    /**
     * Quantity copied from tagOrder.chooseNum for a direct purchase and sent as the only quantity.
     */
    private int buyNum;

    /**
     * Stored dine-in meal for the current shop, saved under order_car plus the shop id; its meal
     * id lets a new order join an existing meal.
     */
    private UnpaidMealModel unpaidMeal;

    /**
     * Dine-in table taken from the stored meal, a scanned table or the shop list result. Empty
     * means none; check then starts a QR scan unless a meal id exists.
     */
    private String tableId = "";

    private GlobalModel globalModel;

    /**
     * Checked cart total, and the part of it from items that don't count toward the takeaway
     * minimum; initNum rebuilds both.
     */
    private double amout=0,notEnough=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);

        // Reads the launch extras. Without a serialized order, a bare Order is made holding only
        // entity_id as its product id, and initData later fills the rest from the detail reply.
        from = getIntent().getIntExtra("from",0);
        isWaimai = getIntent().getBooleanExtra("isWaimai",false);
        tagOrder = (OrderListModel.Order) getIntent().getSerializableExtra("order");
        if (tagOrder == null){
            // Order is an inner class, so creating one needs an OrderListModel instance.
            tagOrder = new OrderListModel().new Order();
            tagOrder.product_id = getIntent().getStringExtra("entity_id");
        }
        // Takeaway and dine-in products come from different detail endpoints; getResponse uses
        // whichever one is chosen here.
        detailUrl = isWaimai ? "http://www.shop-api.example/merchants/api/front/1.9/takeaways/products/details"
                : "http://www.shop-api.example/merchants/api/front/1.9/meals/products/details";
        // productId is fixed here, while tagOrder.product_id can later be overwritten by initData.
        productId = tagOrder.product_id;

        initActionBar(R.drawable.xt_ico44,true,isWaimai ? R.drawable.xt_ico22b : 0,isWaimai,0,false,isWaimai ? R.string.take_out_detail : R.string.order_detail);
        title.setText("特卖详情");
        actionRight.setOnClickListener(this);

        // Dine-in only: restores the stored meal for the default shop so its table id is reused.
        // Any exception, such as from a null meal, is printed and tableId stays empty.
        if (!isWaimai) {
            try {
                unpaidMeal = (UnpaidMealModel) PrefController.loadObject("order_car", "order_car" + PrefController.getShopLocation().getDefShop().shop_id);
                tableId = unpaidMeal.getTable_id();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // init must run before initNum, because initNum writes to views and reads the saveOrders
        // list that init sets up. getGlobal then refreshes the shop settings, and its type 10
        // reply calls initNum again.
        init();

        initNum();

        getGlobal();
    }

    private void init(){

        rlEmpty = (RelativeLayout) findViewById(R.id.rlEmpty);

        refreshableView = (RefreshableView) findViewById(R.id.rvRefresh);

        // Pull-to-refresh reloads the detail and the descriptions; the onRefresh flag marks the
        // load so onFinish can end the refresh animation.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                SaleDetailActivity.this.onRefresh = true;
                // Posting to the handler makes the two requests start after this listener has
                // returned.
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        getResponse();
                        getComments();
                    }
                });

            }
        });

        // Sticky-bar copies of the name, price and quantity controls. They are kept in step with
        // the header versions and shown by the scroll listener.
        llSaleSel = (LinearLayout) findViewById(R.id.llSaleSel);
        tvDishNameSale = (TextView) findViewById(R.id.tvDishNameSale);
        tvAddNumSale = (TextView) findViewById(R.id.tvAddNumSale);
        tvMoneySale = (TextView) findViewById(R.id.tvMoneySale);
        tvMoneyDecimalsSale = (TextView) findViewById(R.id.tvMoneyDecimalsSale);
        tvOldMoneySale = (TextView) findViewById(R.id.tvOldMoneySale);
        tvVipPriceSale = (TextView) findViewById(R.id.tvVipPriceSale);
        ivRemoveToCarSale = (ImageView) findViewById(R.id.ivRemoveToCarSale);
        ivAddToCarSale = (ImageView) findViewById(R.id.ivAddToCarSale);
        tvSoldOutSale = (TextView) findViewById(R.id.tvSoldOutSale);
        tvChooseSpecsSale = (TextView) findViewById(R.id.tvChooseSpecsSale);
        ivAddToCarSale.setOnClickListener(this);
        ivRemoveToCarSale.setOnClickListener(this);
        tvChooseSpecsSale.setOnClickListener(this);

        rlToKf = (RelativeLayout) findViewById(R.id.rlToKf);
        rlToKf.setOnClickListener(this);

        // Share dialog built once; its four entries route back into onClick.
        shareDialog = Utils.createShareDialog(this);

        llQQQ  = (LinearLayout) shareDialog.findViewById(R.id.llQQQ);
        llQZone  = (LinearLayout) shareDialog.findViewById(R.id.llQZone);
        llWeChat  = (LinearLayout) shareDialog.findViewById(R.id.llWeChat);
        llWeChatMoments  = (LinearLayout) shareDialog.findViewById(R.id.llWeChatMoments);
        llQQQ.setOnClickListener(this);
        llQZone.setOnClickListener(this);
        llWeChat.setOnClickListener(this);
        llWeChatMoments.setOnClickListener(this);

        // The arrival confirmation dialog exists only when from is 1, and every dialog.show() in
        // this class sits behind the same from == 1 check. Its confirm button places the order.
        if (from == 1){
            dialog = Utils.createTwoBtnDiolog(SaleDetailActivity.this,"如你已到店，请点击确定，未到店，请取消，到店再下单。");
            dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest();
                    dialog.dismiss();
                }
            });
        }
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        llPhone = (LinearLayout) findViewById(R.id.llPhone);
        llQQ = (LinearLayout) findViewById(R.id.llQQ);
        tvCollect = (TextView) findViewById(R.id.tvCollect);
        tvConsult = (TextView) findViewById(R.id.tvConsult);
        llOrderCar = (LinearLayout) findViewById(R.id.llOrderCar);
        ivCarIcon = (ImageView) findViewById(R.id.ivCarIcon);
        tvCarNum = (TextView) findViewById(R.id.tvCarNum);
        tvCarAmount = (TextView) findViewById(R.id.tvCarAmount);
        llAmountNotEnough = (LinearLayout) findViewById(R.id.llAmountNotEnough);
        tvNotEnough = (TextView) findViewById(R.id.tvNotEnough);
        tvDetailContent = (TextView) findViewById(R.id.tvDetailContent);
        tvGetOrder  = (TextView) findViewById(R.id.tvGetOrder);

        if (isWaimai){
            ivCarIcon.setImageResource(R.drawable.gwc);
        }else{
            ivCarIcon.setImageResource(R.drawable.dcc);
        }

        llOrderCar.setOnClickListener(this);
        tvGetOrder.setOnClickListener(this);
        llPhone.setOnClickListener(this);
        llQQ.setOnClickListener(this);
        tvCollect.setOnClickListener(this);
        tvConsult.setOnClickListener(this);

        // Loads the cart for the current mode; a null result becomes an empty list, so later loops
        // and size checks need no null test.
        saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
        if (saveOrders == null)
            saveOrders = new ArrayList<>();
        lvOrderList = (ListView) findViewById(R.id.lvOrderList);
        list = new ArrayList<>();
        adapter = new OrderPicTextDetailAdapter(SaleDetailActivity.this,list);

        // The first header is the product image. ListView counts headers as items, so this is
        // position 0, which the scroll listener relies on.
        View viewOne = LayoutInflater.from(this).inflate(R.layout.sale_detail_list_header,null);
        ivDetailPic = (ImageView) viewOne.findViewById(R.id.ivDetailPic);
        lvOrderList.addHeaderView(viewOne);

        View view = LayoutInflater.from(this).inflate(R.layout.sale_detail_list_header_two,null);
        llGraphicDetails = (LinearLayout) view.findViewById(R.id.llGraphicDetails);
        llMandP = (LinearLayout) view.findViewById(R.id.llMandP);
        llHint = (LinearLayout) view.findViewById(R.id.llHint);
        llOrderDetail = (LinearLayout)view.findViewById(R.id.llOrderDetail);
        llShare =   (LinearLayout)view.findViewById(R.id.llShare);
        // When third-party login is ready for the default shop, the share row takes the place of
        // the order detail row.
        if (Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id).isThird_party_login_ready()){
            llOrderDetail.setVisibility(View.GONE);
            llShare.setVisibility(View.VISIBLE);
        }else {
            llOrderDetail.setVisibility(View.VISIBLE);
            llShare.setVisibility(View.GONE);
        }

        tvSoldOut =  (TextView)view.findViewById(R.id.tvSoldOut);
        tvChooseSpecs =  (TextView)view.findViewById(R.id.tvChooseSpecs);
        tvDishName = (TextView) view.findViewById(R.id.tvDishName);
        tvMoney = (TextView) view.findViewById(R.id.tvMoney);
        tvMoneyDecimals = (TextView) view.findViewById(R.id.tvMoneyDecimals);
        tvOldMoney = (TextView) view.findViewById(R.id.tvOldMoney);
        tvVipPrice = (TextView) view.findViewById(R.id.tvVipPrice);
        tvTips = (TextView) view.findViewById(R.id.tvTips);
        tvHint = (TextView) view.findViewById(R.id.tvHint);

        ivAddToCar = (ImageView) view.findViewById(R.id.ivAddToCar);
        ivRemoveToCar = (ImageView) view.findViewById(R.id.ivRemoveToCar);
        tvAddNum = (TextView) view.findViewById(R.id.tvAddNum);

        tvChooseSpecs.setOnClickListener(this);
        // Shows the quantity that came in with the order, when it is positive.
        if (tagOrder.chooseNum>0){
            tvAddNum.setText(tagOrder.chooseNum+"");
            tvAddNumSale.setText(tagOrder.chooseNum+"");
        }

        // A sold-out product hides the quantity stepper and shows the sold-out labels. Otherwise a
        // product with specs shows the choose-specs buttons instead of the stepper, because its
        // quantity then goes through the spec dialog. The try catches failures such as a null
        // sold_out.
        try {
            if (tagOrder.sold_out.equals("true")){
                llMandP.setVisibility(View.GONE);
                tvSoldOut.setVisibility(View.VISIBLE);
                tvSoldOutSale.setVisibility(View.VISIBLE);
            }else {
                if (tagOrder.specs == null || tagOrder.specs.size() == 0 ){
                    llMandP.setVisibility(View.VISIBLE);
                    tvSoldOut.setVisibility(View.GONE);
                    tvSoldOutSale.setVisibility(View.GONE);
                    tvChooseSpecs.setVisibility(View.GONE);
                    tvChooseSpecsSale.setVisibility(View.GONE);
                }else {
                    llMandP.setVisibility(View.GONE);
                    tvChooseSpecs.setVisibility(View.VISIBLE);
                    tvChooseSpecsSale.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ivAddToCar.setOnClickListener(this);
        ivRemoveToCar.setOnClickListener(this);

        ivDetailPic.getLayoutParams().height = Utils.getDensity(this)[0];
        llGraphicDetails.setOnClickListener(this);
        llShare.setOnClickListener(this);

        lvOrderList.addHeaderView(view);
        lvOrderList.setAdapter(adapter);

        // Shows the sticky bar once the first visible item is past the image header at position 0,
        // and hides it when that header is back in view.
        lvOrderList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem >= 1){
                    llSaleSel.setVisibility(View.VISIBLE);
                }else {
                    llSaleSel.setVisibility(View.GONE);
                }
            }
        });

        // Looks up the spec dialog's views once; the type 2, 3 and 4 replies fill them later.
        selDialog = Utils.createChooseOrderDialog(SaleDetailActivity.this);
        ivPic = (ImageView) selDialog.findViewById(R.id.ivPic);
        ivClose = (ImageView) selDialog.findViewById(R.id.ivClose);
        tvAmount = (TextView) selDialog.findViewById(R.id.tvAmount);
        tvMinus = (TextView) selDialog.findViewById(R.id.tvMinus);
        tvNum = (TextView) selDialog.findViewById(R.id.tvNum);
        tvPlus = (TextView) selDialog.findViewById(R.id.tvPlus);
        vLine = selDialog.findViewById(R.id.vLine);
        svChoose = (ScrollView) selDialog.findViewById(R.id.svChoose);
        llChoose = (LinearLayout) selDialog.findViewById(R.id.llChoose);
        btnAddOrderCar = (Button) selDialog.findViewById(R.id.btnAddOrderCar);
        // Closing the spec dialog by any path reloads the cart and resets the shown count from it.
        selDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showCarNum();
            }
        });

        chooseSpecs = new HashMap<>();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selDialog.dismiss();
            }
        });

        // Raises the dialog quantity and shows quantity times the current app_price. For example,
        // 3 at 12.5 shows 37.5.
        tvPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagOrder.chooseNum++;
                tvAmount.setText(ArithUtil.mul(tagOrder.chooseNum,Double.parseDouble(tagOrder.app_price))+"");
                tvNum.setText(tagOrder.chooseNum+"");
            }
        });

        // The quantity stops at 0; further taps do nothing.
        tvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tagOrder.chooseNum > 0) {
                    tagOrder.chooseNum--;
                    tvAmount.setText(ArithUtil.mul(tagOrder.chooseNum,Double.parseDouble(tagOrder.app_price))+"");
                    tvNum.setText(tagOrder.chooseNum + "");
                }
            }
        });

        btnAddOrderCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every spec group needs a choice; the first group without one is named in a toast
                // and nothing is added. With no specs, specsSize is 0 and the loop passes.
                for (int i = 0; i < specsSize; i++) {
                    if (chooseSpecs.get(i) == null) {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请选择" + specificationModel.getSpecs().get(i).name);
                        return;
                    }
                }

                // Cart path: the item is marked checked so that initNum and sendRequest include
                // it, then merged by SKU. A line with the same product_sku_id gains this quantity
                // (2 in the cart plus 1 chosen gives 3); otherwise tagOrder itself is appended.
                // The cart for the mode is saved either way.
                if (!isBuy) {
                    int[] start_location = new int[2];
                    ivPic.getLocationInWindow(start_location);

                    tagOrder.isCheck = true;

                    ImageView ii = new ImageView(SaleDetailActivity.this);
                    ii.setLayoutParams(new RelativeLayout.LayoutParams(ivPic.getLayoutParams()));

                    boolean has = false;
                    for (OrderListModel.Order order : saveOrders) {
                        if (tagOrder.product_sku_id.equals(order.product_sku_id)) {
                            has = true;
                            order.chooseNum += tagOrder.chooseNum;
                            if (isWaimai)
                                PrefController.storageShoppingCar(saveOrders);
                            else
                                PrefController.storageOrderCar(saveOrders);
                            break;
                        }
                    }
                    if (!has) {
                        saveOrders.add(tagOrder);
                        if (isWaimai)
                            PrefController.storageShoppingCar(saveOrders);
                        else
                            PrefController.storageOrderCar(saveOrders);
                    }

                    // Starts the fly-to-cart animation from the dialog image, then reads the saved
                    // cart back and recounts it before closing the dialog.
                    startAnimForView(ii, start_location, null);
                    try {
                        saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
                        if (saveOrders == null)
                            saveOrders = new ArrayList<>();
                        initNum();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    selDialog.dismiss();
                }else {
                    buyNum = tagOrder.chooseNum;
                    check();
                }
            }
        });

        // Cached shop settings for the default shop. On failure globalModel stays null until the
        // type 10 reply sets it.
        try {
            globalModel = Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id);
        } catch (Exception e) {
            globalModel = null;
            e.printStackTrace();
        }
    }

    /**
     * Refreshes shop settings only when a user location is known; the reply arrives as type 10.
     */
    private void getGlobal(){
        if (BeautyApplication.getUserLocation() != null)
            HttpRequestClient.getGlobal(this,SaleDetailActivity.this,10);
    }

    /**
     * Builds a 40dp filled circle at the tapped image's window position, raised by a fixed offset,
     * and adds it to rlEmpty. The base class then animates it toward tvCarNum, whatever endView
     * was passed.
     */
    @Override
    public synchronized void startAnimForView(View view,int[] start, View endView) {
        CircleImageView civCircle = (CircleImageView) LayoutInflater.from(this).inflate(R.layout.round_do,null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(40),Utils.dip2px(40));
        params.leftMargin = start[0];
        params.topMargin = start[1]-Utils.px2dip(120);
        civCircle.setLayoutParams(params);
        civCircle.setImageResource(R.color.A1);
        rlEmpty.addView(civCircle);
        super.startAnimForView(civCircle,start,tvCarNum);
    }

    /**
     * Two kinds of caller share this method. An int[] of {spec group index, option id} changes one
     * selection: choosing the option already chosen returns at once, -1 clears that group (or
     * returns if it held nothing), and any other id is stored. A String argument opens the dialog
     * fresh with quantity 1 and no selections.
     */
    @Override
    public void showDialog(Object obj,Object obt) {
        if (obj instanceof int[]) {
            // The stored Integer is unboxed against the int, so this compares values.
            if (chooseSpecs.get(((int[]) obj)[0]) != null && chooseSpecs.get(((int[]) obj)[0]) == ((int[]) obj)[1]) {
                return;
            }else {
                if (((int[]) obj)[1] == -1){
                    if (chooseSpecs.get(((int[]) obj)[0]) == null){
                        return;
                    }
                    chooseSpecs.remove(((int[]) obj)[0]);
                }
                else
                    chooseSpecs.put(((int[]) obj)[0], ((int[]) obj)[1]);
                Map<String, Object> params;
                String optionIds = "";
                // Example: selections {0: 11, 1: 23} give "11,23,", then "11,23" once the last
                // comma is cut; the order follows the HashMap's iteration.
                for (Map.Entry<Integer, Integer> entry : chooseSpecs.entrySet()) {
                    optionIds = optionIds + entry.getValue() + ",";
                }
                if (!StringUtils.isEmpty(optionIds))
                    optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
                // With no selections left, the map is reset and the full spec list for the current
                // SKU is fetched again as type 2; otherwise the available options for the current
                // picks are asked for as type 4.
                if (StringUtils.isEmpty(optionIds)) {
                    chooseSpecs = new HashMap<>();
                    params = new HashMap<>();
                    params.put("product_id", tagOrder.product_id);
                    params.put("product_sku_id",tagOrder.product_sku_id);
                    params.put("shop_id",PrefController.getShopLocation().getDefShop().shop_id);
                    HttpRequestClient.doPost(SaleDetailActivity.this, "http://www.shop-api.example/merchants/api/front/1.9/products/specs", params, SaleDetailActivity.this, 2);
                } else {
                    params = new HashMap<>();
                    params.put("product_id", tagOrder.product_id);
                    params.put("product_sku_id",tagOrder.product_sku_id);
                    params.put("option_ids", optionIds);
                    params.put("shop_id",PrefController.getShopLocation().getDefShop().shop_id);
                    HttpRequestClient.doPost(this, "http://www.shop-api.example/merchants/api/front/1.9/products/specs/available", params, SaleDetailActivity.this, 4);
                }
            }
        } else if (obj instanceof String){
            // A local productId that shadows the field, taken from tagOrder; nothing is sent if it
            // is null.
            String productId = tagOrder.product_id;
            if (productId != null) {
                tagOrder.chooseNum = 1;
                tvNum.setText(1+"");
                chooseSpecs = new HashMap<>();
                Map<String, Object> params = new HashMap<>();
                params.put("product_id", productId);
                params.put("product_sku_id",tagOrder.product_sku_id);
                params.put("shop_id",PrefController.getShopLocation().getDefShop().shop_id);
                HttpRequestClient.doPost(SaleDetailActivity.this, "http://www.shop-api.example/merchants/api/front/1.9/products/specs", params, SaleDetailActivity.this, 2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK){
            // QR scan result: "000" sends the user to pick a shop, and a table URL on the API host
            // is posted unchanged and answered as type 6. Any other API URL, or any other text,
            // only shows an error toast.
            if (requestCode == ActivityIntegrator.REQUEST_CODE) {
                String urlData = data.getStringExtra("result");
                if (urlData.equals("000")) {
                    startActivityForResult(new Intent(SaleDetailActivity.this, ShopListActivity.class).putExtra("isWaimai",isWaimai), 10001);
                }else if(urlData.startsWith("http://www.shop-api.example/merchants/api/front/1.9/")) {
                    if (urlData.startsWith("http://www.shop-api.example/merchants/api/front/1.9/shops/tables")){
                        HttpRequestClient.doPost(this, urlData, null, SaleDetailActivity.this, 6);
                    }else {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "您扫描的二维码有误 :(");
                    }
                } else {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "不知道您扫描的是神马呀 :(");
                }
            }else if (requestCode == 10001){
                tableId = data.getStringExtra("table_id");
                sendRequest();
            }else if (requestCode == LoginActivity.LOGIN_REQUESTCODE){
                if (from == 1){
                    dialog.show();
                }
            }else if (requestCode == 123) {
                setResult(RESULT_OK);
                finish();
            }
        }else {
            if (requestCode == LoginActivity.LOGIN_REQUESTCODE)
                finish();
        }
    }

    /**
     * Checks before ordering. Without an account it opens login and stops; otherwise it closes the
     * spec dialog. Takeaway needs a default shop id, or it opens the shop list for result 10001.
     * Dine-in needs a table id or a stored meal id, or it starts a QR scan. Once that is met, the
     * order is sent directly, or through the arrival dialog when from is 1.
     */
    private void check(){
        if (PrefController.getAccount() == null){
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"请先登录！");
            startActivity(new Intent(SaleDetailActivity.this, LoginActivity.class));
            return ;
        }
        selDialog.dismiss();

        if (isWaimai){
            if (StringUtils.isEmpty(PrefController.getShopLocation().getDefShop().shop_id)) {
                startActivityForResult(new Intent(SaleDetailActivity.this, ShopListActivity.class).putExtra("isWaimai", isWaimai), 10001);
            } else {
                if (from == 1) {
                    dialog.show();
                } else {
                    sendRequest();
                }
            }
        }else {
            // A missing meal leaves meal_id empty; the exception is only printed.
            String meal_id = "";
            try {
                meal_id = unpaidMeal.getMeal_id();
            }catch (Exception e){
                e.printStackTrace();
            }
            if (StringUtils.isEmpty(tableId) && StringUtils.isEmpty(meal_id)) {
                ActivityIntegrator integrator = new ActivityIntegrator(SaleDetailActivity.this);
                integrator.initiateScan();
            }  else {
                if (from == 1){
                    dialog.show();
                }else {
                    sendRequest();
                }
            }
        }
    }

    /**
     * Called from the table-scan reply: takes the scanned table as the current one, then sends the
     * order directly, or through the arrival dialog when from is 1.
     */
    private void sendOrder(String tableId, String tableName){
        this.tableId = tableId;
        if (from == 1){
            dialog.show();
        }else {
            sendRequest();
        }
    }

    /**
     * Places the order. Without an account it opens login for LOGIN_REQUESTCODE and stops.
     * Otherwise it posts the customer and shop ids, then either the dine-in meal and table ids
     * (when present) or the stored takeaway order id, plus the SKU and quantity lists, to the
     * matching endpoint. The reply is type 5.
     */
    private void sendRequest(){
        if (PrefController.getAccount() == null){
            startActivityForResult(new Intent(SaleDetailActivity.this, LoginActivity.class),LoginActivity.LOGIN_REQUESTCODE);
        }else {
            Map<String,Object> params = new HashMap<>();
            params.put("customer_id",PrefController.getAccount().getCustomer_id());
            params.put("shop_id",PrefController.getShopLocation().getDefShop().shop_id);
            if (!isWaimai) {
                String meal_id = "";
                try {
                    meal_id = unpaidMeal.getMeal_id();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!StringUtils.isEmpty(meal_id)) {
                    params.put("meal_id",meal_id);
                }
                if (!StringUtils.isEmpty(tableId)) {
                    params.put("table_id",tableId);
                }
            }else {
                params.put("order_id", PrefController.loadParam("Waimai","order_id"));
            }
            // 直接购买只买选好的这一件
            String productArr = isBuy ? tagOrder.product_sku_id + "," : "";
            // Example: buying 2 of SKU s1 starts the lists as "s1," and "2,". For a cart order,
            // each checked line adds its SKU and count, so lines s1×2 and s2×1 give "s1,s2," and
            // "2,1,".
            String quantityArr = isBuy ? buyNum + "," : "";
            for (int i = 0; !isBuy && i < saveOrders.size();i++) {
                OrderListModel.Order commitOrder = saveOrders.get(i);
                if (commitOrder.isCheck) {
                    productArr = productArr + saveOrders.get(i).product_sku_id + ",";
                    quantityArr = quantityArr + saveOrders.get(i).chooseNum + ",";
                }
            }

            // The trailing comma is cut from both lists, which always grow together, so testing
            // one is enough. With nothing checked, both are sent as empty strings.
            if (!StringUtils.isEmpty(productArr)){
                productArr = productArr.substring(0,productArr.lastIndexOf(","));
                quantityArr = quantityArr.substring(0,quantityArr.lastIndexOf(","));
            }

            params.put("product_sku_ids",productArr);
            params.put("quantity",quantityArr);
            HttpRequestClient.doPost(SaleDetailActivity.this,isWaimai ? "http://www.shop-api.example/merchants/api/front/1.9/customers/takeaway-orders/checkout" : "http://www.shop-api.example/merchants/api/front/1.9/meals/orders",params,SaleDetailActivity.this,5);
        }
    }

    /**
     * Applies the type 0 detail reply. It copies price, image, stock and promotion flags into
     * tagOrder and resets its SKU to the default SKU. It then refreshes the buy controls, share
     * fields and header texts, and shows the flash-sale countdown.
     */
    private void initData(){
        OrderDetailModel.Product product = orderDetailModel.getProduct();

        tagOrder.app_price = product.app_price;
        tagOrder.image_url = product.image_url;
        tagOrder.sold_out = product.sold_out;
        tagOrder.product_id = product.product_id;
        tagOrder.product_sku_id = product.default_product_sku_id;
        tagOrder.default_product_sku_id = product.default_product_sku_id;
        tagOrder.attend_credit = product.attend_credit;
        tagOrder.attend_discount = product.is_discount;
        tagOrder.attend_full_cut = product.is_full_cut;
        tagOrder.attend_shipping_start_amount = product.attend_shipping_start_amount;
        tagOrder.discount_num = product.discount_num;
        tagOrder.is_discount = product.is_discount;
        tagOrder.original_price = product.original_price;

        // The same visibility rules as in init, applied here to the header views only.
        try {
            if (tagOrder.sold_out.equals("true")){
                llMandP.setVisibility(View.GONE);
                tvSoldOut.setVisibility(View.VISIBLE);
            }else {
                if (tagOrder.specs == null || tagOrder.specs.size() == 0 ){
                    llMandP.setVisibility(View.VISIBLE);
                    tvSoldOut.setVisibility(View.GONE);
                    tvChooseSpecs.setVisibility(View.GONE);
                }else {
                    llMandP.setVisibility(View.GONE);
                    tvChooseSpecs.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Share text is the product name, and the description is the price label followed by
        // app_price.
        shareTitle = product.name;
        shareDesc = getString(R.string.app_bill)+product.app_price;
        shareImg = product.image_url;
        shareWeb = product.share_url;

        ImageLoader.getInstance().displayImage(product.image_url,ivDetailPic,Utils.getImageOptions(R.drawable.default300));
        tvDishName.setText(product.name);
        tvDishNameSale.setText(product.name);

        // Splits the price at the point so the decimals can be styled on their own: "12.50"
        // becomes "12." and "50", and "12" becomes "12" with an empty decimal part.
        if (product.app_price.indexOf(".")!=-1) {
            tvMoney.setText(product.app_price.substring(0, product.app_price.indexOf(".") + 1));
            tvMoneyDecimals.setText(product.app_price.substring(product.app_price.indexOf(".") + 1));
            tvMoneySale.setText(product.app_price.substring(0, product.app_price.indexOf(".") + 1));
            tvMoneyDecimalsSale.setText(product.app_price.substring(product.app_price.indexOf(".") + 1));
        }else {
            tvMoney.setText(product.app_price);
            tvMoneyDecimals.setText("");
            tvMoneySale.setText(product.app_price);
            tvMoneyDecimalsSale.setText("");
        }

        // Builds the restriction note from three flags, each adding a phrase after a separator.
        // When the first flag is true, the leading separator is removed. When all three are true,
        // nothing is appended and the tips view keeps its current visibility.
        try {
            tvTips.setText("该商品");
            String tips = "";
            if (!product.attend_shipping_start_amount)
                tips = tips+"不计入起送金额";
            if (!product.attend_credit)
                tips = tips+"、红包不可使用";
            if (!product.is_full_cut)
                tips = tips+"、不参与满减";

            if (tips.length() > 0){
                if (tips.indexOf("、") == 0)
                    tips = tips.substring(1);
                tvTips.append(tips);
                tvTips.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if (!StringUtils.isEmpty(product.tips)){
            llHint.setVisibility(View.VISIBLE);
            tvHint.setText(product.tips);
        }
        // The original price is drawn struck through in both the header and the sticky bar.
        tvOldMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvOldMoney.setText(product.original_price);

        tvOldMoneySale.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvOldMoneySale.setText(product.original_price);

        // flash_sale_time_left is in seconds and is multiplied by 1000 for format. Zero or less
        // shows the expired label and hides the bottom bar; a value that can't be parsed leaves
        // the label empty.
        String str = "";
        try {
            if (Long.parseLong(product.flash_sale_time_left) <= 0){
                str = "已过期";
                llBottom.setVisibility(View.GONE);
            }else {
                str = format(Long.parseLong(product.flash_sale_time_left)*1000);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        tvVipPrice.setText(str);

        tvVipPriceSale.setText(str);

        if (!StringUtils.isEmpty(product.tips)){
            llHint.setVisibility(View.VISIBLE);
            tvHint.setText(product.tips);
        }
    }

    private void initNum(){
        orderNum = 0;
        amout = notEnough = 0;
        if (saveOrders.size() != 0){
            for (OrderListModel.Order order:saveOrders) {
                if (order.isCheck) {
                    amout = ArithUtil.add(amout,ArithUtil.mul(order.chooseNum,Double.parseDouble(order.app_price)));
                    orderNum += order.chooseNum;
                    if (!order.attend_shipping_start_amount)
                        notEnough = ArithUtil.add(notEnough,ArithUtil.mul(order.chooseNum,Double.parseDouble(order.app_price)));
                }
            }
        }
        tvCarNum.setText(""+orderNum);
        tvCarAmount.setText(""+amout);

        // Minimum order amount from the cached shop settings; it stays 0 when missing or
        // unparsable.
        double startAmount = 0;

        try {
            startAmount = Double.parseDouble(Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id).getShipping_start_amount());
        }catch (Exception e){
            e.printStackTrace();
        }

        // For takeaway, the amount that counts is the total minus the excluded part. With the
        // example above and a minimum of 30, 20 < 30, so the shortfall shown is 30 - 25 + 5 = 10
        // and checkout is disabled. A shop that is closed and not orderable also gets the rest
        // label.
        if (isWaimai && (amout - notEnough) < startAmount){
            tvDetailContent.setText("还差￥"+ArithUtil.add(ArithUtil.sub(startAmount,amout),notEnough)+"起送");
            tvGetOrder.setBackgroundResource(R.color.B2);
            tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
            tvGetOrder.setEnabled(false);
            if (globalModel.getIs_closed().equals("true") && globalModel.getIs_orderable().equals("false"))
                tvGetOrder.setText("商家休息");
        }else {
            tvDetailContent.setText("");
            try {
                // Otherwise checkout is enabled only when the shop is open, or closed but still
                // orderable, and the cart holds at least one line; this size check also counts
                // unchecked lines.
                if (globalModel.getIs_closed().equals("false") || (globalModel.getIs_closed().equals("true") && globalModel.getIs_orderable().equals("true"))){
                    if (saveOrders.size() == 0){
                        tvGetOrder.setBackgroundResource(R.color.B2);
                        tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
                        tvGetOrder.setEnabled(false);
                    }else {
                        tvGetOrder.setBackgroundResource(R.color.A2);
                        tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
                        tvGetOrder.setEnabled(true);
                    }
                }else {
                    tvGetOrder.setBackgroundResource(R.color.B2);
                    tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
                    tvGetOrder.setEnabled(false);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The excluded-amount row appears only when that amount is positive; INVISIBLE keeps its
        // space in the layout.
        if (notEnough > 0) {
            llAmountNotEnough.setVisibility(View.VISIBLE);
            tvNotEnough.setText(""+notEnough);
        }else
            llAmountNotEnough.setVisibility(View.INVISIBLE);
    }

    /**
     * Requests the product detail from the mode's endpoint using the fixed productId and
     * tagOrder's current SKU; the type 0 reply goes to initData.
     */
    private void getResponse(){

        Map<String,Object> params = new HashMap<>();
        params.put("product_id",productId);
        params.put("product_sku_id",tagOrder.product_sku_id);
        params.put("shop_id",PrefController.getShopLocation().getDefShop().shop_id);
        HttpRequestClient.doPost(this,detailUrl,params,this,0);
    }

    /**
     * Requests the descriptions shown in the list; the type 1 reply refills the adapter.
     */
    private void getComments(){
        Map<String,Object> params = new HashMap<>();
        params.put("product_id",tagOrder.product_id);
        params.put("product_sku_id",tagOrder.product_sku_id);
        params.put("shop_id",PrefController.getShopLocation().getDefShop().shop_id);
        HttpRequestClient.doPost(this,isWaimai ? "http://www.shop-api.example/merchants/api/front/1.9/takeaways/products/descriptions" : "http://www.shop-api.example/merchants/api/front/1.9/meals/products/descriptions",params,this,1);
    }

    /**
     * Turns milliseconds into zero-padded days, hours and minutes, dropping seconds. Example:
     * 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second, giving "01天01小时01分". Values of 10 or
     * more print without padding, so 120 days prints "120".
     */
    public static String format(long ms) {
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;
        int dd = hh * 24;
        long day = ms / dd;
        long hour = (ms - day * dd) / hh;
        long minute = (ms - day * dd - hour * hh) / mi;

        String strDay = day < 10 ? "0" + day : ""+day;
        String strHour = hour < 10 ? "0" + hour : ""+hour;
        String strMinute = minute < 10 ? "0" + minute : ""+minute;
        return strDay + "天" + strHour + "小时" +  strMinute + "分";
    }

    /**
     * Reloads the detail and descriptions on every resume, then resyncs the shown quantity and
     * totals with the persisted cart.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getResponse();
        getComments();
        showCarNum();
        initNum();
    }

    /**
     * Reloads the cart and sets tagOrder.chooseNum from the first line with the same product_id,
     * or to 0 if there is none. Because matching uses product id, a line for any SKU of this
     * product supplies the count.
     */
    private void showCarNum() {
        saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
        if (saveOrders == null)
            saveOrders = new ArrayList<>();

        try {
            boolean has = false;
            for (OrderListModel.Order order : saveOrders){
                if (order.product_id.equals(tagOrder.product_id)){
                    tagOrder.chooseNum = order.chooseNum;
                    has = true;
                    break;
                }
            }
            if (!has)
                tagOrder.chooseNum = 0;
            tvAddNum.setText(tagOrder.chooseNum+"");
            tvAddNumSale.setText(tagOrder.chooseNum+"");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void upDateNum() {
        
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // Dials the merchant phone. Before the detail reply arrives, orderDetailModel is null
            // and the exception is caught, so the tap does nothing.
            case R.id.actionRight:
                try {
                    Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderDetailModel.getProduct().merchant_phone));
                    phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(phone);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            // Sharing needs a login; the share dialog's four entries are handled further down.
            case R.id.llShare:
                if (PrefController.getAccount() == null){
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"请先登录！");
                    startActivity(new Intent(SaleDetailActivity.this, LoginActivity.class));
                    return ;
                }
                shareDialog.show();
                break;
            case R.id.llOrderCar:
                startActivity(new Intent(this,OrderCarActivity.class).putExtra("isWaimai",isWaimai));
                break;
            // Checks out the whole cart rather than a direct purchase. A closed shop first shows
            // its close notice in a dialog that can't be cancelled, and the order is sent once
            // that notice is acknowledged.
            case R.id.tvGetOrder:
                isBuy = false;
                if (globalModel.getIs_closed().equals("true")){
                    shopAlert = Utils.createShopCloseDialog(this,globalModel.getClose_notice());
                    shopAlert.findViewById(R.id.btnIKnow).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendRequest();
                            shopAlert.dismiss();
                        }
                    });
                    shopAlert.setCancelable(false);
                    shopAlert.show();
                }else {
                    sendRequest();
                }
                break;
            case R.id.llPhone:
                try {
                    Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderDetailModel.getProduct().merchant_phone));
                    phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(phone);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.llQQ:
                try {
                    // Opens a chat with the merchant's QQ number through its URI scheme; any
                    // failure, such as no detail yet, is caught.
                    String urlQQ = "mqqwpa://im/chat?chat_type=wpa&uin="+orderDetailModel.getProduct().merchant_qq+"&version=1";
                    Intent intentQQ = new Intent(Intent.ACTION_VIEW, Uri.parse(urlQQ));
                    startActivity(intentQQ);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            // Add to cart and buy now both open the spec dialog. Only isBuy differs, and it
            // decides what the dialog's confirm button does; sold-out products get a toast
            // instead.
            case R.id.tvCollect:
                //加入购物车
                if (tagOrder.sold_out.equals("true")){
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"当前商品已售完！");
                }else {
                    isBuy = false;
                    showDialog("1", null);
                }
                break;
            case R.id.tvConsult:
                //直接购买
                if (tagOrder.sold_out.equals("true")){
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"当前商品已售完！");
                }else {
                    isBuy = true;
                    showDialog("1", null);
                }
                break;
            // The header and sticky-bar steppers share one count. Each change updates both labels
            // and writes the cart through notifyOrder, and minus stops at 0.
            case R.id.ivRemoveToCar:
                if (tagOrder.chooseNum > 0){
                    tagOrder.chooseNum--;
                    tvAddNum.setText(tagOrder.chooseNum+"");
                    tvAddNumSale.setText(tagOrder.chooseNum+"");
                    notifyOrder();
                }
                break;
            case R.id.ivAddToCar:
                tagOrder.chooseNum++;
                tvAddNum.setText(tagOrder.chooseNum+"");
                tvAddNumSale.setText(tagOrder.chooseNum+"");
                notifyOrder();
                break;
            case R.id.ivRemoveToCarSale:
                if (tagOrder.chooseNum > 0){
                    tagOrder.chooseNum--;
                    tvAddNum.setText(tagOrder.chooseNum+"");
                    tvAddNumSale.setText(tagOrder.chooseNum+"");
                    notifyOrder();
                }
                break;
            case R.id.ivAddToCarSale:
                tagOrder.chooseNum++;
                tvAddNum.setText(tagOrder.chooseNum+"");
                tvAddNumSale.setText(tagOrder.chooseNum+"");
                notifyOrder();
                break;
            case R.id.tvChooseSpecsSale:
                if (tagOrder.sold_out.equals("true")){
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"当前商品已售完！");
                }else {
                    isBuy = false;
                    showDialog("1", null);
                }
                break;
            // Opens the full description page, handing over the order, the mode and the launch
            // source.
            case R.id.llGraphicDetails:
                Intent intent = new Intent(SaleDetailActivity.this,SaleCommentsActivity.class);
                intent.putExtra("isWaimai",isWaimai);
                intent.putExtra("order",tagOrder);
                intent.putExtra("from",from);
                startActivity(intent);
                break;
            case R.id.tvChooseSpecs:
                if (tagOrder.sold_out.equals("true")){
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"当前商品已售完！");
                }else {
                    isBuy = false;
                    showDialog("1", null);
                }
                break;
            // Each share entry uses the fields set by initData and then closes the share dialog.
            // WXShare gets 0 from the llWeChat entry and 1 from llWeChatMoments.
            case R.id.llQQQ:
                shareToQQ();
                shareDialog.dismiss();
                break;
            case R.id.llQZone:
                shareToQzone();
                shareDialog.dismiss();
                break;
            case R.id.llWeChat:
                WXShare.wechatShare(0,shareWeb,shareTitle,shareDesc,shareImg);
                shareDialog.dismiss();
                break;
            case R.id.llWeChatMoments:
                WXShare.wechatShare(1,shareWeb,shareTitle,shareDesc,shareImg);
                shareDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Writes the stepper count into the cart. The first line with the same product_id is removed,
     * then tagOrder is added back if its count is above 0, so dropping to 0 removes the product.
     * The cart is saved, read back and recounted. Unlike btnAddOrderCar, matching here is by
     * product id rather than SKU, and isCheck is left as it is.
     */
    private void notifyOrder(){
        OrderListModel.Order orderHas = null;
        boolean hasOrder = false;
        for (OrderListModel.Order order : saveOrders){
            if (order.product_id.equals(tagOrder.product_id)){
                hasOrder = true;
                orderHas = order;
                break;
            }
        }
        if (hasOrder)
            saveOrders.remove(orderHas);
        if (tagOrder.chooseNum > 0)
            saveOrders.add(tagOrder);
        if (isWaimai)
            PrefController.storageShoppingCar(saveOrders);
        else
            PrefController.storageOrderCar(saveOrders);
        saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
        initNum();
    }

    /**
     * Sends a default link share with title, summary, target URL and image; the result comes back
     * through this activity's IUiListener methods.
     */
    private void shareToQQ(){
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareDesc);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareWeb);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareImg);

        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, ResLoader.getString(R.string.app_n));
        BeautyApplication.geTencent().shareToQQ(this, params, this);
    }

    /**
     * Qzone takes its images as a list, so the single share image is wrapped in one.
     */
    private void shareToQzone() {
        Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, shareTitle);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareDesc);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, shareWeb);
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(shareImg);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
        BeautyApplication.geTencent().shareToQzone(this, params, this);
    }

    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    /**
     * The single callback for every request, where type is the code passed to doPost. Each case
     * skips a null response and prints any exception, so a failed or malformed reply leaves the
     * screen as it was.
     */
    @Override
    public <T> void processData(T paramObject, boolean paramBoolean,int type) {
        JSONObject response = Utils.toJson(paramObject);
        switch (type){
            case 0:
                try {
                    if (response != null){
                        // The detail reply is parsed with Gson and applied by initData.
                        orderDetailModel = new Gson().fromJson(response.toString(),OrderDetailModel.class);
                        initData();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    if (response != null){
                        // The description reply replaces the list contents in place, then the
                        // adapter is told to redraw.
                        model = new Gson().fromJson(response.toString(),OrderPicTextDetailModel.class);
                        list.clear();
                        list.addAll(model.getDescriptions());
                        adapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    if (response != null){
                        // Spec reply: shows the SKU image and quantity times the SKU price, then
                        // rebuilds one row per spec group with that group's index. It hides the
                        // scroll area when there are no groups, records specsSize and opens the
                        // dialog. Finally it asks for the SKU matching the current selections as
                        // type 3, so price and SKU follow the choice.
                        specificationModel = new Gson().fromJson(response.toString(),SpecificationModel.class);
                        ImageLoader.getInstance().displayImage(specificationModel.getProduct_sku().image_url,ivPic,Utils.getImageOptions(R.drawable.empty));
                        tvAmount.setText(ArithUtil.mul(tagOrder.chooseNum,Double.parseDouble(specificationModel.getProduct_sku().price))+"");
                        llChoose.removeAllViews();
                        for (int i = 0;i < specificationModel.getSpecs().size();i++) {
                            SpecificationModel.Specs specs = specificationModel.getSpecs().get(i);
                            View view = LayoutInflater.from(this).inflate(R.layout.specification_item, null);
                            ((TextView) view.findViewById(R.id.tvChooseTitle)).setText(specs.name);
                            ((GridView) view.findViewById(R.id.gvChoose)).setAdapter(new SpecsAdapter(this, specs.options,i));
                            llChoose.addView(view);
                        }
                        if (llChoose.getChildCount() == 0){
                            svChoose.setVisibility(View.GONE);
                        }
                        specsSize = specificationModel.getSpecs().size();
                        selDialog.show();

                        Map<String, Object> params = new HashMap<>();
                        params.put("product_id", tagOrder.product_id);
                        params.put("product_sku_id",tagOrder.product_sku_id);
                        String optionIds = "";
                        for (Map.Entry<Integer, Integer> entry : chooseSpecs.entrySet()) {
                            if (!StringUtils.isEmpty(entry.getValue() + "")) {
                                optionIds = optionIds + entry.getValue() + ",";
                            }
                        }
                        if (!StringUtils.isEmpty(optionIds))
                            optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
                        params.put("option_ids", optionIds);
                        params.put("shop_id",PrefController.getShopLocation().getDefShop().shop_id);
                        HttpRequestClient.doPost(this, "http://www.shop-api.example/merchants/api/front/1.9/products/skus/query", params, SaleDetailActivity.this, 3);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    if (response != null){
                        // SKU lookup reply: the matched SKU's price and id replace tagOrder's, so
                        // the cart line or direct purchase uses the chosen variant. The dialog
                        // total is recomputed with the new price.
                        JSONObject obj = new JSONObject(response.toString());
                        ImageLoader.getInstance().displayImage(obj.getString("image_url"),ivPic,Utils.getImageOptions(R.drawable.empty));
                        tvAmount.setText(ArithUtil.mul(tagOrder.chooseNum,Double.parseDouble(obj.getString("price")))+"");
                        tagOrder.app_price = obj.getString("price");
                        tagOrder.product_sku_id = obj.getString("product_sku_id");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    if (response != null){
                        // Available-options reply: addObj is parsed by hand into spec groups,
                        // keeping each option's availability and selected state, and the rows are
                        // rebuilt. If no groups come back, the divider is moved and cleared and
                        // the scroll area hidden. The SKU for the current selections is then
                        // looked up as type 3.
                        JSONArray array = response.getJSONArray("addObj");
                        List<SpecificationModel.Specs> list = new ArrayList<>();
                        for (int i=0;i<array.length();i++){
                            SpecificationModel.Specs specs =  new SpecificationModel().new Specs();
                            specs.name = array.getJSONObject(i).getString("name");
                            List<SpecificationModel.Specs.Option> options= new ArrayList<>();
                            JSONArray ar = array.getJSONObject(i).getJSONArray("options");
                            for (int j=0;j<ar.length();j++){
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
                        for (int i = 0;i < list.size();i++) {
                            View view = LayoutInflater.from(this).inflate(R.layout.specification_item, null);
                            ((TextView) view.findViewById(R.id.tvChooseTitle)).setText(list.get(i).name);
                            ((GridView) view.findViewById(R.id.gvChoose)).setAdapter(new SpecsAdapter(this, list.get(i).options,i));
                            llChoose.addView(view);
                        }
                        if (llChoose.getChildCount() == 0){
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vLine.getLayoutParams();
                            params.topMargin = Utils.dip2px(95);
                            vLine.setBackgroundResource(R.color.transparent);
                            svChoose.setVisibility(View.GONE);
                        }

                        Map<String, Object> paramMap = new HashMap<>();
                        paramMap.put("product_id", tagOrder.product_id);
                        paramMap.put("product_sku_id",tagOrder.product_sku_id);
                        String optionIds = "";
                        for (Map.Entry<Integer, Integer> entry : chooseSpecs.entrySet()) {
                            optionIds = optionIds + entry.getValue() + ",";
                        }
                        if (!StringUtils.isEmpty(optionIds))
                            optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
                        paramMap.put("option_ids", optionIds);
                        paramMap.put("shop_id",PrefController.getShopLocation().getDefShop().shop_id);
                        HttpRequestClient.doPost(this, "http://www.shop-api.example/merchants/api/front/1.9/products/skus/query", paramMap, SaleDetailActivity.this, 3);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    if (response != null){
                        // Order reply. Takeaway saves the new order id under Waimai, so the next
                        // checkout sends it, and opens the next page for result 123. Dine-in
                        // stores the meal id, shop name and table name as the shop's unpaid meal
                        // and reads it back. It clears the order cart unless this was a direct
                        // purchase, opens the meal page and closes this screen.
                        if (response.getBoolean("success")){
                            Intent intent = new Intent();
                            intent.putExtra("from",from);
                            intent.putExtra("isBuy",isBuy);
                            if (isWaimai) {
                                PrefController.sharedPref("Waimai").edit().putString("order_id", response.getString("order_id")).commit();
                                intent.putExtra("order_id", response.getString("order_id"));
                                Jump2Page.startActivity("7-6-2",this,intent, true, 123);
                            }
                            else{
                                UnpaidMealModel model = new UnpaidMealModel();
                                model.setMeal_id(response.getString("meal_id"));
                                model.setShop_name(response.getString("shop_name"));
                                model.setTable_name(response.getString("table_name"));

                                PrefController.storageObject(model,"order_car","order_car"+PrefController.getShopLocation().getDefShop().shop_id);
                                unpaidMeal = (UnpaidMealModel) PrefController.loadObject("order_car","order_car"+PrefController.getShopLocation().getDefShop().shop_id);
                                if (!isBuy)
                                    PrefController.clearOrderCar();
                                intent.putExtra("order_id", response.getString("meal_id"));
                                Jump2Page.startActivity("7-6-3", this, intent, false, 0);
                                finish();
                            }
                        }else {
                            // An already-paid meal can't take more items. The table and the stored
                            // meal are dropped, so the next order starts a new meal, as the toast
                            // says.
                            if (response.getString("error_code").equals("MEAL_ALREADY_PAID")){
                                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,response.getString("error_message")+"\n再次点击下单将生成新的订单！");
                                tableId = "";
                                PrefController.sharedPref("order_car").edit().remove("order_car"+PrefController.getShopLocation().getDefShop().shop_id).commit();
                                unpaidMeal = null;
                            }
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    if (response != null){
                        // Table scan reply. If the table already has an unpaid meal, the user is
                        // asked whether to join it: yes stores that meal id and orders at the
                        // table, and no clears tableId. A free table is ordered at directly.
                        if (response.getBoolean("has_unpaid_meals")){
                            final Dialog dialog = Utils.createTwoBtnDiolog(SaleDetailActivity.this,response.getString("table_name")+"有人在点单啦，是否加入点餐？如果不是你的朋友，请联系服务员。");
                            dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (unpaidMeal == null)
                                            unpaidMeal = new UnpaidMealModel();
                                        unpaidMeal.setMeal_id(response.getString("meal_id"));
                                        PrefController.storageObject(unpaidMeal,"order_car","order_car"+PrefController.getShopLocation().getDefShop().shop_id);
                                        sendOrder(response.getString("table_id"),response.getString("table_name"));
                                    }catch (Exception e){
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
                        }else {
                            sendOrder(response.getString("table_id"),response.getString("table_name"));
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 7:
                try{
                    if (response != null){
                        if (response.getBoolean("is_open")){
                            check();
                        }else {
                            startActivity(new Intent(SaleDetailActivity.this,ShopClosedActivity.class));
                            finish();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 10:
                try{
                    if (response != null){
                        // Shop settings reply: cached in the database for the default shop and
                        // parsed into globalModel, then initNum runs again because the checkout
                        // rules depend on it.
                        Utils.globalDBManager.add(response.toString(),PrefController.getShopLocation().getDefShop().shop_id);
                        globalModel = new Gson().fromJson(response.toString(),GlobalModel.class);
                        initNum();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Runs after every request. Only a pull-to-refresh load ends the refresh animation, and
     * because each refresh sends two requests, whichever finishes first ends it.
     */
    @Override
    public void onFinish(int type) {
        super.onFinish(type);
        try {
            if (onRefresh) {
                onRefresh = false;
                refreshableView.finishRefreshing();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Share results from the SDK each show a toast, for failure, success or cancel.
     */
    @Override
    public void onError(UiError arg0) {
        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"分享失败");
    }

    @Override
    public void onComplete(Object arg0) {
        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"分享成功");
    }

    @Override
    public void onCancel() {
        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"分享已取消");
    }
}
