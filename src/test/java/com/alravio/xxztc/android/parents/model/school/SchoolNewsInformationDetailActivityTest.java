package com.alravio.xxztc.android.parents.model.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.alravio.xxztc.android.parents.utils.FilePath;
import com.alravio.xxztc.android.parents.utils.ImagePreviewActivitys;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/**
 * 校园通知详情（从校园栏目“通知”页打开“通知：寒假返校报到通知”）：作者、时间、正文、图片、语音（点一下播放）、评论分页。
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolNewsInformationDetailActivityTest {

	static final String NOTICE = "通知：寒假返校报到通知";

	@Test
	public void noticeShowsAuthorTextImagesVoiceAndPagedComments() throws Exception {
		StandIn standIn = Host.standIn();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SchoolNewsInformationDetailActivity notice = open(Host.signIn("13800000001", "123456"), NOTICE);
		ListView list = (ListView) notice.findViewById(R.id.school_news_information_details_main_xlistview);
		assertTrue(Host.waitFor(() -> comments(list).size() == 20));
		assertEquals("赵老师", text(notice, R.id.school_news_xxxq_adapter_item_header_tv_name));
		assertEquals(NOTICE, text(notice, R.id.school_news_xxxq_adapter_item_header_tv_titile));
		assertEquals("2月20日上午8点返校报到，请带好寒假作业。", text(notice, R.id.school_news_xxxq_adapter_item_header_tv_content));
		int all = feed(standIn, 1122).getAsJsonArray("replies").size();
		assertEquals(all + "条回复", text(notice, R.id.school_news_xxxq_adapter_item_header_tv_follow_up));
		assertTrue(text(notice, R.id.school_news_xxxq_adapter_item_header_tv_date).length() > 0);

		// 两张图片，点第二张从它开始看大图
		GridView grid = (GridView) notice.findViewById(R.id.school_news_xxxq_adapter_item_header_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.custom_gridview_pic_item_image).performClick();
		Intent preview = shadowOf(notice).getNextStartedActivity();
		assertEquals(ImagePreviewActivitys.class.getName(), preview.getComponent().getClassName());
		assertEquals(1, preview.getIntExtra("position", -1));
		assertEquals("http://files.school-app.example/file/homework.png", preview.getStringArrayListExtra("urls").get(1));

		// 语音自己下载，点一下播放
		assertEquals("1''", text(notice, R.id.school_news_xxxq_adapter_item_header_tv_timer));
		File voice = new File(FilePath.getDefaultDataPath(notice), "voice.amr");
		assertTrue(Host.waitFor(voice::exists));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		notice.findViewById(R.id.school_news_xxxq_adapter_item_header_ll_time).performClick();
		ImageView playing = (ImageView) notice.findViewById(R.id.school_news_xxxq_adapter_item_header_iv_voice);
		assertTrue(Host.waitFor(() -> playing.getDrawable() instanceof AnimationDrawable
				&& ((AnimationDrawable) playing.getDrawable()).isRunning()));

		// 评论：第一页20条，赵老师回复陈刚的那条带着陈刚的原话；“查看更多”取其余的，最早的一条在最后
		View chain = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("陈刚", ((TextView) chain.findViewById(R.id.school_news_xxxq_main_reply_tv_other_name)).getText().toString());
		assertEquals("收到，第1位家长已阅。", ((TextView) chain.findViewById(R.id.school_news_xxxq_main_reply_tv_other_content)).getText().toString());
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		assertTrue(Host.waitFor(() -> comments(list).size() == all));
		assertEquals("陈刚:收到，第1位家长已阅。", comments(list).get(all - 1));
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
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			View row = adapter.getView(i, null, list);
			texts.add(((TextView) row.findViewById(R.id.school_news_xxxq_main_adapter_item_tv_name)).getText() + ":"
					+ ((TextView) row.findViewById(R.id.school_news_xxxq_main_reply_tv_content)).getText());
		}
		return texts;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static JsonObject feed(StandIn standIn, int id) {
		for (JsonElement feed : standIn.state.getAsJsonObject("schoolFeeds").getAsJsonArray("feeds")) {
			if (feed.getAsJsonObject().get("id").getAsInt() == id) {
				return feed.getAsJsonObject();
			}
		}
		throw new AssertionError(id);
	}
}
