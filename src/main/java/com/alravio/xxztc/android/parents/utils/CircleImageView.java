/*
 * Draws an ImageView's content clipped to a circle centred in the view. The circle path is rebuilt
 * whenever the size changes, and onDraw clips the canvas to it around the normal ImageView
 * drawing.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：按 ImageView 的缩放方式画图，只保留中间的圆（直径为宽高中较小的一个）
 */
public class CircleImageView extends ImageView {
	private Path mCirclePath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mCirclePath.reset();
		// Example: a 200×120 view gets a circle centred at (100, 60) with radius 60.
		mCirclePath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int save = canvas.save();
		canvas.clipPath(mCirclePath);
		super.onDraw(canvas);
		// Restoring to the saved count removes the clip, so the canvas state after onDraw is as it
		// was before.
		canvas.restoreToCount(save);
	}
}
