/*
 * On a long press, vibrates briefly and shows a MessageInfoWindowNew popup just above the pressed
 * content, then hands the window the caller's listener. Text content gets a larger left shift and
 * a window built with false; other content gets the opposite.
 */
package com.alravio.xxztc.android.parents.utils;

import android.content.Context;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;

import com.alravio.xxztc.android.parents.custom.popview.MessageInfoWindowNew;
import com.alravio.xxztc.android.parents.model.interfaces.IMessageInfoListener;

/**
 * 长按内容时振动并弹出消息操作窗口
 */
public class ContentOnlongClickListener implements View.OnLongClickListener{

	View content;
	boolean isText;
	Context mContext;
	private IMessageInfoListener listener;

	public ContentOnlongClickListener(View content, boolean isText,Context context,IMessageInfoListener mlistener) {
		super();
		this.content = content;
		this.isText = isText;
		mContext = context;
		listener=mlistener;
	}

	@Override
	public boolean onLongClick(View v) {
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);//震动效果
		vibrator.vibrate(100);
		Float left;
		MessageInfoWindowNew messageWindow;
		if (isText) {
			// At density 2, for example, 70dp is 140px, so the popup starts 140px left of the
			// content's left edge.
			left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, mContext.getResources().getDisplayMetrics());//dp--像素
			messageWindow = new MessageInfoWindowNew(mContext,false);
		}else {
			left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());//dp--像素
			messageWindow = new MessageInfoWindowNew(mContext,true);
		}
		// The y offset is -(content height + 45dp): at density 2 with a 100px view this is -(100 +
		// 90) = -190, placing the popup above the view instead of below it, where showAsDropDown
		// would put it.
		Float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, mContext.getResources().getDisplayMetrics());//dp--像素
		messageWindow.initPopView();
		messageWindow.pop.showAsDropDown(content, -left.intValue(), -content.getHeight()-width.intValue());
		messageWindow.setiMessageListener(listener);
		// Returning false leaves the long press unconsumed.
		return false;
	}

}
