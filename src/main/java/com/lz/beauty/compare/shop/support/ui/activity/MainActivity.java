/*
 * Main screen built on a FragmentTabHost with a home tab, then a pair of dine-in or takeout tabs
 * chosen from the default shop's stored main_business value, then a profile tab. The default shop
 * comes from saved preferences, and its global data is read from Utils.globalDBManager; getGlobal
 * requests fresh data and processData stores it again. Tab changes rebuild the action bar, while
 * the two cart tabs only launch OrderCarActivity and are left again on resume. Dialogs, cart
 * refreshes, activity results and refresh calls are forwarded to the BackHandledFragment that last
 * registered through setSelectedFragment.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.interfaces.BackHandledInterface;
import com.lz.beauty.compare.shop.support.model.GlobalModel;
import com.lz.beauty.compare.shop.support.model.ScanModel;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.SearchActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.EmptyFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.home.HomeFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.order.OrderCarFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.order.OrderListFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.order.TakeOutOrderListFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.profile.ProfileFragment;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.meg7.widget.CircleImageView;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements BackHandledInterface, View.OnClickListener {
    private FragmentTabHost tabHost;
    private static final String HOME = "home";
    private static final String ORDER_CAR = "order_car";
    private static final String TAKEOUT_CAR = "takeout_car";
    private static final String ORDER = "order";
    private static final String TAKEOUT = "takeout";
    private static final String PROFILE = "profile";
    /**
     * Last selected tab id; onResume uses it to leave a cart tab, whose content is only an empty
     * placeholder.
     */
    private String selTab = "home";
    /**
     * The fragment that last called setSelectedFragment; it receives back presses, refreshes,
     * dialogs and activity results forwarded from this activity.
     */
    private BackHandledFragment mBackHandedFragment;

    private TextView tvProfilePoint;
    /**
     * Badge views captured in initTabView. tvCarPoint belongs to whichever cart tab was added and
     * is also the end point of the add-to-cart animation.
     */
    private TextView tvCarPoint;

    private Handler handler = new Handler();

    /**
     * Shop whose name is shown as the home title; it starts as the stored default shop and is
     * replaced by refreshData.
     */
    private ShopLocationModel.ShopInfo chooseInfo;
    private LinearLayout actionCenter;
    private ImageView actionSpinner;
    /**
     * Null until a type 10 response is stored; the call button reads the shop phone from it.
     */
    private GlobalModel globalModel;

    private boolean isFirst = true;

    private RelativeLayout rlEmpty;

    public static boolean newOnCreate= false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        newOnCreate=true;
        initActionBar(R.drawable.xt_ico19, true, R.drawable.xt_ico22b, true, 0, false, R.string.home);
        actionRight.setOnClickListener(this);
        actionCenter = (LinearLayout) findViewById(R.id.actionCenter);
        actionSpinner = (ImageView) findViewById(R.id.actionSpinner);
        actionCenter.setOnClickListener(this);
        // Relies on the loading screen's shop step having already stored a default shop.
        chooseInfo = PrefController.getShopLocation().getDefShop();
        actionSpinner.setVisibility(View.VISIBLE);
        title.setText(chooseInfo.name);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.frame);
        // initTab must run after setup, which binds the tab host to the fragment manager and the
        // R.id.frame container.
        initTab();
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                switch (tabId) {
                    case HOME:
                        selTab = HOME;
                        actionRight.setOnClickListener(MainActivity.this);
                        initActionBar(R.drawable.xt_ico19, true, R.drawable.xt_ico22b, true, 0, false, R.string.home);
                        title.setText(chooseInfo.name);
                        actionSpinner.setVisibility(View.VISIBLE);
                        actionCenter.setEnabled(true);
                        break;
                    // Cart tabs show an empty fragment and open the cart screen as its own
                    // activity; onResume then switches back to home.
                    case ORDER_CAR:
                        selTab = ORDER_CAR;
                        startActivity(new Intent(MainActivity.this, OrderCarActivity.class));
                        break;
                    case TAKEOUT_CAR:
                        selTab = TAKEOUT_CAR;
                        startActivity(new Intent(MainActivity.this, OrderCarActivity.class).putExtra("isWaimai", true));
                        break;
                    case ORDER:
                        selTab = ORDER;
                        // Order tabs hide the call button and disable the title area, so the shop
                        // picker opens only from the home tab.
                        actionRight.setVisibility(View.GONE);
                        initActionBar(0, false, 0, false, 0, false, R.string.in_shop_order);
                        actionSpinner.setVisibility(View.GONE);
                        actionCenter.setEnabled(false);
                        break;
                    case TAKEOUT:
                        selTab = TAKEOUT;
                        actionRight.setVisibility(View.GONE);
                        initActionBar(0, false, 0, false, 0, false, R.string.takeout_order);
                        actionSpinner.setVisibility(View.GONE);
                        actionCenter.setEnabled(false);
                        break;
                    case PROFILE:
                        selTab = PROFILE;
                        initActionBar(0, false, 0, false, 0, false, R.string.profile);
                        actionSpinner.setVisibility(View.GONE);
                        actionCenter.setEnabled(false);
                        break;
                }
            }
        });
        rlEmpty = (RelativeLayout) findViewById(R.id.rlEmpty);
        getGlobal();
    }

    private void initTab() {
        // 添加Home
        tabHost.addTab(tabHost.newTabSpec(HOME).setIndicator(initTabView(R.drawable.tab_home_icon_selector, R.string.home)), HomeFragment.class, null);
        // Defaults to the dine-in tabs when the global data or default shop cannot be read. A
        // main_business of "0" selects dine-in, and any other value selects takeout.
        boolean notWaimai = true;
        try {
            notWaimai = Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id).getMain_business().equals("0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 添加堂吃相关
        if (notWaimai) {
            // 添加点餐车
            tabHost.addTab(tabHost.newTabSpec(ORDER_CAR).setIndicator(initTabView(R.drawable.tab_takeoutcar_icon_selector, R.string.dining_car)), EmptyFragment.class, null);
            // 添加堂吃
            tabHost.addTab(tabHost.newTabSpec(ORDER).setIndicator(initTabView(R.drawable.tab_takeout_icon_selector, R.string.in_shop_order)), OrderListFragment.class, null);
        } else {
            // 添加外卖车
            tabHost.addTab(tabHost.newTabSpec(TAKEOUT_CAR).setIndicator(initTabView(R.drawable.tab_takeoutcar_icon_selector, R.string.waimaiche)), EmptyFragment.class, null);
            // 添加外卖
            tabHost.addTab(tabHost.newTabSpec(TAKEOUT).setIndicator(initTabView(R.drawable.tab_takeout_icon_selector, R.string.takeout_order)), TakeOutOrderListFragment.class, null);
        }
		// 添加 profile
        tabHost.addTab(tabHost.newTabSpec(PROFILE).setIndicator(initTabView(R.drawable.tab_profile_icon_selector, R.string.mine)), ProfileFragment.class, null);
        // 0 is LinearLayout.SHOW_DIVIDER_NONE, which removes the separators between tab
        // indicators.
        tabHost.getTabWidget().setShowDividers(0);
    }

    public void setCurrentTab(int position) {
        tabHost.setCurrentTab(position);
    }

    private View initTabView(int drawable, int strID) {
        View indicatorview = LayoutInflater.from(this).inflate(R.layout.tab, null);
        ImageView ivTab = (ImageView) indicatorview.findViewById(R.id.tabIcon);
        ivTab.setImageResource(drawable);
        TextView tvTab = (TextView) indicatorview.findViewById(R.id.tabText);
        tvTab.setText(strID);
        // Badges are matched by the tab's label resource, so only the profile tab and the cart tab
        // of either kind keep a reference.
        if (strID == R.string.mine) {
            tvProfilePoint = (TextView) indicatorview.findViewById(R.id.tvPoint);
        }else if (strID == R.string.dining_car||strID==R.string.waimaiche) {
            tvCarPoint = (TextView) indicatorview.findViewById(R.id.tvPoint);
        }
        return indicatorview;
    }


    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }

    public void back() {

        // The registered fragment gets the first chance to handle back; the activity acts only if
        // none is registered or the fragment returns false.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            System.out.println("SupportBackStack ===>> " + getSupportFragmentManager().getBackStackEntryCount());
            // With one back-stack entry or none there is nothing to pop, so the activity finishes
            // and the process is ended with System.exit.
            if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                finish();
                System.exit(0);
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    public void getGlobal() {
        // Without a location fix no request is sent and globalModel keeps its earlier value.
        if (BeautyApplication.getUserLocation() != null)
            HttpRequestClient.getGlobal(this, MainActivity.this, 10);
    }

    /**
     * Called after the user picks another shop; it requires a registered fragment, which it asks
     * to reload, and then refreshes the cart badge.
     */
    public void refreshData(ShopLocationModel.ShopInfo chooseInfo) {
        this.chooseInfo = chooseInfo;
        title.setText(chooseInfo.name);
        getGlobal();
        mBackHandedFragment.refreshData();
        upDateCar();
    }

    @Override
    public void showSpecsDialog(OrderListModel.Order chooseOrder) {
        super.showSpecsDialog(chooseOrder);
        try {
            mBackHandedFragment.showSpecsDialog(chooseOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showDialog(Object goodsInfo, Object storeInfo) {
        super.showDialog(goodsInfo, storeInfo);
        try {
            mBackHandedFragment.showDialog(goodsInfo, storeInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void startAnimForView(final View animView, int[] location, View endView) {
        // Builds a 40dp circle, uses location[0] and location[1] as its left and top margins
        // (shifted upward), adds it to the rlEmpty overlay, then lets the base class animate it
        // toward the cart badge.
        CircleImageView civCircle = ((CircleImageView) LayoutInflater.from(this).inflate(R.layout.round_do, null));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(40),Utils.dip2px(40));
        params.leftMargin = location[0];
        params.topMargin = location[1]-Utils.px2dip(120.0F);
        civCircle.setLayoutParams(params);
        civCircle.setImageResource(R.color.A1);
        rlEmpty.addView(civCircle);
        super.startAnimForView(civCircle,location,tvCarPoint);
    }

    @Override
    public void upDateCar() {
        // Uses the same main_business test as initTab, so the badge follows the dine-in order car
        // or the takeout shopping car and shows when that list holds at least one item.
        if(Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id).getMain_business().equals("0")){
            if (PrefController.getOrderCar().size() > 0) {
                tvCarPoint.setVisibility(View.VISIBLE);
            } else {
                tvCarPoint.setVisibility(View.GONE);
            }
        }else{
            if (PrefController.getShoppingCar().size() > 0) {
                tvCarPoint.setVisibility(View.VISIBLE);
            } else {
                tvCarPoint.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void refreshableView(int totalCount, double totalAnountPrice, OrderListModel.Order chooseOrder) {
        try {
            ((OrderCarFragment)mBackHandedFragment).refreshableView(totalCount, totalAnountPrice, chooseOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Leaves a cart tab by selecting index 0, which is the home tab because initTab adds it
        // first.
        if(selTab=="order_car"||selTab=="takeout_car"){
            setCurrentTab(0);
        }
        // Refreshes the badge on every return, for example after items were added or cleared on
        // the cart screen.
        upDateCar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 3 seconds finishes the activity. The first shows a toast
            // and sets isExit, which the delayed runnable clears after 3000 ms.
            if (isExit) {
                finish();
            } else {
                isExit = true;
                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "再次点击退出应用！");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 3000);
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionLeft:
                boolean isWaimai = true;
                try {
                    // Any main_business other than "0" searches takeout goods; a failed lookup
                    // leaves the default of true.
                    isWaimai = Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id).getMain_business().equals("0") ?false:true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(new Intent(this, SearchActivity.class).putExtra("isWaimai", isWaimai));
                break;
            case R.id.actionCenter:
                // The result for request code 301 reaches the registered fragment through
                // onActivityResult below.
                startActivityForResult(new Intent(this, ChooseAreaActivity.class), 301);
                break;
            case R.id.actionRight:
                try {
                    // Before a type 10 response arrives globalModel is null; the resulting
                    // exception is caught and nothing is dialled.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + globalModel.getShop_phone()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Results go to the registered fragment, whichever one that is, not necessarily the
            // one that started the request.
            mBackHandedFragment.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T data, boolean flag, int type) {
        JSONObject response = null;
        if (data != null) {
            try {
                // Non-null data is parsed from its string form; a parse failure leaves response
                // null, which each branch treats as no data.
                response = new JSONObject(data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        switch (type) {
             case 10:
                try {
                    if (response != null) {
                        // Stores the fresh global JSON under the current default shop id, then
                        // reloads it so globalModel matches the stored copy.
                        Utils.globalDBManager.add(response.toString(), PrefController.getShopLocation().getDefShop().shop_id);
                        globalModel = Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 0:
                 try {
                     if (response != null) {
                        ScanModel model = new Gson().fromJson(response.toString(),ScanModel.class);
                        Intent intent = new Intent();
                        intent.putExtra("data",model);
                        // The parsed scan model is attached to the intent under "data", and its
                        // app_page_id is passed to Jump2Page with that intent.
                        Jump2Page.startActivity(model.getApp_page_id(),this,intent,false,0);
                     } else {
                         ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"数据错误,请重试！");
                     }
                 }catch (Exception e){
                     e.printStackTrace();
                 }
        }
    }
}
