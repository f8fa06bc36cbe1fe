/*
 * Writes a spool log and query results to files chosen by IsqlPreference, reporting I/O errors by
 * printing them rather than throwing. begin opens the spool writer and must come first;
 * writeMessage and writeExecuteItems append to it only while it is open, and end writes a closing
 * message and closes it. writeResult sends a result set through that writer or through a data
 * writer of its own, depending on the spool data type preference. Both writers are static, so all
 * instances share one spool session.
 */
package com.norrolix.isql.executor;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.preference.PreferenceConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

public class SpoolProcessor implements ISpoolProcessor {
	/**
	 * Static, so one begin/end pair spans every instance; null means no spool is open and the
	 * write methods skip writing.
	 */
	private static Writer writer = null;
	private static Writer dataWriter = null;
	private String rowSeparator = IsqlPreference.getRowSeparator();
	private String columnSeparator = IsqlPreference.getColumnSeparator();
	private String textQuote = IsqlPreference.getTextQuote();
	private String NULL_STRING = IsqlPreference.getNullString();
	private static String ENCODING = IsqlPreference.getEncoding();

	public SpoolProcessor() {
		// ENCODING is static, so the file.encoding fallback set here also holds for instances
		// created later.
		if (StringUtil.isEmpty(ENCODING)) {
			ENCODING = System.getProperty("file.encoding");
		}
	}

	@Override
	public void begin(String msg) {
		try {
			// The append preference decides whether an existing spool file is extended or
			// overwritten; if opening fails, the exception is printed and the assignment never
			// happens.
			writer = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(IsqlPreference.getSpoolFile(),
							IsqlPreference.isAppend()), ENCODING));
			writer.write(msg);
			writer.write(rowSeparator);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void end(String msg) {
		if (writer != null) {
			try {
				writer.write(msg);
				writer.write(rowSeparator);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the file even when the last message fails, and
				// nulling writer lets the next begin start a fresh session.
				try {
					writer.flush();
					writer.close();
					writer = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void writeMessage(String msg) {
		if (!IsqlPreference.isFeedBack()) {
			return;
		}
		try {
			if (writer != null) {
				writer.write(msg);
				writer.write(rowSeparator);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void writeExecuteItems(List<ExecuteItem> workerExecuteItems) {
		if (!IsqlPreference.isEcho()) {
			return;
		}
		try {
			if (writer != null) {
				for (ExecuteItem item : workerExecuteItems) {
					writer.write(item.sql);
					writer.write(rowSeparator);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void writeResult(String[] columnNames, Object[] values) {
		try {
			if (IsqlPreference.getSpoolDataFileType() == PreferenceConstants.PREFERENCE_ISQL_SPOOL_TYPE_EVERY) {
				File dir = new File(IsqlPreference.getSpoolDataFileDir());
				// The name is a random double in [0, 100) followed by .txt, so each result set
				// gets its own file in the data directory.
				File newFile = new File(dir, String.valueOf(Math.random() * 100) + ".txt");
				dataWriter = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(newFile.getCanonicalPath()), ENCODING));
			} else if (IsqlPreference.getSpoolDataFileType() == PreferenceConstants.PREFERENCE_ISQL_SPOOL_TYPE_SHARE) {
				if (writer != null) {
					dataWriter = writer;
				}
			} else if (IsqlPreference.getSpoolDataFileType() == PreferenceConstants.PREFERENCE_ISQL_SPOOL_TYPE_ONE) {
				// FileOutputStream without an append flag truncates, so each call replaces the
				// earlier contents of this single data file.
				dataWriter = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(IsqlPreference.getSpoolDataFileFile()), ENCODING));
			}

			if (dataWriter != null) {
				if (IsqlPreference.isHeading()) {
					// Names are joined by the column separator, e.g. ID and NAME with "," give
					// ID,NAME, followed by a fixed divider line.
					for (int i = 0; i < columnNames.length; i++) {
						dataWriter.write(columnNames[i]);
						if (i != columnNames.length - 1) {
							dataWriter.write(columnSeparator);
						}
					}
					dataWriter.write(rowSeparator);
					dataWriter.write("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
					dataWriter.write(rowSeparator);
				}

				for (int i = 0; i < values.length; i++) {
					// Each element must be an SQLRow; a null cell is written as the null string
					// without quotes, any other as its toString wrapped in textQuote, e.g. 5 with
					// quote " becomes "5".
					SQLRow row = (SQLRow) values[i];
					for (int j = 0; j < row.getValues().length; j++) {
						Object value = row.getValue(j);
						if (value == null) {
							dataWriter.write(NULL_STRING);
						} else {
							dataWriter.write(textQuote);
							dataWriter.write(value.toString());
							dataWriter.write(textQuote);
						}
						if (j != row.getValues().length - 1) {
							dataWriter.write(columnSeparator);
						}
					}
					dataWriter.write(rowSeparator);
				}

				// a separate data file is complete here; the spool writer is closed in end()
				if (dataWriter != writer) {
					dataWriter.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
