/*
 * Splash screen that lets the user into MainActivity only after three steps, run in order by a
 * one-second polling loop: a version check, a nearby-shop lookup once the user's location is
 * known, and a download of global data for the chosen default shop. postDelay schedules each tick.
 * processData handles every response and sets the flags (isNewVersion, hasGetShopInfo,
 * hasGetGlobal) that tell later ticks which step comes next. Alongside the loop, one-off requests
 * report the first install and upload any stored crash log. Request type codes 0 to 4 route each
 * response to its branch.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity implements DataCallBack {
    private ImageView ivLoading;
    private ShopLocationModel model;
    /**
     * Set only after the default shop has been stored; it tells the polling loop to move on to the
     * global-data step.
     */
    private boolean hasGetShopInfo = false;
    private boolean hasGetGlobal = false;

    private Handler handler = new Handler();
    /**
     * Starts true and is cleared in onCreate. The global-data branch sets it again before starting
     * MainActivity, so a second global response cannot open the main page twice.
     */
    private boolean hasJump = true;//标记是否已经跳进主页面了

    /**
     * False until the version check passes or the user declines an optional update; while it is
     * false, every tick re-requests the version and does nothing else.
     */
    private boolean isNewVersion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        ivLoading = (ImageView) findViewById(R.id.ivLoading);
        ivLoading.setImageResource(ResLoader.getIdentifier("loading_10229", "drawable"));
        hasJump = false;

        // The loop starts first. The two report requests run beside it, and their responses only
        // touch preferences, not the loop's flags.
        postDelay();
        statsDownload();
        upLoadCrashLog();
    }

    /**
     * 统计下载APP的用户
     */
    private void statsDownload() {
        // Posted only until a successful response (type 3) stores the flag, so each install
        // reports once; a failed post is tried again on the next launch.
        if (!PrefController.sharedPref("statsDownload").getBoolean("download", false)) {
            Map<String, Object> params = new HashMap<>();
            params.put("device_type", "1");
            HttpRequestClient.doPost(this, "http://www.shop-api.example/merchants/api/front/1.9/stats/downloads", params, this, 3);
        }
    }

    /**
     * 把错误日志发送到后台
     */
    private void upLoadCrashLog() {
        String crashLog = PrefController.sharedPref("Log").getString("CrashLog", "");
        // The log is removed only when the upload answers success (type 4); otherwise it stays in
        // preferences and is sent again on the next launch.
        if (!StringUtils.isEmpty(crashLog)) {
            Map<String, Object> params = new HashMap<>();
            params.put("content", crashLog);
            HttpRequestClient.doPost(this, "http://www.shop-api.example/merchants/api/front/1.9/debug-logs/create", params, this, 4);
        }
    }

    private void postDelay() {
        // Each tick does at most one step and, while work remains, schedules the next tick itself;
        // once both shop info and global data are held, the chain stops.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ends the chain once the activity is finishing, for example after the jump to
                // MainActivity or after an update link is opened.
                if (isFinishing()) return;

                if (!isNewVersion) {
                    // Returns here so the later steps wait until the version response handler sets
                    // isNewVersion and restarts the loop.
                    HttpRequestClient.doPost(LoadingActivity.this, "https://www.shop-api.example/merchants/api/front/1.9/version", null, LoadingActivity.this, 2);
                    return;
                }

                if (!hasGetShopInfo || !hasGetGlobal) {
                    try {
                        if (!hasGetShopInfo) {

                            // Without a location fix no request is sent and the tick only
                            // reschedules, so the loop keeps polling until the application has a
                            // location.
                            if (BeautyApplication.getUserLocation() != null) {
                                Map<String, Object> params = new HashMap<>();
                                params.put("longitude", BeautyApplication.getUserLocation().getLongitude());
                                params.put("latitude", BeautyApplication.getUserLocation().getLatitude());
                                HttpRequestClient.doPost(LoadingActivity.this, "http://www.shop-api.example/merchants/api/front/1.9/options/shops-for-switch", params, LoadingActivity.this, 0);
                                // Keeps polling even after the request is sent, so if the response
                                // carries no shop list the next tick asks again.
                                postDelay();
                            } else {
                                postDelay(); // 等待定位
                            }
                        } else if (!hasGetGlobal) {
                            // Reached when shop info arrived but the global request made from the
                            // shop response did not succeed; it is retried each tick until
                            // hasGetGlobal is set.
                            HttpRequestClient.getGlobal(LoadingActivity.this, LoadingActivity.this, 1);
                            postDelay();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHttpStart() {
    }

    @Override
    public <T> void processData(T data, boolean flag, int type) {
        final JSONObject response = Utils.toJson(data);
        switch (type) {
            case 0:

                try {
                    model = new Gson().fromJson(response.toString(), ShopLocationModel.class);
                    // The first entry of the returned list becomes the default shop. An empty list
                    // makes get(0) throw; the empty catch swallows it, the flag stays false and
                    // the next tick asks again.
                    if (model.getAddObj() != null) {
                        model.setDefShop(model.getAddObj().get(0));
                        PrefController.storageShopLocation(model);
                        hasGetShopInfo = true; // 存好默认分店才算取到，否则下次再取
                        // Requests global data at once instead of waiting for the next tick.
                        HttpRequestClient.getGlobal(this, LoadingActivity.this, 1);
                    }
                } catch (Exception e) {
                }
                break;
            case 2:
                if (response != null) {
                    PackageManager pm = getPackageManager();
                    try {
                        PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                        // Compares the installed versionCode with the server's number: installed
                        // 12 against server 13 shows a dialog, while 13 against 13 goes straight
                        // on.
                        if (pi.versionCode < response.getInt("version_number_android")) {
                            // Forced update: the dialog's only button opens the download URL and
                            // finishes this activity, so the loop never continues.
                            if (response.getBoolean("force_upgrade")) {
                                Dialog forceDialog = Utils.createOneBtnDiolog(this, "有新的版本可用", "更新");
                                forceDialog.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.VIEW");
                                            Uri content_url = Uri.parse(response.getString("download_url"));
                                            intent.setData(content_url);
                                            startActivity(intent);
                                            finish();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                forceDialog.show();
                            } else {
                                Dialog unForceDialog = Utils.createTwoBtnDiolog(this, "有新的版本可用", null, "更新");
                                unForceDialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.VIEW");
                                            Uri content_url = Uri.parse(response.getString("download_url"));
                                            intent.setData(content_url);
                                            startActivity(intent);
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // Declining the optional update marks the version step done and
                                // restarts the loop.
                                unForceDialog.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isNewVersion = true;
                                        postDelay();
                                    }
                                });
                                unForceDialog.show();
                            }
                        } else {
                            isNewVersion = true;
                            postDelay();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A missing JSON key or a failed package lookup also restarts the loop,
                        // which requests the version again because isNewVersion is still false.
                        postDelay();
                    }
                } else {
                    // An empty response is treated like a failure and the version is requested
                    // again on the next tick.
                    postDelay();
                }
                break;
            case 1:
                if (response != null) {
                    try {
                        // Stores the global JSON under the id of the default shop saved by the
                        // shop step; MainActivity reads it back with the same key.
                        Utils.globalDBManager.add(response.toString(), PrefController.getShopLocation().getDefShop().shop_id);
                        hasGetGlobal = true;
                        if (!hasJump) {
                            hasJump = true;
                            Intent intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.loading_in, R.anim.loading_out);
                            finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                try {
                    if (response != null && response.getBoolean("success")) {
                        PrefController.sharedPref("statsDownload").edit().putBoolean("download", true).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    if (response != null && response.getBoolean("success")) {
                        // clear() empties the whole "Log" preference file, not only the CrashLog
                        // key.
                        PrefController.sharedPref("Log").edit().clear().commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFinish(int flag) {

    }

    @Override
    public void onFailed(int type) {
        // Only the version request is retried here. Failed shop or global requests are covered by
        // the polling loop, and failed report requests are sent again on the next launch.
        if (type == 2) {
            postDelay();
        }
    }
}
