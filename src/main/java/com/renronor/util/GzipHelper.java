/*
 * In-memory gzip compression and decompression of byte arrays, which Util uses to wrap encrypted
 * bytes. Both methods return null for null input and also on any IOException, which they swallow.
 * Callers must therefore treat null as failure.
 */
package com.renronor.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

final class GzipHelper {

	final static byte[] gzipCompress(byte[] input) {
		byte[] out = null;
		if (input != null) {
			GZIPOutputStream gos = null;
			ByteArrayOutputStream out_str = null;
			try {
				out_str = new ByteArrayOutputStream();
				gos = new GZIPOutputStream(out_str);
				gos.write(input);
				// finish writes the gzip trailer. Reading the buffer before this call would give
				// an incomplete stream that decompression rejects.
				gos.finish();
				gos.flush();
				out = out_str.toByteArray();
			} catch (IOException e) {
			} finally {
				if (gos != null) {
					try {
						gos.close();
					} catch (IOException e1) {
					}
				}
				if (out_str != null) {
					try {
						out_str.close();
					} catch (IOException e2) {
					}
				}
			}
		}
		return out;
	}

	public final static byte[] gzipDecompress(byte[] input) {
		byte[] uncompress = null;
		if (input != null) {
			ByteArrayOutputStream out_str = null;
			GZIPInputStream gis = null;
			try {
				out_str = new ByteArrayOutputStream();
				// Input that is not gzip, or is truncated, throws IOException here or while
				// reading, and the method then returns null.
				gis = new GZIPInputStream(new BufferedInputStream(
						new ByteArrayInputStream(input)));
				byte[] buffer = new byte[4096];
				int count = -1;
				// Copies up to 4096 bytes per read until end of stream, so the output size is not
				// limited by the buffer.
				while ((count = gis.read(buffer)) != -1) {
					out_str.write(buffer, 0, count);
				}
				uncompress = out_str.toByteArray();
			} catch (IOException e) {

			} finally {
				if (gis != null) {
					try {
						gis.close();
					} catch (IOException e2) {
					}
				}
				if (out_str != null) {
					try {
						out_str.close();
					} catch (IOException e1) {
					}
				}
			}
		}
		return uncompress;
	}

}
