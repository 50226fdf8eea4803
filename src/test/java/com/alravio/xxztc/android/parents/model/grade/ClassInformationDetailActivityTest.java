/*
 * Drives the class notice detail screen end to end under Robolectric. Each test signs in through
 * Host, opens the notice by tapping its title in the main screen's class tab, and waits for the
 * list to load. The tests then exercise the header's text, images, voice clip and attachment,
 * reply paging, drafts, replies and deletion, copying, likes and favourites. They check both the
 * widgets and the JSON state kept by StandIn. The static helpers open, started, replies,
 * longClick, popup, lastReply and favorite are also called from the vote and comment-dialog tests,
 * so their row formats and parameters are relied on there.
 */
package com.alravio.xxztc.android.parents.model.grade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.model.plaza.ContactsDetailActivity;
import com.alravio.xxztc.android.parents.utils.DownloadService;
import com.alravio.xxztc.android.parents.utils.FilePath;
import com.alravio.xxztc.android.parents.utils.ImagePreviewActivitys;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * 班级通知详情（从班级消息列表打开“通知：春游安排”）：正文、图片、语音、附件、回复分页；评论和回复、删除自己的回复、
 * 复制；点赞；收藏。
 */
@RunWith(RobolectricTestRunner.class)
public class ClassInformationDetailActivityTest {

