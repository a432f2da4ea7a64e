/*
 * Creates an account and then signs in with the same credentials. The register button validates
 * the form and posts with request type 0. When processData sees errorCode 0, it posts a login with
 * type 1; that reply stores unpaid orders and the account through PrefController, and the activity
 * finishes with RESULT_OK. LoginActivity opens this screen with request code 101 and closes itself
 * when it finds the stored account. The form fields are read again when the register reply
 * arrives, so the login uses whatever they hold at that moment.
 */
package com.lz.beauty.compare.shop.support.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private EditText etAccount;
    private EditText etPassword;
    private Button btnLogin;
    private TextView tvUserAgreement;
    private CheckBox cbCheck;
    /**
     * Starts true, so registration is allowed until the agreement box is unchecked. The listener
     * below keeps it in step with the box.
     */
    private boolean isCheck = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.register);
        etAccount = (EditText) findViewById(R.id.etAccount);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        cbCheck = (CheckBox) findViewById(R.id.cbCheck);
        tvUserAgreement = (TextView) findViewById(R.id.tvUserAgreement);

        tvUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvUserAgreement.getPaint().setAntiAlias(true);

        btnLogin.setOnClickListener(this);
        tvUserAgreement.setOnClickListener(this);

        cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { //协议选择按钮
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheck = isChecked;
            }
        });
    }



    @Override
    public void onClick(View v) {
        // The base class handles the click first. Here only the register button and the agreement
        // link are handled.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btnLogin:


                String account = etAccount.getText().toString();
                String password = etPassword.getText().toString();

                // Checks run in order: name, password, length of at least 6 characters, then
                // agreement. The first failure shows a toast and no request is sent; for example,
                // a 5-character password stops at the length check.
                if (StringUtils.isEmpty(account)) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"请填写用户名");
                    break;
                }

                if (StringUtils.isEmpty(password)) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"请填写密码");
                    break;
                }

                if (password.length() < 6){
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"请填写6位以上密码");
                    break;
                }

                if (!isCheck) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"请同意服务协议");
                    break;
                }

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("user_name", account);
                params.put("password", password);
                // Request type 0 marks the reply as the registration result in processData.
                HttpRequestClient.doPost(RegisterActivity.this, "https://www.beauty-shop.example/merchants/api/front/1.9/auth/register", params, RegisterActivity.this, 0);

                break;

            case R.id.tvUserAgreement: //用户协议
                Intent userAgreement = new Intent(RegisterActivity.this, UserAgreementActivity.class);
                startActivity(userAgreement);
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
    public <T> void processData(T paramObject, boolean paramBoolean, int type) {


        // jo stays null if the reply is null or not a JSON object. Case 0 then shows a
        // registration failure toast, and case 1 a login failure toast.
        JSONObject jo = null;

        if (paramObject != null) {
            try {
                jo = new JSONObject(paramObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        switch (type) {
            case 0: //注册

                try {
                    if(jo != null){

                        // errorCode 0 means success. A missing errorCode throws and lands in the
                        // outer catch, which shows a generic failure toast.
                        if (jo.getInt("errorCode") == 0){
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"注册成功！正在自动登录...");

                            String account = etAccount.getText().toString();
                            String password = etPassword.getText().toString();

                            // The fields are read again at reply time. An empty one stops the
                            // automatic login with a toast, and break leaves the switch.
                            if (StringUtils.isEmpty(account)) {
                                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"请填写用户名");
                                break;
                            }

                            if (StringUtils.isEmpty(password)) {
                                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"请填写密码");
                                break;
                            }

                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("user_name", account);
                            params.put("password", password);
                            params.put("channel_id", BeautyApplication.getPushChannelId());
                            params.put("device_type", "Android");
                            // Type 1 sends the reply to the login branch below. The parameters are
                            // the same as in LoginActivity's password login.
                            HttpRequestClient.doPost(RegisterActivity.this, "https://www.beauty-shop.example/merchants/api/front/1.9/auth/login", params, RegisterActivity.this, 1);

                        }else {

                            // Removes the [" and "] around the message, so ["abc"] becomes abc. An
                            // empty message gets the generic toast, and a missing message key
                            // throws into the outer catch.
                            if (!StringUtils.isEmpty(jo.getString("message"))){
                                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,jo.getString("message").replace("[\"","").replace("\"]",""));
                            }else {
                                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"注册失败！");
                            }

                        }

                    }else {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"注册失败！");
                    }
                } catch (Exception e) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"注册失败！");
                    e.printStackTrace();
                }

                break;
            case 1: //登陆
                if(jo != null){
                    try {
                        LoginUserModel loginUserModel = new Gson().fromJson(jo.toString(), LoginUserModel.class);
                        try {
                            // With no unpaid meals, order_car is cleared. Otherwise each meal is
                            // stored under "order_car" plus its shop id, so meals for one shop
                            // share a key. Any failure here clears order_car and the login carries
                            // on.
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

                        // Unlike LoginActivity, the Gson-parsed model is stored as it is, with
                        // only type and vip added. The type is "Login" because this is a password
                        // login.
                        loginUserModel.setType("Login"); //登陆类型
                        if (jo.getBoolean("is_member")) { //会员
                            loginUserModel.setVip("会员");
                        }

                        PrefController.storageAccount(loginUserModel); //缓存用户信息

                        setResult(Activity.RESULT_OK);
                        finish();
                    } catch (Exception e) {

                        // A missing is_member or any other failure after parsing clears the
                        // account through PrefController before the failure toast is shown.
                        PrefController.clearAccout();
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"登录失败！");
                        e.printStackTrace();
                    }
                }else {
                    // A reply that was null or not JSON counts as a failed login.
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"登录失败！");
                }
                break;
            default:
                break;
        }

    }
}
