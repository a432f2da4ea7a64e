/*
 * Static helpers shared across the app: a shared SQLiteDatabase with a list of active users that
 * guards closing, JSON and MD5 conversion, dp and pixel conversion, image-loader options, network
 * and device-id lookups, file sizes and deletion, and dialog factories. Every dialog is built by
 * createDialog, gets optional texts through setText and has its close buttons wired by
 * dismissOnClick; callers then add their own listeners and show it. Database users call openDB and
 * register a name with addDBName, then remove that name before calling closeDB.
 */
package com.lz.beauty.compare.shop.support.utils;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.db.FilterDBManager;
import com.lz.beauty.compare.shop.support.db.GlobalDBManager;
import com.lz.beauty.compare.shop.support.db.HomeDBManager;
import com.lz.beauty.compare.shop.support.db.OrderDBManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class Utils {
	/**
	 * The shared handle is written by openDB and read directly by other code, so it can be null or
	 * closed until openDB runs.
	 */
	public static SQLiteDatabase dataBase;
	public static GlobalDBManager globalDBManager;
	public static HomeDBManager homeDBManager;
	public static OrderDBManager orderDBManager;
	public static FilterDBManager filterDBManager;
	/** 正在使用数据库的操作，全部结束后才关闭数据库 */
	private static final List<String> dbNames = new ArrayList<String>();

	public static synchronized void openDB() {
		// Reopens only when there is no handle or the handle was closed, so repeated calls reuse
		// one connection.
		if (dataBase == null || !dataBase.isOpen()) {
			dataBase = BeautyApplication.getSQLHelper().getWritableDatabase();
		}
	}

	public static synchronized void closeDB() {
		// While any name is registered the close is skipped, so one caller closing cannot cut off
		// another that is still working.
		if (dbNames.isEmpty() && dataBase != null && dataBase.isOpen()) {
			dataBase.close();
		}
	}

	public static synchronized void addDBName(String name) {
		// Duplicates are kept and removeDBName drops one occurrence, so a name added twice must be
		// removed twice before closeDB can close.
		dbNames.add(name);
	}

	public static synchronized void removeDBName(String name) {
		dbNames.remove(name);
	}

	/**
	 * 网络请求返回的数据转为JSONObject，无法解析时返回null
	 */
	public static <T> JSONObject toJson(T data) {
		if (data == null) {
			return null;
		}
		// A JSONObject is passed back unchanged; any other value, such as a String body, is parsed
		// from its toString text.
		if (data instanceof JSONObject) {
			return (JSONObject) data;
		}
		try {
			return new JSONObject(data.toString());
		} catch (Exception e) {
			return null;
		}
	}

	public static String MD5(String str) {
		try {
			// Encodes the input as UTF-8 and returns 32 lower-case hex characters, two for each
			// digest byte; the mask keeps each byte in the range 0 to 255.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static int dip2px(float dpValue) {
		// Adding 0.5 before the int cast rounds positive results to the nearest value: 10dp at
		// density 2.75 is 27.5, which gives 28.
		return (int) (dpValue * metrics().density + 0.5f);
	}

	public static int px2dip(float pxValue) {
		// Rounds the same way in the other direction: 28px at density 2.75 is about 10.18, which
		// gives 10.
		return (int) (pxValue / metrics().density + 0.5f);
	}

	/**
	 * @return 屏幕宽、高(像素)
	 */
	public static int[] getDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	private static DisplayMetrics metrics() {
		return BeautyApplication.getBeautyContext().getResources().getDisplayMetrics();
	}

	/**
	 * 图片加载配置
	 * @param resId 加载中、加载失败时显示的图片
	 */
	public static DisplayImageOptions getImageOptions(int resId) {
		// One resource serves as the loading, empty-URI and failure image, so the placeholder
		// never changes. Images are cached both in memory and on disk.
		return new DisplayImageOptions.Builder().showImageOnLoading(resId).showImageForEmptyUri(resId)
				.showImageOnFail(resId).cacheInMemory(true).cacheOnDisk(true).build();
	}

	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) BeautyApplication.getBeautyContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When there is no active network the result is null, which counts as disconnected.
		return info != null && info.isConnected();
	}

	/**
	 * 设备唯一标识
	 */
	public static String getUniqueIdentification() {
		String id = Settings.Secure.getString(BeautyApplication.getBeautyContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// When ANDROID_ID is empty, a UUID stored in preferences under device/uuid is used
		// instead. If none is stored, one is created and saved, so later calls return the same id.
		if (StringUtils.isEmpty(id)) {
			id = PrefController.loadParam("device", "uuid");
			if (StringUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
				PrefController.storageParam("device", "uuid", id);
			}
		}
		return id;
	}

	/**
	 * 文件或文件夹大小，如 1.25MB
	 */
	public static String getAutoFileOrFilesSize(String filePath) {
		long size = getSize(new File(filePath));
		DecimalFormat df = new DecimalFormat("#.00");
		// Units step by 1024, so 1536 bytes gives 1.50KB and 1310720 bytes gives 1.25MB. The
		// pattern always prints two decimals, so 512 bytes reads 512.00B.
		if (size == 0) {
			return "0B";
		} else if (size < 1024) {
			return df.format((double) size) + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		}
		return df.format((double) size / 1073741824) + "GB";
	}

	private static long getSize(File file) {
		// A missing path counts as 0. A directory adds up its contents recursively, and a
		// directory whose listing is null adds nothing.
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}

	/**
	 * 删除文件或整个文件夹
	 */
	public static void delete(File file) {
		// Children are deleted first because File.delete cannot remove a non-empty directory. For
		// a plain file, listFiles returns null and only the file itself is deleted.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}

	private static Dialog createDialog(Context context, int layout, int gravity) {
		final Dialog dialog = new Dialog(context);
		// The no-title feature must be requested before setContentView, otherwise Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		// Gravity places the dialog window: CENTER for prompts and BOTTOM for sheet-style pickers.
		dialog.getWindow().setGravity(gravity);
		return dialog;
	}

	/** 点击即关闭对话框 */
	private static void dismissOnClick(final Dialog dialog, int... ids) {
		// Ids that are not in the layout are skipped. A later setOnClickListener on the same view
		// replaces this listener, so a caller that adds its own action must dismiss the dialog
		// itself.
		for (int id : ids) {
			View v = dialog.findViewById(id);
			if (v != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		}
	}

	private static void setText(Dialog dialog, int id, String text) {
		// A null text keeps whatever the layout defines, which is how the default button texts
		// work.
		if (text != null) {
			((TextView) dialog.findViewById(id)).setText(text);
		}
	}

	/**
	 * 一个按钮(btnConfirm)的提示框
	 */
	public static Dialog createOneBtnDiolog(Context context, String msg, String btnText) {
		Dialog dialog = createDialog(context, R.layout.dialog_one_btn, Gravity.CENTER);
		setText(dialog, R.id.tvMsg, msg);
		setText(dialog, R.id.btnConfirm, btnText);
		dismissOnClick(dialog, R.id.btnConfirm);
		return dialog;
	}

	public static Dialog createOneBtnDiolog(Context context, String msg) {
		return createOneBtnDiolog(context, msg, null);
	}

	/**
	 * 两个按钮(btnLeft取消、btnRight确定)的提示框，按钮文字为null时用默认文字
	 */
	public static Dialog createTwoBtnDiolog(Context context, String msg, String leftText, String rightText) {
		Dialog dialog = createDialog(context, R.layout.dialog_two_btn, Gravity.CENTER);
		setText(dialog, R.id.tvMsg, msg);
		setText(dialog, R.id.btnLeft, leftText);
		setText(dialog, R.id.btnRight, rightText);
		dismissOnClick(dialog, R.id.btnLeft, R.id.btnRight);
		return dialog;
	}

	public static Dialog createTwoBtnDiolog(Context context, String msg) {
		return createTwoBtnDiolog(context, msg, null, null);
	}

	/**
	 * 呼叫服务员：输入留言
	 */
	public static Dialog createEditDiolog(Context context, String tableId) {
		Dialog dialog = createDialog(context, R.layout.dialog_edit, Gravity.CENTER);
		// Both buttons only dismiss the dialog; the caller must attach any send action.
		dismissOnClick(dialog, R.id.btnLeft, R.id.btnRight);
		return dialog;
	}

	/**
	 * 店铺休息提示
	 */
	public static Dialog createShopCloseDialog(Context context, String notice) {
		Dialog dialog = createDialog(context, R.layout.dialog_shop_close, Gravity.CENTER);
		setText(dialog, R.id.tvMsg, notice);
		dismissOnClick(dialog, R.id.btnIKnow);
		return dialog;
	}

	/**
	 * 分享：QQ好友、QQ空间、微信好友、朋友圈
	 */
	public static Dialog createShareDialog(Context context) {
		Dialog dialog = createDialog(context, R.layout.dialog_share, Gravity.BOTTOM);
		// Only the cancel button is wired here, so the share targets need listeners from the
		// caller.
		dismissOnClick(dialog, R.id.btnCancel);
		return dialog;
	}

	/**
	 * 选择图片：相册(btnSel)、拍照(btnGetPhoto)
	 */
	public static Dialog createChoosePicDialog(Context context) {
		Dialog dialog = createDialog(context, R.layout.dialog_choose_pic, Gravity.BOTTOM);
		dismissOnClick(dialog, R.id.btnCancel);
		return dialog;
	}

	/**
	 * 单列滚轮选择
	 */
	public static Dialog createChooseDialog(Context context) {
		// No button is wired, so the caller must handle every way of closing the dialog.
		return createDialog(context, R.layout.dialog_choose, Gravity.BOTTOM);
	}

	/**
	 * 双列滚轮选择
	 */
	public static Dialog createDoubleChooseDialog(Context context) {
		return createDialog(context, R.layout.dialog_double_choose, Gravity.BOTTOM);
	}

	/**
	 * 商品规格、数量选择
	 */
	public static Dialog createChooseOrderDialog(Context context) {
		return createDialog(context, R.layout.dialog_choose_order, Gravity.BOTTOM);
	}

	/**
	 * 商品规格选择
	 */
	public static Dialog createChooseSpecsDialog(Context context) {
		return createDialog(context, R.layout.dialog_choose_specs, Gravity.BOTTOM);
	}

	/**
	 * 拼团数量选择
	 */
	public static Dialog createGroupChooseNumDialog(Context context) {
		return createDialog(context, R.layout.dialog_group_choose_num, Gravity.BOTTOM);
	}

	/**
	 * 优惠说明
	 */
	public static Dialog createPrivilegeDiolog(Context context, String title, String msg) {
		Dialog dialog = createDialog(context, R.layout.dialog_privilege, Gravity.CENTER);
		setText(dialog, R.id.tvTitle, title);
		setText(dialog, R.id.tvMsg, msg);
		dismissOnClick(dialog, R.id.btnConfirm);
		return dialog;
	}

	/**
	 * 优惠买单确认
	 */
	public static Dialog createPrivilegeConfirmDiolog(Context context) {
		Dialog dialog = createDialog(context, R.layout.dialog_privilege_confirm, Gravity.CENTER);
		// Only cancel dismisses the dialog; the confirming action is left to the caller.
		dismissOnClick(dialog, R.id.btnCancel);
		return dialog;
	}
}
