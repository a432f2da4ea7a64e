/*
 * Binds home-page components to list rows, each showing a picture, an icon and a title whose
 * optional subtitle prefix is drawn in its own colour. How tall a picture is depends on the width
 * of the picture view, which is unknown until layout. So binding posts a measurement, stores the
 * result in the shared width field and calls notifyDataSetChanged to rebind the rows with real
 * heights. A row click either opens the component's page id as a link through an ACTION_VIEW
 * intent when it starts with "http", or hands the page id to Jump2Page together with the entity
 * id, which requires the context to be a BaseActivity.
 */
package com.lz.beauty.compare.shop.support.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.home.HomeModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Pixel width of the picture view. It stays 0 until the posted Runnable in getView runs, so
     * rows bound before then get a picture height of 0.
     */
    private int width;

    private LayoutInflater inflater;
    private List<HomeModel.Region.Component> list;

    public HomeAdapter(Context context, List<HomeModel.Region.Component> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        Utils.dip2px(187);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        View view = null;

        // Inflates only when there is no recycled view; the holder is cached in the view's tag so
        // findViewById runs once per row view rather than on every bind.
        if (convertView == null) {
            view = inflater.inflate(R.layout.home_one_list_item, null);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) view.findViewById(R.id.ivPic);
            holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final HomeModel.Region.Component component = list.get(position);

        // Measure the picture width once it is laid out, then redraw with real heights
        if (width == 0) {
            final ImageView iView = holder.ivPic;
            // Posting defers the read until after the pending layout pass, when getWidth returns
            // the measured size instead of 0.
            iView.post(new Runnable() {
                @Override
                public void run() {
                    width = iView.getWidth();
                    notifyDataSetChanged();
                }
            });
        }
        LinearLayout.LayoutParams laypam = (LinearLayout.LayoutParams) holder.ivPic
                .getLayoutParams();
        // image_size_type 0 gives a height of three quarters of the width (width 400 gives 300), 2
        // gives four thirds with integer division (400 gives 533), and any other value gives a
        // square.
        if (component.image_size_type == 0) {
            laypam.height = width * 3 / 4;
        } else if (component.image_size_type == 2) {
            laypam.height = width * 4 / 3;
        } else {
            laypam.height = width;
        }
        holder.ivPic.setLayoutParams(laypam);

        ImageLoader.getInstance().displayImage(component.image, holder.ivPic, Utils.getImageOptions(R.drawable.default300));
        ImageLoader.getInstance().displayImage(component.icon,
                holder.ivIcon, Utils.getImageOptions(R.drawable.sub_icon));

        // With subtitle "New" and title "Tea" the text becomes "New  Tea", and the colour span
        // below covers indices 0 to 3, so only the subtitle is coloured.
        String str = "";
        if (StringUtils.isEmpty(component.subtitle)) {
            str = component.title;
        } else {
            str = component.subtitle + "  " + component.title;
        }
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        if (!StringUtils.isEmpty(component.subtitle)) {
            style.setSpan(new ForegroundColorSpan(ResLoader.getColor(R.color.subtitle_color)), 0, component.subtitle.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        holder.tvTitle.setText(style);

        // The listener is set again on every bind because a recycled view must act on the
        // component at its current position, captured here as the final local.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (component.app_page_id.startsWith("http")) {
                    String uri = component.app_page_id;
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(uri));
                    context.startActivity(intent);
                } else {
                    // For this page id the entity id travels as the product_id of a new Order
                    // under the "order" extra; every other page id gets the raw entity id under
                    // "entityId".
                    if (component.app_page_id.equals("5-3-3-1")) {
                        OrderListModel order = new OrderListModel();
                        OrderListModel.Order ro = order.new Order();
                        ro.product_id = component.entity_id;
                        intent.putExtra("order", ro);
                        Jump2Page.startActivity(component.app_page_id, (BaseActivity) context, intent, false, 0);
                    } else {
                        intent.putExtra("entityId", component.entity_id);
                        Jump2Page.startActivity(component.app_page_id, (BaseActivity) context, intent, false, 0);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        private ImageView ivPic, ivIcon;
        private TextView tvTitle;
    }
}
