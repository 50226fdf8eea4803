/*
 * Builds a styled dialog from one inflated layout: an optional title, either a custom view or a
 * text message, and up to two buttons. The Builder collects settings and create() applies them,
 * hiding each part left unset and wiring each button to its listener with the new dialog and
 * BUTTON_NEGATIVE or BUTTON_POSITIVE. The Builder remembers the last dialog it created, so a
 * repeated create() first dismisses one still showing, and cancel() closes it. create() can also
 * make the dialog non-dismissible, or let it appear over the lock screen and turn the screen on.
 */
package com.alravio.xxztc.android.parents.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;

/**
 * 自定义提示对话框：标题、内容（文字或自定义视图）、"返回"和"确定"两个按钮。
 * 只显示设置过的按钮；按钮不自动关闭对话框，由监听器自己 dismiss/cancel。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.CustomDialog);
	}

	/**
	 * Settings stay on the Builder after create(), so each later create() rebuilds a dialog from
	 * the same values.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String backButtonText;
		private String confirmButtonText;
		private DialogInterface.OnClickListener backButtonListener;
		private DialogInterface.OnClickListener confirmButtonListener;
		/**
		 * False by default, leaving the back button with its layout colour.
		 */
		private boolean bBackButtonColor;
		// 最近一次 create 的对话框，cancel() 关闭的就是它
		private CustomDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 用自定义视图代替文字内容（如选择孩子的列表）
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * 返回按钮，点击时回调 (dialog, DialogInterface.BUTTON_NEGATIVE)
		 */
		public Builder setBackButton(String backButtonText, DialogInterface.OnClickListener listener) {
			this.backButtonText = backButtonText;
			this.backButtonListener = listener;
			return this;
		}

		public Builder setBackButton(int backButtonText, DialogInterface.OnClickListener listener) {
			return setBackButton(context.getString(backButtonText), listener);
		}

		/**
		 * 确定按钮，点击时回调 (dialog, DialogInterface.BUTTON_POSITIVE)
		 */
		public Builder setConfirmButton(String confirmButtonText, DialogInterface.OnClickListener listener) {
			this.confirmButtonText = confirmButtonText;
			this.confirmButtonListener = listener;
			return this;
		}

		/**
		 * true：返回按钮用确定按钮的颜色（只有一个"我知道了"按钮时）
		 */
		public Builder setBackButtonColor(boolean bColor) {
			this.bBackButtonColor = bColor;
			return this;
		}

		public CustomDialog create() {
			return create(false, false);
		}

		/**
		 * @param bForce true：强制对话框（如强制更新），返回键和点击外部都不能关闭，只能点按钮
		 */
		public CustomDialog create(boolean bForce) {
			return create(bForce, false);
		}

		/**
		 * @param bForce true：返回键和点击外部都不能关闭
		 * @param bWakeUp true：推送对话框，锁屏时也显示并点亮屏幕
		 */
		public CustomDialog create(boolean bForce, boolean bWakeUp) {
			// 同一个 Builder 再次 create 时（如推送界面收到新推送），先关掉旧的，只留最新的一个
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A new dialog and a freshly inflated layout are built on every call.
			final CustomDialog customDialog = new CustomDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

			TextView titleView = (TextView) layout.findViewById(R.id.custom_dialog_title);
			// A null title hides the title view, but an empty string still shows it.
			if (title != null) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}

			TextView messageView = (TextView) layout.findViewById(R.id.custom_dialog_message);
			LinearLayout contentLayout = (LinearLayout) layout.findViewById(R.id.custom_dialog_content);
			// A custom view takes precedence over the message when both are set.
			if (contentView != null) {
				messageView.setVisibility(View.GONE);
				// A view can have only one parent, so it is detached from a previous dialog's
				// layout first; otherwise addView would throw IllegalStateException.
				if (contentView.getParent() != null) {
					((ViewGroup) contentView.getParent()).removeView(contentView);
				}
				contentLayout.addView(contentView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			} else if (message != null) {
				messageView.setText(message);
			} else {
				// With neither a content view nor a message, the whole content area is hidden.
				contentLayout.setVisibility(View.GONE);
			}

			Button backButton = (Button) layout.findViewById(R.id.custom_dialog_back_button);
			Button confirmButton = (Button) layout.findViewById(R.id.custom_dialog_confirm_button);
			View buttonDivider = layout.findViewById(R.id.custom_dialog_button_divider);
			if (backButtonText != null) {
				backButton.setText(backButtonText);
				if (bBackButtonColor) {
					backButton.setTextColor(context.getResources().getColor(R.color.custom_dialog_confirm_text));
				}
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A null listener makes the button do nothing, and the dialog stays open
						// because nothing here dismisses it.
						if (backButtonListener != null) {
							backButtonListener.onClick(customDialog, DialogInterface.BUTTON_NEGATIVE);
						}
					}
				});
			} else {
				backButton.setVisibility(View.GONE);
			}
			if (confirmButtonText != null) {
				confirmButton.setText(confirmButtonText);
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (confirmButtonListener != null) {
							confirmButtonListener.onClick(customDialog, DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
			} else {
				confirmButton.setVisibility(View.GONE);
			}
			// The divider is shown only when both buttons are visible.
			if (backButtonText == null || confirmButtonText == null) {
				buttonDivider.setVisibility(View.GONE);
			}
			// With no buttons the bar is hidden. If bForce is also true, the dialog can then be
			// closed only by code, such as the Builder's cancel().
			if (backButtonText == null && confirmButtonText == null) {
				layout.findViewById(R.id.custom_dialog_buttons).setVisibility(View.GONE);
			}

			// 宽度固定（custom_dialog_width），高度随内容
			customDialog.setContentView(layout, new ViewGroup.LayoutParams(
					context.getResources().getDimensionPixelSize(R.dimen.custom_dialog_width),
					ViewGroup.LayoutParams.WRAP_CONTENT));
			if (bForce) {
				customDialog.setCancelable(false);
				customDialog.setCanceledOnTouchOutside(false);
			}
			if (bWakeUp) {
				int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
				// The flags are added to the dialog window and, when the context is an Activity,
				// to that activity's window as well.
				customDialog.getWindow().addFlags(flags);
				if (context instanceof Activity) {
					((Activity) context).getWindow().addFlags(flags);
				}
			}
			// Stored before returning so that cancel() and the next create() act on this dialog.
			// create() does not show it; the caller does that.
			dialog = customDialog;
			return customDialog;
		}

		/**
		 * 关闭最近一次 create 的对话框（界面销毁时调用）
		 */
		public void cancel() {
			if (dialog != null) {
				// Uses cancel rather than dismiss, so an OnCancelListener set on the dialog is
				// notified.
				dialog.cancel();
			}
		}
	}
}
