/*
 * Backs a list view of red envelope gifts: getView inflates or reuses a row, fills in the title,
 * minimum-spend text and date range, splits the amount across two text views through initNum, then
 * styles the row by gift.status. An empty status is drawn in active colors and may show an extra
 * line built from the global settings of the default shop. Any other status grays the row and
 * shows a status label. getItem and getItemId return fixed values, so callers can only reach gifts
 * through the list passed in.
 */
package com.lz.beauty.compare.shop.support.adapter.red;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.GlobalModel;
import com.lz.beauty.compare.shop.support.model.red.RedPackageModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.List;

public class RedEnvelopeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied; getCount reads its size on every call.
	 */
	private List<RedPackageModel.Gift> list;

	public RedEnvelopeAdapter(Context context, List<RedPackageModel.Gift> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row gets its ViewHolder stored as its tag, and a recycled row reads the holder
		// back. Both status branches below set every color, so a reused row does not keep the
		// previous gift's styling.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.red_envelope_item, null);
			holder = new ViewHolder();
			holder.ivLeft = (ImageView) convertView.findViewById(R.id.ivLeft);
			holder.tvRmb = (TextView) convertView.findViewById(R.id.tvRmb);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			holder.tvAmountPoint = (TextView) convertView.findViewById(R.id.tvAmountPoint);
			holder.tvRedFrom = (TextView) convertView.findViewById(R.id.tvRedFrom);
			holder.tvMjZk = (TextView) convertView.findViewById(R.id.tvMjZk);
			holder.tvCanUseAmount = (TextView) convertView.findViewById(R.id.tvCanUseAmount);
			holder.tvValidDate = (TextView) convertView.findViewById(R.id.tvValidDate);
			holder.tvRedStatus = (TextView) convertView.findViewById(R.id.tvRedStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final RedPackageModel.Gift gift = list.get(position);
		
		holder.tvRedFrom.setText(gift.title);
		holder.tvCanUseAmount.setText(gift.min_limin_amount);
		holder.tvValidDate.setText(gift.valid_date_range);
		initNum(gift.amount, holder.tvAmount, holder.tvAmountPoint);

		if(StringUtils.isEmpty(gift.status)) {	// 未过期
			holder.ivLeft.setBackgroundResource(R.drawable.repeat);
			holder.tvRmb.setTextColor(ResLoader.getColor(R.color.B4));
			holder.tvAmount.setTextColor(ResLoader.getColor(R.color.A3));
			holder.tvAmountPoint.setTextColor(ResLoader.getColor(R.color.A3));
			holder.tvRedFrom.setTextColor(ResLoader.getColor(R.color.B4));
			holder.tvCanUseAmount.setTextColor(ResLoader.getColor(R.color.B3));
			holder.tvValidDate.setTextColor(ResLoader.getColor(R.color.B3));

			holder.tvRedStatus.setVisibility(View.GONE);

			// Covers the database lookup and the parseInt below. On any exception the stack trace
			// is printed and tvMjZk keeps whatever visibility it had before.
			try {
				GlobalModel globalModel = Utils.globalDBManager
						.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id);
				// A level of "0" or "100" hides the extra line, as does an empty one.
				if(!StringUtils.isEmpty(globalModel.getPrice_reduction_discount_level()) && !globalModel.getPrice_reduction_discount_level().equals("0") && !globalModel.getPrice_reduction_discount_level().equals("100")) {
					holder.tvMjZk.setVisibility(View.VISIBLE);

					// For example, a level of "80" gives 100 - 80 = 20, so the text reads
					// "+消费金额20%系统红包". A non-numeric level throws here and is caught below.
					String str = "+消费金额"+(100 - Integer.parseInt(globalModel.getPrice_reduction_discount_level()))+"%系统红包";
					SpannableStringBuilder style = new SpannableStringBuilder(str);
					// The span runs from index 0 up to and including the '%' (end index
					// exclusive), so only the prefix and the percentage are drawn in A1.
					style.setSpan(new ForegroundColorSpan(ResLoader.getColor(R.color.A1)), 0, str.indexOf("%") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					holder.tvMjZk.setText(style);
				} else {
					holder.tvMjZk.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {	// 已过期或已使用
			holder.ivLeft.setBackgroundResource(R.drawable.repeat_gray);
			holder.tvRmb.setTextColor(ResLoader.getColor(R.color.B2));
			holder.tvAmount.setTextColor(ResLoader.getColor(R.color.B2));
			holder.tvAmountPoint.setTextColor(ResLoader.getColor(R.color.B2));
			holder.tvRedFrom.setTextColor(ResLoader.getColor(R.color.B2));
			holder.tvCanUseAmount.setTextColor(ResLoader.getColor(R.color.B2));
			holder.tvValidDate.setTextColor(ResLoader.getColor(R.color.B2));

			holder.tvRedStatus.setVisibility(View.VISIBLE);
			
			// Any non-empty status other than "已过期" is shown as used.
			if(gift.status.equals("已过期")) {	// 已过期
				holder.tvRedStatus.setText(ResLoader.getString(R.string.out_of_date));
				holder.tvRedStatus.setTextColor(ResLoader.getColor(R.color.A3));
			} else {	// 已使用
				holder.tvRedStatus.setText(ResLoader.getString(R.string.already_use_));
				holder.tvRedStatus.setTextColor(ResLoader.getColor(R.color.B4));
			}
			holder.tvMjZk.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		public TextView tvRmb, tvAmount, tvAmountPoint, tvRedFrom, tvCanUseAmount, tvValidDate, tvMjZk, tvRedStatus;
		public ImageView ivLeft;
	}
	
	/**
	 * Splits amount at its first dot: the part up to and including the dot goes to tvAmount, and
	 * the rest goes to tvAmountPoint. For example, "12.5" gives "12." and "5", and "8" gives "8."
	 * and "0". An empty amount or "0.0" gives "0." and "0", the same result as "0".
	 */
	private void initNum(String amount, TextView tvAmount, TextView tvAmountPoint) {
		if(!StringUtils.isEmpty(amount) && !amount.equals("0.0")) {
			if(amount.indexOf(".") == -1) {
				tvAmount.setText(amount + ".");
				tvAmountPoint.setText("0");
			} else {
				tvAmount.setText(amount.substring(0, amount.indexOf(".") + 1));
				tvAmountPoint.setText(amount.substring(amount.indexOf(".") + 1));
			}
		} else {	// 0
			tvAmount.setText("0.");
			tvAmountPoint.setText("0");
		}
	}

}
