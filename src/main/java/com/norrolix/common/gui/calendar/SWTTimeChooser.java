package com.norrolix.common.gui.calendar;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

/**
 * A time of day chooser (hours, minutes, seconds).
 */
public class SWTTimeChooser extends AbstractCalendarComposite {

	private final TimeEditor timeEditor;

	public SWTTimeChooser(Composite parent, int style) {
		// The composite itself gets no style bits. Only SWT.BORDER is passed on to the DateTime.
		super(parent, SWT.NONE);
		timeEditor = new TimeEditor(new DateTime(this, SWT.TIME | SWT.MEDIUM | (style & SWT.BORDER)));
	}

	/** the field holding the time */
	public TimeEditor getTimeEditor() {
		return timeEditor;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The child is disabled too, so the field shows as disabled and does not just refuse
		// input.
		timeEditor.dateTime.setEnabled(enabled);
	}

	@Override
	public boolean setFocus() {
		// Focus goes to the field, since the composite takes no input of its own.
		return timeEditor.dateTime.setFocus();
	}

	/** the time field: read and set as hours, minutes, seconds or "HH:mm:ss" text */
	public static class TimeEditor {

		private final DateTime dateTime;

		TimeEditor(DateTime dateTime) {
			this.dateTime = dateTime;
		}

		/** the time as "HH:mm:ss" */
		public String getText() {
			// Zero-padded to two digits each, e.g. 9 h 5 min 3 s gives "09:05:03".
			return String.format("%02d:%02d:%02d", dateTime.getHours(), dateTime.getMinutes(), dateTime.getSeconds());
		}

		/** shows the time of day of the date; null shows midnight */
		public void setTime(Date date) {
			if (date == null) {
				dateTime.setTime(0, 0, 0);
				return;
			}
			// The hour and minute are read in the JVM's default time zone.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			dateTime.setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
					calendar.get(Calendar.SECOND));
		}

		public int getHour() {
			return dateTime.getHours();
		}

		public int getMinute() {
			return dateTime.getMinutes();
		}

		public int getSecond() {
			return dateTime.getSeconds();
		}

		public void setHour(int hour) {
			dateTime.setHours(hour);
		}

		public void setMinute(int minute) {
			dateTime.setMinutes(minute);
		}

		public void setSecond(int second) {
			dateTime.setSeconds(second);
		}

		/** the date and time widget itself */
		public DateTime getControl() {
			return dateTime;
		}
	}
}
