/*
 * Builds the profile tab: it wires the header views, loads menu items from the backend and keeps
 * the header in step with the login cached in PrefController. init() must run before
 * getResponse(), because processData() fills the list and adapter that init() creates. The HTTP
 * reply arrives in processData(), which swaps the parsed items into that shared list and notifies
 * the adapter. The header is redrawn by setAccountStatus() on every onResume() and after a
 * successful login result. Row taps are routed through Jump2Page by each item's page id, with
 * extras chosen from the row's visible label.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.profile.ProfileHomeAdapter;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.profile.ProfileModel;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.ContactWayActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.PersonalDetailActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProfileFragment extends BackHandledFragment implements
        View.OnClickListener, DataCallBack {

    private View profile;
    private ListView lvProfile;
    private LinearLayout llAlreadyLogin;
    private List<ProfileModel.ProfileItem> list;
    private ProfileHomeAdapter adapter;
    private TextView tvName;
    private ImageView ivSex;
    private TextView tvAge;
    private CircleImageView civAvatar;
    private ProfileModel profileModel;
    private TextView tvVip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the header views and the list are looked up on
        // this root in init().
        profile = inflater.inflate(R.layout.fragment_profile, null);
        init();
        getResponse();
        return profile;
    }

    private void init() {
        lvProfile = (ListView) profile.findViewById(R.id.lvProfile);
        civAvatar = (CircleImageView) profile.findViewById(R.id.civAvatar);
        llAlreadyLogin = (LinearLayout) profile.findViewById(R.id.llAlreadyLogin);
        tvName = (TextView) profile.findViewById(R.id.tvName);
        tvAge = (TextView) profile.findViewById(R.id.tvAge);
        tvVip = (TextView) profile.findViewById(R.id.tvVip);
        ivSex = (ImageView) profile.findViewById(R.id.ivSex);

        civAvatar.setOnClickListener(this);

        // The contact-us footer is added only when the global settings cached for the current
        // default shop enable tech support. It is added before setAdapter, which older ListView
        // versions require, and it has its own click listener, so the item handler below never
        // sees it.
        if (Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id)
                .isShow_tech_support()) {
            View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_contact_us, null);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), ContactWayActivity.class));
                }
            });
            lvProfile.addFooterView(footer);
        }

        // Starts empty and is the same list object the adapter reads, so processData() can refill
        // it in place and then call notifyDataSetChanged().
        list = new ArrayList<>();
        adapter = new ProfileHomeAdapter(getActivity(), list);
        lvProfile.setAdapter(adapter);
        lvProfile.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // The tap is ignored once the fragment is detached, because the launch and the
                    // tab switch below both need the host activity.
                    if (getActivity() != null) {
                        // The item comes from the tag on the row's name view rather than from the
                        // list by position. Any failure here is caught and printed by the outer
                        // catch.
                        TextView tView = (TextView) view
                                .findViewById(R.id.tvProfileItemName);
                        ProfileModel.ProfileItem item = (ProfileModel.ProfileItem) tView.getTag();

                        try {
                            // Page id "6-1-1" switches the host MainActivity to tab index 1
                            // instead of opening a page. If app_page_id is null, the inner catch
                            // swallows the exception and the normal launch below still runs.
                            if (item.app_page_id.equals("6-1-1")) {
                                ((MainActivity) getActivity()).setCurrentTab(1);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Defaults are no result and request code -1. Only the "设置" row asks for a
                        // result, using the login request code. The order and cart rows add
                        // isWaimai=true, and the address row adds fromProfile=true.
                        Intent intent = new Intent();
                        boolean needResult = false;
                        int requestCode = -1;
                        if (tView.getText().toString().contains("购物订单")) {
                            intent.putExtra("isWaimai", true);
                        } else if (tView.getText().toString().equals("设置")) {
                            needResult = true;
                            requestCode = LoginActivity.LOGIN_REQUESTCODE;
                        } else if (tView.getText().toString()
                                .contains("购物车")) {
                            intent.putExtra("isWaimai", true);
                        } else if (tView.getText().toString().contains("我的地址")) {
                            intent.putExtra("fromProfile", true);
                        }

                        // Jump2Page chooses the target screen from the page id. It is given the
                        // host activity, so any result goes to that activity's result path.
                        Jump2Page.startActivity(item.app_page_id,
                                getActivity(), intent, needResult,
                                requestCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Every field is read from PrefController's cached account. A gender of "1" or "男" shows the
     * boy icon, and any other value shows the girl icon. The VIP label is hidden when its text is
     * empty. With no account, the avatar and name are reset and the detail row is hidden.
     */
    private void setAccountStatus() {
        if (PrefController.getAccount() != null) {
            ImageLoader.getInstance().displayImage(
                    PrefController.getAccount().getAvatar(), civAvatar,
                    Utils.getImageOptions(R.drawable.profile_avatar));
            tvName.setText(PrefController.getAccount().getNickname());
            if (PrefController.getAccount().getGender().equals("1") ||
                    PrefController.getAccount().getGender().equals("男")){
                ivSex.setImageResource(R.drawable.boy);
            } else {
                ivSex.setImageResource(R.drawable.girl);
            }

            tvAge.setText(PrefController.getAccount().getAge());
            if (StringUtils.isEmpty(PrefController.getAccount().getVip())) {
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

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press unhandled by this fragment.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civAvatar:
                // A logged-out user is sent to login for a result, so the header can refresh when
                // it returns. A logged-in user opens the personal details screen without waiting
                // for a result.
                if (PrefController.getAccount() == null) {
                    startActivityForResult(new Intent(getActivity(),
                            LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
                } else {
                    startActivity(new Intent(getActivity(),
                            PersonalDetailActivity.class));
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login result redraws the header here. Other results fall through, and
        // onResume() still redraws the header when the fragment returns.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == LoginActivity.LOGIN_REQUESTCODE) {
                setAccountStatus();
            }

        }
    }

    @Override
    public void onHttpStart() {

    }


    private void getResponse(){
        // Request type 0 is passed through to the callbacks, which do not check it. There are no
        // post parameters.
        HttpRequestClient.doPost(getActivity(), "http://www.shop-backend.example/merchants/api/front/1.9/features", null, this, 0);
    }

    @Override
    public <T> void processData(T paramObject, boolean paramBoolean, int type) {
        // If the reply cannot be turned into a JSON object, nothing changes. The items are
        // replaced only when addObj is present and non-empty, so an empty reply keeps the items
        // already shown. Parse errors are printed and swallowed.
        JSONObject jObj = Utils.toJson(paramObject);
        if (jObj != null) {
            try {
                profileModel = new Gson().fromJson(jObj.toString(), ProfileModel.class);
                if (profileModel.getAddObj() != null && profileModel.getAddObj().size() != 0) {
                    list.clear();
                    list.addAll(profileModel.getAddObj());
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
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

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every return to the tab, so a login, logout or profile edit made on another
        // screen shows up. Exceptions are printed so the resume is not interrupted.
        try {
            setAccountStatus();
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
