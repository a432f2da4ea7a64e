/*
 * Shows a shop home screen: a grid of products with two header views (a rotating banner, four menu
 * icons, an ad image and three recommended products, then a row of category filters), plus a
 * loading footer. Three POST requests (home layout, filter header, product page) all report back
 * to processData, which tells them apart by the type codes 0, 1 and 2 and rebuilds the matching
 * part of the screen. A background BannerThread advances the banner index and hands each value to
 * viewHandler, which moves the pager. The filter row exists twice, once inside the grid header and
 * once as a floating bar shown after scrolling, and the two are kept scrolled and checked
 * together. The fields page, onLoading, noData and selFilter are shared by scrolling, filter taps,
 * refresh and the response handler to drive paging.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.home;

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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.home.AdvAdapter;
import com.lz.beauty.compare.shop.support.adapter.home.HomeGridAdapter;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.home.HomeModel;
import com.lz.beauty.compare.shop.support.model.home.HomeModel.RecommendProduct;
import com.lz.beauty.compare.shop.support.model.home.HomeModel.Region;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel.Order;
import com.lz.beauty.compare.shop.support.model.order.TakeOutHeaderModel;
import com.lz.beauty.compare.shop.support.model.order.TakeOutHeaderModel.Filter.FilterInFilter;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.GroupDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.SaleDetailActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.GridViewWithHeaderAndFooter;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView.PullToRefreshListener;
import com.lz.beauty.compare.shop.support.utils.widget.SyncHorizontalScrollView;
import com.lz.beauty.compare.shop.support.utils.widget.roundimg.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Title: 外卖 <br>
 */
public class HomeGuoRanFunFragment extends BackHandledFragment implements DataCallBack, OnClickListener {
	// 商家外卖（包括外卖和团购和闪购）
	private ViewPager bannerPager;
	private LinearLayout llOne;
	private LinearLayout llTwo;
	private LinearLayout llThree;
	private LinearLayout llFour;
	private ImageView ivOne;
	private ImageView ivTwo;
	private ImageView ivThree;
	private ImageView ivFour;
	private TextView tvOne;
	private TextView tvTwo;
	private TextView tvThree;
	private TextView tvFour;
	private RoundedImageView ivAdvertisement;
	private LinearLayout llBottomThree;
	private LinearLayout llProductOne;
	private LinearLayout llProductTwo;
	private LinearLayout llProductThree;

	private RoundedImageView ivProductOne;
	private RoundedImageView ivProductTwo;
	private RoundedImageView ivProductThree;

	private TextView tvProductNameOne;
	private TextView tvProductNameTwo;
	private TextView tvProductNameThree;

	private TextView tvProductAmounOne;
	private TextView tvProductAmounTwo;
	private TextView tvProductAmounThree;

	private SyncHorizontalScrollView hsvFilter;
	private RadioGroup rgFilter;
	private SyncHorizontalScrollView hsvFilterHome;
	private RadioGroup rgFilterHome;

	private Gson gson = new Gson();
	// 下拉刷新控件
	public static boolean RETURN_TOP = false;
	private RefreshableView rvRefresh;
	private boolean onRefresh = false;
	private boolean onLoading = false;
	private boolean noData = false;
	private ProgressBar progress_bar;
	private TextView description;

	// 首页
	private HomeModel hModel;

	// 外卖
	private TakeOutHeaderModel takeOutHeaderModel;
	private OrderListModel orderModel;
	private HomeGridAdapter adapter;
	private GridViewWithHeaderAndFooter gvHome;
	private List<Order> list;
	private int page = 1;

	/**
	 * Category filter whose name and value are added to each product request; null until the
	 * filter header has loaded, and reset to the first category whenever filters are rebuilt.
	 */
	private TakeOutHeaderModel.Filter.FilterInFilter selFilter;

	private View home;

	private List<View> advPics; // 幻灯片list
	private Thread bThread;
	private AdvAdapter advAdapter; // 轮播图适配器

	/**
	 * Written on the UI thread in onDestroy and read by BannerThread, hence volatile; clearing it
	 * ends the banner loop.
	 */
	private volatile boolean threadRun = true;
	/**
	 * Read by BannerThread each pass; rotation only advances while it is true.
	 */
	private volatile boolean isContinue = true;

