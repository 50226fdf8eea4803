/*
 * Draws a ListView with a rounded background, rows clipped to rounded corners and a rounded
 * border. Each setter stores its value and calls updateDrawables. updateDrawables rebuilds the
 * background and the press selector, resets the padding and stroke paint, and recomputes the clip
 * path. onSizeChanged keeps the clip path matched to the view size, and dispatchDraw clips the
 * rows to it before drawing the border over them.
 */
package com.alravio.xxztc.android.parents.custom.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 圆角带边框的ListView: 背景色、边框宽度和颜色、圆角半径、按下时行的颜色都由代码设置,
 * 宽度和半径的单位是dp。各行都裁在圆角以内。
 */
public class RoundCornerListView extends ListView {

	/**
	 * Pixels: setStokeWidth multiplies dp by the screen density, so 2 dp on a density-3 screen
	 * becomes 6 px.
	 */
	private float mStrokeWidth;
	/**
	 * Also pixels, converted from dp the same way.
	 */
	private float mRadius;
	/**
	 * Colors start transparent, so a color that was never set draws nothing.
	 */
	private int mStrokeColor = Color.TRANSPARENT;
	private int mBackgroundColor = Color.TRANSPARENT;
	private int mPressColor = Color.TRANSPARENT;

	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public RoundCornerListView(Context context) {
		super(context);
	}

	public RoundCornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundCornerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 边框宽度(dp) */
	public void setStokeWidth(int width) {
		mStrokeWidth = width * getResources().getDisplayMetrics().density;
		updateDrawables();
	}

	/** 圆角半径(dp) */
	public void setRoundCorner(int radius) {
		mRadius = radius * getResources().getDisplayMetrics().density;
		updateDrawables();
	}

	/** 边框颜色 */
	public void setStrokeColor(int color) {
		mStrokeColor = color;
		updateDrawables();
	}

	/** 背景颜色 */
	public void setBackGroudColor(int color) {
		mBackgroundColor = color;
		updateDrawables();
	}

	/** 按下时行的颜色 */
	public void setPressColor(int color) {
		mPressColor = color;
		updateDrawables();
	}

	@SuppressWarnings("deprecation")
	private void updateDrawables() {
		GradientDrawable background = new GradientDrawable();
		background.setColor(mBackgroundColor);
		background.setCornerRadius(mRadius);
		setBackgroundDrawable(background);

		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(mPressColor));
		// An empty state set matches every state, so it has to follow the pressed entry;
		// StateListDrawable uses the first matching entry.
		selector.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
		setSelector(selector);

		// 行留在边框以内
		int padding = (int) Math.ceil(mStrokeWidth);
		// Rounded up, so a 1.5 px border gives 2 px of padding; this replaces any padding set
		// before.
		setPadding(padding, padding, padding, padding);

		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(mStrokeWidth);
		mStrokePaint.setColor(mStrokeColor);
		// getWidth and getHeight are 0 before the first layout; onSizeChanged rebuilds the path
		// once the real size is known.
		updateClipPath(getWidth(), getHeight());
		invalidate();
	}

	private void updateClipPath(int width, int height) {
		mClipPath.reset();
		mRect.set(0, 0, width, height);
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateClipPath(w, h);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int save = canvas.save();
		// The clip lies between save and restoreToCount, so it applies to the rows and not to the
		// border drawn afterwards.
		canvas.clipPath(mClipPath);
		super.dispatchDraw(canvas);
		canvas.restoreToCount(save);
		if (mStrokeWidth > 0) {
			// 边框画在最上面, 线宽的一半在视图以内
			float half = mStrokeWidth / 2;
			// A stroke is centered on its path, so insetting by half the width keeps all of it
			// inside; with 6 px, the rectangle runs from 3 to width minus 3.
			mRect.set(half, half, getWidth() - half, getHeight() - half);
			canvas.drawRoundRect(mRect, mRadius, mRadius, mStrokePaint);
		}
	}
}
