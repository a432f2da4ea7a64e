/*
 * Clips an ImageView's drawing to a rounded rectangle the size of the view, with the radius taken
 * from a dimension resource.
 */
package com.lz.beauty.compare.shop.support.utils.widget.roundimg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundedImageView extends ImageView {
	private final Path path = new Path();
	private final RectF rect = new RectF();
	private float cornerRadius;

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCornerRadiusDimen(int resId) {
		cornerRadius = getResources().getDimension(resId);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A radius of 0 or less draws as a plain ImageView. The path and rectangle are reused on
		// each draw, and only what onDraw paints is clipped, because a View's background is drawn
		// before onDraw.
		if (cornerRadius > 0) {
			path.reset();
			rect.set(0, 0, getWidth(), getHeight());
			path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
			canvas.clipPath(path);
		}
		super.onDraw(canvas);
	}
}
