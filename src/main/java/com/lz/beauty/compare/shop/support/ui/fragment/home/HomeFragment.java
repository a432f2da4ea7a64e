/*
 * Drives the home screen for the currently selected shop: a product grid with a banner and menu
 * header, filter tabs, pull-to-refresh, paged loading, a side profile panel and a dialog for
 * choosing product specifications before adding to a cart. Every network call goes through
 * HttpRequestClient with an integer type code, and every response comes back through processData,
 * which switches on that code. The home response (type 0) sets isWaimai and lazily builds the
 * grid, then requests the filter header (1) and the first product page (2); isWaimai then selects
 * endpoints and which stored cart is used. Paging shares page, onLoading and noData between the
 * scroll listener, the type 2 handler and onFailed. The spec dialog cycles through
 * showSpecsDialog, showDialog and the type 5, 7 and 4 responses, while a background BannerThread
 * advances the banner through viewHandler every three seconds.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.home.AdvAdapter;
import com.lz.beauty.compare.shop.support.adapter.home.FilterAdapter;
import com.lz.beauty.compare.shop.support.adapter.home.HomeGridAdapter;
import com.lz.beauty.compare.shop.support.adapter.profile.ProfileHomeAdapter;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.GlobalModel;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel.ShopInfo;
import com.lz.beauty.compare.shop.support.model.UnpaidMealModel;
import com.lz.beauty.compare.shop.support.model.home.HomeModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.SpecificationModel;
import com.lz.beauty.compare.shop.support.model.order.TakeOutHeaderModel;
import com.lz.beauty.compare.shop.support.model.order.TakeOutHeaderModel.Filter.FilterInFilter;
import com.lz.beauty.compare.shop.support.model.profile.ProfileModel;
import com.lz.beauty.compare.shop.support.ui.activity.ChooseAreaActivity;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.GroupDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderAlertActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.SaleDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.SearchActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.ContactWayActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.PersonalDetailActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringHelper;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.GridViewWithHeaderAndFooter;
import com.lz.beauty.compare.shop.support.utils.widget.LineBreakLayout;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView.PullToRefreshListener;
import com.lz.beauty.compare.shop.support.utils.widget.roundimg.RoundedImageView;
import com.lz.beauty.compare.shop.support.utils.widget.scan.ActivityIntegrator;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
@SuppressLint("UseSparseArrays") public class HomeFragment extends BackHandledFragment implements OnClickListener, DataCallBack {

	/**
	 * Root view, inflated once and handed back on later onCreateView calls because of the null
	 * check there.
	 */
	private View home;

	/**
	 * Container into which startAnimForView adds its circle views.
	 */
	private RelativeLayout rlEmpty;

	/************* Profile ***************/
	private LinearLayout llProfile, llAccount,llHideProfile;
	private CircleImageView civAvatar;
	private TextView tvName, tvUserId;
	private ListView lvProfile;
	/**
	 * Backing list shared with profileAdapter; the item-click handler treats a position equal to
	 * its size as the footer row.
	 */
	private List<ProfileModel.ProfileItem> profileList;
	private ProfileHomeAdapter profileAdapter;

	// Grid && LocationBar
	private GridViewWithHeaderAndFooter gvHome;
	/**
	 * Views from the first grid header; they stay null until initGrid has run, so code that
	 * touches them before the first home response throws.
	 */
	private LinearLayout llHeaderOne, llMenuOne, llMenuTwo, llMenuThree, llMenuFour;
	private ImageView ivOne, ivTwo, ivThree, ivFour;
	private TextView tvOne, tvTwo, tvThree, tvFour;
	private ViewPager bannerPager;
	/**
	 * Banner page views; its size is also the bound that whatOption wraps the banner index around.
	 */
	private List<View> advPics;
	private AdvAdapter advAdapter;
	/**
	 * Second grid header; it is shown when at least five products are loaded and made invisible
	 * below that, matching the scroll listener's threshold.
	 */
	private LinearLayout llHeaderTwo;
	private TextView tvHeaderOrderType, tvHeaderTips, tvHeaderShopClosed;
	private ProgressBar progress_bar;
	private TextView description;

	/**
	 * Bar of filter tabs, tips and spinner above the grid; the scroll listener hides it while the
	 * grid's top rows are visible and at least five items are loaded, since the header then shows
	 * the same information.
	 */
	private LinearLayout llFilter, llType, llSynthetism, llPrice, llTips,
			llSpinner;
	/**
	 * rlToKf scrolls the grid back to position 0 when tapped; vEmpt closes the spinner panel.
	 */
	private View vEmpt, rlToKf;
	/**
	 * Bar copies of the order type, notice and closed label; each is updated together with its
	 * tvHeader twin inside the second header.
	 */
	private TextView tvOrderType, tvTips, tvShopClosed;
	private RefreshableView rvRefresh;
	private TextView tvType, tvSynthetism, tvPrice;

	// Stroge
	private ShopLocationModel locationModel;
	/**
	 * Cart read from PrefController: the shopping car when isWaimai is true, the order car
	 * otherwise; it is reloaded before each confirm so changes made elsewhere are merged into.
	 */
	private List<OrderListModel.Order> saveOrders;

	// View
	private List<OrderListModel.Order> list;
	/**
	 * Grid adapter over list; its isWaimai field is updated after every home response.
	 */
	private HomeGridAdapter adapter;

	// Tools
	private Gson gson = new Gson();
	/**
	 * Used by the pull-to-refresh listener to run the reset and reload as a posted task.
	 */
	private Handler handler = new Handler();

	// JudgeTag
	private boolean onRefresh = false;
	/**
	 * Blocks further scroll-triggered page requests while one is pending; cleared by the type 0
	 * and type 2 responses and by onFailed for type 2.
	 */
	private boolean onLoading = false;
	/**
	 * Set when a product page comes back empty; the scroll listener stops requesting more pages
	 * until a later response clears it.
	 */
	private boolean noData = false;

	// Page
	private int page = 1;

	// Banner
	private Thread bThread;
	/**
	 * Loop condition of BannerThread; volatile because the main thread writes it and the banner
	 * thread reads it.
	 */
	private volatile boolean threadRun = true;
	/**
	 * Pauses banner ticking without ending the thread: onPause sets it false and onResume sets it
	 * true.
	 */
	private volatile boolean isContinue = true;
	/**
	 * Index of the banner page to show on the next tick, advanced and wrapped by whatOption on the
	 * banner thread.
	 */
	private AtomicInteger what = new AtomicInteger(0);

	// ResModel
	private HomeModel hModel;
	private OrderListModel orderModel;
	private TakeOutHeaderModel takeOutHeaderModel;
	private SpecificationModel specificationModel;
	private GlobalModel globalModel;

	// Anim
	private Animation showProfile,hideProfile;
	/**
	 * Whether the profile panel is showing; actionLeft toggles it and llHideProfile clears it.
	 */
	private boolean isProfile;

	// Filter
	private int showFilter = 0;
	/**
	 * Chosen filter per tab, keyed 1 for category, 2 for other and 3 for price range, the same
	 * numbers used by showFilter; getOrderData reads keys 1 to 3.
	 */
	private Map<Integer, TakeOutHeaderModel.Filter.FilterInFilter> takeOutFilterMaps;
	private LinearLayout llFilterList;
	private ListView lvFilteritems;
	private View vFilterEmpt;
	/**
	 * Set when a filter is chosen so the next product response scrolls the grid to position 2
	 * after 200 ms.
	 */
	private boolean isFilter = false;
	/**
	 * False when the home response's main_business is "0", true for any other value; chooses the
	 * filter, product and checkout endpoints and which stored cart saveOrders holds.
	 */
	private boolean isWaimai = false;
	
	// ChooseSpecs
	private Map<Integer, Integer> chooseSpecs;
	/**
	 * Product currently shown in the spec dialog; its chooseNum, app_price and product_sku_id are
	 * written in place and the object itself is added to the cart on confirm.
	 */
	private OrderListModel.Order tagOrder;
	/**
	 * Created once in init; its child views are looked up right after so the click handlers can
	 * reach them.
	 */
	private Dialog specsDialog;
	private LinearLayout llSpecs;
	private ImageView ivMinus, ivPlus;
	private TextView tvChooseNum;
	private RelativeLayout rlConfirm;
	/**
	 * Number of spec rows; confirm checks that each index from 0 up to this value has an entry in
	 * chooseSpecs.
	 */
	private int specsSize;

	/**
	 * Static flag that other screens can set; onResume clears it and scrolls the grid to the top
	 * after 200 ms.
	 */
	public static boolean RETURN_TOP = false;

	/**
	 * Becomes true in initGrid so the grid is built once; onResume uses it to avoid touching the
	 * adapter before it exists.
	 */
	private boolean hasInit = false;
 

	/**
	 * Builds or reuses the view; view binding runs only while MainActivity.newOnCreate is true,
	 * and clearing it here keeps later calls from binding twice. Each call then requests the home
	 * data from page 1 and the global shop info.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (null == home)
			home = inflater.inflate(R.layout.home_fragment, null);

		locationModel = PrefController.getShopLocation();

		// init must come before any response arrives, because initGrid and the response handlers
		// use the views and the filter map it creates.
		if (MainActivity.newOnCreate) {
			MainActivity.newOnCreate = false;
			init();
			initProfile(); 
			showProfile = AnimationUtils.loadAnimation(getActivity(),R.anim.type_list_show_translate);
			hideProfile = AnimationUtils.loadAnimation(getActivity(),R.anim.type_list_hide_translate);
		}

		// Paging restarts from the first page, so the type 2 handler clears and caches the list
		// again.
		page = 1;
		getResponse();

		getGlobal();

		return home;
	}

	/**
	 * Binds the fixed views, creates the spec dialog and filter map, and wires click, refresh and
	 * filter-item listeners; initGrid later depends on rlToKf, llFilter and llTips found here.
	 */
	private void init() {
		rlEmpty = (RelativeLayout) home.findViewById(R.id.rlEmpty);
		specsDialog = Utils.createChooseSpecsDialog(getActivity());

		llSpecs = (LinearLayout) specsDialog.findViewById(R.id.llSpecs);
		ivMinus = (ImageView) specsDialog.findViewById(R.id.ivMinus);
		ivPlus = (ImageView) specsDialog.findViewById(R.id.ivPlus);
		tvChooseNum = (TextView) specsDialog.findViewById(R.id.tvChooseNum);
		rlConfirm = (RelativeLayout) specsDialog.findViewById(R.id.rlConfirm);

		ivMinus.setOnClickListener(this);
		ivPlus.setOnClickListener(this);
		rlConfirm.setOnClickListener(this);

		// getOrderData reads this map on every page request, so it must exist before the first
		// home response.
		takeOutFilterMaps = new HashMap<Integer, TakeOutHeaderModel.Filter.FilterInFilter>();

		rvRefresh = (RefreshableView) home.findViewById(R.id.rvRefresh);

		gvHome = (GridViewWithHeaderAndFooter) home.findViewById(R.id.gvHome);

		llFilter = (LinearLayout) home.findViewById(R.id.llFilter);
		llType = (LinearLayout) home.findViewById(R.id.llType);
		llSynthetism = (LinearLayout) home.findViewById(R.id.llSynthetism);
		llPrice = (LinearLayout) home.findViewById(R.id.llPrice);
		llTips = (LinearLayout) home.findViewById(R.id.llTips);
		llSpinner = (LinearLayout) home.findViewById(R.id.llSpinner);
		vEmpt = home.findViewById(R.id.vEmpt);
		tvOrderType = (TextView) home.findViewById(R.id.tvOrderType);
		tvTips = (TextView) home.findViewById(R.id.tvTips);
		tvShopClosed = (TextView) home.findViewById(R.id.tvShopClosed);
		llFilterList = (LinearLayout) home.findViewById(R.id.llFilterList);
		lvFilteritems = (ListView) home.findViewById(R.id.lvFilteritems);
		vFilterEmpt = home.findViewById(R.id.vFilterEmpt);
		tvType = (TextView) home.findViewById(R.id.tvType);
		tvSynthetism = (TextView) home.findViewById(R.id.tvSynthetism);
		tvPrice = (TextView) home.findViewById(R.id.tvPrice);

		rlToKf = home.findViewById(R.id.rlToKf);
		rlToKf.setOnClickListener(this);

		llType.setOnClickListener(this);
		llSynthetism.setOnClickListener(this);
		llPrice.setOnClickListener(this);
		vEmpt.setOnClickListener(this);
		vFilterEmpt.setOnClickListener(this);

		// Pull-to-refresh marks onRefresh so a later type 0 or type 2 response, or onFinish, ends
		// the spinner.
		rvRefresh.setOnRefreshListener(new PullToRefreshListener() {

			@Override
			public void onRefresh() {
				onRefresh = true;
				// The posted task resets paging, clears every chosen filter and restores the three
				// tab labels to their defaults before reloading home and global data.
				handler.post(new Runnable() {

					@Override
					public void run() {
						page = 1;

						takeOutFilterMaps.clear();
						tvType.setText("全部");
						tvSynthetism.setText("综合");
						tvPrice.setText("价格");

						getResponse();
						getGlobal();
					}
				});
			}
		});

		// position indexes the same list resetFilter gave to FilterAdapter for the tab in
		// showFilter; for example with showFilter 3, tapping position 0 stores
		// price_range_filters.get(0) under key 3 and shows its text on tvPrice. A tap with
		// showFilter 0 stores nothing and only closes the panel.
		lvFilteritems.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (showFilter != 0) {
							if (showFilter == 1) {
								TakeOutHeaderModel.Filter.FilterInFilter inFilter = takeOutHeaderModel
										.getFilters().category_filters
										.get(position);
								takeOutFilterMaps.put(showFilter, inFilter);
								tvType.setText(inFilter.filter_text);
							} else if (showFilter == 2) {
								TakeOutHeaderModel.Filter.FilterInFilter inFilter = takeOutHeaderModel
										.getFilters().other_filters.get(position);
								takeOutFilterMaps.put(showFilter, inFilter);
								tvSynthetism.setText(inFilter.filter_text);
							} else if (showFilter == 3) {
								TakeOutHeaderModel.Filter.FilterInFilter inFilter = takeOutHeaderModel
										.getFilters().price_range_filters
										.get(position);
								takeOutFilterMaps.put(showFilter, inFilter);
								tvPrice.setText(inFilter.filter_text);
							}
							// A filter change restarts at page 1, so the type 2 handler replaces
							// the list and, through isFilter, scrolls to position 2.
							page = 1;
							isFilter = true;
							getOrderData();
						}

						// The panel closes on every tap, whether or not a filter was stored.
						llFilterList.setVisibility(View.GONE);
						
						llFilterList.startAnimation(hideProfile);
					}
				});

	}

	/**
	 * Binds the slide-in profile panel: account header, a list of profile entries opened through
	 * Jump2Page by their app_page_id, and a footer row that opens ContactWayActivity.
	 */
	private void initProfile() {
		llProfile = (LinearLayout) home.findViewById(R.id.llProfile); 

		llAccount = (LinearLayout) home.findViewById(R.id.llAccount);
		civAvatar = (CircleImageView) home.findViewById(R.id.civAvatar);
		tvName = (TextView) home.findViewById(R.id.tvName);
		tvUserId = (TextView) home.findViewById(R.id.tvUserId);
		lvProfile = (ListView) home.findViewById(R.id.lvProfile); 
		llHideProfile = (LinearLayout) home.findViewById(R.id.llHideProfile); 
		llHideProfile.setOnClickListener(this);

		View footer = LayoutInflater.from(getActivity())
				.inflate(R.layout.footer_contact_us, null);
		footer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						ContactWayActivity.class));
			}
		});
		lvProfile.addFooterView(footer);

		profileList = new ArrayList<ProfileModel.ProfileItem>();
		profileAdapter = new ProfileHomeAdapter(getActivity(), profileList);
		lvProfile.setAdapter(profileAdapter);
		lvProfile.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer is added after the items, so its position equals the item count and
				// it has its own click listener.
				if (position == profileList.size())
					return;

				TextView tView = (TextView) view
						.findViewById(R.id.tvProfileItemName);
				Intent intent = new Intent();
				boolean needResult = false;
				int requestCode = -1;
				// Only the entry labelled "设置" is started for a result with
				// LoginActivity.LOGIN_REQUESTCODE; all others are started without one and with
				// request code -1.
				if (tView.getText().toString().equals("设置")) {
					needResult = true;
					requestCode = LoginActivity.LOGIN_REQUESTCODE;
				}
				Jump2Page.startActivity(
						((ProfileModel.ProfileItem) tView.getTag()).app_page_id,
						getActivity(), intent, needResult, requestCode);
			}
		});

		llAccount.setOnClickListener(this);

	}

	/**
	 * Runs once, from the first home response, after isWaimai is known; builds the list and
	 * adapter, the scroll and item listeners, both headers, the loading footer and the banner
	 * thread.
	 */
	private void initGrid() {
		hasInit = true;

		list = new ArrayList<OrderListModel.Order>();

		adapter = new HomeGridAdapter(getActivity(), list, isWaimai);

		gvHome.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With the first row at the top and at least five items, the sticky bars are
				// hidden because header one shows the same content; otherwise the bars show and
				// the headers follow the five-item rule.
				if (firstVisibleItem < 1 && list.size() >= 5) {
					rlToKf.setVisibility(View.GONE);
					llFilter.setVisibility(View.GONE);
					llTips.setVisibility(View.GONE);
				} else {
					rlToKf.setVisibility(View.VISIBLE);
					llFilter.setVisibility(View.VISIBLE);
					llTips.setVisibility(View.VISIBLE);
					try {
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

				// Infinite scroll: when the last visible row reaches totalItemCount, the next page
				// is requested; onLoading and noData keep this from firing again until the
				// response or failure arrives.
				if (list.size() != 0 && !onLoading && !noData) {
					if (firstVisibleItem + visibleItemCount == totalItemCount) {

						onLoading = true;

						page = page + 1;
						getOrderData();
					}
				}

			}
		});
		gvHome.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The order comes from the tag on the cell's tvAmount view; a missing view or
					// tag throws and is only logged.
					OrderListModel.Order tagOrder = (OrderListModel.Order) view
							.findViewById(R.id.tvAmount).getTag();
					tagOrder.isCheck = true;
					Intent intent = new Intent();
					// Group campaign wins over flash sale, which wins over the plain detail
					// screen; all three receive the same extras.
					if (tagOrder.is_group_campaign) {
						intent.setClass(getActivity(),
								GroupDetailActivity.class);
					} else if (tagOrder.is_flash_sale) {
						intent.setClass(getActivity(),
								SaleDetailActivity.class);
					} else {
						intent.setClass(getActivity(),
								OrderDetailActivity.class);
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

		// Header one holds the banner pager and the four menu entries, whose clicks reach onClick
		// and then menuClick through their tags.
		View headerOne = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_header, null);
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

		gvHome.addHeaderView(headerOne);

		View headerTwo = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_section_activity, null);
		llHeaderTwo = (LinearLayout) headerTwo.findViewById(R.id.llHeaderTwo);
		tvHeaderOrderType = (TextView) headerTwo
				.findViewById(R.id.tvHeaderOrderType);
		tvHeaderTips = (TextView) headerTwo.findViewById(R.id.tvHeaderTips);
		tvHeaderShopClosed = (TextView) headerTwo
				.findViewById(R.id.tvHeaderShopClosed);
		gvHome.addHeaderView(headerTwo);

		View footer = LayoutInflater.from(getActivity()).inflate(
				R.layout.footer_view, null);
		progress_bar = (ProgressBar) footer.findViewById(R.id.progress_bar);
		description = (TextView) footer.findViewById(R.id.description);

		gvHome.addFooterView(footer);
		gvHome.setAdapter(adapter);

		// The banner height is taken from the first element Utils.getDensity returns.
		bannerPager.getLayoutParams().height = Utils
				.getDensity(getActivity())[0];
		advPics = new ArrayList<View>();

		// onDestroy nulls bThread, so a fresh thread is started here or in onResume when none is
		// running.
		if (bThread == null) {
			bThread = new BannerThread();
			bThread.start();
		}
	}

	/**
	 * Fills the profile header from the stored account or a logged-out placeholder; called on each
	 * resume so login changes show up.
	 */
	private void initAccount() { 
		// 判断是否在线 获取账户信息
		tvUserId.setVisibility(View.GONE);
		if (PrefController.getAccount() != null) {
			ImageLoader.getInstance().displayImage(
					PrefController.getAccount().getAvatar(), civAvatar,
					Utils.getImageOptions(R.drawable.xt_ico27));
		
			String nickName = PrefController.getAccount().getNickname();
			
			// A nickname recognised as a phone number keeps its first three characters and
			// everything from index 9; for an 11-character value "12345678901" the label reads
			// "123***01".
			if (StringHelper.getInstance().isPhoneNumber(nickName, true))
				nickName = nickName.substring(0, 3) + "***"
						+ nickName.substring(9, nickName.length());
			tvName.setText(nickName);
			tvUserId.setText(PrefController.getAccount().getCustomer_id());
		} else {
			// Logged out: placeholder avatar and a login prompt.
			civAvatar.setImageResource(R.drawable.profile_avatar);

			tvName.setText("请登录");
		}
	}

	/**
	 * Applies a parsed home response: sets isWaimai, builds the grid on first use, picks the cart
	 * and labels, requests the filter header and current product page, then fills the menus and
	 * banner from the named regions.
	 */
	private void initBannerData() {
		try {
			if (hModel.getMain_business().equals("0"))
				isWaimai = false;
			else
				isWaimai = true;
			// The grid is built only here, after isWaimai is known, so the adapter is created with
			// the right mode.
			if (!hasInit)
				initGrid();
			adapter.isWaimai = isWaimai;

			saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController
					.getOrderCar();

			if (isWaimai) {
				tvOrderType.setText("外卖");
				tvHeaderOrderType.setText("外卖");
			} else {
				tvOrderType.setText("点餐");
				tvHeaderOrderType.setText("点餐");
			}

			// Filter header and products are requested after isWaimai is set because it selects
			// both endpoints.
			getFilterData();
			getOrderData();

		} catch (Exception e) {
			// A failure here, such as a missing main_business, is logged and the region loop below
			// still runs.
			e.printStackTrace();
		}

		// Regions are matched by name prefix: "icon_nav" fills the four menu slots and
		// "top_banner" rebuilds the banner; other regions are ignored.
		for (final HomeModel.Region region : hModel.getRegions()) {

			if (region.name.startsWith("icon_nav")) {
				// 换店后新首页不足四项时，空出的入口不留上一家店的
				for (ImageView icon : new ImageView[] { ivOne, ivTwo, ivThree, ivFour })
					ImageLoader.getInstance().displayImage(null, icon);
				for (TextView label : new TextView[] { tvOne, tvTwo, tvThree, tvFour })
					label.setText("");
				for (View menu : new View[] { llMenuOne, llMenuTwo, llMenuThree, llMenuFour })
					menu.setTag(null);
				// Component index i fills slot i + 1; components after the fourth are skipped, and
				// each slot's tag holds its component for menuClick.
				for (int i = 0; i < region.components.size(); i++) {
					HomeModel.Region.Component component = region.components
							.get(i);

					try {

						if (i == 0) {
							ImageLoader.getInstance().displayImage(
									component.image, ivOne);
							tvOne.setText(component.title);
							llMenuOne.setTag(component);
						} else if (i == 1) {
							ImageLoader.getInstance().displayImage(
									component.image, ivTwo);
							tvTwo.setText(component.title);
							llMenuTwo.setTag(component);
						} else if (i == 2) {
							ImageLoader.getInstance().displayImage(
									component.image, ivThree);
							tvThree.setText(component.title);
							llMenuThree.setTag(component);
						} else if (i == 3) {
							ImageLoader.getInstance().displayImage(
									component.image, ivFour);
							tvFour.setText(component.title);
							llMenuFour.setTag(component);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (region.name.startsWith("top_banner")) {

				// Banner
				advPics.clear();

				// Each banner component becomes a rounded image view whose click follows the same
				// three routes as menuClick, except that the "5-3-3-1" route also sets chooseNum
				// to 0 on the new order.
				for (final HomeModel.Region.Component bannerCompontent : region.components) {

					RoundedImageView iView = new RoundedImageView(
							getActivity());
					iView.setCornerRadiusDimen(R.dimen.margin_6);
					iView.setTag(bannerCompontent.image);
					iView.setScaleType(ScaleType.CENTER_CROP);
					ImageLoader.getInstance().displayImage(
							bannerCompontent.image, iView,
							Utils.getImageOptions(R.drawable.default300));
					iView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							
							 // An app_page_id beginning with "http" is opened as a URI with
							 // ACTION_VIEW rather than through Jump2Page.
							 if (bannerCompontent.app_page_id.startsWith("http")) {
						            String url = bannerCompontent.app_page_id;
						            intent = new Intent(Intent.ACTION_VIEW);
						            intent.setData(Uri.parse(url));
						            startActivity(intent); 
						    }else if(bannerCompontent.app_page_id.equals("5-3-3-1")){
						    	OrderListModel.Order order = new OrderListModel().new Order();
								order.product_id = bannerCompontent.entity_id;
								order.chooseNum = 0;
								intent.putExtra("order", order);
								Jump2Page.startActivity(bannerCompontent.app_page_id, getActivity(), intent, false, 0);
						    }else{
								intent.putExtra("entityId", bannerCompontent.entity_id);
								Jump2Page.startActivity(bannerCompontent.app_page_id, getActivity(), intent, false, 0);
						    }
						}  
					});

					advPics.add(iView);
				}

				// A new adapter replaces the old one so the pager shows exactly the views just
				// built.
				advAdapter = new AdvAdapter(advPics);
				bannerPager.setAdapter(advAdapter);
			}
		}
	}

	/**
	 * Routes a menu component by app_page_id: "http" prefixes open as a URI, "5-3-3-1" passes a
	 * new order carrying entity_id as product_id, "30-1" dials the shop phone from globalModel,
	 * and anything else passes entity_id to Jump2Page.
	 */
	private void menuClick(HomeModel.Region.Component component) {
		if (component == null) return; // 首页数据未返回，或导航不足四项
		Intent intent = new Intent();
		 if (component.app_page_id.startsWith("http")) {
	            String url = component.app_page_id;
	            intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse(url));
	            startActivity(intent); 
	    }else if(component.app_page_id.equals("5-3-3-1")){
	    	OrderListModel.Order order = new OrderListModel().new Order();
			order.product_id = component.entity_id;
			intent.putExtra("order", order);
			Jump2Page.startActivity(component.app_page_id, getActivity(), intent, false, 0);
	    }else if(component.app_page_id.equals("30-1")){
	    	// If global data has not arrived, globalModel is null and the exception is logged
	    	// instead of dialling.
	    	try {
				Intent intentPhone = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + globalModel.getShop_phone()));
				intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentPhone);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }else{
			intent.putExtra("entityId", component.entity_id);
			Jump2Page.startActivity(component.app_page_id, getActivity(), intent, false, 0);
	    }
	}

	@Override
	public void showSpecsDialog(final OrderListModel.Order order) {
		chooseSpecs = new HashMap<Integer, Integer>();
		tagOrder = order;
		tagOrder.chooseNum = 1;
		llSpecs.removeAllViews();
		for (int i = 0; i < tagOrder.specs.size(); i++) {

			final int k = i;
			SpecificationModel.Specs specs = tagOrder.specs.get(i);
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.choose_specification_tag, null);
			((TextView) view.findViewById(R.id.tvChooseTitle))
					.setText(specs.name);

			LineBreakLayout lblChoose = (LineBreakLayout) view
					.findViewById(R.id.lblChoose);
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			for (final SpecificationModel.Specs.Option opt : specs.options) {
				// 初始化specification

				LinearLayout lLayout = (LinearLayout) inflater.inflate(
						R.layout.specs_item, null);
				TextView tView = (TextView) lLayout
						.findViewById(R.id.tvSpecsName);
				// Names longer than 12 characters are cut to their first 12 followed by "..."; a
				// 15-character name shows as 12 characters plus "...".
				tView.setText(opt.name.length() > 12 ? opt.name.substring(0, 12)
						+ "..." : opt.name);
				// Selected chips get the radio background and colour E; unselected ones use B4
				// when available and B2 when not, and unavailable chips are disabled.
				tView.setBackgroundResource(opt.selected ? R.drawable.radiobutton_bg
						: R.drawable.edit_gray);
				tView.setTextColor(opt.selected ? ResLoader.getColor(R.color.E)
						: opt.available ? ResLoader.getColor(R.color.B4)
								: ResLoader.getColor(R.color.B2));
				lLayout.setTag(opt);
				if (!opt.available) {
					lLayout.setEnabled(false);
				} else {
					lLayout.setEnabled(true);
				}
				lLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 规格按钮 未选中则加入选中的规格 已选中则取消所选
						SpecificationModel.Specs.Option opt = (SpecificationModel.Specs.Option) v
								.getTag();
						// Tapping a selected option sends -1 to clear that row; any other tap
						// sends the option_id to choose it.
						if (opt.selected)
							showDialog(new int[] { k, -1 }, null);
						else
							showDialog(new int[] { k, opt.option_id }, null);
					}
				});
				lblChoose.addView(lLayout);
			}

			llSpecs.addView(view);
		}

		// Confirm checks this many rows, so it must match the rows just built.
		specsSize = order.specs.size();
		specsDialog.show();
	}

	@Override
	public void showDialog(Object obj, Object otr) {
		if (obj instanceof int[]) {
			// 判断是否已选中 选中则取消所选 未选中则加入选中里
			if (chooseSpecs.get(((int[]) obj)[0]) == null
					|| chooseSpecs.get(((int[]) obj)[0]) != ((int[]) obj)[1]) {
				if (((int[]) obj)[1] == -1) {
					if (chooseSpecs.get(((int[]) obj)[0]) == null)
						return;
					// Integer against int compares by value here because the map value is unboxed.
					chooseSpecs.remove(((int[]) obj)[0]);
				} else
					chooseSpecs.put(((int[]) obj)[0], ((int[]) obj)[1]);

				// Choices are joined as comma-separated option ids in HashMap iteration order;
				// rows 0 and 1 holding 12 and 7 give "12,7" or "7,12", and the trailing comma is
				// trimmed.
				String optionIds = "";
				Iterator<Entry<Integer, Integer>> it = chooseSpecs.entrySet()
						.iterator();
				while (it.hasNext()) {
					Entry<Integer, Integer> entry = it.next();
					optionIds = optionIds + String.valueOf(entry.getValue())
							+ ",";
				}
				if (!StringUtils.isEmpty(optionIds))
					optionIds = optionIds.substring(0,
							optionIds.lastIndexOf(","));

				// With no choices left, the map is reset and the full spec list is requested (type
				// 5); otherwise availability for the chosen ids is requested (type 7).
				if (StringUtils.isEmpty(optionIds)) {
					// 重新加载所有规格按钮
					chooseSpecs = new HashMap<Integer, Integer>();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("product_id", tagOrder.product_id);
					HttpRequestClient.doPost(getActivity(),
							"http://api.shop.example/merchants/api/front/1.9/products/specs", params,
							this, 5);
				} else {
					// 请求规格按钮不可选的状态
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("product_id", tagOrder.product_id);
					params.put("option_ids", optionIds);
					HttpRequestClient
							.doPost(getActivity(),
									"http://api.shop.example/merchants/api/front/1.9/products/specs/available",
									params, this, 7);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (RETURN_TOP) {
			RETURN_TOP = false;
			gvHome.postDelayed(new Runnable() {

				@Override
				public void run() {
					gvHome.setSelection(0);
				}
			}, 200);
		}
		getGlobal();
		initAccount();
		if (hasInit)
			adapter.notifyDataSetChanged();
		isContinue = true;
		threadRun = true;
		if (bThread == null) {
			bThread = new BannerThread();
			bThread.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		threadRun = false;
		isContinue = false;
		bThread = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		isContinue = false;
	}

	/**
	 * Requests global shop info as type 10, but only when a user location is known.
	 */
	private void getGlobal() {
		if (BeautyApplication.getUserLocation() != null)
			HttpRequestClient.getGlobal(getActivity(), this, 10);
	}

	/**
	 * Requests the home layout for the default shop as type 0; its response drives initBannerData.
	 */
	private void getResponse() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
		HttpRequestClient.doPost(getActivity(),
				"http://api.shop.example/merchants/api/front/1.9/", params, this,
				0);
	}

	/**
	 * Requests the filter header as type 1 from the takeaway or meal endpoint according to
	 * isWaimai.
	 */
	private void getFilterData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
		HttpRequestClient.doPost(getActivity(),isWaimai ? "http://api.shop.example/merchants/api/front/1.9/takeaways/products/header" : "http://api.shop.example/merchants/api/front/1.9/meals/products/header",params, this,1);
	}

	/**
	 * Requests one product page as type 2 with the default shop, current page and any chosen
	 * filters.
	 */
	private void getOrderData() {
		Map<String, Object> params = new HashMap<String, Object>();

		// Keys 1 to 3 are the three tabs; an unset tab returns null and the resulting exception is
		// caught, so that filter is simply left out. With only a price filter chosen, one filter
		// pair is sent plus shop_id and page.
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
		HttpRequestClient.doPost(getActivity(), isWaimai ? "http://api.shop.example/merchants/api/front/1.9/takeaways/products" : "http://api.shop.example/merchants/api/front/1.9/meals/products", params,this, 2);
	}

	// 轮播下标循环
	private void whatOption() {
		try {
			// Advances the banner index and wraps past the last page; with three banners the index
			// goes 0, 1, 2, 0.
			what.incrementAndGet();
			if (what.get() > advPics.size() - 1) {
				what.getAndAdd(-advPics.size());
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Hides the spinner panel with the same slide-out animation vEmpt uses.
	 */
	public void hideShops() {
		llSpinner.setVisibility(View.GONE);
		llSpinner.startAnimation(hideProfile);
	}

	/**
	 * Reloads after the shop changes: rereads shop location and the matching cart, redraws, resets
	 * paging, scrolls to the top after 200 ms and requests home and global data again.
	 */
	public void refreshData(ShopLocationModel.ShopInfo info) {

		locationModel = PrefController.getShopLocation(); 
		saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
		
		adapter.notifyDataSetChanged();

		page = 1;

		gvHome.postDelayed(new Runnable() {

			@Override
			public void run() {
				gvHome.setSelection(0);
			}
		}, 200);

		getResponse();
		getGlobal();
	}

	/**
	 * Places a 40 by 40 dp circle inside rlEmpty at start[0] and start[1] less Utils.px2dip(120f);
	 * synchronized on the fragment.
	 */
	public synchronized void startAnimForView(View view, int[] start,View endView) {
		CircleImageView civCircle = (CircleImageView) LayoutInflater.from(getActivity())
				.inflate(R.layout.round_do, null);
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(Utils.dip2px(40f), Utils.dip2px(40f));
		params.leftMargin = start[0];
		params.topMargin = start[1] - Utils.px2dip(120f);
		civCircle.setLayoutParams(params);
		civCircle.setImageResource(R.color.A1);
		rlEmpty.addView(civCircle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vEmpt:
			llSpinner.setVisibility(View.GONE);
			llSpinner.startAnimation(hideProfile);
			break;
		case R.id.llOrderCar:
			startActivity(new Intent(getActivity(), OrderCarActivity.class)
					.putExtra("isWaimai", isWaimai));
			break;
		// Tab 1 shows category filters, tab 2 other filters and tab 3 price ranges; if the filter
		// header has not arrived, getFilters throws and is logged while showFilter stays set.
		case R.id.llType:
			try {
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
			getGlobal();
			break;
		case R.id.llAccount:
			if (PrefController.getAccount() == null) 
				startActivity(new Intent(getActivity(), LoginActivity.class));
		
			else 
				startActivity(new Intent(getActivity(), PersonalDetailActivity.class));
			break;
		// Quantity never drops below 1 through this button.
		case R.id.ivMinus:
			if (tagOrder.chooseNum > 1) {
				tagOrder.chooseNum--;
				tvChooseNum.setText("" + tagOrder.chooseNum);
			}
			break;
		case R.id.ivPlus:
			tagOrder.chooseNum++;
			tvChooseNum.setText("" + tagOrder.chooseNum);
			break;
		// Confirm: reloads the cart, refuses until every spec row has a choice, then merges the
		// product into the cart and saves it.
		case R.id.rlConfirm:
			saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();

			// 如果规格未选择完毕则提示并返回
			for (int i = 0; i < specsSize; i++) {
				// The missing row's name is taken from specificationModel, or from the order's own
				// specs when that fails.
				if (chooseSpecs.get(i) == null) {
					try {
						ToastCtrl
								.getInstance()
								.showToast(
										Toast.LENGTH_SHORT,
										"请选择"
												+ specificationModel
														.getSpecs().get(i).name);
					} catch (Exception e) {
						try {
							ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
									"请选择" + tagOrder.specs.get(i).name);
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						e.printStackTrace();
					}
					return;
				}
			}

			// 加入购物车
			tagOrder.isCheck = true;
			// Lines are matched by product_sku_id; a cart line for that SKU with quantity 2 and a
			// confirm of 3 becomes 5 and takes the new price.
			boolean has = false;
			for (OrderListModel.Order order : saveOrders) {
				if (tagOrder.product_sku_id.equals(order.product_sku_id)) {
					has = true;
					order.chooseNum += tagOrder.chooseNum;
					order.product_sku_id = tagOrder.product_sku_id;
					order.app_price = tagOrder.app_price;
					if (isWaimai)
						PrefController.storageShoppingCar(saveOrders);
					else
						PrefController.storageOrderCar(saveOrders);
					break;
				}
			}

			// Otherwise the order object itself is appended and the cart written back to the store
			// for the current mode.
			if (!has) {
				saveOrders.add(tagOrder);
				if (isWaimai)
					PrefController.storageShoppingCar(saveOrders);
				else
					PrefController.storageOrderCar(saveOrders);
			}

			// Resets the shown quantity for the next time the dialog opens.
			tvChooseNum.setText("1");

			specsDialog.dismiss();

			break;
		// Each menu passes its tag, which stays null when its slot was not filled; menuClick
		// returns early for that.
		case R.id.llMenuOne:
			menuClick((HomeModel.Region.Component) v.getTag());
			break;
		case R.id.llMenuTwo:
			menuClick((HomeModel.Region.Component) v.getTag());
			break;
		case R.id.llMenuThree:
			menuClick((HomeModel.Region.Component) v.getTag());
			break;
		case R.id.llMenuFour:
			menuClick((HomeModel.Region.Component) v.getTag());
			break;
		case R.id.rlToKf:
			gvHome.smoothScrollToPosition(0);
			break;
		case R.id.vFilterEmpt:
			llFilterList.setVisibility(View.GONE);
			llFilterList.startAnimation(hideProfile);
			break;
		// Toggles the profile panel with the slide animations, tracking state in isProfile.
		case R.id.actionLeft:
			if(!isProfile){
				isProfile = true;
				llProfile.setVisibility(View.VISIBLE);				
				llProfile.startAnimation(showProfile);
			}else{
				isProfile = false;
				llProfile.setVisibility(View.GONE);				
				llProfile.startAnimation(hideProfile);
			}
			break;
		case R.id.actionCenter:
			// Request code 301 is handled in onActivityResult as a shop change.
			startActivityForResult(new Intent(getActivity(), ChooseAreaActivity.class), 301);
			break;
		case R.id.actionRight:
			// Dials the shop phone from globalModel; before global data arrives, globalModel is
			// null and the failure is logged.
			try {
				Intent intentPhone = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + globalModel.getShop_phone()));
				intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentPhone);
			} catch (Exception e) {
				e.printStackTrace();
			}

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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ActivityIntegrator.REQUEST_CODE) {
				String urlData = data.getStringExtra("result");
				// "000" opens search in code mode; a string outside the API prefix opens search
				// with that code when it is exactly 13 characters, otherwise shows an error toast;
				// a string inside the prefix is posted with MainActivity as callback.
				if (urlData.equals("000")) {
					startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("codeSearch",true).putExtra("isWaimai", isWaimai));
				} else if (!urlData.startsWith("http://api.shop.example/merchants/api/front/1.9/")) {
					if (urlData.length() == 13) {
						startActivity(
										new Intent(getActivity(),SearchActivity.class)
												.putExtra("codeSearch", true).putExtra("code",urlData).putExtra("isWaimai", isWaimai));
					} else 
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "您扫描的二维码有误:(");
				} else {
					HttpRequestClient.doPost(getActivity(), urlData, null, (MainActivity) getActivity(), 0);
				}
			} else if (requestCode == 301) {
				// The chosen ShopInfo comes under the "shop_id" extra and refreshes both this
				// fragment and MainActivity.
				try {
					refreshData((ShopLocationModel.ShopInfo) data.getSerializableExtra("shop_id")); 
					((MainActivity) getActivity()).refreshData((ShopLocationModel.ShopInfo) data.getSerializableExtra("shop_id"));
				} catch (Exception e) { 
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Checks out the cart; with no stored account it opens login for a result instead.
	 */
	private void sendRequest() {

		if (PrefController.getAccount() == null) {
			startActivityForResult(new Intent(getActivity(), LoginActivity.class),LoginActivity.LOGIN_REQUESTCODE); 
		} else {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("customer_id", PrefController.getAccount().getCustomer_id());
			params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);

			// Dine-in sends a stored unpaid meal_id when one exists for this shop plus an empty
			// comment; takeaway sends the order_id saved by an earlier checkout response.
			if (!isWaimai) {
				String meal_id = "";
				try { 
					meal_id = ((UnpaidMealModel) PrefController.loadObject("order_car", "order_car"+ PrefController.getShopLocation().getDefShop().shop_id)).getMeal_id();
				} catch (Exception e) { 
					e.printStackTrace();
				}
				if (!StringUtils.isEmpty(meal_id))
					params.put("meal_id", meal_id);
				params.put("comment", "");
			} else { 
				params.put("order_id", PrefController.loadParam("Waimai","order_id"));
			}

			String productArr = "";
			String quantityArr = "";

			// Only checked lines with a nonzero count are sent; two lines s1 × 2 and s2 × 1 give
			// product_sku_ids "s1,s2" and quantity "2,1".
			for (int i = 0; i < saveOrders.size(); i++) {
				OrderListModel.Order commitOrder = saveOrders.get(i);
				if (commitOrder.isCheck) {
					if (saveOrders.get(i).chooseNum != 0) {
						productArr = productArr + saveOrders.get(i).product_sku_id + ",";
						quantityArr = quantityArr + saveOrders.get(i).chooseNum + ",";
					}
				}
			}

			if (!StringUtils.isEmpty(productArr)) {
				productArr = productArr.substring(0, productArr.lastIndexOf(","));
				quantityArr = quantityArr.substring(0,quantityArr.lastIndexOf(","));
			}

			params.put("product_sku_ids", productArr);
			params.put("quantity", quantityArr);

			// Posted as type 3, to the takeaway checkout or meal order endpoint according to
			// isWaimai.
			HttpRequestClient.doPost(getActivity(),
					isWaimai ? "http://api.shop.example/merchants/api/front/1.9/customers/takeaway-orders/checkout" : "http://api.shop.example/merchants/api/front/1.9/meals/orders",
					params, this, 3);
		}

	}

	/**
	 * Toggles the filter panel; tapping any tab while it is open closes it and resets showFilter
	 * to 0, even when the tab differs from the one that opened it.
	 */
	private void resetFilter(List<FilterInFilter> filters) {
		try {
			if (llFilterList.getVisibility() == View.GONE) {
				lvFilteritems.setAdapter(new FilterAdapter(getActivity(), filters));
				llFilterList.setVisibility(View.VISIBLE);
				llFilterList.startAnimation(showProfile);
			}else {
				llFilterList.setVisibility(View.GONE);
				llFilterList.startAnimation(hideProfile);
				showFilter = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 每3秒切换一次轮播图
	private class BannerThread extends Thread {
		/**
		 * Each pass sends the current index to viewHandler and advances it only while not paused,
		 * then sleeps 3000 ms either way; the loop exits at the next check after threadRun turns
		 * false.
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
	 * Receives the banner index as msg.what and changes the pager page, so the background thread
	 * itself never touches the pager.
	 */
	@SuppressLint("HandlerLeak") private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				bannerPager.setCurrentItem(msg.what);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onHttpStart() {
	}

	@Override
	public <T> void processData(T paramObject, boolean paramBoolean, int type) {
		JSONObject jsonObject = Utils.toJson(paramObject);
		switch (type) {
		case 0:
			// A home response clears both paging flags and ends any refresh before rebuilding.
			onLoading = false;
			noData = false;
			if (onRefresh) {
				onRefresh = false;
				rvRefresh.finishRefreshing();
			}

			if (jsonObject != null) {
				// The raw JSON is stored through Utils.homeDBManager keyed by the default shop id
				// before parsing.
				Utils.homeDBManager.add(jsonObject.toString(), PrefController.getShopLocation().getDefShop().shop_id);
				hModel = gson.fromJson(jsonObject.toString(), HomeModel.class);
				initBannerData();
			}
			break;
		case 1:
			if (jsonObject != null) {
				Utils.filterDBManager.add(jsonObject.toString(), PrefController.getShopLocation().getDefShop().shop_id);
				takeOutHeaderModel = new Gson().fromJson(jsonObject.toString(), TakeOutHeaderModel.class);
			}
			break;
		case 2:
			if (onRefresh) {
				onRefresh = false;
				rvRefresh.finishRefreshing();
			}

			if (jsonObject != null) {
				// Only page 1 is stored and clears the list, so a refresh or filter change
				// replaces the items instead of appending.
				if (page == 1) {
					Utils.orderDBManager.add(jsonObject.toString(), PrefController.getShopLocation().getDefShop().shop_id);
					list.clear();
				}
				orderModel = new Gson().fromJson(jsonObject.toString(),
						OrderListModel.class);
				// An empty page sets noData and shows the "have none" footer, which stops the
				// scroll listener from requesting more.
				if (orderModel.getAddObj() == null || orderModel.getAddObj().size() == 0) {
					noData = true;
					onLoading = false;
					progress_bar.setVisibility(View.GONE);
					description.setText(ResLoader.getString(R.string.have_none));
					adapter.notifyDataSetChanged();
				} else {// 有数据
					noData = false;
					onLoading = false;
					rvRefresh.setVisibility(View.VISIBLE);
					list.addAll(orderModel.getAddObj());
					adapter.notifyDataSetChanged();
					// When the last visible position equals the item count, the footer says
					// nothing more; otherwise it shows the spinner and, on page 1 only, requests
					// page 2 at once, so a first load fetches two pages.
					if (gvHome.getLastVisiblePosition() == list
							.size()) {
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
					gvHome.postDelayed(new Runnable() {

						@Override
						public void run() {
							gvHome.setSelection(2);
						}
					}, 200);
				}
				// Same five-item rule as the scroll listener, applied right away so the layout is
				// correct before the user scrolls.
				if(list.size() < 5){
					llHeaderOne.setVisibility(View.GONE);
					llHeaderTwo.setVisibility(View.INVISIBLE);
					llFilter.setVisibility(View.VISIBLE);
					llTips.setVisibility(View.VISIBLE);
				}else{
					llHeaderOne.setVisibility(View.VISIBLE);
					llHeaderTwo.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 3:
			if (jsonObject != null) {
				try {
					if (jsonObject.getBoolean("success")) {
						// Takeaway success saves order_id in the "Waimai" preferences, where
						// sendRequest reads it, then opens page "7-6-2" with that id.
						if (isWaimai) {
							PrefController.sharedPref("Waimai")
									.edit()
									.putString("order_id",
											jsonObject.getString("order_id"))
									.commit();
							Intent intent = new Intent();
							intent.putExtra("order_id",
									jsonObject.getString("order_id"));
							intent.putExtra("from", 0);
							Jump2Page.startActivity("7-6-2", getActivity(),
									intent, false, 0);
						} else {
							// Dine-in success stores the unpaid meal under "order_car" plus the
							// shop id, empties the order cart and opens OrderAlertActivity with
							// meal_id as order_id.
							UnpaidMealModel unpaidMealModel = new UnpaidMealModel();
							unpaidMealModel.setMeal_id(jsonObject
									.getString("meal_id"));
							unpaidMealModel.setShop_name(jsonObject
									.getString("shop_name"));
							unpaidMealModel.setTable_name(jsonObject
									.getString("table_name"));
							PrefController.storageObject(unpaidMealModel,
									"order_car", "order_car"
											+ PrefController.getShopLocation()
													.getDefShop().shop_id);
							PrefController.clearOrderCar(); 
							Intent intent = new Intent(getActivity(),
									OrderAlertActivity.class);
							intent.putExtra("order_id",
									jsonObject.getString("meal_id"));
							startActivity(intent);
						}

					} else {
						if (!isWaimai) {
							// On MEAL_ALREADY_PAID the stored meal is removed, so the next
							// checkout is sent without a meal_id.
							if (jsonObject.getString("error_code").equals(
									"MEAL_ALREADY_PAID")) {
								ToastCtrl
										.getInstance()
										.showToast(
												Toast.LENGTH_SHORT,
												jsonObject
														.getString("error_message")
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
					}
				} catch (Exception e) { 
					e.printStackTrace();
				}
			}
			break;
		case 4:
			if (jsonObject != null) {
				// The SKU query result gives tagOrder its price and SKU id, which confirm uses to
				// merge cart lines.
				try {
					JSONObject obj = new JSONObject(jsonObject.toString());
					tagOrder.app_price = obj.getString("price");
					tagOrder.product_sku_id = obj.getString("product_sku_id");
				} catch (Exception e) { 
					e.printStackTrace();
				}
			}
			break;
		case 5:
			// Full spec list: rows are rebuilt exactly as in showSpecsDialog, specsSize is updated
			// and the dialog shown.
			if (jsonObject != null) {
				try {
					specificationModel = new Gson().fromJson(
							jsonObject.toString(), SpecificationModel.class);
					llSpecs.removeAllViews();
					for (int i = 0; i < specificationModel.getSpecs().size(); i++) {

						final int k = i;
						SpecificationModel.Specs specs = specificationModel
								.getSpecs().get(i);
						View view = LayoutInflater.from(getActivity())
								.inflate(R.layout.choose_specification_tag,
										null);
						((TextView) view.findViewById(R.id.tvChooseTitle))
								.setText(specs.name);

						LineBreakLayout lblChoose = (LineBreakLayout) view
								.findViewById(R.id.lblChoose);
						LayoutInflater inflater = LayoutInflater
								.from(getActivity());
						for (final SpecificationModel.Specs.Option opt : specs.options) {
							// 初始化specification

							LinearLayout lLayout = (LinearLayout) inflater
									.inflate(R.layout.specs_item, null);
							TextView tView = (TextView) lLayout
									.findViewById(R.id.tvSpecsName);
							tView.setText(opt.name.length() > 12 ? opt.name
									.substring(0, 12) + "..." : opt.name);
							tView.setBackgroundResource(opt.selected ? R.drawable.radiobutton_bg
									: R.drawable.edit_gray);
							tView.setTextColor(opt.selected ? ResLoader
									.getColor(R.color.E) : opt.available ? ResLoader
									.getColor(R.color.B4) : ResLoader
									.getColor(R.color.B2));
							lLayout.setTag(opt);
							if (!opt.available) {
								lLayout.setEnabled(false);
							} else {
								lLayout.setEnabled(true);
							}
							lLayout.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// 规格按钮 未选中则加入选中的规格 已选中则取消所选
									SpecificationModel.Specs.Option opt = (SpecificationModel.Specs.Option) v
											.getTag();
									if (opt.selected)
										showDialog(new int[] { k, -1 }, null);
									else
										showDialog(new int[] { k, opt.option_id },
												null);
								}
							});
							lblChoose.addView(lLayout);
						}

						llSpecs.addView(view);
					}

					specsSize = specificationModel.getSpecs().size();

					specsDialog.show();

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("product_id", tagOrder.product_id);
					params.put("product_sku_id", tagOrder.product_id);
					String optionIds = "";
					Iterator<Entry<Integer, Integer>> it = chooseSpecs
							.entrySet().iterator();
					while (it.hasNext()) {
						Entry<Integer, Integer> entry = it.next();
						String optionId = "" + entry.getValue();
						if (!StringUtils.isEmpty(optionId)) {
							optionIds = optionIds + entry.getValue() + ",";
						}
					}
					// The SKU query is sent only when chooseSpecs holds values at this point.
					if (!StringUtils.isEmpty(optionIds)) {
						optionIds = optionIds.substring(0,
								optionIds.lastIndexOf(","));
						params.put("option_ids", optionIds);
						HttpRequestClient
								.doPost(getActivity(),
										"http://api.shop.example/merchants/api/front/1.9/products/skus/query",
										params, this, 4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 6:
			try {
				if (jsonObject != null) {
					if (jsonObject.getBoolean("success")) {
						PrefController.sharedPref("Waimai").edit().putString("order_id", jsonObject.getString("order_id")).commit();
						Intent intent = new Intent();
						intent.putExtra("order_id", jsonObject.getString("order_id"));
						intent.putExtra("from", 0);
						// Like the takeaway checkout path, but Jump2Page is asked to start page
						// "7-6-2" for a result with request code 123.
						Jump2Page.startActivity("7-6-2", getActivity(),intent, true, 123);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 7:
			if (jsonObject != null) {
				try {
					// The availability reply is parsed by hand from the addObj array into spec
					// rows carrying available, name, option_id and selected for each option.
					JSONArray array = jsonObject.getJSONArray("addObj");
					List<SpecificationModel.Specs> list = new ArrayList<SpecificationModel.Specs>();
					for (int i = 0; i < array.length(); i++) {
						SpecificationModel.Specs specs = new SpecificationModel().new Specs();

						specs.name = array.getJSONObject(i).getString("name");

						List<SpecificationModel.Specs.Option> options = new ArrayList<SpecificationModel.Specs.Option>();

						JSONArray ar = array.getJSONObject(i).getJSONArray(
								"options");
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

					// Rows are rebuilt with the new availability while chooseSpecs is kept, so the
					// SKU query below uses the current choices.
					llSpecs.removeAllViews();

					for (int i = 0; i < list.size(); i++) {

						final int k = i;
						SpecificationModel.Specs specs = list.get(i);
						View view = LayoutInflater.from(getActivity())
								.inflate(R.layout.choose_specification_tag,
										null);
						((TextView) view.findViewById(R.id.tvChooseTitle))
								.setText(specs.name);

						LineBreakLayout lblChoose = (LineBreakLayout) view
								.findViewById(R.id.lblChoose);
						LayoutInflater inflater = LayoutInflater
								.from(getActivity());
						for (final SpecificationModel.Specs.Option opt : specs.options) {
							// 初始化specification

							LinearLayout lLayout = (LinearLayout) inflater
									.inflate(R.layout.specs_item, null);
							TextView tView = (TextView) lLayout
									.findViewById(R.id.tvSpecsName);
							tView.setText(opt.name.length() > 12 ? opt.name
									.substring(0, 12) + "..." : opt.name);
							tView.setBackgroundResource(opt.selected ? R.drawable.radiobutton_bg
									: R.drawable.edit_gray);
							tView.setTextColor(opt.selected ? ResLoader
									.getColor(R.color.E) : opt.available ? ResLoader
									.getColor(R.color.B4) : ResLoader
									.getColor(R.color.B2));
							lLayout.setTag(opt);
							if (!opt.available) {
								lLayout.setEnabled(false);
							} else {
								lLayout.setEnabled(true);
							}
							lLayout.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// 规格按钮 未选中则加入选中的规格 已选中则取消所选
									SpecificationModel.Specs.Option opt = (SpecificationModel.Specs.Option) v.getTag();
									if (opt.selected)
										showDialog(new int[] { k, -1 }, null);
									else
										showDialog(new int[] { k, opt.option_id },null);
								}
							});
							lblChoose.addView(lLayout);
						}

						llSpecs.addView(view);
					}

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("product_id", tagOrder.product_id);
					params.put("product_sku_id", tagOrder.product_id);
					String optionIds = "";
					Iterator<Entry<Integer, Integer>> it = chooseSpecs
							.entrySet().iterator();
					while (it.hasNext()) {
						Entry<Integer, Integer> entry = it.next();

						optionIds = optionIds + entry.getValue() + ",";
					}
					if (!StringUtils.isEmpty(optionIds)) {
						optionIds = optionIds.substring(0,
								optionIds.lastIndexOf(","));
						params.put("option_ids", optionIds);
						HttpRequestClient
								.doPost(getActivity(),
										"http://api.shop.example/merchants/api/front/1.9/products/skus/query",
										params, this, 4);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 10:
			// The raw JSON is stored through Utils.globalDBManager keyed by shop id before
			// parsing.
			if (jsonObject != null) {
				try { 
					Utils.globalDBManager.add(jsonObject.toString(), PrefController.getShopLocation().getDefShop().shop_id); 
					
					globalModel = new Gson().fromJson(jsonObject.toString(), GlobalModel.class);
					
					// is_closed is compared as the string "true"; both closed labels follow it,
					// and an empty notice shows "暂无提示" in both places.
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
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 11: 
			// Reparses the shop list and keeps the previous default shop when its shop_id is still
			// listed, otherwise the first shop; an empty list throws inside the try and nothing is
			// stored.
			try {
				ShopInfo defaultInfo = PrefController.getShopLocation().getDefShop();
				locationModel = new Gson().fromJson(jsonObject.toString(),ShopLocationModel.class);
				boolean has = false;
				for(ShopInfo info : locationModel.getAddObj()){
					if(info.shop_id.equals(defaultInfo.shop_id)){
						has = true;
						locationModel.setDefShop(info);
						break;
					}
				}
				if(!has)
					locationModel.setDefShop(locationModel.getAddObj().get(0));
				
				PrefController.storageShopLocation(locationModel); 
			} catch (Exception e) {
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onFinish(int type) {
		try {
			if (onRefresh) {
				onRefresh = false;
				rvRefresh.finishRefreshing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(int type) {
		// 这一页没有取到：滑到底部时重新加载
		if (type == 2) {
			// Page 3 failing drops page to 2, so the next scroll to the bottom asks for page 3
			// again; page 1 is never lowered.
			if (page > 1) {
				page--;
			}
			onLoading = false;
		}
	}
	
	

	@Override
	public boolean onBackPressed() { 
		return false;
	}
}
