/*
 * Checks the util classes directly: ACache storing a bean and a string, DateUtils formatting epoch
 * times the way screens show them, and the pinyin helpers giving initials and tokens.
 */
package com.alravio.xxztc.android.parents.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.alravio.xxztc.android.parents.model.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void cacheKeepsBeansAndStringsAcrossInstances() {
		Context context = RuntimeEnvironment.getApplication();
		UserBean user = new UserBean();
		user.setName("王芳");
		// Each operation goes through a new ACache.get call rather than a held instance.
		ACache.get(context).put("user", user);
		ACache.get(context).put("username", "13800000001");
		assertEquals("王芳", ((UserBean) ACache.get(context).getAsObject("user")).getName());
		assertEquals("13800000001", ACache.get(context).getAsString("username"));
		ACache.get(context).remove("username");
		assertNull(ACache.get(context).getAsString("username"));
	}

	@Test
	public void datesFormatAsTheScreensShowThem() {
		Calendar now = Calendar.getInstance();
		now.set(Calendar.HOUR_OF_DAY, 14);
		now.set(Calendar.MINUTE, 5);
		// Today at 14:05 as epoch seconds; the formatters below take seconds, except
		// getFormatTime, which takes milliseconds.
		long today = now.getTimeInMillis() / 1000;
		assertEquals("14:05", DateUtils.getClassFormatTime(today));
		// One day earlier in seconds shows as yesterday with the time.
		assertEquals("昨天 14:05", DateUtils.getClassFormatTime(today - 24 * 3600));
		assertEquals("14:05", DateUtils.getFormatTime(today * 1000));
		Calendar old = Calendar.getInstance();
		old.set(2014, Calendar.MARCH, 8, 14, 5);
		long then = old.getTimeInMillis() / 1000;
		// A date in an earlier year shows as the full date with no time.
		assertEquals("2014-03-08", DateUtils.getClassFormatTime(then));
		assertEquals("2014-03-08 14:05", DateUtils.getClassInfoFormatTime(then));
		// 8 March 2014 fell on a Saturday, hence 星期六.
		assertEquals("03月08日 星期六", DateUtils.getClassWorkTime(then));
		// convertTimeFormat takes the seconds as a string together with a pattern.
		assertEquals("2014.03.08", DateUtils.convertTimeFormat(String.valueOf(then), "yyyy.MM.dd"));
	}

	@Test
	public void contactsGetTheirPinyinInitials() {
		assertEquals("zsf", FirstLetterUtil.getFirstLetter("张三丰"));
		// Each Chinese character gives its initial, and the digit is kept as it is.
		assertEquals("wxm2", FirstLetterUtil.getFirstLetter("王小明2"));
		List<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get("李a");
		assertEquals("li", tokens.get(0).target);
		// The Latin letter becomes its own token of type LATIN, after the token for 李.
		assertEquals(HanziToPinyin.Token.LATIN, tokens.get(1).type);
	}
}
