package com.alravio.xxztc.android.parents.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.grade.WorkDetailsActivity;
import com.alravio.xxztc.android.parents.service.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PushDialogActivityTest {

	@Test
	public void foregroundPushForTheOtherChildSwitchesAndOpensTheHomework() throws Exception {
		StandIn standIn = Host.standIn();
		try {
			Host.signIn("13800000001", "123456");
			Application app = RuntimeEnvironment.getApplication();
			// 另一个孩子（王小红）的作业推送，应用在前台
			standIn.push.queue("1001",
					"{\"aps\":{\"alert\":\"王小红有新作业\"},\"info\":{\"type\":2,\"id\":601,\"child_id\":2002,\"time\":1700000000}}");
			// Queuing the push makes the app start PushService. The service is then built by hand
			// from that intent, because Robolectric does not run started services by itself.
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(PushService.class.getName(), started.getComponent().getClassName());
			ServiceController<PushService> service = Robolectric.buildService(PushService.class, started).create()
					.startCommand(0, 1);
			Intent dialog = started(PushDialogActivity.class.getName());
			// The service is destroyed once the dialog intent has been captured.
			service.destroy();

			PushDialogActivity activity = Robolectric.buildActivity(PushDialogActivity.class, dialog).setup().get();
			Dialog shown = ShadowDialog.getLatestDialog();
			assertEquals("王小红有新作业",
					((TextView) shown.findViewById(R.id.custom_dialog_message)).getText().toString());
			shown.findViewById(R.id.custom_dialog_confirm_button).performClick();
			Intent screen = started(WorkDetailsActivity.class.getName());
			assertEquals(601, screen.getIntExtra("homework_id", -1));
			assertTrue(screen.getBooleanExtra("isPush", false));
			assertEquals(2002, standIn.accounts.user(1001).get("stuId").getAsLong());
			assertTrue(activity.isFinishing());
		} finally {
			standIn.accounts.user(1001).addProperty("stuId", 2001);
		}
	}

	private static Intent started(String className) {
		Intent[] found = new Intent[1];
		Host.waitFor(() -> {
			Intent next;
			// Each check drains every activity started since the last one; intents for other
			// classes are dropped, and a later match replaces an earlier one.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(className)) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		assertNotNull(className, found[0]);
		return found[0];
	}
}
