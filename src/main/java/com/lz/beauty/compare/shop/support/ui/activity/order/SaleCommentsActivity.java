/*
 * Shows a product's customer ratings: a header with counts per rating level and age and score
 * charts, then a paged comment list filtered by level. onResume resets to page 1 and sends two
 * posts through HttpRequestClient, tagged 0 for product details and 1 for a page of comments. Both
 * answers come back to processData on this activity, which switches on that tag. Details feed
 * initData, which fills the level counts and passes the age and score percentages to ageAndSkin;
 * comments are appended to the list behind the adapter. The fields page, ratingLevel, onLoading
 * and noData are shared by the scroll listener, the filter clicks and processData to decide which
 * page to ask for next and when to stop.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.order.OrderDetailAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.OrderDetailCommentsModel;
import com.lz.beauty.compare.shop.support.model.order.OrderDetailModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.NumberUtils;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单评论
 */
public class SaleCommentsActivity extends BaseActivity implements IUiListener {

    /**
     * Pull-to-refresh container; its listener restarts paging at page 1, and onFinish ends its
     * refresh animation.
     */
    private RefreshableView refreshableView;
    private LinearLayout llPhone, llQQ;
    private TextView tvCollect, tvConsult;
    /**
     * Order passed in the intent, or a new one holding only the entity_id extra; initData later
     * copies price, image and sold-out state from the details response into it.
     */
    private OrderListModel.Order tagOrder;
    private String productId;
    private OrderDetailModel orderDetailModel;
    private ListView lvOrderList;
    /**
     * Comments shown by the adapter; cleared when a page-1 response arrives and extended by each
     * later page.
     */
    private List<OrderDetailCommentsModel.OrderComment> list;
    private OrderDetailAdapter adapter;
    private LinearLayout llOrderAll;
    private LinearLayout llOrderGood;
    private LinearLayout llOrderMid;
    private LinearLayout llOrderBad;
    private RadioButton rbUnderLineAll;
    private RadioButton rbUnderLineGood;
    private RadioButton rbUnderLineMid;
    private RadioButton rbUnderLineBad;
    private TextView tvAll;
    private TextView tvOrderGood;
    private TextView tvOrderMid;
    private TextView tvOrderBad;

    /**
     * Header container for both charts; ageAndSkin attaches the layout listener that sizes the
     * bars to it.
     */
    private View mLayoutChart;
    private LinearLayout mLayoutAge;
    private LinearLayout mLayoutSkin;

