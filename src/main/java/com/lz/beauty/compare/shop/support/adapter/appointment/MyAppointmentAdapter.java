/*
 * Binds a list of appointment records to list-view rows, one row per record, each showing five
 * text fields. getView inflates the row layout only when the list view offers no recycled row. It
 * caches that row's five TextViews in a ViewHolder stored as the row's tag, so later binds skip
 * the view lookups. The list is held by reference, so its size and contents at bind time decide
 * what is shown.
 */
package com.lz.beauty.compare.shop.support.adapter.appointment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.appointment.MyAppointmentModel;

import java.util.List;

public class MyAppointmentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MyAppointmentModel.MyAppointment> list;
    public MyAppointmentAdapter(Context c,List<MyAppointmentModel.MyAppointment> list) {
        inflater = LayoutInflater.from(c);
        this.list = list;
    }
    @Override
    public int getCount() {
        // The row count follows the held list directly; a null list given to the constructor fails
        // here.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // views are looked up once; otherwise the holder cached in the tag is reused and only the
        // texts below are rebound.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.appointment_item, null);
            holder = new ViewHolder();
            holder.tvSubscribeNum = (TextView) convertView.findViewById(R.id.tvSubscribeNum);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.tvStore = (TextView) convertView.findViewById(R.id.tvStore);
            holder.tvSubscribeTime = (TextView) convertView.findViewById(R.id.tvSubscribeTime);
            holder.tvArriveTime = (TextView) convertView.findViewById(R.id.tvArriveTime);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        MyAppointmentModel.MyAppointment model = list.get(position);
        holder.tvSubscribeNum.setText(model.reservation_id);
        holder.tvStatus.setText(model.status);
        holder.tvStore.setText(model.shop_name);
        holder.tvSubscribeTime.setText(model.reserve_time);
        holder.tvArriveTime.setText(model.arrival_time);
        // Tags the status view with the reservation id; nothing in this adapter reads the tag
        // back.
        holder.tvStatus.setTag(model.reservation_id);

        return convertView;
    }

    private class ViewHolder{
        private TextView tvSubscribeNum;
        private TextView tvStatus;
        private TextView tvStore;
        private TextView tvSubscribeTime;
        private TextView tvArriveTime;
    }
}
