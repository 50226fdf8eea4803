/*
 * Offers comment, collect, share, private-letter and delete actions on a full-screen, transparent
 * popup and reports the chosen action, together with the collect state given at construction, to a
 * listener set through setPicSelectedListener. The constructor builds the view at once and uses
 * its three flags to choose which rows show. Delete asks for confirmation in a separate dialog
 * before notifying. Every click ends with dismiss(), so the popup closes whatever was tapped, and
 * with no listener set a tap only closes it.
 */
package com.alravio.xxztc.android.parents.model.school;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.utils.CustomDialog;

/**
 * 评论，收藏，分享底部弹窗
 */
public class SchoolNewsBottomWindow extends PopupWindow
	implements View.OnClickListener
{
	/**
	 * Stays null until setPicSelectedListener is called; each callback checks it first.
	 */
	private SelectedListener picSelectedListener;

	public interface SelectedListener
	{
		public void onPicSelected(SelctType type, Boolean isCollect);
	}

	public enum SelctType
	{
		type_comment, type_collect, type_share,type_delete,type_privateLetter
	}

	private Context context;
	/**
	 * These boxed Booleans are unboxed in initViews, so passing null makes the constructor throw a
	 * NullPointerException.
	 */
	private Boolean status,isPrivateInfo;//status为true时隐藏删除
	/**
	 * Only picks the collect icon and is passed back unchanged with each callback; the popup never
	 * toggles it.
	 */
	private Boolean isCollect;//是否收藏

	public SchoolNewsBottomWindow(Boolean status,Boolean isPrivateInfo ,Boolean isCollect, Context context) {
		this.status=status;
		this.isCollect=isCollect;
		this.isPrivateInfo=isPrivateInfo;
		this.context=context;
		initViews(context);
		
	}

	private void initViews(Context mContext)
	{
		View contentView = LayoutInflater.from(mContext).inflate(
			R.layout.school_news_bottom_window_main, null, true);

		LinearLayout comment = (LinearLayout) contentView
			.findViewById(R.id.school_news_bottom_window_main_ll_comment);
		LinearLayout delete = (LinearLayout) contentView
				.findViewById(R.id.school_news_bottom_window_main_ll_delete);
		LinearLayout collect = (LinearLayout) contentView
				.findViewById(R.id.school_news_bottom_window_main_ll_collect);
		LinearLayout share = (LinearLayout) contentView
				.findViewById(R.id.school_news_bottom_window_main_ll_share);
		
		LinearLayout privateLetter = (LinearLayout) contentView
				.findViewById(R.id.school_news_bottom_window_main_ll_private_letter);
		
		ImageView collectIV = (ImageView) contentView
				.findViewById(R.id.school_news_bottom_window_main_iv_collect);
		Button cancel = (Button) contentView
				.findViewById(R.id.school_news_bottom_window_main_bt_cancel);
		RelativeLayout relativeLayout_rl = (RelativeLayout) contentView
				.findViewById(R.id.school_news_bottom_window_main_rl);
		
		if(isCollect){
			collectIV.setBackgroundResource(R.drawable.school_news_details_common_bottom_column_collect_press);
		}else{
			collectIV.setBackgroundResource(R.drawable.school_news_details_common_bottom_column_collect_normal);
		}
		
		// Private-info mode shows delete and hides private letter; otherwise it is the reverse.
		if(isPrivateInfo){//私信
			delete.setVisibility(View.VISIBLE);
			privateLetter.setVisibility(View.GONE);
		}else{
			delete.setVisibility(View.GONE);
			privateLetter.setVisibility(View.VISIBLE);
		}
		
		
		// Applied after the private-info choice, so status wins: status true with isPrivateInfo
		// true hides both delete and private letter.
		if(status){//status=true时不显示删除
			delete.setVisibility(View.GONE);
		}

		
		comment.setOnClickListener(this);
		collect.setOnClickListener(this);
		share.setOnClickListener(this);
		privateLetter.setOnClickListener(this);
		delete.setOnClickListener(this);
		cancel.setOnClickListener(this);
		relativeLayout_rl.setOnClickListener(this);

		// Being focusable lets the popup take key input, such as back, instead of the window
		// beneath it.
		this.setFocusable(true);
		/* 设置弹出窗口特征 */
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new ColorDrawable(0));

		// 设置视图
		this.setContentView(contentView);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// A tap on the outer layout closes the popup without notifying the listener.
		case R.id.school_news_bottom_window_main_rl:
			dismiss();
			break;
		// 评论
		case R.id.school_news_bottom_window_main_ll_comment:
			if (picSelectedListener != null)
				picSelectedListener.onPicSelected(SelctType.type_comment,isCollect);
			break;
		// 删除
		case R.id.school_news_bottom_window_main_ll_delete:

			// The confirm dialog is built from the context given at construction; the listener
			// hears type_delete only on confirm, and cancel just closes the dialog.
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
						picSelectedListener.onPicSelected(SelctType.type_delete,isCollect);
				}
			});
			builder.create().show();

			
			break;
		// 收藏
		case R.id.school_news_bottom_window_main_ll_collect:
			if (picSelectedListener != null)
				picSelectedListener.onPicSelected(SelctType.type_collect,isCollect);
			break;
		// 分享
		case R.id.school_news_bottom_window_main_ll_share:
			if (picSelectedListener != null)
				picSelectedListener.onPicSelected(SelctType.type_share,isCollect);
			break;
		// 私信 private letter
		case R.id.school_news_bottom_window_main_ll_private_letter:
			if (picSelectedListener != null)
				picSelectedListener.onPicSelected(SelctType.type_privateLetter,isCollect);
			break;
		case R.id.school_news_bottom_window_main_bt_cancel:
			dismiss();
			break;
		default:
			break;
		}
		// Runs after every case, so the popup closes even while the delete dialog is still
		// showing.
		dismiss();
	}

	public void setPicSelectedListener(SelectedListener picSelectedListener)
	{
		this.picSelectedListener = picSelectedListener;
	}


}
