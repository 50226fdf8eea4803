/*
 * Builds the share menu for school news as a new list on each call, holding a single SMS entry
 * labelled 短信 that uses the same drawable for both of its icon states.
 */
package com.alravio.xxztc.android.parents.model.school;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.ShareEnumParam;
import com.alravio.xxztc.android.parents.model.bean.ShareItem;

import java.util.ArrayList;

public class SchoolNewsShareData {

	/**
	 * 初始化分享列表
	 */
	public static ArrayList<ShareItem> getshareItems() {
		ArrayList<ShareItem> shareItems=new ArrayList<ShareItem>();

		ShareItem shareItem5=new ShareItem("短信", 
				R.drawable.share_message_noraml, R.drawable.share_message_noraml,ShareEnumParam.share_item_message);
		shareItems.add(shareItem5);
		return shareItems;
		
	}
}
