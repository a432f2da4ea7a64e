/*
 * Shows the discovery tab as a list of the user's forum channels under two header rows. The first
 * header is an auto-rotating banner pager, and the second opens channel management. On each resume
 * the fragment starts the banner thread if none is running, refills the list from locally stored
 * user channels, then requests the channel list from the server. When the reply has channels,
 * processData rebuilds the banner images from its ads, stores the channels through ChannelManage
 * and reloads the user channels from that store. The background BannerThread and the UI share the
 * page index in what and the flags threadRun and isContinue.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.found;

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
import android.view.ViewGroup;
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
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.found.ChannelItemModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.found.ChannelActivity;
import com.lz.beauty.compare.shop.support.ui.activity.found.FoundChannelActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.widget.gridview.bean.ChannelManage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class FoundFragment extends BackHandledFragment implements DataCallBack {

	private ListView lvFound;

	private ViewPager bannerPager;

	/**
	 * Points at the current banner thread; a running thread exits once this no longer points at
	 * it, so clearing or replacing it retires the old one.
	 */
	private volatile Thread bThread;

	private View foundView, headerView;

	private ChannelItemModel channelModel;
	private ChannelManage manage;
	private List<ChannelItemModel.Channel> userChannelList = new ArrayList<ChannelItemModel.Channel>();

	private FoundAdapter adapter;

	private List<View> advPics;
	private AdvAdapter advAdapter;

	/**
	 * threadRun ends the banner loop; isContinue only pauses page switching while the user touches
	 * the pager or the fragment is paused.
	 */
	private volatile boolean threadRun = true;
	private volatile boolean isContinue = true;

	/**
	 * Page index shared between the banner thread, which advances it, and the pager listener,
	 * which sets it on manual swipes.
	 */
	private AtomicInteger what = new AtomicInteger(0);

	/**
	 * Created with the fragment on the UI thread, so setCurrentItem runs there; the message's what
	 * field carries the target page.
	 */
	private Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bannerPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		manage = ChannelManage.getManage(BeautyApplication.getSQLHelper());
        foundView = inflater.inflate(R.layout.fragment_found, null);
        lvFound = (ListView) foundView.findViewById(R.id.lvFound);
  
		init();
		return foundView;
	}

	private void init() {
		adapter = new FoundAdapter(getActivity(), userChannelList);
		lvFound.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the banner pager added first as a header, so it never opens a
				// channel; the title view's tag must hold the channel id as an Integer.
				if (position >= 1) {
					Intent intent = new Intent(getActivity(),ChannelActivity.class);
					intent.putExtra("title", ((TextView)view.findViewById(R.id.tvChannelTitle)).getText().toString());
					intent.putExtra("channel_id", ((Integer)view.findViewById(R.id.tvChannelTitle).getTag()).intValue());
					startActivity(intent);
				}
			}
		});
		bannerPager = new ViewPager(getActivity());
		bannerPager.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(154)));

		advPics = new ArrayList<View>();
		advAdapter = new AdvAdapter(advPics);
		bannerPager.setAdapter(advAdapter);
		bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the auto-rotation in step with swipes, so the next automatic move starts
				// from the page the user chose.
				what.getAndSet(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		bannerPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move pause rotation and up resumes it; returning false leaves the event
				// for the pager to scroll normally.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});

		// onResume also starts a thread when none exists, so this null check keeps the two paths
		// from running two threads.
		if (bThread == null) {
			bThread = new BannerThread();
			bThread.start();
		}

		// Headers are added before setAdapter, which older platform versions require; this order
		// makes the banner position 0 and the management row position 1.
		lvFound.addHeaderView(bannerPager);
		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.found_item, null);
		headerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						FoundChannelActivity.class));
			}
		});
		lvFound.addHeaderView(headerView);
		lvFound.setAdapter(adapter);
	}

	private void getResponse() {
		HttpRequestClient
				.doPost(getActivity(),
						"http://www.shop-service.example/merchants/api/front/1.9/forum/channels",
						null, this, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		threadRun = false;
		isContinue = false;
		bThread = null;
	}

	@Override
	public void onStop() {
		super.onStop();

		// Clearing bThread as well as threadRun lets onResume start a fresh thread, while the old
		// loop sees that it has been replaced.
		threadRun = false;
		isContinue = false;
		bThread = null;
	}

	@Override
	public void onPause() {

		super.onPause();
		isContinue = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Both flags are re-enabled before the null check, because a new thread would exit at once
		// if threadRun were still false.
		isContinue = true;
		threadRun = true;
		if (bThread == null) {
			bThread = new BannerThread();
			bThread.start();
		}

		manage = ChannelManage.getManage(BeautyApplication.getSQLHelper());
		// Shows locally stored channels straight away; the list is replaced again when the server
		// reply arrives in processData.
		userChannelList.clear();
		try {
			if (manage.getUserChannel("1") != null) {
				userChannelList.addAll(manage.getUserChannel("1"));
				adapter.notifyDataSetChanged();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		getResponse();
	}

	// Moves the banner index to the next page, wrapping around, then waits before the next switch.
	private void whatOption() {
		// Example with three banners: index 2 becomes 3, which exceeds 2, so subtracting 3 wraps
		// it to 0; the sleep then gives a two-second interval.
		what.incrementAndGet();
		if (what.get() > advPics.size() - 1) {
			what.getAndAdd(-advPics.size());
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
	}

	private class BannerThread extends Thread {

		@Override
		public void run() {
			// 停止后又恢复时，旧线程让位给新线程
			while (threadRun && bThread == this) {
				if (isContinue) {
					// Posts the current index before advancing it, so the handler shows that page
					// and the index moves on for the next pass.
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
	public void onHttpStart() {

	}

	@Override
	public <T> void processData(T data, boolean isCache, int flag) {
		JSONObject response = Utils.toJson(data);
		if (response != null) {
			try {
				// The whole reply is mapped with Gson; banners and list are rebuilt only when it
				// carries channels.
				channelModel = new Gson().fromJson(response.toString(),
						ChannelItemModel.class);
				if (channelModel.getChannels() != null) {
					advPics.clear();
					for (final ChannelItemModel.ChannelAds bannerChannelAds : channelModel
							.getChannel_ads()) {
						ImageView iView = new ImageView(getActivity());
						iView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						ImageLoader.getInstance().displayImage(
								bannerChannelAds.image, iView,
								Utils.getImageOptions(R.drawable.default300));

						iView.setTag(bannerChannelAds.app_page_id);
						iView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								if (bannerChannelAds.app_page_id
										.startsWith("http://")) {
									String url = bannerChannelAds.app_page_id;
									intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(url));
									startActivity(intent);
								} else if (bannerChannelAds.app_page_id
										.equals("5-3-3-1")) {
									OrderListModel.Order order = new OrderListModel().new Order();
									order.product_id = bannerChannelAds.entity_id;
									intent.putExtra("order", order);
									Jump2Page.startActivity(
											bannerChannelAds.app_page_id,
											getActivity(), intent, false, 0);
								} else {
									intent.putExtra("entityId",
									bannerChannelAds.entity_id);
							Jump2Page.startActivity(
									bannerChannelAds.app_page_id,
							getActivity(), intent, false, 0);
								}
								
							}
						});
						advPics.add(iView);
					}
					advAdapter.notifyDataSetChanged();
					// Stores the server's channels, then reads back user channel set 1, so the
					// list shows the store's view rather than the raw reply.
					manage.initData(channelModel.getChannels());
					userChannelList.clear();
					try {
						List<ChannelItemModel.Channel> manageList = manage.getUserChannel("1");
						if (manageList != null && manageList.size() != 0) {
							userChannelList.addAll(manageList);
						}
						adapter.notifyDataSetChanged();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				// Parse or database errors are only logged, leaving whatever the banner and list
				// already showed.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFinish(int flag) {

	}

	@Override
	public void onFailed(int flag) {

	}
}