    /**
     * Joined with a row index to look up resources by name through ResLoader, e.g. age row 2 reads
     * the string makup_comment_age_scale_desc2.
     */
    private final String KPercentSymbol = "%";
    private final String KAgeScaleDescPrefix = "makup_comment_age_scale_desc";
    private final String KSkinScaleDescPrefix = "makup_comment_skin_scale_desc";
    private final String KSkinScaleIconUpPrefix = "makup_comment_icon_skin_scale_up";
    private final String KSkinScaleIconMidPrefix = "makup_comment_icon_skin_scale_mid";
    private final String KSkinScaleIconDownPrefix = "makup_comment_icon_skin_scale_down";
    /**
     * Set by the pull-to-refresh listener and checked in onFinish, so only a pull-started request
     * ends the refresh animation.
     */
    private boolean onRefresh = false;
    private Handler handler = new Handler();
    /**
     * True between a scroll-started page request and its response, so repeated scroll callbacks do
     * not request the same page again.
     */
    private boolean onLoading = false;
    /**
     * Set when a page comes back empty; it stops scroll loading until a response with comments
     * clears it.
     */
    private boolean noData = false;
    private ProgressBar progress_bar;
    private TextView description;
    /**
     * Sent as rating_level: empty for all, "0", "1" and "2" for the good, mid and bad tabs.
     */
    private String ratingLevel = "";
    /**
     * 1-based page sent with each comments request; reset to 1 on resume, refresh and filter
     * change.
     */
    private int page = 1;
    /**
     * Overwritten in onCreate from the intent, where a missing extra gives false.
     */
    private boolean isWaimai = true;
    private String detailUrl = "", commentUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_detail);

        // Read before the endpoints below are chosen, because both depend on it.
        isWaimai = getIntent().getBooleanExtra("isWaimai", false);
        findViewById(R.id.rlToKf).setVisibility(View.GONE);

        // Without a serialized order, a bare one carries the entity_id extra so productId is still
        // set.
        tagOrder = (OrderListModel.Order) getIntent().getSerializableExtra(
                "order");
        if (tagOrder == null) {
            tagOrder = new OrderListModel().new Order();
            tagOrder.product_id = getIntent()
                    .getStringExtra("entity_id");
        }
        // The details and ratings endpoints are picked together, so both requests go to the same
        // product family.
        detailUrl = isWaimai ? "http://www.shop.example/merchants/api/front/1.9/takeaways/products/details"
                : "http://www.shop.example/merchants/api/front/1.9/meals/products/details";
        commentUrl = isWaimai ? "http://www.shop.example/merchants/api/front/1.9/takeaways/products/ratings"
                : "http://www.shop.example/merchants/api/front/1.9/meals/products/ratings";
        // No request is sent here; onResume, which runs after onCreate, sends the first ones.
        productId = tagOrder.product_id;


        initActionBar(R.drawable.xt_ico44, true, R.drawable.xt_ico22, true, 0,
                false, R.string.sale_comments);
        actionRight.setOnClickListener(this);

        findViewById(R.id.llOrderCar).setVisibility(View.GONE);

        init();
    }

    /**
     * Binds views and listeners. The header and footer are added before setAdapter, which ListView
     * requires on older platform versions.
     */
    private void init() {

        findViewById(R.id.llBottom).setVisibility(View.GONE);
        actionRight.setOnClickListener(this);
        refreshableView = (RefreshableView) findViewById(R.id.rvRefresh);
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {

                onRefresh = true;
                page = 1;
                // Posting to the handler runs getComments on a later main-loop pass instead of
                // inside the refresh callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getComments();
                    }
                });
            }
        });

        llPhone = (LinearLayout) findViewById(R.id.llPhone);
        llQQ = (LinearLayout) findViewById(R.id.llQQ);
        tvCollect = (TextView) findViewById(R.id.tvCollect);
        tvConsult = (TextView) findViewById(R.id.tvConsult);

        llPhone.setOnClickListener(this);
        llQQ.setOnClickListener(this);
        tvCollect.setOnClickListener(this);
        tvConsult.setOnClickListener(this);

        lvOrderList = (ListView) findViewById(R.id.lvOrderList);

        list = new ArrayList<OrderDetailCommentsModel.OrderComment>();
        adapter = new OrderDetailAdapter(this, list);

        // The header holds the level tabs and both charts. Each tab row and its radio button share
        // this activity's onClick.
        View head = LayoutInflater.from(this).inflate(
                R.layout.sale_comment_list_header, null);
        mLayoutChart = head.findViewById(R.id.makup_comment_header_layout_age_and_skin);
        mLayoutAge = (LinearLayout) head.findViewById(R.id.makup_comment_header_layout_age_items);
        mLayoutSkin = (LinearLayout) head.findViewById(R.id.makup_comment_header_layout_skin_items);
        llOrderAll = (LinearLayout) head.findViewById(R.id.llOrderAll);
        llOrderGood = (LinearLayout) head.findViewById(R.id.llOrderGood);
        llOrderMid = (LinearLayout) head.findViewById(R.id.llOrderMid);
        llOrderBad = (LinearLayout) head.findViewById(R.id.llOrderBad);
        rbUnderLineAll = (RadioButton) head.findViewById(R.id.rbUnderLineAll);
        rbUnderLineGood = (RadioButton) head
                .findViewById(R.id.rbUnderLineGood);
        rbUnderLineMid = (RadioButton) head.findViewById(R.id.rbUnderLineMid);
        rbUnderLineBad = (RadioButton) head.findViewById(R.id.rbUnderLineBad);
        tvAll = (TextView) head.findViewById(R.id.tvAll);
        tvOrderGood = (TextView) head.findViewById(R.id.tvOrderGood);
        tvOrderMid = (TextView) head.findViewById(R.id.tvOrderMid);
        tvOrderBad = (TextView) head.findViewById(R.id.tvOrderBad);

        llOrderAll.setOnClickListener(this);
        llOrderGood.setOnClickListener(this);
        llOrderMid.setOnClickListener(this);
        llOrderBad.setOnClickListener(this);
        rbUnderLineAll.setOnClickListener(this);
        rbUnderLineGood.setOnClickListener(this);
        rbUnderLineMid.setOnClickListener(this);
        rbUnderLineBad.setOnClickListener(this);

        lvOrderList.addHeaderView(head);

        // The footer's progress bar and description show whether more pages are loading or none
        // are left.
        View footer = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
        progress_bar = (ProgressBar) footer.findViewById(R.id.progress_bar);
        description = (TextView) footer.findViewById(R.id.description);
        lvOrderList.addFooterView(footer);
        lvOrderList.setAdapter(adapter);

        lvOrderList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // With no comments yet, the list is short enough to look scrolled to the end, so
                // this stops a page-2 request before page 1 has arrived.
                if (list.size() == 0)
                    return;

                if (onLoading || noData)
                    return;

                // reached the end of the list: load the next page
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // totalItemCount counts the header and footer: with 10 comments it is 12, so
                    // first 5 plus 7 visible reaches the end. The flag is set before the request
                    // so later scroll events wait for this page.
                    onLoading = true;
                    page++;
                    getComments();
                }
            }
        });
    }

    /**
     * Needs at least four entries in ratings_by_level, index 0 for all and 1 to 3 matching the
     * good, mid and bad tabs. A shorter list throws, and processData catches it.
     */
    private void initData() {

        OrderDetailModel.Product product = orderDetailModel.getProduct();

        tagOrder.app_price = product.app_price;
        tagOrder.image_url = product.image_url;
        tagOrder.sold_out = product.sold_out;

        tvAll.setText((orderDetailModel.getRatings_by_level().get(0)).ratings_count);
        tvOrderGood.setText((orderDetailModel.getRatings_by_level().get(1)).ratings_count);
        tvOrderMid.setText((orderDetailModel.getRatings_by_level().get(2)).ratings_count);
        tvOrderBad.setText((orderDetailModel.getRatings_by_level().get(3)).ratings_count);

        ageAndSkin();
    }

    /**
     * Details request, tagged 0; shop_id comes from the default shop stored in preferences.
     */
    private void getResponse() {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("product_id", productId);
        map.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
        HttpRequestClient.doPost(this, detailUrl, map, this, 0);
    }

    /**
     * Comments request, tagged 1; it sends the current page and ratingLevel, so callers set those
     * first.
     */
    private void getComments() {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("product_id", productId);
        map.put("rating_level", ratingLevel);
        map.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
        map.put("page", page);
        HttpRequestClient.doPost(this, commentUrl, map, this, 1);
    }

    /**
     * Each rating_percentage is divided by 100 and the label multiplies it back, limited to one
     * decimal by NumberUtils. For example, 35.5 becomes 0.355 and is shown as "35.5%".
     */
    private void ageAndSkin() {
        final List<OrderDetailModel.RatingByAgeRange> ratings_by_age_range = orderDetailModel.getRatings_by_age_range();
        List<Float> ages = new ArrayList<Float>();
        for (int i = 0; i < ratings_by_age_range.size(); i++) {
            OrderDetailModel.RatingByAgeRange ratingByAgeRange = ratings_by_age_range.get(i);
            ages.add(ratingByAgeRange.rating_percentage / 100);
        }

        // The age rows come from the layout; row i shows ages entry i with the string resource
        // whose name is the prefix followed by i.
        for (int i = 0; i < mLayoutAge.getChildCount(); i++) {
            View item = mLayoutAge.getChildAt(i);
            if (i >= ages.size()) {
                item.setVisibility(View.GONE);
                break;
            } else {
                TextView percent = (TextView) item.findViewById(R.id.makup_comment_age_item_tv_percentage);
                percent.setText(NumberUtils.limitFloatDecimal(ages.get(i) * 100, 1) + KPercentSymbol);
                TextView desc = (TextView) item.findViewById(R.id.makup_comment_age_item_tv_desc);
                desc.setText(ResLoader.getIdentifier(KAgeScaleDescPrefix + i, "string"));
            }
        }

        final List<OrderDetailModel.RatingByScore> ratings_by_score = orderDetailModel.getRatings_by_score();
        List<Float> skins = new ArrayList<Float>();
        for (int i = 0; i < ratings_by_score.size(); i++) {
            OrderDetailModel.RatingByScore ratingByScore = ratings_by_score.get(i);
            skins.add(ratingByScore.rating_percentage / 100);
        }

        // Score rows work like age rows and also take three icons each, with drawable names made
        // from the up, mid and down prefixes plus the row index.
        for (int i = 0; i < mLayoutSkin.getChildCount(); i++) {
            View item = mLayoutSkin.getChildAt(i);
            if (i >= skins.size()) {
                item.setVisibility(View.GONE);
                break;
            } else {
                TextView percent = (TextView) item.findViewById(R.id.makup_comment_skin_item_tv_percentage);
                percent.setText(NumberUtils.limitFloatDecimal(skins.get(i) * 100, 1) + KPercentSymbol);
                TextView desc = (TextView) item.findViewById(R.id.makup_comment_skin_item_tv_desc);
                desc.setText(ResLoader.getIdentifier(KSkinScaleDescPrefix + i, "string"));
                ImageView up = (ImageView) item.findViewById(R.id.makup_comment_skin_item_iv_up);
                ImageView mid = (ImageView) item.findViewById(R.id.makup_comment_skin_item_iv_mid);
                ImageView down = (ImageView) item.findViewById(R.id.makup_comment_skin_item_iv_down);
                up.setImageResource(ResLoader.getIdentifier(KSkinScaleIconUpPrefix + i, "drawable"));
                mid.setImageResource(ResLoader.getIdentifier(KSkinScaleIconMidPrefix + i, "drawable"));
                down.setImageResource(ResLoader.getIdentifier(KSkinScaleIconDownPrefix + i, "drawable"));
            }
        }

        // bar sizes depend on measured views, so compute them once layout is done
        mLayoutChart.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Bar length maps a value linearly between the smallest and largest: diff - (scaleMax
            // - value) equals value - scaleMin. With ages 0.1, 0.3 and 0.5 and 200px free, diff is
            // 0.4, so 0.3 gets 0.2 × 500 = 100px, the smallest 0 and the largest 200px.
            @Override
            public void onGlobalLayout() {
                // The listener stays registered until a pass finds measured space for both charts;
                // earlier layout passes leave it in place.
                boolean ageOk = false;
                boolean skinOk = false;
                // Starting bounds lie far outside the 0–1 fraction range, so the first value
                // replaces both.
                float scaleMax = -100, scaleMin = 100;
                for (int i = 0; i < ages.size(); i++) {
                    Float tmp = ages.get(i);
                    if (tmp > scaleMax) {
                        scaleMax = tmp;
                    }
                    if (tmp < scaleMin) {
                        scaleMin = tmp;
                    }
                }
                float diff = scaleMax - scaleMin;
                for (int i = 0; i < mLayoutAge.getChildCount(); i++) {
                    View item = mLayoutAge.getChildAt(i);
                    View layout = item.findViewById(R.id.makup_comment_age_item_layout);
                    View stripLeft = item.findViewById(R.id.makup_comment_age_item_v_strip_left);
                    View stripMid = item.findViewById(R.id.makup_comment_age_item_v_strip_mid);
                    View stripRight = item.findViewById(R.id.makup_comment_age_item_v_strip_right);
                    TextView percent = (TextView) item.findViewById(R.id.makup_comment_age_item_tv_percentage);
                    // Space for the middle strip is the row width minus the label and the two end
                    // strips.
                    int layoutAvailableWidth = layout.getWidth() - percent.getWidth() - stripLeft.getWidth() - stripRight.getWidth();
                    // Zero space means this row is not measured yet; stop and wait for a later
                    // layout pass.
                    if (layoutAvailableWidth == 0) {
                        break;
                    } else {
                        ageOk = true;
                    }
                    float value = ages.get(i);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) stripMid.getLayoutParams();
                    // Weight is cleared so the explicit width is used instead of a weighted share.
                    lp.weight = 0;
                    lp.width = (int) ((diff - (scaleMax - value)) * (layoutAvailableWidth / diff));
                    stripMid.setLayoutParams(lp);
                }

                for (int i = 0; i < skins.size(); i++) {
                    Float tmp = skins.get(i);
                    if (tmp > scaleMax) {
                        scaleMax = tmp;
                    }
                    if (tmp < scaleMin) {
                        scaleMin = tmp;
                    }
                }
                diff = scaleMax - scaleMin;
                for (int i = 0; i < mLayoutSkin.getChildCount(); i++) {
                    View item = mLayoutSkin.getChildAt(i);
                    View layout = item.findViewById(R.id.makup_comment_skin_item_layout);
                    ImageView up = (ImageView) item.findViewById(R.id.makup_comment_skin_item_iv_up);
                    ImageView mid = (ImageView) item.findViewById(R.id.makup_comment_skin_item_iv_mid);
                    ImageView down = (ImageView) item.findViewById(R.id.makup_comment_skin_item_iv_down);
                    TextView percent = (TextView) item.findViewById(R.id.makup_comment_skin_item_tv_percentage);
                    // Score bars grow vertically: free height is the row minus the label and the
                    // up and down icons.
                    int layoutAvailableHeight = layout.getHeight() - percent.getHeight() - up.getHeight() - down.getHeight();
                    if (layoutAvailableHeight == 0) {
                        break;
                    } else {
                        skinOk = true;
                    }
                    float value = skins.get(i);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mid.getLayoutParams();
                    lp.weight = 0;
                    // Same linear mapping as the age bars, applied to height.
                    lp.height = (int) ((diff - (scaleMax - value)) * (layoutAvailableHeight / diff));
                    mid.setLayoutParams(lp);
                }

                if (ageOk && skinOk) {
                    // Removing the listener stops bars being recomputed on every later layout
                    // pass.
                    mLayoutChart.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Runs on first display and on each return, e.g. after writing a comment, so counts and page 1
     * are reloaded; the old list is cleared when the page-1 answer arrives.
     */
    @Override
    protected void onResume() {

        super.onResume();
        page = 1;
        getResponse();
        getComments();
    }

    /**
     * The action button opens WriteCommentsActivity with isWaimai and the product id. A tab row
     * reloads only if its radio button was not already checked. A tapped radio button is already
     * checked when onClick runs, so those cases compare ratingLevel instead.
     */
    @Override
    public void onClick(View v) {

        super.onClick(v);

        switch (v.getId()) {
            case R.id.actionRight:
                startActivity(new Intent(this, WriteCommentsActivity.class).putExtra("isWaimai", isWaimai).putExtra("product_id", productId));
                break;
            case R.id.llOrderAll:
                if (!rbUnderLineAll.isChecked()) {
                    rbUnderLineAll.setChecked(true);
                    // Each filter change also resets page to 1, so the response replaces the list
                    // instead of appending to it.
                    ratingLevel = "";
                    page = 1;
                    getComments();
                }
                break;
            case R.id.llOrderGood:
                if (!rbUnderLineGood.isChecked()) {
                    rbUnderLineGood.setChecked(true);
                    ratingLevel = "0";
                    page = 1;
                    getComments();
                }
                break;
            case R.id.llOrderMid:
                if (!rbUnderLineMid.isChecked()) {
                    rbUnderLineMid.setChecked(true);
                    ratingLevel = "1";
                    page = 1;
                    getComments();
                }
                break;
            case R.id.llOrderBad:
                if (!rbUnderLineBad.isChecked()) {
                    rbUnderLineBad.setChecked(true);
                    ratingLevel = "2";
                    page = 1;
                    getComments();
                }
                break;
            case R.id.rbUnderLineAll:
                if (!ratingLevel.equals("")) {
                    ratingLevel = "";
                    page = 1;
                    getComments();
                }
                break;
            case R.id.rbUnderLineGood:
                if (!ratingLevel.equals("0")) {
                    ratingLevel = "0";
                    page = 1;
                    getComments();
                }
                break;
            case R.id.rbUnderLineMid:
                if (!ratingLevel.equals("1")) {
                    ratingLevel = "1";
                    page = 1;
                    getComments();
                }
                break;
            case R.id.rbUnderLineBad:
                if (!ratingLevel.equals("2")) {
                    ratingLevel = "2";
                    page = 1;
                    getComments();
                }
                break;
        }
    }

    @Override
    public void onHttpStart() {

        super.onHttpStart();
    }

    /**
     * what is the tag given in getResponse (0) or getComments (1). A null JSON result is skipped,
     * and parse or view errors are caught and printed, leaving the screen as it was.
     */
    @Override
    public <T> void processData(T t, boolean isError, int what) {

        JSONObject jsonObject = Utils.toJson(t);

        switch (what) {
            case 0:
                if (jsonObject != null) {

                    try {
                        // The whole details object is replaced, then initData redraws the counts
                        // and charts from it.
                        orderDetailModel = new Gson().fromJson(
                                jsonObject.toString(), OrderDetailModel.class);

                        initData();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (jsonObject != null) {

                    try {

                        // The list is cleared before parsing, so a failed page-1 parse leaves it
                        // empty.
                        if (page == 1)
                            list.clear();

                        OrderDetailCommentsModel obj = new Gson().fromJson(
                                jsonObject.toString(),
                                OrderDetailCommentsModel.class);

                        // An empty page ends paging and the footer shows have_none. The adapter is
                        // notified only on page 1, because only then did the list change.
                        if (obj.getAddObj() == null || obj.getAddObj().size() == 0) {
                            noData = true;
                            onLoading = false;
                            progress_bar.setVisibility(View.GONE);
                            description.setText(ResLoader.getString(R.string.have_none));
                            if (page == 1)
                                adapter.notifyDataSetChanged();
                            return;
                        }

                        noData = false;
                        // Clearing onLoading lets the scroll listener ask for the next page.
                        onLoading = false;
                        list.addAll(obj.getAddObj());
                        adapter.notifyDataSetChanged();
                        // The header takes position 0, so with 10 comments the last comment is at
                        // position 10; when that is the last visible position, the footer shows
                        // have_none.
                        if (lvOrderList.getLastVisiblePosition() == list.size()) {
                            progress_bar.setVisibility(View.GONE);
                            description.setText(ResLoader.getString(R.string.have_none));
                        } else {
                            noData = false;
                            progress_bar.setVisibility(View.VISIBLE);
                            description.setText(ResLoader.getString(R.string.refreshing));
                            // After page 1 the next page is requested at once, so page 2 loads
                            // without waiting for a scroll.
                            if (page == 1) {
                                page++;
                                getComments();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onFinish(int what) {

        super.onFinish(what);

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
    public void onError(UiError arg0) {

        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "分享失败");
    }

    @Override
    public void onComplete(Object arg0) {

        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "分享成功");
    }

    @Override
    public void onCancel() {

        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "分享已取消");
    }
}
