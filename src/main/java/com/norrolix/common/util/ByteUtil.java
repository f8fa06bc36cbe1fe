package com.norrolix.common.util;

/**
 * Reads numbers out of byte buffers of the server's wire format (little-endian).
 */
public class ByteUtil {

	private ByteUtil() {
	}

	public static byte getByte(byte[] bytes, int offset) {
		return bytes[offset];
	}

	/** Unsigned 4-byte little-endian integer at the offset. */
	public static long getUB4(byte[] bytes, int offset) {
		// Masking stops sign extension: bytes FF FF FF FF give 4294967295, not -1.
		return (bytes[offset] & 0xFFL) | ((bytes[offset + 1] & 0xFFL) << 8) | ((bytes[offset + 2] & 0xFFL) << 16)
				| ((bytes[offset + 3] & 0xFFL) << 24);
	}
}
