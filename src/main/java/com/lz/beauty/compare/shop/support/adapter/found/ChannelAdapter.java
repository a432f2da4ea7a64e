/*
 * Binds feed posts to list rows: author avatar and name, post time, a title with up to two badge
 * icons, and a picture area whose form depends on the image count. The constructor reads the
 * screen width from the activity's display once, and getView uses it to size the three thumbnail
 * views when a row is first inflated. Rows are recycled through a ViewHolder kept in the row's
 * tag. Each branch sets the visibility of every view it controls, so a recycled row does not keep
 * the state of the post it showed before. Images load through Universal Image Loader's shared
 * instance, with options built by Utils.getImageOptions from a placeholder drawable id.
 */
package com.lz.beauty.compare.shop.support.adapter.found;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.found.FoundListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.StringHelper;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.widget.roundimg.RoundedImageView;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChannelAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<FoundListModel.FoundItem> list ;
    /**
     * Screen width in pixels, captured once at construction and used only to derive the thumbnail
     * height.
     */
    private int W;
    public ChannelAdapter(Context c, ArrayList<FoundListModel.FoundItem> list) {
        inflater = LayoutInflater.from(c);
        this.list = list;

        // The context must be a BaseActivity, since its window manager is read here; any other
        // Context fails the cast.
        DisplayMetrics dm = new DisplayMetrics();
        ((BaseActivity)c).getWindowManager().getDefaultDisplay().getMetrics(dm);
        W =dm.widthPixels;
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.channel_item, null);
            holder = new ViewHolder();
            holder.civAvatar = (CircleImageView) convertView.findViewById(R.id.civAvatar);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            holder.tvPromulgator = (TextView) convertView.findViewById(R.id.tvPromulgator);
            holder.tvHasNum = (TextView) convertView.findViewById(R.id.tvHasNum);
            holder.tvClock= (TextView) convertView.findViewById(R.id.tvClock);
            holder.ivGuan = (ImageView) convertView.findViewById(R.id.ivGuan);
            holder.ivJing = (ImageView) convertView.findViewById(R.id.ivJing);
            holder.ivVertical = (RoundedImageView) convertView.findViewById(R.id.ivVertical);
            holder.ivHorizontal = (RoundedImageView) convertView.findViewById(R.id.ivHorizontal);
            holder.ivPicOne = (RoundedImageView) convertView.findViewById(R.id.ivPicOne);
            holder.ivPicTwo = (RoundedImageView) convertView.findViewById(R.id.ivPicTwo);
            holder.ivPicThree = (RoundedImageView) convertView.findViewById(R.id.ivPicThree);
            holder.rlPicGroup = (RelativeLayout) convertView.findViewById(R.id.rlPicGroup);
            holder.llPicGroup = (LinearLayout) convertView.findViewById(R.id.llPicGroup);

            // Thumbnail height is a quarter of the screen width less 40 pixels; for example, a
            // width of 1080 gives (1080 - 40) / 4 = 260 pixels. ivPicOne and ivPicTwo share one
            // LayoutParams object, while ivPicThree has its own params edited in place. This runs
            // only at inflation, so recycled rows keep the height already set.
            LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) holder.ivPicOne.getLayoutParams();
            lParams.height = (int) ((W-40) / 4f);
            holder.ivPicOne.setLayoutParams(lParams);
            holder.ivPicTwo.setLayoutParams(lParams);
            holder.ivPicThree.getLayoutParams().height = (int) ((W-40) / 4f);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }


        final FoundListModel.FoundItem model = list.get(position);
        ImageLoader.getInstance().displayImage(model.customer.avatar,holder.civAvatar, Utils.getImageOptions(R.drawable.xt_ico27));
        String nickName = model.customer.nickname;
        // When StringHelper reports the nickname as a phone number, the first three characters and
        // everything from index 8 on are kept, and five asterisks replace the middle;
        // "12345678901" becomes "123*****901".
        if (StringHelper.getInstance().isPhoneNumber(nickName, true)) {
            nickName = nickName.substring(0,3) + "*****" + nickName.substring(8);
        }
        holder.tvPromulgator.setText(nickName );
        holder.tvClock.setText(model.post_time);
        // Stores the article id as a string tag on the title view; nothing in this adapter reads
        // it back.
        holder.tvContent.setTag(""+model.article_id);


        // Badges are chosen from is_best and is_official. The title gets full-width spaces in
        // front to match: four when both badges show, two for one, none when neither does.
        if (model.is_best && model.is_official) {
            holder.ivJing.setVisibility(View.VISIBLE);
            holder.ivGuan.setVisibility(View.VISIBLE);
            holder.tvContent.setText("　　　　"+model.title);
        }else if (model.is_best) {
            holder.ivJing.setVisibility(View.VISIBLE);
            holder.ivGuan.setVisibility(View.GONE);
            holder.tvContent.setText("　　"+model.title);
        }else if(model.is_official) {
            holder.ivJing.setVisibility(View.GONE);
            holder.ivGuan.setVisibility(View.VISIBLE);
            holder.tvContent.setText("　　"+model.title);
        }else {
            holder.ivJing.setVisibility(View.GONE);
            holder.ivGuan.setVisibility(View.GONE);
            holder.tvContent.setText(model.title);
        }


        // With no images the whole picture area is hidden. Exactly one image uses a single large
        // view, and two or more use the row of three thumbnails.
        if (model.images.size() == 0) {
            holder.rlPicGroup.setVisibility(View.GONE);
        }else if (model.images.size() == 1) {
            holder.rlPicGroup.setVisibility(View.VISIBLE);
            holder.llPicGroup.setVisibility(View.GONE);
            FoundListModel.FoundItem.FoundImage img = model.images.get(0);
            // An image_size_type of "2" selects the vertical view; any other value selects the
            // horizontal one. The field must be non-null for this comparison.
            if (img.image_size_type.equals("2")) {
                holder.ivVertical.setVisibility(View.VISIBLE);
                holder.ivHorizontal.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(img.image_url, holder.ivVertical, Utils.getImageOptions(R.drawable.default300));
            }else {
                holder.ivVertical.setVisibility(View.GONE);
                holder.ivHorizontal.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(img.image_url, holder.ivHorizontal, Utils.getImageOptions(R.drawable.default300));
            }
        }else {
            holder.rlPicGroup.setVisibility(View.VISIBLE);
            holder.llPicGroup.setVisibility(View.VISIBLE);
            holder.ivVertical.setVisibility(View.GONE);
            holder.ivHorizontal.setVisibility(View.GONE);


            // Fills the three thumbnail slots in order from the first three images; since i stays
            // below 3, i % 3 is just i. A slot with no image is set INVISIBLE rather than GONE, so
            // it keeps its space: with two images, slots one and two show and slot three stays
            // blank.
            for (int i = 0; i < 3; i++) {
                FoundListModel.FoundItem.FoundImage img;
                if (model.images.size() <=i  ) {
                    img = null;
                }else {
                    img = model.images.get(i);
                }
                switch (i%3) {
                    case 0:
                        if (img != null) {
                            holder.ivPicOne.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(img.image_url, holder.ivPicOne, Utils.getImageOptions(R.drawable.default300));
                        }else {
                            holder.ivPicOne.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 1:
                        if (img != null) {
                            holder.ivPicTwo.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(img.image_url, holder.ivPicTwo, Utils.getImageOptions(R.drawable.default300));
                        } else {
                            holder.ivPicTwo.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 2:
                        if (img != null) {
                            holder.ivPicThree.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(img.image_url, holder.ivPicThree, Utils.getImageOptions(R.drawable.default300));
                        } else{
                            holder.ivPicThree.setVisibility(View.INVISIBLE);
                        }
                        break;

                }
            }
            // The total-count label appears only when there are more images than the three slots;
            // five images, for example, show a total of 5.
            if (model.images.size() > 3) {
                holder.tvHasNum.setVisibility(View.VISIBLE);
                holder.tvHasNum.setText("共"+model.images.size()+"张");
            }else {
                holder.tvHasNum.setVisibility(View.GONE);
            }



        }




        return convertView;
    }

    private class ViewHolder{
        private CircleImageView civAvatar;
        private ImageView ivGuan;
        private ImageView ivJing;
        private TextView tvPromulgator;
        private TextView tvClock;
        private RoundedImageView ivVertical;
        private RoundedImageView ivHorizontal;
        private TextView tvContent;
        private TextView tvHasNum;
        private RelativeLayout rlPicGroup;
        private LinearLayout llPicGroup;
        private RoundedImageView ivPicOne;
        private RoundedImageView ivPicTwo;
        private RoundedImageView ivPicThree;
    }
}
