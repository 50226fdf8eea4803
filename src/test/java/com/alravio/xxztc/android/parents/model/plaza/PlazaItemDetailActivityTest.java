/*
 * Starts PlazaItemDetailActivity directly with the two intent shapes its callers use, then checks
 * the address its WebView last loaded and the title in its action bar. In one shape, "type" is
 * "comm" and a PlazaCommBean goes under "info"; in the other, "type" holds the address itself and
 * isPush is set.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.model.bean.PlazaCommBean;
import com.alravio.xxztc.android.parents.utils.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlazaItemDetailActivityTest {

	/**
	 * Asks the Robolectric shadow of the page's WebView for the last URL passed to loadUrl, so no
	 * page has to load.
	 */
	private static String loadedUrl(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.plaza_item_detail_webview)).getLastLoadedUrl();
	}

	/**
	 * The screen shows its title in the left-hand action text, not the centre one.
	 */
	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.action_left_text)).getText().toString();
	}

	@Test
	public void squareItemOpensItsPageUnderItsTitleAndBackClosesIt() {
		// the item as the user-square reply carries it, put the way PlazaFragment.openItemDetail puts it
		PlazaCommBean item = GsonHelper.json2Bean(
				"{\"id\":7,\"title\":\"家长课堂\",\"imgUrl\":\"\",\"def\":0,\"url\":\"http://api.parent-square.example/page/7\"}",
				PlazaCommBean.class);
		// The intent is built against the application context because no calling activity exists
		// in this test.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlazaItemDetailActivity.class);
		intent.putExtra("type", "comm");
		intent.putExtra("info", item);
		// setup runs the activity through create, start and resume, so the WebView has been given
		// its URL before the checks.
		Activity activity = Robolectric.buildActivity(PlazaItemDetailActivity.class, intent).setup().get();

		assertEquals("http://api.parent-square.example/page/7", loadedUrl(activity));
		assertEquals("家长课堂", title(activity));

		// Clicking the left action layout is the back action and finishes the activity.
		activity.findViewById(R.id.action_left_layout).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pushOrTextLinkOpensTheAddressItCarries() {
		// as MainActivity / PushDialogActivity / AutoLinkClickAble start it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlazaItemDetailActivity.class);
		// Here "type" carries the address itself rather than the word "comm", and no bean is put
		// under "info".
		intent.putExtra("type", "http://api.parents-app.example/notice/3");
		intent.putExtra("isPush", true);
		Activity activity = Robolectric.buildActivity(PlazaItemDetailActivity.class, intent).setup().get();

		assertEquals("http://api.parents-app.example/notice/3", loadedUrl(activity));
		// With no bean to take a title from, the screen falls back to "详情".
		assertEquals("详情", title(activity));
	}
}
