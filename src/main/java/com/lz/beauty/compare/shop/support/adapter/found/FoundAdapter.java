/*
 * Binds channel entries to list rows showing an icon, a name and an optional description. Rows are
 * recycled through a ViewHolder kept as the row's tag, so view lookups happen only when a row is
 * first inflated. getItem returns the channel at the given position from the held list, so callers
 * can read the bound record directly.
 */
package com.lz.beauty.compare.shop.support.adapter.found;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.found.ChannelItemModel;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FoundAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ChannelItemModel.Channel> items ;

    public FoundAdapter(Context c,List<ChannelItemModel.Channel> items) {
        inflater = LayoutInflater.from(c);
        this.items = items;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChannelItemModel.Channel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.found_item, null);
            holder = new ViewHolder();
            holder.civIcon = (CircleImageView) convertView.findViewById(R.id.civIcon);
            holder.tvChannelTitle= (TextView) convertView.findViewById(R.id.tvChannelTitle);
            holder.tvChannelDes = (TextView) convertView.findViewById(R.id.tvChannelDes);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ChannelItemModel.Channel item = items.get(position);
        // The icon loads asynchronously through Universal Image Loader's shared instance, with
        // options that Utils.getImageOptions builds from R.drawable.empty.
        ImageLoader.getInstance().displayImage(item.image_url,holder.civIcon, Utils.getImageOptions(R.drawable.empty));
        holder.tvChannelTitle.setText(item.name);
        // The description is hidden when StringUtils.isEmpty reports the comment empty. It is made
        // visible again otherwise, which a recycled row needs after it has shown a channel without
        // a comment.
        if (StringUtils.isEmpty(item.comment)) {
            holder.tvChannelDes.setVisibility(View.GONE);
        }else {
            holder.tvChannelDes.setVisibility(View.VISIBLE);
            holder.tvChannelDes.setText(item.comment);
        }
        // Tags the title view with the channel id; nothing in this adapter reads the tag back.
        holder.tvChannelTitle.setTag(item.channel_id);

        return convertView;
    }

    private class ViewHolder{
        private CircleImageView civIcon;
        private TextView tvChannelTitle;
        private TextView tvChannelDes;
    }
}
