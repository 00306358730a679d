// Stand-in for the com.selrabex.data library: unpacks a compressed server payload. The payload is the Base64 text
// of gzip-compressed UTF-8 bytes; the server stand-in makes it with GZIPOutputStream then Base64.
package com.selrabex.data;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipUtil {

	/** Base64 text of gzip data to the UTF-8 text it holds. */
	public static String unCompress(String str) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int n;
		while ((n = in.read(buff)) > 0)
			out.write(buff, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
