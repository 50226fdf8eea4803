/*
 * Builds a CustomDialog the way the settings exit prompt does and checks that each button calls
 * only its own listener. Each call must pass the matching DialogInterface button constant and the
 * dialog itself.
 */
package com.alravio.xxztc.android.parents.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;

import com.alravio.xxztc.android.parents.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

	/**
	 * Each listener appends "kind which sameDialog", so one string shows which listener ran, with
	 * which button code, and whether it received this dialog.
	 */
	private final List<String> clicks = new ArrayList<String>();
	private CustomDialog dialog;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// 与设置页"退出"相同：标题、内容、取消和确定两个按钮
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("确定要退出吗？");
		builder.setBackButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				clicks.add("back " + which + " " + (d == dialog));
			}
		});
		builder.setConfirmButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				clicks.add("confirm " + which + " " + (d == dialog));
			}
		});
		// The field must be set from create() before any click, since the listeners compare their
		// argument against it.
		dialog = builder.create();
		dialog.show();
	}

	@Test
	public void eachButtonCallsOnlyItsOwnListener() {
		((Button) dialog.findViewById(R.id.custom_dialog_back_button)).performClick();
		assertEquals("[back " + DialogInterface.BUTTON_NEGATIVE + " true]", clicks.toString());
		// Cleared so the second check sees only the confirm click.
		clicks.clear();
		((Button) dialog.findViewById(R.id.custom_dialog_confirm_button)).performClick();
		assertEquals("[confirm " + DialogInterface.BUTTON_POSITIVE + " true]", clicks.toString());
	}
}
