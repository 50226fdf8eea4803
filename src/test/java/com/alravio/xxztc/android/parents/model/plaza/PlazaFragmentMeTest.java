/*
 * Signs in as parent 13800000001, selects the me tab and checks that its header shows the name and
 * avatar from the server. It then clicks the header and each row in turn and checks which screen
 * each click started. The helper opened pops the next started intent from the Robolectric shadow
 * of MainActivity, so each click has to start its own activity, or a later check would read the
 * wrong intent.
 */
package com.alravio.xxztc.android.parents.model.plaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.R;
import com.alravio.xxztc.android.parents.custom.frament.FragmentTabHost;
import com.alravio.xxztc.android.parents.model.MainActivity;
import com.alravio.xxztc.android.parents.model.grade.ClassScoreItemFragment;
import com.alravio.xxztc.android.parents.model.grade.CurriculumActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 我的：头部是服务器上的头像和姓名；头部和每一行打开各自的界面。 */
@RunWith(RobolectricTestRunner.class)
public class PlazaFragmentMeTest {

	@Test
	public void headerShowsTheProfileAndRowsOpenTheirScreens() throws Exception {
		MainActivity main = Host.signIn("13800000001", "123456");
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The me tab's views exist only once tab 2 is selected and its fragment has built its
		// layout, so the test waits for them before it looks them up.
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.plaza_top_text) != null));
		TextView name = (TextView) main.findViewById(R.id.plaza_top_text);
		ImageView avatar = (ImageView) main.findViewById(R.id.plaza_top_image);
		// The name and the avatar come from separate server replies that may arrive in either
		// order, so one wait covers both.
		assertTrue(Host.waitFor(() -> name.getText().toString().equals("王芳")
				&& Host.loaded(avatar) != null));
		assertEquals(48, Host.loaded(avatar).getWidth());
		// The fragment tagged "plaza" is the me page; the test reads the title from that
		// fragment's own view, not from the activity.
		View me = main.getSupportFragmentManager().findFragmentByTag("plaza").getView();
		assertEquals("我的", ((TextView) me.findViewById(R.id.action_center_text)).getText().toString());

		// Each call clicks one row and resolves the intent it produced, so PlazaFragment and
		// ClassScoreItemFragment are compared here as the activity classes the rows start.
		assertEquals(PersonalInfoActivity.class, opened(main, R.id.plaza_header_layout));
		assertEquals(PlazaFindWebActivity.class, opened(main, R.id.plaza_fragment_me_find));
		assertEquals(PlazaFragment.class, opened(main, R.id.plaza_fragment_me_subscription));
		assertEquals(SwitchChildActivity.class, opened(main, R.id.plaza_fragment_me_change_child));
		assertEquals(CurriculumActivityNew.class, opened(main, R.id.plaza_fragment_me_curriculum));
		assertEquals(ClassScoreItemFragment.class, opened(main, R.id.plaza_fragment_me_grade));
		assertEquals(ContactsActivity.class, opened(main, R.id.plaza_fragment_me_contacts));
		assertEquals(CollectionActivity.class, opened(main, R.id.plaza_fragment_me_collection));
		assertEquals(SystemSettingActivity.class, opened(main, R.id.plaza_fragment_me_setting));
	}

	private static Class<?> opened(MainActivity main, int row) throws Exception {
		main.findViewById(row).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		// Class.forName turns the started component's name back into a class so callers can
		// compare it with class literals; a click that started nothing leaves started null, and
		// the test fails on getComponent.
		return Class.forName(started.getComponent().getClassName());
	}
}
