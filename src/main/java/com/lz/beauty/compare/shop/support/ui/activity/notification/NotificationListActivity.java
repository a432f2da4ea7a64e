/*
 * Shows a paged list of one type of notification for the logged-in customer, loaded from a POST
 * endpoint. onCreate reads the type, sets the title, wires the views and requests page 1. Pulling
 * to refresh resets to page 1, and scrolling to the end requests the next page. Every response
 * comes back through processData, which replaces the list for page 1, appends for later pages and
 * updates the footer. The page counter and the onRefresh, onLoading and noData flags are shared by
 * the listeners and the HTTP callbacks. If no account is saved, login is shown first, and its
 * result either starts the load or closes the screen.
 */
package com.lz.beauty.compare.shop.support.ui.activity.notification;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.notification.NotificationListAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.notification.NotificationListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.ui.activity.queue.MyQueueActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 系统消息列表
 */
public class NotificationListActivity extends BaseActivity{

	private ListView lvNotification;
	private List<NotificationListModel.Notification> list;
	private NotificationListAdapter adapter;
	private NotificationListModel model;
	private RefreshableView refreshableView;
	/**
	 * Set by the pull listener and cleared by processData or onFinish, whichever runs first, so
	 * finishRefreshing is called once per pull.
	 */
	private boolean onRefresh = false;
	private Handler handler = new Handler();
	/**
	 * Blocks scroll paging while a next page is on its way, and is reset when a response or
	 * failure arrives.
	 */
	private boolean onLoading = false;
	/**
	 * Set when a page returns no items, which stops scroll paging until a later response has
	 * items.
	 */
	private boolean noData = false;
	private ProgressBar progress_bar;
	/**
	 * One-based page number sent with each request; refresh, scrolling, processData and onFailed
	 * all change it.
	 */
	private int page = 1;
	private TextView description;
	private int noticeTypeId;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_notification_list);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.notification);
		// Defaults to 1 when the extra is missing, and only types 1 to 4 replace the action bar
		// title.
		noticeTypeId = getIntent().getIntExtra("notice_type_id", 1);
		if(noticeTypeId == 1)title.setText("管理员消息");
		else if(noticeTypeId == 2)title.setText("评论消息");
		else if(noticeTypeId == 3)title.setText("回复消息");
		else if(noticeTypeId == 4)title.setText("排队消息");
		init();
		getResponse(true);
	}
	
	private void init(){
		refreshableView = (RefreshableView)findViewById(R.id.rvRefresh);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				onRefresh = true;
				// Page must be back at 1 before the request so that processData clears the old
				// rows instead of appending to them.
				handler.post(new Runnable() {
					@Override
					public void run() {
						page = 1;
						getResponse(false);
					}
				});
			}
		});
		lvNotification = (ListView)findViewById(R.id.lvNotification);
		// The footer sits at adapter position list.size() and shows either a spinner or an
		// end-of-list message.
		View footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
		progress_bar = (ProgressBar)footerView.findViewById(R.id.progress_bar);
		description = (TextView)footerView.findViewById(R.id.description);
		lvNotification.addFooterView(footerView);
		list = new ArrayList<>();
		adapter = new NotificationListAdapter(this, list);
		lvNotification.setAdapter(adapter);
		lvNotification.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// An empty list is skipped so the visible footer cannot request page 2 before page
				// 1 has returned.
				if(list.size() == 0 || onLoading || noData)return;
				// 滚动到底部时加载下一页
				if((firstVisibleItem + visibleItemCount) == totalItemCount){
					// For example, with 10 items plus the footer, totalItemCount is 11, and
					// showing rows 5 to 10 gives 5 + 6 = 11, so the next page is loaded.
					onLoading = true;
					page++;
					getResponse(false);
				}
			}
		});
		lvNotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 底部加载提示不对应任何通知
				if (position >= list.size()) {
					return;
				}
				Intent intent = new Intent();
				// Type 1 opens a detail view built from the row's displayed text, and type 4 opens
				// the queue screen without extras.
				if(noticeTypeId == 1){
					intent.setClass(NotificationListActivity.this, NotificationDetailActivity.class);
					intent.putExtra("title", ((TextView)view.findViewById(R.id.tvCommentTitle)).getText().toString());
					intent.putExtra("comments", list.get(position).content);
					intent.putExtra("timeAgo", ((TextView)view.findViewById(R.id.tvTimeAgo)).getText().toString());
					startActivity(intent);
				}else if(noticeTypeId == 4){
					intent.setClass(NotificationListActivity.this, MyQueueActivity.class);
					startActivity(intent);
				}else{
					// Other types read ids the adapter stored as Integer tags on the row views,
					// while the String tag on tvTitle tells Jump2Page which screen to open.
					intent.putExtra("article_id", ((Integer)view.findViewById(R.id.tvCommentTitle).getTag()).intValue());
					if(noticeTypeId == 2)intent.putExtra("channel_id", ((Integer)view.findViewById(R.id.tvComments).getTag()).intValue());
					else if(noticeTypeId == 3)intent.putExtra("comment_id", ((Integer)view.findViewById(R.id.tvTimeAgo).getTag()).intValue());
					Jump2Page.startActivity((String)view.findViewById(R.id.tvTitle).getTag(), NotificationListActivity.this, intent, false, 0);
				}
			}
		});
	}

	private void getResponse(boolean cancelable){
		// Without an account, login runs first and onActivityResult decides whether to load.
		if(PrefController.getAccount() == null){
			startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("customer_id", PrefController.getAccount().getCustomer_id());
			params.put("notice_type_id", noticeTypeId);
			params.put("page", page);
			// Request code 0 comes back as paramInt in the callbacks, and onFailed only acts on
			// code 0.
			HttpRequestClient.doPost(this, "https://www.shop.example/merchants/api/front/1.9/customers/notices", params, this, 0);
		}
	}
	
	//切换通知类型并重新加载
	public void RefreshType(int noticeTypeId){
		// Clearing the list at once removes rows of the old type before the new response arrives.
		if(this.noticeTypeId != noticeTypeId){
			this.noticeTypeId = noticeTypeId;
			page = 1;
			list.clear();
			getResponse(false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, including backing out of login, closes this screen.
		if(resultCode == RESULT_OK){
			getResponse(false);
		}else{
			finish();
		}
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
		if(onRefresh){
			onRefresh = false;
			refreshableView.finishRefreshing();
		}
		// When the conversion gives null, the list and the flags stay as they were.
		JSONObject result = Utils.toJson(paramObject);
		try {
			if(result != null){
				if(page == 1)list.clear();
				model = new Gson().fromJson(result.toString(), NotificationListModel.class);
				// An empty page marks the end of the data and switches the footer to the "none"
				// text.
				if(model.getAddObj() == null || model.getAddObj().size() == 0){
					noData = true;
					onLoading = false;
					progress_bar.setVisibility(View.GONE);
					description.setText(ResLoader.getString(R.string.have_none));
				}else{
					noData = false;
					onLoading = false;
					list.addAll(model.getAddObj());
					adapter.notifyDataSetChanged();
					
					// The footer is visible when the last visible position equals list.size(); for
					// example, 8 items at positions 0 to 7 leave the footer at 8, and the list is
					// treated as finished.
					if(lvNotification.getLastVisiblePosition() == list.size()){
						progress_bar.setVisibility(View.GONE);
						description.setText(ResLoader.getString(R.string.have_none));
					}else{
						noData = false;
						progress_bar.setVisibility(View.VISIBLE);
						description.setText(ResLoader.getString(R.string.refreshing));
						// After a first page that fills the screen, page 2 is fetched straight
						// away instead of waiting for a scroll.
						if(page == 1){
							page++;
							getResponse(false);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFailed(int paramInt) {
		super.onFailed(paramInt);
		// 这一页没有取到：滑到底部时重新加载
		if (paramInt == 0) {
			// The page counter never drops below 1, and clearing onLoading lets the next scroll
			// retry the same page.
			if (page > 1) {
				page--;
			}
			onLoading = false;
		}
	}

	@Override
	public void onFinish(int paramInt) {
		super.onFinish(paramInt);
		try {
			// Also ends the pull animation when a request finishes without reaching processData.
			if(onRefresh){
				onRefresh = false;
				refreshableView.finishRefreshing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
