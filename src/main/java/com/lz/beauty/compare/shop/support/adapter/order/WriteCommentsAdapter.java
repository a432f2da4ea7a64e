/*
 * Shows a grid of chosen photo files followed by one "add" cell while fewer than size photos are
 * present. Tapping the add cell opens a shared dialog that starts either the gallery picker
 * through CropUtils or the camera. The picked images come back to the hosting activity, so the
 * Context passed in must be a BaseActivity. Tapping a photo's delete icon removes its File from
 * the same list the caller passed in and refreshes the grid.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.imgcrop.CropUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class WriteCommentsAdapter extends BaseAdapter implements View.OnClickListener{
	private List<File> paths;
    private LayoutInflater Inflater;
	private Dialog dialog;
	private Context context;
	/**
	 * Maximum number of photos; the add cell only appears below this count.
	 */
	private int size;
	
    public WriteCommentsAdapter(Context c, List<File> paths,int size ) {
        Inflater = LayoutInflater.from(c);
        this.paths = paths;
        this.context = c;
        this.size = size;
        // One dialog is built per adapter and reused by every add cell, with both of its buttons
        // routed to this adapter's onClick.
        dialog = Utils.createChoosePicDialog(context);
        dialog.findViewById(R.id.btnSel).setOnClickListener(this);
        dialog.findViewById(R.id.btnGetPhoto).setOnClickListener(this);
    }

    @Override
    public int getCount() {
    	// With size 3: two files give 3 cells, the last one being the add cell; three files give
    	// exactly 3 photo cells and no add cell.
    	if (this.paths.size()<size) {
    		return this.paths.size()+1;
		}else {
			return this.paths.size();
		}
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
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        if (convertView == null) {
            convertView = Inflater.inflate(R.layout.pic_comment, null);
            holder = new ViewHolder();
            holder.ivPicComment = (ImageView) convertView.findViewById(R.id.ivPicComment);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String path = null;
        try {
        	// For the trailing add cell, position equals paths.size(), so get throws and path
        	// stays null, which selects the add branch below.
        	path = Uri.fromFile(paths.get(position)).toString();
        	
        } catch (Exception e) {
        	e.printStackTrace();
		}
        if (path == null) {
        	holder.ivPicComment.setEnabled(true);
        	ImageLoader.getInstance().displayImage("drawable://2130837831", holder.ivPicComment);
        	holder.ivPicComment.setImageResource(R.drawable.xt_ico16);
        	holder.ivDelete.setVisibility(View.INVISIBLE);
        	holder.ivPicComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.show();
				}
			});
        } else {
        	// Disabling stops a recycled view that still holds the add cell's click listener from
        	// opening the dialog.
        	holder.ivPicComment.setEnabled(false);
        	ImageLoader.getInstance().displayImage(path, holder.ivPicComment);
        	holder.ivDelete.setVisibility(View.VISIBLE);
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position captured at bind time is used directly; notifyDataSetChanged
					// rebinds every cell, so the remaining cells get fresh indices.
					paths.remove(position);
					notifyDataSetChanged();
				}
			});
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView ivPicComment;
        public ImageView ivDelete;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSel:
			// Casting to BaseActivity fails with a ClassCastException if the adapter was built
			// with any other Context.
			CropUtils.getInstance().selectPicture((BaseActivity)context);
			dialog.dismiss();
			break;
		case R.id.btnGetPhoto:
			 Intent intentFromCapture = new Intent(
					 android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	            // 判断存储卡是否可以用，可用进行存储
	            if (Environment.getExternalStorageState().equals(
	            		Environment.MEDIA_MOUNTED)) {
	                    // The output file name is fixed, so each capture overwrites the previous
	                    // img.jpg in DCIM.
	                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	                    File file = new File(path, "img.jpg");
	                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
	                            Uri.fromFile(file));
	            }
	            ((BaseActivity)context).startActivityForResult(intentFromCapture,
	                    Build.VERSION.SDK_INT < 19 ? 0 : 1);
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
}
