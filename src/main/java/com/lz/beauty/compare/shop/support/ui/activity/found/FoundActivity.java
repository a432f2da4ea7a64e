/*
 * Lists forum channels under an auto-scrolling banner. The banner ads and channel list come from
 * one server request, and the user's channels are kept in a local database through ChannelManage.
 * onResume first fills the list from the database, then requests fresh data; processData rebuilds
 * the banner pages, saves the channels and re-reads the user's channels. A background BannerThread
 * posts the next page index to a main-thread Handler every 2 seconds. Touch, pause, stop and
 * destroy coordinate with that thread through shared volatile flags and an atomic index.
 */
package com.lz.beauty.compare.shop.support.ui.activity.found;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.found.FoundAdapter;
import com.lz.beauty.compare.shop.support.adapter.home.AdvAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.found.ChannelItemModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.widget.gridview.bean.ChannelManage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * 发现频道列表
 */
public class FoundActivity extends BaseActivity {

	private ViewPager bannerPager;
	private FoundAdapter adapter;
	private AdvAdapter advAdapter;
	private View headerView;
	private ListView lvFound;
	
	private ChannelManage manage;
	private ChannelItemModel channelModel;
	/**
	 * These flags are shared with BannerThread: threadRun ends its loop, and isContinue pauses
	 * posting.
	 */
	private volatile boolean threadRun = true,isContinue=true;
	/**
	 * Index of the banner page to post next. The banner thread advances it, and manual swipes
	 * overwrite it.
	 */
	private AtomicInteger what;
	/**
	 * Identifies the current banner thread, and a thread that no longer matches exits its loop.
	 */
	private volatile Thread bThread;
	private List<View> advPics;
	private List<ChannelItemModel.Channel> userChannelList = new ArrayList<ChannelItemModel.Channel>();
	@SuppressLint("HandlerLeak")
	private Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bannerPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_found);
        findViewById(R.id.actionBar).setVisibility(View.VISIBLE);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0,false, R.string.found);
		
		init();
	}
	// 初始化
	private void init() {
		adapter = new FoundAdapter(this, userChannelList);
		lvFound = (ListView) findViewById(R.id.lvFound);
		lvFound.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is the banner header and is skipped. The row's tvChannelTitle must
				// carry its title and an Integer channel-id tag.
				if (arg2>=1) {
					Intent intent = new Intent(FoundActivity.this,ChannelActivity.class);
					intent.putExtra("title",((TextView)arg1.findViewById(R.id.tvChannelTitle)).getText().toString());
					intent.putExtra("channel_id",((Integer)(arg1.findViewById(R.id.tvChannelTitle).getTag())).intValue());
					startActivity(intent);
				}
			}
		});

		bannerPager = new ViewPager(this);
		bannerPager.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int) (Utils
						.getDensity(this)[0] * 6f / 11f)));
		advPics = new ArrayList<View>();
		advAdapter = new AdvAdapter(advPics);
		bannerPager.setAdapter(advAdapter);
		bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps auto-advance continuing from the page the user swiped to.
				what.getAndSet(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		bannerPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move pause auto-scroll, while up and any other action resume it.
				// Returning false still lets the ViewPager handle the swipe.
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						isContinue = false;
						break;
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
		
		// what must exist before the thread starts reading it. Setting bThread here stops the
		// first onResume from starting a second thread.
		what = new AtomicInteger(0);
		if (bThread == null) {
			bThread = new BannerThread();
			bThread.start();
		}
		
		// Headers are added before setAdapter: the banner sits at position 0, the channel-entry
		// row at 1, and channels after.
		lvFound.addHeaderView(bannerPager);
		headerView = LayoutInflater.from(this).inflate(R.layout.found_item, null);
		headerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(FoundActivity.this,FoundChannelActivity.class));
			}
		});
		lvFound.addHeaderView(headerView);
		lvFound.setAdapter(adapter);
	}
	/**
	 * 获取频道数据
	 */
	private void getResponse(){
		HttpRequestClient.doPost(FoundActivity.this,
				"http://api.shop.example/merchants/api/front/1.9/forum/channels", null, this, 0);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing bThread makes the running thread fail its identity check and leave the loop.
		threadRun = false;
		isContinue = false;
		bThread = null;
	}

	@Override
	public void onStop() {
		super.onStop();
		threadRun = false;
		isContinue = false;
		bThread = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing only stops posting, and the thread keeps looping.
		isContinue = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		isContinue = true;
		// threadRun becomes true again here, so a thread left over from onStop exits only through
		// the bThread identity check.
		threadRun = true;
		if (bThread == null) {
			bThread = new BannerThread();
			bThread.start();
		}
		
		//从数据库拿取数据---------------------
		manage = ChannelManage.getManage(BeautyApplication.getSQLHelper());
		// Cached user channels are shown before the network response arrives.
		userChannelList.clear();
		try {
			if(manage.getUserChannel("1")!=null){
				userChannelList.addAll(manage.getUserChannel("1"));
				adapter.notifyDataSetChanged();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// processData ignores the request code, so this is its only request.
		getResponse();
	}
	private class BannerThread extends Thread {
		public void run() {
			// 停止后又恢复时，旧线程让位给新线程
			while (threadRun && bThread == this) {
				// While paused, the loop neither posts nor sleeps, and it posts again as soon as
				// isContinue turns true.
				if (isContinue) {
					// Posts the current index, then advances and sleeps, so each page shows for
					// about 2 seconds.
					viewHandler.sendEmptyMessage(what.get());
					whatOption();
				}
			}
		}
	}
	private void whatOption() {
		what.incrementAndGet();
		// The index wraps at the end. With 3 banners it goes 0, 1, 2, then 3 > 2 resets it to 0.
		// With no banners the limit is -1, so it stays 0.
		if (what.get() > advPics.size() - 1) {
			what.set(0);
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
	}
	
	@Override
	public void onHttpStart() {
		
	}

	@Override
	public <T> void processData(T paramObject, boolean paramBoolean, int param) {
		JSONObject jsonObj = Utils.toJson(paramObject);
		if (jsonObj!=null) {
			try {
				channelModel = new Gson().fromJson(jsonObj.toString(), ChannelItemModel.class);
				
				// Banner ads are rebuilt only when the response has channels. Any exception, such
				// as missing ads, is caught at the outer catch.
				if(channelModel.getChannels()!=null){
					advPics.clear();
					for(final ChannelItemModel.ChannelAds bannerChannelAds :channelModel.getChannel_ads()){
						ImageView iView = new ImageView(this);
						iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						ImageLoader.getInstance().displayImage(bannerChannelAds.image, iView ,Utils.getImageOptions(R.drawable.default300));
						iView.setTag(bannerChannelAds.app_page_id);
						iView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								if(bannerChannelAds.app_page_id.startsWith("http://")){
									String url = bannerChannelAds.app_page_id;
									intent = new Intent("android.intent.action.VIEW");  
									intent.setData(Uri.parse(url));
									startActivity(intent);
								}else {
									// Page "5-3-3-1" receives an Order with only product_id set,
									// while other pages receive the id as the entityId extra.
									if(bannerChannelAds.app_page_id.equals("5-3-3-1")){// 该页面需要传入订单对象
										OrderListModel mModel = new OrderListModel();
										OrderListModel.Order order = mModel.new Order();
										order.product_id = bannerChannelAds.entity_id;
										intent.putExtra("order", order);
										Jump2Page.startActivity(bannerChannelAds.app_page_id, FoundActivity.this, intent, false, 0);
									}else {
										intent.putExtra("entityId", bannerChannelAds.entity_id);
										Jump2Page.startActivity(bannerChannelAds.app_page_id, FoundActivity.this, intent, false, 0);
									}
								}
								
							}
						});
						advPics.add(iView);
					}
					// The pager is refreshed after advPics has been fully rebuilt.
					advAdapter.notifyDataSetChanged();
					
					//保存至数据库
					manage.initData(channelModel.getChannels());
					//查询添加的频道
					userChannelList.clear();
					try {
						// The channels are saved first, then the user's channels are re-read, so
						// the list shows what the database now holds.
						List<ChannelItemModel.Channel> manageList = manage.getUserChannel("1");
						if(!(manageList==null||manageList.size()==0)){
							userChannelList.addAll(manageList);
						}
						adapter.notifyDataSetChanged();
					} catch (SQLException e) {
						e.printStackTrace();
					}				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
