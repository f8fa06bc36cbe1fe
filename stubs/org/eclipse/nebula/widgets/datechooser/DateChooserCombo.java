/*
 * Stands in for Nebula's DateChooserCombo (not served from Maven Central): a text field holding a date,
 * with a button that drops down a calendar to pick one.
 */
package org.eclipse.nebula.widgets.datechooser;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.nebula.widgets.formattedtext.DateFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DateChooserCombo extends Composite {

	private final Text text;

	private final Button button;

	private DateFormatter formatter = new DateFormatter("yyyy-MM-dd", "yyyy-MM-dd");

	public DateChooserCombo(Composite parent, int style) {
		super(parent, style & SWT.BORDER);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);
		text = new Text(this, SWT.SINGLE | (style & SWT.READ_ONLY));
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.addListener(SWT.Modify, event -> notifyListeners(SWT.Modify, new Event()));
		button = new Button(this, SWT.ARROW | SWT.DOWN);
		button.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
		button.addListener(SWT.Selection, event -> openCalendar());
	}

	public void setFormatter(DateFormatter formatter) {
		Date value = getValue();
		this.formatter = formatter;
		setValue(value);
	}

	/** The text as shown (or as typed). */
	public String getText() {
		return text.getText();
	}

	/** The date of the text; null when empty or not a date of the formatter's patterns. */
	public Date getValue() {
		return formatter.parse(text.getText());
	}

	public void setValue(Date value) {
		text.setText(formatter.format(value));
	}

	public void setEditable(boolean editable) {
		text.setEditable(editable);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	@Override
	public boolean setFocus() {
		return text.setFocus();
	}

	private void openCalendar() {
		Shell popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		// The drop-down calendar here is a plain SWT DateTime in calendar style, unlike Nebula,
		// whose DateChooserCombo pops up its own DateChooser widget from this package. Picking a
		// day sets the text at once, and a default selection such as a double-click also closes
		// the popup.
		DateTime calendar = new DateTime(popup, SWT.CALENDAR | SWT.BORDER);
		Date value = getValue();
		Calendar current = Calendar.getInstance();
		if (value != null) {
			current.setTime(value);
		}
		calendar.setDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
		calendar.addListener(SWT.Selection, event -> pick(calendar, current));
		calendar.addListener(SWT.DefaultSelection, event -> {
			pick(calendar, current);
			popup.dispose();
		});
		popup.addListener(SWT.Deactivate, event -> popup.dispose());
		popup.pack();
		Rectangle bounds = getBounds();
		Point location = getParent().toDisplay(bounds.x, bounds.y + bounds.height);
		popup.setLocation(location);
		popup.open();
	}

	/** Takes the calendar's day, keeping the time of day of the previous value. */
	private void pick(DateTime calendar, Calendar current) {
		current.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
		setValue(current.getTime());
	}
}
