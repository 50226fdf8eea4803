/*
 * Walks from the second parent's Me tab through the contact list into ContactsDetailActivity,
 * checks the profile fields, and follows "send message" into ChatMsgActivity to check that a draft
 * survives a full teardown. It then turns off the contact's direct messages in the server state
 * and checks that a freshly built profile hides the send button. The same profile intent is
 * reused, so both detail screens load the same contact. The account change is made under the lock
 * on standIn.state and undone in finally, so the seeded account is back for later tests.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.frament.FragmentTabHost;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.model.grade.ChatMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandIn;

/** 通讯录 → 李秀英的个人资料：姓名、简介、学校、班级；“发消息”打开和她的聊天，还没有消息时草稿也留着。 */
@RunWith(RobolectricTestRunner.class)
public class ContactsDetailActivityTest {

	@Test
	public void showsTheProfileAndSendsAMessage() throws Exception {
		MainActivity main = Host.signIn("13800000002", "654321");
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.plaza_fragment_me_contacts) != null));
		main.findViewById(R.id.plaza_fragment_me_contacts).performClick();
		Activity contacts = Robolectric.buildActivity(ContactsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.contacts_teacher_list);
		// A count of 2 means both group headers have arrived, with both groups still collapsed.
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 2));
		// With a null view, this expands group 0; the next call then taps that group's first
		// member at flat position 1.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		Intent toProfile = shadowOf(contacts).getNextStartedActivity();
		Activity profile = Robolectric.buildActivity(ContactsDetailActivity.class, toProfile).setup().get();

		View send = profile.findViewById(R.id.contacts_detail_message_button);
		// The send button is waited on because it becomes visible only after the profile has
		// loaded; the text checks below rely on that same load.
		assertTrue(Host.waitFor(() -> send.getVisibility() == View.VISIBLE));
		assertEquals("李秀英", text(profile, R.id.contacts_detail_name));
		assertEquals("班主任，教语文", text(profile, R.id.contacts_detail_remars));
		assertEquals("阳光小学", text(profile, R.id.contacts_school_name));
		assertEquals("三年级二班", text(profile, R.id.contacts_class_name));
		send.performClick();
		Intent chat = shadowOf(profile).getNextStartedActivity();
		assertEquals(ChatMsgActivity.class.getName(), chat.getComponent().getClassName());
		// uid 3001 shows the chat is for the contact whose profile was opened.
		assertEquals(3001, ((UserBean) chat.getSerializableExtra("bean")).getUid());

		// 还没有消息的聊天：没发出的草稿下次打开还在
		ActivityController<ChatMsgActivity> first = Robolectric.buildActivity(ChatMsgActivity.class, chat).setup();
		((EditText) first.get().findViewById(R.id.class_msg_chat_bottom_message_edit)).setText("李老师好");
		// The screen is left through the back action and then destroyed, so the draft must outlive
		// the whole activity.
		first.get().findViewById(R.id.action_left_layout).performClick();
		first.pause().stop().destroy();
		// A new activity built from the same intent opens the same chat and must read the kept
		// draft.
		ChatMsgActivity again = Robolectric.buildActivity(ChatMsgActivity.class, chat).setup().get();
		assertEquals("李老师好", ((EditText) again.findViewById(R.id.class_msg_chat_bottom_message_edit)).getText().toString());

		// 老师关了私信：资料页不显示发消息
		StandIn standIn = Host.standIn();
		// The account is edited while holding the lock on standIn.state, the same lock the restore
		// below takes.
		synchronized (standIn.state) {
			// A directMessage value of 0 marks this contact as not taking private messages.
			standIn.accounts.user(3001).addProperty("directMessage", 0);
		}
		try {
			Activity closed = Robolectric.buildActivity(ContactsDetailActivity.class, toProfile).setup().get();
			// Waiting for the remarks shows the profile reply has been applied, so the GONE
			// checked next reflects the setting and not just the initial layout.
			assertTrue(Host.waitFor(() -> text(closed, R.id.contacts_detail_remars).equals("班主任，教语文")));
			assertEquals(View.GONE, closed.findViewById(R.id.contacts_detail_message_button).getVisibility());
		} finally {
			synchronized (standIn.state) {
				// Removing the property puts the account back to its seeded form.
				standIn.accounts.user(3001).remove("directMessage");
			}
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
