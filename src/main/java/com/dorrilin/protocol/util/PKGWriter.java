/*
 * Sends PKG packets over a socket as text frames, each made of a zero-padded 4-digit character
 * count, the body and a newline. The list form frames each packet inside one body, frames that
 * body again, and returns the inner body.
 */
package com.dorrilin.protocol.util;

import com.dorrilin.protocol.pkg.PKG;

import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

public class PKGWriter {
	public static void write(Socket socket, PKG pkg) throws Exception {
		String body = pkg.protocolString();
		writeFrame(socket, body);
	}

	public static String write(Socket socket, List<PKG> pkgList) throws Exception {
		StringBuilder stringBuilder = new StringBuilder();
		for(PKG pkg : pkgList) {
			String body = pkg.protocolString();
			stringBuilder.append(String.format("%04d%s\n", body.length(),
					body));
		}
		
		String body = stringBuilder.toString();
		writeFrame(socket, body);
		return body;
	}

	/** Writes the body behind its 4-digit length and ends it with a newline. */
	private static void writeFrame(Socket socket, String body) throws Exception {
		// Four digits cap the count at 9999. The count is measured in chars, while getBytes
		// encodes with the platform default charset, so the byte length sent can differ.
		if (body.length() > 9999) {
			throw new IllegalArgumentException("body length " + body.length() + " exceeds 4-digit length prefix");
		}
		OutputStream outputStream = socket.getOutputStream();
		outputStream.write(String.format("%04d%s\n", body.length(),
				body).getBytes());
		outputStream.flush();
	}
}
