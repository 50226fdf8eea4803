/*
 * Serves a fixed image table through a content provider registered under MediaStore's authority,
 * so the chooser's queries reach it. setUp writes four picture files: two jpeg, one png and one
 * gif. The test opens the folder list with a limit of one picture and opens the Camera folder's
 * grid. It selects one picture, is refused a second, and finishes. The grid's result and the
 * folder list's forwarded result must both carry only the selected path.
 */
package com.alravio.xxztc.android.parents.model.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从相册选图（聊天、作业反馈共用）：文件夹列表 → 图片网格勾选（不超过调用方给的张数） → 完成，选中的路径交回调用方。
 */
@RunWith(RobolectricTestRunner.class)
public class ChoosePicActivityTest {

	/** 手机的媒体库：只回答图片表的查询，按 MIME 类型筛选、按修改时间排序 */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Each row holds the path, the MIME type and the modified date as a Long. It is static so
		 * that setUp and insert share it, and cleared in setUp. A row's index doubles as its id in
		 * URIs returned by insert.
		 */
		public static final List<Object[]> ROWS = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
				String sortOrder) {
			// 一个Uri带编号时只查那一张
			String id = uri.getLastPathSegment();
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Object[] row : ROWS) {
				// Otherwise only selectionArgs count. They are matched against the MIME type
				// column, the selection text is ignored, and null args return every row. The gif
				// row can be left out of the folders only through these args, giving Camera 2 and
				// Download 1.
				if (id.matches("\\d+") ? ROWS.indexOf(row) == Integer.parseInt(id)
						: selectionArgs == null || Arrays.asList(selectionArgs).contains(row[1])) {
					rows.add(row);
				}
			}
			// Always ascending by modified date, whatever sortOrder says. With the setUp rows that
			// is older 100, gif 120, saved 150, newer 200, so the grid's newest-first order comes
			// from the chooser.
			java.util.Collections.sort(rows, (a, b) -> Long.compare((Long) a[2], (Long) b[2]));
			// The column order matches the order of values within each row.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED });
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/** 相机要写的新照片：登记在相机文件夹 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The name uses the current row count, so each insert gets its own file name. The file
			// itself is not created here.
			File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_" + ROWS.size() + ".jpg");
			ROWS.add(new Object[] { photo.getAbsolutePath(), "image/jpeg", System.currentTimeMillis() });
			// The appended id is the new row's index, which query resolves back to this row.
			return ContentUris.withAppendedId(uri, ROWS.size() - 1);
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * The same bytes go into every picture file, the one named .gif included, so only the
	 * provider's MIME column tells them apart.
	 */
	private static final byte[] PNG = Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==",
			Base64.DEFAULT);

	/**
	 * Absolute paths, compared with the paths handed back.
	 */
	private String older, newer, download;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		older = picture(new File(root, "DCIM/Camera/older.jpg"));
		newer = picture(new File(root, "DCIM/Camera/newer.jpg"));
		download = picture(new File(root, "Download/saved.png"));
		String gif = picture(new File(root, "Download/moving.gif"));
		// Rows are added out of date order (200, 100, 150, 120), so any order the chooser shows
		// must come from sorting.
		MediaStoreProvider.ROWS.clear();
		MediaStoreProvider.ROWS.add(new Object[] { newer, "image/jpeg", 200L });
		MediaStoreProvider.ROWS.add(new Object[] { older, "image/jpeg", 100L });
		MediaStoreProvider.ROWS.add(new Object[] { download, "image/png", 150L });
		MediaStoreProvider.ROWS.add(new Object[] { gif, "image/gif", 120L });
		// Registered under MediaStore.AUTHORITY so that media image content URIs resolve to this
		// provider.
		Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
	}

	private static String picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(PNG);
		out.close();
		return file.getAbsolutePath();
	}

	@Test
	public void picksPicturesFromAFolderAndHandsTheirPathsBack() {
		// "imageCount" of 1 is the most the grid lets be selected.
		Intent start = new Intent().putExtra("imageCount", 1);
		final Activity chooser = Robolectric.buildActivity(ChoosePicActivity.class, start).setup().get();
		final ListView folders = (ListView) chooser.findViewById(R.id.choose_pic_main_listview);
		// Waits for both the adapter count and the laid-out children, because rows are read
		// through getChildAt below.
		assertTrue(Host.waitFor(() -> folders.getAdapter().getCount() == 2 && folders.getChildCount() == 2));

		// 每个文件夹一行：名称和张数（gif 不列出）
		Map<String, String> shown = new HashMap<String, String>();
		// The folder order is not assumed, so the Camera row's position is found by its name.
		int camera = -1;
		for (int i = 0; i < folders.getChildCount(); i++) {
			View row = folders.getChildAt(i);
			String name = text(row, R.id.choose_pic_main_item_tv_name);
			shown.put(name, text(row, R.id.choose_pic_main_item_tv_count));
			if (name.equals("Camera")) {
				camera = i;
			}
		}
		assertEquals("(2)", shown.get("Camera"));
		assertEquals("(1)", shown.get("Download"));

		// Position and id are both passed as the Camera row index.
		folders.performItemClick(folders.getChildAt(camera), camera, camera);
		Intent toGrid = shadowOf(chooser).getNextStartedActivity();
		assertEquals(ChoosePicDetailActivity.class.getName(), toGrid.getComponent().getClassName());

		Activity grid = Robolectric.buildActivity(ChoosePicDetailActivity.class, toGrid).setup().get();
		assertEquals("Camera", ((TextView) grid.findViewById(R.id.action_center_text)).getText().toString());
		final GridView cells = (GridView) grid.findViewById(R.id.choose_pic_detail_main_gridview);
		assertTrue(Host.waitFor(() -> cells.getChildCount() == 2));
		TextView count = (TextView) grid.findViewById(R.id.choose_pic_detail_main_tv_count);
		// The count label stays invisible until at least one picture is selected.
		assertEquals(View.INVISIBLE, count.getVisibility());

		// 网格按最新在前；勾选第二格（较早的那张）
		cells.getChildAt(1).findViewById(R.id.choose_pic_detail_main_item_isselected).performClick();
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("1", count.getText().toString());

		// 调用方给的张数已满：再勾一张只提示
		cells.getChildAt(0).findViewById(R.id.choose_pic_detail_main_item_isselected).performClick();
		// The refused second pick shows a dialog and leaves the count at 1.
		assertEquals("你最多只能选择1张图片", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message))
				.getText().toString());
		assertEquals("1", count.getText().toString());

		grid.findViewById(R.id.choose_pic_detail_main_tv_finish).performClick();
		assertTrue(grid.isFinishing());
		// Result code 20 with the list under "imagePics" is the same pair
		// WorkFeedbackDetailsActivityTest feeds back to the review editor.
		assertEquals(20, shadowOf(grid).getResultCode());
		Intent picked = shadowOf(grid).getResultIntent();
		assertEquals(Arrays.asList(older), picked.getSerializableExtra("imagePics"));

		// 文件夹列表把结果原样交给调用方并关闭
		shadowOf(chooser).receiveResult(toGrid, 20, picked);
		assertTrue(chooser.isFinishing());
		assertEquals(20, shadowOf(chooser).getResultCode());
		assertEquals(Arrays.asList(older), shadowOf(chooser).getResultIntent().getSerializableExtra("imagePics"));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
