package com.norrolix.common.excel;

import com.norrolix.common.util.FileUtil;

/**
 * Hands out the reader for a spreadsheet file. Workbooks in the Office Open XML format (.xlsx)
 * are read; other formats are refused.
 */
public class ExcelHandlerFactory {

	private ExcelHandlerFactory() {
	}

	public static ExcelReader getExcelReader(String fileName) {
		String extension = FileUtil.getFileExtension(fileName);
		if (!"xlsx".equalsIgnoreCase(extension)) {
			throw new IllegalArgumentException("Only .xlsx workbooks can be read: " + fileName);
		}
		return new ExcelReader();
	}

	public static ExcelWriter getExcelWriter(String fileName) {
		String extension = FileUtil.getFileExtension(fileName);
		if (!"xlsx".equalsIgnoreCase(extension)) {
			throw new IllegalArgumentException("Only .xlsx workbooks can be written: " + fileName);
		}
		return new ExcelWriter();
	}
}
