/*
 * Presents the same comment, collect, share, private-letter and delete actions as a
 * bottom-anchored AlertDialog and reports the chosen action, with the constructor's collect state,
 * to the ISchoolNewsBottom listener passed in. The constructor only stores its arguments;
 * showCustomDialog builds and shows the dialog, so it must be called before anything appears, and
 * each further call builds a new dialog. Each click first closes the dialog and then notifies;
 * delete asks for confirmation in a separate dialog and notifies only on confirm.
 */
package com.alravio.xxztc.android.parents.model.school;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.interfaces.ISchoolNewsBottom;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.alravio.xxztc.android.parents.utils.Utils;

/**
 * 评论，收藏，分享底部弹窗
 */
public class SchoolNewsBottomWindowNew implements View.OnClickListener {
	/**
	 * Given once in the constructor; if it is null, clicks only close the dialog.
	 */
	private ISchoolNewsBottom picSelectedListener;

	public interface SelectedListener {
		public void onPicSelected(SelctType type, Boolean isCollect);
	}

	public enum SelctType {
		type_comment, type_collect, type_share, type_delete, type_privateLetter
	}

	private Context context;
	/**
	 * Unboxed in showCustomDialog; a null isPrivateInfo or status there is caught by its try
	 * block, but a null isCollect is not.
	 */
	private Boolean status, isPrivateInfo;// status为true时隐藏删除
	private Boolean isCollect;// 是否收藏
	/**
	 * Null until showCustomDialog runs, so onClick checks it before dismissing.
	 */
	private AlertDialog bottomDialog;

	public SchoolNewsBottomWindowNew(Boolean status, Boolean isPrivateInfo, Boolean isCollect, Context context, ISchoolNewsBottom listner) {
		this.status = status;
		this.isCollect = isCollect;
		this.isPrivateInfo = isPrivateInfo;
		this.context = context;
		this.picSelectedListener = listner;
	}

	@Override
	public void onClick(View v) {
		// Dismissing before dispatching means the sheet is gone before any callback runs or the
		// delete dialog appears.
		if (bottomDialog != null) {
			bottomDialog.dismiss();
		}
		switch (v.getId()) {

		// 评论
		case R.id.school_news_bottom_window_main_ll_comment:
			if (picSelectedListener != null)
				picSelectedListener.onPicSelected(SelctType.type_comment, isCollect);
			break;

		// 收藏
		case R.id.school_news_bottom_window_main_ll_collect:
			if (picSelectedListener != null)
				picSelectedListener.onPicSelected(SelctType.type_collect, isCollect);
			break;
		// 分享
		case R.id.school_news_bottom_window_main_ll_share:
			if (picSelectedListener != null)
				picSelectedListener.onPicSelected(SelctType.type_share, isCollect);
			break;
		// 私信 private letter
		case R.id.school_news_bottom_window_main_ll_private_letter:
			if (picSelectedListener != null)
				picSelectedListener.onPicSelected(SelctType.type_privateLetter, isCollect);
			break;

		// 删除
		case R.id.school_news_bottom_window_main_ll_delete:

			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("确定要删除此评论？");
			builder.setBackButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setConfirmButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (picSelectedListener != null)
						picSelectedListener.onPicSelected(SelctType.type_delete, isCollect);
				}
			});
			builder.create().show();

			break;
		// Cancel and the outer layout land here and only close the dialog.
		default:
			break;
		}
	}

	public void showCustomDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		bottomDialog = dialog.create();
		// Showing the dialog before its window content is replaced lets the dialog install its own
		// layout first, so the later window.setContentView is not overwritten.
		bottomDialog.show();
		bottomDialog.setCanceledOnTouchOutside(true);
		RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.school_news_bottom_window_main_new, null);

		bottomDialog.show();
		Window window = bottomDialog.getWindow();
		// Full screen width and a height of 180 dp, converted to pixels by Utils.dip2px.
		window.setLayout(Utils.getScreenWidth(context), Utils.dip2px(180.0F, context));
		window.setContentView(contentView);
		// Anchors the sheet to the bottom of the screen, with R.style.mystyle giving its enter and
		// exit animations.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);

		LinearLayout comment = (LinearLayout) contentView.findViewById(R.id.school_news_bottom_window_main_ll_comment);
		LinearLayout delete = (LinearLayout) contentView.findViewById(R.id.school_news_bottom_window_main_ll_delete);
		LinearLayout collect = (LinearLayout) contentView.findViewById(R.id.school_news_bottom_window_main_ll_collect);
		LinearLayout share = (LinearLayout) contentView.findViewById(R.id.school_news_bottom_window_main_ll_share);

		LinearLayout privateLetter = (LinearLayout) contentView.findViewById(R.id.school_news_bottom_window_main_ll_private_letter);

		ImageView collectIV = (ImageView) contentView.findViewById(R.id.school_news_bottom_window_main_iv_collect);
		Button cancel = (Button) contentView.findViewById(R.id.school_news_bottom_window_main_bt_cancel);
		RelativeLayout relativeLayout_rl = (RelativeLayout) contentView.findViewById(R.id.school_news_bottom_window_main_rl);

		if (isCollect) {
			collectIV.setBackgroundResource(R.drawable.school_news_details_common_bottom_column_collect_press);
		} else {
			collectIV.setBackgroundResource(R.drawable.school_news_details_common_bottom_column_collect_normal);
		}
		// An exception while applying visibility, such as unboxing a null flag, is printed and the
		// rows keep their layout defaults, and the click listeners below are still set.
		try {
			if (isPrivateInfo) {// 私信
				delete.setVisibility(View.VISIBLE);
				privateLetter.setVisibility(View.GONE);
			} else {
				delete.setVisibility(View.GONE);
				privateLetter.setVisibility(View.VISIBLE);
			}

			if (status) {// status=true时不显示删除
				delete.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		comment.setOnClickListener(this);
		collect.setOnClickListener(this);
		share.setOnClickListener(this);
		privateLetter.setOnClickListener(this);
		delete.setOnClickListener(this);
		cancel.setOnClickListener(this);
		relativeLayout_rl.setOnClickListener(this);
	}

}
