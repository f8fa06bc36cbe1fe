package com.norrolix.common.util;

/**
 * The text encodings {@link EncodingDetector} tells apart; an encoding is an index into
 * {@link #javaname}.
 */
public class Encoding {

	/**
	 * Each constant is its position in javaname. A new encoding needs both at the same place.
	 */
	public static final int UTF8 = 0;
	public static final int GBK = 1;
	public static final int GB18030 = 2;
	public static final int BIG5 = 3;
	public static final int UTF16LE = 4;
	public static final int UTF16BE = 5;
	public static final int ASCII = 6;

	/** Java charset names, by encoding index. */
	public static final String[] javaname = { "UTF-8", "GBK", "GB18030", "Big5", "UTF-16LE", "UTF-16BE", "US-ASCII" };

	private Encoding() {
	}
}
