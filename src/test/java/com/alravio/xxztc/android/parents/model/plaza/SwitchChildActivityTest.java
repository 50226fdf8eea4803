/*
 * Opens the switch-child screen from the me tab and checks the server's child list with its tick
 * mark. It switches the current child and sees the class tab title follow. It also deletes a child
 * by long press until only one is left. One test changes a seeded account and restores it in
 * finally. The other uses parent, which adds its own parent, class and children to the StandIn
 * state so that seeded classes keep their pupils. openChildren and rows are package-visible so
 * other tests can reuse them.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.custom.frament.FragmentTabHost;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIn;

/**
 * 我的→切换孩子：列表来自服务器，当前孩子打勾；点另一个孩子就切换，班级页标题跟着变；长按后删除一个孩子。
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchChildActivityTest {

	@Test
	public void aTapSwitchesTheChildAndTheClassTabFollows() throws Exception {
		StandIn standIn = Host.standIn();
		MainActivity main = Host.signIn("13800000001", "123456");
		// The seeded user record is kept so that its stuId can be checked and then restored for
		// other tests in finally.
		JsonObject user = standIn.accounts.user(1001);
		try {
			Activity children = openChildren(main);
			// 主页在孩子页打开时暂停，回来时恢复
			Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
			// Main is paused by hand as if the children screen covered it, and resumed below as it
			// would be on return.
			instrumentation.callActivityOnPause(main);
			ListView list = (ListView) children.findViewById(R.id.add_child_listview);
			// The tick is on 王小明, the child that is current at login.
			assertTrue(Host.waitFor(() -> rows(list).equals(Arrays.asList("✓王小明（三年级二班）", "王小红（五年级一班）"))));

			// Tapping the second row asks the server to make 王小红 (2002) the current child.
			list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
			// 服务器先记下，应用收到回复后才换当前孩子
			assertTrue(Host.waitFor(() -> ((CommonApplication) main.getApplication()).getDefaultUser().getUid() == 2002));
			// The server stores the choice as the parent's stuId.
			assertEquals(2002, user.get("stuId").getAsLong());
			assertEquals(Arrays.asList("王小明（三年级二班）", "✓王小红（五年级一班）"), rows(list));

			children.findViewById(R.id.action_left_layout).performClick();
			assertTrue(children.isFinishing());
			// Resuming main lets the class tab pick up the new child; the title is read after
			// switching to tab 0.
			instrumentation.callActivityOnResume(main);
			((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
			TextView title = (TextView) main.getSupportFragmentManager().findFragmentByTag("class").getView()
					.findViewById(R.id.action_center_text);
			assertTrue(Host.waitFor(() -> title.getText().toString().equals("王小红")));
		} finally {
			// Puts back the seeded child 2001 whatever happened above, because the StandIn state
			// is shared with other tests.
			user.addProperty("stuId", 2001);
		}
	}

	@Test
	public void aLongPressedChildIsDeletedAndTheCurrentChildMoves() throws Exception {
		StandIn standIn = Host.standIn();
		// A fresh parent 1094 with children 2094 and 2095 in class 1094, so deleting a child
		// touches no seeded data.
		JsonObject parent = parent(standIn, 1094, "13800000094", 2094, 2095);
		MainActivity main = Host.signIn("13800000094", "123456");
		Activity children = openChildren(main);
		ListView list = (ListView) children.findViewById(R.id.add_child_listview);
		// Two rows are expected, one for each child that parent added to the state.
		assertTrue(Host.waitFor(() -> rows(list).size() == 2));

		// The listener is called with a null view at position 0, which shows the delete marks.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		View first = list.getAdapter().getView(0, null, list);
		// The first row is built fresh from the adapter to read its delete mark after the long
		// press.
		assertEquals(View.VISIBLE, first.findViewById(R.id.bound_delete_child).getVisibility());
		first.findViewById(R.id.bound_delete_child).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button).performClick();
		// With 2094 deleted, only 小二 is left, and it carries the tick because the current child
		// moved to it.
		assertTrue(Host.waitFor(() -> rows(list).equals(Arrays.asList("✓小二（测试1094班）"))));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The server moved the parent's stuId to the remaining child, 2095.
		assertEquals(2095, parent.get("stuId").getAsLong());
		// The deleted student keeps its record but its parents list is now empty.
		assertEquals(new JsonArray(), student(standIn, 2094).getAsJsonArray("parents"));

		// 只剩一个孩子时不能再删
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// With one child left, the long press only shows this toast.
		assertEquals("至少要绑定一个孩子", ShadowToast.getTextOfLatestToast());
		// The mark stays INVISIBLE, so no delete can be started.
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.bound_delete_child).getVisibility());
	}

	/**
	 * A parent of the stand-in (password 123456) whose children sit in a class of their own (class
	 * and code named after the parent), so that other tests' classes keep their pupils.
	 */
	static JsonObject parent(StandIn standIn, long uid, String phone, long... stuIds) {
		// Adds a class whose id equals the parent's uid, e.g. uid 1094 gives "测试1094班" with code
		// "T1094". The first stuId becomes the current child. Students take names from the
		// two-entry names array by index, so more than two stuIds would overflow it, and none
		// would fail at stuIds[0].
		JsonObject clazz = new JsonObject();
		clazz.addProperty("classId", uid);
		clazz.addProperty("name", "测试" + uid + "班");
		clazz.addProperty("code", "T" + uid);
		standIn.state.getAsJsonArray("classes").add(clazz);
		JsonObject user = new JsonObject();
		user.addProperty("uid", uid);
		// The parent record is created with type 2.
		user.addProperty("type", 2);
		user.addProperty("name", "测试家长" + uid);
		user.addProperty("mobile", phone);
		user.addProperty("password", "14285bca89f1ad3426e0b3ffcfd88b2a");
		user.addProperty("stuId", stuIds[0]);
		standIn.state.getAsJsonArray("users").add(user);
		String[] names = {"小一", "小二"};
		for (int i = 0; i < stuIds.length; i++) {
			JsonObject student = new JsonObject();
			student.addProperty("uid", stuIds[i]);
			student.addProperty("name", names[i]);
			student.addProperty("classId", uid);
			JsonArray parents = new JsonArray();
			// Each new student lists only this parent, so deleting it from one parent empties its
			// parents list.
			parents.add(uid);
			student.add("parents", parents);
			standIn.state.getAsJsonArray("students").add(student);
		}
		// The user object itself is returned, so the caller sees stuId change when the server
		// edits it.
		return user;
	}

	/**
	 * From the me tab's "switch child" row to the children screen it opens, once the server's list
	 * (parent/children) has replaced the one kept since the login.
	 */
	static Activity openChildren(MainActivity main) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The me tab's rows exist only after tab 2 is selected, so the test waits before clicking.
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.plaza_fragment_me_change_child) != null));
		main.findViewById(R.id.plaza_fragment_me_change_child).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SwitchChildActivity.class.getName(), intent.getComponent().getClassName());
		// The first child object the application kept at login is remembered for the identity
		// check below.
		Object kept = ((CommonApplication) main.getApplication()).getChildren().get(0);
		Activity children = Robolectric.buildActivity(SwitchChildActivity.class, intent).setup().get();
		ListView list = (ListView) children.findViewById(R.id.add_child_listview);
		// Waits until the adapter's first item is a different object from the one kept at login,
		// which shows that the server's list has replaced it; the check is by identity, so an
		// equal copy still counts.
		assertTrue(Host.waitFor(() -> list.getAdapter().getItem(0) != kept));
		return children;
	}

	/** The rows as shown: a tick mark before the checked child, then the name and class. */
	static List<String> rows(ListView list) {
		// Each row is "✓" when the check image is VISIBLE and empty otherwise, followed by the
		// child's name and class, e.g. "✓小二（测试1094班）".
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add((row.findViewById(R.id.bound_check_image).getVisibility() == View.VISIBLE ? "✓" : "")
					+ ((TextView) row.findViewById(R.id.bound_child_text)).getText());
		}
		return rows;
	}

	/**
	 * Returns the first student with that uid, or null when none matches.
	 */
	private static JsonObject student(StandIn standIn, long uid) {
		for (com.google.gson.JsonElement student : standIn.state.getAsJsonArray("students")) {
			if (student.getAsJsonObject().get("uid").getAsLong() == uid) {
				return student.getAsJsonObject();
			}
		}
		return null;
	}
}
