/*
 * Tests binding a second child from the switch-child screen. It reuses SwitchChildActivityTest's
 * parent, openChildren and rows helpers to seed parent 1095, open the list and read its rows. The
 * flow checks the empty-field toasts, then a rejected class code, then a correct one. The bound
 * screen's result is passed back to refresh the list, and the students array is scanned for the
 * new record.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandIn;

/**
 * 切换孩子页点“添加”：输入班级码和孩子姓名绑定另一个孩子，服务器把孩子加进班级码所指的班，列表多出这个孩子。
 */
@RunWith(RobolectricTestRunner.class)
public class BoundChildActivityTest {

	@Test
	public void aClassCodeAndANameBindAnotherChild() throws Exception {
		StandIn standIn = Host.standIn();
		// The later assertions expect this parent to start with one current child, 小一 in 测试1095班,
		// whose class code is T1095.
		SwitchChildActivityTest.parent(standIn, 1095, "13800000095", 2096);
		Activity children = SwitchChildActivityTest.openChildren(Host.signIn("13800000095", "123456"));
		ListView list = (ListView) children.findViewById(R.id.add_child_listview);
		children.findViewById(R.id.add_child_layout).performClick();
		IntentForResult toBound = shadowOf(children).getNextStartedActivityForResult();
		Activity bound = Robolectric.buildActivity(BoundChildActivity.class, toBound.intent).setup().get();
		EditText code = (EditText) bound.findViewById(R.id.bound_child_activity_code_edit);
		EditText name = (EditText) bound.findViewById(R.id.bound_child_activity_name_edit);

		// action_right_layout submits the form; the class code is checked before the child's name.
		bound.findViewById(R.id.action_right_layout).performClick();
		assertEquals("班级码不能为空", ShadowToast.getTextOfLatestToast());
		code.setText("ZZZZZ");
		bound.findViewById(R.id.action_right_layout).performClick();
		assertEquals("孩子姓名不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("小新");
		bound.findViewById(R.id.action_right_layout).performClick();
		// With both fields filled but the unknown code ZZZZZ, the test waits for the server's
		// message and the screen stays open.
		assertTrue(Host.waitFor(() -> "班级校验码不存在，请向老师确认".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(bound.isFinishing());

		code.setText("T1095");
		bound.findViewById(R.id.action_right_layout).performClick();
		assertTrue(Host.waitFor(bound::isFinishing));
		assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
		// The switch-child list only gains the new row after this result is delivered by hand.
		shadowOf(children).receiveResult(toBound.intent, shadowOf(bound).getResultCode(), shadowOf(bound).getResultIntent());
		// The new child comes after the current one, and only the current child carries the ✓
		// mark.
		assertEquals(Arrays.asList("✓小一（测试1095班）", "小新（测试1095班）"), SwitchChildActivityTest.rows(list));
		// stored is OR-ed over every student, so one matching record is enough: name 小新, classId
		// 1095 and parents exactly [1095].
		boolean stored = false;
		for (JsonElement student : standIn.state.getAsJsonArray("students")) {
			JsonObject child = student.getAsJsonObject();
			stored |= child.get("name").getAsString().equals("小新") && child.get("classId").getAsInt() == 1095
					&& child.getAsJsonArray("parents").toString().equals("[1095]");
		}
		assertTrue(stored);
	}
}
