/*
 * Stands in for Nebula FormattedText's DateFormatter (not served from Maven Central): the edit and display
 * date patterns a DateChooserCombo shows and reads its text with.
 */
package org.eclipse.nebula.widgets.formattedtext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

	private final String editPattern;

	private final String displayPattern;

	public DateFormatter(String editPattern, String displayPattern) {
		this.editPattern = editPattern;
		this.displayPattern = displayPattern;
	}

	public String getEditPattern() {
		return editPattern;
	}

	public String getDisplayPattern() {
		return displayPattern;
	}

	/** The date as shown, in the display pattern; empty for no date. */
	public String format(Date date) {
		return date == null ? "" : new SimpleDateFormat(displayPattern).format(date);
	}

	/**
	 * The date a text stands for, read with the edit pattern and then with the display pattern; null for an
	 * empty text or one that neither pattern reads.
	 */
	public Date parse(String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		for (String pattern : new String[] { editPattern, displayPattern }) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			try {
				return format.parse(text.trim());
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return null;
	}
}
