/*
 * Saves two contacts for owner 1001 through ContactsDao in one call. It then reads the contacts
 * table directly through the DAO's database, ordered by uid, to check each stored column.
 */
package com.alravio.xxztc.android.parents.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.alravio.xxztc.android.parents.db.dao.ContactsDao;
import com.alravio.xxztc.android.parents.model.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactsDaoTest {

	@Test
	public void aBatchOfContactsIsStoredWithTheirValues() {
		ContactsDao dao = new ContactsDao(RuntimeEnvironment.getApplication(), 1001);
		// The batch is in descending uid order and one contact has no avatar. The query sorts by
		// uid, so 1002 comes first and its missing avatar must be stored as a null column.
		assertTrue(dao.saveOrUpdate(Arrays.asList(contact(3001, "李秀英", 1, "a.png"), contact(1002, "陈刚", 2, null))));
		Cursor rows = dao.getSqLiteDatabase().query("contacts", new String[]{"uid", "name", "type", "faceurl"},
				null, null, null, null, "uid");
		assertEquals(2, rows.getCount());
		rows.moveToFirst();
		assertEquals(1002, rows.getLong(0));
		assertEquals("陈刚", rows.getString(1));
		assertEquals(2, rows.getInt(2));
		assertTrue(rows.isNull(3));
		rows.moveToNext();
		assertEquals(3001, rows.getLong(0));
		assertEquals("李秀英", rows.getString(1));
		assertEquals("a.png", rows.getString(3));
		rows.close();
	}

	/**
	 * Builds a contact bean with just the four fields that the query reads back.
	 */
	private static UserBean contact(long uid, String name, int type, String avatar) {
		UserBean contact = new UserBean();
		contact.setUid(uid);
		contact.setName(name);
		contact.setType(type);
		contact.setAvatar(avatar);
		return contact;
	}
}
