/*
 * Shows one forum article with its comments. It also lets the user post a comment with an optional
 * picture and share the article through QQ, Qzone or WeChat. onCreate works out the article id,
 * builds the list with a header and a footer, and asks for the article body as request type 0.
 * onResume, pull-to-refresh and scrolling to the bottom ask for comment pages as type 1, and
 * posting a comment is type 2. processData handles types 0 and 1, and resCallBack handles type 2.
 * The fields page, onLoading, noData and onRefresh are shared by the listeners, the response
 * handlers, onFailed and onFinish, so one page load runs at a time and a failed page can be asked
 * for again.
 */
package com.lz.beauty.compare.shop.support.ui.activity.found;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.loopj.android.http.RequestParams;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.found.FoundDetailAdapter;
import com.lz.beauty.compare.shop.support.adapter.order.WriteCommentsAdapter;
import com.lz.beauty.compare.shop.support.http.HttpReqClient;
import com.lz.beauty.compare.shop.support.http.response.BaseJsonHttpResponse;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.found.FoundDetailListModel;
import com.lz.beauty.compare.shop.support.model.found.FoundDetailModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.ReportComplaintsActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringHelper;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.WXShare;
import com.lz.beauty.compare.shop.support.utils.imgcrop.CropUtils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FoundDetailActivity extends BaseActivity implements IUiListener {

	/**
	 * Sent as a string in every request and passed on to the report and comment-detail screens; it
	 * can end up "" or null if no extra supplies it.
	 */
	private String articleId;
	private int channelId;

	private TextView tvName, tvTime, tvContent;
	private LinearLayout llImages;
	private ListView lvFoundDetail;
	private RefreshableView rvRefresh;
	private FoundDetailAdapter adapter;
	private Handler handler = new Handler();
	/**
	 * Set only by pull-to-refresh, so the refresh spinner is stopped once, by whichever of
	 * processData or onFinish runs first.
	 */
	private boolean onRefresh = false;
	private CircleImageView civAvatar;

	// footer
	private ProgressBar progress_bar;
	private TextView description;

	/**
	 * Backs the comment adapter; page 1 responses replace its contents and later pages append to
	 * it.
	 */
	private ArrayList<FoundDetailListModel.ArticleDetail> list;

	private EditText etComment;
	private Button btnAddImg, btnRelease;
	private LinearLayout llAddPic;
	private GridView gvPics;
	private WriteCommentsAdapter picAdapter;
	/**
	 * Pictures picked for the next comment; only the first one is uploaded.
	 */
	private List<File> paths;
	private TextView actionRightText;

	private Dialog shareDialog;
	private LinearLayout llQQQ, llQZone, llWeChat, llWeChatMoments;
	private FoundDetailModel detailModel;

	/**
	 * Filled from the header response, so sharing before that response arrives passes nulls to the
	 * share calls.
	 */
	private String shareImg, shareTitle, shareDesc, shareWeb;
	private FoundDetailListModel detailListModel;

	/**
	 * Index of the last comment page requested, starting at 1; onFailed steps it back when a page
	 * load fails.
	 */
	private int page = 1;
	/**
	 * Stops the scroll listener from firing a second request while one page is still loading.
	 */
	private boolean onLoading = false;
	/**
	 * Set when a page comes back empty, which stops further bottom-of-list loads until a later
	 * page returns rows.
	 */
	private boolean noData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_found_detail);

		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.topic_detail);

		channelId = getIntent().getIntExtra("channel_id", 0);
		articleId = getIntent().getStringExtra("article_id");
		// Accepts the id as a string extra first, then as an int extra (0 means absent and gives
		// ""), then as an "entityId" string extra.
		if (StringUtils.isEmpty(articleId))
			articleId = getIntent().getIntExtra("article_id", 0) == 0 ? "" : getIntent().getIntExtra("article_id", 0) + "";
		if (StringUtils.isEmpty(articleId)) {
			articleId = getIntent().getStringExtra("entityId");
		}
		init();
		getHeaderResponse();
	}

	/**
	 * Must run before getHeaderResponse and onResume, because the response handlers write into the
	 * views and list created here.
	 */
	private void init() {
		paths = new ArrayList<File>();
		llAddPic = (LinearLayout) findViewById(R.id.llAddPic);
		gvPics = (GridView) findViewById(R.id.gvPics);
		picAdapter = new WriteCommentsAdapter(this, paths, 1);
		gvPics.setAdapter(picAdapter);

		actionRight.setOnClickListener(this);

		// Each share item in the dialog routes to onClick, which performs the share and then
		// dismisses the dialog.
		shareDialog = Utils.createShareDialog(this);
		llQQQ = (LinearLayout) shareDialog.findViewById(R.id.llQQQ);
		llQZone = (LinearLayout) shareDialog.findViewById(R.id.llQZone);
		llWeChat = (LinearLayout) shareDialog.findViewById(R.id.llWeChat);
		llWeChatMoments = (LinearLayout) shareDialog.findViewById(R.id.llWeChatMoments);
		llQQQ.setOnClickListener(this);
		llQZone.setOnClickListener(this);
		llWeChat.setOnClickListener(this);
		llWeChatMoments.setOnClickListener(this);

		actionRightText = (TextView) findViewById(R.id.actionRightText);
		actionRightText.setText("举报");
		actionRightText.setVisibility(View.VISIBLE);
		actionRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FoundDetailActivity.this, ReportComplaintsActivity.class).putExtra("article_id", articleId));
			}
		});

		etComment = (EditText) findViewById(R.id.etComment);
		btnAddImg = (Button) findViewById(R.id.btnAddImg);
		btnRelease = (Button) findViewById(R.id.btnRelease);
		btnAddImg.setOnClickListener(this);
		btnRelease.setOnClickListener(this);

		rvRefresh = (RefreshableView) findViewById(R.id.rvRefresh);
		// A refresh resets to page 1 so that processData clears the list before adding rows;
		// onRefresh tells the handlers to stop the spinner.
		rvRefresh.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				onRefresh = true;
					page = 1;
					// Posting through the Handler runs the request from the main thread's queue
					// instead of inside the refresh callback.
					handler.post(new Runnable() {
						@Override
						public void run() {
							getDetailListResponse(); // 重置page值，从1开始加载
						}
					});
			}
		});
		rvRefresh.setOtherListener(new RefreshableView.otherCallBack() {
			@Override
			public void other() {
				HideKeyboard(rvRefresh);
			}
		});

		lvFoundDetail = (ListView) findViewById(R.id.lvFoundDetail);
		View header = LayoutInflater.from(this).inflate(R.layout.header_found_detail, null);
		civAvatar = (CircleImageView) header.findViewById(R.id.civAvatar);
		tvName = (TextView) header.findViewById(R.id.tvName);
		tvTime = (TextView) header.findViewById(R.id.tvTime);
		tvContent = (TextView) header.findViewById(R.id.tvContent);
		llImages = (LinearLayout) header.findViewById(R.id.llImages);
		// The header takes list position 0, so comment rows start at position 1 and the last
		// comment sits at position list.size().
		lvFoundDetail.addHeaderView(header);

		View footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
		progress_bar = (ProgressBar) footerView.findViewById(R.id.progress_bar);
		description = (TextView) footerView.findViewById(R.id.description);
		// The footer's progress bar and text show whether more pages are loading or none remain.
		lvFoundDetail.addFooterView(footerView);

		list = new ArrayList<FoundDetailListModel.ArticleDetail>();
		lvFoundDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, which has no comment id; for a row, the id is the
				// Integer tag on its tvName view.
				if (position > 0) {
					startActivity(new Intent(FoundDetailActivity.this, CommentsDetailActivity.class).putExtra("comment_id", ((Integer) view.findViewById(R.id.tvName).getTag()).intValue()).putExtra("article_id", articleId));
				}
			}
		});
		lvFoundDetail.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page only when the last row is visible, the list is not empty, no
				// load is running and the last page was not empty.
				if (list.size() != 0 && !onLoading && !noData)
					if (firstVisibleItem + visibleItemCount == totalItemCount) {// 滑到底部时加载下一页
						onLoading = true;
							page += 1;
							getDetailListResponse();
					}
			}
		});
		adapter = new FoundDetailAdapter(this, list);
		lvFoundDetail.setAdapter(adapter);
	}

	/**
	 * Type 0 request for the article body; channel_id is sent only when a positive one came with
	 * the intent.
	 */
	private void getHeaderResponse() {
		Map<String, Object> params = new HashMap<String, Object>();
		if(channelId > 0)
			params.put("channel_id", channelId);
		params.put("article_id", articleId);
		HttpRequestClient.doPost(this, "http://www.shop.example/merchants/api/front/1.9/forum/channels/articles/details", params, this, 0);
	}

	/**
	 * Type 1 request for the current page of comments.
	 */
	private void getDetailListResponse() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("article_id", articleId);
		params.put("page", page);
		HttpRequestClient.doPost(this, "http://www.shop.example/merchants/api/front/1.9/forum/channels/articles/comments", params, this, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first comment page loads here rather than in onCreate, and it reloads on every
		// return to this screen while page is still 1.
		if (page == 1)
			getDetailListResponse();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.actionRight:
				shareDialog.show();
				break;
			case R.id.btnRelease: // 发布评论
				HideKeyboard(v);
				String content = etComment.getText().toString();
				if (StringUtils.isEmpty(content)) {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入评论内容");
				} else if (PrefController.getAccount() == null) {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请登录");
					startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
				} else {
					// Posting needs a non-empty text and a logged-in account; a missing account
					// opens the login screen instead.
					RequestParams params = new RequestParams();
					params.put("customer_id", PrefController.getAccount().getCustomer_id());
					params.put("article_id", articleId);
					params.put("content", content);
					// With no picture chosen, get(0) throws and the catch lets the comment go out
					// as text only.
					try {
						params.put("image", paths.get(0));
					} catch (Exception e) {
						e.printStackTrace();
					}
					HttpReqClient.post("http://www.shop.example/merchants/api/front/1.9/forum/channels/articles/comments/create", params, new BaseJsonHttpResponse(this, 2, FoundDetailActivity.this, false));
				}
				break;
			case R.id.btnAddImg:
				HideKeyboard(v);
				// Hiding the picture panel also discards the picked pictures, so a hidden panel
				// never uploads an image.
				if (llAddPic.getVisibility() == View.VISIBLE) {
					llAddPic.setVisibility(View.GONE);
					paths.clear();
					picAdapter.notifyDataSetChanged();
				} else {
					llAddPic.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.llQQQ:
				shareToQQ();
				shareDialog.dismiss();
				break;
			case R.id.llQZone:
				shareToQzone();
				shareDialog.dismiss();
				break;
			case R.id.llWeChat:
				// The WeChat and Moments items differ only in the first argument, 0 or 1; both use
				// the fields filled from the header response.
				WXShare.wechatShare(0, shareWeb, shareTitle, shareDesc, shareImg);
				shareDialog.dismiss();
				break;
			case R.id.llWeChatMoments:
				WXShare.wechatShare(1, shareWeb, shareTitle, shareDesc, shareImg);
				shareDialog.dismiss();
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the QQ share bundle from the share fields; results come back through onComplete,
	 * onError or onCancel.
	 */
	private void shareToQQ() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareTitle);
		params.putString("summary", shareDesc);
		params.putString("targetUrl", shareWeb);
		params.putString("imageUrl", shareImg);
		params.putString("appName", ResLoader.getString(R.string.app_n));
		BeautyApplication.geTencent().shareToQQ(this, params, this);
	}

	/**
	 * Qzone takes its image as a list, so the single shareImg is wrapped in a one-element list.
	 */
	private void shareToQzone() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareTitle);
		params.putString("summary", shareDesc);
		params.putString("targetUrl", shareWeb);

		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(shareImg);
		params.putStringArrayList("imageUrl", imageUrls);
		BeautyApplication.geTencent().shareToQzone(this, params, this);
	}

	@Override
	public void resCallBack(int type, JSONObject response) {
		switch (type) {
			case 2:
				if (response != null) {
					try {
						if (response.getBoolean("success")) {
							ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "评论发表成功");
							etComment.setText("");
							paths.clear();
							picAdapter.notifyDataSetChanged();
							llAddPic.setVisibility(View.GONE);
							page = 1;
							getDetailListResponse();
						} else {
							ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "评论发表失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "评论发表失败");
				}
				break;
		}
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T data, boolean flag, int type) {
		// A null or unparsable body leaves response null, which skips both branches but still
		// stops the refresh spinner for type 1.
		JSONObject response = null;
		if (data != null)
			try {
				response = new JSONObject(data.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		switch (type) {
			case 0:
				if (response != null) {
					try {
						detailModel = new Gson().fromJson(response.toString(), FoundDetailModel.class);
						FoundDetailModel.DetailCustomer customer = detailModel.getCustomer();
						ImageLoader.getInstance().displayImage(customer.avatar, civAvatar, Utils.getImageOptions(R.drawable.xt_ico27));
						String nickName = customer.nickname;
						if (StringHelper.getInstance().isPhoneNumber(nickName, true))
							nickName = nickName.substring(0, 3) + "*****" + nickName.substring(8);
						tvName.setText(nickName);
						tvTime.setText(detailModel.getPost_time());
						tvContent.setText(detailModel.getContent());
						for (FoundDetailModel.DetailImage image : detailModel.getImages()) {
							ImageView iv = new ImageView(this);
							// Each image fills the screen width minus 20dp and keeps its aspect
							// ratio: a 600×400 image on a 1040px-wide column gets a height of
							// 400*1040/600 = 693px.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.getDensity(this)[0] - Utils.dip2px(20), (int) (image.image_height * (Utils.getDensity(this)[0] - Utils.dip2px(20)) / image.image_width));
							iv.setLayoutParams(params);
							iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
							ImageLoader.getInstance().displayImage(image.image_url, iv, Utils.getImageOptions(R.drawable.default300));
							llImages.addView(iv);
						}
						// Any exception in this block is caught, so a malformed article leaves the
						// header partly filled and the share fields unset.
						shareTitle = detailModel.getTitle();
						shareDesc = detailModel.getContent();
						shareImg = detailModel.getCustomer().avatar;
						shareWeb = detailModel.getCustomer().avatar;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:
				// Stops the pull-to-refresh spinner before parsing, so it stops even if parsing
				// fails.
				if (onRefresh) {
					onRefresh = false;
					rvRefresh.finishRefreshing();
				}
				if (response != null) {
					try {
						// Page 1 replaces the list, which covers refresh, the first load and the
						// reload after posting.
						if (page == 1)
							list.clear();
						detailListModel = new Gson().fromJson(response.toString(), FoundDetailListModel.class);
						if (detailListModel.getAddObj() != null && detailListModel.getAddObj().size() != 0) {
							noData = false;
							onLoading = false;
							list.addAll(detailListModel.getAddObj());
							adapter.notifyDataSetChanged();
							// The header offset makes list.size() the position of the last
							// comment, so this checks whether the last comment is the last visible
							// row.
							if (lvFoundDetail.getLastVisiblePosition() == list.size()) {
								progress_bar.setVisibility(View.GONE);
								description.setText(ResLoader.getString(R.string.have_none));
							} else {
								noData = false;
								progress_bar.setVisibility(View.VISIBLE);
								description.setText(ResLoader.getString(R.string.refreshing));
								// After a first page that does not end on the last comment row,
								// page 2 is asked for at once without waiting for a scroll.
								if (page == 1){
									page++;
									getDetailListResponse();
								}
							}
						} else {
							// An empty or missing page marks the end of the list, and the footer
							// changes to the "none left" text.
							noData = true;
							onLoading = false;
							progress_bar.setVisibility(View.GONE);
							description.setText(ResLoader.getString(R.string.have_none));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 0 and 1 are handled the same way: with no intent data and mounted storage,
		// the DCIM img.jpg file is sent to cropping; otherwise the returned Uri is turned into a
		// file path and added.
		if (resultCode == RESULT_OK) {
			Uri uri;
			if (requestCode == 0) {
				if (data == null) {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						File tempFile = new File(path, "img.jpg");
						CropUtils.getInstance().cropPicture(false, this, Uri.fromFile(tempFile));
						return;
					}
				} else {
					uri = data.getData();
					paths.add(new File(CropUtils.getInstance().getPath(this, uri)));
					picAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == 1) {
				if (data == null) {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						File tempFile = new File(path, "img.jpg");
						CropUtils.getInstance().cropPicture(false, this, Uri.fromFile(tempFile));
						return;
					}
				} else {
					uri = data.getData();
					String thePath = CropUtils.getInstance().getPath(this, uri);
					paths.add(new File(thePath));
					picAdapter.notifyDataSetChanged();
				}
			} else if (requestCode == CropUtils.REQUEST_CROP) {
				if (data != null) {
					picAdapter.notifyDataSetChanged();
				}
			}
		} else if (requestCode == CropUtils.REQUEST_CROP) { // 删除图片
			// On an empty list, get(-1) throws and the catch leaves paths unchanged.
			try {
				paths.remove(paths.get(paths.size() - 1));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFailed(int type) {
		super.onFailed(type);
		// 这一页没有取到：滑到底部时重新加载
		if (type == 1) {
			// Stepping page back makes the next bottom scroll ask for the same page again; page 1
			// is never stepped below 1.
			if (page > 1) {
				page--;
			}
			onLoading = false;
		}
	}

	@Override
	public void onFinish(int type) {
		super.onFinish(type);
		try {
			// Runs after success or failure, so a refresh whose request fails still stops its
			// spinner.
			if (onRefresh) {
				onRefresh = false;
				rvRefresh.finishRefreshing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(UiError error) {
		ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "分享失败");
	}

	@Override
	public void onComplete(Object response) {
		ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "分享成功");
	}

	@Override
	public void onCancel() {
		ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "分享已取消");
	}
}
