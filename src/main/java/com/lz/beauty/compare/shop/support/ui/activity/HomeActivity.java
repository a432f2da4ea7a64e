/*
 * Drives the shop home screen: onCreate requests the home layout (reply type 0), shop settings
 * (10) and side-menu items (7), and processData routes each reply by its type code. The home reply
 * picks meal ordering or takeaway, builds the product grid with its two headers once, then
 * requests the filter header (1) and paged products (2). Dropdown filters and scrolling to the end
 * request products again. The bottom cart bar is recomputed from the locally stored cart for the
 * current mode, and checkout runs as a tap, a shop-settings refresh, a re-check in upDateCar, then
 * sendRequest (3). A background thread advances the banner pager every three seconds through
 * viewHandler, gated by flags that the lifecycle methods set.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.home.AdvAdapter;
import com.lz.beauty.compare.shop.support.adapter.home.FilterAdapter;
import com.lz.beauty.compare.shop.support.adapter.home.HomeGridAdapter;
import com.lz.beauty.compare.shop.support.adapter.profile.ProfileHomeAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.GlobalModel;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel.ShopInfo;
import com.lz.beauty.compare.shop.support.model.UnpaidMealModel;
import com.lz.beauty.compare.shop.support.model.home.HomeModel;
import com.lz.beauty.compare.shop.support.model.home.HomeModel.Region;
import com.lz.beauty.compare.shop.support.model.home.HomeModel.Region.Component;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel.Order;
import com.lz.beauty.compare.shop.support.model.order.TakeOutHeaderModel;
import com.lz.beauty.compare.shop.support.model.order.TakeOutHeaderModel.Filter.FilterInFilter;
import com.lz.beauty.compare.shop.support.model.profile.ProfileModel;
import com.lz.beauty.compare.shop.support.model.profile.ProfileModel.ProfileItem;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.GroupDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderAlertActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.SaleDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.SearchActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.ContactWayActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.PersonalDetailActivity;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringHelper;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.GridViewWithHeaderAndFooter;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView.PullToRefreshListener;
import com.lz.beauty.compare.shop.support.utils.widget.roundimg.RoundedImageView;
import com.lz.beauty.compare.shop.support.utils.widget.scan.ActivityIntegrator;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 主页
 */
public class HomeActivity extends BaseActivity {

	// 菜单相关
	private LinearLayout llMenuOne, llMenuTwo, llMenuThree, llMenuFour, llSpecs;
	private ImageView ivOne, ivTwo, ivThree, ivFour, ivMinus, ivPlus;
	private TextView tvOne, tvTwo, tvThree, tvFour, tvHeaderOrderType,
			tvHeaderTips, tvHeaderShopClosed, tvChooseNum, tvCarNum, tvAmount,
			tvDetailContent;
	// banner
	private ViewPager bannerPager;
	/**
	 * Total quantity of every stored cart line, counted by upDateCar whether or not the line is
	 * checked; initNum uses orderNum instead and counts only checked lines.
	 */
	private int chooseNumber;
	// 相关数据
	private List<View> advPics;
	/**
	 * Chosen dropdown filter per column, keyed 1 for category, 2 for other and 3 for price range,
	 * the same numbers showFilter uses. getOrderData sends each present entry's filter_name and
	 * filter_value as a request parameter, and pull-to-refresh clears the map.
	 */
	private Map<Integer, FilterInFilter> takeOutFilterMaps;
	private GridViewWithHeaderAndFooter gvHome;
	private HomeGridAdapter adapter;
	/**
	 * list backs the product grid and grows page by page; saveOrders is the cart loaded from
	 * preferences for the current mode, the shopping car for takeaway or the order car for meal
	 * ordering.
	 */
	private List<Order> list, saveOrders;
	private List<ProfileItem> profileList;
	private AdvAdapter advAdapter;
	private HomeModel hModel;
	private GlobalModel globalModel;
	private OrderListModel orderModel;
	private TakeOutHeaderModel takeOutHeaderModel;
	private ProfileModel profileModel;
	private ShopLocationModel locationModel;
	private FilterInFilter selFilter;

	// 加载更多相关
	private ProgressBar progress_bar;
	private TextView description, tvGetOrder, tvOrderType, tvType,
			tvSynthetism, tvPrice, tvTips, tvShopClosed, tvName, tvUserId;
	private RefreshableView rvRefresh;
	/**
	 * Main-thread handler used to defer the pull-to-refresh reset until after the refresh callback
	 * returns.
	 */
	private Handler handler = new Handler();
	private Gson gson = new Gson();
	// 自动轮播相关变量
	private boolean onRefresh = false, onLoading = false, noData = false,
			threadRun = true, isContinue = true;
	/**
	 * Banner page index shared with BannerThread, which reads it and advances it through
	 * whatOption from the background thread.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * page is the next product page to request, starting at 1; showFilter names the dropdown
	 * column currently open, with 0 meaning none, 1 category, 2 other and 3 price.
	 */
	private int page = 1, orderNum = 0, showFilter = 0;
	/**
	 * amout is the cart total; notEnough is the part of it from lines whose
	 * attend_shipping_start_amount is false, which does not count toward the minimum delivery
	 * amount.
	 */
	private double amout = 0, notEnough = 0;// 购物车相关变量
	/**
	 * isFilter makes the next product reply scroll to the first product; reCheck marks that
	 * checkout was tapped, so upDateCar acts on the fresh shop settings; isWaimai is true in
	 * takeaway mode; hasInit limits initGrid to a single run.
	 */
	private boolean isFilter = false, reCheck = false, isWaimai = false,
			hasInit = false;

	private CircleImageView civAvatar;
	private ListView lvShop, lvProfile, lvFilteritems;
	private ImageView ivCarIcon;
	private LinearLayout llFilter, llFilterList, llType, llSynthetism,
			llTips, llPrice, llSpinner, llAccount, llProfile, llHideProfile;
	private RelativeLayout rlEmpty, rlConfirm;
	private View llOrderCar, rlToKf, vEmpt, vFilterEmpt;
	private Animation showProfile, hideProfile;
	// 是否需要弹出商户切换列表，是否展示侧滑菜单
	private boolean isShowShop, isProfile;
	private LinearLayout actionCenter, llHeaderOne, llHeaderTwo;
	private Thread bThread;
	private Dialog specsDialog, shopAlert;
	private ProfileHomeAdapter profileAdapter;
	/**
	 * Product whose price and SKU id are overwritten in place by a type 4 (spec) reply.
	 */
	private OrderListModel.Order tagOrder;

	// 是否需要返回顶部
	public static boolean RETURN_TOP = false;

