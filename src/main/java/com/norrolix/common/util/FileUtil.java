package com.norrolix.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Reading, writing, copying and removing files, with encoding detection for text files.
 */
public class FileUtil {

	private static final String DEFAULT_XML_ENCODING = "UTF-8";

	private FileUtil() {
	}

	/** Reads the text in its detected encoding. */
	public static String readText(File file) throws IOException {
		return readText(file, getFileEncode(file));
	}

	/** Reads the text in the encoding; a byte order mark of that encoding is dropped. */
	public static String readText(File file, String encoding) throws IOException {
		byte[] bytes = Files.readAllBytes(file.toPath());
		return decode(bytes, encoding);
	}

	/** Reads at most length characters of the text in the encoding. */
	public static String readText(File file, String encoding, int length) throws IOException {
		try (Reader reader = new InputStreamReader(new FileInputStream(file), Charset.forName(encoding))) {
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[8192];
			int n;
			// Never asks for more than the characters still wanted; stops at length or at end of
			// file.
			while (sb.length() < length && (n = reader.read(buffer, 0, Math.min(buffer.length, length - sb.length()))) > 0) {
				sb.append(buffer, 0, n);
			}
			// The mark counts toward length, so with one the result holds at most length - 1
			// characters.
			if (sb.length() > 0 && sb.charAt(0) == '\uFEFF') {
				sb.deleteCharAt(0);
			}
			return sb.toString();
		}
	}

	/** Reads the whole stream as UTF-8 text; the stream is left open. */
	public static String readText(InputStream in) throws IOException {
		return decode(in.readAllBytes(), "UTF-8");
	}

