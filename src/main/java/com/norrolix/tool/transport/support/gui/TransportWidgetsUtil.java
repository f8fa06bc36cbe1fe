package com.norrolix.tool.transport.support.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Builders of the grid-laid-out widgets of the data transport pages.
 */
public class TransportWidgetsUtil {

	/**
	 * The constructor is protected, so this class is not instantiated but can still be subclassed.
	 */
	protected TransportWidgetsUtil() {
	}

	/** A container filling its parent, one column. */
	public static Composite getRootContainer(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return container;
	}

	/** A borderless container with cols columns, spanning span columns of its parent. */
	public static Composite getSubContainer(Composite parent, int span, int cols) {
		return getSubContainer(parent, SWT.NONE, span, cols);
	}

	public static Composite getSubContainer(Composite parent, int style, int span, int cols) {
		Composite container = new Composite(parent, style);
		GridLayout layout = new GridLayout(cols, false);
		// With zero margins, the widgets of a nested container line up with those of its parent
		// instead of being inset.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		// The container fills and grabs space both ways, spanning span columns and one row.
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, span, 1));
		return container;
	}

	/** A titled group with cols columns, spanning span columns of its parent. */
	public static Group getGroup(Composite parent, String text, int span, int cols) {
		Group group = new Group(parent, SWT.NONE);
		// A null text becomes "", because SWT's setText rejects null.
		group.setText(text == null ? "" : text); //$NON-NLS-1$
		group.setLayout(new GridLayout(cols, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, span, 1));
		return group;
	}

	public static Label getLabel(Composite parent, String text, int span) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text == null ? "" : text); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, span, 1));
		return label;
	}

	public static Button getCheckButton(Composite parent, String text, int span) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(text == null ? "" : text); //$NON-NLS-1$
		button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, span, 1));
		return button;
	}

	/** A push button; width is its width hint, or -1 for the natural width. */
	public static Button getNormalButton(Composite parent, String text, int span, int width) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text == null ? "" : text); //$NON-NLS-1$
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false, span, 1);
		// Any width of 0 or less keeps the natural width, not just -1.
		if (width > 0) {
			data.widthHint = width;
		}
		button.setLayoutData(data);
		return button;
	}

	/**
	 * A text field.
	 *
	 * @param grab whether it takes the free horizontal space
	 * @param width its width hint, or -1
	 */
	public static Text getTextItem(Composite parent, String text, int span, boolean grab, int width) {
		Text textItem = new Text(parent, SWT.BORDER);
		textItem.setText(text == null ? "" : text); //$NON-NLS-1$
		// Without grab, the field is left-aligned at its hinted or natural width.
		GridData data = new GridData(grab ? SWT.FILL : SWT.LEFT, SWT.CENTER, grab, false, span, 1);
		if (width > 0) {
			data.widthHint = width;
		}
		textItem.setLayoutData(data);
		return textItem;
	}

	/**
	 * A combo.
	 *
	 * @param items its items, or null
	 * @param width its width hint, or -1
	 * @param readOnly whether only the items can be chosen
	 * @param grab whether it takes the free horizontal space
	 */
	public static Combo getComboItem(Composite parent, String[] items, int span, int width, boolean readOnly,
			boolean grab) {
		// The "|" operator binds tighter than "?:", so a read-only combo gets no SWT.BORDER and an
		// editable one gets DROP_DOWN | BORDER.
		Combo combo = new Combo(parent, readOnly ? SWT.READ_ONLY : SWT.DROP_DOWN | SWT.BORDER);
		if (items != null) {
			// The list is only set when given, because SWT's setItems rejects null.
			combo.setItems(items);
		}
		GridData data = new GridData(grab ? SWT.FILL : SWT.LEFT, SWT.CENTER, grab, false, span, 1);
		if (width > 0) {
			data.widthHint = width;
		}
		combo.setLayoutData(data);
		return combo;
	}

	/** Sets the alignment and grabbing of a control laid out in a grid. */
	public static void setCompositeGridAlignment(Control control, int horizontalAlignment, int verticalAlignment,
			boolean grabHorizontal, boolean grabVertical) {
		Object layoutData = control.getLayoutData();
		// An existing GridData is changed in place, keeping its span and hints; otherwise a
		// default one is created.
		GridData data = layoutData instanceof GridData ? (GridData) layoutData : new GridData();
		data.horizontalAlignment = horizontalAlignment;
		data.verticalAlignment = verticalAlignment;
		data.grabExcessHorizontalSpace = grabHorizontal;
		data.grabExcessVerticalSpace = grabVertical;
		control.setLayoutData(data);
	}

	/** Gives the controls the width of the widest of them. */
	public static void alignWidths(Control[] controls) {
		int width = 0;
		for (Control control : controls) {
			// This uses the preferred size of the current text, so call it after the texts are
			// set; widths of 80 and 120 give both 120.
			width = Math.max(width, control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		}
		for (Control control : controls) {
			Object layoutData = control.getLayoutData();
			GridData data = layoutData instanceof GridData ? (GridData) layoutData : new GridData();
			// This fixes the hint, so a later change of text does not resize the controls; an
			// empty array changes nothing.
			data.widthHint = width;
			control.setLayoutData(data);
		}
	}

	/** Lets only digits be typed, and a leading minus sign when negative numbers are allowed. */
	public static void setNumTextVerifyListener(Text text, boolean allowNegative) {
		text.addVerifyListener(e -> {
			// The text is judged as it would be after the edit, so a paste or a replaced selection
			// is checked as a whole.
			String newText = new StringBuilder(text.getText()).replace(e.start, e.end, e.text).toString();
			// \d* accepts an empty text (clearing is allowed) and only ASCII digits; typing "-"
			// before "12" passes only with allowNegative.
			e.doit = newText.matches(allowNegative ? "-?\\d*" : "\\d*"); //$NON-NLS-1$ //$NON-NLS-2$
		});
	}

	/** Lets only a decimal number be typed, and a leading minus sign when negative numbers are allowed. */
	public static void setDecTextVerifyListener(Text text, boolean allowNegative) {
		text.addVerifyListener(e -> {
			String newText = new StringBuilder(text.getText()).replace(e.start, e.end, e.text).toString();
			// The intermediate states "", ".", "5." and "-" pass, so the value must still be
			// parsed before use.
			e.doit = newText.matches(allowNegative ? "-?\\d*(\\.\\d*)?" : "\\d*(\\.\\d*)?"); //$NON-NLS-1$ //$NON-NLS-2$
		});
	}

}
