/*
 * Shows a one-button popup that offers to collect or uncollect an item and reports the tap to a
 * ClassCollectionMessageInfoListener. The class extends PopupWindow, but the window that gets
 * configured, and that the caller must show, is the pop field filled by initViews. Clicking the
 * button dismisses pop and sends type_collection; with no listener set, the tap only dismisses.
 */
package com.alravio.xxztc.android.parents.custom.popview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.interfaces.ClassCollectionMessageInfoListener;
import com.alravio.xxztc.android.parents.utils.Utils;

public class SchoolCollectionMessageInfoWindow extends PopupWindow implements
		View.OnClickListener {
	private Context mContext;
	public PopupWindow pop;
	private ClassCollectionMessageInfoListener iMessageInfoListener;
	/**
	 * 0 labels the button to collect and 1 to cancel the collection; any other value keeps the
	 * layout's own text.
	 */
	private int collect;

	public SchoolCollectionMessageInfoWindow(Context context, int collect) {
		this.mContext = context;
		this.collect = collect;
	}

	public void initViews() {
		pop = new PopupWindow(mContext);
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.school_collection_messageinfo_window_voice_main, null, true);

		TextView tv_collection = (TextView) contentView
				.findViewById(R.id.class_messageinfo_image_main_collection);
		tv_collection.setOnClickListener(this);
		switch (collect) {
		case 0:
			tv_collection.setText("收藏");
			break;
		case 1:
			tv_collection.setText("取消收藏");
			break;

		}
		pop = new PopupWindow(mContext);
		// Width is fixed at 180dp converted to pixels for the device, while height follows the
		// content.
		pop.setWidth(Utils.dip2px(180, mContext));
		pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.update();
		ColorDrawable dw = new ColorDrawable(0x00);
		pop.setBackgroundDrawable(dw);
		pop.setContentView(contentView);
	}

	@Override
	public void onClick(View v) {
		if (pop != null) {
			pop.dismiss();
		}
		switch (v.getId()) {
		case R.id.class_messageinfo_image_main_collection:
			if (iMessageInfoListener != null) {
				iMessageInfoListener.onBtnSelecter(IMessageType.type_collection);
			}
			break;
		default:
			break;
		}
	}

	public ClassCollectionMessageInfoListener getiMessageListener() {
		return iMessageInfoListener;
	}

	public void setiMessageListener(
			ClassCollectionMessageInfoListener iMessageListener) {
		this.iMessageInfoListener = iMessageListener;
	}

	public interface MessageInfoListener {
		public void onBtnSelected(IMessageType type);
	}

	/**
	 * Its single constant is sent for both labels, so the receiver has to know the current collect
	 * state itself to tell collect from uncollect.
	 */
	public enum IMessageType {
		type_collection;
	}

}
