/*
 * Read-only java.sql.Blob whose content is the file at filePath, read on demand instead of held in
 * memory. length and getBytes go to the file on every call, while both getBinaryStream overloads
 * lazily open one FileInputStream and return that same stream until free closes and clears it.
 * Every search and write method throws SQLException.
 */
package com.norrolix.isql.model;

import com.norrolix.common.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class FileBlob implements Blob {

	private String filePath;
	private FileInputStream inputStream;

	public FileBlob(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public long length() throws SQLException {
		// File.length reads the size at call time and gives 0 for a missing file instead of
		// throwing.
		return new File(filePath).length();
	}

	@Override
	public byte[] getBytes(long pos, int length) throws SQLException {
		try {
			// Passes the file and the requested length to FileUtil.readBytes, wrapping any
			// IOException in an SQLException.
			return FileUtil.readBytes(new File(filePath), length);
		} catch (IOException e) {
			throw new SQLException(e);
		}
	}

	@Override
	public InputStream getBinaryStream() throws SQLException {
		try {
			// The cached stream is shared, so a second caller continues where the first stopped
			// reading; after free, the next call reopens the file from its start.
			if (inputStream == null) {
				inputStream = new FileInputStream(filePath);
			}
			return inputStream;
		} catch (FileNotFoundException e) {
			throw new SQLException(e.getMessage());
		}
	}

	@Override
	public long position(byte[] pattern, long start) throws SQLException {
		throw new SQLException("Unsupported interface!");
	}

	@Override
	public long position(Blob pattern, long start) throws SQLException {
		throw new SQLException("Unsupported interface!");
	}

	@Override
	public int setBytes(long pos, byte[] bytes) throws SQLException {
		throw new SQLException("Unsupported interface!");
	}

	@Override
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
		throw new SQLException("Unsupported interface!");
	}

	@Override
	public OutputStream setBinaryStream(long pos) throws SQLException {
		throw new SQLException("Unsupported interface!");
	}

	@Override
	public void truncate(long len) throws SQLException {
		throw new SQLException("Unsupported interface!");
	}

	@Override
	public void free() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				inputStream = null;
			}
		}
	}

	@Override
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		try {
			// Shares the cached stream with getBinaryStream(), so both overloads hand out one
			// FileInputStream.
			if (inputStream == null) {
				inputStream = new FileInputStream(filePath);
			}
			return inputStream;
		} catch (FileNotFoundException e) {
			throw new SQLException(e.getMessage());
		}
	}
}
