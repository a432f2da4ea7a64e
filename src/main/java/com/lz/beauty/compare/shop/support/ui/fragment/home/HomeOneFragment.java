/*
 * Builds the home screen from a JSON layout of named regions. The screen has an auto-rotating
 * banner, four menu entries, four picture tiles and a four-tab category bar in a list header, and
 * a paged list of items below them. On first creation it shows the layout cached in the local
 * database, then requests a fresh one (type 0), which processData stores and hands to initData.
 * Category changes and scrolling to the bottom request item pages (type 1), which are appended to
 * the list shared with the adapter. A background thread posts banner indices to a main-thread
 * handler, and it is coordinated with lifecycle callbacks and touches through threadRun,
 * isContinue and the bThread reference.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.home.AdvAdapter;
import com.lz.beauty.compare.shop.support.adapter.home.HomeAdapter;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.home.HomeModel;
import com.lz.beauty.compare.shop.support.model.home.HomeModel.Region;
import com.lz.beauty.compare.shop.support.model.home.HomeModel.Region.Component;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel.Order;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView.PullToRefreshListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeOneFragment extends BackHandledFragment implements OnClickListener, DataCallBack {

	/**
	 * Root view of the fragment, inflated once and returned again whenever the view is recreated,
	 * so the views and listeners set up by init stay attached.
	 */
	private View home;

	// 自定义广告栏图片
	private List<View> advPics;
	// 广告栏适配器
	private AdvAdapter advAdapter;
	// 广告栏
	private ViewPager bannerPager;
	// 广告栏Thread
	private volatile Thread bThread;
	// 线程是否运行
	private volatile boolean threadRun = true;
	// 是否继续循环
	private volatile boolean isContinue = true;
	// 广告栏下标
	private AtomicInteger what = new AtomicInteger(0);

	private Handler handler = new Handler();
	private Gson gson = new Gson();

	// 首页所需控件
	private LinearLayout llMenuOne;
	private LinearLayout llMenuTwo;
	private LinearLayout llMenuThree;
	private LinearLayout llMenuFour;
	private ImageView ivPOne;
	private ImageView ivPTwo;
	private ImageView ivPThree;
	private ImageView ivPFour;
	private RadioGroup rgNavGroup;
	private RadioButton rbNavOne;
	private RadioButton rbNavTwo;
	private RadioButton rbNavThree;
	private RadioButton rbNavFour;

	private ListView lvHome;

	// 刷新工具
	private RefreshableView refreshableView;

	// 刷新标志
	private boolean onRefresh = false;
	// 加载标志
	private boolean onLoading = false;
	// 没有数据
	private boolean noData = false;

	// 列表数据
	private List<HomeModel.Region.Component> list;
	private HomeAdapter adapter;

	private HomeModel hModel;

	/**
	 * Category filter for item pages; when empty, loadNewsWithFilter leaves the parameter out of
	 * the request.
	 */
	private String filter_category_id = "";

	// 页数
	private int page = 1;

	private ProgressBar progress_bar;

	private TextView description;

	// 返回顶部
	private RelativeLayout rlReturnTop;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (home == null) {
			home = inflater.inflate(R.layout.fragment_home, null);
		}

		// Setup and the first request run only while the static flag is set, and the flag is
		// cleared first. A later onCreateView on the kept view tree therefore does not run init
		// again, which would inflate a second header and footer and register all listeners anew.
		if (MainActivity.newOnCreate) {
			MainActivity.newOnCreate = false;
			init();
			getResponse();
		}

		return home;
	}

	private void getResponse() {
		// Request code 0 marks the full layout request; the callbacks receive it as type, so
		// processData applies the reply as the whole home layout.
		HttpRequestClient.doPost(getActivity(), "http://www.shop.example/merchants/api/front/1.9/", null, this, 0);
	}

	private void init() {
		lvHome = (ListView) home.findViewById(R.id.lvHome);
		// 刷新
		refreshableView = (RefreshableView) home.findViewById(R.id.rvRefresh);
		// onRefresh is set before the first tab is checked, so the tab listener skips its own item
		// load. The full layout is reloaded instead, and processData or onFinish clears the flag
		// and ends the refresh animation.
		refreshableView.setOnRefreshListener(new PullToRefreshListener() {
			@Override
			public void onRefresh() {
				onRefresh = true;
				handler.post(new Runnable() {
					@Override
					public void run() {
						rbNavOne.setChecked(true);
						filter_category_id = "";
						getResponse();
					}
				});
			}
		});
		rlReturnTop = (RelativeLayout) home.findViewById(R.id.rlReturnTop);

		// 显示数据库中最新数据
		try {
			// The cached layout is stored under key "1" by processData; any failure to read or
			// parse leaves hModel null, so the header stays empty until the network reply arrives.
			hModel = gson.fromJson(Utils.homeDBManager.getHomeResponse(1 + ""), HomeModel.class);
		} catch (Exception e) {
			hModel = null;
			e.printStackTrace();
		}

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_one_header, null);

		advPics = new ArrayList<>();

		/************** 广告栏初始化 **************/

		bannerPager = (ViewPager) view.findViewById(R.id.bannerPager);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float width = dm.widthPixels;
		LayoutParams params = (LayoutParams) bannerPager.getLayoutParams();
		// Banner height follows a fixed 33:18 ratio of screen width, e.g. a 1080 px wide screen
		// gives 1080 * 18 / 33 = 589 px.
		params.height = (int) (width * 18 / 33);
		bannerPager.setLayoutParams(params);

		/************** menu **************/

		llMenuOne = (LinearLayout) view.findViewById(R.id.llMenuOne);
		llMenuTwo = (LinearLayout) view.findViewById(R.id.llMenuTwo);
		llMenuThree = (LinearLayout) view.findViewById(R.id.llMenuThree);
		llMenuFour = (LinearLayout) view.findViewById(R.id.llMenuFour);

		ivPOne = (ImageView) view.findViewById(R.id.ivPOne);
		ivPTwo = (ImageView) view.findViewById(R.id.ivPTwo);
		ivPThree = (ImageView) view.findViewById(R.id.ivPThree);
		ivPFour = (ImageView) view.findViewById(R.id.ivPFour);

		LayoutParams lpOne = (LayoutParams) ivPOne.getLayoutParams();
		// Each tile is half the screen wide, with height at 28/75 of that: 1080 px gives 540 * 28
		// / 75 = 201 px. One LayoutParams object is shared by all four tiles.
		lpOne.height = (int) ((width / 2) * 28 / 75);
		ivPOne.setLayoutParams(lpOne);
		ivPTwo.setLayoutParams(lpOne);
		ivPThree.setLayoutParams(lpOne);
		ivPFour.setLayoutParams(lpOne);

		ivPOne.setOnClickListener(this);
		ivPTwo.setOnClickListener(this);
		ivPThree.setOnClickListener(this);
		ivPFour.setOnClickListener(this);

		rgNavGroup = (RadioGroup) view.findViewById(R.id.rgNavGroup);
		rbNavOne = (RadioButton) view.findViewById(R.id.rbNavOne);
		rbNavTwo = (RadioButton) view.findViewById(R.id.rbNavTwo);
		rbNavThree = (RadioButton) view.findViewById(R.id.rbNavThree);
		rbNavFour = (RadioButton) view.findViewById(R.id.rbNavFour);

		rgNavGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// During a refresh the listener does nothing, because the refresh itself reloads
				// everything. Otherwise it restarts at page 1 with the category id that initData
				// stored as the button's tag, clears the old items and loads the first filtered
				// page.
				if (!onRefresh) {
					page = 1;
					filter_category_id = (String) group.findViewById(checkedId).getTag();
					list.clear();
					loadNewsWithFilter();
				}
			}
		});

		llMenuOne.setOnClickListener(this);
		llMenuTwo.setOnClickListener(this);
		llMenuThree.setOnClickListener(this);
		llMenuFour.setOnClickListener(this);

		// 返回顶部
		rlReturnTop.setOnClickListener(this);

		// 设置滚动适配器
		advAdapter = new AdvAdapter(advPics);
		bannerPager.setAdapter(advAdapter);

		bannerPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the rotating index in step with manual swipes, so automatic rotation
				// continues from the page the user chose.
				what.getAndSet(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		bannerPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching or dragging the banner pauses rotation; lifting the finger or any other
				// action resumes it. Returning false leaves the touch to the pager, so swiping
				// still works.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});

		// 开启广告栏线程
		if (bThread == null) {
			bThread = new BannerThread();
			bThread.start();
		}

		View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view, null);
		progress_bar = (ProgressBar) footerView.findViewById(R.id.progress_bar);
		description = (TextView) footerView.findViewById(R.id.description);

		list = new ArrayList<>();
		adapter = new HomeAdapter(getActivity(), list);

		// Header and footer are added before setAdapter, which older ListView versions require.
		lvHome.addHeaderView(view);
		lvHome.addFooterView(footerView);
		lvHome.setAdapter(adapter);

		// Cached data fills the header and list at once, before the network reply.
		if (hModel != null) {
			initData();
		}

		lvHome.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_TOUCH_SCROLL:
					scrollFlag = true;
					break;
				case SCROLL_STATE_IDLE:
					scrollFlag = false;
					// When scrolling stops at the bottom the return-to-top button appears; at the
					// top it is hidden. If the whole list fits on screen, both checks hold and the
					// second one hides it.
					if (lvHome.getLastVisiblePosition() == lvHome.getCount() - 1) {
						onScrollDirectionChanged(true);
					}
					if (lvHome.getFirstVisiblePosition() == 0) {
						onScrollDirectionChanged(false);
					}
					break;
				case SCROLL_STATE_FLING:
					scrollFlag = false;
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Endless loading: the total count includes header and footer, so this fires when
				// the footer becomes visible. onLoading blocks repeats until a reply or failure,
				// an empty list prevents loading before the first page, and noData stops it after
				// an empty page.
				if (list.size() != 0 && !onLoading && !noData) {
					if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
						page++;
						onLoading = true;
						loadNewsWithFilter();
					}
				}
				// Direction is tracked only while the finger drags. A growing first visible
				// position hides the button, a shrinking one shows it, and an unchanged position
				// returns early without updating the stored position.
				if (scrollFlag) {
					if (firstVisibleItem > lastVisibleItemPosition) {
						onScrollDirectionChanged(false);
					} else if (firstVisibleItem < lastVisibleItemPosition) {
						onScrollDirectionChanged(true);
					} else {
						return;
					}
					lastVisibleItemPosition = firstVisibleItem;
				}
			}
		});
	}

	/**
	 * A true argument shows the return-to-top button, false hides it.
	 */
	private void onScrollDirectionChanged(boolean isScrollToUp) {
		rlReturnTop.setVisibility(isScrollToUp ? View.VISIBLE : View.GONE);
	}

	/**
	 * State for the scroll listener: whether a finger drag is in progress, and the first visible
	 * row seen at the last direction change.
	 */
	private boolean scrollFlag = false;
	private int lastVisibleItemPosition = 0;

	/**
	 * Walks the layout regions by name and fills one header part for each known name; unknown
	 * names and "bottom_nav" are ignored. For menus and tabs, components past the fourth are
	 * skipped.
	 */
	private void initData() {
		// 初始化控件值
		for (final Region region : hModel.getRegions()) {
			switch (region.name) {
			case "top_banner":
				// 广告栏
				advPics.clear();
				for (final Component bannerCompontent : region.components) {
					ImageView iView = new ImageView(getActivity());
					iView.setTag(bannerCompontent.image);
					// 设置缩放类型
					iView.setScaleType(ScaleType.CENTER_CROP);
					// 设置图片
					ImageLoader.getInstance().displayImage(bannerCompontent.image, iView, Utils.getImageOptions(R.drawable.default300));
					iView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// Links starting with "http" open in an external viewer. Page
							// "5-3-3-1" gets the entity id wrapped as an Order's product_id, and
							// any other page gets it as "entityId" through Jump2Page.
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
					// 添加View
					advPics.add(iView);
				}

				advAdapter = new AdvAdapter(advPics);
				bannerPager.setAdapter(advAdapter);

				break;

			case "icon_nav":
				// Component position 0–3 selects which menu entry receives its image, title and
				// tag; the tag is read back by onClick.
				for (int i = 0; i < region.components.size(); i++) {
					Component iconNav = region.components.get(i);
					switch (i) {
					case 0:
						ImageLoader.getInstance().displayImage(iconNav.image, (ImageView) llMenuOne.findViewById(R.id.ivOne), Utils.getImageOptions(R.drawable.empty));
						((TextView) llMenuOne.findViewById(R.id.tvOne)).setText(iconNav.title);
						llMenuOne.setTag(iconNav);
						break;

					case 1:
						ImageLoader.getInstance().displayImage(iconNav.image, (ImageView) llMenuTwo.findViewById(R.id.ivTwo), Utils.getImageOptions(R.drawable.empty));
						((TextView) llMenuTwo.findViewById(R.id.tvTwo)).setText(iconNav.title);
						llMenuTwo.setTag(iconNav);
						break;
					case 2:
						ImageLoader.getInstance().displayImage(iconNav.image, (ImageView) llMenuThree.findViewById(R.id.ivThree), Utils.getImageOptions(R.drawable.empty));
						((TextView) llMenuThree.findViewById(R.id.tvThree)).setText(iconNav.title);
						llMenuThree.setTag(iconNav);
						break;
					case 3:
						ImageLoader.getInstance().displayImage(iconNav.image, (ImageView) llMenuFour.findViewById(R.id.ivFour), Utils.getImageOptions(R.drawable.empty));
						((TextView) llMenuFour.findViewById(R.id.tvFour)).setText(iconNav.title);
						llMenuFour.setTag(iconNav);
						break;

					default:
						break;
					}
				}

				break;

			case "image_list":
				// Exactly four components are read. With fewer, the missing index throws, the
				// exception is caught, and the tiles already set keep their new values while later
				// ones keep their old ones.
				try {
					initP(ivPOne, region.components.get(0));
					initP(ivPTwo, region.components.get(1));
					initP(ivPThree, region.components.get(2));
					initP(ivPFour, region.components.get(3));
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case "text_nav":
				for (int i = 0; i < region.components.size(); i++) {
					Component textNav = region.components.get(i);
					switch (i) {
					case 0:
						rbNavOne.setText(textNav.title);
						// The tag carries the category id that onCheckedChanged reads when this
						// tab is chosen.
						rbNavOne.setTag(textNav.filter_category_id);
						break;
					case 1:
						rbNavTwo.setText(textNav.title);
						rbNavTwo.setTag(textNav.filter_category_id);
						break;
					case 2:
						rbNavThree.setText(textNav.title);
						rbNavThree.setTag(textNav.filter_category_id);
						break;
					case 3:
						rbNavFour.setText(textNav.title);
						rbNavFour.setTag(textNav.filter_category_id);
						break;
					default:
						break;
					}
				}

				break;
			case "text_image_list":
				// This region's components replace the list content and act as page 1 of the
				// items.
				list.clear();
				list.addAll(region.components);
				adapter.notifyDataSetChanged();
				break;
			case "bottom_nav":
			default:
				break;
			}
		}
	}

	/**
	 * Stores the component as the view's tag so onClick can route the tap, and loads the component
	 * image with an empty placeholder.
	 */
	private void initP(ImageView iv, Component component) {
		iv.setTag(component);
		// 设置图片
		ImageLoader.getInstance().displayImage(component.image, iv, Utils.getImageOptions(R.drawable.empty));
	}

	private void loadNewsWithFilter() {
		Map<String, Object> postData = new HashMap<String, Object>();
		// Request code 1 marks an item page; the current page number is always sent, the filter
		// only when set.
		if (!StringUtils.isEmpty(filter_category_id)) {
			postData.put("filter_category_id", filter_category_id);
		}
		postData.put("page", page);
		HttpRequestClient.doPost(getActivity(), "http://www.shop.example/merchants/api/front/1.9/homepage-news", postData, this, 1);
	}

	/**
	 * Receives banner indices from the background thread and applies them on the handler's thread,
	 * because views may only be changed there.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bannerPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing bThread also ends the loop through its identity check, and lets onResume start
		// a new thread.
		threadRun = false;
		isContinue = false;
		bThread = null;
	}

	@Override
	public void onStop() {
		super.onStop();
		// The thread may still be inside its two-second sleep; it exits at the next loop check.
		threadRun = false;
		isContinue = false;
		bThread = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing only stops advancing; threadRun stays true, so the same thread continues once
		// isContinue is set again.
		isContinue = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both flags are restored before the null check, so a thread stopped in onStop or
		// onDestroy is replaced by a new running one.
		isContinue = true;
		threadRun = true;

		/** 重启广告栏线程 **/
		if (bThread == null) {
			bThread = new BannerThread();
			bThread.start();
		}
	}

	/**
	 * Advances the shared index and wraps it past the last page: with 3 pictures, 2 becomes 3,
	 * which is above 2, so 3 - 3 = 0. It then sleeps two seconds on the banner thread, and an
	 * interrupt only cuts the sleep short.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > (advPics.size() - 1)) {
			what.getAndAdd(-advPics.size());
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Each pass posts the current index and then advances it, so the first message shows the page
	 * already selected.
	 */
	private class BannerThread extends Thread {
		@Override
		public void run() {
			// 停止后又恢复时，旧线程让位给新线程
			while (threadRun && bThread == this) {
				if (isContinue) {
					viewHandler.sendEmptyMessage(what.get());
					whatOption();
				}
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Menu entries and tiles hold their component as a tag set by initData. If no layout was
		// applied the tag is null, and the resulting exception is caught inside menuClick.
		switch (v.getId()) {
		// 返回顶部
		case R.id.rlReturnTop:
			lvHome.smoothScrollToPosition(0);
			rlReturnTop.setVisibility(View.GONE);
			break;
		case R.id.llMenuOne:
			menuClick((HomeModel.Region.Component) llMenuOne.getTag());
			break;
		case R.id.llMenuTwo:
			menuClick((HomeModel.Region.Component) llMenuTwo.getTag());
			break;
		case R.id.llMenuThree:
			menuClick((HomeModel.Region.Component) llMenuThree.getTag());
			break;
		case R.id.llMenuFour:
			menuClick((HomeModel.Region.Component) llMenuFour.getTag());
			break;
		case R.id.ivPOne:
			menuClick((HomeModel.Region.Component) ivPOne.getTag());
			break;
		case R.id.ivPTwo:
			menuClick((HomeModel.Region.Component) ivPTwo.getTag());
			break;
		case R.id.ivPThree:
			menuClick((HomeModel.Region.Component) ivPThree.getTag());
			break;
		case R.id.ivPFour:
			menuClick((HomeModel.Region.Component) ivPFour.getTag());
			break;

		default:
			break;
		}
	}

	/**
	 * Every intent carries the entity id as "entity_id". Pages "5-3-1" and "5-3-0" switch the main
	 * tab instead of opening a page, "http" links replace the intent with a view intent, and the
	 * other cases match the banner routing. Any exception, such as a null tag, is caught and
	 * printed.
	 */
	private void menuClick(Component tag) {
		try {
			Intent intent = new Intent();
			intent.putExtra("entity_id", tag.entity_id);
			// 这两个页面切换到第二个标签
			if (tag.app_page_id.equals("5-3-1") || tag.app_page_id.equals("5-3-0")) {
				((MainActivity) getActivity()).setCurrentTab(1);
			} else if (tag.app_page_id.startsWith("http")) {
				String url = tag.app_page_id;
				intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} else if (tag.app_page_id.equals("5-3-3-1")) {
				Order order = new OrderListModel().new Order();
				order.product_id = tag.entity_id;
				intent.putExtra("order", order);
				Jump2Page.startActivity(tag.app_page_id, getActivity(), intent, false, 0);
			} else {
				intent.putExtra("entityId", tag.entity_id);
				Jump2Page.startActivity(tag.app_page_id, getActivity(), intent, false, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHttpStart() {

	}

	@Override
	public <T> void processData(T paramObject, boolean paramBoolean, int type) {
		// Type 0 replies are the full layout, and type 1 replies are a page of items in a "news"
		// array.
		JSONObject response = Utils.toJson(paramObject);
		switch (type) {
		case 0:
			onLoading = false;
			noData = false;
			// A layout reply resets paging: page 1, loading allowed again and the footer back to
			// its loading text.
			progress_bar.setVisibility(View.VISIBLE);
			description.setText(ResLoader.getString(R.string.refreshing));
			page = 1;
			if (onRefresh) {
				onRefresh = false;
				// 结束刷新
				refreshableView.finishRefreshing();
			}

			if (response != null) {
				// 存本地
				Utils.homeDBManager.add(response.toString(), 1 + "");
				hModel = gson.fromJson(response.toString(), HomeModel.class);
				initData();
			}
			break;

		case 1:
			onLoading = false;
			if (response != null) {
				try {
					// An empty page hides the spinner, shows the no-more text and sets noData,
					// which stops endless loading. The flag is cleared again by a later non-empty
					// page or by a layout reload.
					if (response.getJSONArray("news").length() == 0) {
						progress_bar.setVisibility(View.GONE);
						description.setText(ResLoader.getString(R.string.have_none));
						noData = true;
					} else {
						noData = false;
						for (int i = 0; i < response.getJSONArray("news").length(); i++) {
							// Elements are parsed one at a time and appended. A parse error stops
							// the remaining elements, but the items already added stay and the
							// catch prints it.
							Component component = gson.fromJson(response.getJSONArray("news").get(i).toString(), Component.class);
							list.add(component);
						}
					}
					adapter.notifyDataSetChanged();
				} catch (JsonSyntaxException | JSONException e) {
					e.printStackTrace();
				}
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onFinish(int type) {
		// Ends a pending pull-to-refresh for any request type, including requests whose
		// processData did not run.
		try {
			if (onRefresh) {
				onRefresh = false;
				// 结束刷新
				refreshableView.finishRefreshing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(int type) {
		// 下一页没有取到：滑到底部时重新加载
		if (type == 1) {
			// A failed item page rolls back the page increment made by the scroll listener, never
			// below 1. onLoading is cleared so the next scroll to the bottom can request that page
			// again.
			if (page > 1) {
				page--;
			}
			onLoading = false;
		}
	}
}
