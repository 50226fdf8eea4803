/*
 * Draws the narrow label column beside the timetable: one column a tenth of the screen wide with
 * 12 rows, on a light grey background. The time array holds one label per row, so each block of
 * four rows shows a two-character label split across its middle two rows. The thick lines at rows
 * 4 and 8 match those in CurriculumClassView, so the blocks line up when both views share a
 * height.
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

public class CurriculumTimeDividerView extends View {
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


	/**
	 * Indexed by row: entries 1-2, 5-6 and 9-10 hold the characters, and the rest are blank.
	 */
	private String[] time = { "", "上", "午", "", "", "下", "午", "", "", "晚", "上", "" };

	private Paint mPaint ;;
	public CurriculumTimeDividerView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(Color.parseColor("#99999999"));
		mPaint.setStyle(Paint.Style.STROKE);
		// For example, a 1080px wide screen gives a 108px column.
		mTableWidth = Utils.getScreenWidth(getContext())/10;
	}

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
        drawForm(canvas);
    }

 	@Override
 	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
 		if (Build.VERSION.SDK_INT <= 11) {
 			 setMeasuredDimension(mTableWidth*mCellNum, Utils.dip2px(360, getContext()));
 		} else {
 			setMeasuredDimension(mTableWidth*mCellNum, heightMeasureSpec);
 		}
 	}

    /**
     * 画表格
     * */
    private void drawForm(Canvas canvas){
    	canvas.drawColor(Color.parseColor("#eeeeee"));
    	// The rows share the view height equally through integer division; a 960px view gives 80px
    	// rows.
    	mTableHeight = getHeight()/mLineNum;
        for (int i = 0; i < mCellNum; i++) {
        	
            for (int j = 0; j < mLineNum; j++) {
            	int cellX = mStartX + mTableWidth * i;
            	int cellY = mStartY + mTableHeight * j;
            	int cellBX = mStartX + (i + 1) * mTableWidth;
            	int cellBY = mStartY + (j + 1) * mTableHeight;
            	// With one column i is always 0, so cellsNum equals the row index j.
            	int cellsNum = i + mCellNum*j;
            	
            	drawCellText(canvas,cellX,cellY,cellBX,cellBY,time[cellsNum],cellsNum);
            }
        }
        
        for (int i = 0; i < mLineNum ; i++) {
        		// Only row 0 and rows 4 and 8 get lines: a thin grey top border and two 15px
        		// separators.
        		if(i == 0){
        			mPaint.setColor(Color.parseColor("#99999999"));
        			mPaint.setStrokeWidth(2);
        			int lineY = mStartY + i * mTableHeight;
        			canvas.drawLine(0, lineY, getWidth(), lineY, mPaint);
        		}else if(i==4 || i==8){
        			mPaint.setColor(Color.parseColor("#ffd6d6d6"));
        			mPaint.setStrokeWidth(15);
        			int lineY = mStartY + i * mTableHeight;
        			canvas.drawLine(0, lineY, getWidth(), lineY, mPaint);
        		}
        }
    }

    /**
     * 在单元格中填写文字
     * */
    private void drawCellText(Canvas canvas, int cellX, int cellY, int cellBX,
            int cellBY, String text,int num) {
    	
        Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#99999999"));
		paint.setTextAlign(Paint.Align.CENTER);
		// Text scales with the column width, not the row height: a 108px column gives size 36.
		paint.setTextSize(mTableWidth/3);
		int textX = cellX + mTableWidth / 2;
		int textY = cellBY - (cellBY - cellY) / 3;
		if(num == 1 || num == 5 || num == 9){
			canvas.drawText(text, textX, textY, paint);
		}else if(num == 2 || num == 6 || num == 10){
			canvas.drawText(text, textX, textY, paint);
		}else{
			canvas.drawText(text, textX, textY, paint);
		}
    }
}
