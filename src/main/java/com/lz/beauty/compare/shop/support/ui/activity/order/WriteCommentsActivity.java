/*
 * Lets a logged-in customer rate a product, write a review and attach pictures, then uploads it
 * all as one multipart POST. Pictures enter the shared paths list through onActivityResult, either
 * added directly or passed to CropUtils for cropping, and through refreshList. A cancelled crop
 * drops the last entry. sendRequest checks for review text and a stored account before building
 * the request. It numbers each picture in list order. resCallBack closes the screen only when the
 * reply's success flag is true.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.kejirj.baadi.R;
import com.loopj.android.http.RequestParams;
import com.lz.beauty.compare.shop.support.adapter.order.WriteCommentsAdapter;
import com.lz.beauty.compare.shop.support.http.HttpReqClient;
import com.lz.beauty.compare.shop.support.http.response.BaseJsonHttpResponse;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.imgcrop.CropUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能:写评论的页面
 */
public class WriteCommentsActivity extends BaseActivity {
    private GridView gvPics;
    private EditText etComments;
    private RatingBar rbRating;
    private WriteCommentsAdapter adapter;
    /**
     * This is the ordered list of picture files shown by the grid adapter and uploaded by
     * sendRequest. Its order decides the image1, image2, and so on, field names.
     */
    private List<File> paths;
    private Button btnSend;
    private String productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_comments);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.write_comments);
        init();
    }

    private void init() {
        // The product id is read once from the launching intent and sent unchanged as
        // "product_id".
        productId = getIntent().getStringExtra("product_id");
        paths = new ArrayList<File>();
        // The adapter receives the paths list, and each later change to that list is followed by
        // notifyDataSetChanged so the grid catches up.
        adapter = new WriteCommentsAdapter(this, paths, 3);
        rbRating = (RatingBar) findViewById(R.id.rbRating);
        etComments = (EditText) findViewById(R.id.etComments);
        gvPics = (GridView) findViewById(R.id.gvPics);
        btnSend = (Button) findViewById(R.id.btnSend);
        gvPics.setAdapter(adapter);
        etComments.setOnKeyListener(onKeyListener);
        btnSend.setOnClickListener(this);
    }

    /**
     * This appends without notifying the adapter, so the new picture shows up on the grid's next
     * refresh, for example after a successful crop.
     */
    @Override
    public void refreshList(File path) {
        paths.add(path);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 0 with returned data adds the chosen picture's file as it is, with no
            // cropping. Without data, it falls back to cropping DCIM/img.jpg.
            if (requestCode == 0) {
                if (data == null) // 无返回数据时裁剪DCIM下的img.jpg
                {
                    // When external storage is not mounted, nothing is added or cropped, and the
                    // result is silently ignored.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File sdcardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        File f = new File(sdcardPath, "img.jpg");
                        CropUtils.getInstance().cropPicture(false, this, Uri.fromFile(f));
                    }
                } else // 直接加入返回的图片
                {
                    Uri uri = data.getData();
                    paths.add(new File(CropUtils.getInstance().getPath(this, uri)));
                    adapter.notifyDataSetChanged();
                }
            } else if (requestCode == 1) {
                if (data == null) // 无返回数据时裁剪DCIM下的img.jpg
                {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File sdcardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        File f = new File(sdcardPath, "img.jpg");
                        CropUtils.getInstance().cropPicture(false, this, Uri.fromFile(f));
                    }
                } else // 裁剪返回的图片
                {
                    Uri uri = data.getData();
                    String path = CropUtils.getInstance().getPath(this, uri);
                    CropUtils.getInstance().cropPicture(false, this, Uri.fromFile(new File(path)));
                }
            } else if (requestCode == CropUtils.REQUEST_CROP) {
                // A successful crop only refreshes the grid; this branch adds nothing to paths
                // itself.
                if (data != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == CropUtils.REQUEST_CROP) {
            // 取消裁剪时移除最后加入的图片
            try {
                // Any crop result other than OK removes the last entry. On an empty list, get(-1)
                // throws IndexOutOfBoundsException, which is caught and leaves the list unchanged.
                // remove(Object) drops the first equal File, which is the last one only when the
                // path appears once.
                paths.remove(paths.get(paths.size() - 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendRequest() {
        String commnets = etComments.getText().toString();
        // The text check runs before the login check, so an empty review is reported even to a
        // logged-out user.
        if (StringUtils.isEmpty(commnets)) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请填写点评内容");
        } else {
            if (PrefController.getAccount() == null) {
                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请登录");
                // Login is started with plain startActivity, not for a result, so after logging in
                // the user has to tap send again.
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                RequestParams params = new RequestParams();
                params.put("customer_id", PrefController.getAccount().getCustomer_id());
                params.put("product_id", productId);
                params.put("rating", rbRating.getRating());
                params.put("content", etComments.getText());
                // Fields are numbered from 1, so three pictures become image1, image2 and image3.
                // If putting a file throws, for example because the file is missing, that picture
                // is skipped, but the later ones keep their original numbers.
                for (int i = 0; i < paths.size(); i++) {
                    try {
                        params.put("image" + (i + 1), paths.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                HttpReqClient.post("http://www.shop.example/merchants/api/front/1.9/products/ratings/create", params,
                        new BaseJsonHttpResponse(this, 0, this, false));
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btnSend:
                sendRequest();
                break;
            default:
                break;
        }
    }

    @Override
    public void resCallBack(int type, JSONObject response) {
        // A null reply and success=false both show the failure toast. Only success=true finishes
        // the screen. A reply without a "success" key throws JSONException, which is caught, and
        // no toast is shown.
        if (response != null) {
            try {
                if (response.getBoolean("success")) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "点评已提交");
                    finish();
                } else {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "点评提交失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "点评提交失败");
        }
    }
}
