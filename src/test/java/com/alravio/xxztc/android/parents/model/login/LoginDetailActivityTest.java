/*
 * A single Robolectric test follows the terms link from a directly built RegisterActivity to
 * LoginDetailActivity. The detail page is built from the exact intent the click started, so any
 * extras the register screen put in it reach the page under test.
 */
package com.alravio.xxztc.android.parents.model.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alravio.xxztc.android.parents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginDetailActivityTest {

	/** 注册页点"《服务条款》"打开条款页，条款页显示条款，点返回关闭 */
	@Test
	public void registerTermsLinkOpensTermsPageWithWorkingBack() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View deal = register.findViewById(R.id.register_deal);
		assertEquals(View.VISIBLE, deal.getVisibility());
		// performClick returns true only when a click listener is attached, so this also proves
		// the link is wired.
		assertTrue(deal.performClick());

		Intent next = shadowOf(register).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginDetailActivity.class.getName(), next.getComponent().getClassName());

		// The started intent must name LoginDetailActivity before it is used to build the
		// activity.
		LoginDetailActivity detail = Robolectric.buildActivity(LoginDetailActivity.class, next).setup().get();
		assertEquals("服务条款", ((TextView) detail.findViewById(R.id.action_left_text)).getText().toString());
		TextView content = (TextView) detail.findViewById(R.id.login_detail_content);
		assertTrue(content.isShown());
		assertTrue(content.getText().toString().startsWith("家长版用户服务条款"));

		assertFalse(detail.isFinishing());
		// action_left_layout in the title bar acts as back: the page is not finishing before the
		// click and is finishing after it.
		assertTrue(detail.findViewById(R.id.action_left_layout).performClick());
		assertTrue(detail.isFinishing());
	}
}
