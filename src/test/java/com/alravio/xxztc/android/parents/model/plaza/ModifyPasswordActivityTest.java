/*
 * Changes the second parent's password through ModifyPasswordActivity, then logs in from a fresh
 * start screen to show that the old password is refused and the new one is accepted. The account
 * object taken from the server state is edited in place by the app, so a deep copy taken first
 * supplies the original password that the finally block writes back.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.Start;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 个人资料 → 修改密码：之后新密码能登录，旧密码不能。改的是陈刚（1002），最后改回去。 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

	@Test
	public void theNewPasswordLogsInAndTheOldOneNoLonger() throws Exception {
		// user is the account object held by the server; deepCopy takes a snapshot that later
		// edits do not touch.
		JsonObject user = Host.standIn().accounts.user(1002);
		JsonObject seed = user.deepCopy();
		try {
			MainActivity main = Host.signIn("13800000002", "654321");
			Activity profile = PersonalInfoActivityTest.profile(main);
			profile.findViewById(R.id.person_change_password).performClick();
			Activity change = Robolectric.buildActivity(ModifyPasswordActivity.class,
					shadowOf(profile).getNextStartedActivity()).setup().get();
			((EditText) change.findViewById(R.id.et_old_password)).setText("654321");
			((EditText) change.findViewById(R.id.et_news_password)).setText("new7788");
			((EditText) change.findViewById(R.id.et_confirm_password)).setText("new7788");
			change.findViewById(R.id.action_right_layout).performClick();
			// The activity finishes only after the server accepts the change, so this waits on
			// isFinishing.
			assertTrue(Host.waitFor(change::isFinishing));
			assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

			// 在没有保存登录的手机上登录：旧密码被拒，新密码进主页
			ACache.get(main).remove("logonbean");
			Activity login = Start.launch();
			((EditText) login.findViewById(R.id.login_ID_et)).setText("13800000002");
			((EditText) login.findViewById(R.id.login_password_et)).setText("654321");
			login.findViewById(R.id.login_btn).performClick();
			assertTrue(Host.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
			// Because no activity was started, the failed login stays on the login screen.
			assertNull(shadowOf(login).getNextStartedActivity());
			// signIn with the new password must now succeed.
			Host.signIn("13800000002", "new7788");
		} finally {
			// Only the password is put back; nothing else in this account is changed.
			user.add("password", seed.get("password"));
		}
	}
}
