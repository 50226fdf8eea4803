/*
 * Draws the column of period numbers 1 to 12 as a single column a twelfth of the screen wide. The
 * rows start mStartY pixels down, and a grey vertical line along the right edge covers the full
 * height. Each row's height is the height left below that offset, split into 12.
 */
package com.alravio.xxztc.android.parents.model.grade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.alravio.xxztc.android.parents.utils.Utils;

public class CurriculumTimeView extends View {
	/** 开始X */
	private int mStartX = 0;
	/** 开始Y */
	private int mStartY = 0;

	/** 行列总数 */
	private int mCellNum = 1;
	private int mLineNum = 12;

	/** 表的高 */
	private int mTableHeight;
	/** 表的宽 */
	private int mTableWidth = 60;

	private Paint mPaint ;;
	public CurriculumTimeView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(4);
		mPaint.setColor(Color.parseColor("#99999999"));
		mPaint.setStyle(Paint.Style.STROKE);
		// For example, a 1080px screen width gives 1080/4/3 = 90px.
		mTableWidth = Utils.getScreenWidth(getContext())/4/3;
		// The top offset is the screen height over 11, then halved; a 1920px screen gives 174,
		// then 87.
		mStartY= Utils.getScreenHeight(context)/11/2;
	}

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
        drawForm(canvas);
    }

 	@Override
 	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
 		if (Build.VERSION.SDK_INT <= 11) {
 			 // The old-API fixed height adds mStartY, so 12 rows filling 360dp still fit below the
 			 // offset.
 			 setMeasuredDimension(mTableWidth*mCellNum, Utils.dip2px(360, getContext())+mStartY);
 		} else {
 			setMeasuredDimension(mTableWidth*mCellNum, View.MeasureSpec.getSize(heightMeasureSpec));
 		}
 	}

    /**
     * 画表格
     * */
    private void drawForm(Canvas canvas){
    	canvas.drawColor(Color.WHITE);
    	// For example, a 1000px tall view with mStartY 87 gives 913/12 = 76px rows.
    	mTableHeight = (getHeight()-mStartY)/mLineNum;
    	canvas.drawLine(mTableWidth, 0, mTableWidth, getHeight(), mPaint);
        for (int i = 0; i < mCellNum; i++) {
            for (int j = 0; j < mLineNum; j++) {
            	int cellX = mStartX + mTableWidth * i;
            	int cellY = mStartY + mTableHeight * j;
            	int cellBX = mStartX + (i + 1) * mTableWidth;
            	int cellBY = mStartY + (j + 1) * mTableHeight;
            	int cellsNum = i + mCellNum*j;
            	// Labels are one-based, so row 0 shows "1" and row 11 shows "12".
            	drawCellText(canvas,cellX,cellY,cellBX,cellBY,String.valueOf(cellsNum+1));
            }
        }
    }

    /**
     * 在单元格中填写文字
     * */
    private void drawCellText(Canvas canvas, int cellX, int cellY, int cellBX,
            int cellBY, String text) {
    	
        Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#99999999"));
		paint.setTextAlign(Paint.Align.CENTER);
		// Text is 2/5 of the row height with its baseline a third of the height above the bottom:
		// 76px rows give size 30 and a baseline 25px up.
		paint.setTextSize((cellBY - cellY)/5 * 2);
		int textX = cellX + mTableWidth / 2;
		int textY = cellBY - (cellBY - cellY) / 3;
		canvas.drawText(text, textX, textY, paint);
    }
}
