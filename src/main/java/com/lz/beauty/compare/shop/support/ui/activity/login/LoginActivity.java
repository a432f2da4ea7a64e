/*
 * Signs a customer in by one of three routes: account and password posted from the form, QQ
 * authorization through the Tencent SDK, or a WeChat authorization request. The password and QQ
 * routes both post with request type 0. Their replies reach processData, which parses the JSON,
 * stores unpaid orders and the account through PrefController, and finishes with RESULT_OK. The
 * fields userInfo and loginType are set before each request and read when its reply is handled.
 * WeChat returns no reply here, so onResume checks for a stored account after j2Login is set;
 * returning from registration is checked the same way in onActivityResult.
 */
package com.lz.beauty.compare.shop.support.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.LoginUserModel;
import com.lz.beauty.compare.shop.support.model.UnpaidMealModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringHelper;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements IUiListener so that this activity is the listener given to Tencent.login and receives
 * the QQ result in onComplete, onError and onCancel.
 */
public class LoginActivity extends BaseActivity implements IUiListener {

    private EditText etAccount;
    private EditText etPassword;
    private Button btnLogin;
    private TextView tvRegister;
    private TextView tvUserAgreement;
    private LinearLayout loginWX;
    private LinearLayout loginQQ;

    /**
     * Starts true so that the first onResume, which directly follows onCreate, is skipped. Only
     * later resumes, such as coming back from the WeChat authorization, run the account check.
     */
    private boolean isOnCreate = true; //判断是否绑定onCreate
    /**
     * Set only by WeChatLogin and cleared by the next non-first onResume, so the account check
     * runs once per WeChat attempt.
     */
    private boolean j2Login = false; //是否集成页面登陆

