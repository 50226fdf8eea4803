/*
 * Robolectric tests of the login screen that Start.launch() opens. One test checks that the
 * launched activity is LoginActivity with its fields, button and links shown. A second drives the
 * empty-field checks and a wrong password. A third logs in once, then launches again to reach the
 * splash and automatic login. opensMain reads the next started intent from the activity's shadow,
 * and Robolectric removes that intent from its queue when it is read, so each check sees a given
 * start only once.
 */
package com.alravio.xxztc.android.parents.model.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.Start;
import com.alravio.xxztc.android.parents.model.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherStartsFromTheManifestAndShowsTheLoginForm() throws Exception {
		Activity activity = Start.launch();
		assertTrue(activity instanceof LoginActivity);
		// Every id in this array, the two fields, the button and both links, must be on screen,
		// not just present in the layout.
		for (int id : new int[]{R.id.login_ID_et, R.id.login_password_et, R.id.login_btn,
				R.id.login_forget_tv, R.id.login_register}) {
			assertTrue(activity.findViewById(id).isShown());
		}
	}

	/** 空账号、空密码各有提示；密码错误显示服务器的desc，表单保留所填内容，不进主页 */
	@Test
	public void emptyFieldsWarnAndAWrongPasswordShowsTheDescAndKeepsTheForm() throws Exception {
		Activity login = Start.launch();
		// With both fields empty the account toast comes first, and the password toast appears
		// only once an account is filled in, so the account is checked before the password.
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		text(login, R.id.login_ID_et).setText("13800000001");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		text(login, R.id.login_password_et).setText("000000");
		// This toast is awaited with Host.waitFor, unlike the two empty-field toasts, which are
		// asserted straight after the click.
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(Host.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("13800000001", text(login, R.id.login_ID_et).getText().toString());
		assertEquals("000000", text(login, R.id.login_password_et).getText().toString());
		assertTrue(login.findViewById(R.id.login_btn).isShown());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** 登录成功过一次后，再启动应用显示启动图（没有下载的图时用默认图），自动登录进入主页 */
	@Test
	public void aSavedLoginShowsTheSplashAndOpensTheMainScreen() throws Exception {
		Activity login = Start.launch();
		text(login, R.id.login_ID_et).setText("13800000002");
		text(login, R.id.login_password_et).setText("654321");
		login.findViewById(R.id.login_btn).performClick();
		// The first login with 13800000002 must reach MainActivity before the second launch, which
		// relies on that saved login.
		assertTrue(Host.waitFor(() -> opensMain(login)));

		Activity again = Start.launch();
		ImageView splash = (ImageView) again.findViewById(R.id.loading_image);
		assertTrue(splash.isShown());
		// The splash background must be built from R.drawable.login_viewpage.
		assertEquals(R.drawable.login_viewpage, shadowOf(splash.getBackground()).getCreatedFromResId());
		// The second launch has no login_btn in its layout, so the form is not shown at all.
		assertNull(again.findViewById(R.id.login_btn));
		assertTrue(Host.waitFor(() -> opensMain(again)));
		// After starting MainActivity, the splash activity finishes itself.
		assertTrue(again.isFinishing());
	}

	private static EditText text(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	private static boolean opensMain(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
	}
}
