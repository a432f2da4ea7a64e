/*
 * Searches the default shop's products, either takeaway or dine-in as chosen by isWaimai. The
 * keyword comes from the button, from a history row, or from a scanned code passed in. Each
 * response replaces the shared result list and hides the history list. Only button searches are
 * written to the stored history. Tapping a result opens the detail screen that matches its flags.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.adapter.order.SearchHistoryAdapter;
import com.lz.beauty.compare.shop.support.adapter.order.SearchOrderAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 搜索商品：按关键字或扫到的商品条码(codeSearch、code)搜索当前店铺的外卖或堂吃商品，关键字记入搜索历史
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private EditText etSearch;
	private ListView lvHistory, lvSearch;
	private TextView tvEmpty;
	/**
	 * Loaded once in onCreate and shared with the history adapter. New keywords go only to
	 * preferences, so this set keeps the entries from when the screen opened.
	 */
	private Set<String> history;
	private SearchHistoryAdapter historyAdapter;
	/**
	 * Shared with SearchOrderAdapter. processData clears and refills it in place, so the adapter
	 * sees each new result.
	 */
	private List<OrderListModel.Order> list = new ArrayList<OrderListModel.Order>();
	private SearchOrderAdapter adapter;
	/**
	 * Defaults to false here. It picks the search endpoint and is passed on to the detail screen.
	 */
	private boolean isWaimai;
	/** 1：由排队或预约的提前点餐打开的点菜页进入 */
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.search);
		isWaimai = getIntent().getBooleanExtra("isWaimai", false);
		from = getIntent().getIntExtra("from", 0);

		etSearch = (EditText) findViewById(R.id.etSearch);
		Button btnSearch = (Button) findViewById(R.id.btnSearch);
		lvHistory = (ListView) findViewById(R.id.lvHistory);
		lvSearch = (ListView) findViewById(R.id.lvSearch);
		tvEmpty = (TextView) findViewById(R.id.tvEmpty);
		btnSearch.setOnClickListener(this);

		// Copied into a new HashSet rather than keeping the set that SharedPreferences returns,
		// which must not be modified.
		history = new HashSet<String>(PrefController.sharedPref("history").getStringSet("history", new HashSet<String>()));
		historyAdapter = new SearchHistoryAdapter(this, history);
		lvHistory.setAdapter(historyAdapter);
		lvHistory.setOnItemClickListener(this);

		adapter = new SearchOrderAdapter(this, list, isWaimai);
		lvSearch.setAdapter(adapter);
		lvSearch.setOnItemClickListener(this);

		// A code search uses a numeric keyboard. A passed code is searched at once and is not
		// added to history.
		if (getIntent().getBooleanExtra("codeSearch", false)) {
			// 扫码：按条码搜索，没有条码时手动输入
			etSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
			etSearch.setHint(R.string.input_code);
			String code = getIntent().getStringExtra("code");
			if (!StringUtils.isEmpty(code)) {
				etSearch.setText(code);
				search(code);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the result rows on return, for example after onItemClick has set isCheck on the
		// tapped order.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnSearch) {
			// Trimmed, so input of only spaces counts as empty and only shows the toast.
			String keyword = etSearch.getText().toString().trim();
			if (StringUtils.isEmpty(keyword)) {
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入搜索内容");
				return;
			}
			// 存入已存历史加关键字的副本：history由历史列表的适配器持有
			Set<String> stored = new HashSet<String>(PrefController.sharedPref("history").getStringSet("history", new HashSet<String>()));
			stored.add(keyword);
			// commit writes synchronously, so the keyword is stored before the request goes out.
			PrefController.sharedPref("history").edit().putStringSet("history", stored).commit();
			search(keyword);
		}
	}

	private void search(String keyword) {
		HideKeyboard(etSearch);
		Map<String, Object> params = new HashMap<String, Object>();
		// Always asks for page 1 with request id 0, so only the first page of results is shown.
		params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
		params.put("keyword", keyword);
		params.put("page", 1);
		HttpRequestClient.doPost(this, isWaimai ? "http://www.shop-api.example/merchants/api/front/1.9/takeaways/products"
				: "http://www.shop-api.example/merchants/api/front/1.9/meals/products", params, this, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == lvHistory) {
			// Only positions below history.size() start a search; any row past the stored entries
			// is ignored. The keyword is read from the row itself because a HashSet has no index
			// order.
			if (position < history.size()) {
				String keyword = ((TextView) view.findViewById(R.id.tvTitle)).getText().toString();
				etSearch.setText(keyword);
				search(keyword);
			}
		} else {
			OrderListModel.Order order = list.get(position);
			// Marked checked before the order is handed to the detail screen.
			order.isCheck = true;
			// Group campaign is tested before flash sale. For example, an order with both flags
			// opens GroupDetailActivity. An order with neither flag opens OrderDetailActivity.
			Intent intent = new Intent(this, order.is_group_campaign ? GroupDetailActivity.class
					: order.is_flash_sale ? SaleDetailActivity.class : OrderDetailActivity.class);
			intent.putExtra("order", order);
			intent.putExtra("from", from);
			intent.putExtra("isWaimai", isWaimai);
			startActivity(intent);
		}
	}

	@Override
	public <T> void processData(T data, boolean isSuccess, int type) {
		// Any response, failed or not, clears the list first. A null JSON therefore leaves the
		// list empty and shows tvEmpty.
		JSONObject response = Utils.toJson(data);
		list.clear();
		if (response != null) {
			OrderListModel model = new Gson().fromJson(response.toString(), OrderListModel.class);
			if (model.getAddObj() != null) {
				list.addAll(model.getAddObj());
			}
		}
		// After the first response the history list stays hidden, and either the results or the
		// empty text is shown.
		lvHistory.setVisibility(View.GONE);
		lvSearch.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
		tvEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}
}
