/*
 * Covers PersonalInfoActivity: showing the stored profile, replacing the avatar through camera and
 * crop intents, and editing birth date, name and nickname through their own screens. profile()
 * opens the screen from the Me tab header. edit, save and back drive a child edit screen and hand
 * its result back by hand, because separately built activities do not deliver results to each
 * other. MediaScanner is registered under the MediaStore authority and answers calls with a file
 * Uri. NATIVE graphics mode gives real bitmap decoding, so the widths checked are real pixel
 * sizes. Tests that write restore the fields they touch from a deep copy.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.frament.FragmentTabHost;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.FileStore;

/**
 * 我的 → 个人资料：手机、生日、姓名、昵称和头像是服务器上的；换头像（拍照、裁剪、上传）；
 * 改生日、姓名、昵称（各按界面的规则检查）。改的是陈刚（1002），最后改回去。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalInfoActivityTest {

	@Test
	public void showsTheStoredProfile() throws Exception {
		Activity profile = profile(Host.signIn("13800000001", "123456"));
		assertEquals("13800000001", text(profile, R.id.person_phone_tv));
		assertEquals("1985-06-15", text(profile, R.id.person_birthdy_tv));
		assertEquals("王芳", text(profile, R.id.person_name_et));
		assertEquals("小明妈妈", text(profile, R.id.person_nick_name));
		ImageView avatar = (ImageView) profile.findViewById(R.id.person_iv);
		// The avatar loads asynchronously, so this waits for the bitmap before measuring it.
		assertTrue(Host.waitFor(() -> Host.loaded(avatar) != null));
		// The seeded avatar decodes at 48 pixels wide; the camera test below relies on that size.
		assertEquals(48, Host.loaded(avatar).getWidth());
	}

	/** 手机的媒体扫描：相机的输出文件登记后地址不变 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Whatever method is named, call returns a Bundle whose EXTRA_STREAM is a file Uri for the
		 * path in arg, so a scanned camera file keeps the same path; every other operation returns
		 * null or 0.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void changesTheAvatarWithTheCamera() throws Exception {
		// Registering under MediaStore.AUTHORITY sends calls for that authority to MediaScanner
		// for the rest of this test.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		JsonObject user = Host.standIn().accounts.user(1002);
		JsonObject seed = user.deepCopy();
		try {
			MainActivity main = Host.signIn("13800000002", "654321");
			Activity profile = profile(main);
			profile.findViewById(R.id.person_head_pic).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.photo_graph).performClick();

			// 相机把照片写到界面给的位置
			IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			// EXTRA_OUTPUT is where the app expects the photo, and the test writes the image bytes
			// there as a camera would.
			String photo = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
			byte[] taken = Files.readAllBytes(Paths.get("stubs/files/class-photo1.png"));
			try (FileOutputStream out = new FileOutputStream(photo)) {
				out.write(taken);
			}
			// The camera result carries no data, so the app must read the file it named.
			shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);

			// 裁剪这张照片，按要求的大小交回图片
			IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
			// The crop is requested on the same file the camera wrote.
			assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
			assertEquals(photo, crop.intent.getData().getPath());
			// The image is scaled to the outputX and outputY the app asked for; if either extra
			// were absent, the default of 0 would make createScaledBitmap throw.
			Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(taken, 0, taken.length),
					crop.intent.getIntExtra("outputX", 0), crop.intent.getIntExtra("outputY", 0), true);
			shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

			ImageView avatar = (ImageView) profile.findViewById(R.id.person_iv);
			// This is an identity comparison, so the view must show the very bitmap returned by
			// the crop.
			assertTrue(Host.waitFor(() -> Host.loaded(avatar) == cropped));
			String url = user.get("avatar").getAsString();
			// The avatar URL starts with FileStore.BASE, and the rest of it is the key into the
			// uploaded files map.
			byte[] stored = Host.standIn().files.files.get(url.substring(FileStore.BASE.length()));
			// The uploaded image decodes 240 pixels wide.
			assertEquals(240, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());

			// 回到“我的”，头部是新头像（240 像素的照片按头像框缩小解码，原来的头像只有 48 像素）
			profile.finish();
			ImageView header = (ImageView) main.findViewById(R.id.plaza_top_image);
			// The pause and resume pair is what prompts the header to reload the profile.
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
			ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
			assertTrue(Host.waitFor(() -> Host.loaded(header) != null && Host.loaded(header).getWidth() > 48));
		} finally {
			user.add("avatar", seed.get("avatar"));
		}
	}

	@Test
	public void changesBirthNameAndNickname() throws Exception {
		JsonObject user = Host.standIn().accounts.user(1002);
		JsonObject seed = user.deepCopy();
		try {
			Activity profile = profile(Host.signIn("13800000002", "654321"));

			// 生日：将来的日期不收；过去的日期存到服务器并显示
			birth(profile, 2090, 0, 1);
			assertTrue(Host.waitFor(() -> "您输入的日期格式有误，请重新输入!".equals(ShadowToast.getTextOfLatestToast())));
			birth(profile, 1983, 9, 20);
			assertTrue(Host.waitFor(() -> text(profile, R.id.person_birthdy_tv).equals("1983-10-20")));
			assertEquals(435499200, user.get("birth").getAsLong());

			// 姓名：空的、带数字的不收
			Activity name = edit(profile, R.id.person_head_name, ModifyUserNameActivity.class);
			assertEquals("陈刚", text(name, R.id.person_user_name_et));
			// A single space counts as an empty name.
			assertEquals("姓名不能为空", save(name, R.id.person_user_name_et, " "));
			assertEquals("输入有误", save(name, R.id.person_user_name_et, "陈刚2"));
			// A space inside a name is accepted; only the digit was refused above.
			save(name, R.id.person_user_name_et, "陈 刚强");
			back(profile, name);
			assertEquals("陈 刚强", text(profile, R.id.person_name_et));
			assertEquals("陈 刚强", user.get("name").getAsString());

			// 昵称（https）：空的、带空格的不收
			Activity nick = edit(profile, R.id.person_nick, ModifyNickNameActivity.class);
			assertEquals("亮亮爸爸", text(nick, R.id.nick_name_activity_et));
			assertEquals("昵称不能为空", save(nick, R.id.nick_name_activity_et, ""));
			// Unlike names, a nickname is refused for a space inside it, while underscores and
			// digits are accepted.
			assertEquals("输入有误", save(nick, R.id.nick_name_activity_et, "亮亮 爸爸"));
			save(nick, R.id.nick_name_activity_et, "liang_2015");
			back(profile, nick);
			assertEquals("liang_2015", text(profile, R.id.person_nick_name));
			assertEquals("liang_2015", user.get("nickname").getAsString());
		} finally {
			// Only the three fields this test edits are restored.
			for (String field : new String[] { "birth", "name", "nickname" }) {
				user.add(field, seed.get(field));
			}
		}
	}

	/** 我的 → 头部：打开个人资料（先等头部有了服务器上的资料） */
	static Activity profile(MainActivity main) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// Both conditions must hold: the header view exists and its text is non-empty, which means
		// the server profile has arrived.
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.plaza_top_text) != null
				&& ((TextView) main.findViewById(R.id.plaza_top_text)).getText().length() > 0));
		main.findViewById(R.id.plaza_header_layout).performClick();
		// The screen is built from the recorded intent instead of being started by MainActivity.
		return Robolectric.buildActivity(PersonalInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static void birth(Activity profile, int year, int month, int day) {
		profile.findViewById(R.id.person_birthdy).performClick();
		// The cast relies on the date picker being the most recent dialog after the click.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Setting the date and pressing the positive button runs the date-set callback as a user's
		// pick would.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static Activity edit(Activity profile, int row, Class<? extends Activity> screen) {
		profile.findViewById(row).performClick();
		// peek leaves the request queued, so back() can later take it with
		// getNextStartedActivityForResult and deliver the result under it.
		return Robolectric.buildActivity(screen, shadowOf(profile).peekNextStartedActivityForResult().intent).setup().get();
	}

	/** 填好点“保存”；返回提示（没有提示时为 null） */
	private static String save(Activity screen, int field, String value) {
		// Resetting means the wait below only sees a toast raised by this save.
		ShadowToast.reset();
		((EditText) screen.findViewById(field)).setText(value);
		screen.findViewById(R.id.action_right_layout).performClick();
		// The wait's outcome is ignored, so a save that raises no toast still returns.
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void back(Activity profile, Activity screen) {
		assertTrue(Host.waitFor(screen::isFinishing));
		// This takes the request that edit() only peeked at, which is the same intent the child
		// screen was built from.
		IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
		shadowOf(profile).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
