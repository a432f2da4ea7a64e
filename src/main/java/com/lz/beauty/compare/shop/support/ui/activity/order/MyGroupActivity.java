/*
 * Shows the user's group-buy teams in a paged grid, filtered by one of three status tabs. Every
 * fetch goes through getResponse, which posts the current page and status with request code 0.
 * processData clears the list only when page is 1, so pull-to-refresh and tab changes reset page
 * to 1, while scrolling to the bottom increments it. The onLoading and noData flags gate the
 * scroll trigger, so only one next-page request starts at a time and none after an empty page.
 * onFailed rolls page back so that the next scroll asks for the same page again.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.order.MyGroupAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.profile.MyGroupModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.GridViewWithHeaderAndFooter;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyGroupActivity extends BaseActivity {
	// 下拉刷新布局
	private RefreshableView rvRefresh;
	// 数据显示区域
	private GridViewWithHeaderAndFooter gvMyGroup;
	// 标签布局
	private RadioGroup rgGroup;
	private List<MyGroupModel.GroupItem> list;
	private MyGroupAdapter adapter;
	private TextView description;
	private ProgressBar progress_bar;
	private MyGroupModel model;
	/**
	 * Created on the UI thread, so the refresh work posted to it runs there.
	 */
	private Handler handler = new Handler();
	private Gson gson = new Gson();
	/**
	 * Marks a pull-to-refresh in progress so onFinish knows to close the refresh header.
	 */
	private boolean onRefresh = false;
	/**
	 * Blocks further next-page requests until a reply or a failure clears it.
	 */
	private boolean onLoading = false;
	/**
	 * Set after a page comes back empty, stopping scroll loading until a non-empty page arrives.
	 */
	private boolean noData = false;
	// 页数
	private int page = 1;
	// 状态
	private int status = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_group);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.my_group);
		init();
		getResponse();
	}

	private void init() {
		rvRefresh = (RefreshableView) findViewById(R.id.rvRefresh);
		gvMyGroup = (GridViewWithHeaderAndFooter) findViewById(R.id.gvMyGroup);
		rvRefresh.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			
			@Override
			public void onRefresh() {
				onRefresh = true;
				// 处理刷新
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Refresh restarts at page 1, so processData clears the list before adding
						// the reply.
						page = 1;
						getResponse();
					}
				});
			}
		});
		rgGroup = (RadioGroup) findViewById(R.id.rgGroup);
		rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any tab change restarts at page 1, with status 0, 1 or 2 for the left, middle
				// and right tabs; an unknown id keeps the previous status but still refetches.
				page = 1;
				switch (checkedId) {
				case R.id.rbLeft:
					status = 0;
					break;

				case R.id.rbMid:
					status = 1;
					break;

				case R.id.rbRight:
					status = 2;
					break;

				default:
					break;
				}
				getResponse();
			}
		});
		gvMyGroup.addHeaderView(LayoutInflater.from(this).inflate(R.layout.empty_header, null));
		View footer = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
		progress_bar = (ProgressBar) footer.findViewById(R.id.progress_bar);
		description = (TextView) footer.findViewById(R.id.description);
		gvMyGroup.addFooterView(footer);
		list = new ArrayList<MyGroupModel.GroupItem>();
		adapter = new MyGroupAdapter(this, list);
		gvMyGroup.setAdapter(adapter);
		gvMyGroup.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The size check stops the empty grid, where first plus visible equals total, from
				// requesting page 2 before page 1 arrives.
				if (list.size() != 0 && !onLoading && !noData) {
					// 滚动到底部时加载下一页
					if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
						onLoading = true;
						page++;
						getResponse();
					}
				}
			}
		});
	}
	
	/**
	 * 获取我的拼团
	 */
	private void getResponse() {
		if (PrefController.getAccount() == null) {
			startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("customer_id", PrefController.getAccount().getCustomer_id());
			params.put("page", page);
			params.put("status", status);
			HttpRequestClient.doPost(this, "https://www.shop.example/merchants/api/front/1.9/group_campaign_teams/mine", params, this, 0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the login result is handled: success fetches, and anything else closes the screen.
		if (LoginActivity.LOGIN_REQUESTCODE == requestCode) {
			if (RESULT_OK == resultCode) {
				getResponse();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T paramObject, boolean paramBoolean, int paramInt) {
		JSONObject response = Utils.toJson(paramObject);
		try {
			if (response != null) {
				// Clearing on the reply rather than on the request keeps old items on screen until
				// fresh page-1 data arrives.
				if (page == 1) {
					list.clear();
				}
				model = gson.fromJson(response.toString(), MyGroupModel.class);
				if (model.getAddObj() != null && model.getAddObj().size() != 0) {
					noData = false;
					onLoading = false;
					rvRefresh.setVisibility(View.VISIBLE);
					list.addAll(model.getAddObj());
					adapter.notifyDataSetChanged();
					// Compares the last visible grid position with the item count to pick the
					// footer: equal shows the no-more text, otherwise the spinner and the loading
					// text.
					if (gvMyGroup.getLastVisiblePosition() == list.size()) {
						progress_bar.setVisibility(View.GONE);
						description.setText(ResLoader.getString(R.string.have_none));
					} else {
						noData = false;
						progress_bar.setVisibility(View.VISIBLE);
						description.setText(ResLoader.getString(R.string.refreshing));
						// After a first page that does not reach the end of the grid, page 2 is
						// fetched at once without waiting for a scroll.
						if (page == 1) {
							page++;
							getResponse();
						}
					}
				} else {
					// An empty page, including an empty first page after the list was cleared,
					// stops scroll loading and shows the no-more text.
					noData = true;
					onLoading = false;
					progress_bar.setVisibility(View.GONE);
					description.setText(ResLoader.getString(R.string.have_none));
					adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish(int paramInt) {
		super.onFinish(paramInt);
		try {
			// Only a pull-to-refresh leaves onRefresh set, so only then is the header closed; the
			// flag is cleared before that.
			if (onRefresh) {
				onRefresh = false;
				rvRefresh.finishRefreshing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(int paramInt) {
		super.onFailed(paramInt);
		// 这一页没有取到：滑到底部时重新加载
		if (page > 1) {
			page--;
		}
		onLoading = false;
	}
	
}
