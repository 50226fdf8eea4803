/*
 * Signs in as the second parent, opens row 1 of the homework list and, from its details, starts
 * the feedback screen. It fills in the time taken through the wheel dialog, a difficulty, and a
 * review whose editor adds text, one picked photo and a one-second recording. After submitting, it
 * waits for the screen to finish and looks up the stored feedback by parent and item to compare
 * its fields and the uploaded bytes. Finally it brings the details screen back and checks the list
 * row. WorkFeedReviewActivityTest also uses record() and recorded().
 */
package com.alravio.xxztc.android.parents.model.grade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.time.WheelView;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.bean.MessageNFile;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.StandIn;

/**
 * 作业反馈：在作业详情点“反馈”，选完成用时和难易，写评语、加一张照片、录一段语音，提交；
 * 照片和语音先传到文件服务器，再交反馈。之后详情和列表都显示“已反馈”。
 */
@RunWith(RobolectricTestRunner.class)
public class WorkFeedbackDetailsActivityTest {

	@Test
	public void feedbackWithPhotoAndVoiceIsUploadedAndShownAsFedBack() throws Exception {
		StandIn standIn = Host.standIn();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Host.signIn("13800000002", "654321");
		ListView list = ClassWorkItemFragmentTest.homework(main, 3);
		ShadowActivity.IntentForResult opened = ClassWorkItemFragmentTest.open(main, list, 1);
		ActivityController<WorkDetailsActivity> controller = Robolectric.buildActivity(WorkDetailsActivity.class,
				opened.intent).setup();
		WorkDetailsActivity details = controller.get();
		assertTrue(Host.waitFor(() -> WorkDetailsActivityTest.texts(details).contains("朗读课文")));
		details.findViewById(R.id.class_work_details_main_feedback_bt).performClick();
		Intent toFeedback = shadowOf(details).getNextStartedActivity();
		// Paused and stopped here so that restart().resume() later takes the details screen
		// through a return to the foreground, as after leaving the feedback screen.
		controller.pause().stop();
		WorkFeedbackDetailsActivity feedback = Robolectric.buildActivity(WorkFeedbackDetailsActivity.class,
				toFeedback).setup().get();

		// 完成用时：滚轮选1小时15分钟
		feedback.findViewById(R.id.class_work_feedback_bt).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(1);
		((WheelView) picker.findViewById(R.id.minute)).setCurrentItem(15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The label is read only once the dialog has closed after the confirm click.
		assertTrue(Host.waitFor(() -> !picker.isShowing()));
		assertEquals("1小时15分钟", ((TextView) feedback.findViewById(R.id.class_work_feedback_tv)).getText().toString());
		// The third difficulty option is the one stored below as level 3.
		feedback.findViewById(R.id.evaluate_radiogroup_layout3).performClick();

		// 评语：文字、相册里的一张照片、按住说话录的语音
		feedback.findViewById(R.id.grade_work_feedback_relative_button).performClick();
		ShadowActivity.IntentForResult toEditor = shadowOf(feedback).getNextStartedActivityForResult();
		WorkFeedReviewActivity editor = Robolectric.buildActivity(WorkFeedReviewActivity.class, toEditor.intent)
				.setup().get();
		((EditText) editor.findViewById(R.id.class_work_feedback_addreview_content)).setText("读得很流利");
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png");
		photo.getParentFile().mkdirs();
		// The source path is relative, so the test has to run with the project directory as its
		// working directory.
		Files.copy(new File("stubs/files/homework.png").toPath(), photo.toPath());
		editor.findViewById(R.id.class_work_feedback_addreview_pic).performClick();
		ShadowActivity.IntentForResult toPictures = shadowOf(editor).getNextStartedActivityForResult();
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(photo.getPath());
		// Result code 20 with a path list under "imagePics" is what the picture chooser returns,
		// as ChoosePicActivityTest checks.
		shadowOf(editor).receiveResult(toPictures.intent, 20, new Intent().putExtra("imagePics", picked));
		record(editor, 1);
		editor.findViewById(R.id.action_right_layout).performClick();
		// Must run after the editor sends and before the feedback screen submits, so the voice
		// file exists when it is uploaded. The bytes it returns are compared with the uploaded
		// file later.
		byte[] voice = recorded(shadowOf(editor).getResultIntent());
		shadowOf(feedback).receiveResult(toEditor.intent, shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
		assertEquals("1''", ((TextView) feedback.findViewById(R.id.class_work_feedback_talk_timer)).getText().toString());

		feedback.findViewById(R.id.action_right_layout).performClick();
		// A larger timeout argument of 20000 covers both file uploads as well as the feedback
		// submission.
		assertTrue(Host.waitFor(feedback::isFinishing, 20000));
		JsonObject stored = stored(standIn, 1002, 613);
		assertEquals(75, stored.get("costTime").getAsInt());
		assertEquals(3, stored.get("level").getAsInt());
		assertEquals("读得很流利", stored.get("comment").getAsString());
		JsonArray files = stored.getAsJsonArray("files");
		// The first file must have type 1 and non-empty uploaded bytes. The second must have type
		// 2, time 1 for the one-second recording, and bytes equal to those written by recorded().
		assertEquals(1, files.get(0).getAsJsonObject().get("type").getAsInt());
		assertTrue(standIn.files.files.get(files.get(0).getAsJsonObject().get("fid").getAsString()).length > 0);
		assertEquals(2, files.get(1).getAsJsonObject().get("type").getAsInt());
		assertEquals(1, files.get(1).getAsJsonObject().get("time").getAsInt());
		assertArrayEquals(voice, standIn.files.files.get(files.get(1).getAsJsonObject().get("fid").getAsString()));

		// 回到详情：按钮变成“已反馈”；标题栏返回后列表里这一天也是“已反馈”
		controller.restart().resume();
		// Robolectric does not pass results between activities built separately, so after the back
		// click the details screen's result code is handed to main by hand.
		assertTrue(Host.waitFor(() -> WorkDetailsActivityTest.texts(details).contains("已反馈")));
		details.findViewById(R.id.action_left_layout).performClick();
		shadowOf(main).receiveResult(opened.intent, shadowOf(details).getResultCode(), null);
		// rows() gives one string per list row, and row 1 must end with its subject and the
		// fed-back label.
		assertTrue(ClassWorkItemFragmentTest.rows(list).get(1).endsWith("|英语|已反馈"));
	}

	/** 在评语页按住“按住 说话”录seconds秒再松开。 */
	static void record(WorkFeedReviewActivity editor, int seconds) throws Exception {
		// Switches the editor to voice input, then waits for the hold-to-talk button to be laid
		// out so that its window position is real.
		editor.findViewById(R.id.class_work_feedback_addreview_voice).performClick();
		View button = editor.findViewById(R.id.class_work_feedback_addreview_bottom_voice_layout_bt_voice);
		assertTrue(Host.waitFor(() -> button.getHeight() > 0));
		int[] at = new int[2];
		button.getLocationInWindow(at);
		// Touches go to the activity at one pixel inside the button's top-left corner, so they
		// reach it by hit-testing. The extra 100 ms makes the hold outlast the whole seconds asked
		// for: 1 second sleeps 1100 ms.
		touch(editor, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1);
		Thread.sleep(seconds * 1000 + 100);
		touch(editor, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1);
	}

	/** 模拟的录音机不写文件：在录音机该写的地方放一段录音。 */
	static byte[] recorded(Intent review) throws Exception {
		// The review result must carry a "voice" MessageNFile, and its URL is used as a local file
		// path for the fixed bytes read from the stubs folder.
		byte[] voice = Files.readAllBytes(new File("stubs/files/voice.amr").toPath());
		Files.write(new File(((MessageNFile) review.getSerializableExtra("voice")).getUrl()).toPath(), voice);
		return voice;
	}

	private static void touch(WorkFeedReviewActivity editor, int action, float x, float y) {
		// Down time, event time and meta state are all 0. recycle() returns the event to the pool
		// once it has been dispatched.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		editor.dispatchTouchEvent(event);
		event.recycle();
	}

	private static JsonObject stored(StandIn standIn, long parent, int item) {
		// The feedbacks are searched under the homework object's lock. The first entry matching
		// both parent and item is returned, and no match fails the test.
		synchronized (standIn.state.getAsJsonObject("homework")) {
			for (JsonElement element : standIn.state.getAsJsonObject("homework").getAsJsonArray("feedbacks")) {
				JsonObject feedback = element.getAsJsonObject();
				if (feedback.get("parent").getAsLong() == parent && feedback.get("item").getAsInt() == item) {
					return feedback;
				}
			}
		}
		throw new AssertionError("no feedback stored");
	}
}
