/*
 * Shows the profile screen: a header describing the stored account, above a menu list whose items
 * come from the server. onCreate wires the views and sends one feature request, and processData
 * fills the shared item list from the reply. A tap on a menu row is routed through Jump2Page, with
 * extras chosen from the row's visible text. A tap on the avatar opens login or personal details,
 * depending on whether an account is stored. The header is redrawn on each resume and after a
 * successful login result.
 */
package com.lz.beauty.compare.shop.support.ui.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.profile.ProfileHomeAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.profile.ProfileModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {
	
	private ListView lvProfile;
	private CircleImageView civAvatar;
	private TextView tvName, tvAge, tvVip;
	private ImageView ivSex;
	private LinearLayout llAlreadyLogin;
	
	private ProfileHomeAdapter adapter;
	private ProfileModel profileModel;
	
	/**
	 * Backing list given to the adapter; it is refilled in place (clear, then addAll), so the
	 * adapter keeps seeing the same object.
	 */
	private List<ProfileModel.ProfileItem> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.profile);
		init();
		getResponse();
	}

	private void init() {
		lvProfile = (ListView)findViewById(R.id.lvProfile);
		civAvatar = (CircleImageView)findViewById(R.id.civAvatar);
		llAlreadyLogin = (LinearLayout)findViewById(R.id.llAlreadyLogin);
		tvName = (TextView)findViewById(R.id.tvName);
		tvAge = (TextView)findViewById(R.id.tvAge);
		tvVip = (TextView)findViewById(R.id.tvVip);
		ivSex = (ImageView)findViewById(R.id.ivSex);
		// The avatar's clicks go to this activity's onClick, which switches on civAvatar.
		civAvatar.setOnClickListener(this);
		
		//控制展示技术支持
		if(Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id).isShow_tech_support()){
			View footer_view = LayoutInflater.from(this).inflate(R.layout.footer_contact_us, null);
			footer_view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ProfileActivity.this, ContactWayActivity.class));
				}
			});
			lvProfile.addFooterView(footer_view);
		}
		
		
		list = new ArrayList<ProfileModel.ProfileItem>();
		adapter = new ProfileHomeAdapter(this, list);
		lvProfile.setAdapter(adapter);
		lvProfile.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The item is taken from the tag on the row's tvProfileItemName view, not from
					// the position. Any exception in this handler, such as a row without that
					// view, is caught and printed by the outer try.
					TextView tView = (TextView)view.findViewById(R.id.tvProfileItemName);
					ProfileModel.ProfileItem item = (ProfileModel.ProfileItem)tView.getTag();
					try {
						// A row whose app_page_id is "6-1-1" only closes this screen. A null
						// app_page_id throws here and is caught by the inner try, so the jump
						// below still runs.
						if(item.app_page_id.equals("6-1-1")){finish();return;}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent ital = new Intent();
					boolean needResult = false;
					int requestCode = -1;
					// Extras depend on the displayed text. Order and cart rows get isWaimai=true.
					// A row that is exactly "设置" is started for a result with the login request
					// code. The address row gets fromProfile=true. Any other row gets an empty
					// intent.
					if (tView.getText().toString().contains("购物订单")) {
						ital.putExtra("isWaimai", true);
					} else if(tView.getText().toString().equals("设置")){						
						needResult = true;
						requestCode = LoginActivity.LOGIN_REQUESTCODE;
					} else if (tView.getText().toString().contains("购物车")) {
						ital.putExtra("isWaimai", true);
					} else if(tView.getText().toString().contains("我的地址")){
						ital.putExtra("fromProfile", true);
					}
					Jump2Page.startActivity(item.app_page_id,ProfileActivity.this, ital, needResult, requestCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Reads the stored account afresh on each call. The gender icon is boy for "1" or "男" and girl
	 * for any other value. The VIP label is hidden when its text is empty. With no account, the
	 * avatar is reset, a login prompt is shown and the logged-in block is hidden.
	 */
	private void setAccountStatus(){
		if(PrefController.getAccount() != null){
			ImageLoader.getInstance().displayImage(PrefController.getAccount().getAvatar(), civAvatar, Utils.getImageOptions(R.drawable.profile_avatar));
			tvName.setText(PrefController.getAccount().getNickname());
			if (PrefController.getAccount().getGender().equals("1") || PrefController.getAccount().getGender().equals("男")) {
				ivSex.setImageResource(R.drawable.boy);
			} else {
				ivSex.setImageResource(R.drawable.girl);
			}
			tvAge.setText(PrefController.getAccount().getAge());
			if(StringUtils.isEmpty(PrefController.getAccount().getVip())){
				tvVip.setVisibility(View.GONE);
			} else {
				tvVip.setText(PrefController.getAccount().getVip());
				tvVip.setVisibility(View.VISIBLE);
			}
			llAlreadyLogin.setVisibility(View.VISIBLE);
		} else {
			civAvatar.setImageResource(R.drawable.profile_avatar);
			tvName.setText("请登录");
			llAlreadyLogin.setVisibility(View.GONE);
		}
	}

	/**
	 * Sent with no parameters and request type 0; this activity is the callback, so the reply
	 * arrives in processData.
	 */
	private void getResponse() {
		HttpRequestClient.doPost(this, "http://www.merchant-api.example/merchants/api/front/1.9/features", null, this, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so account changes made on other screens show in the header;
		// failures are only printed.
		try {
			setAccountStatus();
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.civAvatar:
			if(PrefController.getAccount() == null){
				// Started for a result so that onActivityResult can redraw the header after a
				// successful login.
				startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
			} else {
				startActivity(new Intent(this, PersonalDetailActivity.class));
			}
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			if(requestCode == LoginActivity.LOGIN_REQUESTCODE){
				setAccountStatus();
			}
		}
	}

	@Override
	public void onHttpStart() {
		
	}

	@Override
	public <T> void processData(T result, boolean isSuccess, int type) {
		// isSuccess and type are ignored. A reply with a missing or empty addObj leaves the
		// current list unchanged, and parse errors are printed.
		JSONObject response_json = Utils.toJson(result);
		if(response_json != null){
			try {
				profileModel = new Gson().fromJson(response_json.toString(), ProfileModel.class);
				if(profileModel.getAddObj() != null && profileModel.getAddObj().size() != 0){
					list.clear();
					list.addAll(profileModel.getAddObj());
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFinish(int type) {
		
	}
	
	@Override
	public void onFailed(int type) {
		
	}
}
