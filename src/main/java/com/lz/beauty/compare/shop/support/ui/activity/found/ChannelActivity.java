/*
 * Shows one forum channel: a header with icon, name and three filter buttons, fetched once with
 * tag 0, and a paged article list fetched with tag 1 using channel_id, filter_by and page. The
 * page resets to 1 on pull-to-refresh, on a filter change, or when the new-topic screen returns
 * OK, and it advances when the list is scrolled to the bottom. processData clears the rows for
 * page 1 and appends them for later pages. The flags onLoading and noData gate scroll loading, and
 * listAsked stops onResume from repeating a fetch that onActivityResult has just made. onFailed
 * steps the page back so the page can be asked for again.
 */
package com.lz.beauty.compare.shop.support.ui.activity.found;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.found.ChannelAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.found.FoundListHeaderModel;
import com.lz.beauty.compare.shop.support.model.found.FoundListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChannelActivity extends BaseActivity {

	private RefreshableView refreshableView;
	
	private ListView lvChannel;
	private ArrayList<FoundListModel.FoundItem> list;
	private ChannelAdapter adapter;
	private FoundListModel listModel;
	private FoundListHeaderModel headerModel;
	/**
	 * Number of the last requested list page, starting at 1.
	 */
	private int page = 1; 
	private boolean onRefresh = false;
	private Handler handler = new Handler();
	/**
	 * True while a scroll-triggered page is in flight; cleared by processData or onFailed.
	 */
	private boolean onLoading = false;
	/**
	 * Set when a page comes back empty, which stops further scroll loading until a reply with
	 * items arrives.
	 */
	private boolean noData = false;
	private ProgressBar progress_bar;
	private TextView description;
	
	private CircleImageView ivChannelIcon;
	private TextView tvChannelName;
	private RadioGroup rgChannelGroup;
	private RadioButton rbAll;
	private RadioButton rbDigest;
	private RadioButton rbNewest;
	private int channelId;
	private String filter_by;
	private boolean listAsked = false;	// onActivityResult已请求第一页，随后的onResume不再请求
	
	@Override
	protected void onCreate(Bundle arg0){
		super.onCreate(arg0);
		setContentView(R.layout.activity_channel);
		// Falls back to parsing the "entityId" string extra when no int extra is given; a missing
		// or bad value leaves channelId at 0.
		channelId = getIntent().getIntExtra("channel_id", 0);
		if (channelId == 0){
			try {
				channelId = Integer.parseInt(getIntent().getStringExtra("entityId"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		initActionBar(R.drawable.xt_ico44, true, R.drawable.xt_ico22, true, 0, false, R.string.add_channel);
		// The fixed title set by initActionBar is replaced by the caller's "title" extra.
		title.setText(getIntent().getStringExtra("title"));
		
		init();
		getHeaderResponse();
	}
	
	private void init(){
		actionRight.setOnClickListener(this);
		refreshableView = (RefreshableView) findViewById(R.id.rvRefresh);
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				onRefresh = true;
				// The page is reset before posting, so the request fetches the first page and
				// processData replaces the rows.
				page = 1;
				handler.post(new Runnable() {
					@Override
					public void run() {
						getListResponse();
					}
				});
			}
		});
		lvChannel = (ListView) findViewById(R.id.lvChannel);
		list = new ArrayList<FoundListModel.FoundItem>();
		adapter = new ChannelAdapter(this, list);
		lvChannel.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the header and footer; for example header + 10 items +
				// footer = 12, so first 5 + visible 7 = 12 requests the next page. The size check
				// stops loading before the first page has arrived.
				if (list.size() != 0 && !onLoading && !noData && (firstVisibleItem + visibleItemCount == totalItemCount)) {
					onLoading = true;
					page+=1;
					getListResponse();
				}
			}
		});
		View HeaderView = LayoutInflater.from(this).inflate(R.layout.channel_header, null);
		ivChannelIcon = (CircleImageView) HeaderView.findViewById(R.id.ivChannelIcon);
		tvChannelName = (TextView) HeaderView.findViewById(R.id.tvChannelName);
		rgChannelGroup = (RadioGroup) HeaderView.findViewById(R.id.rgChannelGroup);
		rbAll = (RadioButton) HeaderView.findViewById(R.id.rbAll);
		rbDigest = (RadioButton) HeaderView.findViewById(R.id.rbDigest);
		rbNewest = (RadioButton) HeaderView.findViewById(R.id.rbNewest);
		rgChannelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// filter_by comes from the checked button's tag, which processData sets from the
				// header's filter_value; before the header arrives that tag is null.
				if (!onRefresh){
					page = 1;
					filter_by = (String)arg0.findViewById(arg1).getTag();
					getListResponse();
				}
			}
		});
		// The header and footer are added before setAdapter, which older Android versions require.
		lvChannel.addHeaderView(HeaderView);
		
		View footer = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
		progress_bar = (ProgressBar) footer.findViewById(R.id.progress_bar);
		description = (TextView) footer.findViewById(R.id.description);
		lvChannel.addFooterView(footer);
		lvChannel.setAdapter(adapter);
		
		lvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Position 0 is the header and list.size()+1 is the footer; with 3 items, only
				// positions 1 to 3 open the detail screen.
				if (arg2>0 && arg2<list.size()+1)
					startActivity(new Intent(ChannelActivity.this, FoundDetailActivity.class).putExtra("article_id", (String)arg1.findViewById(R.id.tvContent).getTag()).putExtra("channel_id", channelId));
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first resume does the first fetch; listAsked is reset so later resumes on page 1
		// refetch, while resumes after paging keep the loaded rows.
		if(page==1 && !listAsked){
			getListResponse();
		}
		listAsked = false;
	}
	
	private void getHeaderResponse(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("channel_id", channelId);
		HttpRequestClient.doPost(this, "https://www.shop.example/merchants/api/front/1.9/forum/channels/articles/header", params, this, 0);
	}
	
	private void getListResponse(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("channel_id", channelId);
		params.put("filter_by", filter_by);
		params.put("page", page);
		// Tag 1 routes the reply to the list branch of processData.
		HttpRequestClient.doPost(this, "https://www.shop.example/merchants/api/front/1.9/forum/channels/articles", params, this, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any OK result reloads from page 1.
		if (resultCode==RESULT_OK) {
			page = 1;
			getListResponse();
			listAsked = true;
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.actionRight:
			System.out.println("ActionRight Clicked!");
			if (headerModel == null) break;		// 频道信息未返回
			// The header's channel object is passed along, which is why the click waits for the
			// header reply.
			startActivityForResult(new Intent(this, NewTopicActivity.class).putExtra("header", headerModel.getChannel()).putExtra("channel_id", channelId), 101);
			break;
		}
	}
	
	@Override
	public void onHttpStart(){
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T paramObject, boolean paramBoolean, int paramInt) {
		JSONObject response = null;
		if (paramObject!=null){
			try {
				response = new JSONObject(paramObject.toString());	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		switch (paramInt) {
		case 0:
			if (response!=null){
				try {
					headerModel = new Gson().fromJson(response.toString(), FoundListHeaderModel.class);
					ImageLoader.getInstance().displayImage(headerModel.getChannel().image_url, ivChannelIcon, Utils.getImageOptions(R.drawable.empty));
					tvChannelName.setText(headerModel.getChannel().name);
					// Expects at least three filters at indexes 0 to 2; with fewer, the exception
					// is caught and the remaining buttons stay unlabeled.
					rbAll.setText(headerModel.getFilters().get(0).filter_text);
					rbDigest.setText(headerModel.getFilters().get(1).filter_text);
					rbNewest.setText(headerModel.getFilters().get(2).filter_text);
					rbAll.setTag(headerModel.getFilters().get(0).filter_value);
					rbDigest.setTag(headerModel.getFilters().get(1).filter_value);
					rbNewest.setTag(headerModel.getFilters().get(2).filter_value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			// The spinner is stopped before parsing, so it stops even when the reply is unusable.
			if (onRefresh) {
				onRefresh = false;
				refreshableView.finishRefreshing();
			}
			if (response!=null){
				try {
					if (page == 1)
						list.clear();
					listModel = new Gson().fromJson(response.toString(), FoundListModel.class);
					if (listModel.getAddObj() == null || listModel.getAddObj().size() == 0) {
						noData = true;
						onLoading = false;
						progress_bar.setVisibility(View.GONE);
						// Only page 1 needs notifying here, because only then were rows cleared.
						description.setText(ResLoader.getString(R.string.have_none));
						if (page == 1) {
							adapter.notifyDataSetChanged();
						}
					} else {
						noData = false;
						onLoading = false;
						list.addAll(listModel.getAddObj());
						adapter.notifyDataSetChanged();
						// The header takes position 0, so a last visible position equal to
						// list.size() means the last item is the last row on screen; in that case
						// the footer shows have_none instead of the loading text.
						if (lvChannel.getLastVisiblePosition() == list.size()) {
							progress_bar.setVisibility(View.GONE);
							description.setText(ResLoader.getString(R.string.have_none));
						} else {
							noData = false;
							progress_bar.setVisibility(View.VISIBLE);
							description.setText(ResLoader.getString(R.string.refreshing));
							if (page == 1) {
								// Only after the first page is the next page requested at once;
								// later pages wait for the scroll listener.
								page++;
								getListResponse();
							}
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
	public void onFailed(int paramInt) {
		super.onFailed(paramInt);
		// 这一页没有取到：滑到底部时重新加载
		if (paramInt == 1) {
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
			// Stops the spinner for failed list or header replies that skip processData.
			if (onRefresh) {
				onRefresh = false;
				refreshableView.finishRefreshing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
