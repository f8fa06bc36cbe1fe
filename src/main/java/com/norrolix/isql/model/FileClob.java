/*
 * Read-only java.sql.Clob backed by the text file at filePath, whose character set
 * EncodingDetector finds from the file itself and Encoding.javaname maps to a Java charset name.
 * length and getSubString read the file again on every call. getCharacterStream opens one reader
 * and keeps returning it until free closes and clears it. Every search, ASCII and write method,
 * and the ranged getCharacterStream, throws SQLException.
 */
package com.norrolix.isql.model;

import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class FileClob implements Clob {

	private String filePath;
	private InputStreamReader inputStreamReader;

	public FileClob(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public long length() throws SQLException {
		try {
			// Counts characters rather than bytes, through FileUtil.getCharacterCount; an
			// IOException becomes an SQLException carrying only its message.
			return FileUtil.getCharacterCount(new File(filePath));
		} catch (IOException e) {
			throw new SQLException(e.getMessage());
		}
	}

	@Override
	public String getSubString(long pos, int length) throws SQLException {
		try {
			File file = new File(filePath);
			EncodingDetector detector = new EncodingDetector();
			// The detected index selects the charset name, and FileUtil.readText receives the
			// file, that charset and length, so detection runs anew on each call.
			return FileUtil.readText(file, Encoding.javaname[detector.detectEncoding(file, 10000)], length);
		} catch (IOException e) {
			throw new SQLException(e.getMessage());
		}
	}

	@Override
	public Reader getCharacterStream() throws SQLException {
		try {
			// A reader already opened is returned as is, keeping its read position, so detection
			// happens once per open reader.
			if (inputStreamReader != null) {
				return inputStreamReader;
			}
			File file = new File(filePath);
			EncodingDetector detector = new EncodingDetector();
			inputStreamReader = new InputStreamReader(new FileInputStream(file),
					Encoding.javaname[detector.detectEncoding(file, 10000)]);
			return inputStreamReader;
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
	}

	@Override
	public InputStream getAsciiStream() throws SQLException {
		throw new SQLException("Unsupported interface!");
	}

	@Override
	public long position(String searchstr, long start) throws SQLException {
		throw new SQLException("Unsupported interface!");
	}

	@Override
	public long position(Clob searchstr, long start) throws SQLException {
		throw new SQLException("Unsupported interface!");
	}

	@Override
	public int setString(long pos, String str) throws SQLException {
		throw new SQLException("Unsupported interface!");
	}

	@Override
	public int setString(long pos, String str, int offset, int len) throws SQLException {
		throw new SQLException("Unsupported interface!");
	}

	@Override
	public OutputStream setAsciiStream(long pos) throws SQLException {
		throw new SQLException("Unsupported interface!");
	}

	@Override
	public Writer setCharacterStream(long pos) throws SQLException {
		throw new SQLException("Unsupported interface!");
	}

	@Override
	public void truncate(long len) throws SQLException {
		throw new SQLException("Unsupported interface!");
	}

	@Override
	public void free() {
		if (inputStreamReader != null) {
			try {
				inputStreamReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				inputStreamReader = null;
			}
		}
	}

	@Override
	public Reader getCharacterStream(long pos, long length) throws SQLException {
		throw new SQLException("Unsupported interface!");
	}

}
