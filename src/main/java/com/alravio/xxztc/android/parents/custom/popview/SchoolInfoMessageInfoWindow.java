/*
 * Shows a popup menu for a TextView message with collect and copy buttons, plus a delete button
 * when isDelete is true, and reports taps to a ClassMessageInfoListener as IMessageType values.
 * isDelete picks between two layouts, collect sets the collect button's label, and initViews wires
 * the buttons into pop, which the caller then shows. Each tap dismisses pop before reporting. Each
 * dismissal also resets the content TextView's background to transparent.
 */
package com.alravio.xxztc.android.parents.custom.popview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.interfaces.ClassMessageInfoListener;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.Utils;

public class SchoolInfoMessageInfoWindow extends PopupWindow implements
		View.OnClickListener {
	private Context mContext;
	public PopupWindow pop;
	private ClassMessageInfoListener iMessageInfoListener;
	/**
	 * True selects the layout that has a delete button and makes delete report without a
	 * confirmation dialog.
	 */
	private boolean isDelete;
	private int collect;
	private TextView content;

	public SchoolInfoMessageInfoWindow(Context context, boolean isDelete,
			int collect, TextView content) {
		this.mContext = context;
		this.isDelete = isDelete;
		this.collect = collect;
		this.content = content;
	}

	public void initViews() {
		pop = new PopupWindow(mContext);
		View contentView;
		if (!isDelete) {
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.school_info_messageinfo_window_voice_main, null, true);
		} else {
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.school_info_messageinfo_image_window_main, null, true);
		}
		// Both layouts must contain the collect and copy ids, because these two views are used
		// without null checks.
		TextView tv_collection = (TextView) contentView
				.findViewById(R.id.class_messageinfo_image_main_collection);
		TextView tv_copy = (TextView) contentView
				.findViewById(R.id.class_messageinfo_image_main_copy);
		// 0 shows collect and 1 shows cancel collection; other values keep the layout's text.
		// Either way a tap sends type_collection.
		switch (collect) {
		case 0:
			tv_collection.setText("收藏");
			break;
		case 1:
			tv_collection.setText("取消收藏");
			break;

		}

		// The delete button is looked up only in the isDelete layout, so the other layout needs no
		// such view.
		if (isDelete) {
			TextView tv_delete = (TextView) contentView
					.findViewById(R.id.class_messageinfo_imgae_main_delete);
			tv_delete.setOnClickListener(this);
		}
		tv_collection.setOnClickListener(this);
		tv_copy.setOnClickListener(this);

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
				// Runs on every close, including taps outside the popup, so content must not be
				// null.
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
		case R.id.class_messageinfo_image_main_copy:
			if (iMessageInfoListener != null) {
				iMessageInfoListener.onBtnSelected(IMessageType.type_copy);
			}
			break;
		case R.id.class_messageinfo_imgae_main_delete:
			// When isDelete is set, delete is reported at once; the confirmation dialog below is
			// reached only when isDelete is false.
			if (isDelete) {
				if (iMessageInfoListener != null) {
					iMessageInfoListener.onBtnSelected(IMessageType.type_delete);
				}
				break;
			}
			// In this dialog only the confirm button reports type_delete; cancel just closes the
			// dialog.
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
					if (iMessageInfoListener != null) {
						iMessageInfoListener.onBtnSelected(IMessageType.type_delete);
					}
				}
			});
			builder.create().show();
			break;
		default:
			break;
		}
	}

	public ClassMessageInfoListener getiMessageListener() {
		return iMessageInfoListener;
	}

	public void setiMessageListener(ClassMessageInfoListener iMessageListener) {
		this.iMessageInfoListener = iMessageListener;
	}

	public interface MessageInfoListener {
		public void onBtnSelected(IMessageType type);
	}

	public enum IMessageType {
		type_cancel_collection, type_delete, type_copy, type_collection;
	}

}
