/*
 * Shows the signed-in customer's queue positions as a paged list with pull-to-refresh and
 * load-more on scroll. onCreate builds the views and asks for page 1, and getResponse posts the
 * customer id and page number with this activity as the callback, or opens login when no account
 * is stored. processData receives each page: it clears the list on page 1, appends the rows and
 * switches the footer between "loading" and "none". The flags page, onLoading, noData and
 * onRefresh are shared by the refresh listener, the scroll listener, processData and onFinish, and
 * they decide when another page may be requested.
 */
package com.lz.beauty.compare.shop.support.ui.activity.queue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.queue.MyQueueAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.queue.MyQueueModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;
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
 * 我的排队
 */
public class MyQueueActivity extends BaseActivity{

	private ListView lvMyQueue;
	private Button btnGetOrder, btnHasOrder;
	private RefreshableView refreshableView;
	/**
	 * True while a pull-to-refresh is running; whichever of processData or onFinish runs first
	 * clears it and calls finishRefreshing, so that call happens once.
	 */
	private boolean onRefresh = false;
	private Handler handler = new Handler();
	private MyQueueAdapter adapter;
	private List<MyQueueModel.MyQueue> list;
	/**
	 * 1-based page number sent to the server; refresh resets it to 1, and scroll loading and
	 * processData's automatic second fetch advance it.
	 */
	private int page = 1;
	/**
	 * onLoading blocks further scroll-triggered requests until a response is processed; noData
	 * stops them after a page comes back empty.
	 */
	private boolean onLoading = false, noData = false;
	private ProgressBar progress_bar;
	private TextView description;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_queue);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.my_queue);

		init();
		// Loads page 1 immediately, or redirects to login if there is no account.
		getResponse(true);
    }
    
	private void init(){
		list = new ArrayList<MyQueueModel.MyQueue>();
		lvMyQueue = (ListView) findViewById(R.id.lvMyQueue);
		btnGetOrder = (Button) findViewById(R.id.btnGetOrder);
		btnHasOrder = (Button) findViewById(R.id.btnHasOrder);
		refreshableView = (RefreshableView) findViewById(R.id.rvRefresh);
		
		btnGetOrder.setOnClickListener(this);
		btnHasOrder.setOnClickListener(this);
		
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			
			@Override
			public void onRefresh() {
				onRefresh = true;
				// Resetting to page 1 makes processData clear the old rows before adding the fresh
				// ones.
				page = 1;
				// The Handler was created with the activity on the main thread, so the request
				// runs there after the listener returns.
				handler.post(new Runnable() {
					@Override
					public void run() {
						getResponse(false);
					}
				});
			}
		});
		lvMyQueue.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// load the next page once the list is scrolled to the bottom
				if (list.size() != 0 && !onLoading && !noData) {
					// Bottom reached when the last visible index hits the total, e.g. first 4 + 7
					// visible = 11 (10 rows + footer).
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						// Set before page++ so the repeated onScroll calls during the request do
						// not skip pages.
						onLoading = true;
						page++;
						getResponse(false);
					}
				}
			}
		});
		
		adapter = new MyQueueAdapter(this, list);
		// The footer's progress bar and text are the only load-more indicators; processData
		// toggles them.
		View footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
		progress_bar = (ProgressBar) footerView.findViewById(R.id.progress_bar);
		description = (TextView) footerView.findViewById(R.id.description);
		// Added before setAdapter, which older ListView versions require for footers.
		lvMyQueue.addFooterView(footerView);
		lvMyQueue.setAdapter(adapter);
	}
	
	private void getResponse(boolean showLoading){
		// The result of the login screen comes back in onActivityResult, which retries or closes.
		if (PrefController.getAccount() == null) {
			startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
			return;
		}
		Map<String, Object> postParams = new HashMap<String, Object>();
		postParams.put("customer_id", PrefController.getAccount().getCustomer_id());
		postParams.put("page", page);
		// Request tag 0; the responses arrive in processData and onFinish below.
		HttpRequestClient.doPost(this, "http://www.shop-api.example/merchants/api/front/1.9/customers/queue-positions", postParams, this, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The requestCode is not checked, so any OK result retries the current page, and any other
		// result closes the screen, since it cannot work without an account.
		if (resultCode == RESULT_OK) {
			getResponse(false);
		}
		else {
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnGetOrder:
			startActivity(new Intent(this, OrderActivity.class).putExtra("from", 1));
			break;
		case R.id.btnHasOrder:
			startActivity(new Intent(this, OrderCarActivity.class));
			break;
		default:
			break;
		}
	}
	
    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }
    @Override
	public <T> void processData(T object, final boolean callbackFlag, final int type){
    	// Stops the refresh spinner on any response, before it is parsed.
    	if (onRefresh) {
    		onRefresh = false;
    		refreshableView.finishRefreshing();
    	}
    	JSONObject response = Utils.toJson(object);
    	// An unparseable response leaves the list and footer untouched.
    	if(null == response){
    		return;
    	}
    	// Page 1 replaces the contents, whether from first load, refresh or retry after login.
    	if (page == 1)
    		list.clear();
    	// Gson maps the whole response; getAddObj holds this page's rows.
    	MyQueueModel myQueueModel = new Gson().fromJson(response.toString(), MyQueueModel.class);
    	if (myQueueModel.getAddObj() != null && myQueueModel.getAddObj().size() != 0) {
    		noData = false;
    		onLoading = false;
    		list.addAll(myQueueModel.getAddObj());
    		adapter.notifyDataSetChanged();
    		
    		// The footer sits at position list.size(), so equality means it is on screen, e.g. 3
    		// rows with footer at index 3 visible shows "none".
    		if (lvMyQueue.getLastVisiblePosition() == list.size()) {
    			progress_bar.setVisibility(View.GONE);
    			description.setText(ResLoader.getString(R.string.have_none));
    		}
    		else{
    			noData = false;
    			progress_bar.setVisibility(View.VISIBLE);
    			description.setText(ResLoader.getString(R.string.refreshing));
    			// If the first page fills the screen, page 2 is requested at once instead of
    			// waiting for a scroll.
    			if (page == 1) {
    				page++;
    				getResponse(false);
    			}
			}
		}
    	else {
			// An empty or missing page marks the end, and a later non-empty page clears noData
			// again.
			noData = true;
			onLoading = false;
			progress_bar.setVisibility(View.GONE);
			description.setText(ResLoader.getString(R.string.have_none));
		}
    }
    
	@Override
	public void onFinish(int type) {
		super.onFinish(type);
		// Exceptions from stopping the refresh view are printed rather than propagated.
		try {
			if (onRefresh) {
				onRefresh = false;
				refreshableView.finishRefreshing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
