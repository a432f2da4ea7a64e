/*
 * Starts the system image picker and the crop screen for a BaseActivity. The results come back
 * through the activity's onActivityResult under the request codes declared here. getPath turns a
 * returned picker Uri into a file path, either directly from a file Uri or by querying the DATA
 * column, with document Uris resolved by authority first.
 */
package com.lz.beauty.compare.shop.support.utils.imgcrop;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;

import java.io.File;

/**
 * 选图与裁剪：通过系统的图库和裁剪界面完成，结果在onActivityResult中返回
 * (选图：4.4以上requestCode为1，以下为0；裁剪：requestCode为2，裁剪后的图片先经refreshList交给界面)
 */
public class CropUtils {
	/**
	 * Request codes for the activity's onActivityResult. The pick code depends on the API level,
	 * so callers must handle both 0 and 1.
	 */
	public static final int REQUEST_PICK = 0;
	public static final int REQUEST_PICK_DOCUMENT = 1;
	public static final int REQUEST_CROP = 2;
	private static CropUtils instance;

	public static synchronized CropUtils getInstance() {
		if (instance == null) {
			instance = new CropUtils();
		}
		return instance;
	}

	/**
	 * 从图库选择图片
	 */
	public void selectPicture(BaseActivity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// KITKAT and above may return document Uris, which getPath resolves by authority.
		activity.startActivityForResult(intent,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? REQUEST_PICK_DOCUMENT : REQUEST_PICK);
	}

	/**
	 * 裁剪图片，结果保存在应用目录下的新文件中
	 * @param isAvatar 头像裁成1:1的正方形
	 */
	public void cropPicture(boolean isAvatar, BaseActivity activity, Uri uri) {
		File dir = new File(Contants.BEAUTY_PATH);
		dir.mkdirs();
		// A new timestamped file on each call, so earlier crops are not overwritten.
		File output = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		// Handed over before the crop screen opens, because with return-data false the image comes
		// back only as this file.
		activity.refreshList(output);

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Avatars get a 1:1 ratio at 300×300. Other crops have a free ratio and no output size.
		if (isAvatar) {
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
		}
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		intent.putExtra("outputFormat", "JPEG");
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * 图库返回的Uri对应的文件路径
	 */
	public String getPath(Context context, Uri uri) {
		// A file Uri already carries its path, so no query is needed.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String selection = null;
		String[] selectionArgs = null;
		// Document Uris are first rewritten to a queryable Uri. Every other content Uri is queried
		// as it is, with no selection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			// The limit of 2 keeps any later colons inside the path part. Using split.length - 1
			// also covers ids with no colon.
			String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// 如 content://com.android.externalstorage.documents/document/primary:DCIM/a.jpg
				return Environment.getExternalStorageDirectory() + "/" + split[split.length - 1];
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				// 如 content://com.android.providers.downloads.documents/document/12 (或 raw:/storage/…/a.jpg)
				if ("raw".equals(split[0])) {
					// A raw id already holds the file path after "raw:".
					return split[1];
				}
				// Long.parseLong throws for an id that is not numeric.
				uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[split.length - 1]));
			} else {
				// 如 content://com.android.providers.media.documents/document/image:12
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				selection = MediaStore.Images.Media._ID + "=?";
				selectionArgs = new String[] { split[split.length - 1] };
			}
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				selection, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Returns the first row's path, or null if there are no rows. The finally block closes
			// the cursor on both paths.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
