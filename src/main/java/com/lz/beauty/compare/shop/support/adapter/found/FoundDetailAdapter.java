/*
 * Binds a list of article comments to ListView rows, reusing a shared channel title-item layout
 * and hiding the parts it does not need. Each row shows the commenter's avatar and masked
 * nickname, post time, text, a block of replies built from colored spans, a reply counter and at
 * most one image. A ViewHolder stored in the row's tag caches the child views, so recycled rows
 * skip the findViewById lookups. Parts fixed for every row are hidden once at inflation, while
 * everything that depends on the entry is reset on every bind, because recycled rows keep the
 * state of an earlier position.
 */
package com.lz.beauty.compare.shop.support.adapter.found;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.found.FoundDetailListModel;
import com.lz.beauty.compare.shop.support.utils.StringHelper;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Indexes its list by position in getCount and getView, so the list passed to the constructor must
 * be non-null and is read directly on each layout pass.
 */
public class FoundDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Stored by reference as given, so changes the caller makes to this list show up once the
     * adapter is asked to redraw.
     */
    private ArrayList<FoundDetailListModel.ArticleDetail> list ;
    private Context context;

    public FoundDetailAdapter(Context c, ArrayList<FoundDetailListModel.ArticleDetail> list) {
        inflater = LayoutInflater.from(c);
        context = c;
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
        ViewHolder holder = null;
        // Only a freshly inflated row runs this setup, so anything set here must be the same for
        // every position; per-entry values are applied after this branch.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.channel_item_title, null);
            // The shared layout's action bar, bottom bar, top block and first divider are hidden
            // for comment rows, and only the second divider is shown.
            convertView.findViewById(R.id.actionBar).setVisibility(View.GONE);
            convertView.setBackgroundColor(ResLoader.getColor(R.color.E));
            holder = new ViewHolder();
            holder.llAccount = (LinearLayout) convertView.findViewById(R.id.llAccount);
            holder.llAgeSex = (LinearLayout) convertView.findViewById(R.id.llAgeSex);
            holder.llCheckComments = (LinearLayout) convertView.findViewById(R.id.llCheckComments);
            holder.llComments = (LinearLayout) convertView.findViewById(R.id.llComments);

            holder.civAvatar = (CircleImageView) convertView.findViewById(R.id.civAvatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvAge = (TextView) convertView.findViewById(R.id.tvAge);
            holder.tvSex = (TextView) convertView.findViewById(R.id.tvSex);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvOrderContent = (TextView) convertView.findViewById(R.id.tvOrderContent);
            holder.tvHasNum = (TextView) convertView.findViewById(R.id.tvHasNum);
            holder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
            holder.tvCheckAll = (TextView) convertView.findViewById(R.id.tvCheckAll);
            holder.tvClock = (TextView) convertView.findViewById(R.id.tvClock);
            holder.tvCommentsNum = (TextView) convertView.findViewById(R.id.tvCommentsNum);

            holder.ivType= (ImageView) convertView.findViewById(R.id.ivType);
            holder.ivVertical = (ImageView) convertView.findViewById(R.id.ivVertical);
            holder.ivHorizontal = (ImageView) convertView.findViewById(R.id.ivHorizontal);
            holder.ivPicOne = (ImageView) convertView.findViewById(R.id.ivPicOne);
            holder.ivPicTwo = (ImageView) convertView.findViewById(R.id.ivPicTwo);
            holder.ivPicThree = (ImageView) convertView.findViewById(R.id.ivPicThree);
            holder.rlPicGroup = (RelativeLayout) convertView.findViewById(R.id.rlPicGroup);
            holder.llPicGroup = (LinearLayout) convertView.findViewById(R.id.llPicGroup);

            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

            holder.llBottom = (LinearLayout) convertView.findViewById(R.id.llBottom);
            holder.llBottom.setVisibility(View.GONE);

            holder.vLineOne = convertView.findViewById(R.id.vLineOne);
            holder.vLineTwo = convertView.findViewById(R.id.vLineTwo);
            holder.vLineOne.setVisibility(View.GONE);
            holder.vLineTwo.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.llTop_).setVisibility(View.GONE);

            convertView.setBackgroundColor(ResLoader.getColor(R.color.E));
            // Keeps the holder on the view so the else branch can recover it when the ListView
            // hands back a recycled row.
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FoundDetailListModel.ArticleDetail model = list.get(position);
        // The avatar loads asynchronously through the shared image options, with xt_ico27 as the
        // drawable those options are built from.
        ImageLoader.getInstance().displayImage(model.customer.avatar,holder.civAvatar, Utils.getImageOptions(R.drawable.xt_ico27));
         // A color value of 0 is fully transparent ARGB, so the account strip shows the row
         // background set above.
         holder.llAccount.setBackgroundColor( 0);

        // Concatenating with an empty string turns a null nickname into the text "null" rather
        // than passing null on to the phone-number check.
        String nickName = ""+model.customer.nickname;
        if (StringHelper.getInstance().isPhoneNumber(nickName, true)) {
            // Keeps characters 0 to 2 and everything from index 8 onward, replacing indexes 3 to 7
            // with five asterisks, so an 11-character value "abcdefghijk" becomes "abc*****ijk".
            nickName = nickName.substring(0,3)  + "*****" + nickName.substring(8);
        }
        holder.tvName.setText(nickName);


        holder.tvTitle.setVisibility(View.GONE);
            holder.tvClock.setText(model.post_time);

        holder.tvTitle.setVisibility(View.GONE);
        holder.llAgeSex.setVisibility(View.GONE);
        holder.tvName.setTag(model.comment_id );


        holder.tvOrderContent.setText(model.content);
        holder.tvTime.setText(model.post_time);
        holder.tvTime.setVisibility(View.VISIBLE);
            //回复
            if (model.replies == null || model.replies.size() == 0) {
                holder.llCheckComments.setVisibility(View.GONE);
            }else {
                holder.llCheckComments.setVisibility(View.VISIBLE);
                SpannableStringBuilder commentBuilder = new SpannableStringBuilder();
                // Counts from 1 so the check below can tell when the last reply has been appended
                // and add newlines only between entries.
                int i = 1;

                for (FoundDetailListModel.ArticleDetail.ArticleReplie replie: model.replies) {

                    String nkName = replie.customer.nickname;
                    // Reply authors and reply targets are masked with the same rule as the main
                    // nickname.
                    if (StringHelper.getInstance().isPhoneNumber(nkName, true)) {
                        nkName = nkName.substring(0,3) + "*****" + nkName.substring(8);
                    }

                    String  replyNickName = replie.reply_to_customer.nickname;
                    if (StringHelper.getInstance().isPhoneNumber(replyNickName, true)) {
                        replyNickName = replyNickName.substring(0, 3) + "*****" + replyNickName.substring(8);
                    }

                    SpannableStringBuilder NK1Style = new SpannableStringBuilder();
                    NK1Style.append("" + nkName);
                    NK1Style.setSpan(new ForegroundColorSpan(ResLoader.getColor(R.color.C)), 0, ("" + nkName).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    // A reply aimed at the comment's own author shows as "name : text"; one aimed
                    // at anyone else becomes "name 回复 target : text". Both sides are compared as
                    // strings with null treated as "null".
                    if (!("" + replie.reply_to_customer.nickname).equals(""+model.customer.nickname)) {
                        SpannableStringBuilder NK2Style = new SpannableStringBuilder();
                        NK2Style.append("" + replyNickName);
                        NK2Style.setSpan(new ForegroundColorSpan(ResLoader.getColor(R.color.C)), 0, ("" + replyNickName).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                        SpannableStringBuilder repalyStyle = new SpannableStringBuilder(" 回复 ");
                        // The span ends at 4, the full length of the literal, so the space, both
                        // characters and the trailing space all take color B4.
                        repalyStyle.setSpan(new ForegroundColorSpan(ResLoader.getColor(R.color.B4)), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                        NK1Style.append(repalyStyle);
                        NK1Style.append(NK2Style);
                    }

                    SpannableStringBuilder contentStyle = new SpannableStringBuilder(" : " + replie.content);
                    // Adding 3 covers the " : " prefix, so the span spans the whole string;
                    // content "ok" gives " : ok" of length 5 = 2 + 3.
                    contentStyle.setSpan(new ForegroundColorSpan(ResLoader.getColor(R.color.B4)), 0, replie.content.length() + 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    NK1Style.append(contentStyle);
                    commentBuilder.append(NK1Style);

                    // For three replies, newlines are added after i = 1 and i = 2 but not after i
                    // = 3.
                    if (i != model.replies.size()) {
                        commentBuilder.append("\n");
                    }
                    i++;
                }
                holder.tvComment.setText(commentBuilder);
            }
        // The counter uses replies_count, not the size of the replies list, so the two can differ;
        // a count of 3 or more shows the see-all link, while 1 or 2 hides it.
        if (model.replies_count == 0) {
            holder.llComments.setVisibility(View.GONE);
        }else {
            holder.llComments.setVisibility(View.VISIBLE);
            holder.tvCommentsNum.setText(""+model.replies_count);
            if (model.replies_count > 2) {
                holder.tvCheckAll.setVisibility(View.VISIBLE);
            }else {
                holder.tvCheckAll.setVisibility(View.GONE);
            }
        }


        // Reset on every bind, since these views of the shared layout have no use in comment rows.
        holder.ivType.setVisibility(View.GONE);
        holder.tvHasNum.setVisibility(View.GONE);

        // An empty image_url hides the whole picture area; otherwise the three-thumbnail group is
        // always hidden and exactly one of the two single-image views is used.
        if (StringUtils.isEmpty(model.image_url)) {
            holder.rlPicGroup.setVisibility(View.GONE);
        }else {
            holder.rlPicGroup.setVisibility(View.VISIBLE);
            holder.llPicGroup.setVisibility(View.GONE);
            // A size type of "0" selects the horizontal view, and any other value the vertical
            // one; the unused view is set to GONE so a recycled row never shows both.
            if (model.image_size_type.equals("0")) {
                holder.ivVertical.setVisibility(View.GONE);
                holder.ivHorizontal.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(model.image_url, holder.ivHorizontal, Utils.getImageOptions(R.drawable.empty));
            }else {
                holder.ivVertical.setVisibility(View.VISIBLE);
                holder.ivHorizontal.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(model.image_url, holder.ivVertical, Utils.getImageOptions(R.drawable.empty));
            }
        }
        return convertView;
    }

    /**
     * Holds child view references found once per inflated row. Some of them are only hidden during
     * inflation and are not touched again while binding.
     */
    private class ViewHolder{
        private CircleImageView civAvatar;
        private TextView tvName;
        private LinearLayout llAgeSex;
        private TextView tvAge;
        private TextView tvSex;

        private TextView tvTitle;
        private TextView tvClock;

        private LinearLayout llCheckComments;
        private LinearLayout llAccount;
        private LinearLayout llComments;



        private TextView tvOrderContent;
            private RelativeLayout rlPicGroup;
            private LinearLayout llPicGroup;
            private ImageView ivPicOne;
            private ImageView ivPicTwo;
            private ImageView ivPicThree;
            private ImageView ivVertical;
            private ImageView ivHorizontal;
            private TextView tvHasNum;
        private TextView tvComment;
        private TextView tvCheckAll;
        private TextView tvCommentsNum;
        private LinearLayout llBottom;

        private TextView tvTime;
            private View vLineOne;
            private View vLineTwo;
            private ImageView ivType;
    }
}
