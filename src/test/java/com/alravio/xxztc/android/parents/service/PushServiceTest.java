/*
 * Checks two things: a push that reaches the app in the background becomes a notification, and
 * opening a push leads MainActivity to the screen for its type. The first test starts PushService
 * with the polling alarm's intent and waits for the notification. It then opens MainActivity with
 * the notification's content intent. started() drains the application's started-activity queue
 * until the wanted screen appears. The second test opens MainActivity directly with a PushInfoBean
 * extra for each table row.
 */
package com.alravio.xxztc.android.parents.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.bean.PushInfoBean;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.model.grade.ChatMsgActivity;
import com.alravio.xxztc.android.parents.model.grade.ClassInformationDetailActivity;
import com.alravio.xxztc.android.parents.model.school.SchoolNewsInformationDetailActivity;
import com.alravio.xxztc.android.parents.utils.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import standin.PushHub;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	@Test
	public void backgroundPushBecomesANotificationThatOpensTheNotice() throws Exception {
		StandIn standIn = Host.standIn();
		Host.signIn("13800000001", "123456");
		Application app = RuntimeEnvironment.getApplication();
		// 应用退到后台
		shadowOf(app.getSystemService(ActivityManager.class))
				.setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
		PushHub.Queued queued = standIn.push.queue("1001",
				"{\"aps\":{\"alert\":\"明天春游\"},\"info\":{\"type\":1,\"id\":501,\"child_id\":2001}}");
		// This is the value uploaded for account 1001 before the service runs, and it may be null;
		// after the service stops, a different value must have been uploaded.
		String before = standIn.push.uploaded.get(1001L);

		// 登录页开启的轮询闹钟启动推送服务
		Intent polling = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation)
				.getSavedIntent();
		// create() runs first, then startCommand with flags 0 and start id 1, delivering the
		// alarm's intent the way the system would.
		ServiceController<PushService> service = Robolectric.buildService(PushService.class, polling).create()
				.startCommand(0, 1);
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// The notification is posted under the id R.string.app_name, so it is looked up by that id
		// here and below.
		assertTrue(Host.waitFor(() -> shadowOf(notifications).getNotification(R.string.app_name) != null));
		// The service is stopped before the upload and confirmation checks, so those must hold
		// after it is destroyed.
		service.destroy();
		String uploaded = standIn.push.uploaded.get(1001L);
		assertNotNull(uploaded);
		assertTrue(!uploaded.equals(before));
		assertTrue(Host.waitFor(() -> standIn.push.confirmed.contains(queued.id)));

		Notification notification = shadowOf(notifications).getNotification(R.string.app_name);
		assertEquals("明天春游", shadowOf(notification).getContentText());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// MainActivity reads the push from this intent during setup; a type 1 push must lead it to
		// the notice screen with the push's id as feed_id.
		Robolectric.buildActivity(MainActivity.class, open).setup();
		Intent screen = started(ClassInformationDetailActivity.class.getName());
		assertEquals(501, screen.getIntExtra("feed_id", -1));
		assertTrue(screen.getBooleanExtra("isPush", false));
	}

	/** 等待应用启动这个界面，返回启动它的Intent（没有则为null） */
	private static Intent started(String className) {
		Intent[] found = new Intent[1];
		Host.waitFor(() -> {
			Intent next;
			// Each poll drains every started activity and keeps the last one of that class, so
			// screens started before it do not hide it.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(className)) {
					found[0] = next;
				}
			}
			return found[0] != null;
		});
		// waitFor's result is ignored; this assertion fails with the class name as its message
		// when no such screen was started.
		assertNotNull(className, found[0]);
		return found[0];
	}

	/** 通知打开主界面后，按推送类型打开的页面：私信先取发送人，别的孩子先切换孩子 */
	@Test
	public void openedPushOpensTheScreenOfItsType() throws Exception {
		StandIn standIn = Host.standIn();
		Host.signIn("13800000001", "123456");
		// Each row holds the push info JSON, the screen class expected, the extra to read and that
		// extra's expected value as text.
		String[][] table = {
				{"{\"type\":4,\"id\":3001}", ChatMsgActivity.class.getName(), "bean", "李秀英"},
				{"{\"type\":8,\"id\":701,\"child_id\":2002,\"class_id\":12}",
						SchoolNewsInformationDetailActivity.class.getName(), "feed_id", "701"},
		};
		try {
			for (String[] row : table) {
				Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
				// Going through GsonHelper builds the same kind of PushInfoBean a real push
				// carries, with a shared alert wrapped around each row's info.
				open.putExtra("pushbean", GsonHelper.json2Bean("{\"aps\":{\"alert\":\"新消息\"},\"info\":" + row[0] + "}",
						PushInfoBean.class));
				Robolectric.buildActivity(MainActivity.class, open).setup();
				Intent screen = started(row[1]);
				Object extra = screen.getExtras().get(row[2]);
				// A UserBean extra is compared by its name and any other extra by String.valueOf,
				// so the feed id 701 compares as "701".
				assertEquals(row[3], extra instanceof UserBean ? ((UserBean) extra).getName() : String.valueOf(extra));
				assertTrue(screen.getBooleanExtra("isPush", false));
			}
			// The type 8 push carried child_id 2002, so opening it must have switched the
			// account's current child.
			assertEquals(2002, standIn.accounts.user(1001).get("stuId").getAsLong());
		} finally {
			standIn.accounts.user(1001).addProperty("stuId", 2001);
		}
	}
}
