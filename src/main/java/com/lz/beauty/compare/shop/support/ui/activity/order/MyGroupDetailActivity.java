/*
 * Shows one group-buy team, identified by a team id taken from a deep-link query or an intent
 * extra, and lets the user join it, add its product to a cart, read reviews or share it. Every
 * request goes through HttpRequestClient.doPost with this activity as the callback, and
 * processData dispatches on the action id: 0 details, 1 product descriptions, 2 checkout, 3 share
 * payload. The details response builds detailModel and tagOrder, which the join, cart and review
 * actions rely on, then requests descriptions and fills the header through initData. A
 * Handler-driven one-second countdown refreshes the remaining time until it reaches zero or the
 * activity is destroyed. QQ and Qzone share outcomes arrive through the IUiListener callbacks as
 * toasts.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.order.OrderPicTextDetailAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.MyGroupDetailModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.OrderPicTextDetailModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringHelper;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.WXShare;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyGroupDetailActivity extends BaseActivity implements IUiListener {
	private OrderPicTextDetailAdapter picAdapter;
	/**
	 * Backing list for picAdapter; it is cleared and refilled when a description response arrives,
	 * so the same instance is kept for the activity's lifetime.
	 */
	private List<OrderPicTextDetailModel.Description> picList;
	/**
	 * Sent with the details and share requests; stays null if the activity was opened by a VIEW
	 * intent without data.
	 */
	private String group_campaign_team_id;
	private OrderPicTextDetailModel model;
	/**
	 * Null until the first details response is parsed; the plus button, initData and the countdown
	 * read it.
	 */
	private MyGroupDetailModel detailModel;
	private Dialog shareDialog;
	private Dialog chooseNumber;
	private RefreshableView rvRefresh;
	private ListView lvGroupDetail;
	private LinearLayout llShare;
	private LinearLayout llQQQ;
	private LinearLayout llQZone;
	private LinearLayout llWeChat;
	private LinearLayout llWeChatMoments;
	private String shareTitle, shareDesc, shareImg, shareWeb;
	/**
	 * Set by a pull-to-refresh and cleared in onFinish, so only a refresh-triggered request stops
	 * the refresh indicator.
	 */
	private boolean onRefresh = false;
	/**
	 * Main-thread handler shared by the refresh post and the countdown runnables; initData clears
	 * all of its pending callbacks before starting a new countdown.
	 */
	private Handler handler = new Handler();
	private LinearLayout llHint, llReviewComments;
	private TextView tvHint, tvPlayDetail, tvNowCount;
	private Button btnOldAddCar, btnAddGroup;
	/**
	 * Cart entry built from the details response; null until then, which is why the confirm, cart
	 * and login-result paths check it first.
	 */
	private OrderListModel.Order tagOrder;
	private ImageView ivGroupPic;
	private TextView tvContent, tvGroupType, tvGroupAmount, tvOldAmount,
			tvSysj, tvGroupPlay, tvXiangou;
	private HorizontalScrollView hsvJoinGroupUser;
	private LinearLayout llJoinGroupUser, llJoinTips, llJoinDetail;
	private View vLineOne;
	private RelativeLayout rlToKf;
	private ImageView ivNewMsg;
	private ImageView ivSelProductPic;
	private TextView tvTitle, tvChooseGroupType, tvMinus, tvNum, tvPlus;
	private Button btnConfirm;
	/**
	 * Chooses which stored cart the add-to-cart button writes to and is forwarded to the cart and
	 * review screens.
	 */
	private boolean isWaimai = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);

		initActionBar(R.drawable.xt_ico44, true, R.drawable.xt_ico22b, true, 0,
				false, R.string.group_detail);

		// A VIEW intent means a deep link carrying the id as the team_id query parameter; any
		// other intent supplies it as the group_campaign_team_id extra.
		String action = getIntent().getAction();
		isWaimai = getIntent().getBooleanExtra("isWaimai", false);
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				group_campaign_team_id = uri.getQueryParameter("team_id");
			}
		} else {
			group_campaign_team_id = getIntent().getStringExtra(
					"group_campaign_team_id");
		}
		// init must run before getResponse because the response callbacks write into the views and
		// dialogs it looks up.
		init();
		getResponse();
	}

	private void init() {
		actionRight.setOnClickListener(this);
		// Both dialogs are created once here and reused; their inner views are looked up through
		// the dialog, not the activity layout.
		shareDialog = Utils.createShareDialog(this);
		llQQQ = (LinearLayout) shareDialog.findViewById(R.id.llQQQ);
		llQZone = (LinearLayout) shareDialog.findViewById(R.id.llQZone);
		llWeChat = (LinearLayout) shareDialog.findViewById(R.id.llWeChat);
		llWeChatMoments = (LinearLayout) shareDialog
				.findViewById(R.id.llWeChatMoments);

		rlToKf = (RelativeLayout) findViewById(R.id.rlToKf);
		ivNewMsg = (ImageView) findViewById(R.id.ivNewMsg);
		rlToKf.setOnClickListener(this);

		llQQQ.setOnClickListener(this);
		llQZone.setOnClickListener(this);
		llWeChat.setOnClickListener(this);
		llWeChatMoments.setOnClickListener(this);

		chooseNumber = Utils.createGroupChooseNumDialog(this);
		ivSelProductPic = (ImageView) chooseNumber
				.findViewById(R.id.ivSelProductPic);
		tvTitle = (TextView) chooseNumber.findViewById(R.id.tvTitle);
		tvChooseGroupType = (TextView) chooseNumber
				.findViewById(R.id.tvChooseGroupType);
		tvXiangou = (TextView) chooseNumber.findViewById(R.id.tvXiangou);
		tvMinus = (TextView) chooseNumber.findViewById(R.id.tvMinus);
		tvNum = (TextView) chooseNumber.findViewById(R.id.tvNum);
		tvPlus = (TextView) chooseNumber.findViewById(R.id.tvPlus);
		btnConfirm = (Button) chooseNumber.findViewById(R.id.btnConfirm);

		tvMinus.setOnClickListener(this);
		tvPlus.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);

		rvRefresh = (RefreshableView) findViewById(R.id.rvRefresh);
		lvGroupDetail = (ListView) findViewById(R.id.lvGroupDetail);
		llShare = (LinearLayout) findViewById(R.id.llShare);
		btnOldAddCar = (Button) findViewById(R.id.btnOldAddCar);
		btnAddGroup = (Button) findViewById(R.id.btnAddGroup);

		// Sharing stays hidden until initData finds time left on the team.
		llShare.setVisibility(View.GONE);
		// Posting the reload to the handler runs getResponse on the main thread after the refresh
		// callback returns; onRefresh marks it so onFinish can end the pull animation.
		rvRefresh.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

			@Override
			public void onRefresh() {
				onRefresh = true;
				handler.post(new Runnable() {
					@Override
					public void run() {
						getResponse();
					}
				});
			}
		});

		llShare.setOnClickListener(this);
		btnOldAddCar.setOnClickListener(this);
		btnAddGroup.setOnClickListener(this);

		// The header is inflated without a parent and holds all the team information; the
		// description list rows appear below it.
		View header = LayoutInflater.from(this).inflate(
				R.layout.group_detail_header, null);
		ivGroupPic = (ImageView) header.findViewById(R.id.ivGroupPic);
		tvContent = (TextView) header.findViewById(R.id.tvContent);
		tvGroupType = (TextView) header.findViewById(R.id.tvGroupType);
		tvGroupAmount = (TextView) header.findViewById(R.id.tvGroupAmount);
		tvOldAmount = (TextView) header.findViewById(R.id.tvOldAmount);
		tvSysj = (TextView) header.findViewById(R.id.tvSysj);
		tvGroupPlay = (TextView) header.findViewById(R.id.tvGroupPlay);
		llJoinGroupUser = (LinearLayout) header
				.findViewById(R.id.llJoinGroupUser);
		hsvJoinGroupUser = (HorizontalScrollView) header
				.findViewById(R.id.hsvJoinGroupUser);
		vLineOne = header.findViewById(R.id.vLineOne);
		llJoinTips = (LinearLayout) header.findViewById(R.id.llJoinTips);
		llJoinDetail = (LinearLayout) header.findViewById(R.id.llJoinDetail);
		llHint = (LinearLayout) header.findViewById(R.id.llHint);
		tvHint = (TextView) header.findViewById(R.id.tvHint);
		tvPlayDetail = (TextView) header.findViewById(R.id.tvPlayDetail);
		tvNowCount = (TextView) header.findViewById(R.id.tvNowCount);
		llReviewComments = (LinearLayout) header
				.findViewById(R.id.llReviewComments);

		tvGroupPlay.setText("已参团用户");
		llJoinTips.setVisibility(View.VISIBLE);
		llJoinDetail.setVisibility(View.GONE);
		hsvJoinGroupUser.setVisibility(View.VISIBLE);
		tvPlayDetail.setVisibility(View.GONE);
		ivGroupPic.getLayoutParams().height = Utils.getDensity(this)[0];

		llReviewComments.setOnClickListener(this);

		// The header is added before setAdapter, the order that older ListView versions require.
		lvGroupDetail.addHeaderView(header);
		picList = new ArrayList<OrderPicTextDetailModel.Description>();
		picAdapter = new OrderPicTextDetailAdapter(this, picList);
		lvGroupDetail.setAdapter(picAdapter);
	}

	/**
	 * The customer id is included only when an account is stored, so a logged-out user can still
	 * view the team.
	 */
	private void getResponse() {
		Map<String, Object> pMap = new HashMap<String, Object>();
		if (PrefController.getAccount() != null) {
			pMap.put("customer_id", PrefController.getAccount().getCustomer_id());
		}
		pMap.put("group_campaign_team_id", group_campaign_team_id);
		// Action id 0; its response is handled in the first branch of processData.
		HttpRequestClient.doPost(this,
				"http://www.shop-api.example/merchants/api/front/1.9/group_campaign_teams/details",
				pMap, this, 0);
	}

	/**
	 * Needs tagOrder and a stored default shop; it is called only after processData has built
	 * tagOrder. Action id 1.
	 */
	private void getPicDetail() {
		Map<String, Object> pMap = new HashMap<String, Object>();
		pMap.put("product_id", tagOrder.product_id);
		pMap.put("shop_id",
				PrefController.getShopLocation().getDefShop().shop_id);
		HttpRequestClient.doPost(this,
				"http://www.shop-api.example/merchants/api/front/1.9/takeaways/products/descriptions",
				pMap, this, 1);
	}

	/**
	 * Assumes a logged-in account, a default shop, tagOrder and detailModel; both callers check
	 * login and tagOrder first. The quantity is read from the dialog's counter text. Action id 2.
	 */
	private void createGroup() {
		Map<String, Object> pMap = new HashMap<String, Object>();
		pMap.put("customer_id", PrefController.getAccount().getCustomer_id());
		pMap.put("shop_id",
				PrefController.getShopLocation().getDefShop().shop_id);
		String productId = tagOrder.default_product_sku_id;
		String chooseNum = tvNum.getText().toString();

		pMap.put("product_sku_ids", productId);
		pMap.put("quantity", chooseNum);
		pMap.put("group_campaign_team_id", detailModel.getGroup_campaign_team_id());

		HttpRequestClient.doPost(this,
				"http://www.shop-api.example/merchants/api/front/1.9/customers/takeaway-orders/checkout",
				pMap, this, 2);
	}

	/**
	 * Action id 3; the response fills the share fields and opens the share dialog, so the dialog
	 * never shows with empty values from this path.
	 */
	private void shareGroup() {
		Map<String, Object> pMap = new HashMap<String, Object>();
		pMap.put("team_id", group_campaign_team_id);
		HttpRequestClient.doPost(this,
				"http://www.shop-api.example/merchants/api/front/1.9/group_campaign_teams/share",
				pMap, this, 3);
	}

	/**
	 * Fills the header and the quantity dialog from detailModel; it runs again on every refresh.
	 */
	private void initData() {
		ImageLoader.getInstance().displayImage(detailModel.getImage_url(),
				ivGroupPic, Utils.getImageOptions(R.drawable.empty));
		tvContent.setText(detailModel.getCampaign_name());
		tvGroupType.setText(detailModel.getCampaign_people_count() + "人拼团价：￥");
		tvGroupAmount.setText(detailModel.getCampaign_price());
		tvOldAmount.setText(detailModel.getOriginal_price());
		tvXiangou.setText("每人限购" + detailModel.getBuy_limit() + "件");
		try {

			// A non-numeric seconds value falls into the catch below and shows the same ended
			// state as zero seconds.
			leftSeconds = Long.parseLong(detailModel.getSeconds_left());
			if (leftSeconds > 0) {
				llShare.setVisibility(View.VISIBLE);
				// A joined user sees a disabled button; otherwise the button is enabled and shows
				// the team price.
				if(detailModel.getJoined().equals("true")){
					btnAddGroup.setBackgroundResource(R.color.B2);
					btnAddGroup.setEnabled(false);
					btnAddGroup.setText("已参团");
				}else{
					btnAddGroup.setBackgroundResource(R.color.A1);
					btnAddGroup.setEnabled(true);
					btnAddGroup.setText("￥"+detailModel.getCampaign_price()+"参团");
				}
				// Splits seconds into days, hours, minutes and seconds, for example 90061 gives 1
				// day, 1 hour, 1 minute and 1 second.
				tvSysj.setText(leftSeconds / 60 / 60 / 24 + "天"
						+ leftSeconds / 60 / 60 % 24 + "小时" + leftSeconds / 60
						% 60 + "分" + leftSeconds % 60 + "秒");
				handler.removeCallbacksAndMessages(null); // 刷新后只留一个倒计时
				countDown();
			} else {
				llShare.setVisibility(View.GONE);
				tvSysj.setText("0天0小时0分0秒");
				btnAddGroup.setBackgroundResource(R.color.B2);
				// Once time is up, status "1" picks the formed-team label and any other status the
				// expired label.
				if (detailModel.getStatus().equals("1")) {
					btnAddGroup.setText("已成团");
				} else {
					btnAddGroup.setText("已过期");
				}
				btnAddGroup.setEnabled(false);
			}
		} catch (NumberFormatException e) {
			tvSysj.setText("0天0小时0分0秒");
			btnAddGroup.setBackgroundResource(R.color.B2);
			if (detailModel.getStatus().equals("1")) {
				btnAddGroup.setText("已成团");
			} else {
				btnAddGroup.setText("已过期");
			}
			btnAddGroup.setEnabled(false);
			e.printStackTrace();
		}

		// The tips row and its divider line are shown or hidden together.
		if (StringUtils.isEmpty(detailModel.getTips())) {
			vLineOne.setVisibility(View.GONE);
			llHint.setVisibility(View.GONE);
		} else {
			vLineOne.setVisibility(View.VISIBLE);
			llHint.setVisibility(View.VISIBLE);
			tvHint.setText(detailModel.getTips());
		}

		ImageLoader.getInstance().displayImage(detailModel.getImage_url(),
				ivSelProductPic);
		tvTitle.setText(detailModel.getCampaign_name());
		tvChooseGroupType.setText(detailModel.getCampaign_people_count() + "人拼团价：￥"
				+ detailModel.getCampaign_price());
		// Remaining places are the team size minus joined people, clamped at zero; for example 3
		// and 1 give 2 still needed, while 3 and 5 give 0 and the success text.
		try {
			int now = Integer.parseInt(detailModel.getCampaign_people_count())
					- Integer.parseInt(detailModel.getJoined_people_count());
			if (now < 0) {
				now = 0;
			}
			tvNowCount.setText(detailModel.getJoined_people_count()
					+ (now == 0 ? "人，拼团成功" : "人，还差" + now + "人成团"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// Clearing first keeps a refresh from duplicating the joined-user avatars.
		llJoinGroupUser.removeAllViews();
		for (MyGroupDetailModel.JoinedCustomer model : detailModel.getJoined_customers()) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.joined_people, null);

			CircleImageView circleImageView = (CircleImageView) view
					.findViewById(R.id.civAvatar);
			ImageLoader.getInstance().displayImage(model.avatar,
					circleImageView,
					Utils.getImageOptions(R.drawable.profile_avatar));

			String name = model.nickname;
			// hide the middle digits when the nickname is a phone number
			if (StringHelper.getInstance().isPhoneNumber(name, true)) {
				 // Keeps the first three and the characters from index 8, so 13812345678 becomes
				 // 138*****678.
				 name = name.substring(0, 3) + "*****" + name.substring(8);
			}
			((TextView)view.findViewById(R.id.tvName)).setText(name);
			llJoinGroupUser.addView(view);
		}
	}
	/**
	 * Decremented once per second by countDown; initData resets it from the server value.
	 */
	private long leftSeconds = 0;
	/**
	 * Cleared in onDestroy so the next tick does not schedule another.
	 */
	private boolean runCountDown = true;
	/**
	 * Each run schedules the next one a second later, so at most one tick is pending at a time.
	 */
	private void countDown(){
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				leftSeconds--;
				// At zero the button switches to the same disabled ended state that initData uses
				// and no further tick is scheduled.
				if(leftSeconds <= 0){
					tvSysj.setText("0天0小时0分0秒");
					btnAddGroup.setBackgroundResource(R.color.B2);
					if (detailModel.getStatus().equals("1")) {
						btnAddGroup.setText("已成团");
					} else {
						btnAddGroup.setText("已过期");
					}
					btnAddGroup.setEnabled(false);
				}else{
					tvSysj.setText(leftSeconds / 60 / 60 / 24 + "天"
							+ leftSeconds / 60 / 60 % 24 + "小时" + leftSeconds / 60
							% 60 + "分" + leftSeconds % 60 + "秒");
					if(runCountDown){
						countDown();
					}
				}
			}
		}, 1000);
	}

	/**
	 * The bundle keys follow the QQ share API; results come back to onComplete, onError or
	 * onCancel.
	 */
	private void shareToQQ() {
		final Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", shareTitle);
		bundle.putString("summary", shareDesc);
		bundle.putString("targetUrl", shareWeb);
		bundle.putString("imageUrl", shareImg);
		bundle.putString("appName",
				ResLoader.getString(R.string.app_n));
		BeautyApplication.geTencent().shareToQQ(this, bundle, this);
	}

	/**
	 * Qzone takes its image as a list of URLs rather than a single string.
	 */
	private void shareToQzone() {
		final Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", shareTitle);
		bundle.putString("summary", shareDesc);
		bundle.putString("targetUrl", shareWeb);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(shareImg);
		bundle.putStringArrayList("imageUrl", imageUrls);
		BeautyApplication.geTencent().shareToQzone(this, bundle, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 123 is used both for the cart screen and for the checkout page started
		// after a successful order; an OK result from either closes this screen with OK as well.
		if (resultCode == RESULT_OK) {
			if (requestCode == 123) {
				setResult(RESULT_OK);
				finish();
			} else if (requestCode == LoginActivity.LOGIN_REQUESTCODE
					&& tagOrder != null) {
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
		// Stops the countdown chain after its next tick instead of removing the pending callback.
		runCountDown = false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnConfirm:
			// The quantity dialog closes before the login check, so a login redirect does not
			// leave it open.
			chooseNumber.dismiss();
			if (PrefController.getAccount() == null) {
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请先登录！");
				startActivityForResult(
						new Intent(this, LoginActivity.class),
						LoginActivity.LOGIN_REQUESTCODE);
				// Returning here defers the order to onActivityResult once login succeeds.
				return;
			}
			if (tagOrder != null) {
				createGroup();
			}
			break;
		case R.id.llShare:
			shareGroup();
			break;
		case R.id.btnOldAddCar:
			if (tagOrder == null) break; // 团详情未返回
			// The isWaimai flag picks one of two separately stored carts for both the read and the
			// write.
			List<OrderListModel.Order> saveOrders;
			if (isWaimai) {
				saveOrders = PrefController.getShoppingCar();
			} else {
				saveOrders = PrefController.getOrderCar();
			}
			boolean isExist = false;
			// Items are matched by product_id; a match gets one more unit and the loop stops at
			// the first match.
			for (OrderListModel.Order order : saveOrders) {
				if (order.product_id.equals(tagOrder.product_id)) {
					isExist = true;
					order.chooseNum = order.chooseNum + 1;
					break;
				}
			}
			// A new item starts at quantity 1; tagOrder itself is the object stored in the list.
			if (!isExist) {
				tagOrder.chooseNum = 1;
				saveOrders.add(tagOrder);
			}
			if (isWaimai) {
				PrefController.storageShoppingCar(saveOrders);
			} else {
				PrefController.storageOrderCar(saveOrders);
			}

			startActivityForResult(new Intent(this, OrderCarActivity.class)
					.putExtra("isWaimai", isWaimai), 123);
			break;
		case R.id.btnAddGroup:
			chooseNumber.show();
			break;
		case R.id.tvMinus:
			// Quantity never goes below 1; unparsable text leaves it unchanged.
			try {
				int n = Integer.parseInt(tvNum.getText().toString());
				if (n > 1) {
					n--;
					tvNum.setText(n + "");
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		case R.id.tvPlus:
			try {
				int n = Integer.parseInt(tvNum.getText().toString());
				// The upper bound is the server buy limit; at the limit a toast repeats it, and a
				// non-numeric limit leaves the count unchanged.
				if (n < Integer.parseInt(detailModel.getBuy_limit())) {
					n++;
					tvNum.setText(n + "");
				} else {
					ToastCtrl.getInstance().showToast(
							Toast.LENGTH_SHORT,
							"每人限购" + detailModel.getBuy_limit() + "件");
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		case R.id.llReviewComments:
			Intent intent = new Intent(this, SaleCommentsActivity.class);
			intent.putExtra("isWaimai", isWaimai);
			// Passes tagOrder as it stands, so before the details arrive the review screen
			// receives no order.
			intent.putExtra("order", tagOrder);
			intent.putExtra("from", 0);
			startActivity(intent);
			break;
		case R.id.llQQQ:
			shareToQQ();
			shareDialog.dismiss();
			break;
		case R.id.llQZone:
			shareToQzone();
			shareDialog.dismiss();
			break;
		// The first argument to wechatShare is 0 for a chat share and 1 for Moments.
		case R.id.llWeChat:
			WXShare.wechatShare(0, shareWeb, shareTitle, shareDesc, shareImg);
			shareDialog.dismiss();
			break;
		case R.id.llWeChatMoments:
			WXShare.wechatShare(1, shareWeb, shareTitle, shareDesc, shareImg);
			shareDialog.dismiss();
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
	public <T> void processData(T object, boolean isArray, int actionId) {
		// Any response that Utils.toJson cannot turn into an object gives null, and each branch
		// below then does nothing.
		JSONObject obj = Utils.toJson(object);
		switch (actionId) {
		case 0:
			if (obj != null) {
				try {
					detailModel = new Gson().fromJson(obj.toString(),
							MyGroupDetailModel.class);
					// Order is an inner class, so an OrderListModel instance is needed to create
					// it; both SKU fields take the same team SKU.
					tagOrder = new OrderListModel().new Order();
					tagOrder.product_id = detailModel.getProduct_id();
					tagOrder.default_product_sku_id = detailModel
							.getProduct_sku_id();
					tagOrder.product_sku_id = detailModel.getProduct_sku_id();
					tagOrder.chooseNum = 1;
					// The description request is sent before initData fills the views; a parse or
					// rendering failure in between is only logged.
					getPicDetail();
					initData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			if (obj != null) {
				try {
					model = new Gson().fromJson(obj.toString(),
							OrderPicTextDetailModel.class);
					picList.clear();
					picList.addAll(model.getDescriptions());

					// A fresh adapter over the same list is set after each description response.
					picAdapter = new OrderPicTextDetailAdapter(this, picList);
					lvGroupDetail.setAdapter(picAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			try {
				// Only an explicit success flag leads to the order page, opened for result with
				// request code 123.
				if (obj != null && obj.getBoolean("success")) {
					Intent intent = new Intent();
					intent.putExtra("order_id", obj.getString("order_id"));
					intent.putExtra("from", 0);
					intent.putExtra("Group", "Add");
					Jump2Page.startActivity("7-6-2", this, intent, true, 123);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			if (obj != null) {
				try {
					// All four share fields must be present; if any is missing, the catch skips
					// showing the dialog.
					shareImg = obj.getString("share_logo");
					shareDesc = obj.getString("description");
					shareTitle = obj.getString("title");
					shareWeb = obj.getString("share_url");
					shareDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFinish(int actionId) {
		super.onFinish(actionId);
		try {
			// Any request finishing while a refresh is marked ends it, so the first completion
			// after a pull stops the indicator.
			if (onRefresh) {
				onRefresh = false;
				rvRefresh.finishRefreshing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(int actionId) {
		super.onFailed(actionId);
	}

	@Override
	public void onError(UiError arg0) {
		// Called by the QQ SDK when a QQ or Qzone share fails.
		ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "分享失败");
	}

	@Override
	public void onComplete(Object arg0) {
		ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "分享成功");
	}

	@Override
	public void onCancel() {
		ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "分享已取消");
	}
}
