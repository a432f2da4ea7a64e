/*
 * Shows a list of queue entries, one row per item, and lets the user cancel an entry that is still
 * active. getView fills a row from the item at its position, and a click on the status label posts
 * a cancel request whose request id is that position. processData gets the reply with the same id,
 * marks that list item cancelled and calls notifyDataSetChanged, so the next getView pass greys
 * the row and disables the label. The list given to the constructor is kept by reference, and this
 * adapter changes its items in place.
 */
package com.lz.beauty.compare.shop.support.adapter.queue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.queue.MyQueueModel;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyQueueAdapter extends BaseAdapter implements DataCallBack{

	private LayoutInflater inflater;
	private Context context;
	private List<MyQueueModel.MyQueue> list;

	public MyQueueAdapter(Context context, List<MyQueueModel.MyQueue> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// A row view is inflated only when no recycled view is offered; its TextViews are looked
		// up once and kept in the tag, so reused rows skip findViewById.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.my_queue_item, null);
			holder = new ViewHolder();
			holder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			holder.tvTableSize = (TextView) convertView.findViewById(R.id.tvTableSize);
			holder.tvTableSizeNum = (TextView) convertView.findViewById(R.id.tvTableSizeNum);
			holder.tvWaitTable = (TextView) convertView.findViewById(R.id.tvWaitTable);
			holder.tvProspectTime = (TextView) convertView.findViewById(R.id.tvProspectTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listener below can capture the item shown in this row.
		final MyQueueModel.MyQueue queue = list.get(position);

		holder.tvShopName.setText(queue.shop_name);
		// cancelled is a string, not a boolean, and must be non-null, because both this equals
		// call and the switch below dereference it.
		holder.tvStatus.setText(queue.cancelled.equals("true")?"已取消":"取消");
		holder.tvTableSizeNum.setText(queue.queue_number);
		holder.tvTableSize.setText(queue.table_type);
		// A waiting_number of 3, for example, is shown as "3桌".
		holder.tvWaitTable.setText(queue.waiting_number+"桌");
		holder.tvProspectTime.setText(queue.waiting_time);

		// A fresh listener replaces the one left from the row's earlier item, so a recycled view
		// cancels the entry it now shows.
		holder.tvStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> map = new HashMap<>();
				map.put("queue_position_id", queue.queue_position_id);
				// The row position is passed as the request id and comes back as id in
				// processData.
				HttpRequestClient.doPost(context, "http://www.queue-service.example/merchants/api/front/1.9/queue-positions/cancel", map, MyQueueAdapter.this, position);
			}
		});

		// Each branch sets every styled property, since a recycled row may still carry the
		// colours, background and enabled state of an item in the other state.
		switch (queue.cancelled) {
			case "true":
				holder.tvShopName.setTextColor(ResLoader.getColor(R.color.B3));
				holder.tvStatus.setBackgroundResource(0);
				holder.tvStatus.setTextColor(ResLoader.getColor(R.color.B3));
				holder.tvStatus.setEnabled(false);
				holder.tvTableSizeNum.setTextColor(ResLoader.getColor(R.color.B3));
				holder.tvWaitTable.setTextColor(ResLoader.getColor(R.color.B3));
				holder.tvProspectTime.setTextColor(ResLoader.getColor(R.color.B3));
				break;
			case "false":
				holder.tvShopName.setTextColor(ResLoader.getColor(R.color.B5));
				holder.tvStatus.setBackgroundResource(R.drawable.order_item_button_border);
				holder.tvStatus.setTextColor(ResLoader.getColor(R.color.E));
				holder.tvStatus.setEnabled(true);
				holder.tvTableSizeNum.setTextColor(ResLoader.getColor(R.color.A2));
				holder.tvWaitTable.setTextColor(ResLoader.getColor(R.color.B5));
				holder.tvProspectTime.setTextColor(ResLoader.getColor(R.color.B5));
				break;
		}

		return convertView;
	}

	@Override
	public void onHttpStart() {
		
	}

	@Override
	public <T> void processData(T object, boolean isCache, int id) {
		// The reply is parsed from its toString form; a null reply or a parse error leaves result
		// null, so nothing changes and no toast is shown.
		JSONObject result = null;
		if(object != null)
			try {
				result = new JSONObject(object.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		if(result != null)
			try {
				// Only a "cancelled" value of "true" counts as success; any other value shows the
				// failure toast, and a missing key throws and is only printed.
				if(result.getString("cancelled").equals("true")) {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "排队已取消！");
					// id is the position sent with the request, so this marks the right item only
					// while the list order is unchanged.
					list.get(id).cancelled = "true";
					notifyDataSetChanged();
				} else {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "排队取消失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	public void onFinish(int id) {

	}

	@Override
	public void onFailed(int id) {

	}
	
	class ViewHolder{
		public TextView tvShopName, tvStatus, tvTableSize, tvTableSizeNum, tvWaitTable, tvProspectTime;
	}
}
