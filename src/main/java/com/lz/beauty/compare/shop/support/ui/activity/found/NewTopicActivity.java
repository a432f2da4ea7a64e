/*
 * Lets the user write a new topic for a channel and post it with optional pictures. The channel id
 * and the header (icon and name) come from the launching intent. Picked picture files collect in
 * `paths`, a list shared with the grid adapter. The send button posts the text, customer id,
 * channel id and those files as one request. `resCallBack` receives the reply, re-enables the
 * button and, on success, closes the screen with `RESULT_OK`.
 */
package com.lz.beauty.compare.shop.support.ui.activity.found;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.kejirj.baadi.R;
import com.loopj.android.http.RequestParams;
import com.lz.beauty.compare.shop.support.adapter.order.WriteCommentsAdapter;
import com.lz.beauty.compare.shop.support.http.HttpReqClient;
import com.lz.beauty.compare.shop.support.http.response.BaseJsonHttpResponse;
import com.lz.beauty.compare.shop.support.model.found.FoundListHeaderModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.imgcrop.CropUtils;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发布话题
 */
public class NewTopicActivity extends BaseActivity {

    private CircleImageView ivChannelIcon;
    private TextView tvChannelName;
    private EditText etDesc;
    private GridView gvPics;
    private Button btnSend;

    /**
     * The same list instance is handed to the adapter, so files appended here show in the grid
     * once `notifyDataSetChanged` runs. Their order decides the `image1`, `image2`, … keys used
     * when sending.
     */
    private List<File> paths;

    private FoundListHeaderModel.HeaderChannel header;
    private WriteCommentsAdapter adapter;
    /**
     * Read from the "channel_id" extra; it is 0 when the extra is absent.
     */
    private int channelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_topic);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.new_topic);
        channelId = getIntent().getIntExtra("channel_id", 0);
        // This is null when the launching intent carries no "header" extra; `init` guards its use
        // with a try block.
        header = (FoundListHeaderModel.HeaderChannel) getIntent().getSerializableExtra("header");
        init();
    }

    private void init() {
        ivChannelIcon = (CircleImageView) findViewById(R.id.ivChannelIcon);
        tvChannelName = (TextView) findViewById(R.id.tvChannelName);
        etDesc = (EditText) findViewById(R.id.etDesc);
        gvPics = (GridView) findViewById(R.id.gvPics);
        btnSend = (Button) findViewById(R.id.btnSend);

        // If `header` is null, the `NullPointerException` is caught and the channel icon and name
        // simply stay empty.
        try {
            ImageLoader.getInstance().displayImage(header.image_url, ivChannelIcon, Utils.getImageOptions(R.drawable.empty));
            tvChannelName.setText(header.name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        paths = new ArrayList<>();
        adapter = new WriteCommentsAdapter(this, paths, 3);
        gvPics.setAdapter(adapter);
        // The activity itself is the listener, so the send click arrives in `onClick` below.
        btnSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSend:
                String desc = etDesc.getText().toString();
                // The description is checked before login, so an empty text never opens the login
                // screen.
                if (StringUtils.isEmpty(desc)) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请填写话题描述");
                } else if (PrefController.getAccount() == null) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请登录");
                    startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.LOGIN_REQUESTCODE);
                } else {
                    // Disabling the button blocks duplicate posts while the request is in flight;
                    // `resCallBack` re-enables it on every outcome.
                    btnSend.setEnabled(false);
                    RequestParams params = new RequestParams();
                    params.put("customer_id", PrefController.getAccount().getCustomer_id());
                    params.put("channel_id", channelId);
                    params.put("content", desc);

                    // Keys are numbered from 1; three files give image1, image2, image3. A file
                    // that can't be found is skipped, but `i` still advances. If the second of
                    // three is missing, only image1 and image3 are sent.
                    int i = 1;
                    for (File file : paths) {
                        try {
                            params.put("image" + i, file);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        i++;
                    }
                    // The activity is passed as the callback, so the reply lands in `resCallBack`
                    // with type 0.
                    HttpReqClient.post("http://www.shop-api.example/merchants/api/front/1.9/forum/channels/articles/create", params, new BaseJsonHttpResponse(this, 0, this, false));
                }
                break;
        }
    }

    @Override
    public void refreshList(File path) {
        // This appends without calling `notifyDataSetChanged`, so the grid updates on its next
        // refresh.
        paths.add(path);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 0 and 1 are handled the same way. With no data, it crops DCIM/img.jpg, but
        // only while external storage is mounted. With data, it resolves the Uri to a file path,
        // appends it and redraws the grid.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                if (data == null) {
                    if (Environment.getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED)) {
                        File dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        File picFile = new File(dirPath, "img.jpg");
                        CropUtils.getInstance().cropPicture(false, this, Uri.fromFile(picFile));
                    }
                } else {
                    Uri imageUri = data.getData();
                    paths.add(new File(CropUtils.getInstance().getPath(this, imageUri)));
                    adapter.notifyDataSetChanged();
                }
            } else if (requestCode == 1) {
                if (data == null) {
                    if (Environment.getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED)) {
                        File dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                        File picFile = new File(dirPath, "img.jpg");
                        CropUtils.getInstance().cropPicture(false, this, Uri.fromFile(picFile));
                    }
                } else {
                    Uri imageUri = data.getData();
                    paths.add(new File(CropUtils.getInstance().getPath(this, imageUri)));
                    adapter.notifyDataSetChanged();
                }
            } else if (requestCode == CropUtils.REQUEST_CROP) {
                if (data != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == CropUtils.REQUEST_CROP) {
            try {
                paths.remove(paths.get(paths.size() - 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void resCallBack(int type, JSONObject response) {
        // A null reply counts as a failure: the user sees the failure toast and the button is
        // usable again.
        if (response != null) {
            try {
                btnSend.setEnabled(true);
                // A missing "success" key throws a `JSONException`, which is caught after the
                // button was already re-enabled. On success, `RESULT_OK` lets the caller know a
                // topic was created.
                if (response.getBoolean("success")) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "话题发布成功！");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "话题发布失败！");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "话题发布失败！");
            btnSend.setEnabled(true);
        }
    }
}
