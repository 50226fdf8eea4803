/*
 * Starts ModifySignaTureActitvity directly after the first parent signs in. It checks that a blank
 * signature is refused, then that a real one is stored in the account and returned with RESULT_OK
 * under the "sign" extra. The signature field is restored from a deep copy afterwards.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 个性签名（应用里没有入口，直接启动）：空的不收，提交的签名存到服务器并交回。 */
@RunWith(RobolectricTestRunner.class)
public class ModifySignaTureActitvityTest {

	@Test
	public void storesTheSignature() throws Exception {
		JsonObject user = Host.standIn().accounts.user(1001);
		JsonObject seed = user.deepCopy();
		try {
			Host.signIn("13800000001", "123456");
			Activity sign = Robolectric.buildActivity(ModifySignaTureActitvity.class).setup().get();
			EditText content = (EditText) sign.findViewById(R.id.person_sign_cotent);
			// Two spaces count as empty, so surrounding whitespace does not pass the check.
			content.setText("  ");
			sign.findViewById(R.id.action_right_layout).performClick();
			assertEquals("签名不能为空", ShadowToast.getTextOfLatestToast());

			content.setText("每天进步一点点");
			sign.findViewById(R.id.action_right_layout).performClick();
			// The activity finishes only once the server has stored the signature, hence the wait.
			assertTrue(Host.waitFor(sign::isFinishing));
			assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
			assertEquals("每天进步一点点", shadowOf(sign).getResultIntent().getStringExtra("sign"));
			assertEquals("每天进步一点点", user.get("signature").getAsString());
		} finally {
			user.add("signature", seed.get("signature"));
		}
	}
}
