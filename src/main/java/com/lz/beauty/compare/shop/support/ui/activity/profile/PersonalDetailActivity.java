/*
 * Android screen where a logged-in user edits their nickname, gender, age range and avatar. On
 * creation it requests the age-range options, then either sends the user to login or fills the
 * views from the stored account. Avatar changes go from a picker dialog to the gallery or camera,
 * then to cropping; refreshList must store the cropped file in path before the crop result
 * arrives, because that branch uploads and previews that file. Each request carries an int type
 * that routes its reply: 0 and 2 arrive in processData, 1 in resCallBack. Successful replies are
 * written back into the persisted account.
 */
package com.lz.beauty.compare.shop.support.ui.activity.profile;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.loopj.android.http.RequestParams;
import com.lz.beauty.compare.shop.support.http.HttpReqClient;
import com.lz.beauty.compare.shop.support.http.response.BaseJsonHttpResponse;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.profile.AgeModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.imgcrop.CropUtils;
import com.lz.beauty.compare.shop.support.utils.widget.wheel.AbstractWheel;
import com.lz.beauty.compare.shop.support.utils.widget.wheel.adapter.ArrayWheelAdapter;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalDetailActivity extends BaseActivity {
	/**
	 * Name of the DCIM file the camera is told to write to, and the file cropped when the camera
	 * returns no data.
	 */
	private final String IMAGE_FILE_NAME = "img.jpg";

	private EditText etContacts;
	private TextView tvSex, tvChooseAge;
	private CircleImageView civAvatar;
	private Button btnFinish;
	private AbstractWheel chooseWheel;
	private AgeModel ageModel;

	private Dialog dialog, chooseDialog;
	private File path;
	/**
	 * Starts at 1 and is sent as age_range. It is replaced by the option matching the stored age
	 * when the options load, or by the user's wheel choice.
	 */
	private int SelAgeId = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_detail);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.personal_detail);
		// The age options are requested before init, so the request goes out even when init then
		// redirects to login.
		getAgeResponse();
		init();
	}

	private void init() {
		// Views and listeners are bound only when an account exists; otherwise the screen opens
		// login and finishes.
		if (PrefController.getAccount() == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			dialog = Utils.createChoosePicDialog(this);
			// Both picker-dialog buttons are handled by this activity's onClick under their own
			// ids.
			dialog.findViewById(R.id.btnSel).setOnClickListener(this);
			dialog.findViewById(R.id.btnGetPhoto).setOnClickListener(this);
			chooseDialog = Utils.createChooseDialog(this);

			civAvatar = (CircleImageView) findViewById(R.id.civAvatar);
			etContacts = (EditText) findViewById(R.id.etContacts);
			tvSex = (TextView) findViewById(R.id.tvSex);
			tvChooseAge = (TextView) findViewById(R.id.tvChooseAge);
			btnFinish = (Button) findViewById(R.id.btnFinish);

			ImageLoader.getInstance().displayImage(PrefController.getAccount().getAvatar(), civAvatar, Utils.getImageOptions(R.drawable.xt_ico27));
			etContacts.setText(PrefController.getAccount().getNickname());
			tvSex.setText(PrefController.getAccount().getGender());
			tvChooseAge.setText(PrefController.getAccount().getAge());

			etContacts.setOnKeyListener(onKeyListener);
			civAvatar.setOnClickListener(this);
			tvSex.setOnClickListener(this);
			tvChooseAge.setOnClickListener(this);
			btnFinish.setOnClickListener(this);
		}
	}

	private void getAgeResponse() {
		// Type 0 sends the reply to processData, which parses it into ageModel.
		HttpRequestClient.doPost(this, "http://api.example/merchants/api/front/1.9/options/age-ranges", null, this, 0);
	}

	private void sendAvatarRequest() {
		RequestParams params = new RequestParams();
		params.put("customer_id", PrefController.getAccount().getCustomer_id());
		try {
			// If adding the file throws, the stack trace is printed and the request is still sent
			// with only customer_id.
			params.put("avatar", path);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Type 1 sends the reply to resCallBack.
		HttpReqClient.post("http://api.example/merchants/api/front/1.9/customers/avatar/update", params, new BaseJsonHttpResponse(this, 1, this, false));
	}

	private void sendProfileRequest(String nickname) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("customer_id", PrefController.getAccount().getCustomer_id());
		params.put("nickname", nickname);
		params.put("gender", tvSex.getText().toString());
		// Sends the numeric id of the range, not the label shown in tvChooseAge.
		params.put("age_range", SelAgeId);
		HttpRequestClient.doPost(this, "http://api.example/merchants/api/front/1.9/customers/profile/update", params, this, 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The camera is started with code 1 on KitKat and later and 0 otherwise. Null data is
		// taken to mean the photo is in the DCIM file.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				if (data == null) {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						File tempFile = new File(path, IMAGE_FILE_NAME);
						CropUtils.getInstance().cropPicture(true, this, Uri.fromFile(tempFile));
					}
				} else {
					Uri originalUri = data.getData();
					CropUtils.getInstance().cropPicture(true, this, originalUri);
				}
			} else if (requestCode == 1) {
				if (data == null) {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						File tempFile = new File(path, IMAGE_FILE_NAME);
						CropUtils.getInstance().cropPicture(true, this, Uri.fromFile(tempFile));
					}
				} else {
					Uri originalUri = data.getData();
					// On code 1 the returned Uri is resolved to a filesystem path and rewrapped as
					// a file Uri before cropping.
					String thePath = CropUtils.getInstance().getPath(this, originalUri);
					CropUtils.getInstance().cropPicture(true, this, Uri.fromFile(new File(thePath)));
				}
			} else if (requestCode == CropUtils.REQUEST_CROP) {// 裁剪之后
				// Upload and preview happen only when the crop returned data. Both read path, so
				// refreshList must already have set it.
				if (data != null) {
					sendAvatarRequest();
					ImageLoader.getInstance().displayImage(Uri.fromFile(path).toString(), civAvatar, Utils.getImageOptions(R.drawable.xt_ico27));
				}
			}
		}
	}

	@Override
	public void refreshList(File file) {
		// Keeps the file for the next upload and preview in onActivityResult.
		path = file;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.civAvatar:
			dialog.show();
			break;
		case R.id.tvSex:
			// The chosen label itself is what sendProfileRequest later sends as gender.
			final String sexArr[] = { "男", "女" };
			ArrayWheelAdapter<String> sexAdapter = new ArrayWheelAdapter<String>(this, sexArr);
			chooseWheel = (AbstractWheel) chooseDialog.findViewById(R.id.wvvWheel);
			chooseWheel.setViewAdapter(sexAdapter);
			// Sex and age share one dialog and wheel, so each opening replaces the confirm
			// listener and adapter. Confirm writes only to the field that last opened the dialog.
			chooseDialog.findViewById(R.id.tvConfrim).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tvSex.setText(sexArr[chooseWheel.getCurrentItem()]);
					chooseDialog.dismiss();
				}
			});
			chooseDialog.show();
			break;
		case R.id.tvChooseAge:
			// Until the age options have been parsed, tapping the age field does nothing.
			if (ageModel != null && ageModel.getAgeArr() != null) {
				ArrayWheelAdapter<String> ageAdapter = new ArrayWheelAdapter<String>(this, ageModel.getAgeArr());
				chooseWheel = (AbstractWheel) chooseDialog.findViewById(R.id.wvvWheel);
				chooseWheel.setViewAdapter(ageAdapter);
				chooseDialog.findViewById(R.id.tvConfrim).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tvChooseAge.setText(ageModel.getAgeArr()[chooseWheel.getCurrentItem()]);
						// Relies on getAgeArr and getAddObj listing the same options in the same
						// order. For example, wheel item 2 takes the label at index 2 and the id
						// of entry 2.
						SelAgeId = ageModel.getAddObj().get(chooseWheel.getCurrentItem()).age_range_id;
						chooseDialog.dismiss();
					}
				});
				chooseDialog.show();
			}
			break;
		case R.id.btnFinish:
			String nickname = etContacts.getText().toString();
			// An empty nickname only shows a toast; gender and age are sent as they stand.
			if (StringUtils.isEmpty(nickname)) {
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请填写昵称");
			} else {
				sendProfileRequest(nickname);
			}
			break;
		case R.id.btnSel:
			CropUtils.getInstance().selectPicture(this);
			dialog.dismiss();
			break;
		case R.id.btnGetPhoto:
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File file = new File(path, IMAGE_FILE_NAME);
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			}
			// The request code chosen here picks the matching branch in onActivityResult.
			startActivityForResult(intentFromCapture, android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 1 : 0);
			dialog.dismiss();
			break;
		}

	}

	@Override
	public void resCallBack(int type, JSONObject response) {
		switch (type) {
		case 1:
			if (response != null) {
				try {
					// A missing avatar key throws, and the same failure toast is shown as for a
					// null reply.
					PrefController.getAccount().setAvatar(response.getString("avatar"));
					PrefController.storageAccount(PrefController.getAccount());
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "头像上传成功");
				} catch (Exception e) {
					e.printStackTrace();
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "头像上传失败");
				}
			} else {
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "头像上传失败");
			}
			break;
		}

	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();

	}

	@Override
	public <T> void processData(T paramObject, boolean paramBoolean, int type) {
		// Both handled types check for a null conversion. Type 0 then ignores the reply, while
		// type 2 shows the failure toast.
		final JSONObject response = Utils.toJson(paramObject);
		switch (type) {
		case 0:
			if (response != null) {
				try {
					ageModel = new Gson().fromJson(response.toString(), AgeModel.class);
					// Takes the id of the first option whose text equals the stored age. If none
					// matches, SelAgeId keeps its current value, 1 at first.
					for (int i = 0; i < ageModel.getAddObj().size(); i++) {
						if (ageModel.getAddObj().get(i).text.equals(PrefController.getAccount().getAge())) {
							SelAgeId = ageModel.getAddObj().get(i).age_range_id;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			if (response != null) {
				try {
					// Stores the values the server echoes back rather than the local inputs. The
					// screen closes only when all three keys are present.
					PrefController.getAccount().setNickname(response.getString("nickname"));
					PrefController.getAccount().setAge(response.getString("age_range"));
					PrefController.getAccount().setGender(response.getString("gender"));
					PrefController.storageAccount(PrefController.getAccount());
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "资料更新成功");
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "资料更新失败");
				}
			} else {
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "资料更新失败");
			}
			break;
		}
	}
}
