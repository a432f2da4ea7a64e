/*
 * Displays a group-buy product screen for the order passed in the intent. It posts request 0 for
 * product details and request 1 for picture and text descriptions, both keyed by the product id
 * and the default shop. Results return through processData, keyed by that request number. Request
 * 0 fills the header, the quantity dialog and a once-a-second countdown. From the screen the user
 * can add the product to a locally stored cart, or pick a quantity and post a group checkout as
 * request 2. orderDetailModel is set only by request 0, and createGroup, the plus button and the
 * dial action all read it.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.order.OrderPicTextDetailAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.OrderDetailModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.OrderPicTextDetailModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for its own views and for both dialogs, and as the HTTP callback
 * for all three requests.
 */
public class GroupDetailActivity extends BaseActivity{

	private ImageView ivGroupPic,ivSelProductPic,ivNewMsg;
	private TextView tvContent,tvGroupType,tvGroupAmount,tvOldAmount,tvSysj,tvPlayDetail,tvXiangou,tvHint;
	private TextView tvTitle,tvChooseGroupType,tvMinus,tvNum,tvPlus;
	private Button btnConfirm,btnOldAddCar,btnAddGroup;
	private View vLineOne;
	private LinearLayout llHint,llReviewComments,llShare,llQQQ,llQZone,llWeChat,llWeChatMoments;
	private RelativeLayout rlToKf;

	private Dialog chooseNumber;
	private Dialog shareDialog;

	private RefreshableView rvRefresh;
	/**
	 * Set when a pull-to-refresh starts so onFinish knows to close the refresh indicator; onFinish
	 * clears it again.
	 */
	private boolean onRefresh = false;
	private Handler handler = new Handler();
	private ListView lvGroupDetail;

	private OrderDetailModel orderDetailModel;
	private OrderPicTextDetailModel model;
	private List<OrderPicTextDetailModel.Description> picList;
	private OrderPicTextDetailAdapter picAdapter;
	/**
	 * Read from the "order" extra. Its product_id keys every request, and the same object is what
	 * gets added to the cart.
	 */
	private OrderListModel.Order tagOrder;
	/**
	 * Seconds left in the campaign, parsed in initData and decremented once per countDown tick.
	 */
	private long leftSeconds = 0;
	/**
	 * Cleared in onDestroy so the next countDown tick does not schedule another one.
	 */
	private boolean runCountDown = true;

	/**
	 * Chooses between the shopping car and order car stores, and is forwarded to the cart and
	 * comments screens.
	 */
	private boolean isWaimai = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		initActionBar(R.drawable.xt_ico44, true, R.drawable.xt_ico22b, true, 0, false, R.string.group_detail);

