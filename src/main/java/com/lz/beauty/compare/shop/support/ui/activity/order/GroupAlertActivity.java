/*
 * Shows a confirmation after the user opens or joins a group-buy team and lets them share the
 * team. The launching intent supplies the team id, whether the user joined ("Add") or opened the
 * team, and how many members are still missing; these values fill the two text views. On creation
 * it posts the team id to the share endpoint, and processData stores the title, description, link
 * and logo from the reply. The share button opens a dialog with QQ, Qzone, WeChat and WeChat
 * Moments entries once a title is present. Without a title it fetches again, and the dialog opens
 * when that reply arrives.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.WXShare;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 拼团提醒
 * 
 */
public class GroupAlertActivity extends BaseActivity implements IUiListener {

	private Button btnShare;
	/**
	 * The share fields stay null until processData fills them from the share reply; the other
	 * three hold intent extras.
	 */
	private String groupId, shareTitle, shareWeb, shareImg, shareDesc,
			groupCount, groupStatus, group;
	private TextView tvGroupStatus, tvGroupTips;
	private Dialog shareDialog;
	private LinearLayout llQQQ, llQZone, llWeChat, llWeChatMoments;
	/**
	 * Set when share is tapped before share data exists, so processData opens the dialog once the
	 * data arrives.
	 */
	private boolean clickShare = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_alert);
		groupId = getIntent().getStringExtra("group_campaign_team_id");
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false,
				R.string.action_settings);
		title.setText("订单提醒");
		group = getIntent().getStringExtra("Group");
		groupStatus = getIntent().getStringExtra("group_campaign_status");
		groupCount = getIntent()
				.getStringExtra("group_campaign_team_pending_count");
		tvGroupStatus = (TextView) findViewById(R.id.tvGroupStatus);
		tvGroupTips = (TextView) findViewById(R.id.tvGroupTips);
		btnShare = (Button) findViewById(R.id.btnShare);
		// Requests share content right away, so it is often ready by the time the user taps share.
		shareGroup();
		initDialog();
		// Any non-empty value other than "Add" shows the opened-team message; a null or empty
		// value leaves the layout's own text.
		if (!StringUtils.isEmpty(group)) {
			if (group.equals("Add")) {
				tvGroupStatus.setText("参团成功！");
			} else {
				tvGroupStatus.setText("开团成功！");
			}
		}
		// The pending count is inserted as given; with a count of 2 the tip reads
		// "还差2人成团，快分享给好友一起参团吧".
		tvGroupTips.setText("还差" + groupCount + "人成团，快分享给好友一起参团吧");
		btnShare.setOnClickListener(this);
	}

	private void shareGroup() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("team_id", groupId);
		HttpRequestClient.doPost(this,
				"http://www.shop-api.example/merchants/api/front/1.9/group_campaign_teams/share",
				params, this, 0);
	}

	private void initDialog() {
		shareDialog = Utils.createShareDialog(this);
		llQQQ = (LinearLayout) shareDialog.findViewById(R.id.llQQQ);
		llQZone = (LinearLayout) shareDialog.findViewById(R.id.llQZone);
		llWeChat = (LinearLayout) shareDialog.findViewById(R.id.llWeChat);
		llWeChatMoments = (LinearLayout) shareDialog
				.findViewById(R.id.llWeChatMoments);
		llQQQ.setOnClickListener(this);
		llQZone.setOnClickListener(this);
		llWeChat.setOnClickListener(this);
		llWeChatMoments.setOnClickListener(this);
	}
	
	/**
	 * Builds a default QQ share of title, summary, link and image URL; the SDK reports the outcome
	 * to this activity's IUiListener methods.
	 */
	private void shareToQQ() {
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareDesc);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareWeb);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareImg);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME,
				ResLoader.getString(R.string.app_n));
		BeautyApplication.geTencent().shareToQQ(GroupAlertActivity.this, params,
				this);
	}

	/**
	 * Qzone takes its images as a list, so the single logo URL is wrapped in a one-element
	 * ArrayList.
	 */
	private void shareToQzone() {
		Bundle params = new Bundle();
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE,
				QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, shareTitle);
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareDesc);
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, shareWeb);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(shareImg);
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
		BeautyApplication.geTencent().shareToQzone(GroupAlertActivity.this,
				params, this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnShare:
			// A missing title marks share data as not yet loaded.
			if (StringUtils.isEmpty(shareTitle)) {
				clickShare = true;
				shareGroup();
			} else {
				shareDialog.show();
			}
			break;
		case R.id.llQQQ:
			// Each share entry starts its share and then dismisses the dialog.
			shareToQQ();
			shareDialog.dismiss();
			break;
		case R.id.llQZone:
			shareToQzone();
			shareDialog.dismiss();
			break;
		case R.id.llWeChat:
			// The first argument to wechatShare is 0 on the chat entry and 1 on the Moments entry.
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

	/**
	 * Called by the Tencent SDK for the QQ and Qzone shares started above; each outcome is shown
	 * as a short toast.
	 */
	@Override
	public void onError(UiError arg0) {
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

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T paramObject, boolean paramBoolean, int action) {
		JSONObject response = Utils.toJson(paramObject);
		if (response != null) {
			try {
				// getString throws on a missing key, so the fields read before that key take new
				// values and the later ones keep their old values. For example, with no "title"
				// the logo and description update, the dialog is not opened and clickShare stays
				// true.
				shareImg = response.getString("share_logo");
				shareDesc = response.getString("description");
				shareTitle = response.getString("title");
				shareWeb = response.getString("share_url");
				if(clickShare){
					clickShare = false;
					shareDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFinish(int action) {
		super.onFinish(action);
	}
	
	@Override
	public void onFailed(int action) {
		super.onFailed(action);
	}

}
