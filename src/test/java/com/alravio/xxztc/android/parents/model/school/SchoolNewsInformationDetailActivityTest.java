/*
 * Opens one school notice three times by tapping it on the first page of the school tab after
 * sign-in, and checks a different part of the detail screen each time. The first test covers the
 * header, image grid, voice playback and comment paging. The second adds a comment of the
 * signed-in parent to the server replies before opening, then drives a comment row's action sheet
 * and long-press copy. The third drives the bottom bar. The static helpers open, comments, text
 * and feed are shared with the comment test. feed and favorites read the StandIn state directly,
 * so they show what the app sent without going through the screen.
 */
package com.alravio.xxztc.android.parents.model.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.bean.UserBean;
import com.alravio.xxztc.android.parents.model.grade.ChatMsgActivity;
import com.alravio.xxztc.android.parents.utils.FilePath;
import com.alravio.xxztc.android.parents.utils.ImagePreviewActivitys;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * 校园通知详情（从校园栏目“通知”页打开“通知：寒假返校报到通知”）：作者、时间、正文、图片、语音（点一下播放）、评论分页；
 * 点评论弹出的操作：删除自己的（先确认）、私信、收藏和取消、分享；长按复制。底栏：收藏和取消、短信分享、私信作者。
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolNewsInformationDetailActivityTest {

	/**
	 * Shown as the header title and reused in the bottom-bar share text.
	 */
	static final String NOTICE = "通知：寒假返校报到通知";

	@Test
	public void noticeShowsAuthorTextImagesVoiceAndPagedComments() throws Exception {
		StandIn standIn = Host.standIn();
		// Set before the screen opens, so storage counts as mounted when the voice is downloaded.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SchoolNewsInformationDetailActivity notice = open(Host.signIn("13800000001", "123456"), NOTICE);
		ListView list = (ListView) notice.findViewById(R.id.school_news_information_details_main_xlistview);
		// The list holds 20 comments until more are loaded.
		assertTrue(Host.waitFor(() -> comments(list).size() == 20));
		assertEquals("赵建国", text(notice, R.id.school_news_xxxq_adapter_item_header_tv_name));
		assertEquals(NOTICE, text(notice, R.id.school_news_xxxq_adapter_item_header_tv_titile));
		assertEquals("2月20日上午8点返校报到，请带好寒假作业。", text(notice, R.id.school_news_xxxq_adapter_item_header_tv_content));
		// all is the server's full reply count, and the header shows it even while the list holds
		// only the first 20.
		int all = feed(standIn, 1122).getAsJsonArray("replies").size();
		assertEquals(all + "条回复", text(notice, R.id.school_news_xxxq_adapter_item_header_tv_follow_up));
		// The date is only checked for being non-empty.
		assertTrue(text(notice, R.id.school_news_xxxq_adapter_item_header_tv_date).length() > 0);

		// 两张图片，点第二张从它开始看大图
		GridView grid = (GridView) notice.findViewById(R.id.school_news_xxxq_adapter_item_header_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		// Image row 1 is built with no convert view; tapping it starts the preview at position 1
		// with every image url.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.custom_gridview_pic_item_image).performClick();
		Intent preview = shadowOf(notice).getNextStartedActivity();
		assertEquals(ImagePreviewActivitys.class.getName(), preview.getComponent().getClassName());
		assertEquals(1, preview.getIntExtra("position", -1));
		assertEquals("http://files.school-app.example/file/homework.png", preview.getStringArrayListExtra("urls").get(1));

		// 语音自己下载，点一下播放
		assertEquals("1''", text(notice, R.id.school_news_xxxq_adapter_item_header_tv_timer));
		File voice = new File(FilePath.getDefaultDataPath(notice), "voice.amr");
		assertTrue(Host.waitFor(voice::exists));
		// The shadow player needs media info registered for this exact path, here 1000 ms long.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		notice.findViewById(R.id.school_news_xxxq_adapter_item_header_ll_time).performClick();
		ImageView playing = (ImageView) notice.findViewById(R.id.school_news_xxxq_adapter_item_header_iv_voice);
		// Playback shows as a running AnimationDrawable on the voice icon.
		assertTrue(Host.waitFor(() -> playing.getDrawable() instanceof AnimationDrawable
				&& ((AnimationDrawable) playing.getDrawable()).isRunning()));

		// 评论：第一页20条，赵建国回复陈刚的那条带着陈刚的原话；“查看更多”取其余的，最早的一条在最后
		View chain = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("陈刚", ((TextView) chain.findViewById(R.id.school_news_xxxq_main_reply_tv_other_name)).getText().toString());
		assertEquals("收到，第1位家长已阅。", ((TextView) chain.findViewById(R.id.school_news_xxxq_main_reply_tv_other_content)).getText().toString());
		// The last adapter row loads the rest, so the wait is for the list to reach all.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		assertTrue(Host.waitFor(() -> comments(list).size() == all));
		// The oldest comment is last, at index all - 1; with 25 replies that is index 24.
		assertEquals("陈刚:收到，第1位家长已阅。", comments(list).get(all - 1));
	}

	@Test
	public void commentSheetFavouritesSharesMessagesDeletesAndCopies() throws Exception {
		StandIn standIn = Host.standIn();
		JsonArray replies = feed(standIn, 1122).getAsJsonArray("replies");
		JsonObject own = JsonParser.parseString("{\"id\": 112290, \"chainId\": 112290, \"uid\": 1002,"
				+ " \"content\": \"请问几点放学？\", \"time\": 1749213200}").getAsJsonObject();
		// Added to the live server array before opening, with uid 1002, the account signed in
		// below, so the screen treats it as the user's own.
		replies.add(own);
		SchoolNewsInformationDetailActivity notice = open(Host.signIn("13800000002", "654321"), NOTICE);
		ListView list = (ListView) notice.findViewById(R.id.school_news_information_details_main_xlistview);
		// The added comment shows first among the 20.
		assertTrue(Host.waitFor(() -> comments(list).size() == 20 && comments(list).get(0).equals("陈刚:请问几点放学？")));

		// 自己的评论：确认后删除
		Dialog sheet = sheet(list, 0);
		// The private letter item is hidden on one's own comment.
		assertEquals(View.GONE, sheet.findViewById(R.id.school_news_bottom_window_main_ll_private_letter).getVisibility());
		sheet.findViewById(R.id.school_news_bottom_window_main_ll_delete).performClick();
		// The delete item only opens a confirmation, so the reply is still on the server here.
		assertTrue(replies.contains(own));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_confirm_button).performClick();
		assertTrue(Host.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())));
		// The reply leaves the server array only after the confirmation and the success toast.
		assertFalse(replies.contains(own));
		// The next comment moves up to index 0.
		assertTrue(Host.waitFor(() -> comments(list).get(0).equals("赵建国:好的，返校见。")));

		// 赵建国回复陈刚的那条：私信赵建国，收藏它再取消，分享它的文字
		sheet = sheet(list, 0);
		// The delete item is hidden on another user's comment.
		assertEquals(View.GONE, sheet.findViewById(R.id.school_news_bottom_window_main_ll_delete).getVisibility());
		sheet.findViewById(R.id.school_news_bottom_window_main_ll_private_letter).performClick();
		Intent chat = shadowOf(notice).getNextStartedActivity();
		assertEquals(ChatMsgActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries a UserBean of the comment's author.
		assertEquals("赵建国", ((UserBean) chat.getSerializableExtra("bean")).getName());
		sheet(list, 0).findViewById(R.id.school_news_bottom_window_main_ll_collect).performClick();
		assertTrue(Host.waitFor(() -> "收藏成功，请至<我的收藏>中查看！".equals(ShadowToast.getTextOfLatestToast())));
		// favorites returns reply ids that uid 1002 has favoured on feed 1122; 112222 is the
		// comment now at index 0.
		assertTrue(favorites(standIn, 1002).contains(112222L));
		sheet(list, 0).findViewById(R.id.school_news_bottom_window_main_ll_collect).performClick();
		assertTrue(Host.waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(favorites(standIn, 1002).contains(112222L));
		sheet(list, 0).findViewById(R.id.school_news_bottom_window_main_ll_share).performClick();
		// The SMS body joins the sharer's name, the comment text and a download note.
		assertEquals("陈刚家长向您分享一条信息:好的，返校见。.详细内容请下载客户端查看,下载地址: http://www.download.example",
				shadowOf(notice).getNextStartedActivity().getStringExtra("sms_body"));

		// 长按评论的文字复制
		TextView text = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.school_news_xxxq_main_reply_tv_content);
		// A long press on the text opens a popup window, and the popup item with id
		// class_messageinfo_image_main_collection copies the text to the clipboard.
		text.performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.class_messageinfo_image_main_collection).performClick();
		assertEquals("好的，返校见。", ((ClipboardManager) notice.getSystemService(Activity.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void bottomBarFavouritesSharesAndMessagesTheAuthor() throws Exception {
		StandIn standIn = Host.standIn();
		SchoolNewsInformationDetailActivity notice = open(Host.signIn("13800000001", "123456"), NOTICE);
		ListView list = (ListView) notice.findViewById(R.id.school_news_information_details_main_xlistview);
		assertTrue(Host.waitFor(() -> comments(list).size() == 20));
		ImageView star = (ImageView) notice.findViewById(R.id.school_news_details_common_bottom_column_iv_collect);
		// The star starts from the normal drawable, so the notice is not yet a favourite of uid
		// 1001.
		assertEquals(R.drawable.school_news_details_common_bottom_column_collect_normal,
				shadowOf(star.getBackground()).getCreatedFromResId());

		notice.findViewById(R.id.school_news_details_common_bottom_column_ll_collect).performClick();
		assertTrue(Host.waitFor(() -> "收藏成功，请至<我的收藏>中查看！".equals(ShadowToast.getTextOfLatestToast())));
		// A favourite of the notice itself is stored with replyId 0.
		assertTrue(favorites(standIn, 1001).contains(0L));
		assertEquals(R.drawable.school_news_details_common_bottom_column_collect_press,
				shadowOf(star.getBackground()).getCreatedFromResId());
		notice.findViewById(R.id.school_news_details_common_bottom_column_ll_collect).performClick();
		assertTrue(Host.waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(favorites(standIn, 1001).contains(0L));
		assertEquals(R.drawable.school_news_details_common_bottom_column_collect_normal,
				shadowOf(star.getBackground()).getCreatedFromResId());

		notice.findViewById(R.id.school_news_details_common_bottom_column_ll_share).performClick();
		// The share text is the school name, a colon, and the notice title.
		assertEquals("阳光小学：" + NOTICE, shadowOf(notice).getNextStartedActivity().getStringExtra("sms_body"));

		notice.findViewById(R.id.school_news_details_common_bottom_column_ll_private_letter).performClick();
		Intent chat = shadowOf(notice).getNextStartedActivity();
		assertEquals(ChatMsgActivity.class.getName(), chat.getComponent().getClassName());
		// The private letter for the notice's author carries uid 3002 in the UserBean.
		assertEquals(3002, ((UserBean) chat.getSerializableExtra("bean")).getUid());
	}

	/** Taps the comment row and returns the action sheet it shows. */
	private static Dialog sheet(ListView list, int index) {
		// index counts comment rows only, so header views are added to get the adapter position.
		int row = list.getHeaderViewsCount() + index;
		list.getAdapter().getView(row, null, list).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** The replies of the notice that the user has as favourites on the server (0: the notice itself). */
	private static List<Long> favorites(StandIn standIn, long uid) {
		List<Long> ids = new ArrayList<Long>();
		// Reads while holding the state object's lock, so the loop does not interleave with code
		// that locks the same object.
		synchronized (standIn.state) {
			// With no favorites array the result is an empty list.
			if (standIn.state.has("favorites")) {
				for (JsonElement each : standIn.state.getAsJsonArray("favorites")) {
					// Only entries of that uid on feed 1122, the feed behind NOTICE, are
					// collected.
					if (each.getAsJsonObject().get("uid").getAsLong() == uid && each.getAsJsonObject().get("feedId").getAsInt() == 1122) {
						ids.add(each.getAsJsonObject().get("replyId").getAsLong());
					}
				}
			}
		}
		return ids;
	}

	/** Opens the school tab, taps the row of that title on its first page and builds the screen it starts. */
	static SchoolNewsInformationDetailActivity open(MainActivity main, String title) {
		return Robolectric.buildActivity(SchoolNewsInformationDetailActivity.class,
				SchoolNewsFramentTest.tap(main, 0, title)).setup().get();
	}

	/** The comment rows as the list shows them: the name, a colon and the text. */
	static List<String> comments(ListView list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Header and footer positions are skipped, so index 0 is the first comment row.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Each entry is the name, a colon and the text; name A with text B gives A:B.
			texts.add(((TextView) row.findViewById(R.id.school_news_xxxq_main_adapter_item_tv_name)).getText() + ":"
					+ ((TextView) row.findViewById(R.id.school_news_xxxq_main_reply_tv_content)).getText());
		}
		return texts;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The returned object is the one inside the state, so changes to it reach what the app reads.
	 */
	static JsonObject feed(StandIn standIn, int id) {
		for (JsonElement feed : standIn.state.getAsJsonObject("schoolFeeds").getAsJsonArray("feeds")) {
			if (feed.getAsJsonObject().get("id").getAsInt() == id) {
				return feed.getAsJsonObject();
			}
		}
		// A missing id fails the test with that id instead of returning null.
		throw new AssertionError(id);
	}
}