		// Has to be read before init and the requests, because getResponse and getPicDetail
		// dereference tagOrder.product_id.
		tagOrder = (OrderListModel.Order)getIntent().getSerializableExtra("order");
		isWaimai = getIntent().getBooleanExtra("isWaimai", false);
		init();
		// Both requests are issued together; each result is handled on its own whichRequest case,
		// so the arrival order does not matter.
		getResponse();
		getPicDetail();
	}
	
	private void init(){

		actionRight.setOnClickListener(this);

		shareDialog = Utils.createShareDialog(this);
		llQQQ = (LinearLayout)shareDialog.findViewById(R.id.llQQQ);
		llQZone = (LinearLayout)shareDialog.findViewById(R.id.llQZone);
		llWeChat = (LinearLayout)shareDialog.findViewById(R.id.llWeChat);
		llWeChatMoments = (LinearLayout)shareDialog.findViewById(R.id.llWeChatMoments);
		llQQQ.setOnClickListener(this);
		llQZone.setOnClickListener(this);
		llWeChat.setOnClickListener(this);
		llWeChatMoments.setOnClickListener(this);
		

		// The quantity dialog's widgets are filled by initData. tvMinus and tvPlus change tvNum,
		// and btnConfirm leads to createGroup, which reads tvNum.
		chooseNumber = Utils.createGroupChooseNumDialog(this);
		ivSelProductPic = (ImageView) chooseNumber.findViewById(R.id.ivSelProductPic);
		tvTitle = (TextView) chooseNumber.findViewById(R.id.tvTitle);
		tvChooseGroupType = (TextView) chooseNumber.findViewById(R.id.tvChooseGroupType);
		tvXiangou = (TextView) chooseNumber.findViewById(R.id.tvXiangou);
		tvMinus = (TextView) chooseNumber.findViewById(R.id.tvMinus);
		tvNum = (TextView) chooseNumber.findViewById(R.id.tvNum);
		tvPlus = (TextView) chooseNumber.findViewById(R.id.tvPlus);
		btnConfirm = (Button) chooseNumber.findViewById(R.id.btnConfirm);

		rlToKf = (RelativeLayout)findViewById(R.id.rlToKf);
		ivNewMsg = (ImageView)findViewById(R.id.ivNewMsg);
		
		rlToKf.setOnClickListener(this);
		tvMinus.setOnClickListener(this);
		tvPlus.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);

		rvRefresh = (RefreshableView)findViewById(R.id.rvRefresh);
		lvGroupDetail = (ListView)findViewById(R.id.lvGroupDetail);
		llShare = (LinearLayout)findViewById(R.id.llShare);
		btnOldAddCar = (Button)findViewById(R.id.btnOldAddCar);
		btnAddGroup = (Button)findViewById(R.id.btnAddGroup);
		
		// Hidden here, so the share dialog cannot be opened from this entry unless it is made
		// visible elsewhere.
		llShare.setVisibility(View.GONE);
		
		// A refresh posts both requests again through the handler; the onRefresh flag lets
		// onFinish call finishRefreshing afterwards.
		rvRefresh.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				onRefresh = true;
				handler.post(new Runnable() {
					@Override
					public void run() {
						getResponse();
						getPicDetail();
					}
				});
				
			}
		});
		
		
		
		llShare.setOnClickListener(this);
		btnOldAddCar.setOnClickListener(this);
		btnAddGroup.setOnClickListener(this);

		View header = LayoutInflater.from(this).inflate(R.layout.group_detail_header, null);
		ivGroupPic = (ImageView) header.findViewById(R.id.ivGroupPic);
		tvContent = (TextView) header.findViewById(R.id.tvContent);
		tvGroupType = (TextView) header.findViewById(R.id.tvGroupType);
		tvGroupAmount = (TextView) header.findViewById(R.id.tvGroupAmount);
		tvOldAmount = (TextView) header.findViewById(R.id.tvOldAmount);
		tvSysj = (TextView) header.findViewById(R.id.tvSysj);
		
		vLineOne = header.findViewById(R.id.vLineOne);
		llHint = (LinearLayout) header.findViewById(R.id.llHint);
		tvHint = (TextView) header.findViewById(R.id.tvHint);
		
		tvPlayDetail = (TextView) header.findViewById(R.id.tvPlayDetail);
		llReviewComments = (LinearLayout) header.findViewById(R.id.llReviewComments);
		
		
		ivGroupPic.getLayoutParams().height = Utils.getDensity(this)[0];


		llReviewComments.setOnClickListener(this);
		tvPlayDetail.setOnClickListener(this);

		// Header rows go above adapter rows, so the product header stays first, ahead of the
		// description list.
		lvGroupDetail.addHeaderView(header);

		// picList is shared with the adapter, and processData case 1 clears and refills this same
		// list.
		picList = new ArrayList<OrderPicTextDetailModel.Description>();
		picAdapter = new OrderPicTextDetailAdapter(GroupDetailActivity.this, picList);
		lvGroupDetail.setAdapter(picAdapter);
	}
	
	/**
	 * Request number 0, handled by processData case 0, which parses OrderDetailModel and calls
	 * initData.
	 */
	private void getResponse(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("product_id", tagOrder.product_id);
		params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
		HttpRequestClient.doPost(this, "http://www.shop-service.example/merchants/api/front/1.9/takeaways/products/details", params, this, 0);	
	}
	
	/**
	 * Request number 1, handled by processData case 1, which replaces the description list.
	 */
	private void getPicDetail(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("product_id", tagOrder.product_id);
		params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
		HttpRequestClient.doPost(this, "http://www.shop-service.example/merchants/api/front/1.9/takeaways/products/descriptions", params, this, 1);	
	}
	
	/**
	 * Needs a logged-in account and a loaded orderDetailModel. The quantity is sent as tvNum's
	 * text, which the dialog keeps between 1 and the buy limit. Uses request number 2.
	 */
	private void createGroup(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("customer_id", PrefController.getAccount().getCustomer_id());
		params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
		String productArr = tagOrder.default_product_sku_id;
		String quantityArr = tvNum.getText().toString();
		params.put("product_sku_ids", productArr);
		params.put("quantity", quantityArr);
		params.put("group_campaign_id", orderDetailModel.getProduct().group_campaign_id);
		HttpRequestClient.doPost(this, "http://www.shop-service.example/merchants/api/front/1.9/customers/takeaway-orders/checkout", params, this, 2);	
	}

	/**
	 * Filled by initData from the product details.
	 */
	private String shareTitle;
	private String shareDesc;
	private String shareImg;
	private String shareWeb;
	private void initData(){
		
		
		
		OrderDetailModel.Product product = orderDetailModel.getProduct();
		
		shareTitle = product.name;
		shareDesc = getString(R.string.app_bill)+product.app_price;
		shareImg = product.image_url;
		shareWeb = "http://www.shop-service.example/10014/mobile-site/app/prepare_download";
		
		ImageLoader.getInstance().displayImage(product.image_url, ivGroupPic,Utils.getImageOptions(R.drawable.empty));
		tvContent.setText(product.name);
		tvGroupType.setText(product.group_campaign_people_count+"人拼团价：￥");
		tvGroupAmount.setText(product.group_campaign_price);
		tvOldAmount.setText(product.app_price);
		tvXiangou.setText("每人限购"+product.group_campaign_buy_limit+"件");
		
		// A campaign_seconds_left value that does not parse as a long is shown the same way as an
		// expired campaign.
		try{
			leftSeconds = Long.parseLong(product.group_campaign_seconds_left);	
			if(leftSeconds > 0){
				btnAddGroup.setBackgroundResource(R.color.A1);
				btnAddGroup.setText("￥"+product.group_campaign_price+"开团");
				btnAddGroup.setEnabled(true);
				// Splits seconds into days, hours, minutes and seconds; e.g. 90061 gives
				// 90061/86400 = 1 day, 90061/3600 = 25 % 24 = 1 hour, 1501 % 60 = 1 minute, 90061
				// % 60 = 1 second, so "1天1小时1分1秒".
				tvSysj.setText(leftSeconds/60/60/24 + "天" + leftSeconds/60/60%24 + "小时"  + leftSeconds/60%60 + "分" + leftSeconds%60 + "秒");
				handler.removeCallbacksAndMessages(null); // 刷新后只留一个倒计时
				countDown();
			}else{
				tvSysj.setText("0天0小时0分0秒");
				btnAddGroup.setBackgroundResource(R.color.B2);
				btnAddGroup.setText("已过期");
				btnAddGroup.setEnabled(false);
			}
		}catch(NumberFormatException e){
			tvSysj.setText("0天0小时0分0秒");
			btnAddGroup.setBackgroundResource(R.color.B2);
			btnAddGroup.setText("已过期");
			btnAddGroup.setEnabled(false);
			e.printStackTrace();
		}
		
		
		// The tips row and its divider are shown or hidden together, following whether tips is
		// empty.
		if(StringUtils.isEmpty(product.tips)){
			vLineOne.setVisibility(View.GONE);
			llHint.setVisibility(View.GONE);
		}else{
			vLineOne.setVisibility(View.VISIBLE);
			llHint.setVisibility(View.VISIBLE);
			tvHint.setText(product.tips);
		}
		
		ImageLoader.getInstance().displayImage(product.image_url, ivSelProductPic);
		tvTitle.setText(product.name);
		tvChooseGroupType.setText(product.group_campaign_people_count+"人拼团价：￥"+product.group_campaign_price);
		
	}
	
	/**
	 * Each tick runs 1000 ms after it was posted, decrements leftSeconds, and reschedules itself
	 * only while time is left and runCountDown is set. E.g. from 2: the first tick shows 1 second
	 * and reschedules, and the next reaches 0, shows the expired state and stops.
	 */
	private void countDown(){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				leftSeconds--;
				if(leftSeconds <= 0){
					tvSysj.setText("0天0小时0分0秒");
					btnAddGroup.setBackgroundResource(R.color.B2);
					btnAddGroup.setText("已过期");
					btnAddGroup.setEnabled(false);
				}else{
					tvSysj.setText(leftSeconds/60/60/24 + "天" + leftSeconds/60/60%24 + "小时"  + leftSeconds/60%60 + "分" + leftSeconds%60 + "秒");
					if(runCountDown){
						countDown();
					}
				}
				
			}
		}, 1000);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 123 is used both for the cart screen and for the checkout jump; an OK result from
		// either closes this screen with OK too. An OK from login retries the group checkout.
		if (resultCode == RESULT_OK) {
			if(requestCode == 123){
				setResult(RESULT_OK);
				finish();
			}else if(requestCode == LoginActivity.LOGIN_REQUESTCODE){
				createGroup();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A tick that is already pending still runs once, but it will not post another.
		runCountDown = false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Dials the merchant phone. The catch also covers a tap made before the details have
		// loaded, when orderDetailModel is still null.
		case R.id.actionRight:
			try{
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"+orderDetailModel.getProduct().merchant_phone));
				startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case R.id.btnConfirm://拼团选中数量
			chooseNumber.dismiss();
			// Without an account, login opens instead, and onActivityResult calls createGroup when
			// it returns OK.
			if(PrefController.getAccount()==null){
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请先登录！");
				startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
				return;
			}
			createGroup();
			break;
		case R.id.llShare:
			shareDialog.show();
			break;
		case R.id.btnOldAddCar://直接购买
			List<OrderListModel.Order> saveOrders;
			if(isWaimai){
				saveOrders = PrefController.getShoppingCar();
			}else{
				saveOrders = PrefController.getOrderCar();	
			}
			boolean has = false;
			// Products are matched by product_id. A product already in the cart gets chooseNum +
			// 1, so 2 becomes 3; otherwise tagOrder is added with a count of 1.
			for(OrderListModel.Order order:saveOrders){
				if(order.product_id.equals(tagOrder.product_id)){
					order.chooseNum++;
					has = true;
					break;
				}
			}
			if(!has){
				tagOrder.chooseNum = 1;
				saveOrders.add(tagOrder);
			}
			// The changed list has to be stored back, because the cart screen reads it from
			// PrefController.
			if(isWaimai){
				PrefController.storageShoppingCar(saveOrders);
			}else{
				PrefController.storageOrderCar(saveOrders);	
			}
			
			startActivityForResult(new Intent(this, OrderCarActivity.class).putExtra("isWaimai", isWaimai), 123);
			break;
		case R.id.btnAddGroup://开团
			chooseNumber.show();
			break;
		case R.id.tvMinus:
			try{
				// The quantity never drops below 1; pressing minus at 1 leaves it unchanged.
				int numMinus = Integer.parseInt(tvNum.getText().toString());
				if(numMinus > 1){
					numMinus--;
					tvNum.setText(""+numMinus);
				}
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			
			break;
		case R.id.tvPlus:
			try{
				int numPlus = Integer.parseInt(tvNum.getText().toString());
				// The quantity rises only while below the buy limit. With a limit of "3", pressing
				// at 3 shows the limit toast instead. A limit that does not parse leaves the
				// quantity unchanged.
				if(numPlus < Integer.parseInt(orderDetailModel.getProduct().group_campaign_buy_limit)){
					numPlus++;
					tvNum.setText(""+numPlus);
				}else{
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "每人限购"+orderDetailModel.getProduct().group_campaign_buy_limit+"件");
				}	
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			break;
		case R.id.tvPlayDetail:
			startActivity(new Intent(this, GroupPlayActivity.class));
			break;
		case R.id.llReviewComments://评论列表
			Intent intent = new Intent(this, SaleCommentsActivity.class);
			intent.putExtra("isWaimai", isWaimai);
			intent.putExtra("order", tagOrder);
			intent.putExtra("from", 0);
			startActivity(intent);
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
	public <T> void processData(T result, boolean succeed, int whichRequest) {
		// whichRequest is the number passed to doPost. Parse errors in any case are caught and
		// logged, and the screen keeps its current content.
		JSONObject response = Utils.toJson(result);
		switch (whichRequest) {
		case 0:
			if (response != null) {
				try {
					orderDetailModel = new Gson().fromJson(response.toString(), OrderDetailModel.class);
					initData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			if (response != null) {
				try {
					model = new Gson().fromJson(response.toString(), OrderPicTextDetailModel.class);
					picList.clear();
					picList.addAll(model.getDescriptions());
					// The new adapter wraps the same picList that was just refilled.
					picAdapter = new OrderPicTextDetailAdapter(GroupDetailActivity.this, picList);
					lvGroupDetail.setAdapter(picAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			try {
				// Only a response whose success field is true moves on. The order page is opened
				// with request code 123, the same code onActivityResult handles to close this
				// screen.
				if(response != null&&response.getBoolean("success")){
					Intent intent = new Intent();
					intent.putExtra("order_id", response.getString("order_id"));
					intent.putExtra("from", 0);
					intent.putExtra("Group", "Create");
					Jump2Page.startActivity("7-6-2", this, intent, true, 123);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onFinish(int whichRequest) {
		super.onFinish(whichRequest);
		try {
			if(onRefresh){
				onRefresh = false;
				rvRefresh.finishRefreshing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(int whichRequest) {
		super.onFailed(whichRequest);
	}
}
