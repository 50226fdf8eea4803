/*
 * Signs in as 13800000001, starts ChangeSexActivity with the extra sex=女, taps the man option, and
 * checks the result code, the result extra and the gender stored for user 1001. seed is a deep
 * copy of that user taken before the change, and the finally block writes its gender back, so the
 * shared user keeps its original value even when an assertion fails.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 修改性别（应用里没有入口，按它读的附加数据启动）：勾着当前的性别，点另一个就存到服务器。 */
@RunWith(RobolectricTestRunner.class)
public class ChangeSexActivityTest {

	@Test
	public void storesTheChosenGender() throws Exception {
		JsonObject user = Host.standIn().accounts.user(1001);
		JsonObject seed = user.deepCopy();
		try {
			Host.signIn("13800000001", "123456");
			Activity sex = Robolectric.buildActivity(ChangeSexActivity.class,
					new Intent().putExtra("sex", "女")).setup().get();
			// The current value 女 shows the woman check mark and hides the man one with INVISIBLE.
			assertEquals(View.VISIBLE, sex.findViewById(R.id.change_sex_woman_check).getVisibility());
			assertEquals(View.INVISIBLE, sex.findViewById(R.id.change_sex_man_check).getVisibility());
			sex.findViewById(R.id.change_sex_man).performClick();
			assertTrue(Host.waitFor(sex::isFinishing));
			assertEquals(100, shadowOf(sex).getResultCode());
			// Choosing man gives gender 0, both in the result extra and in the stored user record.
			assertEquals(0, shadowOf(sex).getResultIntent().getIntExtra("sex", -1));
			assertEquals(0, user.get("gender").getAsInt());
		} finally {
			user.add("gender", seed.get("gender"));
		}
	}
}
