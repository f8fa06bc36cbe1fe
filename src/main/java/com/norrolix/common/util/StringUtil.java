package com.norrolix.common.util;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.model.Position;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * String helpers used all over the tool: emptiness and comparison, number checks, hex and digest
 * conversions, the SQL lexer and the reversible encryption of stored passwords.
 */
public class StringUtil {

	public static final String LINE_SEPARATOR = System.lineSeparator();

	/** Index 0 is the text shown for "yes"/enabled, index 1 for "no"/disabled. */
	public static final String[] strYN = { Messages.getMessage("common.util.yes"), Messages.getMessage("common.util.no") };

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern IPV4 = Pattern
			.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
	private static final Pattern MAC = Pattern.compile("^([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}$");
	/**
	 * This matches digits between a '-' and a ')', as in "-98497)".
	 */
	private static final Pattern SVN_NUMBER = Pattern.compile("-(\\d+)\\)");
	private static final Pattern MAJOR_VERSION = Pattern.compile("V(\\d+)");
	private static final Pattern TIME_ZERO = Pattern.compile("^(\\d{4}-\\d{2}-\\d{2}) 00:00:00(\\.0+)?$");

	private static final String AES_TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int GCM_IV_LENGTH = 12;
	private static final int GCM_TAG_BITS = 128;
	/** Key of the stored connection passwords (files stay readable on another installation). */
	private static final byte[] CONNECTION_KEY = digest("SHA-256", "norrolix.tool.connection.password");
	/** Key of the other stored secrets (terminal session values). */
	private static final byte[] VALUE_KEY = digest("SHA-256", "norrolix.tool.stored.value");

