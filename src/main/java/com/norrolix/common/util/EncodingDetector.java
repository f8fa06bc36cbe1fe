package com.norrolix.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Guesses the encoding of text bytes: a byte order mark first, then whether the bytes are plain
 * ASCII, valid UTF-8, or valid GBK/GB18030/Big5. Returns an index into {@link Encoding#javaname}.
 */
public class EncodingDetector {

	/** Java charset names, by encoding index (the same as {@link Encoding#javaname}). */
	public static final String[] javaname = Encoding.javaname;

	/**
	 * Tried in this order after UTF-8. GBK comes before GB18030, its superset, so text valid in
	 * both reports GBK.
	 */
	private static final int[] MULTI_BYTE_CANDIDATES = { Encoding.GBK, Encoding.GB18030, Encoding.BIG5 };

	public int detectEncoding(File file) {
		return detectEncoding(file, -1);
	}

	/** Looks at the first maxBytes bytes of the file (all of it when maxBytes is negative). */
	public int detectEncoding(File file, int maxBytes) {
		try (InputStream in = new FileInputStream(file)) {
			byte[] bytes = maxBytes < 0 ? in.readAllBytes() : in.readNBytes(maxBytes);
			// A read that filled maxBytes may have cut the file, so the tail is judged loosely.
			return detectEncoding(bytes, maxBytes >= 0 && bytes.length == maxBytes);
		} catch (IOException e) {
			// An unreadable or missing file is reported as UTF-8 rather than failing.
			return Encoding.UTF8;
		}
	}

	public int detectEncoding(byte[] bytes) {
		return detectEncoding(bytes, false);
	}

	private int detectEncoding(byte[] bytes, boolean truncated) {
		if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
			return Encoding.UTF8;
		}
		if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE) {
			return Encoding.UTF16LE;
		}
		if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF) {
			return Encoding.UTF16BE;
		}
		boolean ascii = true;
		for (byte b : bytes) {
			if (b < 0) {
				ascii = false;
				break;
			}
		}
		// Pure ASCII, and empty input, is reported as UTF-8, which reads it the same.
		if (ascii) {
			return Encoding.UTF8;
		}
		// a cut-off tail may split the last character: judge the bytes without it
		int length = truncated ? Math.max(0, bytes.length - 3) : bytes.length;
		// UTF-8 wins whenever the bytes decode as it.
		if (decodes(bytes, length, Encoding.UTF8)) {
			return Encoding.UTF8;
		}
		for (int candidate : MULTI_BYTE_CANDIDATES) {
			if (decodes(bytes, length, candidate)) {
				return candidate;
			}
		}
		return Encoding.UTF8;
	}

	private boolean decodes(byte[] bytes, int length, int encoding) {
		try {
			// REPORT makes bad or unmappable bytes throw, which is what makes this a test. The
			// default would replace them silently.
			Charset.forName(Encoding.javaname[encoding]).newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes, 0, length));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}
}