	@Test
	public void noticeShowsItsTextImagesVoiceAttachmentAndPagedReplies() throws Exception {
		// The StandIn reference lets the test read the feed's full reply count and other data
		// directly from the state.
		StandIn standIn = Host.standIn();
		// External storage is marked mounted so that the voice clip and attachment have somewhere
		// to be saved; the clip is looked for under FilePath.getDefaultDataPath below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ClassInformationDetailActivity notice = open(Host.signIn("13800000001", "123456"), "通知：春游安排");
		ListView list = (ListView) notice.findViewById(R.id.class_information_details_main_xlistview);
		// 20 is the size of the first page of replies, and the paging check at the end starts from
		// it.
		assertTrue(Host.waitFor(() -> replies(list).size() == 20));
		assertEquals("通知：春游安排", text(notice, R.id.class_xxxq_adapter_item_header_tv_titile));
		assertEquals("本周五春游，请带好午餐和水。(收到请评论)", text(notice, R.id.class_xxxq_adapter_item_header_tv_content));
		assertEquals("李秀英", text(notice, R.id.class_xxxq_adapter_item_header_tv_name));

		// 两张图片，点第二张从它开始看大图
		GridView grid = (GridView) notice.findViewById(R.id.class_xxxq_adapter_item_header_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		// A fresh cell for position 1 is built from the grid's adapter. Clicking its image must
		// start the preview at that position with the full url list.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.custom_gridview_pic_item_image).performClick();
		Intent preview = shadowOf(notice).getNextStartedActivity();
		assertEquals(ImagePreviewActivitys.class.getName(), preview.getComponent().getClassName());
		assertEquals(1, preview.getIntExtra("position", -1));
		assertEquals("http://files.school-app.example/file/class-photo2.png",
				preview.getStringArrayListExtra("urls").get(1));

		// 语音自己下载，点一下播放
		assertEquals("5''", text(notice, R.id.class_xxxq_adapter_item_header_tv_timer));
		// The clip downloads on its own once the header binds, so the test waits for the file.
		// Only then does it give ShadowMediaPlayer a 5000 ms MediaInfo for that path, which the
		// shadow player needs before it can play the source.
		File voice = new File(FilePath.getDefaultDataPath(notice), "class-voice.amr");
		assertTrue(Host.waitFor(voice::exists));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		notice.findViewById(R.id.class_xxxq_adapter_item_header_ll_time).performClick();
		ImageView playing = (ImageView) notice.findViewById(R.id.class_xxxq_adapter_item_header_iv_voice);
		// Playback shows as the voice icon's AnimationDrawable running.
		assertTrue(((AnimationDrawable) playing.getDrawable()).isRunning());

		// 附件由下载服务下好，之后点它用别的应用打开
		TextView attachment = (TextView) notice.findViewById(R.id.class_xxxq_adapter_item_header_download_file);
		// The size label uses two decimals and a unit, so 86 bytes reads as 86.00B.
		assertEquals("下载附件（86.00B）", attachment.getText().toString());
		attachment.performClick();
		Application app = RuntimeEnvironment.getApplication();
		Intent download;
		// Other services may be started before the download, so the started-service queue is
		// drained until the DownloadService intent comes up.
		do {
			download = shadowOf(app).getNextStartedService();
		} while (!download.getComponent().getClassName().equals(DownloadService.class.getName()));
		// Robolectric does not run started services by itself, so the service is built and given
		// the captured intent by hand. After it finishes, the label changes from 下载 to 打开.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		assertTrue(Host.waitFor(() -> attachment.getText().toString().equals("打开附件（86.00B）")));
		attachment.performClick();
		// The second tap hands the saved file to another app, and the intent's data path must name
		// an existing file with the attachment's name.
		Uri opened = shadowOf(app).getNextStartedActivity().getData();
		assertTrue(new File(opened.getPath()).getName().equals("class-schedule.txt") && new File(opened.getPath()).isFile());

		// 回复：第一页20条，“查看更多”取其余的，最早的一条在最后
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// The expected total is read from feed 522's replies in the StandIn state rather than
		// hard-coded. Because the oldest reply is listed last, index all - 1 holds the first
		// parent's reply.
		int all = feed(standIn, 522).getAsJsonArray("replies").size();
		assertTrue(Host.waitFor(() -> replies(list).size() == all));
		assertEquals("陈刚:收到，第1位家长已阅。", replies(list).get(all - 1));
	}

	@Test
	public void commentsAndRepliesKeepTheDraftAndOwnRepliesCanBeDeleted() throws Exception {
		StandIn standIn = Host.standIn();
		MainActivity main = Host.signIn("13800000001", "123456");
		ClassInformationDetailActivity notice = open(main, "通知：春游安排");
		ListView list = (ListView) notice.findViewById(R.id.class_information_details_main_xlistview);
		assertTrue(Host.waitFor(() -> replies(list).size() == 20));

		// 写了一半退出，再打开时草稿还在
		((EditText) notice.findViewById(R.id.class_news_info_edit)).setText("收到，孩子会带好水。");
		// The back press leaves unsent text in the box, and reopening the same notice must bring
		// it back, so the draft outlives the activity.
		notice.onBackPressed();
		notice = open(main, "通知：春游安排");
		EditText edit = (EditText) notice.findViewById(R.id.class_news_info_edit);
		assertEquals("收到，孩子会带好水。", edit.getText().toString());
		// The list and edit box are taken from the reopened activity, not the finished one.
		ListView replies = (ListView) notice.findViewById(R.id.class_information_details_main_xlistview);
		notice.findViewById(R.id.class_news_info_send).performClick();
		// A new comment appears at the top of the list, in the name:text form that replies builds.
		assertTrue(Host.waitFor(() -> replies(replies).size() > 0 && replies(replies).get(0).equals("王芳:收到，孩子会带好水。")));
		assertEquals("提交评论成功！", ShadowToast.getTextOfLatestToast());
		// The box is emptied after a successful send.
		assertEquals("", edit.getText().toString());

		// 点陈刚的评论回复他
		int row = replies.getHeaderViewsCount() + replies(replies).indexOf("陈刚:收到，第19位家长已阅。");
		replies.performItemClick(replies.getAdapter().getView(row, null, replies), row, row);
		// Picking a row turns the next send into a reply, which the hint shows.
		assertEquals("回复陈刚:", edit.getHint().toString());
		edit.setText("谢谢提醒");
		notice.findViewById(R.id.class_news_info_send).performClick();
		assertTrue(Host.waitFor(() -> replies(replies).get(0).equals("王芳:谢谢提醒")));
		// The newest row shows the replied-to person in its other-name field.
		View first = replies.getAdapter().getView(replies.getHeaderViewsCount(), null, replies);
		assertEquals("陈刚", ((TextView) first.findViewById(R.id.class_xxxq_main_reply_tv_other_name)).getText().toString());
		JsonObject mine = lastReply(standIn, 522);
		assertEquals("谢谢提醒", mine.get("content").getAsString());
		assertEquals(1001, mine.get("uid").getAsLong());
		// replyTo must equal the id, in the StandIn state, of the comment that was clicked.
		assertEquals(52219, mine.get("replyTo").getAsLong());

		// 长按自己的回复删除
		longClick(replies, replies.getHeaderViewsCount());
		popup(R.id.class_messageinfo_imgae_main_delete);
		assertTrue(Host.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(Host.waitFor(() -> replies(replies).get(0).equals("王芳:收到，孩子会带好水。")));
		// The StandIn state is checked as well, so removing the reply from the list alone would
		// fail here.
		assertFalse(lastReply(standIn, 522).get("content").getAsString().equals("谢谢提醒"));

		// 长按正文复制
		notice.findViewById(R.id.class_xxxq_adapter_item_header_tv_content).performLongClick();
		popup(R.id.class_messageinfo_image_main_copy);
		assertEquals("本周五春游，请带好午餐和水。(收到请评论)",
				((ClipboardManager) notice.getSystemService(Activity.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void likeUnlikeAndTheLikersProfile() throws Exception {
		StandIn standIn = Host.standIn();
		ClassInformationDetailActivity notice = open(Host.signIn("13800000002", "654321"), "通知：春游安排");
		TextView likers = (TextView) notice.findViewById(R.id.class_details_infomation_praised_text);
		// The likers line is filled asynchronously, so it is awaited before the like button is
		// used.
		assertTrue(Host.waitFor(() -> likers.getText().toString().contains("赵建国")));

		notice.findViewById(R.id.class_xxxq_adapter_praised_image).performClick();
		// The popup label follows the current state: 赞 before liking and 取消 after.
		assertEquals("赞", popupText(R.id.class_details_infomation_pop_praised_text));
		popup(R.id.class_details_pop_praised_layout);
		assertTrue(Host.waitFor(() -> likers.getText().toString().contains("陈刚")));
		// praisers reads feed 522's praiser uids, and 1002 is expected there for the account
		// signed in here.
		assertTrue(praisers(standIn).contains(1002L));

		notice.findViewById(R.id.class_xxxq_adapter_praised_image).performClick();
		assertEquals("取消", popupText(R.id.class_details_infomation_pop_praised_text));
		popup(R.id.class_details_pop_praised_layout);
		assertTrue(Host.waitFor(() -> !likers.getText().toString().contains("陈刚")));
		assertFalse(praisers(standIn).contains(1002L));

		// 点赞人的名字打开他的资料
		ClickableSpan[] names = ((Spanned) likers.getText()).getSpans(0, likers.getText().length(), ClickableSpan.class);
		names[0].onClick(likers);
		Intent profile = shadowOf(notice).getNextStartedActivity();
		assertEquals(ContactsDetailActivity.class.getName(), profile.getComponent().getClassName());
		// The profile screen gets the liker's UserBean under the extra key bean.
		assertEquals("赵建国", ((UserBean) profile.getSerializableExtra("bean")).getName());
	}

	@Test
	public void favouritesTheNoticeAReplyAndAPoll() throws Exception {
		StandIn standIn = Host.standIn();
		MainActivity main = Host.signIn("13800000002", "654321");
		ClassInformationDetailActivity notice = open(main, "通知：春游安排");
		ListView list = (ListView) notice.findViewById(R.id.class_information_details_main_xlistview);
		assertTrue(Host.waitFor(() -> replies(list).size() == 20));
		View content = notice.findViewById(R.id.class_xxxq_adapter_item_header_tv_content);

		// The same long press both adds and removes a favourite, and the menu item's text tells
		// which will happen.
		content.performLongClick();
		assertEquals("收藏", popupText(R.id.class_messageinfo_image_main_collection));
		popup(R.id.class_messageinfo_image_main_collection);
		assertTrue(Host.waitFor(() -> "收藏成功，请至<我的收藏>中查看！".equals(ShadowToast.getTextOfLatestToast())));
		// A favourite of the notice itself is stored with replyId 0.
		assertTrue(favorite(standIn, 1002, 522, 0) != null);
		content.performLongClick();
		assertEquals("取消收藏", popupText(R.id.class_messageinfo_image_main_collection));
		popup(R.id.class_messageinfo_image_main_collection);
		assertTrue(Host.waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(favorite(standIn, 1002, 522, 0) == null);

		// 收藏李秀英的一条评论
		int row = list.getHeaderViewsCount() + replies(list).indexOf("李秀英:请大家按时到校（21）。");
		longClick(list, row);
		popup(R.id.class_messageinfo_image_main_collection);
		assertTrue(Host.waitFor(() -> favorite(standIn, 1002, 522, 52221) != null));

		// 长按投票的标题栏收藏投票
		ClassVoteDetailActivity vote = ClassVoteDetailActivityTest.open(main, "投票：春游去哪里");
		vote.findViewById(R.id.class_vote_header_layout).performLongClick();
		popup(R.id.class_messageinfo_image_main_collection);
		assertTrue(Host.waitFor(() -> favorite(standIn, 1002, 521, 0) != null));
	}

	/** Opens the class feed of that title from the class tab's list and builds the screen it starts. */
	static ClassInformationDetailActivity open(MainActivity main, String title) {
		// Runs the full Robolectric lifecycle on the intent captured by started, so the screen is
		// created, started and resumed.
		return Robolectric.buildActivity(ClassInformationDetailActivity.class, started(main, title)).setup().get();
	}

	/** Taps the row of that title in the class tab's list and returns the intent it starts. */
	static Intent started(MainActivity main, String title) {
		// The class tab's fragment is found by its tag, class. Its list is polled until the title
		// appears, because the feeds load asynchronously.
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("class").getView()
				.findViewById(R.id.school_news_item_main_pullListView);
		assertTrue(Host.waitFor(() -> ClassCommunicationTest.titles(list).contains(title)));
		// The adapter position is the header count plus the title's index from
		// ClassCommunicationTest.titles.
		int row = list.getHeaderViewsCount() + ClassCommunicationTest.titles(list).indexOf(title);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// The row starts its screen for a result, and only the recorded intent is returned;
		// nothing is launched.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** The reply rows as the list shows them: the name, a colon and the text. */
	static List<String> replies(ListView list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Header and footer views are left out, so the 查看更多 footer never counts as a reply.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			// The text is read from the content view when it is visible, and otherwise from the
			// other-content view.
			int content = row.findViewById(R.id.class_xxxq_main_reply_tv_content).getVisibility() == View.VISIBLE
					? R.id.class_xxxq_main_reply_tv_content : R.id.class_xxxq_main_reply_tv_other_content;
			texts.add(((TextView) row.findViewById(R.id.class_xxxq_main_adapter_item_tv_name)).getText() + ":"
					+ ((TextView) row.findViewById(content)).getText());
		}
		return texts;
	}

	static void longClick(ListView list, int row) {
		// Calls the list's long-click listener directly with a freshly built row and its position
		// as id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
	}

	/** Taps an item of the menu that shows last. */
	static void popup(int id) {
		// Reads the newest popup Robolectric has recorded, so it must be called after the gesture
		// that opens the menu.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	private static String popupText(int id) {
		return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static JsonObject feed(StandIn standIn, int id) {
		// Searches classFeeds.feeds for the id and fails with the id as the message when none
		// matches.
		for (JsonElement feed : standIn.state.getAsJsonObject("classFeeds").getAsJsonArray("feeds")) {
			if (feed.getAsJsonObject().get("id").getAsInt() == id) {
				return feed.getAsJsonObject();
			}
		}
		throw new AssertionError(id);
	}

	static JsonObject lastReply(StandIn standIn, int feedId) {
		com.google.gson.JsonArray replies = feed(standIn, feedId).getAsJsonArray("replies");
		// The last array element is taken as the newest reply, so the feed needs at least one
		// reply.
		return replies.get(replies.size() - 1).getAsJsonObject();
	}

	private static List<Long> praisers(StandIn standIn) {
		List<Long> uids = new ArrayList<Long>();
		// Only feed 522 is read.
		for (JsonElement uid : feed(standIn, 522).getAsJsonArray("praisers")) {
			uids.add(uid.getAsLong());
		}
		return uids;
	}

	/** The user's favourite of the feed (reply 0) or of one of its replies, as the server holds it. */
	static JsonObject favorite(StandIn standIn, long uid, int feedId, long replyId) {
		// The favorites array may be absent before the first favourite, hence the has check. A
		// null result means no entry matches all of uid, feedId and replyId.
		synchronized (standIn.state) {
			if (standIn.state.has("favorites")) {
				for (JsonElement each : standIn.state.getAsJsonArray("favorites")) {
					JsonObject favorite = each.getAsJsonObject();
					if (favorite.get("uid").getAsLong() == uid && favorite.get("feedId").getAsInt() == feedId
							&& favorite.get("replyId").getAsLong() == replyId) {
						return favorite;
					}
				}
			}
		}
		return null;
	}
}
