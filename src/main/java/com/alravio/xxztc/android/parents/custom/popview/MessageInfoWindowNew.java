/*
 * Builds a small popup menu for a message in one of two layouts: a narrow one with a single button
 * when isVoice is true, or a wider one with dispense and copy buttons otherwise. A caller
 * constructs it, calls initPopView to fill pop, sets a listener and then shows pop itself; pop
 * stays null until initPopView runs. Each click closes the popup first and then reports an
 * IMessageType to the listener. Delete goes through a confirmation dialog unless extra int
 * arguments were passed in voice mode. With no listener set, clicks only close the popup.
 */
package com.alravio.xxztc.android.parents.custom.popview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.interfaces.IMessageInfoListener;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.Utils;

public class MessageInfoWindowNew implements View.OnClickListener {
	private Context mContext;
	public PopupWindow pop;
	private boolean isVoice;
	private IMessageInfoListener iMessageListener;
	/**
	 * Only the length of args is read; its values are never used. Passing any extra int, as in new
	 * MessageInfoWindowNew(ctx, true, 1), relabels the single button and makes delete skip
	 * confirmation.
	 */
	private int[] args;

	/**
	 * 传入第二个参数，表明是否是语音对话框
	 * 
	 * @param isVoice
	 * @param args
	 */
	public MessageInfoWindowNew(Context context, boolean isVoice,
			int... args) {
		this.mContext = context;
		this.isVoice = isVoice;
		this.args = args;
	}

	public void initPopView() {
		pop = new PopupWindow(mContext);
		View contentView;
		if (isVoice) {
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.class_messageinfo_window_voice_main, null, true);
		} else {
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.class_messageinfo_window_main, null, true);
		}

		LinearLayout ll = (LinearLayout) contentView
				.findViewById(R.id.class_messageinfo_window_main_linearlayout);
		// The container gets this listener too; its id matches no case in onClick, so tapping it
		// just dismisses the popup.
		ll.setOnClickListener(this);
		if (isVoice) {
			TextView tv_delete = (TextView) contentView
					.findViewById(R.id.class_messageinfo_window_main_delete);
			if (args.length > 0) {
				// With extra arguments the voice button shows copy text, but a click on it still
				// reports type_delete.
				tv_delete.setText("复制");
			}
			tv_delete.setOnClickListener(this);
		} else {
			TextView tv_dispense = (TextView) contentView
					.findViewById(R.id.class_messageinfo_window_main_dispense);
			TextView tv_copy = (TextView) contentView
					.findViewById(R.id.class_messageinfo_window_main_copy);
			tv_dispense.setOnClickListener(this);
			tv_copy.setOnClickListener(this);
		}
		pop = new PopupWindow(mContext);
		if (isVoice) {
			// The voice menu holds one button, so it is 60dp wide, against 180dp for the
			// two-button menu; both are converted to device pixels.
			pop.setWidth(Utils.dip2px(60, mContext));
		} else {
			pop.setWidth(Utils.dip2px(180, mContext));
		}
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
		// Dismissing before dispatch means the popup is already gone when the listener runs or the
		// confirmation dialog appears.
		if (pop != null) {
			pop.dismiss();
		}
		switch (v.getId()) {
		case R.id.class_messageinfo_window_main_dispense:
			if (iMessageListener != null) {
				iMessageListener.onBtnSelected(IMessageType.type_dispense);
			}
			break;
		case R.id.class_messageinfo_window_main_copy:

			if (iMessageListener != null) {
				iMessageListener.onBtnSelected(IMessageType.type_copy);
			}
			break;
		case R.id.class_messageinfo_window_main_delete:
			if (isVoice) {
				// 语音对话框
				if (args.length > 0) {
					if (iMessageListener != null) {
						iMessageListener.onBtnSelected(IMessageType.type_delete);
					}
					// Leaves the switch here, so the confirmation dialog below runs only for voice
					// menus without extra arguments or for non-voice menus.
					break;
				}
			}
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage("确定要删除吗？");
			builder.setBackButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setConfirmButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (iMessageListener != null) {
						iMessageListener.onBtnSelected(IMessageType.type_delete);
					}
				}
			});
			builder.create().show();
			break;
		default:
			break;
		}
	}

	public IMessageInfoListener getiMessageListener() {
		return iMessageListener;
	}

	public void setiMessageListener(IMessageInfoListener iMessageListener) {
		this.iMessageListener = iMessageListener;
	}



	public enum IMessageType {
		type_dispense, type_delete, type_copy;
	}

}