	private static String decode(byte[] bytes, String encoding) {
		String text = new String(bytes, Charset.forName(encoding));
		// Decoders such as UTF-8 and UTF-16LE keep a byte order mark as U+FEFF, so it is removed
		// here.
		if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
			text = text.substring(1);
		}
		return text;
	}

	public static byte[] readBytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/** Reads at most length bytes. */
	public static byte[] readBytes(File file, int length) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return in.readNBytes(length);
		}
	}

	/** Reads the text in the encoding and returns it as bytes of the same encoding, without a byte order mark. */
	public static byte[] readBytes(File file, String encoding) throws IOException {
		// Bytes the encoding can not read come back as replacement characters, not as the original
		// bytes.
		return readText(file, encoding).getBytes(Charset.forName(encoding));
	}

	/** Writes the text as UTF-8. */
	public static void writeText(File file, String text) throws IOException {
		writeText(file, text, "UTF-8");
	}

	/** Writes the text in the encoding, creating the missing parent directories. */
	public static void writeText(File file, String text, String encoding) throws IOException {
		// Made absolute first, so a bare file name still has a parent directory to check.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("Can not create the directory " + parent);
		}
		// Replaces an existing file. Null text writes an empty file, and no byte order mark is
		// written.
		Files.write(file.toPath(), (text == null ? "" : text).getBytes(Charset.forName(encoding)));
	}

	/** The detected encoding (a Java charset name) of the text file. */
	public static String getFileEncode(File file) throws IOException {
		if (!file.exists()) {
			// Checked here because the detector turns a read failure into UTF-8.
			throw new java.io.FileNotFoundException(file.getPath());
		}
		return Encoding.javaname[new EncodingDetector().detectEncoding(file)];
	}

	/** The length of the byte order mark of the encoding the file starts with; 0 when it has none. */
	public static int isBomFile(File file, String encoding) throws IOException {
		byte[] head = readBytes(file, 3);
		// The canonical name, so aliases such as "utf8" match. Plain UTF-16 counts only the
		// big-endian mark.
		String name = Charset.forName(encoding).name();
		if (StandardCharsets.UTF_8.name().equals(name)) {
			return head.length >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF ? 3 : 0;
		}
		if (StandardCharsets.UTF_16LE.name().equals(name)) {
			return head.length >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE ? 2 : 0;
		}
		if (StandardCharsets.UTF_16BE.name().equals(name) || StandardCharsets.UTF_16.name().equals(name)) {
			return head.length >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF ? 2 : 0;
		}
		return 0;
	}

	/** The number of characters of the text file in its detected encoding. */
	public static long getCharacterCount(File file) throws IOException {
		// Counts UTF-16 chars: a byte order mark counts as one, and a character beyond the BMP as
		// two.
		try (Reader reader = new InputStreamReader(new FileInputStream(file), Charset.forName(getFileEncode(file)))) {
			long count = 0;
			char[] buffer = new char[8192];
			int n;
			while ((n = reader.read(buffer)) > 0) {
				count += n;
			}
			return count;
		}
	}

	/** Creates the XML file with an empty root element (UTF-8) when it is absent. */
	public static void createXmlFile(String path, String rootName) {
		createXmlFile(new File(path), rootName, DEFAULT_XML_ENCODING);
	}

	public static void createXmlFile(String path, String rootName, String encoding) {
		createXmlFile(new File(path), rootName, encoding);
	}

	/** Creates the XML file with an empty root element in the encoding when it is absent. */
	public static void createXmlFile(File file, String rootName, String encoding) {
		// An existing file is left as it is, whatever its root element.
		if (file.exists()) {
			return;
		}
		// The declaration names the same encoding the bytes are written in.
		String text = "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>" + System.lineSeparator() + "<" + rootName
				+ "/>" + System.lineSeparator();
		try {
			writeText(file, text, encoding);
		} catch (IOException e) {
			// Unchecked, so callers need no throws clause.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** Creates an empty properties file when it is absent. */
	public static void createPropertiesFile(String path) {
		try {
			ensureFileExists(path);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** Creates the file, and its directories, when it is absent. */
	public static void ensureFileExists(String path) throws IOException {
		File file = new File(path);
		if (file.exists()) {
			return;
		}
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("Can not create the directory " + parent);
		}
		// False with the file present means it appeared meanwhile, which still counts as success.
		if (!file.createNewFile() && !file.exists()) {
			throw new IOException("Can not create the file " + file);
		}
	}

	/** Copies a file into a directory (or onto a file), or a directory with its content into a directory. */
	public static void copy(File source, File target) throws IOException {
		// Into a directory target under the source name, otherwise onto the target path itself.
		File destination = target.isDirectory() ? new File(target, source.getName()) : target;
		if (source.isDirectory()) {
			// An existing directory is merged into, and files of the same name are replaced.
			if (!destination.exists() && !destination.mkdirs()) {
				throw new IOException("Can not create the directory " + destination);
			}
			File[] children = source.listFiles();
			if (children != null) {
				for (File child : children) {
					copy(child, destination);
				}
			}
		} else {
			Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** Removes the file, or the directory with all it holds. */
	public static boolean delete(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		if (file.isDirectory()) {
			// File.delete fails on a directory that is not empty, so its content goes first. The
			// result reports only this file.
			empty(file);
		}
		return file.delete();
	}

	/** Removes everything the directory holds, leaving the directory. */
	public static void empty(File dir) {
		File[] children = dir.listFiles();
		// Null when dir is not a directory or can not be listed.
		if (children == null) {
			return;
		}
		for (File child : children) {
			delete(child);
		}
	}

	/** The extension of the file name without the dot; empty when there is none. */
	public static String getFileExtension(String fileName) {
		String name = new File(fileName).getName();
		int dot = name.lastIndexOf('.');
		// "a.tar.gz" gives "gz"; ".profile" gives "profile".
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** The file name without directory and extension. */
	public static String getFileNameWithoutExtension(String fileName) {
		String name = new File(fileName).getName();
		int dot = name.lastIndexOf('.');
		// A leading dot is kept as part of the name: ".profile" stays ".profile", and "a.tar.gz"
		// gives "a.tar".
		return dot <= 0 ? name : name.substring(0, dot);
	}

}