    public static final int LOGIN_REQUESTCODE = 11011; //登陆requestCode
    /**
     * Created fresh before each password or QQ request and filled in processData, so it must be
     * non-null when a type 0 reply arrives.
     */
    private LoginUserModel userInfo; //登陆用户对象
    /**
     * Holds "Login" for the form or "QQ" for QQ, and is copied into the stored account in
     * processData.
     */
    private String loginType; //登陆类型
    private LinearLayout llThird;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.login);

        init();
    }

    private void init() {
        etAccount = (EditText) findViewById(R.id.etAccount);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvUserAgreement = (TextView) findViewById(R.id.tvUserAgreement);
        tvRegister = (TextView) findViewById(R.id.tvRegister);

        tvUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvUserAgreement.getPaint().setAntiAlias(true);

        btnLogin.setOnClickListener(this);
        tvUserAgreement.setOnClickListener(this);
        tvRegister.setOnClickListener(this);

        llThird = (LinearLayout) findViewById(R.id.llThird);
        loginWX = (LinearLayout) findViewById(R.id.loginWX);
        loginQQ = (LinearLayout) findViewById(R.id.loginQQ);
        loginWX.setOnClickListener(this);
        loginQQ.setOnClickListener(this);

        // Shows the third-party row only when the global response cached for the default shop
        // allows third-party login. INVISIBLE still keeps the row's space in the layout.
        if (Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id)
                .isThird_party_login_ready()){
            llThird.setVisibility(View.VISIBLE);
        }else {
            llThird.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isOnCreate) {  //onResume初次加载时跳过登陆请求
            isOnCreate = false;
        } else {
            // The WeChat request returns nothing to this activity, so success is judged by whether
            // an account was stored while the user was away.
            if (j2Login) { //监听界面是集成登陆页面登陆
                j2Login = false;
                if (PrefController.getAccount() != null) {  ///登陆成功
                    setResult(Activity.RESULT_OK);
                    // Uses the same success exit as processData: the caller receives RESULT_OK.
                    finish();
                } else {  //登陆失败
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"登录失败！");
                }
            }
        }

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The action bar's left button cancels login the same way as the back key does.
            case R.id.actionLeft:

                setResult(Activity.RESULT_CANCELED);
                finish();
                break;

            case R.id.loginWX://微信登陆

                WeChatLogin();
                break;
            case R.id.loginQQ://QQ登陆

                QQLogin();
                break;

            case R.id.btnLogin: //登陆按钮

                String account = etAccount.getText().toString();
                String password = etPassword.getText().toString();

                // Both fields must be non-empty before any request is sent. A failed check shows a
                // toast and breaks out of the switch without posting.
                if (StringUtils.isEmpty(account)) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"请填写用户名");
                    break;
                }

                if (StringUtils.isEmpty(password)) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"请填写密码");
                    break;
                }

                loginType = "Login"; //登陆类型

                // A fresh model keeps fields from an earlier QQ attempt out of this login.
                userInfo = new LoginUserModel();

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("user_name", account);
                params.put("password", password);
                params.put("channel_id", BeautyApplication.getPushChannelId());
                params.put("device_type", "Android");
                // Request type 0 routes the reply to the login branch of processData.
                HttpRequestClient.doPost(LoginActivity.this, "https://www.beauty-shop.example/merchants/api/front/1.9/auth/login", params, LoginActivity.this, 0);

                break;

            case R.id.tvUserAgreement: //用户协议
                Intent userAgreement = new Intent(LoginActivity.this, UserAgreementActivity.class);
                startActivity(userAgreement);
                break;

            case R.id.tvRegister: //注册

                Intent register = new Intent(LoginActivity.this, RegisterActivity.class);
                // Request code 101 lets onActivityResult close this screen as well when
                // registration ends with a stored account.
                startActivityForResult(register, 101);
                break;
            default:
                break;
        }

    }

    /**
     * 微信登陆
     */
    private void WeChatLogin() {
        // Set before sending so that the next onResume knows to check for a stored account.
        j2Login = true; //监听界面集成登陆
        //支持微信授权登录
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks WeChat for the profile scope, and state is echoed back with the
        // authorization response.
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        BeautyApplication.getIWXAPI().sendReq(req);

    }

    /**
     * QQ登陆
     */
    private void QQLogin() {

        // The SDK result comes back through onActivityResult, which passes it to
        // Tencent.handleResultData; that in turn calls this activity's onComplete, onError or
        // onCancel.
        Tencent mT = BeautyApplication.geTencent();
        mT.login(this, "all", this);
    }


    @Override
    public void onCancel() {
    }

    /**
     * qq登陆回调
     */
    @Override
    public void onComplete(Object result) {

        // The QQ reply must carry openid, access_token and expires_in. If a key is missing,
        // getString throws, the outer catch only logs it, and no server login is sent.
        userInfo = new LoginUserModel();

        try {
            JSONObject jObject = new JSONObject(result.toString());

            String openid = jObject.getString("openid");
            String access_token = jObject.getString("access_token");
            String expires_in = jObject.getString("expires_in");

            userInfo.setOpenid(openid);
            userInfo.setAccess_token(access_token);
            userInfo.setExpires_in(expires_in);

            // The token is set on the shared Tencent instance before getQQToken so that the
            // profile request below is authorized with it.
            Tencent mT = BeautyApplication.geTencent();
            mT.setOpenId(openid);
            mT.setAccessToken(access_token, expires_in);
            QQToken qToken = mT.getQQToken();

            // 获取qq用户信息
            UserInfo info = new UserInfo(getApplicationContext(), qToken);
            info.getUserInfo(new IUiListener() {
                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onComplete(Object obj) {

                    // An empty profile reply stops here, so no server login happens.
                    if (obj == null || obj.toString().isEmpty()) return;

                    try {
                        // The three fields are parsed in order. If one key is missing, the fields
                        // after it stay unset, but the catch only logs the error and the server
                        // login still goes ahead.
                        userInfo.setAvatar(new JSONObject(obj.toString()).getString("figureurl_qq_2")); //头像
                        userInfo.setNickname(new JSONObject(obj.toString()).getString("nickname")); //昵称
                        userInfo.setGender(new JSONObject(obj.toString()).getString("gender")); //性别
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    loginType = "QQ"; //登陆类型

                    // The first argument is sent as login_type, with "1" on this QQ path, and the
                    // openid is sent as the username.
                    sendLoginRequest("1", userInfo.getOpenid(), userInfo.getNickname(), userInfo.getAvatar());

                }

                @Override
                public void onCancel() {
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 微信和QQ的登陆请求
     */
    private void sendLoginRequest(String loginType, String uid, String nickName, String avatarUrl) {
        // Gender is read from userInfo rather than passed in, so userInfo must already hold the
        // profile. Type 0 sends the reply through the same processData branch as the password
        // login.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("login_type", loginType);
        params.put("username", uid);
        params.put("nickname", nickName);
        params.put("avatar", avatarUrl);
        params.put("gender", userInfo.getGender());
        params.put("channel_id", BeautyApplication.getPushChannelId());
        params.put("device_type", "Android");

        HttpRequestClient.doPost(LoginActivity.this, "http://www.beauty-shop.example/merchants/api/front/1.9/customers/login", params, LoginActivity.this, 0);

    }


    @Override
    public void onError(UiError uiError) {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for this request code, marked as QQ login, go to the Tencent SDK, which then
        // calls this activity's IUiListener methods. Any exception is only logged.
        if (requestCode == 11101) { //QQ登陆
            try {
                Tencent.handleResultData(data, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 101) { //注册界面

            // RegisterActivity stores the account before it returns, so a stored account here
            // means the user is signed in and this screen can close with RESULT_OK.
            if (PrefController.getAccount() != null) {
                setResult(Activity.RESULT_OK);
                finish();
            }


        }

    }


    /*** 按下键盘上返回按钮 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_CANCELED and returns false. Every other key gets the default
        // handling.
        boolean isPress = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            isPress = super.onKeyDown(keyCode, event);
        }
        return isPress;
    }


    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T paramObject, boolean paramBoolean, int type)
                                        {

        // jo stays null when the reply is null or not a JSON object, and the login branch then
        // does nothing, not even a toast.
        JSONObject jo = null;

        if (paramObject != null) {
            try {
                jo = new JSONObject(paramObject.toString());

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // This activity only issues type 0 requests, so any other type is ignored.
        switch (type) {
            case 0: //登陆

                if (jo != null) {
                    try {

                        LoginUserModel loginUserModel = new Gson().fromJson(jo.toString(), LoginUserModel.class);

                        try {
                            // With no unpaid meals, the whole order_car preference file is
                            // cleared. Otherwise each meal is stored under "order_car" plus its
                            // shop id, so meals for the same shop share one key. Any failure here
                            // clears order_car and the login still continues.
                            if (loginUserModel.getUnpaid_meals() == null || loginUserModel.getUnpaid_meals().size() == 0){
                                PrefController.sharedPref("order_car").edit().clear().commit();
                            }else {

                                for(LoginUserModel.UnpaidMeal i : loginUserModel.getUnpaid_meals()){

                                    UnpaidMealModel unpaidMealModel = new UnpaidMealModel();
                                    unpaidMealModel.setMeal_id(i.meal_id);
                                    unpaidMealModel.setShop_id(i.shop_id);
                                    PrefController.storageObject(unpaidMealModel,"order_car","order_car" + i.shop_id);
                                }

                            }
                        }catch (Exception e){

                            e.printStackTrace();
                            PrefController.sharedPref("order_car").edit().clear().commit();
                        }

                        // Each getString or getBoolean throws on a missing key and jumps to the
                        // catch below, after the order_car writes above have already happened.
                        userInfo.setCustomer_id(jo.getString("customer_id")); //customer_id
                        userInfo.setAvatar(jo.getString("avatar"));  //头像
                        String nickname =  jo.getString("nickname"); //昵称
                        // Phone-number nicknames are masked: an 11-character value keeps
                        // characters 0–2 and 8–10, giving three characters, "*****" and the last
                        // three.
                        if(StringHelper.getInstance().isPhoneNumber(nickname,true)){
                            nickname = nickname.substring(0, 3) + "*****" + nickname.substring(8);
                        }
                        userInfo.setNickname(nickname);
                        userInfo.setAge(jo.getString("age_range")); // 年龄

                        // Records which route produced this account, using the value set before
                        // the request.
                        userInfo.setType(loginType);  //登陆类型

                        userInfo.setGender(jo.getString("gender"));//性别
                        userInfo.setAge_range_id(jo.getString("age_range_id")); // 年龄范围id

                        userInfo.setHas_cell_phone_number(jo.getBoolean("has_cell_phone_number")); //是否创建电话号码

                        //未支付订单
                        userInfo.setUnpaid_meals(loginUserModel.getUnpaid_meals());

                        // vip is set only when is_member is true. Otherwise this code leaves it
                        // untouched.
                        if (jo.getBoolean("is_member")) { //会员
                            userInfo.setVip("会员");
                        }


                        // PrefController.getAccount in onResume and onActivityResult reads back
                        // this stored account.
                        PrefController.storageAccount(userInfo); //缓存用户信息

                        setResult(Activity.RESULT_OK);
                        finish();

                    } catch (Exception e) {

                        // Shows the reply's message if it has one. If that key is missing too, a
                        // generic failure toast is shown instead.
                        try {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,jo.getString("message"));
                        } catch (Exception e1) {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"登录失败！");
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }

                }

                break;
            default:
                break;
        }


    }
}
