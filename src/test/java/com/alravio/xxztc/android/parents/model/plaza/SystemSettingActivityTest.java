/*
 * Opens the settings screen from the me tab and checks four things, one per test. The five push
 * switches show the server's config and write a tap back to it. Clearing the cache removes cached
 * files and ACache entries, yet the next start still logs in. The update check either reports the
 * latest version or offers the StandIn version record and its download. The about screen shows the
 * app version. Tests that change the shared StandIn state put the seed values back in finally.
 * openSettings is package-visible for reuse.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.Start;
import com.alravio.xxztc.android.parents.custom.frament.FragmentTabHost;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandIn;

/**
 * 我的→设置：五个推送开关来自服务器，点一下就存到服务器；清除缓存后仍保持登录；检查更新；关于页显示版本。
 */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingActivityTest {

	@Test
	public void theFivePushSwitchesComeFromTheServerAndATapStoresOne() throws Exception {
		// The config record is fetched before sign-in so that finally can restore it even if
		// opening the screen fails.
		JsonObject config = config(Host.standIn(), 1001);
		try {
			Activity setting = openSettings(Host.signIn("13800000001", "123456"));
			View homework = setting.findViewById(R.id.setting_class_work_push_image);
			View classMsg = setting.findViewById(R.id.setting_class_msg_push_image);
			// 服务器上1001关了作业推送（1），其余开着（0）
			assertTrue(Host.waitFor(() -> background(homework) == R.drawable.push_off));
			// The other four switches show push_on, the drawable for a stored 0.
			for (int id : new int[] {R.id.setting_class_msg_push_image, R.id.setting_class_mark_push_image,
					R.id.setting_private_msg_push_image, R.id.setting_push_image}) {
				assertEquals(R.drawable.push_on, background(setting.findViewById(id)));
			}

			// A tap changes the drawable at once; the server value follows later, so the server
			// check waits.
			classMsg.performClick();
			assertEquals(R.drawable.push_off, background(classMsg));
			// Turning class messages off stores pushOnClass as 1 on the server.
			assertTrue(Host.waitFor(() -> config.get("pushOnClass").getAsInt() == 1));
			homework.performClick();
			assertEquals(R.drawable.push_on, background(homework));
			assertTrue(Host.waitFor(() -> config.get("pushOnHomework").getAsInt() == 0));
		} finally {
			// Restores the seed values, class pushes on (0) and homework pushes off (1), so the
			// other tests see the seed.
			config.addProperty("pushOnClass", 0);
			config.addProperty("pushOnHomework", 1);
		}
	}

	@Test
	public void clearingTheCacheKeepsTheLogin() throws Exception {
		MainActivity main = Host.signIn("13800000001", "123456");
		Activity setting = openSettings(main);
		// A file in the cache directory and an ACache entry serve as things the clearing has to
		// remove.
		File cached = new File(setting.getCacheDir(), "image.tmp");
		assertTrue(cached.createNewFile());
		ACache.get(setting).put("clearme", "kept until cleared");

		setting.findViewById(R.id.setting_clear_cache).performClick();
		// Clearing asks for confirmation in a dialog; the cache is cleared only after the confirm
		// click.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button).performClick();
		assertTrue(Host.waitFor(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(cached.exists());
		assertNull(ACache.get(setting).getAsString("clearme"));

		// 下次启动仍自动登录进主页
		Activity login = Start.launch();
		// A null login field means Start.launch did not show the login form, because the login
		// survived the clearing.
		assertNull(login.findViewById(R.id.login_ID_et));
		// Polls the launched activity's started intents until one names MainActivity.
		assertTrue(Host.waitFor(() -> {
			Intent next = shadowOf(login).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
		}));
	}

	@Test
	public void checkingForUpdatesSaysLatestOrOffersTheNewVersion() throws Exception {
		MainActivity main = Host.signIn("13800000001", "123456");
		Activity setting = openSettings(main);
		// The condition never holds, so the call only lets time pass for the version reply to
		// arrive before the tip is read.
		Host.waitFor(() -> false, 500);
		// The tip next to the updater stays GONE while the server's version is not newer than the
		// app's.
		assertEquals(View.GONE, setting.findViewById(R.id.setting_tip).getVisibility());
		setting.findViewById(R.id.setting_updater).performClick();
		assertEquals("当前版本已经是最新版本", message(ShadowDialog.getLatestDialog()));

		JsonObject record = Host.standIn().state.getAsJsonObject("version");
		// The seeded version element is kept so that finally can put it back unchanged.
		JsonElement seed = record.get("version");
		try {
			// Raising the server's version to 9.0 makes the next settings screen find an update.
			record.addProperty("version", "9.0");
			// A new settings screen is opened because the version is checked when the screen
			// opens.
			Activity again = openSettings(main);
			assertTrue(Host.waitFor(() -> again.findViewById(R.id.setting_tip).getVisibility() == View.VISIBLE));
			again.findViewById(R.id.setting_updater).performClick();
			Dialog offer = ShadowDialog.getLatestDialog();
			// The offer joins the new version in brackets, a CRLF line break and the update's
			// description from the version record.
			assertEquals("发现新版本(9.0)，是否立即更新？\r\n修复已知问题", message(offer));
			offer.findViewById(R.id.custom_dialog_confirm_button).performClick();
			// Confirming starts an activity whose data is the download address from the version
			// record.
			assertEquals("http://download.school-app.example/parents.apk",
					shadowOf(again).getNextStartedActivity().getDataString());
		} finally {
			record.add("version", seed);
		}
	}

	@Test
	public void aboutShowsTheAppsVersion() throws Exception {
		Activity setting = openSettings(Host.signIn("13800000001", "123456"));
		setting.findViewById(R.id.setting_about).performClick();
		Intent intent = shadowOf(setting).getNextStartedActivity();
		// The about screen is built from the intent the settings row started.
		Activity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals("Version  1.0", ((TextView) about.findViewById(R.id.about_activity_tv_version)).getText().toString());
		assertEquals("010-12345678", ((TextView) about.findViewById(R.id.about_activity_tv_phone_number)).getText().toString());
	}

	/** From the me tab's settings row to the settings screen it opens. */
	static Activity openSettings(MainActivity main) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The settings row exists only after the me tab is selected, so the test waits before
		// clicking it.
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.plaza_fragment_me_setting) != null));
		main.findViewById(R.id.plaza_fragment_me_setting).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// A click that started nothing fails here, rather than inside buildActivity.
		assertNotNull(intent);
		return Robolectric.buildActivity(SystemSettingActivity.class, intent).setup().get();
	}

	private static int background(View view) {
		// Compares switches by the resource id their background drawable was created from, so the
		// tests can check against R.drawable ids.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static String message(Dialog dialog) {
		// Fails unless the latest dialog is a CustomDialog that is still showing, then returns its
		// message text.
		assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString();
	}

	/**
	 * Returns the first systemConfig entry with that uid, or null when none matches.
	 */
	private static JsonObject config(StandIn standIn, long uid) {
		for (JsonElement config : standIn.state.getAsJsonArray("systemConfig")) {
			if (config.getAsJsonObject().get("uid").getAsLong() == uid) {
				return config.getAsJsonObject();
			}
		}
		return null;
	}
}
