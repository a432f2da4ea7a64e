/*
 * Hosts OrderFragment and sends the back key to whichever BackHandledFragment registered itself
 * last. The fragment gets the isWaimai flag as an argument, then receives entityId and from
 * directly once it is attached.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.os.Bundle;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.interfaces.BackHandledInterface;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.ui.fragment.order.OrderFragment;

/**
 * 点菜：承载菜单OrderFragment，右上角为点餐车和搜索(由OrderFragment处理)
 */
public class OrderActivity extends BaseActivity implements BackHandledInterface {
    private BackHandledFragment selectedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_host);
        initActionBar(R.drawable.xt_ico44, true, R.drawable.gwc, true, R.drawable.search_gray, true, R.string.order_food);
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putBoolean("isWaimai", getIntent().getBooleanExtra("isWaimai", false));
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.frame, fragment).commit();
        // commit is asynchronous; running the pending transactions now attaches the fragment
        // before initEntityIdFrom is called on it.
        getSupportFragmentManager().executePendingTransactions();
        // entityId may be null, and from defaults to 0 when the extras are absent.
        fragment.initEntityIdFrom(getIntent().getStringExtra("entityId"), getIntent().getIntExtra("from", 0));
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // Uses the default back behaviour when no fragment is registered or when the fragment
        // reports it did not consume the key.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
