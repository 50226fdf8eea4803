/*
 * Exercises the full-size image screens: the avatar opened from the profile screen, and a class
 * notice's pictures opened from its grid. tapNoticeImage signs in, opens the notice and taps its
 * second picture. saved() opens the "更多" dialog, taps save and returns the JPEG the app wrote
 * through the shadow content resolver. Native graphics mode makes bitmaps decode and image
 * matrices scale for real, so saved widths and zoom levels can be measured.
 */
package com.alravio.xxztc.android.parents.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.frament.FragmentTabHost;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.grade.ClassInformationDetailActivity;
import com.alravio.xxztc.android.parents.model.plaza.PersonalInfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/**
 * 看大图：我的 → 个人资料 → 头像（单张，双击放大）；班级通知的图片（多张，滑动翻页，计数）。“更多” → 保存，图片存进图库。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreviewActivityTest {

	@Test
	public void avatarZoomsAndSavesToTheGallery() throws Exception {
		MainActivity main = Host.signIn("13800000001", "123456");
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.plaza_header_layout) != null));
		main.findViewById(R.id.plaza_header_layout).performClick();
		Activity info = Robolectric.buildActivity(PersonalInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		info.findViewById(R.id.person_iv).performClick();
		Activity preview = Robolectric.buildActivity(ImagePreviewActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		ImageView photo = (ImageView) preview.findViewById(R.id.detail_photo_view);
		// The photo must hold its loaded image before the fitted scale is read.
		assertTrue(Host.waitFor(() -> Host.loaded(photo) != null));

		// This is the matrix scale while the image is fitted, before any zoom.
		float fit = scale(photo);
		long t = SystemClock.uptimeMillis();
		// Two taps 100 ms apart at the same point, each lifted 50 ms after touching down, make a
		// double tap.
		for (long at : new long[] { t, t + 100 }) {
			photo.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
			photo.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		}
		// The zoom is animated, so the test waits until the scale exceeds 1.7 times the fitted
		// scale rather than checking a fixed value.
		assertTrue(Host.waitFor(() -> scale(photo) > fit * 1.7f));

		// The save runs after zooming, and the decoded file must be 48 pixels wide.
		assertEquals(48, saved(preview).getWidth());
	}

	@Test
	public void noticeImagesSwipeWithACounterAndSave() throws Exception {
		Activity notice = tapNoticeImage();
		Activity preview = Robolectric.buildActivity(ImagePreviewActivitys.class, shadowOf(notice).getNextStartedActivity()).setup().get();
		// The tapped picture was the second of two, so the counter starts at 2 of 2.
		assertEquals("2", text(preview, R.id.image_preview_activitys_current));
		assertEquals("2", text(preview, R.id.image_preview_activitys_total));

		// 向右滑到第一张
		ViewPager pager = (ViewPager) preview.findViewById(R.id.image_preview_activitys_viewpager);
		long t = SystemClock.uptimeMillis();
		// The swipe goes from x 20 to 270 in ten 25-pixel moves over 110 ms; moving right pages
		// back to the previous item.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 200, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 25, 200, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 270, 200, 0));
		assertTrue(Host.waitFor(() -> pager.getCurrentItem() == 0));
		assertEquals("1", text(preview, R.id.image_preview_activitys_current));
		// The first page's image must finish loading before saving, because saving without a
		// loaded image fails, as the next test shows.
		assertTrue(Host.waitFor(() -> Host.loaded((ImageView) pager.getChildAt(0)) != null));

		// Saved from the first page, the decoded file must be 64 pixels wide.
		assertEquals(64, saved(preview).getWidth());
	}

	@Test
	public void savingBeforeTheImageHasLoadedSavesNothing() throws Exception {
		Activity notice = tapNoticeImage();
		// 图片还在加载：内存里没有，加载任务也还没轮到
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().pause();
		try {
			Activity preview = Robolectric.buildActivity(ImagePreviewActivitys.class, shadowOf(notice).getNextStartedActivity()).setup().get();
			preview.findViewById(R.id.action_right_layout).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.image_preview_dialog_save).performClick();
			// A save with no image shows the failure toast and inserts nothing into the gallery.
			assertEquals("保存失败！", ShadowToast.getTextOfLatestToast());
			assertTrue(shadowOf(preview.getContentResolver()).getInsertStatements().isEmpty());
		} finally {
			// Resumed in finally so a failed check does not leave the shared ImageLoader paused
			// for other tests.
			ImageLoader.getInstance().resume();
		}
	}

	/** Opens the class notice "春游安排" and taps its second image; the notice is returned. */
	private static Activity tapNoticeImage() throws Exception {
		MainActivity main = Host.signIn("13800000001", "123456");
		ListView notices = (ListView) main.getSupportFragmentManager().findFragmentByTag("class").getView()
				.findViewById(R.id.school_news_item_main_pullListView);
		// Adapter positions include the header views, so the first data row sits at the header
		// count.
		int row = notices.getHeaderViewsCount();
		// 等第一行是带两张图的"春游安排"
		assertTrue(Host.waitFor(() -> {
			TextView title = notices.getAdapter().getCount() <= row ? null : (TextView) notices.getAdapter()
					.getView(row, null, notices).findViewById(R.id.school_news_item_main_adapter_item_title);
			return title != null && title.getText().toString().equals("通知：春游安排");
		}));
		notices.performItemClick(notices.getAdapter().getView(row, null, notices), row, row);
		Activity notice = Robolectric.buildActivity(ClassInformationDetailActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		GridView grid = (GridView) notice.findViewById(R.id.class_xxxq_adapter_item_header_gridview);
		// Waits until the notice's grid holds both pictures.
		assertTrue(Host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
		// Taps the image inside a freshly built cell at position 1, the second picture; its click
		// starts ImagePreviewActivitys, which the callers build.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.custom_gridview_pic_item_image).performClick();
		return notice;
	}

	/** “更多” → 保存: the image that the gallery received, decoded. */
	private static Bitmap saved(Activity preview) {
		ShadowContentResolver gallery = shadowOf(preview.getContentResolver());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Registers a stream for the images URI with id 1, so the bytes the app writes to that uri
		// are collected in bytes.
		gallery.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), bytes);
		preview.findViewById(R.id.action_right_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.image_preview_dialog_save).performClick();
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		// The first insert must target the external images table with the JPEG MIME type.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getInsertStatements().get(0).getUri());
		assertEquals("image/jpeg", gallery.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
		// Returns null if the written bytes do not decode, in which case a caller's getWidth
		// throws.
		return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
	}

	private static float scale(ImageView photo) {
		float[] values = new float[9];
		photo.getImageMatrix().getValues(values);
		// Only the horizontal scale is read; it grows when the photo zooms.
		return values[Matrix.MSCALE_X];
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
