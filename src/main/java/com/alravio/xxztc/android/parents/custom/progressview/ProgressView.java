/*
 * Draws one vote-result row: a grey track, a coloured bar over part of it, and the percentage as
 * text at its right. setParams stores the ratio and colour and redraws. onMeasure takes its height
 * from a dimension resource plus vertical padding, and its width from the parent. onDraw reserves
 * room for the widest label, "100%", so the track ends at the same x whatever the ratio is.
 */
package com.alravio.xxztc.android.parents.custom.progressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alravio.xxztc.android.parents.R;

/**
 * 投票结果条：灰色底条上按所占百分比画出彩色条，右侧写出百分比。
 */
public class ProgressView extends View {

	/** 所占百分比(0-100) */
	private int ratio;
	/** 彩色条的颜色 */
	private int color;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ProgressView(Context context) {
		this(context, null);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The track and text paints take their values from resources once, here. The bar paint's
		// colour is set on every draw from the colour passed to setParams.
		trackPaint.setColor(getResources().getColor(R.color.progress_view_track));
		textPaint.setColor(getResources().getColor(R.color.progress_view_text));
		textPaint.setTextSize(getResources().getDimension(R.dimen.progress_view_text_size));
	}

	/**
	 * 设置投票结果
	 * @param ratio 该选项所占百分比(0-100)
	 * @param color 彩色条的颜色
	 */
	public void setParams(int ratio, int color) {
		this.ratio = ratio;
		this.color = color;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredHeight = getResources().getDimensionPixelSize(R.dimen.progress_view_height)
				+ getPaddingTop() + getPaddingBottom();
		// getDefaultSize takes the spec size for both EXACTLY and AT_MOST, so the row fills the
		// width it is offered.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// resolveSize keeps the desired height unless the parent demands an exact height or caps
		// it lower.
		setMeasuredDimension(width, resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = ratio + "%";
		// Measuring the widest possible label, not the current one, makes every row's track end at
		// the same x, so rows with different ratios line up.
		float textWidth = textPaint.measureText("100%");
		float gap = getResources().getDimension(R.dimen.progress_view_text_gap);

		float left = getPaddingLeft();
		float top = getPaddingTop();
		float bottom = getHeight() - getPaddingBottom();
		// 条的最大长度：留出右侧写百分比的位置
		float trackRight = getWidth() - getPaddingRight() - textWidth - gap;
		canvas.drawRect(left, top, trackRight, bottom, trackPaint);

		// The bar covers ratio percent of the track. For example, left 0, trackRight 200 and ratio
		// 35 give barRight = 0 + 200 * 35 / 100 = 70.
		float barRight = left + (trackRight - left) * ratio / 100f;
		barPaint.setColor(color);
		canvas.drawRect(left, top, barRight, bottom, barPaint);

		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Centres the text vertically, since ascent is negative. For top 0, bottom 40, ascent -28
		// and descent 8, the baseline is 20 - (-20 / 2) = 30.
		float baseline = (top + bottom) / 2 - (fm.ascent + fm.descent) / 2;
		// The text starts just past the gap after the track, inside the space reserved from the
		// width of "100%".
		canvas.drawText(text, trackRight + gap, baseline, textPaint);
	}
}
