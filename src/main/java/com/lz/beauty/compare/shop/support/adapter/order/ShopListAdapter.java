/*
 * Binds shop details to rows showing the logo, name, phone and address, and handles a row tap in
 * one of two ways chosen by isQueue. In a takeout list the tap returns shop_id, type "waimai" and
 * entity_id to the calling BaseActivity as RESULT_OK and finishes it. In a queue list the tap
 * posts shop_id through HttpRequestClient with this adapter as the DataCallBack. processData then
 * parses the reply into a ScanModel, opens the page it names through Jump2Page and finishes the
 * current activity.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.ScanModel;
import com.lz.beauty.compare.shop.support.model.order.ShopListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShopListAdapter extends BaseAdapter implements DataCallBack {
    /**
     * Request code sent with the post and returned as what; processData handles every reply the
     * same way whatever its code.
     */
    private final int CHOOSE_GET_NUM = 0;
    private final int CHOOSE_SHOP = 1;
    private Context context;
    private LayoutInflater inflater;
    private boolean isQueue;// 是否是排队的商家列表 是:排队 否:外卖
    private List<ShopListModel.ShopDetail> list;
    /**
     * Not read here except to pass it back unchanged in the result intent of a takeout choice.
     */
    private String entity_id;

    public ShopListAdapter(Context c, List<ShopListModel.ShopDetail> list, boolean isWaimai,boolean isQueue, String entity_id) {
        context = c;
        inflater = LayoutInflater.from(c);
        this.list = list;
        this.isQueue = isQueue;
        this.entity_id  = entity_id;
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
        // Views are looked up once per inflated row and cached in the tag; recycled rows reuse the
        // holder, so the texts and listener are set on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.choose_item, null);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvTel = (TextView) convertView.findViewById(R.id.tvTel);
            holder.tvLocation = (TextView) convertView
                    .findViewById(R.id.tvLocation);
            holder.tvConfirm = (TextView) convertView
                    .findViewById(R.id.tvConfirm);
            holder.tvDistance = (TextView) convertView
                    .findViewById(R.id.tvDistance);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ShopListModel.ShopDetail detail = list.get(position);
        ImageLoader.getInstance().displayImage(detail.logo, holder.ivPic,
                Utils.getImageOptions(R.drawable.default300));
        holder.tvTitle.setText(detail.name);
        holder.tvTel.setText(detail.phone);
        holder.tvLocation.setText(detail.address);
        // The label and the tap action are chosen together, so a row's button text always matches
        // what a tap does.
        if (!isQueue) {
            holder.tvConfirm.setText(ResLoader.getString(R.string.choose));
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The calling activity receives these extras through onActivityResult;
                    // finishing right after setResult returns control to it.
                    Intent intent = new Intent();
                    intent.putExtra("shop_id", detail.shop_id);
                    intent.putExtra("type", "waimai");
                    intent.putExtra("entity_id", entity_id);
                    ((BaseActivity) context).setResult(Activity.RESULT_OK,
                            intent);
                    ((BaseActivity) context).finish();
                }
            });
        } else {
            holder.tvConfirm.setText(ResLoader.getString(R.string.get_number));
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The body carries only the shop id; the reply comes back asynchronously to
                    // processData on this adapter.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("shop_id", detail.shop_id);
                    HttpRequestClient.doPost(context, "http://shop.example/merchants/api/front/1.9/shops/queue-positions/new",params, ShopListAdapter.this, CHOOSE_GET_NUM);
                }
            });

        }
        return convertView;
    }

    class ViewHolder {
        public TextView tvTitle;
        public TextView tvTel;
        public TextView tvLocation;
        public TextView tvDistance;
        public ImageView ivPic;
        public TextView tvConfirm;
    }

    @Override
    public void onHttpStart() {

    }

    @Override
    public <T> void processData(T obj, boolean isSuccess, int what) {
        JSONObject json = null;
        if (obj != null) {
            try {
                json = new JSONObject(obj.toString());
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        if (json != null) {
            try {
                // Gson maps the reply onto ScanModel, whose app page id picks the next screen, and
                // the whole model goes along as the "data" extra. If mapping or the jump throws,
                // the error is only printed and the current activity stays open.
                ScanModel detail = new Gson().fromJson(json.toString(),ScanModel.class);
                Intent intent = new Intent();
                intent.putExtra("data", detail);
                Jump2Page.startActivity(
                        detail.getApp_page_id(),
                        (BaseActivity) context,
                        intent, false, 0);
                ((BaseActivity) context).finish();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }else {
        	ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "数据错误,请重试！");
		}

    }

    @Override
    public void onFinish(int what) {

    }

    /**
     * Nothing is shown here on failure; any message for a failed request has to come from
     * elsewhere.
     */
    @Override
    public void onFailed(int what) {

    }

}
