/*
 * Opens row 0 of the first parent's homework list, which already has feedback, and follows its
 * feedback button to the read-only screen. It checks the screen's texts and waits for the voice
 * download. It then clicks the only grid photo and checks the preview intent's URL list.
 */
package com.alravio.xxztc.android.parents.model.grade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.utils.ImagePreviewActivitys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

/**
 * 已交的作业反馈：在作业详情点“已反馈”，看到自己写的用时、评语、照片和语音；语音自动下载，
 * 照片点开看大图。
 */
@RunWith(RobolectricTestRunner.class)
public class WorkFeedbackUserDetailsActivityTest {

	@Test
	public void showsTheSubmittedFeedback() throws Exception {
		// The return value is not kept, since nothing below reads server state.
		Host.standIn();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Host.signIn("13800000001", "123456");
		Intent opened = ClassWorkItemFragmentTest.open(main, ClassWorkItemFragmentTest.homework(main, 3), 0).intent;
		WorkDetailsActivity details = Robolectric.buildActivity(WorkDetailsActivity.class, opened).setup().get();
		assertTrue(Host.waitFor(() -> WorkDetailsActivityTest.texts(details).contains("已反馈")));
		details.findViewById(R.id.class_work_details_main_feedback_bt).performClick();
		Intent mine = shadowOf(details).getNextStartedActivity();
		// Row 0 already has feedback, so the button starts the read-only view rather than the
		// feedback editor.
		assertEquals(WorkFeedbackUserDetailsActivity.class.getName(), mine.getComponent().getClassName());

		WorkFeedbackUserDetailsActivity feedback = Robolectric.buildActivity(WorkFeedbackUserDetailsActivity.class,
				mine).setup().get();
		assertTrue(WorkDetailsActivityTest.texts(feedback).containsAll(Arrays.asList("王芳", "1小时15分钟",
				"孩子每天按时浇水，记录认真。", "1''")));
		// Waits for the full 1606 bytes rather than for the file to exist, so a partly written
		// download does not pass.
		assertTrue(Host.waitFor(() -> new File(Environment.getExternalStorageDirectory(), "alravio/voice.amr").length() == 1606));

		GridView photos = (GridView) feedback.findViewById(R.id.class_work_feedback_user_gradview);
		assertEquals(1, photos.getAdapter().getCount());
		// The cell is built from the adapter, and clicking its image starts the preview with the
		// photo list under "urls".
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.custom_gridview_pic_item_image).performClick();
		Intent preview = shadowOf(feedback).getNextStartedActivity();
		assertEquals(ImagePreviewActivitys.class.getName(), preview.getComponent().getClassName());
		assertEquals(Arrays.asList("http://files.school-app.example/file/homework.png"),
				preview.getStringArrayListExtra("urls"));
	}
}
