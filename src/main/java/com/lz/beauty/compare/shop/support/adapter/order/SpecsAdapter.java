/*
 * Shows the options of one specification as tappable labels and keeps at most one of them
 * selected. sArr stores under key 0 the position of the selected option, or -1 for none. getView
 * sets this position from each option's selected flag, and click handlers update it. Each tap
 * reports to the BaseActivity through showDialog with {item, option_id}, or {item, -1} on
 * deselect, then redraws.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.order.SpecificationModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.List;

public class SpecsAdapter extends BaseAdapter {
	private Context context;
    // an inflater to get the layouts from the xml
    private LayoutInflater inflater;
    private List<SpecificationModel.Specs.Option> list;
	/**
	 * Index of this specification, sent as the first element of every showDialog array so the
	 * activity knows which spec changed.
	 */
	private int item;
	/**
	 * A one-entry map used as a mutable holder for the selected position that the click listeners
	 * can read and change.
	 */
	private SparseIntArray sArr;

    public SpecsAdapter(Context context, List<SpecificationModel.Specs.Option> list, int item) {
    	this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.item = item;
        sArr = new SparseIntArray();
        // Starts with no selection; getView records any option the data already marks as selected
        // once that row is bound.
        sArr.put(0, -1);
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

    // 每个convert view都会调用此方法，获得当前所需要的view样式
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.specs_item, null);
            holder = new ViewHolder();
            holder.tvSpecsName = (TextView) convertView.findViewById(R.id.tvSpecsName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SpecificationModel.Specs.Option opt = list.get(position);
        if (opt.selected) {
        	// Binding a selected option records its position, so a selection that came with the
        	// data is known before any tap.
        	sArr.put(0, position);
        	holder.tvSpecsName.setBackgroundResource(R.drawable.order_item_button_border);
			holder.tvSpecsName.setTextColor(ResLoader.getColor(R.color.E));
		}else {
			holder.tvSpecsName.setBackgroundResource(R.drawable.edit_gray);
			holder.tvSpecsName.setTextColor(ResLoader.getColor(R.color.black));
		}
		holder.tvSpecsName.setText(opt.name);
		holder.tvSpecsName.setTag(opt.option_id);
		if (opt.available) {
			holder.tvSpecsName.setEnabled(true);
			holder.tvSpecsName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the selected option clears it. For example, with option 2 selected,
					// tapping 2 sets -1 and sends {item, -1}. Tapping 3 instead clears option 2's
					// flag, stores 3 and sends {item, option_id of 3}.
					if (sArr.get(0) == position) {
						sArr.put(0, -1);
						((BaseActivity)context).showDialog(new int[]{item,-1}, null);
						opt.selected = false;
					}else {
						if (sArr.get(0) >= 0) {
							list.get(sArr.get(0)).selected = false; // 同一规格只选一个
						}
						sArr.put(0,position);
						((BaseActivity)context).showDialog(new int[]{item,opt.option_id}, null);
						opt.selected = true;
					}
					// Redrawing restyles both the old and the new option from their selected
					// flags.
					notifyDataSetChanged();
				}
			});
		}else {
			// A disabled view does not deliver taps, so unavailable options stay gray and cannot
			// be chosen even if a recycled view kept an earlier listener.
			holder.tvSpecsName.setEnabled(false);
			holder.tvSpecsName.setTextColor(ResLoader.getColor(R.color.B3));
		}
        return convertView;
    }

    class ViewHolder {
        public TextView tvSpecsName;
    }
}
