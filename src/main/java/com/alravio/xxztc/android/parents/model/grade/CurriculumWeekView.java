/*
 * Draws a one-row timetable header holding seven weekday labels. The two-argument constructor
 * sizes the row from the screen: a left offset, a cell width and a cell height. onMeasure reports
 * a fixed size built from those numbers. onDraw paints the background white, then steps through
 * each cell, turns its index into a label and draws that label centred in the cell.
 */
package com.alravio.xxztc.android.parents.model.grade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alravio.xxztc.android.parents.utils.Utils;

/**
 * 课表顶端周view
 */
public class CurriculumWeekView extends View {

	private int mStartX = 0;
	private int mStartY = 0;
	private int mCellNum = 7;
	private int mLineNum = 1;
	private int mTableWidth = 160;
	private int mTableHeight = 50;

	private Paint mPaint = new Paint();

	public CurriculumWeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor("#99999999"));
		mPaint.setStyle(Paint.Style.STROKE);
		// Integer division of the screen width. A 1080 px screen gives an offset of 120 and a cell
		// width of 270, so the measured width is 7 * 270 + 120 = 2010.
		mStartX = Utils.getScreenWidth(getContext()) / 9;
		mTableWidth = Utils.getScreenWidth(getContext()) / 4;
		// A 1920 px screen gives 1920 / 11 = 174, then 174 / 2 = 87 as the cell height.
		mTableHeight = (Utils.getScreenHeight(context) / 11) / 2;
	}

	public CurriculumWeekView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// This constructor sets only the paint, so the sizes keep their defaults: offset 0, width
		// 160 and height 50.
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor("#99999999"));
		mPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs from the parent are ignored, so the view's size depends only on these
		// fields.
		setMeasuredDimension(mTableWidth * mCellNum + mStartX, mTableHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawForm(canvas);
	}

	private void drawForm(Canvas canvas) {
		canvas.drawColor(Color.parseColor("#ffffffff"));
		for (int i = 0; i < mCellNum; i++) {
			for (int j = 0; j < mLineNum; j++) {
				int cellX = mStartX + mTableWidth * i;
				int cellY = mStartY + mTableHeight * j;
				int cellBX = mStartX + mTableWidth * (i + 1);
				int cellBY = mStartY + mTableHeight * (j + 1);

				// The index is counted row by row. With one row it is just the column, 0 to 6.
				int cellsNum = i + (mCellNum * j);
				drawColorText(canvas, cellX, cellY, cellBX, cellBY, cellsNum);
			}
		}
	}

	private void drawColorText(Canvas canvas, int cellX, int cellY, int cellBX,
			int cellBY, int paintColor) {
		switch (paintColor) {
		case 0:
			drawCellText(canvas, cellX, cellY, cellBX, cellBY, "周一");
			break;
		case 1:
			drawCellText(canvas, cellX, cellY, cellBX, cellBY, "周二");
			break;
		case 2:
			drawCellText(canvas, cellX, cellY, cellBX, cellBY, "周三");
			break;
		case 3:
			drawCellText(canvas, cellX, cellY, cellBX, cellBY, "周四");
			break;
		case 4:
			drawCellText(canvas, cellX, cellY, cellBX, cellBY, "周五");
			break;
		case 5:
			drawCellText(canvas, cellX, cellY, cellBX, cellBY, "周六");
			break;
		case 6:
			drawCellText(canvas, cellX, cellY, cellBX, cellBY, "周天");
			break;
		// An index above 6 would only occur if mCellNum or mLineNum were larger; it draws no text.
		default:
			drawCellText(canvas, cellX, cellY, cellBX, cellBY, "");
			break;
		}
	}

	private void drawCellText(Canvas canvas, int cellX, int cellY, int cellBX,
			int cellBY, String text) {
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#99999999"));
		paint.setTextAlign(Paint.Align.CENTER);
		// Half the cell height, rounded down in steps of 2. A height of 87 gives 87 / 4 = 21, then
		// 21 * 2 = 42.
		paint.setTextSize(((cellBY - cellY) / 4) * 2);
		int textX = cellX + mTableWidth / 2;
		// The baseline sits a third of the cell height above the bottom edge. With a height of 87
		// that is 87 / 3 = 29, so the baseline is at y = 58.
		int textY = cellBY - (cellBY - cellY) / 3;
		canvas.drawText(text, textX, textY, paint);
	}
}
