package com.alravio.xxztc.android.parents.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.Start;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.custom.frament.FragmentTabHost;
import com.alravio.xxztc.android.parents.model.login.LoginActivity;
import com.alravio.xxztc.android.parents.model.plaza.SystemSettingActivity;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.BeatService;
import com.alravio.xxztc.android.parents.utils.CustomDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void startSavesTheSplashForTheNextStartAndOffersANewerVersion() throws Exception {
		MainActivity main = Host.signIn("13800000001", "123456");
		ACache cache = ACache.get(main);
		// The image key appears in the ACache only after the start's requests finish, so the test
		// polls for it instead of reading at once.
		assertTrue(Host.waitFor(() -> cache.getAsString("loadingImage") != null));
		assertFalse("up to date: no update dialog", shows("发现新版本"));

		JsonObject record = Host.standIn().state.getAsJsonObject("version");
		JsonObject seed = record.deepCopy();
		record.addProperty("version", "9.0");
		try {
			// A new start after the version is raised; its splash is expected to be the
			// 72-pixel-wide image.
			Activity login = Start.launch();
			ImageView splash = (ImageView) login.findViewById(R.id.loading_image);
			assertTrue(Host.waitFor(() -> splash.getDrawable() != null));
			assertEquals(72, ((BitmapDrawable) splash.getDrawable()).getBitmap().getWidth());

			Intent next = nextMain(login);
			// The same intent builds MainActivity twice, once with the raised version and again
			// after forced is set, so each creation runs its own version check against the changed
			// record.
			Robolectric.buildActivity(MainActivity.class, next).setup();
			assertTrue(Host.waitFor(() -> shows("发现新版本(9.0)，是否立即更新？\r\n修复已知问题")));

			// With forced set to 1, the dialog's wording changes from asking to update now to
			// requiring it.
			record.addProperty("forced", 1);
			Robolectric.buildActivity(MainActivity.class, next).setup();
			assertTrue(Host.waitFor(() -> shows("发现新版本(9.0)，请立即更新")));
		} finally {
			// Restoring both fields keeps later tests on the seeded, up-to-date record.
			record.add("version", seed.get("version"));
			record.add("forced", seed.get("forced"));
		}
	}

	@Test
	public void heartbeatMarksTheTabsWithUnreadItems() throws Exception {
		MainActivity main = Host.signIn("13800000002", "654321");
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		View schoolTip = tip(tabs, "school");
		// The service is created and started by hand, and destroy in finally stops it even when a
		// wait fails.
		ServiceController<BeatService> beat = Robolectric.buildService(BeatService.class).create();
		try {
			beat.startCommand(0, 1);
			// 校园动态 has feeds that 1002 has not read
			assertTrue(Host.waitFor(() -> schoolTip.getVisibility() == View.VISIBLE));
			// the tab that shows carries no mark; opening the marked one clears it
			assertEquals(View.GONE, tip(tabs, "class").getVisibility());
			// Tab 1 holds the school fragment; opening it clears its own mark at once, with no
			// wait.
			tabs.setCurrentTab(1);
			assertEquals(View.GONE, schoolTip.getVisibility());
		} finally {
			beat.destroy();
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsCloses() throws Exception {
		MainActivity main = Host.signIn("13800000001", "123456");
		// The first press only shows the toast. The second press comes straight after, so it falls
		// within the time window and finishes the activity.
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void logoutFromTheSettingsDropsTheSessionAndShowsTheLogin() throws Exception {
		MainActivity main = Host.signIn("13800000001", "123456");
		String sid = ((CommonApplication) main.getApplication()).getLogonBean().getData().getSid();
		assertNotNull(Host.standIn().sessions.get(sid));
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(2);
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.plaza_fragment_me_setting) != null));
		main.findViewById(R.id.plaza_fragment_me_setting).performClick();
		Intent settingIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(SystemSettingActivity.class.getName(), settingIntent.getComponent().getClassName());
		SystemSettingActivity setting = Robolectric.buildActivity(SystemSettingActivity.class, settingIntent)
				.setup().get();
		setting.findViewById(R.id.setting_exit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.custom_dialog_confirm_button).performClick();

		Intent[] landing = new Intent[1];
		// The assignment inside the lambda keeps the started intent, because
		// getNextStartedActivity hands out each one only once.
		assertTrue(Host.waitFor(() -> (landing[0] = shadowOf(setting).getNextStartedActivity()) != null));
		assertNull(Host.standIn().sessions.get(sid));
		assertNull(ACache.get(setting).getAsObject("logonbean"));
		// The intent that settings starts opens a MainActivity that finishes at once and starts
		// the login screen.
		MainActivity closing = Robolectric.buildActivity(MainActivity.class, landing[0]).setup().get();
		assertTrue(closing.isFinishing());
		Intent loginIntent = shadowOf(closing).getNextStartedActivity();
		Activity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		assertTrue(login.findViewById(R.id.login_ID_et).isShown());
	}

	/** Whether a dialog shows whose message starts with the text. */
	private static boolean shows(String start) {
		// Goes over every dialog shown so far, not just the latest, and counts only CustomDialogs
		// that are still showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof CustomDialog && dialog.isShowing() && ((TextView) dialog
					.findViewById(R.id.custom_dialog_message)).getText().toString().startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	/** The red mark of a tab's indicator. */
	private static View tip(FragmentTabHost tabs, String tag) {
		// Reaches the mark through two shadows: the tab host's spec for the tag, then that spec's
		// indicator view.
		return shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView().findViewById(R.id.new_msg_tip);
	}

	private static Intent nextMain(Activity login) {
		Intent[] main = new Intent[1];
		// Drains started activities until one targets MainActivity, and skips intents for other
		// screens.
		assertTrue(Host.waitFor(() -> {
			Intent next = shadowOf(login).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
				main[0] = next;
			}
			return main[0] != null;
		}));
		return main[0];
	}
}
