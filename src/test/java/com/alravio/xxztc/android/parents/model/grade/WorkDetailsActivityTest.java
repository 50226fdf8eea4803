/*
 * Opens homework details from row 2 of the homework list and checks the texts shown for the day's
 * items. It taps the attachment, runs the download service by hand, and waits until the server
 * state records the download, the file sits under the parent's folder and the label switches to
 * opening it. A second details screen is then built from a push-style intent that carries only the
 * homework id. texts() walks the whole window, expanding ListViews through their adapters, and
 * other tests in this package use it too.
 */
package com.alravio.xxztc.android.parents.model.grade;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.utils.DownloadService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * 作业详情：从作业列表或推送打开，显示老师、科目、内容和附件；点附件下载，下完告诉服务器已下载，
 * 附件一栏变成“打开附件”。
 */
@RunWith(RobolectricTestRunner.class)
public class WorkDetailsActivityTest {

	@Test
	public void showsTheDayAndDownloadsItsAttachment() throws Exception {
		StandIn standIn = Host.standIn();
		// Marked mounted so that Environment.getExternalStorageDirectory() is usable for the
		// downloaded file checked below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Host.signIn("13800000001", "123456");
		// The intent that row 2 of the list started is reused as is to build the details screen.
		Intent opened = ClassWorkItemFragmentTest.open(main, ClassWorkItemFragmentTest.homework(main, 3), 2).intent;
		WorkDetailsActivity details = Robolectric.buildActivity(WorkDetailsActivity.class, opened).setup().get();
		assertTrue(Host.waitFor(() -> texts(details).contains("口算练习")));
		List<String> texts = texts(details);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("李秀英", "语文", "背诵古诗",
				"背诵《静夜思》，家长听写一遍。", "赵建国", "数学", "口算练习", "1''", "下载附件（193.00B）")));

		// 点附件：下载服务把它存到家长自己的目录，下完后服务器记下该家长已下载
		TextView attachment = (TextView) details.findViewById(R.id.class_work_details_main_feedback_tv);
		attachment.performClick();
		Intent service;
		// Started services are drained until the DownloadService intent turns up, and earlier ones
		// are skipped. If the queue runs out first, getNextStartedService returns null and the
		// loop ends in a NullPointerException.
		do {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!service.getComponent().getClassName().equals(DownloadService.class.getName()));
		// Robolectric does not run started services itself, so the service is created and given
		// the intent here, with flags 0 and start id 1.
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		// contains() compares by JsonObject equality, so the stored record must have exactly these
		// three fields with these values.
		JsonObject download = new JsonObject();
		download.addProperty("parent", 1001);
		download.addProperty("item", 611);
		download.addProperty("fileId", 7101);
		assertTrue(Host.waitFor(() -> downloads(standIn).contains(download)));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "alravio/parents1001/worksheet.pdf").isFile());
		assertTrue(Host.waitFor(() -> texts(details).contains("打开附件（193.00B）")));

		// 推送打开：只带作业id
		Intent push = new Intent(RuntimeEnvironment.getApplication(), WorkDetailsActivity.class);
		push.putExtra("homework_id", 612);
		push.putExtra("isPush", true);
		WorkDetailsActivity pushed = Robolectric.buildActivity(WorkDetailsActivity.class, push).setup().get();
		assertTrue(Host.waitFor(() -> texts(pushed).contains("口算练习") && texts(pushed).contains("背诵古诗")));
	}

	private static List<JsonElement> downloads(StandIn standIn) {
		// The downloads array is copied while holding the homework object's monitor, so no writer
		// that locks the same object can change it mid-copy.
		synchronized (standIn.state.getAsJsonObject("homework")) {
			return new ArrayList<JsonElement>(standIn.state.getAsJsonObject("homework").getAsJsonArray("downloads").asList());
		}
	}

	/** 页面上显示的文字，列表里翻下去才看到的行也算。 */
	static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		// A ListView's children are only the rows on screen, so its rows are built from the
		// adapter and walked instead. Its real children are not visited, which keeps on-screen
		// rows from being counted twice.
		if (view instanceof ListView) {
			ListAdapter adapter = ((ListView) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				collect(adapter.getView(i, null, (ListView) view), texts);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
