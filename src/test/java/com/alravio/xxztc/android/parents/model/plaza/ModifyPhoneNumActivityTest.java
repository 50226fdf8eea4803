/*
 * Changes the second parent's mobile number through ModifyPhoneNumActivity. It requests an SMS
 * code for a new number and reads the code the server recorded. It then submits a wrong code and
 * checks that nothing changes, and finally submits the right one and checks both the profile
 * screen and the stored account. The finally block puts the original number back.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** 个人资料 → 手机：新号码收短信验证码，验证码错了不换，对了就换成新号码。改的是陈刚（1002），最后改回去。 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPhoneNumActivityTest {

	@Test
	public void changesThePhoneWithTheSmsCode() throws Exception {
		StandIn standIn = Host.standIn();
		JsonObject user = standIn.accounts.user(1002);
		try {
			Activity profile = PersonalInfoActivityTest.profile(Host.signIn("13800000002", "654321"));
			profile.findViewById(R.id.person_phone).performClick();
			// The request is kept so the phone screen's result can later be delivered to the
			// profile under that same intent.
			IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
			Activity phone = Robolectric.buildActivity(ModifyPhoneNumActivity.class, started.intent).setup().get();
			EditText number = (EditText) phone.findViewById(R.id.plaza_phone_verify_num);
			assertEquals("13800000002", number.getText().toString());

			number.setText("13800000022");
			phone.findViewById(R.id.plaza_phone_verify_send_code).performClick();
			assertTrue(Host.waitFor(() -> "验证码已发送至您的手机，请查收！".equals(ShadowToast.getTextOfLatestToast())));
			// smsCodes maps each number to the code issued for it, which is the code a user would
			// receive by SMS.
			String code = standIn.accounts.smsCodes.get("13800000022");

			EditText vcode = (EditText) phone.findViewById(R.id.plaza_fphone_verify_code);
			// This picks whichever of the two fixed codes differs from the issued one, so this
			// submission is always wrong.
			vcode.setText(code.equals("000000") ? "111111" : "000000");
			phone.findViewById(R.id.action_right_layout).performClick();
			assertTrue(Host.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
			// After the rejected code, the account still holds the old number.
			assertEquals("13800000002", user.get("mobile").getAsString());

			vcode.setText(code);
			phone.findViewById(R.id.action_right_layout).performClick();
			assertTrue(Host.waitFor(phone::isFinishing));
			// Separately built activities do not pass results to each other here, so the phone
			// screen's result code and intent are handed to the profile by hand.
			shadowOf(profile).receiveResult(started.intent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
			assertEquals("13800000022", ((TextView) profile.findViewById(R.id.person_phone_tv)).getText().toString());
			assertEquals("13800000022", user.get("mobile").getAsString());
		} finally {
			user.addProperty("mobile", "13800000002");
		}
	}
}