	private StringUtil() {
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** True when there are no strings or every one is empty. */
	public static boolean isAllEmpty(String... strs) {
		if (strs == null) {
			return true;
		}
		for (String str : strs) {
			if (isNotEmpty(str)) {
				return false;
			}
		}
		return true;
	}

	/** True when there are strings and none is empty. */
	public static boolean isAllNotEmpty(String... strs) {
		if (strs == null || strs.length == 0) {
			return false;
		}
		for (String str : strs) {
			if (isEmpty(str)) {
				return false;
			}
		}
		return true;
	}

	public static boolean equals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	public static boolean equals(String[] strs1, String[] strs2) {
		return Arrays.equals(strs1, strs2);
	}

	public static boolean equalsIgnoreCase(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
	}

	public static boolean containsIgnoreCase(String str, String searchStr) {
		if (str == null || searchStr == null) {
			return false;
		}
		// Locale.ROOT keeps the case mapping independent of the default locale, so the Turkish
		// dotless i rule never applies.
		return str.toUpperCase(Locale.ROOT).contains(searchStr.toUpperCase(Locale.ROOT));
	}

	public static int indexOfIgnoreCase(String str, String searchStr, int fromIndex) {
		if (str == null || searchStr == null) {
			return -1;
		}
		return str.toUpperCase(Locale.ROOT).indexOf(searchStr.toUpperCase(Locale.ROOT), fromIndex);
	}

	public static boolean startWithIgnoreCase(String str, String prefix) {
		if (str == null || prefix == null) {
			return false;
		}
		return str.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	public static boolean endWithIgnoreCase(String str, String suffix) {
		if (str == null || suffix == null) {
			return false;
		}
		// If the suffix is longer than str, the offset is negative and regionMatches returns
		// false.
		return str.regionMatches(true, str.length() - suffix.length(), suffix, 0, suffix.length());
	}

	public static String toEmpty(String str) {
		return str == null ? "" : str;
	}

	public static String trim(String str) {
		return str == null ? null : str.trim();
	}

	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	/** A date-time value at midnight is shown as its date only. */
	public static String trimTime(String str) {
		if (str == null) {
			return null;
		}
		Matcher matcher = TIME_ZERO.matcher(str);
		return matcher.matches() ? matcher.group(1) : str;
	}

	/** The first line of the text, cut to 30 characters with "..." when longer. */
	public static String getShowPartStr(String str) {
		if (str == null) {
			return null;
		}
		final int maxLength = 30;
		// Trimming first means leading blank lines do not produce an empty first line. For
		// example, "\n select 1\nfrom t" gives "select 1...".
		String firstLine = str.trim();
		int lineEnd = firstLine.indexOf('\n');
		boolean cut = false;
		if (lineEnd >= 0) {
			// The second trim also removes a '\r' left before the '\n'.
			firstLine = firstLine.substring(0, lineEnd).trim();
			cut = true;
		}
		if (firstLine.length() > maxLength) {
			firstLine = firstLine.substring(0, maxLength);
			cut = true;
		}
		return cut ? firstLine + "..." : firstLine;
	}

	/** True for a non-empty string of decimal digits only. */
	public static boolean isDigit(String str) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// Character.isDigit also accepts non-ASCII decimal digits, while a sign or surrounding
			// blanks make this false.
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isInteger(String str) {
		if (isEmpty(str)) {
			return false;
		}
		try {
			// Surrounding blanks and a leading '+' are accepted. A value outside the int range
			// gives false.
			Integer.parseInt(str.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isLong(String str) {
		if (isEmpty(str)) {
			return false;
		}
		try {
			Long.parseLong(str.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isDouble(String str) {
		if (isEmpty(str)) {
			return false;
		}
		try {
			Double.parseDouble(str.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** True for any decimal number, signed, with or without fraction and exponent. */
	public static boolean isNumerical(String str) {
		if (isEmpty(str)) {
			return false;
		}
		try {
			// Unlike isDouble, this rejects "NaN", "Infinity", hex floats and the "1f"/"1d"
			// suffixes, and it has no magnitude limit.
			new BigDecimal(str.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isValidEmail(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}

	public static boolean isValidIP(String str) {
		return str != null && IPV4.matcher(str.trim()).matches();
	}

	public static boolean isValidMac(String str) {
		return str != null && MAC.matcher(str.trim()).matches();
	}

	/** A float or double written without exponent ("1.0E-5" becomes "0.00001"). */
	public static String floatToPlainString(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Float || value instanceof Double) {
			double d = ((Number) value).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				return value.toString();
			}
			// Working from toString rather than the binary value keeps a Float's short form: 0.1f
			// gives "0.1", not 0.100000001490116. Stripping zeros turns "100.0" into 1E+2, and
			// toPlainString then prints "100".
			return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		return value.toString();
	}

	/** Doubles the single quotes of a name put between single quotes in SQL. */
	public static String processSingleQuoteOfName(String name) {
		return name == null ? null : name.replace("'", "''");
	}

	public static String bytesToHexString(byte[] bytes, boolean withPrefix) {
		if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2 + 2);
		if (withPrefix) {
			sb.append("0x");
		}
		for (byte b : bytes) {
			// The & 0xF drops the sign bits that >> copies in for a negative byte. For example,
			// (byte) 0xAB gives "AB".
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
		}
		return sb.toString();
	}

	/** Reads hex digits, with or without a leading "0x"; an odd count gets a leading zero. */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		String digits = hex.trim();
		if (digits.startsWith("0x") || digits.startsWith("0X")) {
			digits = digits.substring(2);
		}
		if (digits.length() % 2 != 0) {
			// An odd count is padded on the left: "0xABC" becomes "0ABC", which gives bytes 0x0A
			// and 0xBC. An empty string gives an empty array.
			digits = "0" + digits;
		}
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(digits.charAt(2 * i), 16);
			int low = Character.digit(digits.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new NumberFormatException("Not a hex string: " + hex);
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	public static String md5(String str) {
		if (str == null) {
			return null;
		}
		byte[] digest = digest("MD5", str);
		// The result is 32 lowercase hex characters.
		return bytesToHexString(digest, false).toLowerCase(Locale.ROOT);
	}

	private static byte[] digest(String algorithm, String str) {
		try {
			return MessageDigest.getInstance(algorithm).digest(str.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The build number of a server version text such as "V8.1.2.128-Build(2023.04.17-98497)": the
	 * number after the last '-' in the parentheses; 0 when there is none.
	 */
	public static long parseDBSvnNumber(String version) {
		if (version == null) {
			return 0L;
		}
		Matcher matcher = SVN_NUMBER.matcher(version);
		long number = 0L;
		// Only the last match counts: "(x-1)(y-2)" gives 2. More digits than a long can hold throw
		// NumberFormatException.
		while (matcher.find()) {
			number = Long.parseLong(matcher.group(1));
		}
		return number;
	}

	/**
	 * Whether a server version supports a feature that came with the given major version and build:
	 * a newer major version always does, the same major version from that build on.
	 */
	public static boolean versionSupport(String version, int majorVersion, long svnNumber) {
		if (version == null) {
			return false;
		}
		Matcher matcher = MAJOR_VERSION.matcher(version);
		if (!matcher.find()) {
			return false;
		}
		int major = Integer.parseInt(matcher.group(1));
		if (major != majorVersion) {
			return major > majorVersion;
		}
		return parseDBSvnNumber(version) >= svnNumber;
	}

	public static String encryptAes(String text) {
		return encrypt(CONNECTION_KEY, text);
	}

	public static String decryptAes(String text) {
		return decrypt(CONNECTION_KEY, text);
	}

	public static String encrypt(String text) {
		return encrypt(VALUE_KEY, text);
	}

	public static String decrypt(String text) {
		return decrypt(VALUE_KEY, text);
	}

	private static String encrypt(byte[] key, String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] iv = new byte[GCM_IV_LENGTH];
			// A fresh random IV on each call means the same text encrypts differently every time.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(GCM_TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// The stored layout, Base64-encoded, is the 12-byte IV followed by the ciphertext,
			// which ends in the 16-byte tag. A 5-byte UTF-8 text therefore gives 33 bytes, or 44
			// Base64 characters.
			byte[] all = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, all, 0, iv.length);
			System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
			return Base64.getEncoder().encodeToString(all);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decrypt(byte[] key, String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] all = Base64.getDecoder().decode(text.trim());
			// A value holding an IV but no full tag, a wrong key or a changed byte all fail the
			// tag check in doFinal. Invalid Base64 throws IllegalArgumentException from the
			// decoder.
			if (all.length < GCM_IV_LENGTH) {
				throw new IllegalArgumentException("Not an encrypted value");
			}
			Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
					new GCMParameterSpec(GCM_TAG_BITS, all, 0, GCM_IV_LENGTH));
			byte[] plain = cipher.doFinal(all, GCM_IV_LENGTH, all.length - GCM_IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("The value can not be decrypted", e);
		}
	}

	/**
	 * Splits SQL text into lexical units: blanks, "--" and block comments, quoted strings, ":name"
	 * and ":=" markers, words and single symbols. A quoted unit ({@link LVal.Type#STRING_Q} 'text',
	 * {@link LVal.Type#STRING_DQ} "name") comes back as its content: without the enclosing quotes,
	 * doubled quotes made single; its position still covers the quotes.
	 *
	 * @param skipSpaceAndComment leave blanks and comments out
	 */
	public static List<LVal> lex(String sql, boolean skipSpaceAndComment) {
		List<LVal> result = new ArrayList<LVal>();
		if (sql == null) {
			return result;
		}
		int length = sql.length();
		int line = 1;
		int i = 0;
		while (i < length) {
			char c = sql.charAt(i);
			int start = i;
			LVal.Type type;
			if (Character.isWhitespace(c)) {
				while (i < length && Character.isWhitespace(sql.charAt(i))) {
					i++;
				}
				type = LVal.Type.SPACE;
			} else if (c == '-' && i + 1 < length && sql.charAt(i + 1) == '-') {
				// The '\n' is not part of the comment; it starts the following SPACE unit.
				while (i < length && sql.charAt(i) != '\n') {
					i++;
				}
				type = LVal.Type.COMMENT_LINE;
			} else if (c == '/' && i + 1 < length && sql.charAt(i + 1) == '*') {
				int end = sql.indexOf("*/", i + 2);
				// An unclosed block comment runs to the end of the text.
				i = end < 0 ? length : end + 2;
				type = LVal.Type.COMMENT_BLOCK;
			} else if (c == '\'' || c == '"') {
				i++;
				while (i < length) {
					if (sql.charAt(i) == c) {
						// A doubled quote stays inside the string. An unclosed string runs to the
						// end of the text.
						if (i + 1 < length && sql.charAt(i + 1) == c) {
							i += 2;
							continue;
						}
						i++;
						break;
					}
					i++;
				}
				type = c == '\'' ? LVal.Type.STRING_Q : LVal.Type.STRING_DQ;
			} else if (isWordChar(c)) {
				while (i < length && isWordChar(sql.charAt(i))) {
					i++;
				}
				type = LVal.Type.LITERAL;
			} else if (c == ':' && i + 1 < length && (sql.charAt(i + 1) == '=' || isWordChar(sql.charAt(i + 1)))) {
				i++;
				if (sql.charAt(i) == '=') {
					i++;
				} else {
					while (i < length && isWordChar(sql.charAt(i))) {
						i++;
					}
				}
				type = LVal.Type.LITERAL;
			} else {
				i++;
				type = LVal.Type.LITERAL;
			}
			String value = sql.substring(start, i);
			if (type == LVal.Type.STRING_Q || type == LVal.Type.STRING_DQ) {
				value = unquote(value, c);
			}
			boolean skipped = skipSpaceAndComment && (type == LVal.Type.SPACE || type == LVal.Type.COMMENT_LINE
					|| type == LVal.Type.COMMENT_BLOCK);
			if (!skipped) {
				result.add(new LVal(value, type, new Position(line, start, i)));
			}
			// Lines are counted after the unit is recorded, so position line is the line where the
			// unit starts. Skipped units still advance the count.
			for (int k = start; k < i; k++) {
				if (sql.charAt(k) == '\n') {
					line++;
				}
			}
		}
		return result;
	}

	/** The content of a quoted unit; an unclosed one runs to the end of the text. */
	private static String unquote(String quoted, char quote) {
		// The length check keeps a lone quote at the end of the text from being taken as its own
		// closer: "'" gives "" and "'ab" gives "ab".
		int end = quoted.length() > 1 && quoted.charAt(quoted.length() - 1) == quote ? quoted.length() - 1 : quoted.length();
		String doubled = String.valueOf(quote) + quote;
		return quoted.substring(1, end).replace(doubled, String.valueOf(quote));
	}

	/**
	 * The texts of the lexical units (quoted units as their content).
	 *
	 * @param skipSpace   leave blanks out
	 * @param skipComment leave comments out
	 * @param keepSymbol  keep single-symbol units such as "." and "("; when false only words and
	 *                    quoted strings are returned
	 */
	public static List<String> lex(String sql, boolean skipSpace, boolean skipComment, boolean keepSymbol) {
		List<String> result = new ArrayList<String>();
		for (LVal lval : lex(sql, false)) {
			switch (lval.type) {
			case SPACE:
				if (!skipSpace) {
					result.add(lval.value);
				}
				break;
			case COMMENT_LINE:
			case COMMENT_BLOCK:
			case COMMENT_SQL:
				if (!skipComment) {
					result.add(lval.value);
				}
				break;
			case LITERAL:
				// charAt(0) cannot fail here, because every unit lex produces holds at least one
				// character.
				if (keepSymbol || isWordChar(lval.value.charAt(0))) {
					result.add(lval.value);
				}
				break;
			default:
				result.add(lval.value);
				break;
			}
		}
		return result;
	}

	/** The first count units of the given types, blanks and comments left out. */
	public static List<LVal> lexN(String sql, int count, LVal.Type[] types) {
		List<LVal> result = new ArrayList<LVal>();
		List<LVal.Type> typeList = Arrays.asList(types);
		for (LVal lval : lex(sql, true)) {
			// A count of 0 or less gives an empty list. Only units of the listed types count
			// towards the limit.
			if (result.size() >= count) {
				break;
			}
			if (typeList.contains(lval.type)) {
				result.add(lval);
			}
		}
		return result;
	}

	private static boolean isWordChar(char c) {
		// '$' and '#' count as word characters, so "a$b" and "#tmp" are each a single unit.
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}
}
