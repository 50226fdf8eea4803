/*
 * End-to-end registration test. It adds a class with code R0090 and walks LoginActivity to
 * RegisterActivity to RegisterVerifyPhoneActivity. It then reads the new parent back through
 * standIn.accounts and launches again to confirm the automatic login. Each screen is built from
 * the intent its parent started, and results are returned with receiveResult, innermost first, so
 * each parent finishes in turn. dialogSays and opensMain read the latest dialog and the next
 * started intent.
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
public class RegisterActivityTest {

	/**
	 * 注册：错误的班级校验码被拒（显示desc）；正确时进手机验证页，收短信验证码（也可接听语音验证码），
	 * 完成注册后进主页，服务器多了这位家长和他在该班的孩子，之后启动应用能用这个账号登录
	 */
	@Test
	public void aClassCodeAndAnSmsOrVoiceCodeRegisterTheParentWhoThenLogsIn() throws Exception {
		String phone = "13800000090";
		// 注册进本测试自己的班，别的测试看到的班级成员不变
		JsonObject clazz = new JsonObject();
		clazz.addProperty("classId", 90);
		clazz.addProperty("name", "测试注册班");
		clazz.addProperty("code", "R0090");
		// The class goes into the shared classes array before launch, so the server can resolve
		// R0090 when the form is submitted.
		Host.standIn().state.getAsJsonArray("classes").add(clazz);
		Activity login = Start.launch();
		login.findViewById(R.id.login_register).performClick();
		IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
		Activity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
		// mother_check_tv picks the mother role; the stored name is later expected to be the
		// child's name followed by 妈妈.
		register.findViewById(R.id.mother_check_tv).performClick();
		text(register, R.id.register_ID_et).setText(phone);
		text(register, R.id.register_password_et).setText("abc123");
		text(register, R.id.register_confirm_passwor_et).setText("abc123");
		text(register, R.id.register_code_num).setText("ZZZZZ");
		text(register, R.id.register_child_name_num).setText("李小华");
		register.findViewById(R.id.register_done).performClick();
		assertTrue(Host.waitFor(() -> "班级校验码不存在，请向老师确认".equals(ShadowToast.getTextOfLatestToast())));
		// With the unknown code ZZZZZ no verify screen is started, so the form stays open for the
		// retry with R0090.
		assertNull(shadowOf(register).getNextStartedActivityForResult());

		text(register, R.id.register_code_num).setText("R0090");
		register.findViewById(R.id.register_done).performClick();
		// A one-element array lets the lambda keep the intent it polled, because a lambda may
		// capture only effectively final locals and reading the intent removes it from the queue.
		IntentForResult[] toVerify = new IntentForResult[1];
		assertTrue(Host.waitFor(() -> (toVerify[0] = shadowOf(register).getNextStartedActivityForResult()) != null));
		Activity verify = Robolectric.buildActivity(RegisterVerifyPhoneActivity.class, toVerify[0].intent).setup().get();
		// The verify screen shows the phone number carried over from the register form.
		assertEquals(phone, ((TextView) verify.findViewById(R.id.phone_num)).getText().toString());
		verify.findViewById(R.id.phone_send_code).performClick();
		// After the code is sent, the verify screen's register_done button reads 完成注册, and that
		// label is what the test waits for.
		assertTrue(Host.waitFor(() -> "完成注册".equals(((TextView) verify.findViewById(R.id.register_done)).getText().toString())));
		assertTrue(verify.findViewById(R.id.phone_activity_layout).isShown());
		verify.findViewById(R.id.phone_activity_layout).performClick();
		assertTrue(Host.waitFor(() -> dialogSays("验证码将以语音电话告知您，请注意接听来电")));

		StandIn standIn = Host.standIn();
		// The code is the one the server stored for this phone in smsCodes.
		text(verify, R.id.phone_code).setText(standIn.accounts.smsCodes.get(phone));
		verify.findViewById(R.id.register_done).performClick();
		assertTrue(Host.waitFor(() -> opensMain(verify)));
		// Registration also logs the parent in, so the latest toast is 登录成功.
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The verify result goes to register first, then register's result goes to login, after
		// which both must be finishing.
		shadowOf(register).receiveResult(toVerify[0].intent, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
		shadowOf(login).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertTrue(register.isFinishing() && login.isFinishing());

		// The parent is looked up by mobile to get its uid, then read through userBean, which
		// carries the children array.
		JsonObject parent = standIn.accounts.userBean(standIn.accounts.byMobile(phone).get("uid").getAsLong());
		assertEquals("李小华妈妈", parent.get("name").getAsString());
		JsonObject child = parent.getAsJsonArray("children").get(0).getAsJsonObject();
		assertEquals("李小华", child.get("name").getAsString());
		assertEquals(90, child.get("classId").getAsInt());
		// The parent's stuId must equal the new child's uid.
		assertEquals(child.get("uid"), parent.get("stuId"));

		// A fresh launch with the saved account goes to MainActivity without touching the form.
		Activity again = Start.launch();
		assertTrue(Host.waitFor(() -> opensMain(again)));
	}

	private static EditText text(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	private static boolean dialogSays(String message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView view = dialog == null ? null : (TextView) dialog.findViewById(R.id.custom_dialog_message);
		return view != null && dialog.isShowing() && message.equals(view.getText().toString());
	}

	private static boolean opensMain(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
	}
}
