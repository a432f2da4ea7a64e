/*
 * Lists the signed-in user's topics in two tabs, "issued" (type 0) and "joined" (type 1). The list
 * is paged, with pull-to-refresh and a load-more that fires when scrolling reaches the footer.
 * `getResponse` sends the current `page` and `chooseType`; replies arrive in `processData`,
 * `onFailed` and `onFinish`, which update `list` and the flags `onLoading`, `noData` and
 * `onRefresh`. Without an account, `LoginActivity` is opened instead: a successful login reloads
 * the list, anything else closes the screen. `listAsked` stops the `onResume` that follows
 * `onActivityResult` from asking for page 1 a second time.
 */
package com.lz.beauty.compare.shop.support.ui.activity.found;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.found.TopicAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.found.TopicModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 话题
 */
public class TopicActivity extends BaseActivity {

    private ListView lvTopic;
    private TextView tvMyTopic, tvJoinTopic;
    private RefreshableView refreshableView;
    private ProgressBar progress_bar;
    private TextView description;

    private TopicAdapter adapter;
    private List<TopicModel.MyTopic> list;
    private TopicModel topicModel;

    /**
     * Guards the scroll listener against stacking requests. It is set before a load-more and
     * cleared in `processData` or `onFailed`.
     */
    private boolean onLoading = false;
    /**
     * Set when a reply holds no topics; it blocks scroll-triggered loads until a later reply
     * brings items.
     */
    private boolean noData = false;
    private int chooseType = 0; //0:我发布的，1:我参与的
    /**
     * One-based page index sent to the server; it is reset to 1 on pull-to-refresh, on resume and
     * on a tab switch.
     */
    private int page = 1;
    private boolean onRefresh = false;
    private Handler handler = new Handler();
    private boolean showMyTopic = true;
    private boolean listAsked = false; // onActivityResult已请求第一页，随后的onResume不再请求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.topic);
        init();
    }

    private void init() {
        refreshableView = (RefreshableView) findViewById(R.id.rvRefresh);
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                onRefresh = true;
                // The reload is queued on the handler, which is bound to the thread that created
                // the activity, instead of running inside the refresh listener.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        getResponse(chooseType, false);
                    }
                });
            }
        });
        tvMyTopic = (TextView) findViewById(R.id.tvMyTopic);
        tvJoinTopic = (TextView) findViewById(R.id.tvJoinTopic);
        lvTopic = (ListView) findViewById(R.id.lvTopic);
        // The footer shows either a spinner with the refreshing text or the have_none text. It
        // sits at position `list.size()`.
        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
        progress_bar = (ProgressBar) footerView.findViewById(R.id.progress_bar);
        description = (TextView) footerView.findViewById(R.id.description);
        lvTopic.addFooterView(footerView);

        list = new ArrayList<>();
        adapter = new TopicAdapter(this, list);
        lvTopic.setAdapter(adapter);
        lvTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 底部加载提示不对应任何话题
                if (position >= list.size()) {
                    return;
                }
                Intent intent = new Intent(TopicActivity.this, FoundDetailActivity.class);
                // Both ids are read from tags on the row's views and cast to `int` and `String`; a
                // tag of another type throws `ClassCastException`.
                intent.putExtra("channel_id", (int) view.findViewById(R.id.tvName).getTag());
                intent.putExtra("article_id", (String) view.findViewById(R.id.tvTitle).getTag());
                startActivity(intent);
            }
        });
        lvTopic.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (list.size() != 0 && !onLoading && !noData) {
                    // The condition is true when the last row, footer included, is visible. For
                    // example, 10 topics plus the footer give a total of 11: first visible 5 plus
                    // 6 visible rows equals 11. `page` is raised before the request, and
                    // `onFailed` lowers it again.
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        onLoading = true;
                        page += 1;
                        getResponse(chooseType, false);
                    }
                }
            }
        });

        tvMyTopic.setOnClickListener(this);
        tvJoinTopic.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 回到本页时从第一页重新加载
        if (!listAsked) {
            page = 1;
            getResponse(chooseType, true);
        }
        // Reset on every resume, so only the single resume right after `onActivityResult` skips
        // the reload.
        listAsked = false;
    }

    private void getResponse(int type, boolean showLoading) {
        // A tab change restarts paging at 1 before `page` is copied into the parameters.
        if (type != chooseType) {
            page = 1;
            chooseType = type;
        }
        // The login result returns to `onActivityResult`.
        if (PrefController.getAccount() == null) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请登录");
            startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("customer_id", PrefController.getAccount().getCustomer_id());
            params.put("page", page);
            // The activity is the callback with type 0, so the replies reach `processData`,
            // `onFailed` and `onFinish`.
            HttpRequestClient.doPost(this,
                    (type == 0 ? "http://www.shop-api.example/merchants/api/front/1.9/forum/customers/articles/issued" : "http://www.shop-api.example/merchants/api/front/1.9/forum/customers/articles/joined"),
                    params, this, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login is the only screen started for a result here. Cancelling it closes this screen,
        // since the list can't be shown without an account.
        if (resultCode == RESULT_OK) {
            getResponse(chooseType, false);
            // Marks the page-1 request as already made, so the `onResume` that follows doesn't
            // send it again.
            listAsked = true;
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvMyTopic:
                // This acts only on a real tab change. Because the type differs from `chooseType`,
                // `getResponse` resets `page` to 1, and clearing `list` blanks the old tab while
                // the request runs.
                if (!showMyTopic) {
                    showMyTopic = true;
                    tvMyTopic.setBackgroundResource(R.drawable.left_radius_sel);
                    tvMyTopic.setTextColor(ResLoader.getColor(R.color.E));
                    tvJoinTopic.setBackgroundResource(0);
                    tvJoinTopic.setTextColor(ResLoader.getColor(R.color.A1));
                    list.clear();
                    getResponse(0, false);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tvJoinTopic:
                if (showMyTopic) {
                    showMyTopic = false;
                    tvJoinTopic.setBackgroundResource(R.drawable.right_radius_sel);
                    tvJoinTopic.setTextColor(ResLoader.getColor(R.color.E));
                    tvMyTopic.setBackgroundResource(0);
                    tvMyTopic.setTextColor(ResLoader.getColor(R.color.A1));
                    list.clear();
                    getResponse(1, false);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T object, boolean flag, int type) {
        // During a pull-to-refresh, the old rows are dropped here, before the new reply is parsed.
        if (onRefresh) {
            onRefresh = false;
            refreshableView.finishRefreshing();
            list.clear();
        }
        JSONObject response = null;
        if (object != null) {
            try {
                response = new JSONObject(object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (response != null) {
            try {
                // Page 1 replaces the rows instead of appending to them, which covers resume and
                // tab-switch reloads.
                if (page == 1)
                    list.clear();
                topicModel = new Gson().fromJson(response.toString(), TopicModel.class);
                // An empty or missing item list ends paging. `noData` then stops further scroll
                // loads, and the footer shows the have_none text.
                if (topicModel.getAddObj() == null || topicModel.getAddObj().size() == 0) {
                    noData = true;
                    onLoading = false;
                    progress_bar.setVisibility(View.GONE);
                    description.setText(ResLoader.getString(R.string.have_none));
                    adapter.notifyDataSetChanged();
                } else {
                    noData = false;
                    onLoading = false;
                    list.addAll(topicModel.getAddObj());
                    adapter.notifyDataSetChanged();
                    // `list.size()` is the footer's position; with 10 topics the footer is
                    // position 10. When it is the last visible row, the footer shows have_none;
                    // otherwise it shows the spinner.
                    if (lvTopic.getLastVisiblePosition() == list.size()) {
                        progress_bar.setVisibility(View.GONE);
                        description.setText(ResLoader.getString(R.string.have_none));
                    } else {
                        noData = false;
                        progress_bar.setVisibility(View.VISIBLE);
                        description.setText(ResLoader.getString(R.string.refreshing));
                        // After the first page, page 2 is requested at once rather than waiting
                        // for a scroll to the bottom.
                        if (page == 1) {
                            page += 1;
                            getResponse(chooseType, false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailed(int type) {
        super.onFailed(type);
        // 这一页没有取到：滑到底部时重新加载
        if (page > 1) {
            page--;
        }
        onLoading = false;
    }

    @Override
    public void onFinish(int type) {
        super.onFinish(type);
        try {
            // This also stops the refresh animation when `processData` has not already done so,
            // for example after a failed request.
            if (onRefresh) {
                onRefresh = false;
                refreshableView.finishRefreshing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
