package com.norrolix.tool.transport.support;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Comma-separated values as written and read by the table export and import: fields holding the
 * separator, a quote or a line break are quoted, quotes doubled; NULL is an empty unquoted field.
 */
public class CsvFormat {

	private final char separator;

	public CsvFormat(char separator) {
		this.separator = separator;
	}

	/** Writes one record and a line break; a null value is written as an empty field. */
	public void writeRecord(Writer writer, List<String> values) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			String value = values.get(i);
			// A null value adds nothing after the separator, so it reads back as null.
			if (value == null) {
				continue;
			}
			// An empty string is quoted so that it reads back as "" and not as null.
			if (value.isEmpty() || value.indexOf(separator) >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0
					|| value.indexOf('\r') >= 0) {
				sb.append('"').append(value.replace("\"", "\"\"")).append('"'); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				sb.append(value);
			}
		}
		sb.append(System.lineSeparator());
		writer.write(sb.toString());
	}

	/**
	 * Reads one record (which may span lines inside quotes); null at the end of the input. An
	 * empty unquoted field reads as null, an empty quoted one as "".
	 */
	public List<String> readRecord(BufferedReader reader) throws IOException {
		String line = reader.readLine();
		if (line == null) {
			return null;
		}
		List<String> values = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		boolean wasQuoted = false;
		int i = 0;
		while (true) {
			if (i >= line.length()) {
				if (quoted) {
					String next = reader.readLine();
					if (next == null) {
						throw new IOException("Unterminated quoted field"); //$NON-NLS-1$
					}
					// A line break inside quotes is rejoined as '\n' whatever the file used, so
					// "a\r\nb" reads back as "a\nb".
					field.append('\n');
					line = next;
					i = 0;
					continue;
				}
				values.add(wasQuoted || field.length() > 0 ? field.toString() : null);
				return values;
			}
			char c = line.charAt(i);
			if (quoted) {
				if (c == '"') {
					// Inside quotes a doubled quote is one literal quote; the second one is
					// skipped.
					if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
						field.append('"');
						i++;
					} else {
						quoted = false;
					}
				} else {
					field.append(c);
				}
			} else if (c == '"') {
				quoted = true;
				wasQuoted = true;
			} else if (c == separator) {
				values.add(wasQuoted || field.length() > 0 ? field.toString() : null);
				field.setLength(0);
				wasQuoted = false;
			} else {
				field.append(c);
			}
			i++;
		}
	}

}