	/**
	 * Banner page index, advanced by whatOption and sent to viewHandler by BannerThread.
	 */
	private AtomicInteger what = new AtomicInteger(0);

	private Handler handler = new Handler();

	/**
	 * Created with the no-argument constructor, so it runs messages on the looper of the thread
	 * that built the fragment; the banner thread sends the page index as msg.what and the pager is
	 * moved here rather than from that thread.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bannerPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		};
	};

	/**
	 * The inflated view is kept in home and reused; init and the three initial requests run only
	 * when MainActivity.newOnCreate is set, and the flag is cleared so a later view recreation
	 * does not wire the views or fetch again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (home == null)
			home = inflater.inflate(R.layout.fragment_home_fun, null);

		if (MainActivity.newOnCreate) {
			MainActivity.newOnCreate = false;

			init();

			getResponse();
			getFilterData();
			getOrderData();
		}

		return home;
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Finds the views, attaches the two headers and the footer to the grid in that order, and
	 * sizes the images. It then shows any cached home layout for the current shop before the
	 * network answers, and starts the banner thread once.
	 */
	private void init() {
		rvRefresh = (RefreshableView) home.findViewById(R.id.rvRefresh);
		gvHome = (GridViewWithHeaderAndFooter) home.findViewById(R.id.gvHome);
		hsvFilterHome = (SyncHorizontalScrollView) home.findViewById(R.id.hsvFilter);
		rgFilterHome = (RadioGroup) home.findViewById(R.id.rgFilter);

		rvRefresh.setOnRefreshListener(new PullToRefreshListener() {

			@Override
			public void onRefresh() {
				onRefresh = true;
				handler.post(new Runnable() {

					@Override
					public void run() {
						page = 1;
						getResponse();
						getFilterData();
						getOrderData();
						try {
							((MainActivity) getActivity()).getGlobal();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});

		View headerOne = LayoutInflater.from(getActivity()).inflate(R.layout.header_home_fun, null);
		bannerPager = (ViewPager) headerOne.findViewById(R.id.bannerPager);

		llOne = (LinearLayout) headerOne.findViewById(R.id.llOne);
		llTwo = (LinearLayout) headerOne.findViewById(R.id.llTwo);
		llThree = (LinearLayout) headerOne.findViewById(R.id.llThree);
		llFour = (LinearLayout) headerOne.findViewById(R.id.llFour);

		ivOne = (ImageView) headerOne.findViewById(R.id.ivOne);
		ivTwo = (ImageView) headerOne.findViewById(R.id.ivTwo);
		ivThree = (ImageView) headerOne.findViewById(R.id.ivThree);
		ivFour = (ImageView) headerOne.findViewById(R.id.ivFour);

		tvOne = (TextView) headerOne.findViewById(R.id.tvOne);
		tvTwo = (TextView) headerOne.findViewById(R.id.tvTwo);
		tvThree = (TextView) headerOne.findViewById(R.id.tvThree);
		tvFour = (TextView) headerOne.findViewById(R.id.tvFour);

		ivAdvertisement = (RoundedImageView) headerOne.findViewById(R.id.ivAdvertisement);

		llBottomThree = (LinearLayout) headerOne.findViewById(R.id.llBottomThree);

		llProductOne = (LinearLayout) headerOne.findViewById(R.id.llProductOne);
		llProductTwo = (LinearLayout) headerOne.findViewById(R.id.llProductTwo);
		llProductThree = (LinearLayout) headerOne.findViewById(R.id.llProductThree);

		ivProductOne = (RoundedImageView) headerOne.findViewById(R.id.ivProductOne);
		ivProductTwo = (RoundedImageView) headerOne.findViewById(R.id.ivProductTwo);
		ivProductThree = (RoundedImageView) headerOne.findViewById(R.id.ivProductThree);

		tvProductNameOne = (TextView) headerOne.findViewById(R.id.tvProductNameOne);
		tvProductAmounOne = (TextView) headerOne.findViewById(R.id.tvProductAmounOne);
		tvProductNameTwo = (TextView) headerOne.findViewById(R.id.tvProductNameTwo);
		tvProductAmounTwo = (TextView) headerOne.findViewById(R.id.tvProductAmountTwo);
		tvProductNameThree = (TextView) headerOne.findViewById(R.id.tvProductNameThree);
		tvProductAmounThree = (TextView) headerOne.findViewById(R.id.tvProductAmountThree);

		// Ad height keeps a 277:700 ratio of the first value from Utils.getDensity minus
		// dip2px(20); e.g. if that value is 1080 and dip2px(20) gives 40, the height is 277 * 1040
		// / 700 = 411. The product images get a third of the value minus dip2px(40), so three fit
		// across one row.
		ivAdvertisement.getLayoutParams().height = (int) (277.0F * (Utils.getDensity(getActivity())[0] - Utils.dip2px(20.0F)) / 700.0F);
		ivProductOne.getLayoutParams().height = (int) ((Utils.getDensity(getActivity())[0] - Utils.dip2px(40.0F)) / 3.0F);
		ivProductTwo.getLayoutParams().height = (int) ((Utils.getDensity(getActivity())[0] - Utils.dip2px(40.0F)) / 3.0F);
		ivProductThree.getLayoutParams().height = (int) ((Utils.getDensity(getActivity())[0] - Utils.dip2px(40.0F)) / 3.0F);

		llOne.setOnClickListener(this);
		llTwo.setOnClickListener(this);
		llThree.setOnClickListener(this);
		llFour.setOnClickListener(this);
		llProductOne.setOnClickListener(this);
		llProductTwo.setOnClickListener(this);
		llProductThree.setOnClickListener(this);
		ivAdvertisement.setOnClickListener(this);

		gvHome.addHeaderView(headerOne);

		View headerTwo = LayoutInflater.from(getActivity()).inflate(R.layout.fun_home_section, null);
		hsvFilter = (SyncHorizontalScrollView) headerTwo.findViewById(R.id.hsvFilter);
		rgFilter = (RadioGroup) headerTwo.findViewById(R.id.rgFilter);

		gvHome.addHeaderView(headerTwo);

		// Gridview footer
		View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view, null);
		progress_bar = (ProgressBar) footer.findViewById(R.id.progress_bar);
		description = (TextView) footer.findViewById(R.id.description);
		gvHome.addFooterView(footer);

		// Banner pages are filled in by initData; the list must exist before the cached layout is
		// applied below.
		advPics = new ArrayList<View>();

		// Each filter bar is registered with the other so that scrolling one scrolls its twin.
		hsvFilter.setScrollView(hsvFilterHome);
		hsvFilterHome.setScrollView(hsvFilter);

		list = new ArrayList<Order>();
		adapter = new HomeGridAdapter(getActivity(), list, true);
		gvHome.setAdapter(adapter);// 设置适配器
		// The scroll listener does two jobs: it shows the floating filter bar once the headers
		// scroll off, and it asks for the next page when the grid end is reached.
		gvHome.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// firstVisibleItem 0 is the first header; once it leaves the screen the floating
				// copy of the filters appears.
				if (firstVisibleItem > 0) {
					hsvFilterHome.setVisibility(View.VISIBLE);
				} else {
					hsvFilterHome.setVisibility(View.GONE);
				}

				// Example: firstVisibleItem 10 and visibleItemCount 6 give lastItem 16; with
				// totalItemCount 16 the last row is showing and the next page is requested.
				int lastItem = firstVisibleItem + visibleItemCount;

				// onLoading blocks repeated requests while one page is pending and is cleared in
				// processData type 2; noData stops paging after an empty page; an empty list means
				// the first page has not arrived yet.
				if (list.size() != 0 && !onLoading && !noData) {
					if (lastItem == totalItemCount) {
						onLoading = true;
						page++;
						getOrderData();
					}
				}
			}
		});

		// Opens the tapped product; the Order comes from the tag of the cell's tvAmount view.
		gvHome.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					// Any exception, such as a tapped view without that child or tag, is printed
					// and the tap does nothing.
					Order order = (Order) arg1.findViewById(R.id.tvAmount).getTag();
					order.isCheck = true;

					Intent intent = new Intent();
					// Group campaign is tested first, so an order flagged as both group and flash
					// sale opens the group page.
					if (order.is_group_campaign) {
						intent.setClass(getActivity(), GroupDetailActivity.class);
					} else if (order.is_flash_sale) {
						intent.setClass(getActivity(), SaleDetailActivity.class);
					} else {
						intent = new Intent(getActivity(), OrderDetailActivity.class);
					}

					intent.putExtra("order", order);
					intent.putExtra("from", 0);
					intent.putExtra("isWaimai", true);

					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		try {
			// The cached layout is read by the current shop's id; a parse failure leaves hModel
			// null so initData waits for the network response.
			String response = Utils.homeDBManager.getHomeResponse(PrefController.getShopLocation().getDefShop().shop_id);

			if (!StringUtils.isEmpty(response)) {
				hModel = gson.fromJson(response, HomeModel.class);
			}
		} catch (Exception e) {
			hModel = null;
			e.printStackTrace();
		}

		if (hModel != null) {
			initData();
		}

		// Banner height is 91/125 of the first value from Utils.getDensity; e.g. 1000 gives 728.
		bannerPager.getLayoutParams().height = (int) (91.0F * Utils.getDensity(getActivity())[0] / 125.0F);

		// bThread stays set after the first start, so later calls to init do not start a second
		// rotation thread.
		if (null == bThread) {
			bThread = new BannerThread();
			bThread.start();
		}
	}

	/**
	 * Requests the home layout for the selected shop; the answer arrives in processData as type 0.
	 */
	private void getResponse() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
		HttpRequestClient.doPost(getActivity(), "http://www.shop.example/merchants/api/front/1.9/", params, this, 0);
	}

