/*
 * Shows one forum comment with its threaded replies and lets the signed-in user post a reply.
 * Loading is chained: init reads the article and comment ids from the Intent, the detail request
 * (code 0) fills the header and records the comment owner, and only then is the reply list (code
 * 1) requested page by page. Posting (code 2) sends the text to whoever replyId currently names.
 * On success it clears the rows and restarts the chain from the detail request. processData
 * dispatches all three responses by request code, and page, replyId and the owner fields are
 * shared across these steps.
 */
package com.lz.beauty.compare.shop.support.ui.activity.found;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.found.CommentListModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringHelper;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.roundimg.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论详情
 */
public class CommentsDetailActivity extends BaseActivity {

	private TextView tvArticleTitle,tvToArticle,tvClock,tvCommentsNum;
	private EditText etComment;
	private Button btnRelease;
	private TextView tvCheckAll;
	private ImageView ivHorizontal,ivVertical;
	private LinearLayout llReComment,llCheckComments;
	private RelativeLayout rlPicGroup;
	private CommentListModel commentModel;
	private String articleId,baseCustomerName;
	/**
	 * page starts at 1 and is advanced by the "check all" button. replyId stays -1 until the
	 * detail response sets it to the owner's id.
	 */
	private int page=1,detailCommentId,replyId=-1,baseCustomerId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_detail);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0,false, R.string.comments_detail);
		
		init();
		getCommentDetailResponse();
	}
	/**
	 * 初始化控件
	 */
	private void init() {
		articleId = getIntent().getStringExtra("article_id");
		// article_id may arrive as a String or an int extra. An int 42 becomes "42", while a
		// missing or 0 int becomes "".
		if (StringUtils.isEmpty(articleId))
			articleId = getIntent().getIntExtra("article_id", 0) == 0 ? "" : getIntent().getIntExtra("article_id", 0) + "";
		detailCommentId = getIntent().getIntExtra("comment_id", 0);
		
		//========TextView===============
		tvArticleTitle = (TextView) findViewById(R.id.tvArticleTitle);
		tvToArticle = (TextView) findViewById(R.id.tvToArticle);
		tvClock = (TextView) findViewById(R.id.tvClock);
		tvCommentsNum = (TextView) findViewById(R.id.tvCommentsNum);
		tvCheckAll = (TextView) findViewById(R.id.tvCheckAll);
		//=============ImageView======================
		rlPicGroup = (RelativeLayout) findViewById(R.id.rlPicGroup);
		ivHorizontal = (RoundedImageView) findViewById(R.id.ivHorizontal);
		ivVertical = (RoundedImageView) findViewById(R.id.ivVertical);
		//=============LinearLayout=============
		llReComment = (LinearLayout) findViewById(R.id.llReComment);
		llCheckComments = (LinearLayout) findViewById(R.id.llCheckComments);
		// Underlines the back-to-article text so it reads as a link.
		tvToArticle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvToArticle.getPaint().setAntiAlias(true);
		//===============EditText=============
		etComment = (EditText) findViewById(R.id.etComment);
		//=====================Button===============
		btnRelease = (Button) findViewById(R.id.btnRelease);
		
		// All three clicks are routed to this activity's onClick.
		tvToArticle.setOnClickListener(this);
		tvCheckAll.setOnClickListener(this);
		btnRelease.setOnClickListener(this);
	}
	/**
	 * 获取评论详情
	 */
	private void getCommentDetailResponse(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("article_id", articleId);
		params.put("comment_id", detailCommentId);
		// Request code 0 selects the detail branch of processData.
		HttpRequestClient.doPost(CommentsDetailActivity.this, "http://api.shop.example/merchants/api/front/1.9/forum/channels/articles/comments/details", params, this, 0);
	}
	/**
	 * 获取评论回复列表
	 */
	private void getCommentListResponse(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("comment_id", detailCommentId);
		// page is read when the request is built, so callers must set it first.
		params.put("page", page);
		HttpRequestClient.doPost(CommentsDetailActivity.this, "http://api.shop.example/merchants/api/front/1.9/forum/channels/articles/comments/replies", params, this, 1);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tvToArticle:
			finish();
			break;
		case R.id.tvCheckAll:
			// Advances before requesting, and case 1 appends rows without clearing, so the next
			// page is added below the earlier replies.
			page ++;
			getCommentListResponse();
			break;
		case R.id.btnRelease:
			HideKeyboard(v);
			String content = etComment.getText().toString();
			// The empty check comes first, so blank text never sends the user to login.
			if(StringUtils.isEmpty(content)){
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"请输入评论内容");
				break;
			}
			if(PrefController.getAccount()==null){
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"请登录");
				startActivityForResult(new Intent(this, LoginActivity.class),
						LoginActivity.LOGIN_REQUESTCODE);
				break;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("customer_id", PrefController.getAccount().getCustomer_id());
			// This is the owner's id by default, or the id of the last reply author the user
			// tapped.
			params.put("reply_to_customer_id",replyId);//用来显示评论楼主回复谁
			params.put("comment_id", detailCommentId);
			params.put("content", content);
			HttpRequestClient.doPost(CommentsDetailActivity.this, "http://api.shop.example/merchants/api/front/1.9/forum/channels/articles/comments/replies/create", params, this, 2);
			break;
		}
	}
	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}
	@Override
	public <T> void processData(T paramObject, boolean paramBoolean, int param) {
		JSONObject jsonObj = null;
		// A null or unparsable response leaves jsonObj null. Cases 0 and 1 then do nothing, and
		// case 2 shows the failure toast.
		if (paramObject != null) {
			try {
				jsonObj = new JSONObject(paramObject.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		switch (param) {
		//-----------0评论详情--------------
		case 0:
			if (jsonObj!=null) {
				try {
					tvArticleTitle.setText(jsonObj.getString("content"));
					// A missing key makes getString throw JSONException. The catch below then
					// skips the remaining setup, including the reply-list request.
					if(StringUtils.isEmpty(jsonObj.getString("image_url"))){
						rlPicGroup.setVisibility(View.GONE);
					}else {
						rlPicGroup.setVisibility(View.VISIBLE);
						// "0" uses the horizontal image view, and any other value uses the
						// vertical one.
						if(jsonObj.getString("image_size_type").equals("0")){//横图
							ivHorizontal.setVisibility(View.VISIBLE);
							ivVertical.setVisibility(View.GONE);
							ImageLoader.getInstance().displayImage(jsonObj.getString("image_url"), ivHorizontal ,Utils.getImageOptions(R.drawable.default300));
						}else{
							ivHorizontal.setVisibility(View.GONE);
							ivVertical.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(jsonObj.getString("image_url"), ivVertical ,Utils.getImageOptions(R.drawable.default300));
						}
					}
					tvClock.setText(jsonObj.getString("post_time"));
					if(StringUtils.isEmpty(jsonObj.getString("replies_count"))){
						tvCommentsNum.setText("0");
					}else {
						tvCommentsNum.setText(jsonObj.getString("replies_count"));
					}
					// The owner's id and nickname must be stored before the list loads, because
					// case 1 compares reply targets against baseCustomerName.
					baseCustomerId = jsonObj.getJSONObject("customer").getInt("customer_id");
					baseCustomerName = jsonObj.getJSONObject("customer").getString("nickname");
					replyId = baseCustomerId;
					// The list request is issued only after the detail has parsed, which gives the
					// chain its order.
					getCommentListResponse();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		//---------------1评论列表------------------
		case 1:
			if (jsonObj!=null) {
				try {
					commentModel = new Gson().fromJson(jsonObj.toString(), CommentListModel.class);
					// An empty page after the first hides only the "check all" button and keeps
					// the loaded rows. An empty first page hides the whole section. The break
					// leaves the switch.
					if(commentModel.getAddObj()==null||commentModel.getAddObj().size()==0){
						if(page>1){
							tvCheckAll.setVisibility(View.GONE);
						}else {
							llCheckComments.setVisibility(View.GONE);
						}
						break;
					}
					llCheckComments.setVisibility(View.VISIBLE);
					// A full page of 10 signals there may be more. If the total is exactly 10, the
					// button shows and the following empty page hides it.
					if(commentModel.getAddObj().size()==10){
						tvCheckAll.setVisibility(View.VISIBLE);
					}else {
						tvCheckAll.setVisibility(View.GONE);
					}
					for(final CommentListModel.CommentDetail comment:commentModel.getAddObj()){
						String nkName = comment.customer.nickname;
						if(StringHelper.getInstance().isPhoneNumber(nkName, true)){
							// Phone-number nicknames keep the first 3 and the last characters from
							// index 8. For example, 11-character "13800000000" becomes
							// "138*****000".
							nkName = nkName.substring(0,3) + "*****" + nkName.substring(8);
						}
						final String nickName = nkName;
						String replyNickName = comment.reply_to_customer.nickname;
						if(StringHelper.getInstance().isPhoneNumber(replyNickName, true)){
							replyNickName = replyNickName.substring(0,3) + "*****" + replyNickName.substring(8);
						}
						SpannableStringBuilder spBuilder = new SpannableStringBuilder();
						spBuilder.append(nickName);
						spBuilder.setSpan(new ForegroundColorSpan(ResLoader.getColor(R.color.C)) , 0, nickName.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						// The " 回复 name" part is added only when the reply targets someone other
						// than the owner. Replies to the owner show just the author.
						if(!replyNickName.equals(baseCustomerName)){
							SpannableStringBuilder mBuilder = new SpannableStringBuilder();
							mBuilder.append(replyNickName);
							mBuilder.setSpan(new ForegroundColorSpan(ResLoader.getColor(R.color.C)) , 0, replyNickName.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							SpannableStringBuilder sBuilder = new SpannableStringBuilder(" 回复 ");  
					        // The span 0..4 covers all four characters of " 回复 ".
					        sBuilder.setSpan(new ForegroundColorSpan(ResLoader.getColor(R.color.B4)) , 0,4,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
					        spBuilder.append(sBuilder);
					        spBuilder.append(mBuilder);
						}
				        SpannableStringBuilder cBuilder = new SpannableStringBuilder(" : "+comment.content);  
				        // The span covers the 3 characters of " : " plus the content, so it spans
				        // the whole segment.
				        cBuilder.setSpan(new ForegroundColorSpan(ResLoader.getColor(R.color.B4)) , 0,3+comment.content.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  
				        spBuilder.append(cBuilder);
				        TextView tView = new TextView(this);
				        tView.setTextColor(ResLoader.getColor(R.color.B3));
				        tView.setTextSize(13);
				        tView.setPadding(0, 5, 0, 5);
				        tView.setLineSpacing(5, 1);
				        tView.setText(spBuilder);
				        tView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Tapping a row targets its author. If that author is the
								// signed-in user (ids compared as strings), the target falls back
								// to the owner.
								replyId = comment.customer.customer_id;
								etComment.setHint("回复 " + nickName + " :");
								if(PrefController.getAccount()!=null&&PrefController.getAccount().getCustomer_id().equals(""+comment.customer.customer_id)){
									replyId = baseCustomerId;
									etComment.setHint("评论楼主");
								}
							}
						});
				        // Rows are only appended here, and clearing happens in case 2.
				        llReComment.addView(tView);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		//---------评论-----------
		case 2:
			if (jsonObj!=null) {
				try {
					if(jsonObj.getBoolean("success")){
						// Success resets the target to the owner, empties the input, returns to
						// page 1 and removes the rows. It then refetches the detail, which
						// refreshes the count and reloads the first reply page.
						replyId = baseCustomerId;
						etComment.setHint("评论楼主");
						etComment.setText(null);
						page = 1;
						llReComment.removeAllViews();
						getCommentDetailResponse();
					}else {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"评论失败");
					}
				} catch (JSONException e) {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"评论失败");
					e.printStackTrace();
				}
			}else{
				// A missing response is reported as a failure too.
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"评论失败");
			}
			break;
		}
	}
}
