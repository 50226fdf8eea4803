/*
 * Checks the push protocol's text packages in three ways. Each type built by everyType() must
 * parse back through PKGParser to the same class and the same protocol string. Framed packages
 * handed to ProtocolCacheData in two pieces must come out whole and in order. Malformed strings
 * must be refused.
 */
package com.dorrilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorrilin.protocol.pkg.PKG;
import com.dorrilin.protocol.pkg.PKGAddr;
import com.dorrilin.protocol.pkg.PKGAddrReply;
import com.dorrilin.protocol.pkg.PKGAuth;
import com.dorrilin.protocol.pkg.PKGAuthReply;
import com.dorrilin.protocol.pkg.PKGHeartbeat;
import com.dorrilin.protocol.pkg.PKGHeartbeatReply;
import com.dorrilin.protocol.pkg.PKGPushMessage;
import com.dorrilin.protocol.pkg.PKGPushMessageReply;
import com.dorrilin.protocol.pkg.PKGReport;
import com.dorrilin.protocol.pkg.PKGReportReply;
import com.dorrilin.protocol.util.PKGParser;
import com.dorrilin.protocol.util.ProtocolCacheData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ProtocolTest {

	/**
	 * Builds one package of each of the ten types in a fixed order, and a fresh list is built on
	 * each call. The tests index into it: 0 is PKGAddr, 2 PKGAuth, 6 PKGPushMessage and 9
	 * PKGReportReply.
	 */
	private static List<PKG> everyType() {
		List<PKG> all = new ArrayList<PKG>();
		PKGAddr addr = new PKGAddr();
		addr.setAppId("0");
		addr.setToken("t1");
		all.add(addr);
		PKGAddrReply addrReply = new PKGAddrReply();
		addrReply.setCode(0);
		addrReply.setServer("127.0.0.1:9000");
		all.add(addrReply);
		PKGAuth auth = new PKGAuth();
		auth.setUid("7");
		auth.setAppId("0");
		auth.setAppType("2");
		auth.setToken("t1");
		auth.setOther("");
		all.add(auth);
		PKGAuthReply authReply = new PKGAuthReply();
		authReply.setCode(0);
		all.add(authReply);
		all.add(new PKGHeartbeat());
		all.add(new PKGHeartbeatReply());
		PKGPushMessage message = new PKGPushMessage();
		message.setMid("m1");
		message.setMessage("{\"aps\":{\"alert\":\"你好\"}}");
		message.setExpiredTime(99L);
		message.setUid(7L);
		all.add(message);
		PKGPushMessageReply messageReply = new PKGPushMessageReply();
		messageReply.setMid("m1");
		all.add(messageReply);
		PKGReport report = new PKGReport();
		report.setAppType(2);
		all.add(report);
		PKGReportReply reportReply = new PKGReportReply();
		reportReply.setReport("ok");
		all.add(reportReply);
		return all;
	}

	@Test
	public void everyPackageReadsBackAsWritten() throws Exception {
		// The heartbeat has no fields set, so its protocol string is checked against an exact
		// value.
		assertEquals("0003C03", new PKGHeartbeat().protocolString());
		for (PKG pkg : everyType()) {
			PKG back = PKGParser.parse(pkg.protocolString());
			// Matching both the class and the protocol string shows that parse picked the right
			// type and that every field set above survived.
			assertEquals(pkg.getClass(), back.getClass());
			assertEquals(pkg.protocolString(), back.protocolString());
		}
		PKGAuth auth = (PKGAuth) PKGParser.parse(everyType().get(2).protocolString());
		assertEquals("7", auth.getUid());
		assertEquals("t1", auth.getToken());
		assertEquals("", ((PKGAuth) PKGParser.parse(everyType().get(0).protocolString())).getUid());
	}

	@Test
	public void framesSplitAcrossReadsComeOutWhole() throws Exception {
		StringBuilder wire = new StringBuilder();
		for (PKG pkg : everyType()) {
			String body = pkg.protocolString();
			// Frames each package as its length in four zero-padded digits, then the body, then a
			// newline; a 23-character body becomes "0023" followed by the body.
			wire.append(String.format("%04d%s\n", body.length(), body));
		}
		ProtocolCacheData cache = new ProtocolCacheData();
		List<PKG> out = new ArrayList<PKG>();
		String all = wire.toString();
		// The cut falls ten characters past the first "S04", so the stream reaches the cache in
		// two pieces; the counts below require parse to hold back any incomplete frame until the
		// rest is appended.
		int cut = all.indexOf("S04") + 10;
		cache.append(all.substring(0, cut));
		out.addAll(cache.parse());
		cache.append(all.substring(cut));
		out.addAll(cache.parse());
		// Ten packages come out, one per type, with none lost or doubled at the cut.
		assertEquals(everyType().size(), out.size());
		// The push message's JSON body, non-ASCII text included, survives the framing.
		assertEquals("{\"aps\":{\"alert\":\"你好\"}}", ((PKGPushMessage) out.get(6)).getMessage());
		assertTrue(out.get(9) instanceof PKGReportReply);
	}

	@Test
	public void malformedFramesAreRefused() throws Exception {
		// Each string must make parse throw a RuntimeException.
		for (String bad : new String[]{"0009C03", "0003X99", "01"}) {
			try {
				PKGParser.parse(bad);
				// fail throws an AssertionError, which is not a RuntimeException, so an accepted
				// string escapes the catch and is named in the failure.
				fail(bad);
			} catch (RuntimeException expected) {
			}
		}
	}
}
