package com.norrolix.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON of plain values, maps, lists and simple beans (their non-static fields).
 */
public class JsonUtil {

	private JsonUtil() {
	}

	public static String toJson(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	/**
	 * Reads a JSON object into the class: a Map (Properties included) gets its members, any other
	 * class gets its fields of the same names set. "null" or an empty text gives null.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T fromJson(String json, Class<T> clazz) {
		// Blank text gives null before parsing starts.
		if (StringUtil.isEmpty(StringUtil.trim(json))) {
			return null;
		}
		// A top-level "null" parses to null.
		Object parsed = new Parser(json).parseDocument();
		if (parsed == null) {
			return null;
		}
		if (!(parsed instanceof Map)) {
			throw new IllegalArgumentException("Not a JSON object: " + json);
		}
		return toObject((Map<String, Object>) parsed, clazz);
	}

	/** Reads a JSON array of objects into a list of the class. */
	@SuppressWarnings("unchecked")
	public static <T> List<T> arrayFromJson(String json, Class<T> clazz) {
		List<T> result = new ArrayList<T>();
		if (StringUtil.isEmpty(StringUtil.trim(json))) {
			return result;
		}
		Object parsed = new Parser(json).parseDocument();
		if (parsed == null) {
			return result;
		}
		if (!(parsed instanceof List)) {
			throw new IllegalArgumentException("Not a JSON array: " + json);
		}
		for (Object item : (List<Object>) parsed) {
			// Null items stay null in the list.
			result.add(item == null ? null : toObject((Map<String, Object>) item, clazz));
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static <T> T toObject(Map<String, Object> members, Class<T> clazz) {
		try {
			T object = clazz.getDeclaredConstructor().newInstance();
			if (object instanceof Map) {
				Map<Object, Object> map = (Map<Object, Object>) object;
				for (Map.Entry<String, Object> member : members.entrySet()) {
					// Values go in as text, since Properties reads only String values; nested
					// objects become their toString.
					map.put(member.getKey(), member.getValue() == null ? null : String.valueOf(member.getValue()));
				}
				return object;
			}
			for (Map.Entry<String, Object> member : members.entrySet()) {
				// Members without a matching non-static field are skipped.
				Field field = findField(clazz, member.getKey());
				if (field != null) {
					field.setAccessible(true);
					// Numbers are narrowed to the field type, so 3.7 into an int field gives 3.
					// Other values are set as parsed.
					field.set(object, convert(member.getValue(), field.getType()));
				}
			}
			return object;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Can not make " + clazz.getName() + " from JSON", e);
		}
	}

	private static Object convert(Object value, Class<?> type) {
		if (value == null) {
			return null;
		}
		if (type == String.class) {
			return String.valueOf(value);
		}
		if (type == boolean.class || type == Boolean.class) {
			// Any text other than "true", in any case, gives false.
			return value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value));
		}
		if (value instanceof Number) {
			Number number = (Number) value;
			if (type == int.class || type == Integer.class) {
				return number.intValue();
			}
			if (type == long.class || type == Long.class) {
				return number.longValue();
			}
			if (type == double.class || type == Double.class) {
				return number.doubleValue();
			}
			if (type == float.class || type == Float.class) {
				return number.floatValue();
			}
			if (type == short.class || type == Short.class) {
				return number.shortValue();
			}
		}
		return value;
	}

	private static Field findField(Class<?> clazz, String name) {
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				// A static field of that name is passed over, and the search goes on in the
				// superclass.
				if (!Modifier.isStatic(field.getModifiers())) {
					return field;
				}
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		return null;
	}

	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof String || value instanceof Character || value instanceof Enum) {
			// Enums and characters are written as strings of their toString.
			writeString(sb, value.toString());
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				// Keys of any type are written as their String.valueOf text.
				writeString(sb, String.valueOf(entry.getKey()));
				sb.append(':');
				write(sb, entry.getValue());
			}
			sb.append('}');
		} else if (value instanceof Collection || value.getClass().isArray()) {
			Collection<?> items = value instanceof Collection ? (Collection<?>) value : arrayToList(value);
			sb.append('[');
			boolean first = true;
			for (Object item : items) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, item);
			}
			sb.append(']');
		} else {
			writeBean(sb, value);
		}
	}

	private static List<Object> arrayToList(Object array) {
		List<Object> list = new ArrayList<Object>();
		int length = java.lang.reflect.Array.getLength(array);
		for (int i = 0; i < length; i++) {
			list.add(java.lang.reflect.Array.get(array, i));
		}
		return list;
	}

	private static void writeBean(StringBuilder sb, Object bean) {
		Map<String, Object> members = new LinkedHashMap<String, Object>();
		List<Class<?>> hierarchy = new ArrayList<Class<?>>();
		for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			// Superclasses first, so base fields lead the output. A subclass field of the same
			// name overwrites the value but keeps that place.
			hierarchy.add(0, c);
		}
		for (Class<?> c : hierarchy) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				// Static, transient and compiler-made fields are left out.
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
					continue;
				}
				try {
					field.setAccessible(true);
					members.put(field.getName(), field.get(bean));
				} catch (IllegalAccessException | RuntimeException e) {
					throw new IllegalArgumentException("Can not write " + bean.getClass().getName() + " as JSON", e);
				}
			}
		}
		write(sb, members);
	}

	private static void writeString(StringBuilder sb, String text) {
		sb.append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}

	/** Reads JSON text into maps, lists, strings, numbers, booleans and nulls. */
	private static class Parser {
		private final String text;
		/**
		 * Index of the next character to read.
		 */
		private int pos;

		Parser(String text) {
			this.text = text;
		}

		Object parseDocument() {
			Object value = parseValue();
			skipBlanks();
			// Anything but blanks after the first value is refused.
			if (pos != text.length()) {
				throw error("Unexpected text");
			}
			return value;
		}

		private Object parseValue() {
			skipBlanks();
			if (pos >= text.length()) {
				throw error("Unexpected end");
			}
			char c = text.charAt(pos);
			if (c == '{') {
				return parseObject();
			}
			if (c == '[') {
				return parseArray();
			}
			if (c == '"') {
				return parseString();
			}
			// Literals are matched by prefix. Anything right after them is judged by the next
			// read.
			if (text.startsWith("true", pos)) {
				pos += 4;
				return Boolean.TRUE;
			}
			if (text.startsWith("false", pos)) {
				pos += 5;
				return Boolean.FALSE;
			}
			if (text.startsWith("null", pos)) {
				pos += 4;
				return null;
			}
			return parseNumber();
		}

		private Map<String, Object> parseObject() {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			pos++;
			skipBlanks();
			// peek gives '\0' at the end, which no check matches, so an unclosed "{" fails on the
			// next read.
			if (peek() == '}') {
				pos++;
				return map;
			}
			while (true) {
				skipBlanks();
				if (peek() != '"') {
					throw error("Member name expected");
				}
				String key = parseString();
				skipBlanks();
				expect(':');
				map.put(key, parseValue());
				skipBlanks();
				char c = next();
				if (c == '}') {
					return map;
				}
				if (c != ',') {
					throw error("',' or '}' expected");
				}
			}
		}

		private List<Object> parseArray() {
			List<Object> list = new ArrayList<Object>();
			pos++;
			skipBlanks();
			if (peek() == ']') {
				pos++;
				return list;
			}
			while (true) {
				list.add(parseValue());
				skipBlanks();
				char c = next();
				if (c == ']') {
					return list;
				}
				if (c != ',') {
					throw error("',' or ']' expected");
				}
			}
		}

		private String parseString() {
			pos++;
			StringBuilder sb = new StringBuilder();
			while (true) {
				char c = next();
				if (c == '"') {
					return sb.toString();
				}
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				char escaped = next();
				switch (escaped) {
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'u':
					if (pos + 4 > text.length()) {
						throw error("Bad escape");
					}
					// Four hex digits make one char. Bad digits throw NumberFormatException, an
					// IllegalArgumentException like the other errors.
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				default:
					// Any other escaped character stands for itself, which covers \", \\ and \/.
					sb.append(escaped);
				}
			}
		}

		private Number parseNumber() {
			int start = pos;
			// Collects number characters loosely. Long or Double parsing decides validity and
			// throws on a bad form.
			while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
				pos++;
			}
			String number = text.substring(start, pos);
			if (number.isEmpty()) {
				throw error("Value expected");
			}
			if (number.contains(".") || number.contains("e") || number.contains("E")) {
				return Double.valueOf(number);
			}
			// Whole numbers are Long. One beyond the long range throws NumberFormatException.
			return Long.valueOf(number);
		}

		private void skipBlanks() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		private char peek() {
			return pos < text.length() ? text.charAt(pos) : '\0';
		}

		private char next() {
			if (pos >= text.length()) {
				throw error("Unexpected end");
			}
			return text.charAt(pos++);
		}

		private void expect(char c) {
			if (next() != c) {
				throw error("'" + c + "' expected");
			}
		}

		private IllegalArgumentException error(String message) {
			// The position is the index where reading stopped.
			return new IllegalArgumentException(message + " at " + pos + " of JSON text");
		}
	}
}