	/**
	 * Order matters here: init must bind views and listeners before the requests go out, because
	 * their replies write into those views. The title comes from the saved default shop, so a
	 * saved shop location must already exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home);
		// 初始化ActionBar
		initActionBar(R.drawable.menu, true, R.drawable.xt_ico22b, true, 0,
				false, R.string.app_n, false);
		locationModel = PrefController.getShopLocation();
		title.setText(PrefController.getShopLocation().getDefShop().name);
		init();
		initProfile();
		showProfile = AnimationUtils.loadAnimation(this,
				R.anim.type_list_show_translate);
		hideProfile = AnimationUtils.loadAnimation(this,
				R.anim.type_list_hide_translate);
		// The home reply drives grid creation; the shop settings and side-menu replies are
		// independent of it and may arrive in any order.
		getResponse();
		getGlobal();
		getProfile();
	}

	/**
	 * Binds the fixed views, the spec dialog's controls, the pinned filter bar and the shop
	 * spinner, and wires pull-to-refresh and the filter dropdown. The product grid itself is
	 * created later, by initGrid.
	 */
	@SuppressWarnings({ "deprecation" })
	private void init() {
		actionCenter = (LinearLayout) findViewById(R.id.actionCenter);
		actionCenter.setOnClickListener(this);
		rlEmpty = (RelativeLayout) findViewById(R.id.rlEmpty);
		// The spec dialog is created once here and only its controls are kept; ivMinus, ivPlus and
		// rlConfirm all route to onClick.
		specsDialog = Utils.createChooseSpecsDialog(this);
		llSpecs = (LinearLayout) specsDialog.findViewById(R.id.llSpecs);
		ivMinus = (ImageView) specsDialog.findViewById(R.id.ivMinus);
		ivPlus = (ImageView) specsDialog.findViewById(R.id.ivPlus);
		tvChooseNum = (TextView) specsDialog.findViewById(R.id.tvChooseNum);
		rlConfirm = (RelativeLayout) specsDialog.findViewById(R.id.rlConfirm);
		ivMinus.setOnClickListener(this);
		ivPlus.setOnClickListener(this);
		rlConfirm.setOnClickListener(this);
		actionRight.setOnClickListener(this);
		// The filter map starts empty, so the first product request carries no filter parameters.
		takeOutFilterMaps = new HashMap<Integer, FilterInFilter>();

		rvRefresh = (RefreshableView) findViewById(R.id.rvRefresh);
		gvHome = (GridViewWithHeaderAndFooter) findViewById(R.id.gvHome);

		llFilter = (LinearLayout) findViewById(R.id.llFilter);
		llType = (LinearLayout) findViewById(R.id.llType);
		llSynthetism = (LinearLayout) findViewById(R.id.llSynthetism);
		llPrice = (LinearLayout) findViewById(R.id.llPrice);
		llTips = (LinearLayout) findViewById(R.id.llTips);

		// 初始化商家切换菜单
		findViewById(R.id.actionSpinner).setVisibility(View.VISIBLE);
		llSpinner = (LinearLayout) findViewById(R.id.llSpinner);
		lvShop = (ListView) findViewById(R.id.lvArea);
		vEmpt = findViewById(R.id.vEmpt);
		tvOrderType = (TextView) findViewById(R.id.tvOrderType);
		tvTips = (TextView) findViewById(R.id.tvTips);
		tvShopClosed = (TextView) findViewById(R.id.tvShopClosed);
		llFilterList = (LinearLayout) findViewById(R.id.llFilterList);
		lvFilteritems = (ListView) findViewById(R.id.lvFilteritems);
		vFilterEmpt = findViewById(R.id.vFilterEmpt);
		tvType = (TextView) findViewById(R.id.tvType);
		tvSynthetism = (TextView) findViewById(R.id.tvSynthetism);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		rlToKf = findViewById(R.id.rlToKf);
		rlToKf.setOnClickListener(this);

		// 初始化底部购物车和结算条
		initOrderCar();

		llType.setOnClickListener(this);
		llSynthetism.setOnClickListener(this);
		llPrice.setOnClickListener(this);
		vEmpt.setOnClickListener(this);
		vFilterEmpt.setOnClickListener(this);

		// Pull-to-refresh resets paging and all three filters, restores the default tab labels,
		// and reissues the home, shop-settings and side-menu requests. The home reply then
		// requests the filter header and page 1 of products again.
		rvRefresh.setOnRefreshListener(new PullToRefreshListener() {

			@Override
			public void onRefresh() {
				// Set before posting, so whichever reply arrives first can stop the spinner:
				// processData types 0 or 2, or onFinish.
				onRefresh = true;
				handler.post(new Runnable() {

					@Override
					public void run() {
						page = 1;
						// Cleared so that getOrderData sends no filter parameters after a refresh.
						takeOutFilterMaps.clear();
						tvType.setText("全部");
						tvSynthetism.setText("综合");
						tvPrice.setText("价格");
						getResponse();
						getGlobal();
						getProfile();

					}
				});

			}
		});

		// A tapped row is looked up by position in the list that matches the open column, so the
		// adapter installed by resetFilter must hold that same list. For example, with column 3
		// open, row 2 stores price_range_filters.get(2) under key 3 and shows its text on the
		// price tab.
		lvFilteritems.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// showFilter 0 means no column was armed, so the tap only closes the panel.
				if (showFilter != 0) {
					if (showFilter == 1) {
						FilterInFilter inFilter = takeOutHeaderModel
								.getFilters().category_filters.get(position);
						takeOutFilterMaps.put(showFilter, inFilter);
						tvType.setText(inFilter.filter_text);

					} else if (showFilter == 2) {
						FilterInFilter inFilter = takeOutHeaderModel
								.getFilters().other_filters.get(position);
						takeOutFilterMaps.put(showFilter, inFilter);
						tvSynthetism.setText(inFilter.filter_text);
					} else if (showFilter == 3) {
						FilterInFilter inFilter = takeOutHeaderModel
								.getFilters().price_range_filters.get(position);
						takeOutFilterMaps.put(showFilter, inFilter);
						tvPrice.setText(inFilter.filter_text);
					}
					// A filter change restarts at page 1, so processData clears the old list;
					// isFilter then scrolls to the first product.
					page = 1;
					isFilter = true;
					getOrderData();
				}

				// The panel closes on every tap, whether or not a filter was applied.
				llFilterList.setVisibility(View.GONE);
				llFilterList.startAnimation(hideProfile);
			}
		});
	}

	// 这个方法是用来在有数据后初始化页面的
	@SuppressWarnings("deprecation")
	private void initGrid() {
		// Runs once, after the first home reply, because the adapter needs isWaimai. hasInit is
		// set first, so later home replies from pull-to-refresh or a shop change only update the
		// existing grid.
		hasInit = true;
		list = new ArrayList<OrderListModel.Order>();
		adapter = new HomeGridAdapter(HomeActivity.this, list, isWaimai);
		// The scroll listener keeps the pinned filter and tips bar from showing at the same time
		// as its copy inside the list header, and it also triggers paging.
		gvHome.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With at least 5 products and the first header still on screen (firstVisibleItem
				// 0), the header copy is visible, so the pinned bar is hidden; in every other case
				// the pinned bar is shown.
				if (firstVisibleItem < 1 && list.size() >= 5) {
					llFilter.setVisibility(View.GONE);
					llTips.setVisibility(View.GONE);
				} else {
					llFilter.setVisibility(View.VISIBLE);
					llTips.setVisibility(View.VISIBLE);
					try {
						// Fewer than 5 products hides the large header and blanks the section
						// header, so only the pinned bar carries the filters.
						if (list.size() < 5) {
							llHeaderOne.setVisibility(View.GONE);
							llHeaderTwo.setVisibility(View.INVISIBLE);
						} else {
							llHeaderOne.setVisibility(View.VISIBLE);
							llHeaderTwo.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// More pages load only when products exist, no request is in flight and the last
				// page was not empty. Reaching the end, for example first 0 plus 12 visible out of
				// 12 total rows counting headers and footer, bumps page and fetches it. onLoading
				// stays true until processData clears it.
				if (list.size() != 0 && !onLoading) {
					if (noData) {

					} else {// 上滑加载更多
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
							onLoading = true;
							page++;
							getOrderData();
						}
					}
				}
			}
		});

		gvHome.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {

					// Each item view carries its Order as the tag of its tvAmount view, set by the
					// adapter. A row without such a view or tag throws, and the catch ignores the
					// tap.
					OrderListModel.Order tagOrder = (OrderListModel.Order) view
							.findViewById(R.id.tvAmount).getTag();
					// Marks the product as checked on the same object that list holds, before
					// handing it to the detail screen.
					tagOrder.isCheck = true;
					Intent intent = new Intent();
					// A group campaign takes precedence over a flash sale; anything else opens the
					// normal product detail. The from extra is 0, the value the code elsewhere
					// uses for the home page.
					if(tagOrder.is_group_campaign)
					{
						intent.setClass(HomeActivity.this, GroupDetailActivity.class);
					}else if(tagOrder.is_flash_sale)
					{
						intent.setClass(HomeActivity.this, SaleDetailActivity.class);
					}else{
						intent.setClass(HomeActivity.this, OrderDetailActivity.class);
					}
					intent.putExtra("order", tagOrder);
					intent.putExtra("from", 0);
					intent.putExtra("isWaimai", isWaimai);
					startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});

		// 此ListView头部
		View headerOne = LayoutInflater.from(this).inflate(
				R.layout.home_header, null);
		// Header one holds the banner pager and the four nav entries. Their tags receive
		// Components in initBannerData, and onClick passes those tags to menuClick.
		llHeaderOne = (LinearLayout) headerOne.findViewById(R.id.llHeaderOne);
		llMenuOne = (LinearLayout) headerOne.findViewById(R.id.llMenuOne);
		ivOne = (ImageView) headerOne.findViewById(R.id.ivOne);
		tvOne = (TextView) headerOne.findViewById(R.id.tvOne);

		llMenuTwo = (LinearLayout) headerOne.findViewById(R.id.llMenuTwo);
		ivTwo = (ImageView) headerOne.findViewById(R.id.ivTwo);
		tvTwo = (TextView) headerOne.findViewById(R.id.tvTwo);

		llMenuThree = (LinearLayout) headerOne.findViewById(R.id.llMenuThree);
		ivThree = (ImageView) headerOne.findViewById(R.id.ivThree);
		tvThree = (TextView) headerOne.findViewById(R.id.tvThree);

		llMenuFour = (LinearLayout) headerOne.findViewById(R.id.llMenuFour);
		ivFour = (ImageView) headerOne.findViewById(R.id.ivFour);
		tvFour = (TextView) headerOne.findViewById(R.id.tvFour);

		bannerPager = (ViewPager) headerOne.findViewById(R.id.bannerPager);

		llMenuOne.setOnClickListener(this);
		llMenuTwo.setOnClickListener(this);
		llMenuThree.setOnClickListener(this);
		llMenuFour.setOnClickListener(this);

		// 这个必须先加，因为header和footer的位置是固定的
		gvHome.addHeaderView(headerOne);

		// Header two repeats the order type, tips and closed notice of the pinned bar so the list
		// can scroll them away; processData type 10 updates both copies.
		View headerTwo = LayoutInflater.from(this).inflate(
				R.layout.home_section_activity, null);
		llHeaderTwo = (LinearLayout) headerTwo.findViewById(R.id.llHeaderTwo);
		tvHeaderOrderType = (TextView) headerTwo
				.findViewById(R.id.tvHeaderOrderType);
		tvHeaderTips = (TextView) headerTwo.findViewById(R.id.tvHeaderTips);
		tvHeaderShopClosed = (TextView) headerTwo
				.findViewById(R.id.tvHeaderShopClosed);
		// 这个必须先加，因为header和footer的位置是固定的
		gvHome.addHeaderView(headerTwo);

		// The footer shows the loading spinner or the no-more text, whichever the product reply
		// sets.
		View footer = LayoutInflater.from(this).inflate(R.layout.footer_view,
				null);
		progress_bar = (ProgressBar) footer.findViewById(R.id.progress_bar);
		description = (TextView) footer.findViewById(R.id.description);
		gvHome.addFooterView(footer);

		// The adapter is set only after both headers and the footer have been added.
		gvHome.setAdapter(adapter);
		// Banner height is the first value Utils.getDensity returns for this activity.
		bannerPager.getLayoutParams().height = Utils
				.getDensity(HomeActivity.this)[0];

		// The banner list stays empty until a top_banner region arrives.
		advPics = new ArrayList<View>();
		
		// Starts the banner loop unless onResume has already started one.
		if (bThread == null) {
			bThread = new BannerThread();
			bThread.start();
		}
	}

	/**
	 * Builds the side menu: a profile list filled by processData type 7, a contact footer that
	 * opens its own screen, and an account row whose tap goes to login or to personal details.
	 */
	private void initProfile() {
		llProfile = (LinearLayout) findViewById(R.id.llProfile);
		llAccount = (LinearLayout) findViewById(R.id.llAccount);
		civAvatar = (CircleImageView) findViewById(R.id.civAvatar);
		tvName = (TextView) findViewById(R.id.tvName);
		tvUserId = (TextView) findViewById(R.id.tvUserId);
		lvProfile = (ListView) findViewById(R.id.lvProfile);
		llHideProfile = (LinearLayout) findViewById(R.id.llHideProfile);
		llHideProfile.setOnClickListener(this);

		View footer = LayoutInflater.from(this).inflate(
				R.layout.footer_contact_us, null);
		footer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this,
						ContactWayActivity.class));
			}
		});
		lvProfile.addFooterView(footer);
		profileList = new ArrayList<ProfileItem>();
		profileAdapter = new ProfileHomeAdapter(HomeActivity.this, profileList);
		lvProfile.setAdapter(profileAdapter);
		lvProfile.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position equal to profileList.size() is the contact footer, which already
				// has its own listener.
				if (position != profileList.size()) {
					TextView tView = (TextView) view
							.findViewById(R.id.tvProfileItemName);
					Intent intent = new Intent();
					boolean needResult = false;
					int requestCode = -1;
					// Only the item whose label matches the settings text is started for a result,
					// with the login request code; other items start plainly. The target screen
					// comes from the item's app_page_id through Jump2Page.
					if (tView.getText().toString().equals("设置")) {
						needResult = true;
						requestCode = LoginActivity.LOGIN_REQUESTCODE;
					}
					Jump2Page.startActivity(
							((ProfileItem) tView.getTag()).app_page_id,
							HomeActivity.this, intent, needResult, requestCode);
				}

			}
		});
		llAccount.setOnClickListener(this);
	}

	/**
	 * Binds the bottom cart bar: tapping the bar opens the cart, and tapping tvGetOrder starts
	 * checkout.
	 */
	private void initOrderCar() {
		llOrderCar = findViewById(R.id.llOrderCar);
		ivCarIcon = (ImageView) findViewById(R.id.ivCarIcon);
		tvCarNum = (TextView) findViewById(R.id.tvCarNum);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvDetailContent = (TextView) findViewById(R.id.tvDetailContent);
		tvGetOrder = (TextView) findViewById(R.id.tvGetOrder);

		llOrderCar.setOnClickListener(this);
		tvGetOrder.setOnClickListener(this);
	}

	/*
	 * 计算购物车内的 商品数量，总价格
	 */
	private void initNum() {
		// Unlike upDateCar, this counts only lines with isCheck set and does no shop-closed
		// handling. Example: one checked line with quantity 2 at 9.5, plus an unchecked line,
		// gives orderNum 2 and amout 19.0.
		orderNum = 0;
		amout = notEnough = 0;
		if (saveOrders.size() != 0) {
			for (Order order : saveOrders) {
				if (order.isCheck) {
					// 计算总价
					amout = ArithUtil.add(amout, ArithUtil.mul(order.chooseNum,
							Double.parseDouble(order.app_price)));
					orderNum += order.chooseNum;
					if (!order.attend_shipping_start_amount) {
						notEnough = ArithUtil.add(notEnough, ArithUtil.mul(
								order.chooseNum,
								Double.parseDouble(order.app_price)));
					}
				}
			}
		}
		tvCarNum.setText("" + orderNum);
		tvAmount.setText("" + amout);
		// Minimum delivery amount from the cached shop settings. With no cache, or a value that
		// fails to parse, it stays 0 and checkout is always offered.
		double startAmount = 0;
		try {
			startAmount = Double.parseDouble(Utils.globalDBManager
					.getGlobalResponse(
							PrefController.getShopLocation().getDefShop().shop_id)
					.getShipping_start_amount());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only lines that count toward the minimum are compared, and the shortfall is startAmount
		// - amout + notEnough. Example: minimum 20 and total 15, of which 3 does not count, gives
		// 12 < 20, so the text shows 8.0 still needed and the checkout button is hidden.
		if (amout - notEnough < startAmount) {
			tvDetailContent.setText("还差￥" + ArithUtil.add(ArithUtil.sub(startAmount, amout), notEnough) + "起送");
			tvGetOrder.setVisibility(View.GONE);
		} else {
			tvDetailContent.setText("");
			tvGetOrder.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Incremental update when an item is added: adds the quantity and price to the running totals
	 * and refreshes only the amount text. The count text and the minimum check wait for the next
	 * full recount.
	 */
	@Override
	public void refreshableView(int num, double price, Order order) {
		// 结算
		orderNum += num;
		amout = ArithUtil.add(amout, price);
		tvAmount.setText("" + amout);

	}

	/**
	 * Refreshes the side-menu account header from the saved account on each resume; the user id
	 * row is hidden in both cases.
	 */
	private void initAccount() {
		tvUserId.setVisibility(View.GONE);
		if (PrefController.getAccount() != null) {
			ImageLoader.getInstance().displayImage(
					PrefController.getAccount().getAvatar(), civAvatar,
					Utils.getImageOptions(R.drawable.xt_ico27));
			String nickName = PrefController.getAccount().getNickname();
			// When the helper accepts the nickname as a phone number, the middle is masked with
			// the first three characters and everything from index 9: 12345678901 becomes
			// 123***01.
			if (StringHelper.getInstance().isPhoneNumber(nickName, true)) {
				nickName = nickName.substring(0, 3)
						+ "***"
						+ nickName.substring(9, nickName.length());
			}
			tvName.setText(nickName);
			tvUserId.setText(PrefController.getAccount().getCustomer_id());
		} else {
			civAvatar.setImageResource(R.drawable.profile_avatar);
			tvName.setText("请登录");
		}
	}

	/**
	 * Applies a fresh home reply. It picks the mode from main_business ("0" means meal ordering,
	 * anything else takeaway), creates the grid on first use, reloads the matching cart, requests
	 * filters and page 1, then fills the nav icons and banner pages from the regions.
	 */
	@SuppressWarnings("deprecation")
	private void initBannerData() {
		try {
			if (hModel.getMain_business().equals("0")) {// 点餐
				isWaimai = false;
			} else {// 外卖
				isWaimai = true;
			}
			// Grid creation waits for the mode because HomeGridAdapter takes isWaimai in its
			// constructor; later replies only update the flag.
			if(!hasInit){
				initGrid();
			}
			adapter.isWaimai = isWaimai;
			saveOrders = isWaimai ? PrefController.getShoppingCar()
					: PrefController.getOrderCar();
			if (isWaimai) {
				ivCarIcon.setImageResource(R.drawable.gwc);
				tvOrderType.setText("外卖");
				tvHeaderOrderType.setText("外卖");
			} else {
				ivCarIcon.setImageResource(R.drawable.dcc);
				tvOrderType.setText("点餐");
				tvHeaderOrderType.setText("点餐");
			}
			// Both requests use isWaimai to pick their endpoint, so they must come after the mode
			// switch.
			getFilterData();
			getOrderData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Regions are matched by name prefix; regions with any other name are ignored.
		for (Region region : hModel.getRegions()) {
			if (region.name.startsWith("icon_nav")) {
				// 换店后新首页不足四项时，空出的入口不留上一家店的
				for (ImageView icon : new ImageView[] { ivOne, ivTwo, ivThree, ivFour })
					ImageLoader.getInstance().displayImage(null, icon);
				for (TextView label : new TextView[] { tvOne, tvTwo, tvThree, tvFour })
					label.setText("");
				for (View menu : new View[] { llMenuOne, llMenuTwo, llMenuThree, llMenuFour })
					menu.setTag(null);
				// Only the first four components are used; any beyond that are dropped.
				for (int i = 0; i < region.components.size(); i++) {
					Component component = region.components.get(i);
					if (i == 0) {
						ImageLoader.getInstance().displayImage(
								component.image,
								ivOne);

						tvOne.setText(component.title);
						llMenuOne.setTag(component);
					} else if (i == 1) {
						ImageLoader.getInstance().displayImage(
								component.image,
								ivTwo);
						tvTwo.setText(component.title);
						llMenuTwo.setTag(component);
					} else if (i == 2) {
						ImageLoader.getInstance().displayImage(
								component.image,
								ivThree);
						tvThree.setText(component.title);
						llMenuThree.setTag(component);
					} else if (i == 3) {
						ImageLoader.getInstance().displayImage(
								component.image,
								ivFour);
						tvFour.setText(component.title);
						llMenuFour.setTag(component);
					}
				}
			} else if (region.name.startsWith("top_banner")) {
				// Banner pages are rebuilt from scratch and a new adapter is set on the pager.
				advPics.clear();
				for (final Component bannerCompontent : region.components) {
					RoundedImageView iView = new RoundedImageView(HomeActivity.this);
					iView.setCornerRadiusDimen(R.dimen.margin_6);
					// The tag holds the image address.
					iView.setTag(bannerCompontent.image);
					iView.setScaleType(ScaleType.CENTER_CROP);
					ImageLoader.getInstance().displayImage(bannerCompontent.image,
							iView, Utils.getImageOptions(R.drawable.default300));
					iView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// Page ids starting with http open through the system VIEW intent. The
							// fixed id gets a stub Order that holds only the product id. Any other
							// id receives entityId and is routed by Jump2Page.
							if (bannerCompontent.app_page_id
									.startsWith("http")) {
								String url = bannerCompontent.app_page_id;
								intent = new Intent("android.intent.action.VIEW");
								intent.setData(Uri.parse(url));
								startActivity(intent);
							} else if(bannerCompontent.app_page_id.equals("5-3-3-1")){
								//因为有的banner图会显示单品页，没传入商品信息，所有在这里讲传入商品重新赋值
								OrderListModel.Order order = new OrderListModel().new Order();
								order.product_id = bannerCompontent.entity_id;
								intent.putExtra("order", order);
								Jump2Page.startActivity(
										bannerCompontent.app_page_id,
										HomeActivity.this, intent, false,
										0);
								
							}else {
								intent.putExtra("entityId",
										bannerCompontent.entity_id);
								Jump2Page.startActivity(
										bannerCompontent.app_page_id,
										HomeActivity.this, intent, false,
										0);
							}

						}
					});
					advPics.add(iView);
				}
				advAdapter = new AdvAdapter(advPics);
				bannerPager.setAdapter(advAdapter);
			}
		}
	}

	/**
	 * Same routing as a banner tap, used for the four nav entries.
	 */
	private void menuClick(Component component) {
		if (component == null) return; // 首页数据未返回，或导航不足四项

		Intent intent = new Intent();
		if (component.app_page_id.startsWith("http")) {
			String url = component.app_page_id;
			intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} else if(component.app_page_id.equals("5-3-3-1")){
			//因为有的menu会显示单品页，没传入商品信息，所有在这里讲传入商品重新赋值
			OrderListModel.Order order = new OrderListModel().new Order();
			order.product_id = component.entity_id;
			intent.putExtra("order", order);
			Jump2Page.startActivity(
					component.app_page_id,
					HomeActivity.this, intent, false,
					0);
		} else{
			intent.putExtra("entityId", component.entity_id);
			Jump2Page.startActivity(component.app_page_id, HomeActivity.this,
					intent, false, 0);
		}
	}

	/**
	 * Each resume refreshes shop settings, which also recompute the cart, and the account header,
	 * and restarts the banner loop if onStop cleared it. upDateCar runs at once when settings are
	 * already known, so cart changes made on other screens show immediately.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(RETURN_TOP){
			RETURN_TOP = false;
			// Delayed 200 ms so the grid has laid out before it jumps to position 0.
			gvHome.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					gvHome.setSelection(0);
				}
			}, 200);
		}
		getGlobal();
		initAccount();
		isContinue = true;
		threadRun = true;
		if(bThread==null){
			bThread = new BannerThread();
			bThread.start();
		}
		if(globalModel!=null){
			upDateCar();
		}
	}

	/**
	 * Stops the banner loop: threadRun false ends its while loop after the current sleep, and
	 * nulling bThread lets onResume start a new thread.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		threadRun = false;
		isContinue = false;
		bThread=null;
	}

	/**
	 * Same stop as onDestroy, so a hidden screen has no running banner loop.
	 */
	@Override
	public void onStop() {
		super.onStop();
		threadRun = false;
		isContinue = false;
		bThread=null;
	}

	/**
	 * Pauses paging only; the thread keeps sleeping and checking its flags until onStop ends it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isContinue = false;

	}

	/**
	 * Requests shop settings (reply type 10) only when a user location is known; otherwise nothing
	 * is sent, and this includes the checkout path.
	 */
	private void getGlobal() {
		if (BeautyApplication.getUserLocation() != null) {
			HttpRequestClient.getGlobal(HomeActivity.this, this, 10);
		}
	}

	// 首页数据
	private void getResponse() {
		// Home layout request for the current default shop; reply type 0.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
		HttpRequestClient.doPost(HomeActivity.this,
				"http://api.shop.example/merchants/api/front/1.9/", params, HomeActivity.this, 0);
	}

	/**
	 * Filter header request, with the endpoint chosen by mode; reply type 1.
	 */
	private void getFilterData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
		HttpRequestClient.doPost(
				HomeActivity.this,
				isWaimai ? "http://api.shop.example/merchants/api/front/1.9/takeaways/products/header"
						: "http://api.shop.example/merchants/api/front/1.9/meals/products/header", params,
				HomeActivity.this, 1);

	}

	/**
	 * Side-menu items, sent with no parameters; reply type 7.
	 */
	private void getProfile() {
		HttpRequestClient.doPost(HomeActivity.this, "http://api.shop.example/merchants/api/front/1.9/features",
				null, HomeActivity.this, 7);
	}

	private void getOrderData() {
		Map<String, Object> params = new HashMap<String, Object>();
		// A filter key that was never chosen makes get return null, and the catch skips that key,
		// so only the chosen filters are sent. The reply comes back as type 2.
		for (int i = 1; i < 4; i++) {
			try {
				params.put(takeOutFilterMaps.get(i).filter_name,
						takeOutFilterMaps.get(i).filter_value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
		params.put("page", page);
		HttpRequestClient.doPost(
				HomeActivity.this,
				isWaimai ? "http://api.shop.example/merchants/api/front/1.9/takeaways/products"
						: "http://api.shop.example/merchants/api/front/1.9/meals/products", params,
				HomeActivity.this, 2);
	}

	// 轮播图片操作 handler
	private final Handler viewHandler = new Handler() {
		// Runs on the main thread and moves the banner to the page number carried in msg.what;
		// failures, such as a pager that does not exist yet, are caught.
		@Override
		public void handleMessage(Message msg) {
			try {
				bannerPager
						.setCurrentItem(msg.what);
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.handleMessage(msg);
		}
	};

	// 循环线程
	private class BannerThread extends Thread {
		/**
		 * Every 3 seconds, while isContinue is set, posts the current index and advances it; the
		 * loop ends once threadRun is cleared.
		 */
		@Override
		public void run() {
			while (threadRun) {
				if (isContinue) {
					viewHandler.sendEmptyMessage(what.get());
					whatOption();
				}
				try {
					Thread.sleep(3000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Wraps the index back into 0..size-1. With 3 banner pages, 2 becomes 3, which exceeds 2, so 3
	 * is reduced by 3 to 0.
	 */
	private void whatOption() {
		try {
			what.incrementAndGet();
			if (what.get() > advPics.size() - 1) {
				what.getAndAdd(-advPics.size());
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Full recount of the stored cart for the current mode, counting every line, then sets the
	 * checkout button from the minimum amount and the shop state. When reCheck is set, it finishes
	 * the checkout: a toast if the minimum is not met, otherwise the order is sent, through the
	 * closed-shop dialog when is_closed is "true".
	 */
	@Override
	public void upDateCar() {
		saveOrders = isWaimai ? PrefController.getShoppingCar()
				: PrefController.getOrderCar();
		chooseNumber = 0;
		amout = 0;
		notEnough = 0;
		for (Order order : saveOrders) {
			chooseNumber += order.chooseNum;
			// 计算总价格
			try {
				amout = ArithUtil.add(
						amout,
						ArithUtil.mul(
								Double.parseDouble(order.app_price),
								order.chooseNum));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!order.attend_shipping_start_amount) {
				notEnough = ArithUtil
						.add(notEnough,
								ArithUtil.mul(order.chooseNum,
										Double.parseDouble(order.app_price)));
			}
		}

		tvAmount.setText("" + amout);
		tvCarNum.setText("" + chooseNumber);
		double startAmount = 0;
		try {
			startAmount = Double.parseDouble(Utils.globalDBManager
					.getGlobalResponse(
							PrefController.getShopLocation().getDefShop().shop_id)
					.getShipping_start_amount());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Same shortfall rule as initNum; a pending checkout is consumed with a toast because the
		// freshly loaded minimum is not met.
		if (amout - notEnough < startAmount) {
			tvDetailContent.setText("还差￥" + ArithUtil.add(ArithUtil.sub(startAmount, amout), notEnough) + "起送");
			tvGetOrder.setVisibility(View.GONE);
			if (reCheck) {
				reCheck = false;
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "商家起送价格有变");
			}
		} else {
			try {
				tvDetailContent.setText("");
				tvGetOrder.setVisibility(View.VISIBLE);
				// A shop that is both closed and not orderable disables the button with the rest
				// label, and a pending checkout is cancelled with the shop's close notice.
				if (globalModel.getIs_closed().equals("true") && globalModel.getIs_orderable().equals("false")) {
					tvGetOrder.setBackgroundResource(R.color.B2);
					tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
					tvGetOrder.setEnabled(false);
					tvGetOrder.setText("商家休息");
					if (reCheck) {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, globalModel.getClose_notice());
						reCheck = false;
					}

				} else {
					tvGetOrder.setBackgroundResource(R.color.A2);
					tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
					tvGetOrder.setEnabled(true);
					if (isWaimai) {
						tvGetOrder.setText(HomeActivity.this.getString(R.string.jiesuan));
					} else {
						tvGetOrder.setText(HomeActivity.this.getString(R.string.go_to_view));
					}

					if (reCheck) {
						reCheck = false;
						if (amout - notEnough < startAmount) {
							ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "商家起送价格有变");
						} else {
							// The button stays disabled while the order goes out or the dialog is
							// open.
							tvGetOrder.setEnabled(false);
							// A closed but still orderable shop shows its notice first, and the
							// order is sent only from the dialog's button.
							if (globalModel.getIs_closed().equals("true")) {
								shopAlert = Utils.createShopCloseDialog(this,
										globalModel.getClose_notice());
								shopAlert.findViewById(R.id.btnIKnow)
										.setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(
															View v) {
														sendRequest();
														shopAlert.dismiss();

														return;
													}
												});
								shopAlert.show();
							} else {

								sendRequest();
							}
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		try {
			// The adapter is null before the first home reply; the catch covers that case.
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Closes the shop spinner and clears isShowShop, so the back key no longer targets it.
	 */
	public void hideShops() {
		isShowShop = false;
		llSpinner.setVisibility(View.GONE);
		llSpinner.startAnimation(hideProfile);
	}
	
	/**
	 * Called with the shop picked in the area chooser (request 301). It reloads the saved
	 * location, resets paging, scrolls to the top and reissues the three top-level requests. The
	 * cart is recounted with initNum in the old mode; the home reply later switches the mode and
	 * reloads the cart.
	 */
	public void refreshData(ShopLocationModel.ShopInfo info){
		locationModel = PrefController.getShopLocation();
		title.setText(info.name);
		
		// 刷新购物车
		saveOrders = isWaimai ? PrefController.getShoppingCar()
				: PrefController.getOrderCar();
		adapter.notifyDataSetChanged();
		initNum();
		page = 1;
		
		gvHome.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				gvHome.setSelection(0);
			}
		}, 200);
		
		getResponse();
		getGlobal();
		getProfile();
		
	}

	/**
	 * Drops a 40dp circle into rlEmpty at the tapped position, shifted up by Utils.px2dip(120),
	 * and lets the base class animate it to the cart count rather than to endView.
	 */
	@Override
	public synchronized void startAnimForView(View view, int[] start,
			View endView) {
		CircleImageView civCircle = (CircleImageView) LayoutInflater.from(
				HomeActivity.this).inflate(R.layout.round_do, null);
		LayoutParams params = new LayoutParams(Utils.dip2px(40),
				Utils.dip2px(40));
		params.leftMargin = start[0];
		params.topMargin = start[1] - Utils.px2dip(120);
		civCircle.setLayoutParams(params);
		civCircle.setImageResource(R.color.A1);
		rlEmpty.addView(civCircle);
		super.startAnimForView(civCircle, start, tvCarNum);
	}

	@Override
	public void removeCircleView(View view) {
		// 不需要了，我自己刷新图标就OK
	}

	/**
	 * Back closes the side menu first, then the shop spinner, and only then finishes the activity;
	 * for the back key the method returns false in all three cases.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isProfile) {
				isProfile = false;
				llProfile.setVisibility(View.GONE);
				llProfile.startAnimation(hideProfile);
			} else if (isShowShop) {
				isShowShop = false;
				llSpinner.setVisibility(View.GONE);
				llSpinner.startAnimation(hideProfile);
			} else {
				this.finish(); // finish掉此Activity
			}
		} else {
			// 正常处理
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	@Override
	public void onClick(View v) {
		// Single dispatcher for every view wired with this listener.
		switch (v.getId()) {
		case R.id.actionLeft:
			// The menu button toggles the side menu, keeping isProfile in step with its visibility
			// so that back and llHideProfile can close it.
			if (!isProfile) {
				isProfile = true;
				llProfile.setVisibility(View.VISIBLE);
				llProfile.startAnimation(showProfile);
			} else {
				isProfile = false;
				llProfile.setVisibility(View.GONE);
				llProfile.startAnimation(hideProfile);
			}
			break;
		case R.id.actionCenter:
			// 切换商家
			startActivityForResult(
					new Intent(HomeActivity.this, ChooseAreaActivity.class), 301);
			break;
		case R.id.actionRight:
			// Before shop settings arrive, the null model throws and the catch drops the tap.
			try {
				Intent intent = new Intent("android.intent.action.DIAL", Uri
						.parse("tel:" + globalModel.getShop_phone()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.rlToKf:// 联系客服
			if (globalModel == null) break; // 分店信息未返回
			Intent intent = new Intent("android.intent.action.DIAL", Uri
					.parse("tel:" + globalModel.getShop_phone()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.vEmpt:
			llSpinner.setVisibility(View.GONE);
			llSpinner.startAnimation(hideProfile);
			break;
		case R.id.llOrderCar:
			startActivity(new Intent(HomeActivity.this, OrderCarActivity.class)
					.putExtra("isWaimai", isWaimai));
			break;
		case R.id.llType:
			try {
				// Each filter tab arms its column number and toggles the dropdown with that
				// column's list. Before the filter header arrives, the null model throws and
				// nothing opens.
				showFilter = 1;
				resetFilter(takeOutHeaderModel.getFilters().category_filters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.llSynthetism:
			try {
				showFilter = 2;
				resetFilter(takeOutHeaderModel.getFilters().other_filters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.llPrice:
			try {
				showFilter = 3;
				resetFilter(takeOutHeaderModel.getFilters().price_range_filters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tvGetOrder:
			// Checkout does not send at once: it sets reCheck, disables the button and refreshes
			// shop settings, and the type 10 reply runs upDateCar to decide.
			reCheck = true;
			tvGetOrder.setEnabled(false);
			getGlobal();
			break;
		case R.id.llAccount:
			if (PrefController.getAccount() == null) {
				startActivity(new Intent(HomeActivity.this, LoginActivity.class));
			} else {
				startActivity(new Intent(HomeActivity.this,
						PersonalDetailActivity.class));
			}
			;
			break;

		case R.id.llMenuOne:
			// Nav entries pass their Component tag, which stays null until set; menuClick ignores
			// null.
			menuClick((Component) v.getTag());
			break;
		case R.id.llMenuTwo:
			menuClick((Component) v.getTag());
			break;
		case R.id.llMenuThree:
			menuClick((Component) v.getTag());
			break;
		case R.id.llMenuFour:
			menuClick((Component) v.getTag());
			break;
		case R.id.vFilterEmpt:
			llFilterList.setVisibility(View.GONE);
			llFilterList.startAnimation(hideProfile);
			break;
		case R.id.llHideProfile:
			isProfile = false;
			llProfile.setVisibility(View.GONE);
			llProfile.startAnimation(hideProfile);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. For scanner results, "000" opens code search, results
		// starting with the API base are ignored, a 13-character result is passed as a search
		// code, and anything else shows an error toast.
		if (resultCode == RESULT_OK) {
			if (requestCode == ActivityIntegrator.REQUEST_CODE) {
				String urlData = data.getStringExtra("result");
				if (urlData.equals("000")) {
					startActivity(new Intent(HomeActivity.this,
							SearchActivity.class).putExtra("codeSearch", true));
				} else if (urlData
						.startsWith("http://api.shop.example/merchants/api/front/1.9/")) {

				} else {
					if (urlData.length() == 13) {
						startActivity(new Intent(HomeActivity.this,
								SearchActivity.class)
								.putExtra("codeSearch", true).putExtra("code",
										urlData));// 这里应该将code传入
					} else {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "您扫描的二维码有误:(");
					}
				}
			} else if (requestCode == 1001) {
			} else if(requestCode==301){
				//切换商家
				refreshData((ShopInfo) data.getSerializableExtra("shop_id"));
			}
		}
	}

	private void sendRequest() {
		// Submits the cart, or opens login for a result when no account is saved. Meal mode adds
		// the stored unpaid meal_id, if there is one, and an empty comment; takeaway adds the
		// order_id saved by an earlier checkout reply.
		if (PrefController.getAccount() == null) {
			startActivityForResult(
					new Intent(HomeActivity.this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("customer_id", PrefController.getAccount().getCustomer_id());
			params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);

			if (!isWaimai) {
				String meal_id = "";
				try {
					meal_id = ((UnpaidMealModel) PrefController.loadObject(
							"order_car",
							"order_car"
									+ PrefController.getShopLocation()
											.getDefShop().shop_id))
							.getMeal_id();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!StringUtils.isEmpty(meal_id)) {
					params.put("meal_id", meal_id);
				}
				params.put("comment", "");
			} else {
				params.put("order_id",
						PrefController.loadParam("Waimai", "order_id"));
			}

			String productArr = "", quantityArr = "";
			// Only checked lines with a nonzero quantity are included, as parallel comma lists:
			// SKUs a1 (quantity 2) and b2 (quantity 1) give "a1,b2" and "2,1", with the trailing
			// comma cut below. With no such lines, both lists stay empty.
			for (int i = 0; i < saveOrders.size(); i++) {
				Order commitOrder = saveOrders.get(i);
				if (commitOrder.isCheck
						&& saveOrders.get(i).chooseNum != 0) {
					productArr += saveOrders.get(i).product_sku_id + ",";
					quantityArr += saveOrders.get(i).chooseNum + ",";
				}
			}
			if (!StringUtils.isEmpty(productArr)) {
				productArr = productArr.substring(0,
						productArr.lastIndexOf(","));
				quantityArr = quantityArr.substring(0,
						quantityArr.lastIndexOf(","));
			}

			params.put("product_sku_ids", productArr);
			params.put("quantity", quantityArr);
			// Reply type 3.
			HttpRequestClient.doPost(
					HomeActivity.this,
					isWaimai ? "http://api.shop.example/merchants/api/front/1.9/customers/takeaway-orders/checkout"
							: "http://api.shop.example/merchants/api/front/1.9/meals/orders", params,
					HomeActivity.this, 3);

		}
	}

	/**
	 * Toggles the dropdown: opening installs a new adapter for the given list, and closing resets
	 * showFilter to 0. A second tap on any tab therefore closes the panel rather than switching
	 * columns.
	 */
	private void resetFilter(List<FilterInFilter> filters) {
		try {
			if (llFilterList.getVisibility() == View.GONE) {
				lvFilteritems.setAdapter(new FilterAdapter(HomeActivity.this,
						filters));
				llFilterList.setVisibility(View.VISIBLE);
				llFilterList.startAnimation(showProfile);
			} else {
				llFilterList.setVisibility(View.GONE);
				llFilterList.startAnimation(hideProfile);
				showFilter = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@SuppressWarnings("deprecation")
	@Override
	public <T> void processData(T paramObject, boolean paramBoolean, int type) {
		// Routes every reply by the type code given at request time. response is the reply as JSON
		// and may be null, in which case the branches that check it do nothing.
		JSONObject response = Utils.toJson(paramObject);

		switch (type) {
		case 0:// 广告等数据
			// Home reply: clears the paging flags, stops a pull-to-refresh, caches the raw reply
			// under the shop id, and applies it.
			onLoading = false;
			noData = false;
			if (onRefresh) {
				onRefresh = false;
				rvRefresh.finishRefreshing();
			}
			if (response != null) {
				// 存入数据库
				Utils.homeDBManager.add(
						response.toString(),
						PrefController.getShopLocation().getDefShop().shop_id);
				hModel = gson.fromJson(response.toString(),
						HomeModel.class);
				initBannerData();

			}
			break;
		case 1:// 筛选头部
			if (response != null) {
				// The filter header is cached per shop and parsed; the tabs read it when they are
				// tapped.
				Utils.filterDBManager
						.add(response.toString(),
								PrefController.getShopLocation().getDefShop().shop_id);
				takeOutHeaderModel = new Gson().fromJson(response.toString(),
						TakeOutHeaderModel.class);
			}
			break;
		case 2:// 订单列表
			if (onRefresh) {
				onRefresh = false;
				rvRefresh.finishRefreshing();
			}
			if (response != null) {
				// Page 1 replaces the list and is the only page cached.
				if (page == 1) {
					Utils.orderDBManager
							.add(response.toString(), PrefController.getShopLocation().getDefShop().shop_id);
					list.clear();
				}
				orderModel = new Gson().fromJson(response.toString(),
						OrderListModel.class);
				// An empty page ends paging: noData stops the scroll listener from asking for
				// more.
				if (orderModel.getAddObj() == null
						|| orderModel.getAddObj().size() == 0) {
					noData = true;
					onLoading = false;
					progress_bar.setVisibility(View.GONE);
					description.setText(ResLoader
							.getString(R.string.have_none));
					adapter.notifyDataSetChanged();
				} else {
					noData = false;
					onLoading = false;

					rvRefresh.setVisibility(View.VISIBLE);
					list.addAll(orderModel.getAddObj());
					adapter.notifyDataSetChanged();
					// When the last visible position equals the product count, the footer shows
					// the no-more text. Otherwise it shows loading, and after page 1 the next page
					// is requested at once without waiting for a scroll.
					if (gvHome.getLastVisiblePosition() == list.size()) {
						progress_bar.setVisibility(View.GONE);
						description.setText(ResLoader
								.getString(R.string.have_none));
					} else {
						noData = false;
						progress_bar.setVisibility(View.VISIBLE);
						description.setText(ResLoader
								.getString(R.string.refreshing));
						if (page == 1) {
							page++;
							getOrderData();
						}

					}
				}
				if (isFilter) {
					isFilter = false;
					// Position 2 is the first product, after the two header views.
					gvHome.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							gvHome.setSelection(2);
						}
					}, 200);
				}
				// Same 5-product threshold as the scroll listener.
				if (list.size() < 5) {
					llHeaderOne.setVisibility(View.GONE);
					llHeaderTwo.setVisibility(View.INVISIBLE);
					llFilter.setVisibility(View.VISIBLE);
					llTips.setVisibility(View.VISIBLE);
				} else {
					llHeaderOne.setVisibility(View.VISIBLE);
					llHeaderTwo.setVisibility(View.VISIBLE);

				}

			}
			break;
		case 3:// 结算
			if (response != null) {
				try {
					// On success, takeaway stores the order id for the next checkout and opens the
					// page Jump2Page maps to its fixed id. Meal mode stores the unpaid meal under
					// the per-shop key that sendRequest reads, clears the meal cart, and opens the
					// order alert.
					if (response.getBoolean("success")) {
						if (isWaimai) {// 将当前的oderID存在变量里,这是外卖的逻辑
							PrefController.sharedPref("Waimai").edit()
									.putString("order_id",
											response.getString("order_id"))
									.commit();
							Intent i = new Intent();
							i.putExtra("order_id",
									response.getString("order_id"));
							i.putExtra("from", 0);// 0是从首页过来的，1是从订单列表页面去的
							Jump2Page.startActivity("7-6-2", this, i, false, 0);
						} else {
							// 存UnpaidModel
							UnpaidMealModel unpaidMealModel = new UnpaidMealModel();
							unpaidMealModel.setMeal_id(response
									.getString("meal_id"));
							unpaidMealModel.setShop_name(response
									.getString("shop_name"));
							unpaidMealModel.setTable_name(response
									.getString("table_name"));
							PrefController.storageObject(
									unpaidMealModel,
									"order_car",
									"order_car"
											+ PrefController
													.getShopLocation()
													.getDefShop().shop_id);
							PrefController.clearOrderCar();
							Intent intent = new Intent(HomeActivity.this,
									OrderAlertActivity.class);

							intent.putExtra("order_id",
									response.getString("meal_id"));
							startActivity(intent);
						}

					} else {
						// 未支付的餐台费订单
						if (!isWaimai
								&& response.getString("error_code").equals(
										"MEAL_ALREADY_PAID")) {
							ToastCtrl.getInstance().showToast(
									Toast.LENGTH_SHORT,
									response.getString("error_message")
											+ "\n再次点击下单将生成新的订单！");
							PrefController
									.sharedPref("order_car")
									.edit()
									.remove(
											"order_car"
													+ PrefController
															.getShopLocation()
															.getDefShop().shop_id)
									.commit();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 4:// 商品规格
			if (response != null) {
				try {
					// The spec reply updates tagOrder's price and SKU id in place.
					JSONObject obj = new JSONObject(response.toString());
					tagOrder.app_price = obj.getString("price");
					tagOrder.product_sku_id = obj.getString("product_sku_id");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		case 6:// 下外卖单
			try {
				// Takeaway order reply: same as the takeaway success path of type 3, except that
				// the page is started for a result with request code 123.
				if (response != null && response.getBoolean("success")) {
					// 将当前的oderID存在变量里
					PrefController.sharedPref("Waimai").edit()
							.putString("order_id", response.getString("order_id"))
							.commit();
					Intent i = new Intent();
					i.putExtra("order_id", response.getString("order_id"));
					i.putExtra("from", 0);// 0是从首页过来的，1是从订单列表页面去的
					Jump2Page.startActivity("7-6-2", this, i, true, 123);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 7:// 侧滑信息
			if (response != null) {
				profileModel = new Gson().fromJson(response.toString(),
						ProfileModel.class);
				// An empty or missing item list leaves the previous side menu in place.
				if (profileModel.getAddObj() != null
						&& profileModel.getAddObj().size() != 0) {
					profileList.clear();
					profileList.addAll(profileModel.getAddObj());
					profileAdapter.notifyDataSetChanged();
				}

			}
			break;
		case 10:// 店铺基本信息
			if (response != null) {
				try {
					Utils.globalDBManager
							.add(response.toString(),
									PrefController.getShopLocation()
											.getDefShop().shop_id);
					globalModel = new Gson().fromJson(response.toString(),
							GlobalModel.class);

					// Both copies of the closed label and the notice are set, the pinned bar and
					// the list header, so whichever is visible matches.
					if (globalModel.getIs_closed().equals("true")) {
						tvShopClosed.setVisibility(View.VISIBLE);
						tvHeaderShopClosed.setVisibility(View.VISIBLE);
					} else {
						tvShopClosed.setVisibility(View.GONE);
						tvHeaderShopClosed.setVisibility(View.GONE);
					}
					if (!StringUtils.isEmpty(globalModel.getGlobal_notice())) {
						tvTips.setText(globalModel.getGlobal_notice());
						tvHeaderTips.setText(globalModel.getGlobal_notice());
					} else {
						tvTips.setText("暂无提示");
						tvHeaderTips.setText("暂无提示");
					}

					// The recount runs after every settings reply, and this is also where a
					// pending checkout completes.
					upDateCar();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 11:// 商家地址兜底判断
			try {
				// Keeps the saved default shop if the returned list still contains it, otherwise
				// falls back to the first shop, and saves the result; a null reply or an empty
				// list throws and is ignored.
				ShopInfo defaultInfo = PrefController.getShopLocation()
						.getDefShop();
				locationModel = new Gson().fromJson(response.toString(),
						ShopLocationModel.class);
				boolean has = false;
				for (ShopInfo info : locationModel.getAddObj()) {
					if (info.shop_id.equals(defaultInfo.shop_id)) {
						has = true;
						locationModel.setDefShop(info);
						break;
					}
				}
				if (!has)
					locationModel.setDefShop(locationModel.getAddObj().get(0));
				PrefController.storageShopLocation(locationModel);

			} catch (Exception e) {

			}
			break;
		}

	}

	/**
	 * Clears the pull-to-refresh state whenever the base class reports that a request has
	 * finished, including replies whose branch does not stop it.
	 */
	@Override
	public void onFinish(int type) {
		super.onFinish(type);
		try {
			if (onRefresh) {
				onRefresh = false;
				rvRefresh.finishRefreshing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed request changes nothing on screen here.
	 */
	@Override
	public void onFailed(int type) {
	}
}
