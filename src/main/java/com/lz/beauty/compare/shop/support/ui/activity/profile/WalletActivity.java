/*
 * Runs the wallet screen: it shows the balance, tops it up through Alipay or WeChat, and lists
 * balance transactions with pull-to-refresh and load-more paging. Each request uses
 * HttpRequestClient with this activity as callback, and the int type tags the reply: 0 is balance
 * details, 1 is a WeChat prepay, 2 is one page of transactions. A balance reply resets the list
 * from its own transactions and then requests the next history page. The fields page, onLoading,
 * noData and onRefresh are shared by the scroll loader, the reply handler and the failure handler.
 * Without a stored account the screen asks for login and closes if the login does not succeed.
 */
package com.lz.beauty.compare.shop.support.ui.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.adapter.profile.WalletHistoryAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.interfaces.PayCallBackInterface;
import com.lz.beauty.compare.shop.support.model.order.RechargeHistoryModel;
import com.lz.beauty.compare.shop.support.model.order.WalletModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.alipay.AliPay;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WalletActivity extends BaseActivity {
	
	private EditText etRecharge;
	private RadioButton rbPayAliPay, rbPayWechat;
	private TextView description, tvBalance, tvPayAliPay, tvPayAliWechat;
	private Button btnRecharge;
	private RefreshableView rvRefresh;
	private ProgressBar progress_bar;
	private ListView lvRecharge;
	private LinearLayout llPayLayout;
	private View vBottom;
	
	private WalletHistoryAdapter adapter;
	
	private WalletModel model;
	private RechargeHistoryModel historyModel;
	private List<WalletModel.BalanceTransaction> list;
	private Gson gson = new Gson();
	
	/**
	 * 0 selects the Alipay path and 1 the WeChat path; no other value is ever assigned.
	 */
	private int payType = 0;
	/**
	 * Number of the last requested history page. It starts at 2 because the list is first filled
	 * from the balance reply and the first history request asks for page 2.
	 */
	private int page = 2;
	private boolean onRefresh = false;
	private Handler handler = new Handler();
	/**
	 * Set while a scroll-triggered page is in flight so further scroll events don't send
	 * overlapping requests; cleared by the reply or by onFailed.
	 */
	private boolean onLoading = false;
	/**
	 * Set once a history page comes back empty, which stops the scroll loader until a later
	 * non-empty page clears it.
	 */
	private boolean noData = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.wallet);
		init();
		getResponse();
	}

	private void init() {
		tvBalance = (TextView)findViewById(R.id.tvBalance);
		etRecharge = (EditText)findViewById(R.id.etRecharge);
		rbPayAliPay = (RadioButton)findViewById(R.id.rbPayAliPay);
		rbPayWechat = (RadioButton)findViewById(R.id.rbPayWechat);
		tvPayAliPay = (TextView)findViewById(R.id.tvPayAliPay);
		tvPayAliWechat = (TextView)findViewById(R.id.tvPayWechat);
		btnRecharge = (Button)findViewById(R.id.btnRecharge);
		rvRefresh = (RefreshableView)findViewById(R.id.rvRefresh);
		lvRecharge = (ListView)findViewById(R.id.lvRecharge);
		llPayLayout = (LinearLayout)findViewById(R.id.llPayLayout);
		vBottom = findViewById(R.id.vBottom);
		
		rvRefresh.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			
			@Override
			public void onRefresh() {
				// onRefresh tells onFinish to close the pull header. page is set back to 2 in the
				// posted runnable before the balance reload, so the reload's follow-up history
				// request asks for page 2 again.
				onRefresh = true;
				page = 1;
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						page = 2;
						getResponse();
					}
				});
			}
		});
		
		rbPayAliPay.setOnClickListener(this);
		rbPayWechat.setOnClickListener(this);
		btnRecharge.setOnClickListener(this);
		
		// progress_bar and description sit in this footer and are later switched between the
		// loading text and the have_none text.
		View footer_view = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
		progress_bar = (ProgressBar)footer_view.findViewById(R.id.progress_bar);
		description = (TextView)footer_view.findViewById(R.id.description);
		lvRecharge.addFooterView(footer_view);
		
		list = new ArrayList<WalletModel.BalanceTransaction>();
		adapter = new WalletHistoryAdapter(this, list);
		lvRecharge.setAdapter(adapter);
		lvRecharge.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Loads when the last visible row reaches totalItemCount, which counts the footer.
				// For example, 10 items plus the footer make 11; firstVisible 5 plus 6 visible
				// equals 11, so page goes from 2 to 3. An empty list never triggers a load.
				if(list.size() != 0 && !onLoading && !noData && (firstVisibleItem + visibleItemCount == totalItemCount)){
					onLoading = true;
					page = page + 1;
					getRechargeHistory();
				}
			}
		});
	}
	
	private void getResponse(){
		// With no account, login is started for a result; onActivityResult then retries or closes
		// the screen.
		if(PrefController.getAccount() == null){
			startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("customer_id", PrefController.getAccount().getCustomer_id());
			HttpRequestClient.doPost(this, "http://www.merchant-api.example/merchants/api/front/1.9/customers/balance/details", params, this, 0);
		}
	}
	
	/**
	 * Sends the current value of page with type 2, so callers advance or reset page before
	 * calling.
	 */
	private void getRechargeHistory(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("customer_id", PrefController.getAccount().getCustomer_id());
		params.put("page", page);
		HttpRequestClient.doPost(this, "http://www.merchant-api.example/merchants/api/front/1.9/customers/balance-transactions", params, this, 2);
	}
	/**
	 * Validates the amount before the prepay request: empty text and unparsable text each show a
	 * toast, and a value that parses to exactly 0 (e.g. "0.00") is rejected. The raw string, not
	 * the parsed number, is sent as amount.
	 */
	private void readyWechatPay(){
		String total_cost = etRecharge.getText().toString();
		if(StringUtils.isEmpty(total_cost)){
			ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入充值金额");
			return;
		}
		try {
			if(Double.parseDouble(total_cost) == 0){
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "充值金额必须大于0");
				return;
			}
		} catch (NumberFormatException e) {
			ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入正确的充值金额！");
			e.printStackTrace();
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("customer_id", PrefController.getAccount().getCustomer_id());
		params.put("amount", total_cost);
		HttpRequestClient.doPost(this, "https://www.merchant-api.example/merchants/api/front/1.9/customers/recharge/wechat-prepare", params, this, 1);
	}
	
	private void initData(){
		if(!model.isAlipay_ready() && !model.isWxpay_ready() || 
				(StringUtils.isEmpty("") && StringUtils.isEmpty(""))){
			llPayLayout.setVisibility(View.GONE);
			vBottom.setVisibility(View.GONE);
			btnRecharge.setVisibility(View.GONE);
		} else if(model.isAlipay_ready() && !StringUtils.isEmpty("")){
			if(!model.isWxpay_ready() || StringUtils.isEmpty("")){
				rbPayWechat.setVisibility(View.GONE);
				tvPayAliWechat.setVisibility(View.GONE);
				rbPayAliPay.setChecked(true);
				payType = 0;
			}
		} else {
			rbPayAliPay.setVisibility(View.GONE);
			tvPayAliPay.setVisibility(View.GONE);
			rbPayWechat.setChecked(true);
			payType = 1;
		}
		// The balance and transaction list are replaced on every balance reply, so a reload after
		// payment or refresh does not duplicate rows.
		tvBalance.setText(model.getBalance());
		list.clear();
		list.addAll(model.getBalance_transactions());
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode,  int resultCode,
			Intent data) {
		// Any result other than RESULT_OK closes the wallet, since every request here needs the
		// account's customer_id.
		if(requestCode == LoginActivity.LOGIN_REQUESTCODE){
			if(resultCode == RESULT_OK){
				getResponse();
			} else {
				finish();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The static flag is cleared before reloading, so each successful WeChat payment triggers
		// one reload.
		if(Contants.wechatPaySuccess){
			Contants.wechatPaySuccess = false;
			page = 2;
			getResponse();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rbPayAliPay:
			payType = 0;
			break;
		case R.id.rbPayWechat:
			payType = 1;
			break;
		case R.id.btnRecharge:
			if(payType == 1){
				readyWechatPay();
			} else {
				// The Alipay path repeats the same amount checks, then builds the payment from the
				// last balance reply's notify url; model must already hold a balance reply.
				final String total_cost = etRecharge.getText().toString();
				if(StringUtils.isEmpty(total_cost)){
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入充值金额");
					return;
				}
				double total_price;
				try {
					total_price = Double.parseDouble(total_cost);
				} catch (NumberFormatException e) {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入正确的充值金额！");
					return;
				}
				if(total_price == 0){
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "充值金额必须大于0");
					return;
				}
				AliPay aliPay = new AliPay(this, total_cost, "钱包充值", PrefController.getAccount().getCustomer_id(),
						model.getAlipay_notify_url(), new PayCallBackInterface() {
							
							@Override
							public void payCallBack(boolean isSuccess, String transaction) {
								// After a successful payment, page is set back to 2 and the
								// balance is reloaded, which clears and refills the list.
								if(isSuccess){
									page = 2;
									getResponse();
								}
							}
				});
				aliPay.aliPay();
			}
			break;
		}
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T result, boolean isSuccess, int type) {
		PayReq req;
		JSONObject response = Utils.toJson(result);
		switch (type) {
		case 0:
			if(response != null){
				try {
					model = gson.fromJson(response.toString(), WalletModel.class);
					initData();
					getRechargeHistory();
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			break;
		case 1:
			if(response != null) {
				try {
					req = new PayReq();
					// getString throws JSONException for a missing key; it is caught below, so any
					// missing field shows the "unavailable" toast instead of sending a partial
					// request.
					req.appId = response.getString("appid");
					req.partnerId = response.getString("partnerid");
					req.prepayId = response.getString("prepayid");
					req.packageValue = response.getString("package");
					req.nonceStr = response.getString("noncestr");
					req.timeStamp = response.getString("timestamp");
					req.sign = response.getString("sign");
					BeautyApplication.getIWXAPI().sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "暂时无法使用微信支付");
				}
			} else {
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "暂时无法使用微信支付");
			}
			break;
		case 2:
			if(response != null){
				try {
					historyModel = gson.fromJson(response.toString(),
							RechargeHistoryModel.class);
					// An empty page marks the end: loading stops and the footer switches to the
					// have_none text.
					if (historyModel.getAddObj() == null
							|| historyModel.getAddObj().size() == 0) {
						noData = true;
						onLoading = false;
						progress_bar.setVisibility(View.GONE);
						description.setText(ResLoader.getString(R.string.have_none));
					} else {
						noData = false;
						onLoading = false;
						list.addAll(historyModel.getAddObj());
						adapter.notifyDataSetChanged();
						// After appending, the footer sits at index list.size(). If the last
						// visible position equals that index, the footer shows have_none;
						// otherwise it shows the loading text.
						if (lvRecharge.getLastVisiblePosition() == list.size()) {
							progress_bar.setVisibility(View.GONE);
							description.setText(ResLoader.getString(R.string.have_none));
						} else {
							noData = false;
							progress_bar.setVisibility(View.VISIBLE);
							description.setText(ResLoader.getString(R.string.refreshing));
							// Only the reply for page 2 triggers one more page (3) on its own;
							// later pages wait for the scroll listener.
							if (page == 2) {
								page = page + 1;
								getRechargeHistory();
							}
						}
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public void onFinish(int type) {
		super.onFinish(type);
		// Closes the pull header once, after whichever request finishes first following a pull.
		if (onRefresh) {
			onRefresh = false;
			rvRefresh.finishRefreshing();
		}
	}

	@Override
	public void onFailed(int type) {
		super.onFailed(type);
		// 这一页没有取到：滑到底部时重新加载
		if (type == 2) {
			// Rolls page back so the next scroll asks for the same page. For example, if page 3
			// fails, page becomes 2, and the next scroll increments it to 3 again.
			if (page > 1) {
				page--;
			}
			onLoading = false;
		}
	}
}
