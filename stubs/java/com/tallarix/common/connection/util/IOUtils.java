/*
 * Stand-in for the host program's stream helpers (the host is not part of this project).
 */
package com.tallarix.common.connection.util;

import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

	private IOUtils() {
	}

	public static byte[] readAllBytes(InputStream in) throws IOException {
		return in.readAllBytes();
	}
}
