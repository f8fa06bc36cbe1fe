package com.norrolix.common.gui.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

/**
 * Puts a link (text with &lt;a&gt; markup) into each activated cell of a column.
 */
public class TableLinkCellEditor extends TableControlCellEditor {

	private final String text;

	/**
	 * @param text the link text, e.g. "&lt;a&gt;Details&lt;/a&gt;"
	 */
	public TableLinkCellEditor(CommonTableViewer viewer, int style, String text) {
		super(viewer, style);
		this.text = text;
	}

	@Override
	protected Control createCellControl(Composite parent, int style) {
		Link link = new Link(parent, style);
		link.setText(text);
		// The link takes the parent's background so no box of another colour shows behind its
		// text.
		link.setBackground(parent.getBackground());
		// Sizes the link to its text.
		link.pack();
		return link;
	}

	@Override
	protected int getHorizontalAlignment() {
		return SWT.CENTER;
	}
}
