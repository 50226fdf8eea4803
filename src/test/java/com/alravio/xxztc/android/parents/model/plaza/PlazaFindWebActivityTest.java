/*
 * Signs in the first parent, taps the discover row on the Me tab, and checks that
 * PlazaFindWebActivity loads its fixed page in the WebView with "发现" as the left title.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.frament.FragmentTabHost;
import com.alravio.xxztc.android.parents.model.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 我的 → 发现：打开发现网页（地址固定），标题"发现"。
 */
@RunWith(RobolectricTestRunner.class)
public class PlazaFindWebActivityTest {

	@Test
	public void discoverRowOpensTheDiscoverPage() throws Exception {
		// Host.standIn() is called before sign-in and its return value is unused.
		Host.standIn();
		MainActivity main = Host.signIn("13800000001", "123456");
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The Me fragment's rows exist only after the tab switch, hence the wait before clicking.
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.plaza_fragment_me_find) != null));
		main.findViewById(R.id.plaza_fragment_me_find).performClick();
		Activity find = Robolectric.buildActivity(PlazaFindWebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		WebView page = (WebView) find.findViewById(R.id.plaza_item_detail_webview);
		// The WebView shadow records the URL passed to loadUrl, so the address can be checked
		// without fetching the page.
		assertEquals("http://api.parents-app.example/find", shadowOf(page).getLastLoadedUrl());
		assertEquals("发现", ((TextView) find.findViewById(R.id.action_left_text)).getText().toString());
	}
}
