/*
 * Drives two popups inside a bare FragmentActivity and records what each one reports into one
 * shared list, which is cleared between parts. The share panel is reached through Robolectric's
 * latest dialog, because constructing SharePopWindow shows it. The comment sheet is shown
 * explicitly with showAtLocation before each tap. The checks cover which entries are hidden for
 * each flag set, that every tap closes the popup, and that delete reports only after the confirm
 * dialog's button.
 */
package com.alravio.xxztc.android.parents.custom.popview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.ShareEnumParam;
import com.alravio.xxztc.android.parents.model.bean.ShareItem;
import com.alravio.xxztc.android.parents.model.school.SchoolNewsBottomWindow;
import com.alravio.xxztc.android.parents.model.school.SchoolNewsShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 没有界面用到的两个弹窗：分享面板（只有“短信”一项）和评论底部弹窗（回复、收藏、分享、删除要先确认、私信）。
 */
@RunWith(RobolectricTestRunner.class)
public class SharePopWindowTest {

	@Test
	public void theShareAndCommentPopupsReportWhatIsTapped() {
		FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		List<Object> picked = new ArrayList<Object>();

		// 分享面板：点“短信”关掉面板并报出短信分享
		SharePopWindow share = new SharePopWindow(screen, SchoolNewsShareData.getshareItems());
		share.setItemSelectedListener(item -> picked.add(item));
		// This works only because the constructor above showed a dialog, so the latest one is that
		// panel.
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) dialog.findViewById(R.id.share_popup_gridview);
		// The adapter builds the first cell directly, so its item name can be read and the same
		// cell passed to performItemClick at position 0.
		View sms = grid.getAdapter().getView(0, null, grid);
		assertEquals("短信", ((TextView) sms.findViewById(R.id.share_popup_item_name)).getText().toString());
		grid.performItemClick(sms, 0, 0);
		assertFalse(dialog.isShowing());
		assertEquals(ShareEnumParam.share_item_message, ((ShareItem) picked.get(0)).getItemId());
		// A second panel is opened so that cancel is checked on a fresh dialog; the list staying
		// at one entry shows that cancel reports nothing.
		new SharePopWindow(screen, SchoolNewsShareData.getshareItems());
		ShadowDialog.getLatestDialog().findViewById(R.id.share_popup_bt_cancel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, picked.size());

		// 别人的评论：没有删除，有私信；每一项报出自己的名字
		picked.clear();
		// With these three flags the sheet hides delete and shows the private letter entry, as the
		// asserts below check.
		SchoolNewsBottomWindow others = new SchoolNewsBottomWindow(false, false, true, screen);
		others.setPicSelectedListener((type, isCollect) -> picked.add(type + ":" + isCollect));
		others.showAtLocation(screen.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		View sheet = others.getContentView();
		assertEquals(View.GONE, sheet.findViewById(R.id.school_news_bottom_window_main_ll_delete).getVisibility());
		int[] items = {R.id.school_news_bottom_window_main_ll_comment, R.id.school_news_bottom_window_main_ll_collect,
				R.id.school_news_bottom_window_main_ll_share, R.id.school_news_bottom_window_main_ll_private_letter};
		for (int item : items) {
			// Each tap dismisses the sheet, so it is shown again before every item.
			others.showAtLocation(screen.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			sheet.findViewById(item).performClick();
			assertFalse(others.isShowing());
		}
		// The four entries are in tap order, and the second value the listener receives is true
		// for each of them with these flags.
		assertEquals("[type_comment:true, type_collect:true, type_share:true, type_privateLetter:true]", picked.toString());

		// 自己的评论：有删除、没有私信，删除先确认
		picked.clear();
		SchoolNewsBottomWindow own = new SchoolNewsBottomWindow(false, true, false, screen);
		own.setPicSelectedListener((type, isCollect) -> picked.add(type));
		own.showAtLocation(screen.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		assertEquals(View.GONE, own.getContentView().findViewById(R.id.school_news_bottom_window_main_ll_private_letter).getVisibility());
		// Delete does not report directly; it opens a confirm dialog, so the list stays empty
		// until that dialog's confirm button is pressed.
		own.getContentView().findViewById(R.id.school_news_bottom_window_main_ll_delete).performClick();
		assertTrue(picked.isEmpty());
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button).performClick();
		assertEquals(SchoolNewsBottomWindow.SelctType.type_delete, picked.get(0));
	}
}
