/*
 * Reassembles frames from text chunks read off a stream. append buffers each chunk and, once four
 * characters are present, takes them as the pending frame's length. parse then cuts out every
 * complete frame, drops one newline after each, and passes the frame to PKGParser.parse.
 */
package com.dorrilin.protocol.util;

import com.dorrilin.protocol.pkg.PKG;

import java.util.ArrayList;
import java.util.List;

public class ProtocolCacheData {
	public Integer getLength() {
		return length;
	}

	private void setLength(int length) {
		this.length = length;
	}

	private Integer length;

	public StringBuilder getStringBuilder() {
		return stringBuilder;
	}

	public void setStringBuilder(StringBuilder stringBuilder) {
		this.stringBuilder = stringBuilder;
	}

	private StringBuilder stringBuilder = new StringBuilder();

	public void append(String content) {
		if (this.length == null) {
			stringBuilder.append(content);
			if (stringBuilder.length() > 0 && stringBuilder.charAt(0) == '\n') {
				stringBuilder.delete(0, 1);
			}
			if (stringBuilder.length() >= 4) {
				this.length = Integer.parseInt(stringBuilder.substring(0, 4));
				stringBuilder.delete(0, 4);
			}
		} else {
			stringBuilder.append(content);
		}
	}

	public List<PKG> parse() throws Exception {
		List<PKG> list = new ArrayList<PKG>(0);
		if (length == null) {
			return list;
		}

		if (stringBuilder.length() < length) {
			return list;
		}

		// For example, take the buffer "abc\n00" with length 3. "abc" is cut out, the newline is
		// dropped, and "00" stays with length reset to null, so the next append completes the
		// prefix. If PKGParser.parse throws, the failing frame is left in the buffer, and truncate
		// clears it.
		while (stringBuilder.length() >= this.length) {

			String content = stringBuilder.substring(0, this.length);
			PKG pkg = PKGParser.parse(content);
			list.add(pkg);

			stringBuilder.delete(0, this.length);
			if(stringBuilder.length() > 0) {
				stringBuilder.delete(0, 1);
			}
			
			if (stringBuilder.length() < 4) {
				this.length = null;
				return list;
			}

			this.length = Integer.parseInt(stringBuilder.substring(0,4));
			stringBuilder.delete(0, 4);
		}

		return list;
	}

	public String getContent() {
		return stringBuilder.toString();
	}

	public void truncate() {
		this.length = null;
		this.stringBuilder.setLength(0);
	}
}
