/*
 * End-to-end test of password recovery. It adds a user to Host.standIn()'s users array and goes
 * from the login screen to LoginForgetPwdActivity, then to ResetPwdActivity. Each child's result
 * code and intent are handed back to its parent with receiveResult, because separately built
 * activities don't receive results on their own. Correct codes are read from
 * standIn.accounts.smsCodes for the phone. dialogSays reads the latest dialog's
 * custom_dialog_message text and matches it only while that dialog is showing.
 */
package com.alravio.xxztc.android.parents.model.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.Start;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginForgetPwdActivityTest {

	/**
	 * 忘记密码：收短信验证码（也可接听语音验证码），输错的验证码在手机上就被拒；输对后设新密码，
	 * 服务器存下新密码，登录页用新密码自动登录进主页
	 */
	@Test
	public void anSmsOrVoiceCodeResetsThePasswordAndTheAppLogsInWithIt() throws Exception {
		String phone = "13800000091";
		StandIn standIn = Host.standIn();
		JsonObject user = new JsonObject();
		user.addProperty("uid", 1091);
		user.addProperty("type", 2);
		user.addProperty("name", "周敏");
		user.addProperty("mobile", phone);
		user.addProperty("password", "forgotten");
		// The user starts with the password forgotten, so a later login with newpass1 can only
		// succeed through the reset.
		standIn.state.getAsJsonArray("users").add(user);

		Activity login = Start.launch();
		login.findViewById(R.id.login_forget_tv).performClick();
		// The forget screen is opened for a result; later, that result is what carries the new
		// password back to the login screen.
		IntentForResult toForget = shadowOf(login).getNextStartedActivityForResult();
		Activity forget = Robolectric.buildActivity(LoginForgetPwdActivity.class, toForget.intent).setup().get();
		text(forget, R.id.login_forget_phone_num).setText(phone);
		forget.findViewById(R.id.login_forget_phone_send_code).performClick();
		assertTrue(Host.waitFor(() -> "验证码已发送至您的手机，请查收！".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(forget.findViewById(R.id.phone_activity_layout).isShown());
		forget.findViewById(R.id.phone_activity_layout).performClick();
		// Tapping phone_activity_layout requests a voice code, which is confirmed by a dialog
		// instead of a toast.
		assertTrue(Host.waitFor(() -> dialogSays("验证码将以语音电话告知您，请注意接听来电")));

		// 验证码是发给这个号码的：换成别的号码提交被拒
		text(forget, R.id.login_forget_phone_num).setText("13800000092");
		text(forget, R.id.login_forget_phone_code).setText(standIn.accounts.smsCodes.get(phone));
		forget.findViewById(R.id.login_forget_submit).performClick();
		assertEquals("请输入上一次验证码的手机号！！", ShadowToast.getTextOfLatestToast());
		// Neither refusal starts a screen for result, so the reset screen is never opened with a
		// mismatched number or code.
		assertNull(shadowOf(forget).getNextStartedActivityForResult());
		text(forget, R.id.login_forget_phone_num).setText(phone);
		text(forget, R.id.login_forget_phone_code).setText("12345");
		forget.findViewById(R.id.login_forget_submit).performClick();
		// The wrong code 12345 is asserted right after the click, without Host.waitFor, as with
		// the number mismatch above.
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(forget).getNextStartedActivityForResult());
		text(forget, R.id.login_forget_phone_code).setText(standIn.accounts.smsCodes.get(phone));
		forget.findViewById(R.id.login_forget_submit).performClick();
		IntentForResult toReset = shadowOf(forget).getNextStartedActivityForResult();
		Activity reset = Robolectric.buildActivity(ResetPwdActivity.class, toReset.intent).setup().get();
		text(reset, R.id.reset_news_pwd).setText("newpass1");
		text(reset, R.id.reset_confirm_pwd).setText("newpass1");
		reset.findViewById(R.id.reset_ok).performClick();
		// ResetPwdActivity finishes once newpass1 has been submitted; its result is then passed up
		// by hand.
		assertTrue(Host.waitFor(reset::isFinishing));

		shadowOf(forget).receiveResult(toReset.intent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
		// Receiving the reset result makes the forget screen finish too.
		assertTrue(forget.isFinishing());
		shadowOf(login).receiveResult(toForget.intent, shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
		// The returned result fills the login password field, and the login screen then starts
		// MainActivity without another click.
		assertEquals("newpass1", text(login, R.id.login_password_et).getText().toString());
		assertTrue(Host.waitFor(() -> {
			Intent next = shadowOf(login).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
		}));
	}

	private static EditText text(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	private static boolean dialogSays(String message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView view = dialog == null ? null : (TextView) dialog.findViewById(R.id.custom_dialog_message);
		return view != null && dialog.isShowing() && message.equals(view.getText().toString());
	}
}
