/*
 * Draws a timetable grid directly on a canvas: 7 columns, each a quarter of the screen wide, by 12
 * rows whose height is the view height divided by 12. updateView clears the text array, then
 * copies course names from the list, so list entry i becomes column i and its items become the
 * rows. It trims each name as the activity does and invalidates the view, so onDraw repaints the
 * white cells with their text and then the grid lines on top.
 */
package com.alravio.xxztc.android.parents.model.grade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.alravio.xxztc.android.parents.model.bean.ClassScoreWorkSubjectData;
import com.alravio.xxztc.android.parents.utils.Utils;

import java.util.List;

public class CurriculumClassView extends View {

	private int mStartX = 0;
	private int mStartY = 0;
	private int mCellNum = 7;
	private int mLineNum = 12;
	private int mTableHeight = 50;
	private int mTableWidth = 160;
	
	private int TOUCH_EVENT = 0;
	private int TOUCH_EVENT_DOWN = TOUCH_EVENT + 1;
	private int TOUCH_EVENT_UP = TOUCH_EVENT_DOWN + 1;

	private Paint mPaint;

	/**
	 * Sized 7 by 84, but only the first 12 entries of each row are cleared and drawn.
	 */
	private String[][] datas = new String[mCellNum][mCellNum * mLineNum];

	public CurriculumClassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor("#ffffffff"));
		// Each column is a quarter of the screen, so the 7 columns span 1.75 screen widths. The
		// height set just below is replaced by getHeight()/12 on each draw.
		mTableWidth = Utils.getScreenWidth(getContext())/4;
		mTableHeight = Utils.getScreenHeight(getContext());
		for (int i = 0; i < mCellNum; i++) {
			for (int j = 0; j < mLineNum; j++) {
				datas[i][j] = "";
			}
		}
	}

	/**
	 * 接收修改后的课程数据来改变界面
	 * @param data
	 */
	public void updateView(List<ClassScoreWorkSubjectData> data) {
		for (int i = 0; i < mCellNum; i++) {
			for (int j = 0; j < mLineNum; j++) {
				datas[i][j] = "";
			}
		}
		TOUCH_EVENT = TOUCH_EVENT_UP;
		// Slots a list does not supply stay "" from the clearing above, so an earlier timetable
		// never shows through.
		for (int i = 0; i < data.size(); i++) {
			ClassScoreWorkSubjectData b = data.get(i);
			for (int j = 0; j < b.getData().size(); j++) {
				String cource = b.getData().get(j);
				if(cource !=null && !"".equals(cource)){
					String strClass = cource;
					if(strClass.length() > 2)
						strClass = cource.substring(0, 2);
					if(strClass.equals("空")){ 
						strClass="";
					}
					datas[i][j] = strClass;
				}
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawForm(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// On API level 11 and below, the height is fixed at 360dp converted to pixels.
		if (Build.VERSION.SDK_INT <= 11) {
			 setMeasuredDimension(mTableWidth*mCellNum, dip2px(360));
		} else {
			setMeasuredDimension(mTableWidth*mCellNum, heightMeasureSpec);
		}
	}

	private void drawForm(Canvas canvas) {
		// Recomputed on each draw with integer division: a 960px tall view gives 80px rows.
		mTableHeight = getHeight()/mLineNum;
		mPaint.setColor(Color.parseColor("#ffffffff"));
		for (int i = 0; i < mCellNum; i++) {
			
			for (int j = 0; j < mLineNum; j++) {
				int cellX = mStartX + mTableWidth * i;
				int cellY = mStartY + mTableHeight * j;
				int cellBX = mStartX + (i + 1) * mTableWidth;
				int cellBY = mStartY + (j + 1) * mTableHeight;
				mPaint.setColor(Color.parseColor("#ffffffff"));
				canvas.drawRect(cellX, cellY, cellBX, cellBY, mPaint);
				drawCellText(canvas, cellX, cellY, cellBX, cellBY, datas[i][j]);
			}
		}

		mPaint.setColor(Color.parseColor("#99999999"));
		for (int i = 0; i < mCellNum + 1; i++) {
			int lineX = mStartX + i * mTableWidth;
			canvas.drawLine(lineX, 0, lineX, mTableHeight
					* mLineNum, mPaint);

		}
		for (int i = 0; i < mLineNum + 4; i++) {
			if(i==4 || i==8){
				mPaint.setColor(Color.parseColor("#ffd6d6d6"));
				mPaint.setStrokeWidth(15);
			}else 
				mPaint.setStrokeWidth(2);
			int lineY = mStartY + i * mTableHeight;
			canvas.drawLine(0, lineY, getWidth(), lineY, mPaint);

		}

	}

	private void drawCellText(Canvas canvas, int cellX, int cellY, int cellBX,
			int cellBY, String text) {
		Paint paint = new Paint();
		
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		// Text is 2/5 of the cell height and its baseline sits a third of the height above the
		// bottom, in integer math: an 80px cell gives size 32 and a baseline 26px up.
		paint.setTextSize((cellBY - cellY)/5 * 2);
		int textX = cellX + mTableWidth / 2;
		int textY = cellBY - (cellBY - cellY) / 3;

		canvas.drawText(text, textX, textY, paint);
	}

	/**
	 * 把dip单位转成pix
	 */
	public int dip2px(float dpValue) {
		// Rounds to the nearest pixel by adding 0.5 before truncating: 360dp at density 2.0 gives
		// 720.
		final float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
