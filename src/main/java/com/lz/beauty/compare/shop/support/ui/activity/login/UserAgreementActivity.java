/*
 * Shows the service agreement page in a WebView, loaded when the activity is created, with long
 * presses blocked.
 */
package com.lz.beauty.compare.shop.support.ui.activity.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

public class UserAgreementActivity extends BaseActivity {

    private WebView wvAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.user_agreement);

        wvAgreement = (WebView) findViewById(R.id.wvAgreement);
        // Runs on every onCreate, so the page is fetched again whenever the activity is recreated.
        wvAgreement.loadUrl("http://www.beauty-shop.example/merchants/api/front/1.9/service_agreement");

        wvAgreement.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own long-press
                // handling, such as text selection, never starts.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are handled exactly as the base activity handles them.
        super.onClick(v);
    }
}
