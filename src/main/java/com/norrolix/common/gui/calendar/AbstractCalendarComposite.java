package com.norrolix.common.gui.calendar;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the date and time choosers: a composite that is one input field to its users.
 */
public abstract class AbstractCalendarComposite extends Composite {

	protected AbstractCalendarComposite(Composite parent, int style) {
		super(parent, style);
		// Fill layout, so the single child widget takes the composite's whole area.
		setLayout(new FillLayout());
	}
}
