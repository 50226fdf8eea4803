package com.alravio.xxztc.android.parents.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.alravio.xxztc.android.parents.Host;
import com.alravio.xxztc.android.parents.model.bean.CommSmsCodeBean;
import com.alravio.xxztc.android.parents.model.bean.LogonBean;
import com.alravio.xxztc.android.parents.model.bean.PlazaUpFileDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.FileStore;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

	private final List<Message> replies = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Message copy = new Message();
			copy.copyFrom(msg);
			replies.add(copy);
		}
	};

	private Message request(String url, String[] key, String[] value, boolean isGet) {
		replies.clear();
		NetUtils.getData(RuntimeEnvironment.getApplication(), handler, url, key, value, isGet);
		assertTrue(Host.waitFor(() -> !replies.isEmpty()));
		return replies.get(0);
	}

	@Test
	public void signInPostsTheFormAndBringsTheReplyToTheHandler() {
		Host.standIn();
		String url = "http://api.service.example/user/signin";
		String md5 = IMD5Utils.md5(IMD5Utils.md5("123456"));
		Message reply = request(url, new String[]{"user_name", "password"}, new String[]{"13800000001", md5}, false);
		assertEquals(200, reply.what);
		assertEquals(url, reply.obj);
		assertEquals("13800000001", reply.getData().getString("errorvalue"));
		LogonBean bean = GsonHelper.json2Bean(NetUtils.getWebContent(reply), LogonBean.class);
		assertEquals(0, bean.getCode());
		assertEquals(1001, bean.getData().getUser().getUid());
		assertEquals(2, bean.getData().getUser().getChildren().size());

		reply = request(url, new String[]{"user_name", "password"}, new String[]{"13800000001", IMD5Utils.md5("123456")}, false);
		bean = GsonHelper.json2Bean(NetUtils.getWebContent(reply), LogonBean.class);
		assertEquals(200, reply.what);
		assertEquals(1, bean.getCode());
		assertEquals("用户名或密码错误", bean.getDesc());
	}

	@Test
	public void smsCodeComesByGetAndDecryptsToTheCodeSent() throws Exception {
		StandIn standIn = Host.standIn();
		Message reply = request("http://api.sms-service.example/comm/sms-vcode",
				new String[]{"phone", "type", "method"}, new String[]{"13800000002", "1", "0"}, true);
		assertEquals(200, reply.what);
		CommSmsCodeBean bean = GsonHelper.json2Bean(NetUtils.getWebContent(reply), CommSmsCodeBean.class);
		assertEquals(0, bean.getCode());
		assertEquals(standIn.accounts.smsCodes.get("13800000002"),
				AESUtils.aesDecrypt(bean.getData(), "REPLACE_AES_KEY!"));
	}

	@Test
	public void postFileStoresAFileThatIsServedBack() throws Exception {
		Host.standIn();
		byte[] data = {1, 2, 3, 4, 5};
		replies.clear();
		new Thread(() -> NetUtils.postFile(FileStore.SERVER, data, "jpg", "0", handler, 7L)).start();
		assertTrue(Host.waitFor(() -> !replies.isEmpty()));
		assertEquals(200, replies.get(0).what);
		PlazaUpFileDataBean bean = GsonHelper.json2Bean(NetUtils.getWebContent(replies.get(0)), PlazaUpFileDataBean.class);
		InputStream in = new URL(FileStore.url(bean.getData())).openStream();
		assertArrayEquals(data, in.readAllBytes());

		replies.clear();
		new Thread(() -> NetUtils.postFile("http://files.school-app.example/nowhere", data, "jpg", "0", handler, 7L)).start();
		assertTrue(Host.waitFor(() -> !replies.isEmpty()));
		assertEquals(-1, replies.get(0).what);
		assertEquals(7L, replies.get(0).getData().getLong("errorvalue"));
	}
}
