package com.alravio.xxztc.android.parents.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.frament.FragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void signInOpensTheTabsAndSwitchingKeepsEachPage() throws Exception {
		MainActivity activity = Host.signIn("13800000001", "123456");
		FragmentTabHost tabs = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		FragmentManager fragments = activity.getSupportFragmentManager();
		// The first tab's fragment may be added after the activity resumes, so the test waits for
		// it before reading it.
		Host.waitFor(() -> fragments.findFragmentByTag("class") != null);
		Fragment classTab = fragments.findFragmentByTag("class");
		assertTrue(classTab.isVisible());

		tabs.setCurrentTab(1);
		assertTrue(Host.waitFor(() -> fragments.findFragmentByTag("school") != null
				&& fragments.findFragmentByTag("school").isVisible()));
		assertTrue(classTab.isHidden());

		tabs.setCurrentTab(0);
		assertTrue(Host.waitFor(classTab::isVisible));
		assertSame(classTab, fragments.findFragmentByTag("class"));
		assertTrue(fragments.findFragmentByTag("school").isHidden());
		assertEquals("王小明", ((android.widget.TextView) classTab.getView()
				.findViewById(R.id.action_center_text)).getText().toString());
		assertFalse(activity.isFinishing());
	}
}
