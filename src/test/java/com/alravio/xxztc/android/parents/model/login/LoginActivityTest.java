package com.alravio.xxztc.android.parents.model.login;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherStartsFromTheManifestAndShowsTheLoginForm() throws Exception {
		Activity activity = Start.launch();
		assertTrue(activity instanceof LoginActivity);
		for (int id : new int[]{R.id.login_ID_et, R.id.login_password_et, R.id.login_btn,
				R.id.login_forget_tv, R.id.login_register}) {
			assertTrue(activity.findViewById(id).isShown());
		}
	}
}