	/**
	 * Requests the filter header; the answer arrives as type 1 and builds the category buttons.
	 */
	private void getFilterData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
		HttpRequestClient.doPost(getActivity(), "http://www.shop.example/merchants/api/front/1.9/takeaways/products/header", params, this, 1);
	}

	/**
	 * Requests one product page for the current page number and selected category; the answer
	 * arrives as type 2.
	 */
	private void getOrderData() {
		Map<String, Object> params = new HashMap<String, Object>();

		// Before the filter header loads, selFilter is null, the exception is caught and no filter
		// field is sent.
		for (int i = 1; i < 4; i++) {
			try {
				if (!StringUtils.isEmpty(selFilter.filter_value)) {

					params.put(selFilter.filter_name, selFilter.filter_value);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// shop_id and page are set after the filter fields and replace any filter entry that uses
		// the same key.
		params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);

		params.put("page", page);

		HttpRequestClient.doPost(getActivity(), "http://www.shop.example/merchants/api/front/1.9/takeaways/products", params, this, 2);

	}

	/**
	 * Same reload as pull-to-refresh: page goes back to 1 so the type 2 answer replaces the list
	 * instead of appending.
	 */
	@Override
	public void refreshData() {
		super.refreshData();
		page = 1;
		getResponse();
		getFilterData();
		getOrderData();
		try {
			((MainActivity) getActivity()).getGlobal();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds both filter rows from category_filters; an empty or missing list throws into the
	 * catch and leaves the old buttons and selection as they are.
	 */
	private void initFilterData() {
		try {
			List<FilterInFilter> typeList = takeOutHeaderModel.getFilters().category_filters;

			// The first category becomes selected, matching the button checked in addFilter for id
			// 0.
			selFilter = typeList.get(0);

			int i = 0;
			// Both groups are cleared first so a repeated header response does not append
			// duplicate buttons.
			rgFilter.removeAllViews();
			rgFilterHome.removeAllViews();
			for (FilterInFilter filterInFilter : typeList) {
				addFilter(rgFilter, filterInFilter, i);
				addFilter(rgFilterHome, filterInFilter, i++);
			}
			hsvFilter.scrollTo(0, 0);
			hsvFilterHome.scrollTo(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The id is the category's position, given to the matching buttons in both groups so a tap in
	 * either one can find and check its twin by id.
	 */
	private void addFilter(RadioGroup radioGroup, FilterInFilter filterInFilter, int id) {
		RadioButton rButton = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.radiobutton_filter, null);

		rButton.setText(filterInFilter.filter_text);
		rButton.setTag(filterInFilter);

		// Only the first button starts checked.
		if (id == 0) {
			rButton.setChecked(true);
		}

		rButton.setId(id);

		// A tap checks the same position in both groups, makes its tag the filter and reloads from
		// page 1.
		rButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((RadioButton) rgFilter.findViewById(v.getId())).setChecked(true);
				((RadioButton) rgFilterHome.findViewById(v.getId())).setChecked(true);
				selFilter = (FilterInFilter) v.getTag();
				page = 1;
				getOrderData();
			}
		});

		radioGroup.addView(rButton);
	}

	/**
	 * Moves the banner index forward and wraps it, then sleeps three seconds; with 3 banner pages
	 * the index goes 0, 1, 2, then 3 wraps back to 0.
	 */
	private void whatOption() {
		what.incrementAndGet();
		// Wrapping subtracts the page count rather than resetting, so the index goes back to the
		// start of the range.
		if (what.get() > (advPics.size() - 1)) {
			what.getAndAdd(-advPics.size());
		}
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Sends the current index to viewHandler, then advances it; the three-second sleep inside
	 * whatOption sets the rotation speed.
	 */
	private class BannerThread extends Thread {
		@Override
		public void run() {
			// Ends once onDestroy clears threadRun, after the current sleep finishes.
			while (threadRun) {
				if (isContinue) {
					viewHandler.sendEmptyMessage(what.get());
					whatOption();
				}
			}
		}
	}

	/**
	 * Applies hModel to the first header. Regions are matched by name prefix, and each region sits
	 * in its own try so a bad one does not stop the others.
	 */
	private void initData() {
		for (Region region : hModel.getRegions()) {
			try {
				// All four menu slots are hidden first and shown again only for components
				// present, so fewer than four components leaves the rest hidden and any past the
				// fourth are ignored.
				if (region.name.startsWith("icon_nav")) {
					llOne.setVisibility(View.GONE);
					llTwo.setVisibility(View.GONE);
					llThree.setVisibility(View.GONE);
					llFour.setVisibility(View.GONE);
					// Each slot keeps its component as its tag; onClick reads it back to open the
					// target.
					for (int i = 0; i < region.components.size(); i++) {
						Region.Component component = region.components.get(i);
						if (i == 0) {
							ImageLoader.getInstance().displayImage(component.image, ivOne);
							tvOne.setText(component.title);
							llOne.setTag(component);
							llOne.setVisibility(View.VISIBLE);
						} else if (i == 1) {
							ImageLoader.getInstance().displayImage(component.image, ivTwo);
							tvTwo.setText(component.title);
							llTwo.setTag(component);
							llTwo.setVisibility(View.VISIBLE);
						} else if (i == 2) {
							ImageLoader.getInstance().displayImage(component.image, ivThree);
							tvThree.setText(component.title);
							llThree.setTag(component);
							llThree.setVisibility(View.VISIBLE);
						} else if (i == 3) {
							ImageLoader.getInstance().displayImage(component.image, ivFour);
							tvFour.setText(component.title);
							llFour.setTag(component);
							llFour.setVisibility(View.VISIBLE);
						}
					}
				} else if (region.name.startsWith("top_banner")) {
					// The banner list is rebuilt and a new adapter set on every layout response,
					// so old pages do not pile up.
					advPics.clear();

					// The component is final so the click listener can read its page id and entity
					// id.
					for (final Region.Component bannerCompontent : region.components) {
						ImageView iView = new ImageView(getActivity());
						iView.setTag(bannerCompontent.image);
						iView.setScaleType(ScaleType.CENTER_CROP);
						ImageLoader.getInstance().displayImage(bannerCompontent.image, iView, Utils.getImageOptions(R.drawable.default300));

						iView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								// A page id beginning with http opens in a browser through
								// ACTION_VIEW; one fixed id sends an Order holding the entity id
								// as product_id; any other id passes entityId to Jump2Page.
								if (bannerCompontent.app_page_id.startsWith("http")) {
									String url = bannerCompontent.app_page_id;
									intent = new Intent("android.intent.action.VIEW");
									intent.setData(Uri.parse(url));
									startActivity(intent);
								} else if (bannerCompontent.app_page_id.equals("5-3-3-1")) {
									Order order = new OrderListModel().new Order();
									order.product_id = bannerCompontent.entity_id;
									intent.putExtra("order", order);

									Jump2Page.startActivity(bannerCompontent.app_page_id, getActivity(), intent, false, 0);
								} else {
									intent.putExtra("entityId", bannerCompontent.entity_id);
									Jump2Page.startActivity(bannerCompontent.app_page_id, getActivity(), intent, false, 0);
								}
							}
						});

						advPics.add(iView);
					}

					// A new adapter is set each time rather than refreshing the old one, because
					// the page list was replaced.
					advAdapter = new AdvAdapter(advPics);
					bannerPager.setAdapter(advAdapter);
				} else if (region.name.startsWith("body_ad_image")) {
					try {
						// A null or empty component list hides the ad; otherwise only the first
						// component is shown and stored as the click tag.
						if (region.components == null || region.components.size() == 0) {
							ivAdvertisement.setVisibility(View.GONE);
						} else {
							final Region.Component component = region.components.get(0);

							ImageLoader.getInstance().displayImage(component.image, ivAdvertisement, Utils.getImageOptions(R.drawable.default300));
							ivAdvertisement.setTag(component);
							ivAdvertisement.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Up to three recommended products fill the bottom row; the row is hidden when there are
		// none.
		if (hModel.getRecommend_products() == null || hModel.getRecommend_products().size() == 0) {
			llBottomThree.setVisibility(View.GONE);
		} else {
			llBottomThree.setVisibility(View.VISIBLE);
			// Index 0 and 1 map to the first two slots and every index from 2 up maps to the
			// third, so with five products the fifth is what the third slot ends up showing.
			for (int i = 0; i < hModel.getRecommend_products().size(); i++) {
				RecommendProduct product = hModel.getRecommend_products().get(i);
				// The product is also stored as the slot's tag, which productClick reads when the
				// slot is tapped.
				ImageLoader.getInstance().displayImage(product.image_url, i == 0 ? ivProductOne : (i == 1 ? ivProductTwo : ivProductThree),
						Utils.getImageOptions(R.drawable.default300));

				(i == 0 ? tvProductNameOne : (i == 1 ? tvProductNameTwo : tvProductNameThree)).setText(product.name);
				(i == 0 ? tvProductAmounOne : (i == 1 ? tvProductAmounTwo : tvProductAmounThree)).setText(product.app_price);

				(i == 0 ? llProductOne : (i == 1 ? llProductTwo : llProductThree)).setTag(product);
			}
		}
	}

	/**
	 * Opens whatever a menu icon or the ad image points to, with the same three branches as a
	 * banner tap; here the Order also has chooseNum set to 0.
	 */
	private void menuClick(Region.Component component) {
		Intent intent = new Intent();
		// A page id beginning with http is handed to any app that can view the URL.
		if (component.app_page_id.startsWith("http")) {
			String url = component.app_page_id;
			intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} else if (component.app_page_id.equals("5-3-3-1")) {
			Order order = new OrderListModel().new Order();
			order.product_id = component.entity_id;
			order.chooseNum = 0;
			intent.putExtra("order", order);

			Jump2Page.startActivity(component.app_page_id, getActivity(), intent, false, 0);
		} else {
			intent.putExtra("entityId", component.entity_id);
			Jump2Page.startActivity(component.app_page_id, getActivity(), intent, false, 0);
		}
	}

	/**
	 * Opens a recommended product by building an Order with only product_id and chooseNum filled
	 * in.
	 */
	private void productClick(RecommendProduct product) {
		Intent intent = new Intent();
		Order order = new OrderListModel().new Order();
		order.product_id = product.product_id;
		order.chooseNum = 0;
		intent.putExtra("order", order);
		// product_type "0" opens the order detail, "1" the sale detail, and any other value the
		// group detail page.
		startActivity(new Intent(getActivity(), product.product_type.equals("0") ? OrderDetailActivity.class
				: product.product_type.equals("1") ? SaleDetailActivity.class : GroupDetailActivity.class).putExtra("order", order));
	}

	/**
	 * Ends the banner loop; the thread exits after its current sleep.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Banner thread reads this flag on each loop pass.
		threadRun = false;
	}

	/**
	 * RETURN_TOP is a static one-shot flag: when set, it is cleared and the grid scrolls back to
	 * the top.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (RETURN_TOP) {
			RETURN_TOP = false;
			// The 200 ms delay lets the resumed grid lay out before the selection is set.
			gvHome.postDelayed(new Runnable() {
				@Override
				public void run() {
					gvHome.setSelection(0);
				}
			}, 200);
		}
	}

	@Override
	public void onHttpStart() {

	}

	/**
	 * All three requests report here. Type 0 is the home layout, 1 the filter header, 2 a product
	 * page. Responses that are not JSON become null and are ignored.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> void processData(T data, boolean isSuccess, int type) {
		// Utils.toJson turns the callback payload into a JSONObject.
		JSONObject response = Utils.toJson(data);

		switch (type) {
		// The layout is stored in the cache, then parsed and applied, so the next init can show it
		// without a network call.
		case 0:
			if (response == null)
				return;
			if (response != null) {
				try {
					Utils.homeDBManager.add(response.toString(), "1");

					hModel = gson.fromJson(response.toString(), HomeModel.class);

					initData();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		// The filter header is cached and parsed, and then the category buttons are rebuilt; this
		// also resets selFilter to the first category.
		case 1:
			if (response == null) {
				return;
			}

			if (response != null) {
				try {
					Utils.filterDBManager.add(response.toString(), "1");
					takeOutHeaderModel = new Gson().fromJson(response.toString(), TakeOutHeaderModel.class);
					initFilterData();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			break;
		// The refresh spinner is stopped first, even if the response turns out to be null.
		case 2:
			try {
				if (onRefresh) {
					onRefresh = false;
					rvRefresh.finishRefreshing();
				}

				if (response != null) {
					// Page 1 replaces the list and is the only page cached; later pages are
					// appended.
					if (page == 1) {
						Utils.orderDBManager.add(response.toString(), "1");
						list.clear();
					}
					orderModel = new Gson().fromJson(response.toString(), OrderListModel.class);

					// An empty page sets noData, which stops onScroll from asking for more, and
					// the footer shows the none string.
					if (orderModel.getAddObj() != null && orderModel.getAddObj().size() != 0) {
						noData = false;
						onLoading = false;
						rvRefresh.setVisibility(View.VISIBLE);
						list.addAll(orderModel.getAddObj());
						adapter.notifyDataSetChanged();
					} else {
						noData = true;
						onLoading = false;
						progress_bar.setVisibility(View.GONE);
						description.setText(ResLoader.getString(R.string.have_none));
						adapter.notifyDataSetChanged();

						return;
					}

					// When the last visible position equals the list size, the footer shows the
					// none string. Otherwise it keeps the spinner, and after page 1 it asks for
					// page 2 at once. Example: page 1 gives 10 items and the grid shows only 6, so
					// page becomes 2 and getOrderData runs.
					if (gvHome.getLastVisiblePosition() == list.size()) {
						progress_bar.setVisibility(View.GONE);
						description.setText(ResLoader.getString(R.string.have_none));
					} else {
						noData = false;
						progress_bar.setVisibility(View.VISIBLE);
						description.setText(ResLoader.getString(R.string.refreshing));
						if (page == 1) {
							page += 1;
							getOrderData();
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
	 * Runs after every request type and stops the pull-to-refresh animation; the try catches the
	 * case where init has not run and rvRefresh is still null.
	 */
	@Override
	public void onFinish(int type) {
		try {
			rvRefresh.finishRefreshing();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(int type) {

	}

	/**
	 * Menu icons and the ad image carry a Region.Component tag and recommended product slots a
	 * RecommendProduct tag, both set in initData.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llOne:
			menuClick((Region.Component) v.getTag());
			break;
		case R.id.llTwo:
			menuClick((Region.Component) v.getTag());
			break;
		case R.id.llThree:
			menuClick((Region.Component) v.getTag());
			break;
		case R.id.llFour:
			menuClick((Region.Component) v.getTag());
			break;
		case R.id.ivAdvertisement:
			menuClick((Region.Component) v.getTag());
			break;
		case R.id.llProductOne:
			// 推荐产品
			productClick((RecommendProduct) v.getTag());
			break;
		case R.id.llProductTwo:
			// 推荐产品
			productClick((RecommendProduct) v.getTag());
			break;
		case R.id.llProductThree:
			// 推荐产品
			productClick((RecommendProduct) v.getTag());
			break;
		}
	}
}
