/*
 * Decodes the text protocol, in which a body is a run of frames. Each frame is a zero-padded
 * 4-digit character count followed by that many characters. pkgList splits the body with
 * pkgContentList and passes each frame, prefix included, to parse. parse checks the count, reads a
 * 3-character command code at offsets 4 to 6, and builds the matching PKG subclass from the static
 * table. It then hands each length-prefixed field to the packet's onParsedContent in order.
 */
package com.dorrilin.protocol.util;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PKGParser {
	/**
	 * Maps each command code to its packet class and is filled once in the static block. Each
	 * class needs an accessible no-argument constructor so that newInstance can create it, and any
	 * code missing from this map makes parse throw.
	 */
	static Map<String, Class> map = new HashMap<String, Class>(5);
	
	static {
		map.put(PKG.CMD_ADDR, PKGAddr.class);
		map.put(PKG.CMD_ADDR_REPLY, PKGAddrReply.class);
		map.put(PKG.CMD_AUTH, PKGAuth.class);
		map.put(PKG.CMD_AUTH_REPLY, PKGAuthReply.class);
		map.put(PKG.CMD_HEARTBEAT, PKGHeartbeat.class);
		map.put(PKG.CMD_HEARTBEAT_REPLY, PKGHeartbeatReply.class);
		map.put(PKG.CMD_PUSH_MESSAGE, PKGPushMessage.class);
		map.put(PKG.CMD_PUSH_MESSAGE_REPLY, PKGPushMessageReply.class);
		map.put(PKG.CMD_PUSH_REPORT, PKGReport.class);
		map.put(PKG.CMD_PUSH_REPORT_REPLY, PKGReportReply.class);
	}

	/**
	 * For example, "0003abc0002de" yields ["0003abc", "0002de"], and an empty body yields an empty
	 * list. The method throws if fewer than 4 characters are left or if a count is larger than
	 * what remains.
	 */
	public static List<String> pkgContentList(String body) {
		Integer index = 0;
		List<String> list = new ArrayList<String>();
		while (index < body.length()) {
			if(body.length() - index < 4) {
				throw new RuntimeException("body length error "
						+  body.length());
			}
			Integer length = Integer
					.parseInt(body.substring(index, index + 4));
			if(body.length() - index - 4 < length) {
				throw new RuntimeException("body format error "
						+  body.length());
			}
			
			list.add(body.substring(index, index + 4 + length));
			index += length;
			index += 4;
		}
		return list;
	}

	public static List<PKG> pkgList(String body) throws Exception {
		List<String> stringList = pkgContentList(body);
		List<PKG> lst = new ArrayList<PKG>(stringList.size());
		for (String subBody : stringList) {
			PKG pkg = parse(subBody);
			lst.add(pkg);
		}
		return lst;
	}

	public static PKG parse(String body) throws InstantiationException,
			IllegalAccessException {
		if(body == null || body.length() < 4) {
			throw new RuntimeException("cmd length error:" + body);
		}
		// The count must equal the rest of the string exactly. A payload shorter than 3 characters
		// passes this check but then makes substring(4, 7) throw StringIndexOutOfBoundsException.
		Integer totalLength = Integer.parseInt(body.substring(0, 4));
		if(body.length() - 4 != totalLength) {
			throw new RuntimeException("cmd length error:" + body);
		}
		String cmd = body.substring(4, 7);
		Class clazz = map.get(cmd);
		if(clazz == null) {
			throw new RuntimeException("cmd error:" + body);
		}
		PKG pkg = (PKG) clazz.newInstance();
		pkg.setCmd(cmd);
		parse(body, pkg);
		return pkg;
	}

	protected static void parse(String data, PKG pkg) {
		// Fields start after the 4-digit count and the 3-character code. For example, "0010" +
		// code + "0003xyz" gives one field, "xyz", at index 0. Any failure, including one thrown
		// by onParsedContent, is rethrown with the whole frame in the message.
		int index = 7;
		int contentIndex = 0;
		try {
			while (index < data.length()) {
				String length = data.substring(index, index + 4);
				index += 4;
				Integer len = Integer.parseInt(length);
				String content = data.substring(index, index + len);
				index += len;
				pkg.onParsedContent(contentIndex, content);
				contentIndex++;
			}
		} catch (Exception e) {
			throw new RuntimeException("error format:" + e.getMessage() + "["
					+ data + "]");
		}
	}
}
