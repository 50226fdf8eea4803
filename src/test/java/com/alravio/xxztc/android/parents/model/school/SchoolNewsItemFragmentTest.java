package com.alravio.xxztc.android.parents.model.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.common.CommonApplication;
import com.alravio.xxztc.android.parents.common.Constants;
import com.alravio.xxztc.android.parents.model.bean.LogonBean;
import com.alravio.xxztc.android.parents.utils.GsonHelper;
import com.alravio.xxztc.android.parents.utils.IMD5Utils;
import com.alravio.xxztc.android.parents.utils.NetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The school tab's first sub-tab (1021) inside SchoolNewsFrament: the seed's notices, poll and
 * survey, newest first, 20 a page; tapping a notice opens its detail for a result.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolNewsItemFragmentTest {

	private String reply;

	@Test
	public void listsPagesAndOpensANotice() {
		Host.standIn();
		signIn("13800000001", "123456");
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final SchoolNewsFrament school = new SchoolNewsFrament();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, school).commit();
		final ListView[] list = new ListView[1];
		assertTrue(Host.waitFor(() -> {
			SchoolNewsItemFragment page = (SchoolNewsItemFragment) school.getChildFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.school_news_main_viewpager + ":0");
			if (page == null || page.getView() == null) {
				return false;
			}
			list[0] = (ListView) page.getView().findViewById(R.id.school_news_item_fragment_listview);
			return titles(list[0]).size() == 20;
		}));
		List<String> titles = titles(list[0]);
		assertEquals("问卷：学生作息情况调查", titles.get(0));
		assertEquals("投票：秋游目的地", titles.get(1));
		assertEquals("通知：寒假返校报到通知", titles.get(2));
		assertEquals("通知：寒假安全提醒", titles.get(3));

		// "查看更多" at the foot of the list brings the last four notices
		ListAdapter adapter = list[0].getAdapter();
		adapter.getView(adapter.getCount() - 1, null, list[0]).performClick();
		assertTrue(Host.waitFor(() -> titles(list[0]).size() == 24));
		assertEquals("通知：开学典礼安排", titles(list[0]).get(23));

		int row = list[0].getHeaderViewsCount() + 2;
		list[0].performItemClick(adapter.getView(row, null, list[0]), row, row);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SchoolNewsInformationDetailActivity.class.getName(),
				started.intent.getComponent().getClassName());
		assertEquals(1122, started.intent.getIntExtra("feed_id", 0));
		assertEquals(1, started.intent.getIntExtra("category", 0));
		assertEquals(17, started.requestCode & 0xffff);
	}

	/** The rows' titles as the list shows them. */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView title = (TextView) adapter.getView(i, null, list)
					.findViewById(R.id.school_news_item_main_adapter_item_title);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	/** Signs in with the login screen's address and keeps the reply's LogonBean in the application. */
	private void signIn(String phone, String password) {
		reply = null;
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply = NetUtils.getWebContent(msg);
			}
		};
		CommonApplication application = (CommonApplication) RuntimeEnvironment.getApplication();
		NetUtils.getData(application, handler, Constants.USER_LOGON, new String[]{"user_name", "password"},
				new String[]{phone, IMD5Utils.md5(IMD5Utils.md5(password))}, false);
		assertTrue(Host.waitFor(() -> reply != null));
		LogonBean bean = GsonHelper.json2Bean(reply, LogonBean.class);
		assertEquals(0, bean.getCode());
		application.setLogonBean(bean);
	}
}
