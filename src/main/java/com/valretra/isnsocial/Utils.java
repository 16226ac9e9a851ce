package com.valretra.isnsocial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
	/**
	 * Copies until read returns -1; a read or write error is thrown to the caller. Closes neither
	 * stream.
	 */
	public static void CopyStream(InputStream inputStream,
			OutputStream outputStream) throws IOException {
		byte[] buffer = new byte[1024];
		while (true) {
			int bytesRead = inputStream.read(buffer, 0, buffer.length);
			if (bytesRead == -1)
				break;
			outputStream.write(buffer, 0, bytesRead);
		}
	}
};
