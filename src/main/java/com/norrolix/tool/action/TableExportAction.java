/*
 * Exports every row of every viewer in tvList to one file, and the chosen file's extension picks
 * the writer. run gets a target from chooseFile, which loops on the save dialog until the user
 * accepts a new or existing file or gives up. run then dispatches to writeExcel, writeSql or
 * writeText. Cells come from getColumnTextPublic, and isColumnTypeString decides which values are
 * quoted in text and SQL output. I/O and runtime failures of any writer end in an exception dialog
 * instead of propagating.
 */
package com.norrolix.tool.action;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import com.norrolix.common.excel.ExcelWriter;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

/**
 * Exports the rows of table viewers to a file the user names: CSV, tab-separated text, a
 * spreadsheet (one sheet a viewer) or, when allowed, SQL INSERT statements into a table named
 * after the file. The header row holds the column names.
 */
public class TableExportAction extends ActionBase {

	/**
	 * The order matters: chooseFile drops the last entry when SQL is not allowed, and it takes the
	 * default extension by the dialog's filter index.
	 */
	private static final String[] EXTENSIONS = { "*.csv", "*.txt", "*.xlsx", "*.sql" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/** The viewers to export. */
	protected List<CommonTableViewer> tvList;

	/**
	 * Without it the .sql filter is hidden, and a typed .sql name is written as comma-separated
	 * text.
	 */
	private final boolean canExportSql;

	public TableExportAction(CommonTableViewer tv, boolean canExportSql) {
		super(Messages.getMessage("tool.action.table_export_action.export")); //$NON-NLS-1$
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.EXPORT_DATA));
		// A null viewer gives an empty list, and run does nothing on an empty list.
		this.tvList = tv == null ? new ArrayList<CommonTableViewer>() : new ArrayList<CommonTableViewer>(Arrays.asList(tv));
		this.canExportSql = canExportSql;
	}

	@Override
	public Shell getShell() {
		// Uses the first viewer's shell when it has one, so dialogs open over that viewer's
		// window.
		if (tvList != null && !tvList.isEmpty() && tvList.get(0).getShell() != null) {
			return tvList.get(0).getShell();
		}
		return super.getShell();
	}

	/** Whether the value of the column is text (quoted in CSV and SQL). */
	protected boolean isColumnTypeString(CommonTableViewer tv, Object element, int column) {
		Object text = tv.getColumnTextPublic(element, column);
		if (text == null) {
			return false;
		}
		// Any other object that is not a Number counts as text.
		if (!(text instanceof String)) {
			return !(text instanceof Number);
		}
		// A string counts as a number when BigDecimal accepts it after trimming: " 12.5 " and
		// "1E3" stay unquoted, while "12a" is quoted.
		try {
			new java.math.BigDecimal(((String) text).trim());
			return false;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	@Override
	public void run() {
		if (tvList == null || tvList.isEmpty()) {
			return;
		}
		File file = chooseFile();
		if (file == null) {
			return;
		}
		try {
			String name = file.getName().toLowerCase();
			// The lower-cased name picks the format: "Data.XLSX" goes to writeExcel, "x.sql" goes
			// to writeSql only when SQL is allowed, "x.txt" becomes tab-separated text, and any
			// other name becomes comma-separated text.
			if (name.endsWith(".xlsx") || name.endsWith(".xls")) { //$NON-NLS-1$ //$NON-NLS-2$
				writeExcel(file);
			} else if (canExportSql && name.endsWith(".sql")) { //$NON-NLS-1$
				writeSql(file);
			} else {
				writeText(file, name.endsWith(".txt") ? "\t" : ","); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		} catch (IOException | RuntimeException e) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("tool.action.table_export_action.exportfail"), e); //$NON-NLS-1$
		}
	}

	/** Asks for the file; an existing file is overwritten, or another one chosen, on request. */
	private File chooseFile() {
		// Only the first three entries are used, so .sql is not offered when SQL export is off.
		String[] extensions = canExportSql ? EXTENSIONS : Arrays.copyOf(EXTENSIONS, 3);
		while (true) {
			FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
			dialog.setFilterExtensions(extensions);
			String path = dialog.open();
			if (path == null) {
				return null;
			}
			File file = new File(path);
			// A name with no dot gets the selected filter's extension with the leading '*'
			// removed, so "out" with the .txt filter becomes "out.txt"; a filter index of -1 falls
			// back to the first filter.
			if (file.getName().indexOf('.') < 0) {
				String extension = extensions[Math.max(dialog.getFilterIndex(), 0)].substring(1);
				file = new File(path + extension);
			}
			if (!file.exists()) {
				return file;
			}
			MessageDialog question = new MessageDialog(getShell(), getText(), null,
					Messages.getMessage("tool.action.table_export_action.exist", file.getPath()), MessageDialog.QUESTION, //$NON-NLS-1$
					new String[] { Messages.getMessage("tool.action.table_export_action.yes"), //$NON-NLS-1$
							Messages.getMessage("tool.action.table_export_action.saveas"), //$NON-NLS-1$
							Messages.getMessage("tool.action.table_export_action.no") }, //$NON-NLS-1$
					0);
			// Button 0 overwrites the file, button 1 loops back to the save dialog, and any other
			// answer cancels the export.
			int answer = question.open();
			if (answer == 0) {
				return file;
			}
			if (answer != 1) {
				return null;
			}
		}
	}

	private String cell(CommonTableViewer tv, Object element, int column) {
		Object text = tv.getColumnTextPublic(element, column);
		// Null cells become empty strings, so neither joinQuoted nor the sheet writer ever
		// receives null.
		return text == null ? "" : String.valueOf(text); //$NON-NLS-1$
	}

	private void writeText(File file, String separator) throws IOException {
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			for (CommonTableViewer tv : tvList) {
				String[] columns = tv.getColumnNames();
				// The header gets no flags, so a column name is quoted only if it holds the
				// separator, a quote or a newline.
				writer.write(joinQuoted(Arrays.asList(columns), separator, null));
				writer.write(System.lineSeparator());
				for (Object element : tv.getElements()) {
					List<String> values = new ArrayList<String>();
					// Quote flags are set per cell, so a column can be quoted in one row and bare
					// in another.
					boolean[] quote = new boolean[columns.length];
					for (int column = 0; column < columns.length; column++) {
						values.add(cell(tv, element, column));
						quote[column] = isColumnTypeString(tv, element, column);
					}
					writer.write(joinQuoted(values, separator, quote));
					writer.write(System.lineSeparator());
				}
			}
		}
	}

	/** Joins the values; a value is quoted when marked, or when it holds the separator or a quote. */
	private String joinQuoted(List<String> values, String separator, boolean[] quote) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			String value = values.get(i);
			boolean quoted = (quote != null && quote[i]) || value.contains(separator) || value.contains("\"") //$NON-NLS-1$
					|| value.contains("\n"); //$NON-NLS-1$
			// Quotes inside a quoted value are doubled: a"b becomes "a""b".
			sb.append(quoted ? "\"" + value.replace("\"", "\"\"") + "\"" : value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		return sb.toString();
	}

	private void writeExcel(File file) {
		ExportAction.ExcelCoder coder = new ExportAction.ExcelCoder();
		ExcelWriter writer = coder.createWriter(file.getPath());
		Object workbook = coder.createWorkbook(file.getPath(), writer);
		try {
			for (int index = 0; index < tvList.size(); index++) {
				CommonTableViewer tv = tvList.get(index);
				// Each viewer gets its own sheet, named by list position as Sheet1, Sheet2 and so
				// on.
				Object sheet = coder.createSheet(writer, workbook, "Sheet" + (index + 1), index); //$NON-NLS-1$
				String[] columns = tv.getColumnNames();
				coder.writeSheetColumnHeader(writer, workbook, sheet, Arrays.asList(columns));
				// Data rows are numbered from 1, after the sheet's column header.
				int row = 1;
				for (Object element : tv.getElements()) {
					List<String> values = new ArrayList<String>();
					for (int column = 0; column < columns.length; column++) {
						values.add(cell(tv, element, column));
					}
					coder.writeSheetRow(writer, workbook, sheet, row++, values);
				}
			}
			coder.writeWorkbook(writer, workbook);
		} finally {
			// closeWorkbook runs even when writing fails; in that case writeWorkbook is skipped.
			coder.closeWorkbook(writer, workbook);
		}
	}

	private void writeSql(File file) throws IOException {
		// The table name is the file name before its last dot, so "orders.sql" gives orders; run
		// only calls this for names ending in .sql, so a dot is always present.
		String table = file.getName().substring(0, file.getName().lastIndexOf('.'));
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			for (CommonTableViewer tv : tvList) {
				String[] columns = tv.getColumnNames();
				StringBuilder columnList = new StringBuilder();
				for (int column = 0; column < columns.length; column++) {
					// Column names are double-quoted with inner double quotes doubled, and one
					// list is built per viewer and shared by all its rows.
					columnList.append(column > 0 ? ", " : "").append('"').append(columns[column].replace("\"", "\"\"")).append('"'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				for (Object element : tv.getElements()) {
					StringBuilder values = new StringBuilder();
					for (int column = 0; column < columns.length; column++) {
						Object text = tv.getColumnTextPublic(element, column);
						values.append(column > 0 ? ", " : ""); //$NON-NLS-1$ //$NON-NLS-2$
						// Null is written as NULL, text is single-quoted with single quotes
						// doubled, and anything else is written as is: a row (7, O'Neil, null)
						// gives VALUES (7, 'O''Neil', NULL).
						if (text == null) {
							values.append("NULL"); //$NON-NLS-1$
						} else if (isColumnTypeString(tv, element, column)) {
							values.append('\'').append(String.valueOf(text).replace("'", "''")).append('\''); //$NON-NLS-1$ //$NON-NLS-2$
						} else {
							values.append(text);
						}
					}
					writer.write("INSERT INTO \"" + table.replace("\"", "\"\"") + "\" (" + columnList + ") VALUES (" + values //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
							+ ");" + System.lineSeparator()); //$NON-NLS-1$
				}
			}
		}
	}

}
