/*
 * Drives the private chat screen end to end under Robolectric. Each test signs in through Host and
 * opens the chat from the private-messages list with open. It then works the screen through taps,
 * touch events and hand-delivered activity results, and reads the screen back through shown and
 * last. The server side is checked with as, sent, images and voices against the StandIn object's
 * state. Messages from the other side are injected with sendAs, which posts the same form another
 * user's app would. Conditions that depend on network work are checked through Host.waitFor, not
 * asserted directly.
 */
package com.alravio.xxztc.android.parents.model.grade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.bean.ContactsBean;
import com.alravio.xxztc.android.parents.model.image.ChoosePicActivity;
import com.alravio.xxztc.android.parents.model.image.ChoosePicActivityTest;
import com.alravio.xxztc.android.parents.model.image.ChoosePicDetailActivity;
import com.alravio.xxztc.android.parents.model.image.ChoosePicPreviewActivitys;
import com.alravio.xxztc.android.parents.model.plaza.ContactsActivity;
import com.alravio.xxztc.android.parents.model.plaza.PrivateMsgActivityTest;
import com.alravio.xxztc.android.parents.utils.ACache;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.StandIn;

/**
 * 私信聊天：从班级页的“私信”打开，先显示存下的消息再取服务器的，下拉取更早的，开着时收新的，草稿留着；
 * 发文字、照片、语音，发送失败的点一下重发；长按消息删除、复制、保存图片、转发。
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMsgActivityTest {

	@Test
	public void showsStoredMessagesThenTheServersOlderOnPullNewWhileOpenAndKeepsTheDraft() throws Exception {
		// Signing in comes first because open reaches the chat from MainActivity's
		// private-messages page.
		MainActivity main = Host.signIn("13800000001", "123456");
		ActivityController<ChatMsgActivity> controller = open(main, "李秀英");
		ListView list = (ListView) controller.get().findViewById(R.id.class_msg_chat_listview);
		// 最新的一页，再下拉取更早的，直到没有
		assertTrue(Host.waitFor(() -> shown(list).equals(Arrays.asList("[图片]", "孩子笑得真开心，谢谢老师！", "3''",
				"明天记得带水彩笔。", "家长会改到周六上午九点。"))));
		// The pull loads the previous page: the list grows from 5 to 7 with the oldest first, and
		// the toast shows the server had nothing older.
		pull(list);
		assertTrue(Host.waitFor(() -> shown(list).size() == 7));
		assertEquals("王小明妈妈您好，本周五下午开家长会。", shown(list).get(0));
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

		// 开着时老师发来的新消息自己出现
		sendAs(3001, 1001, "周六见。");
		// The 15000 passed to waitFor gives the open screen time to pick up the teacher's message
		// on its own, without a pull or reopen.
		assertTrue(Host.waitFor(() -> shown(list).contains("周六见。"), 15000));

		// 没发出的草稿：下次打开还在；存下的消息先显示
		((EditText) controller.get().findViewById(R.id.class_msg_chat_bottom_message_edit)).setText("好的，周六");
		// Leaving through the title bar and then running the controller down to destroy means the
		// rebuilt activity can only get the draft and messages from what was stored.
		controller.get().findViewById(R.id.action_left_layout).performClick();
		controller.pause().stop().destroy();
		// Reusing the controller's intent makes the new instance open the same conversation.
		ChatMsgActivity again = Robolectric.buildActivity(ChatMsgActivity.class, controller.getIntent()).setup().get();
		// Eight is the seven rows after the pull plus the message received while open.
		assertEquals(8, shown((ListView) again.findViewById(R.id.class_msg_chat_listview)).size());
		assertEquals("好的，周六", ((EditText) again.findViewById(R.id.class_msg_chat_bottom_message_edit)).getText().toString());
	}

	@Test
	public void aSentTextShowsAsSentAndTheOtherParentReadsIt() throws Exception {
		// The StandIn is held so the queued push for the receiver can be inspected after sending.
		StandIn standIn = Host.standIn();
		// The other parent writes first so a conversation with that parent is listed for open to
		// tap.
		sendAs(1002, 1001, "王小明妈妈好！");
		ActivityController<ChatMsgActivity> controller = open(Host.signIn("13800000001", "123456"), "陈刚");
		ListView list = (ListView) controller.get().findViewById(R.id.class_msg_chat_listview);
		assertTrue(Host.waitFor(() -> shown(list).contains("王小明妈妈好！")));
		((EditText) controller.get().findViewById(R.id.class_msg_chat_bottom_message_edit)).setText("陈亮爸爸好，周六见");
		controller.get().findViewById(R.id.class_msg_chat_bottom_text_send_button).performClick();
		assertTrue(Host.waitFor(() -> last(list).equals("陈亮爸爸好，周六见")));
		// The push to 1002 carries the sender's display name with the text, type 4, and the
		// sender's uid 1001 as id.
		assertTrue(standIn.push.queued("1002").stream().anyMatch(push -> push.message.equals(
				"{\"aps\":{\"alert\":\"王芳：陈亮爸爸好，周六见\"},\"info\":{\"type\":4,\"id\":1001}}")));
		// 对方家长的聊天里读到这条
		assertTrue(as(1002, "chat-records", "target_id=1001").contains("\"content\":\"陈亮爸爸好，周六见\""));
	}

	@Test
	public void photosFromTheCameraAndTheAlbumAreUploadedAndSent() throws Exception {
		StandIn standIn = Host.standIn();
		// gallery registers the media store provider that takePhoto reads the camera's output path
		// from.
		gallery();
		sendAs(1002, 1001, "发几张孩子的照片吧");
		ChatMsgActivity chat = open(Host.signIn("13800000001", "123456"), "陈刚").get();
		ListView list = (ListView) chat.findViewById(R.id.class_msg_chat_listview);
		assertTrue(Host.waitFor(() -> last(list).equals("发几张孩子的照片吧")));
		// Counts are taken as a baseline so later checks compare increments, not totals.
		int sent = images(standIn);

		// 拍照
		takePhoto(chat);
		// One more image must exist at the server and show as the newest row, with no sending or
		// failed mark.
		assertTrue(Host.waitFor(() -> images(standIn) == sent + 1 && last(list).equals("[图片]")));

		// 相册：在“班级”文件夹勾三张，预览时去掉第一张，完成；两张各自上传发出
		for (int i = 0; i < 3; i++) {
			// Putting the files under Pictures/班级 is what groups them into an album folder of that
			// name.
			File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/班级/" + i + ".png");
			picture.getParentFile().mkdirs();
			Files.copy(new File("stubs/files/class-photo2.png").toPath(), picture.toPath());
			// ROWS is what the registered MediaStoreProvider serves, so each added row makes one
			// picture visible to the album screens.
			ChoosePicActivityTest.MediaStoreProvider.ROWS.add(new Object[] { picture.getPath(), "image/png", 10L + i });
		}
		chat.findViewById(R.id.class_msg_chat_pic).performClick();
		// The album is started for a result and told how many images may be picked, here 9.
		ShadowActivity.IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(9, album.intent.getIntExtra("imageCount", 0));
		ActivityController<ChoosePicActivity> folders = Robolectric.buildActivity(ChoosePicActivity.class, album.intent).setup();
		ListView rows = (ListView) folders.get().findViewById(R.id.choose_pic_main_listview);
		// Two folders are expected: 班级 and the one holding the camera photo.
		assertTrue(Host.waitFor(() -> rows.getChildCount() == 2));
		for (int i = 0; i < 2; i++) {
			// The folder is found by its label, since the test does not fix the order of the rows.
			if (((TextView) rows.getChildAt(i).findViewById(R.id.choose_pic_main_item_tv_name)).getText().toString().equals("班级")) {
				rows.performItemClick(rows.getChildAt(i), i, i);
			}
		}
		Intent toGrid = shadowOf(folders.get()).getNextStartedActivity();
		ChoosePicDetailActivity grid = Robolectric.buildActivity(ChoosePicDetailActivity.class, toGrid).setup().get();
		GridView cells = (GridView) grid.findViewById(R.id.choose_pic_detail_main_gridview);
		assertTrue(Host.waitFor(() -> cells.getChildCount() == 3));
		for (int i = 0; i < 3; i++) {
			// Ticks all three cells.
			cells.getChildAt(i).findViewById(R.id.choose_pic_detail_main_item_isselected).performClick();
		}
		grid.findViewById(R.id.choose_pic_detail_main_tv_preview).performClick();
		Intent toPreview = shadowOf(grid).getNextStartedActivity();
		ChoosePicPreviewActivitys preview = Robolectric.buildActivity(ChoosePicPreviewActivitys.class, toPreview).setup().get();
		// The title-bar image in the preview unticks the picture being previewed, the first one,
		// leaving a count of 2.
		preview.findViewById(R.id.action_right_image).performClick();
		assertEquals("2", ((TextView) preview.findViewById(R.id.choose_pic_preview_main_tv_count)).getText().toString());
		preview.findViewById(R.id.choose_pic_preview_main_rl_all).performClick();
		// Results are handed back by hand from the innermost screen outward, each from the
		// shadow's recorded code and intent, because the screens were built as separate
		// activities.
		shadowOf(grid).receiveResult(toPreview, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		shadowOf(folders.get()).receiveResult(toGrid, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		shadowOf(chat).receiveResult(album.intent, shadowOf(folders.get()).getResultCode(), shadowOf(folders.get()).getResultIntent());
		// sent + 3 is the camera photo plus the two album pictures, and the last three rows must
		// all be images.
		assertTrue(Host.waitFor(() -> images(standIn) == sent + 3 && shown(list).subList(shown(list).size() - 3, shown(list).size())
				.equals(Arrays.asList("[图片]", "[图片]", "[图片]"))));
	}

	@Test
	public void aPhotoThatFailedOfflineShowsTheMarkAndIsSentAgainOnTap() throws Exception {
		StandIn standIn = Host.standIn();
		gallery();
		sendAs(1002, 1001, "照片没收到");
		ChatMsgActivity chat = open(Host.signIn("13800000001", "123456"), "陈刚").get();
		ListView list = (ListView) chat.findViewById(R.id.class_msg_chat_listview);
		assertTrue(Host.waitFor(() -> last(list).equals("照片没收到")));
		int sent = images(standIn);

		// 断网时拍的照片发不出去：显示红色感叹号
		ConnectivityManager network = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back before the resend.
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network the app sees itself offline, so the upload of the next photo
		// fails.
		shadowOf(network).setActiveNetworkInfo(null);
		takePhoto(chat);
		// "[图片]!" means the row's fail mark is visible, as shown builds it.
		assertTrue(Host.waitFor(() -> last(list).equals("[图片]!")));

		// 联网后点感叹号，确定重发
		shadowOf(network).setActiveNetworkInfo(online);
		// row scrolls the last item into view first, since only visible rows have child views to
		// click.
		row(list, shown(list).size() - 1).findViewById(R.id.class_msg_chat_fail_iv).performClick();
		// The fail mark asks for confirmation before resending.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button).performClick();
		assertTrue(Host.waitFor(() -> last(list).equals("[图片]") && images(standIn) == sent + 1));
	}

	@Test
	public void longPressDeletesCopiesSavesAnImageAndForwardsToAContact() throws Exception {
		// Saving an image needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Host.signIn("13800000001", "123456");
		ChatMsgActivity chat = open(main, "李秀英").get();
		ListView list = (ListView) chat.findViewById(R.id.class_msg_chat_listview);
		assertTrue(Host.waitFor(() -> shown(list).contains("明天记得带水彩笔。")));
		// The image message is on the older page, so the list is pulled first.
		pull(list);
		assertTrue(Host.waitFor(() -> shown(list).contains("[图片]")));

		// 删除自己刚发的一条
		((EditText) chat.findViewById(R.id.class_msg_chat_bottom_message_edit)).setText("这条发错了");
		chat.findViewById(R.id.class_msg_chat_bottom_text_send_button).performClick();
		assertTrue(Host.waitFor(() -> last(list).equals("这条发错了")));
		longPress(list, shown(list).size() - 1, "删除");
		assertTrue(Host.waitFor(() -> !shown(list).contains("这条发错了")));
		assertEquals("信息删除成功", ShadowToast.getTextOfLatestToast());
		// The server record of 1001's chat with 3001 must no longer hold the deleted text.
		assertFalse(as(1001, "chat-records", "target_id=3001").contains("这条发错了"));

		// 复制文字，保存图片
		longPress(list, shown(list).indexOf("明天记得带水彩笔。"), "复制");
		assertEquals("明天记得带水彩笔。",
				((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		ByteArrayOutputStream gallery = new ByteArrayOutputStream();
		// Registering an output stream for the image content uri with id 1 captures the bytes the
		// app writes when saving, so a non-empty stream proves the image was written.
		shadowOf(chat.getContentResolver()).registerOutputStream(
				Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
		longPress(list, shown(list).indexOf("[图片]"), "保存");
		assertTrue(Host.waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(gallery.size() > 0);

		// 转发给通讯录里的赵建国（通讯录打开过，联系人已存下）
		ACache.get(chat).put("contacts2001", GsonHelper.json2Bean("{\"data\":{\"teachers\":[{\"uid\":3001,\"name\":\"李秀英\"},"
				+ "{\"uid\":3002,\"name\":\"赵建国\"}]}}", ContactsBean.class));
		longPress(list, shown(list).indexOf("明天记得带水彩笔。"), "转发");
		ShadowActivity.IntentForResult toContacts = shadowOf(chat).getNextStartedActivityForResult();
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, toContacts.intent).setup().get();
		ExpandableListView people = (ExpandableListView) contacts.findViewById(R.id.contacts_teacher_list);
		assertTrue(Host.waitFor(() -> people.getExpandableListAdapter().getGroupCount() > 0));
		people.expandGroup(0);
		for (int i = 0; i < people.getExpandableListAdapter().getChildrenCount(0); i++) {
			// getChildView with no convert view builds each contact row fresh, whether or not it
			// is on screen.
			View row = people.getExpandableListAdapter().getChildView(0, i, false, null, people);
			if (((TextView) row.findViewById(R.id.contatcs_list_item_name)).getText().toString().equals("赵建国")) {
				// performItemClick on an ExpandableListView takes a flat position, so the packed
				// child position is converted first.
				int flat = people.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, i));
				people.performItemClick(row, flat, i);
			}
		}
		// The forward asks for confirmation; confirming makes the contacts screen finish with its
		// result.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button).performClick();
		assertTrue(Host.waitFor(contacts::isFinishing));
		shadowOf(chat).receiveResult(toContacts.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		// The forward result shows the centre popup with the success image.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.class_msg_chat_center_popview).getVisibility());
		assertEquals(R.drawable.class_send_transmit_success, shadowOf(((ImageView) chat.findViewById(R.id.class_msg_chat_record_image))
				.getDrawable()).getCreatedFromResId());
		// The receiving teacher's chat with 1001 now holds the forwarded text.
		assertTrue(as(3002, "chat-records", "target_id=1001").contains("\"content\":\"明天记得带水彩笔。\""));
	}

	/** The phone's media store, in which the camera registers its photos. */
	private static void gallery() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// ROWS is static, so it is cleared here to keep rows from earlier tests out of this one.
		ChoosePicActivityTest.MediaStoreProvider.ROWS.clear();
		Robolectric.buildContentProvider(ChoosePicActivityTest.MediaStoreProvider.class).create(MediaStore.AUTHORITY);
	}

	/** Taps the camera; the camera writes its photo where the app asked it to, and comes back. */
	private static void takePhoto(ChatMsgActivity chat) throws Exception {
		chat.findViewById(R.id.class_msg_chat_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		// The camera is reached only through an ACTION_IMAGE_CAPTURE intent started for a result.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The id parsed from the output uri is used directly as an index into ROWS, so the
		// provider's ids must match list positions.
		File photo = new File((String) ChoosePicActivityTest.MediaStoreProvider.ROWS.get((int) ContentUris.parseId(output))[0]);
		photo.getParentFile().mkdirs();
		// Writing the photo to the path the app chose is what a real camera does before returning.
		Files.copy(new File("stubs/files/class-photo1.png").toPath(), photo.toPath());
		// A null data intent is returned because the photo went to EXTRA_OUTPUT.
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/** The list's row of the item at that index, scrolled into view. */
	static View row(ListView list, int index) {
		// Header views come before the adapter's items, so the item index is shifted by their
		// count.
		int position = index + list.getHeaderViewsCount();
		list.setSelection(position);
		assertTrue(Host.waitFor(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition()));
		// A ListView keeps children only for visible rows, so the child index is relative to the
		// first visible one: item 9 with one header is position 10, and with position 6 first on
		// screen it is child 4.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Long-presses the message shown at that index and taps the item of its menu. */
	public static void longPress(ListView list, int index, String item) {
		list.showContextMenuForChild(row(list, index));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			// Menu entries are matched by their title text.
			if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().equals(item)) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		// Reached only when no entry has that title.
		throw new AssertionError("no " + item + " in the menu");
	}

	/** 模拟的录音机不写文件：这个录音机一开始录就在它的输出路径留下一段录音 */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		@Implementation
		protected void start() {
			super.start();
			try {
				// The app only sets the output path, so the recording is copied there at start;
				// Files.copy without a replace option throws if the file already exists, and the
				// IOException is rethrown unchecked because start cannot declare it.
				Files.copy(new File("stubs/files/voice.amr").toPath(), new File(getOutputPath()).toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	@Test
	@Config(shadows = Recorder.class)
	public void aVoiceClipHeldToRecordIsSentUnlessSlidUpAndPlaysOnTap() throws Exception {
		StandIn standIn = Host.standIn();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sendAs(1002, 1001, "能发段语音吗？");
		ChatMsgActivity chat = open(Host.signIn("13800000001", "123456"), "陈刚").get();
		ListView list = (ListView) chat.findViewById(R.id.class_msg_chat_listview);
		assertTrue(Host.waitFor(() -> last(list).equals("能发段语音吗？")));
		int voices = voices(standIn);
		// Switches the bottom bar from text input to the hold-to-talk button.
		chat.findViewById(R.id.class_msg_chat_bottom_input_type).performClick();
		View button = chat.findViewById(R.id.class_msg_chat_bottom_voice_send_button);
		// Waits for layout so the button's window location is meaningful.
		assertTrue(Host.waitFor(() -> button.getHeight() > 0));
		int[] at = new int[2];
		// Window coordinates are used because the events go to the activity, not the button.
		button.getLocationInWindow(at);

		// 按住说话，上滑松手：不发
		touch(chat, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1);
		// Holding just over a second gives a clip long enough to be sent, matching the 1''
		// asserted later.
		Thread.sleep(1100);
		// Sliding 300 px above the button switches it to the cancel prompt.
		touch(chat, MotionEvent.ACTION_MOVE, at[0] + 1, at[1] - 300);
		assertEquals("松开手指，取消发送", ((TextView) button).getText().toString());
		touch(chat, MotionEvent.ACTION_UP, at[0] + 1, at[1] - 300);
		// Releasing there hides the recording popup and nothing is sent.
		assertEquals(View.GONE, chat.findViewById(R.id.class_msg_chat_center_popview).getVisibility());

		// 按住说话一秒多，松手：上传后发出
		touch(chat, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1);
		Thread.sleep(1100);
		touch(chat, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1);
		assertTrue(Host.waitFor(() -> last(list).equals("1''")));
		assertEquals(voices + 1, voices(standIn));
		// The new clip follows the question it answers.
		assertEquals("能发段语音吗？", shown(list).get(shown(list).size() - 2));

		// 点语音播放
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		View bubble = row(list, shown(list).size() - 1).findViewById(R.id.class_msg_chat_content_iv);
		bubble.performClick();
		// Playing is seen as the bubble's AnimationDrawable running.
		assertTrue(Host.waitFor(() -> ((ImageView) bubble).getDrawable() instanceof AnimationDrawable
				&& ((AnimationDrawable) ((ImageView) bubble).getDrawable()).isRunning()));
	}

	/** How many voice clips the stand-in holds from 1001 to 1002, each a second long with the recorded bytes. */
	private static int voices(StandIn standIn) throws Exception {
		int voices = 0;
		for (JsonObject m : sent(standIn, 2)) {
			// Each clip must be one second long and carry exactly the bytes the Recorder wrote.
			assertEquals(1, m.get("time").getAsInt());
			assertArrayEquals(Files.readAllBytes(new File("stubs/files/voice.amr").toPath()),
					standIn.files.files.get(m.get("file").getAsString()));
			voices++;
		}
		return voices;
	}

	private static void touch(ChatMsgActivity chat, int action, float x, float y) {
		// Down and event times of 0 are enough for the screen's touch handling; the event is
		// recycled after dispatch.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		chat.dispatchTouchEvent(event);
		event.recycle();
	}

	/** How many images the stand-in holds from 1001 to 1002, each with its uploaded file. */
	private static int images(StandIn standIn) {
		int images = 0;
		for (JsonObject m : sent(standIn, 1)) {
			// Each image message must point to a non-empty uploaded file.
			assertTrue(standIn.files.files.get(m.get("file").getAsString()).length > 0);
			images++;
		}
		return images;
	}

	/** The messages of that type that the stand-in holds from 1001 to 1002. */
	private static List<JsonObject> sent(StandIn standIn, int type) {
		List<JsonObject> sent = new ArrayList<JsonObject>();
		for (JsonElement pair : standIn.state.getAsJsonArray("chats")) {
			// The users array is matched as its serialized text, so the chat between 1001 and 1002
			// is found in either order and every other pair is skipped.
			if (pair.getAsJsonObject().getAsJsonArray("users").toString().matches("\\[(1001,1002|1002,1001)\\]")) {
				for (JsonElement message : pair.getAsJsonObject().getAsJsonArray("messages")) {
					JsonObject m = message.getAsJsonObject();
					// Only messages sent by 1001 of the given type are kept.
					if (m.get("from").getAsLong() == 1001 && m.get("type").getAsInt() == type) {
						sent.add(m);
					}
				}
			}
		}
		return sent;
	}

	/** Sends a text as another user, as that user's app does. */
	public static void sendAs(long uid, long target, String text) throws Exception {
		// Posts a text message (type 0) with the content URL-encoded; success is a reply
		// containing "code":0.
		assertTrue(as(uid, "send-message", "send_time=1&type=0&target_id=" + target + "&content="
				+ URLEncoder.encode(text, "UTF-8")).contains("\"code\":0"));
	}

	/** A chat request to the stand-in as another user's app makes it (with that user's sid); the reply. */
	static String as(long uid, String path, String form) throws Exception {
		// Registering the sid against the uid lets the StandIn treat the request as coming from
		// that user.
		Host.standIn().sessions.put("sid-" + uid, uid);
		HttpURLConnection connection = (HttpURLConnection) new URL("http://api.chat-service.example/chat/" + path)
				.openConnection();
		// setDoOutput makes the request a POST carrying the form body.
		connection.setDoOutput(true);
		connection.setRequestProperty("sid", "sid-" + uid);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.getOutputStream().write(form.getBytes("UTF-8"));
		// Reading the input stream sends the request and returns the whole reply as UTF-8 text.
		return new String(connection.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Opens the chat from the class tab's private messages page by tapping the row of that name. */
	public static ActivityController<ChatMsgActivity> open(MainActivity main, String name) {
		// The conversation row may appear only after loading, hence the wait before looking it up
		// again for the tap.
		ListView conversations = PrivateMsgActivityTest.conversations(main);
		assertTrue(Host.waitFor(() -> PrivateMsgActivityTest.row(conversations, name) >= 0));
		PrivateMsgActivityTest.tap(conversations, PrivateMsgActivityTest.row(conversations, name));
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		// The chat is opened for a result, so its intent is taken from the shadow and the activity
		// built and set up from it.
		return Robolectric.buildActivity(ChatMsgActivity.class, intent).setup();
	}

	/** What each message of the chat shows: its text, [图片] or the voice length, and a mark while sending (…) or failed (!). */
	public static List<String> shown(ListView list) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with a null convert view builds every row fresh, so rows off screen are
			// included.
			View item = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) item.findViewById(R.id.class_msg_chat_content_tv);
			// Rows whose layout lacks the content text view are skipped.
			if (text == null) {
				continue;
			}
			// A visible text wins; otherwise a visible voice length; otherwise the row is taken as
			// an image.
			String s = text.getVisibility() == View.VISIBLE ? text.getText().toString()
					: item.findViewById(R.id.class_msg_chat_voice_length).getVisibility() == View.VISIBLE
							? ((TextView) item.findViewById(R.id.class_msg_chat_voice_length)).getText().toString() : "[图片]";
			// The progress bar adds … while sending and the fail icon adds !, so "[图片]!" is an
			// image that failed.
			if (item.findViewById(R.id.class_msg_chat_progressBar).getVisibility() == View.VISIBLE) {
				s += "…";
			}
			if (item.findViewById(R.id.class_msg_chat_fail_iv).getVisibility() == View.VISIBLE) {
				s += "!";
			}
			shown.add(s);
		}
		return shown;
	}

	/** The newest message shown. */
	public static String last(ListView list) {
		List<String> shown = shown(list);
		// An empty list gives "" so callers can compare without a size check.
		return shown.isEmpty() ? "" : shown.get(shown.size() - 1);
	}

	/** Pulls the list down past its header and lets go. */
	public static void pull(ListView list) {
		long down = SystemClock.uptimeMillis();
		// The finger goes down at y 20, moves in 100 px steps to 320 and lifts there: a 300 px
		// drag.
		float[] ys = { 20, 120, 220, 320, 320 };
		for (int i = 0; i < ys.length; i++) {
			// The first event is the down and the last the up; the rest are moves.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// All events share the same down time so the list treats them as one gesture.
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 50, ys[i], 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
