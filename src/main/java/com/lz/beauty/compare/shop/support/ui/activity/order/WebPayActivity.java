package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

/**
 * 功能:多种支付的网页交互页面
 */
public class WebPayActivity extends BaseActivity {
    private WebView wvPayPage;
    private String payUrl;
    private int payType;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webpay);
        // Defaults to 0 when absent, which takes the non-Alipay branches below.
        payType = getIntent().getIntExtra("payType", 0);
        payUrl = getIntent().getStringExtra("payUrl");
        // payType 9 为支付宝支付
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, payType == 9 ? R.string.zfbzf : R.string.wxzf);
        wvPayPage = (WebView) findViewById(R.id.wvPayPage);
        WebSettings settings = wvPayPage.getSettings();
        // JavaScript must be on for the page to call the PaymentCallBack bridge registered below.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        // LOAD_NO_CACHE makes each load fetch the payment page fresh rather than show a stored
        // copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        wvPayPage.setWebViewClient(new MyWebViewClient());
        // Script on the page reaches WebPayCallBack as PaymentCallBack.WebPayCallBack(code).
        wvPayPage.addJavascriptInterface(new JSCallBack(), "PaymentCallBack");
        wvPayPage.loadUrl(payUrl);
    }

    public class JSCallBack {
        @JavascriptInterface
        public void WebPayCallBack(int resultCode) {
            // A code of 1 means success and gives RESULT_OK. Any other code, such as 0 or 2, gives
            // RESULT_CANCELED. In both cases the screen then finishes, which delivers the result.
            if (resultCode == 1) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    public class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("alipays://") || url.startsWith("weixin://")) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else {
                // For type 9 the URL is loaded explicitly into the same view and true is returned.
                // For other types, returning false lets the WebView load the URL itself. Either
                // way, navigation stays in this view.
                if (payType == 9) {
                    view.loadUrl(url);
                } else {
                    return false;
                }
            }
            return true;
        }

    }
}
