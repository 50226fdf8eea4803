/*
 * A wrap-content popup with a transparent background offering one action, built from one of two
 * layouts chosen by isImage. The constructor stores its arguments and builds the content at once,
 * so isImage and args must be known at construction. Clicks on the layout's container or its
 * action text reach onClick, which reports the save action to the registered listener and
 * dismisses the popup on every click.
 */
package com.alravio.xxztc.android.parents.custom.popview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;

public class MessageInfoWindow extends PopupWindow implements
		View.OnClickListener {

	private Context mContext;
	private MessageInfoListener iMessageListener;
	private boolean isImage;
	/**
	 * Only its length is read: any extra argument relabels the delete text as 复制.
	 */
	private int[] args;

	public MessageInfoWindow(Context context, boolean isImage, int... args) {
		this.mContext = context;
		this.isImage = isImage;
		this.args = args;
		initViews();
	}

	private void initViews() {
		View contentView;
		// true inflates the layout holding the delete text, false the one holding the save text;
		// only the matching text view is looked up below.
		if(isImage) {
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.class_messageinfo_window_voice_main, null, true);	
		} else {
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.class_messageinfo_image_window_main, null, true);	
		}

		LinearLayout ll = (LinearLayout) contentView
				.findViewById(R.id.class_messageinfo_window_main_linearlayout);
		ll.setOnClickListener(this);
		if(isImage) {
			TextView tv_delete = (TextView) contentView
					.findViewById(R.id.class_messageinfo_window_main_delete);
			if (args.length > 0) {
				tv_delete.setText("复制");
			}
			tv_delete.setOnClickListener(this);
		} else {
			TextView tv_copy = (TextView) contentView
					.findViewById(R.id.class_messageinfo_imgae_main_save);
			tv_copy.setOnClickListener(this);
		}

		
		// window属性设置
		
		setFocusable(true);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// ColorDrawable(0) is a fully transparent background, so only the inflated layout is
		// visible.
		setBackgroundDrawable(new ColorDrawable(0));
		setContentView(contentView);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only the save text reaches the listener; taps on the container or the delete text skip
		// the switch and just dismiss.
		switch (id) {
		case R.id.class_messageinfo_imgae_main_save:
			// With no listener registered, the click is ignored apart from the dismiss.
			if (iMessageListener != null) {
				iMessageListener.onBtnSelected(IMessageType.type_save);
			}
			break;
		}
		dismiss();
	}

	public MessageInfoListener getiMessageListener() {
		return iMessageListener;
	}

	public void setiMessageListener(MessageInfoListener iMessageListener) {
		this.iMessageListener = iMessageListener;
	}

	public static interface MessageInfoListener {
		public void onBtnSelected(IMessageType code);
	}

	/**
	 * Of these values, onClick sends only type_save.
	 */
	public static enum IMessageType {
		type_dispense, type_delete, type_save
	}
}
