package com.valretra.isnsocial;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
	/**
	 * Copies until read returns -1. Exceptions end the copy silently, and the caller closes both
	 * streams.
	 */
	public static void CopyStream(InputStream inputStream,
			OutputStream outputStream) {
		try {
			byte[] buffer = new byte[1024];
			while (true) {
				int bytesRead = inputStream.read(buffer, 0, buffer.length);
				if (bytesRead == -1)
					break;
				outputStream.write(buffer, 0, bytesRead);
			}
		} catch (Exception ex) {
		}
	}
};
