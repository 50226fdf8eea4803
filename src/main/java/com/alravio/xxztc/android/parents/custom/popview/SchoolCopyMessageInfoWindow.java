/*
 * Shows a one-button popup tied to a TextView from the caller and reports the button tap to a
 * SchoolCopyMessageInfoListener. initViews must run before the caller shows pop, which is the
 * window actually configured; the class itself, though a PopupWindow, is not set up. Tapping the
 * button dismisses pop and sends type_collection. Whenever pop closes, whether by the button or by
 * a touch outside, the given TextView's background is reset to transparent.
 */
package com.alravio.xxztc.android.parents.custom.popview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.interfaces.SchoolCopyMessageInfoListener;
import com.alravio.xxztc.android.parents.utils.Utils;

public class SchoolCopyMessageInfoWindow extends PopupWindow implements
		View.OnClickListener {
	private Context mContext;
	public PopupWindow pop;
	private SchoolCopyMessageInfoListener iMessageInfoListener;
	private int collect;
	/**
	 * Must be non-null, since the dismiss listener writes to it on every close.
	 */
	private TextView content;

	public SchoolCopyMessageInfoWindow(Context context, int collect,
			TextView content) {
		this.mContext = context;
		this.collect = collect;
		this.content = content;
	}

	public void initViews() {
		pop = new PopupWindow(mContext);
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.school_collection_messageinfo_window_voice_main, null, true);

		TextView tv_collection = (TextView) contentView
				.findViewById(R.id.class_messageinfo_image_main_collection);
		// Unlike the collection popup, no label is set here, so the button keeps the layout's own
		// text.
		tv_collection.setOnClickListener(this);

		pop = new PopupWindow(mContext);
		pop.setWidth(Utils.dip2px(180, mContext));
		pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.update();
		ColorDrawable dw = new ColorDrawable(0x00);
		pop.setBackgroundDrawable(dw);
		pop.setContentView(contentView);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// A fully transparent color, which clears any background color the text had while
				// the menu was open.
				content.setBackgroundColor(Color.parseColor("#00000000"));

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (pop != null) {
			pop.dismiss();
		}
		switch (v.getId()) {
		case R.id.class_messageinfo_image_main_collection:
			if (iMessageInfoListener != null) {
				iMessageInfoListener.onBtnSelected(IMessageType.type_collection);
			}
			break;
		default:
			break;
		}
	}

	public SchoolCopyMessageInfoListener getiMessageListener() {
		return iMessageInfoListener;
	}

	public void setiMessageListener(
			SchoolCopyMessageInfoListener iMessageListener) {
		this.iMessageInfoListener = iMessageListener;
	}

	public interface MessageInfoListener {
		public void onBtnSelected(IMessageType type);
	}

	public enum IMessageType {
		type_collection;
	}

}
