/*
 * Drives ContactsActivity under Robolectric and checks what the expandable contact list shows as
 * search text changes, as the selected child is switched, and as rows are tapped. openFromMe signs
 * in the first parent and captures the intent that the Me tab starts, so the screen opens with the
 * same extras the app would give it. rows flattens the adapter into "header plus count" and
 * "member name" strings, and tap clicks one flat position. Every position passed to tap is a flat
 * adapter position, so which contact it hits depends on which groups are expanded at that moment.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的 → 通讯录：老师一组、孩子班级的其他家长一组；按姓名、拼音或首字母搜索，匹配处标红；换孩子看那个孩子班级的联系人；
 * 点联系人打开个人资料；从班级页“发私信”打开时点联系人直接进聊天。
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

	@Test
	public void listsSearchesSwitchesChildAndOpensAContact() throws Exception {
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, openFromMe()).setup().get();
		ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.contacts_teacher_list);
		// Only the two group headers show at first because every group starts collapsed; the
		// number in parentheses is the group's member count.
		assertTrue(Host.waitFor(() -> rows(list).equals(Arrays.asList("老师联系人(2)", "三年级二班(1)"))));
		// Flat position 1 is the second header, so this expands that group and inserts its single
		// member after it.
		tap(list, 1);
		assertEquals(Arrays.asList("老师联系人(2)", "三年级二班(1)", "陈刚"), rows(list));

		// 首字母、全拼、汉字都能搜到，所有组展开，匹配的字标红
		EditText search = (EditText) contacts.findViewById(R.id.contacts_teacher_edit);
		// The assertion follows without waitFor, so filtering is expected to finish inside setText
		// itself.
		search.setText("zjg");
		// A filtered list shows each matching group already expanded with only its matching
		// members, and the header count drops to the number of matches, here from 2 to 1.
		assertEquals(Arrays.asList("老师联系人(1)", "赵建国"), rows(list));
		search.setText("chengang");
		assertEquals(Arrays.asList("三年级二班(1)", "陈刚"), rows(list));
		search.setText("建");
		assertEquals(Arrays.asList("老师联系人(1)", "赵建国"), rows(list));
		// Position 1 is the first member under the single matched header.
		Spanned name = (Spanned) ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.contatcs_list_item_name)).getText();
		ForegroundColorSpan red = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
		assertEquals(Color.RED, red.getForegroundColor());
		// The red span starts at index 1, where the typed character sits in the name, so only the
		// match is highlighted and not the whole name.
		assertEquals(1, name.getSpanStart(red));

		// 从搜索结果打开赵建国，回来清空搜索，列表仍是全部联系人
		tap(list, 1);
		Intent profile = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ContactsDetailActivity.class.getName(), profile.getComponent().getClassName());
		// The contact travels as a serialized UserBean under "bean"; uid 3002 ties this tap to the
		// teacher that was searched for.
		assertEquals(3002, ((UserBean) profile.getSerializableExtra("bean")).getUid());
		search.setText("");
		// With the search cleared, both groups are collapsed again, even though the second one was
		// expanded before the search.
		assertEquals(Arrays.asList("老师联系人(2)", "三年级二班(1)"), rows(list));

		// 换成王小红：五年级一班只有李秀英，没有别的家长
		contacts.findViewById(R.id.action_right_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView children = (ListView) dialog.findViewById(R.id.custom_dialog_list_listview);
		// Index 1 picks the second child; performItemClick needs a row view, so one is built from
		// the dialog's adapter.
		children.performItemClick(children.getAdapter().getView(1, null, children), 1, 1);
		// The other child's class has no other parents, so only the teacher group remains and its
		// count is 1; waitFor covers the reload of that child's contacts.
		assertTrue(Host.waitFor(() -> rows(list).equals(Arrays.asList("老师联系人(1)"))));
		assertEquals("王小红", ((TextView) contacts.findViewById(R.id.action_right_text)).getText().toString());
		// Expand the only group, then tap its only member at flat position 1.
		tap(list, 0);
		tap(list, 1);
		assertEquals(3001, ((UserBean) shadowOf(contacts).getNextStartedActivity().getSerializableExtra("bean")).getUid());
	}

	@Test
	public void aSearchTypedBeforeTheContactsArriveShowsTheirMatches() throws Exception {
		// 刚打开、通讯录还没回来时就输入
		ActivityController<ContactsActivity> opening = Robolectric.buildActivity(ContactsActivity.class, openFromMe())
				.create().start().resume();
		ContactsActivity contacts = opening.get();
		((EditText) contacts.findViewById(R.id.contacts_teacher_edit)).setText("zjg");
		// visible() finishes the lifecycle only after the search text is already set, so the
		// contacts arrive into a screen that is already filtering.
		opening.visible();
		ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.contacts_teacher_list);
		assertTrue(Host.waitFor(() -> rows(list).equals(Arrays.asList("老师联系人(1)", "赵建国"))));
		tap(list, 1);
		assertEquals(3002, ((UserBean) shadowOf(contacts).getNextStartedActivity().getSerializableExtra("bean")).getUid());
	}

	@Test
	public void fromTheClassTabATapOpensTheChat() throws Exception {
		// The second parent signs in; the class tab is then moved to its third page.
		MainActivity main = Host.signIn("13800000002", "654321");
		View tab = main.getSupportFragmentManager().findFragmentByTag("class").getView();
		((ViewPager) tab.findViewById(R.id.school_news_main_viewpager)).setCurrentItem(2);
		// On that page the right action opens the contact list for sending a private message.
		tab.findViewById(R.id.action_right_layout).performClick();
		// It is started for result, so ContactsActivity can hand back a result code to the class
		// tab.
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, open).setup().get();
		ExpandableListView list = (ExpandableListView) contacts.findViewById(R.id.contacts_teacher_list);
		assertTrue(Host.waitFor(() -> rows(list).equals(Arrays.asList("老师联系人(2)", "三年级二班(1)"))));
		tap(list, 1);
		// After the class group is expanded, flat position 2 is its first parent.
		tap(list, 2);
		// When opened from the class tab, a tap goes straight to ChatMsgActivity instead of the
		// profile screen.
		Intent chat = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ChatMsgActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("王芳", ((UserBean) chat.getSerializableExtra("bean")).getName());
		contacts.findViewById(R.id.action_left_layout).performClick();
		// Leaving through the back action sets result code 117 for the caller.
		assertEquals(117, shadowOf(contacts).getResultCode());
	}

	/** 我的 → 通讯录, as the first parent: the intent that opens it. */
	private static Intent openFromMe() throws Exception {
		// signIn returns the MainActivity; tab index 2 is the Me tab that holds the contacts row.
		MainActivity main = Host.signIn("13800000001", "123456");
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The Me fragment's views exist only once the tab switch is processed, hence the wait
		// before clicking.
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.plaza_fragment_me_contacts) != null));
		main.findViewById(R.id.plaza_fragment_me_contacts).performClick();
		// The recorded intent is returned rather than launched, so each test decides how far to
		// run the lifecycle.
		return shadowOf(main).getNextStartedActivity();
	}

	/** What the list shows: group headers with their counts, and the names of expanded groups. */
	private static List<String> rows(ExpandableListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// On an ExpandableListView, getAdapter gives the flattened adapter, so the count covers
		// headers plus the children of expanded groups.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView group = (TextView) row.findViewById(R.id.contatcts_list_group_item_text);
			TextView name = (TextView) row.findViewById(R.id.contatcs_list_item_name);
			// A row is treated as a header when it has the group text view; a row with neither
			// view is skipped.
			if (group != null) {
				// Header text and count text are joined with nothing between them, giving strings
				// such as a class name followed by "(1)".
				rows.add(group.getText() + ((TextView) row.findViewById(R.id.contatcts_list_group_item_num)).getText().toString());
			} else if (name != null) {
				rows.add(name.getText().toString());
			}
		}
		return rows;
	}

	private static void tap(ExpandableListView list, int position) {
		// The flat position is passed as both the position and the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Host.waitFor(() -> true);
	}
}
