/*
 * Opens the private messages page from the class tab's indicator, then checks the conversation
 * list with its unread marks. It pulls to refresh after another parent sends a message and taps a
 * conversation to start a chat. It then deletes a conversation by long press, checking the server
 * record in StandIn afterwards. row, rows, tap and conversations are public or package-visible so
 * other tests can reuse them. Each one reads the list as "name|last message|•".
 */
package com.alravio.xxztc.android.parents.model.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.model.grade.ChatMsgActivity;
import com.alravio.xxztc.android.parents.model.grade.ChatMsgActivityTest;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * 班级页第三个子页“私信”：会话列表带未读红点，下拉刷新，点一行进聊天，长按删除会话。
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateMsgActivityTest {

	@Test
	public void listsConversationsRefreshesOpensAChatAndDeletesOne() throws Exception {
		StandIn standIn = Host.standIn();
		MainActivity main = Host.signIn("13800000001", "123456");
		// The list is found by clicking the third label of the class tab's indicator.
		ListView list = conversations(main);
		// The seed has an unread conversation with 赵建国, so its row ends with the "•" that rows
		// adds for a visible unread icon.
		assertTrue(Host.waitFor(() -> row(list, "赵建国") >= 0 && rows(list).get(row(list, "赵建国")).endsWith("|•")));

		// 下拉刷新：另一位家长刚发来的私信
		ChatMsgActivityTest.sendAs(1002, 1001, "周末一起去图书馆吗？");
		// The new message is stored on the server first, so only the pull to refresh can bring it
		// into the list.
		ChatMsgActivityTest.pull(list);
		assertTrue(Host.waitFor(() -> rows(list).contains("陈刚|周末一起去图书馆吗？|•")));

		// 点一行：和他的聊天打开，红点消失
		int chen = row(list, "陈刚");
		// row gives an index among conversation rows; tap adds the header count before clicking.
		tap(list, chen);
		// The chat is started for a result, so the intent is taken from that queue.
		Intent chat = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ChatMsgActivity.class.getName(), chat.getComponent().getClassName());
		// The chat gets the other parent as a UserBean under "bean"; 1002 is the sender of the
		// refreshed message.
		assertEquals(1002, ((UserBean) chat.getSerializableExtra("bean")).getUid());
		// After the tap, the same row has lost its unread mark, so the string ends with an empty
		// marker.
		assertEquals("陈刚|周末一起去图书馆吗？|", rows(list).get(chen));

		// 长按和赵建国的会话，删除
		ChatMsgActivityTest.longPress(list, row(list, "赵建国"), "删除");
		// The deleted conversation leaves the list while the one with 李秀英 stays, so the test knows
		// the list was reloaded rather than emptied.
		assertTrue(Host.waitFor(() -> row(list, "赵建国") < 0 && row(list, "李秀英") >= 0));
		assertEquals("会话删除成功", ShadowToast.getTextOfLatestToast());
		// The test reads the second entry of chats as the conversation with 赵建国.
		JsonObject zhaos = standIn.state.getAsJsonArray("chats").get(1).getAsJsonObject();
		// Deleting a conversation adds 1001 to the first message's deletedBy list; the message
		// stays on the server.
		assertTrue(zhaos.getAsJsonArray("messages").get(0).getAsJsonObject().getAsJsonArray("deletedBy")
				.contains(new JsonPrimitive(1001)));
	}

	/** Taps the row of the conversation list. */
	public static void tap(ListView list, int row) {
		// Adapter positions count the list's header views, but row indexes do not, e.g. with one
		// header, row 0 is position 1.
		int position = row + list.getHeaderViewsCount();
		// The view for the click is built fresh from the adapter, so a row that is not on screen
		// can still be tapped.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The row of the conversation with that name, or -1. */
	public static int row(ListView list, String name) {
		// Returns the first match in list order; a later conversation with the same name is never
		// found.
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			// The "|" after the name keeps a name from matching a longer name that begins with it.
			if (rows.get(i).startsWith(name + "|")) {
				return i;
			}
		}
		return -1;
	}

	/** The class tab's private messages page, opened by its label. */
	public static ListView conversations(MainActivity main) {
		// The class tab's fragment is tagged "class"; the first child of its indicator holds the
		// labels, and index 2 is the third one.
		View tab = main.getSupportFragmentManager().findFragmentByTag("class").getView();
		ViewGroup labels = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.school_news_main_indicator)).getChildAt(0);
		labels.getChildAt(2).performClick();
		// The outcome of the wait is not checked; if the page never appears, the method returns
		// null.
		Host.waitFor(() -> tab.findViewById(R.id.private_msg_activity_list) != null);
		return (ListView) tab.findViewById(R.id.private_msg_activity_list);
	}

	/** Each conversation as shown: name|last message|• when unread. */
	static List<String> rows(ListView list) {
		// Every adapter position is built, but rows without the name view, such as headers, are
		// skipped, so indexes count conversations only.
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.chat_record_list_name) != null) {
				rows.add(((TextView) row.findViewById(R.id.chat_record_list_name)).getText() + "|"
						+ ((TextView) row.findViewById(R.id.chat_record_list_content)).getText() + "|"
						+ (row.findViewById(R.id.school_news_item_main_adater_item_news_top_icon).getVisibility() == View.VISIBLE ? "•" : ""));
			}
		}
		return rows;
	}
}
