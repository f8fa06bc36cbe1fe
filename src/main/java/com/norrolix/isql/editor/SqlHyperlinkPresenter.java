package com.norrolix.isql.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.hyperlink.MultipleHyperlinkPresenter;
import org.eclipse.swt.graphics.RGB;

/**
 * Shows the hyperlinks of the SQL editor: a word may name several database objects (a table and a
 * synonym, objects of several schemas), so when more than one is found they are offered in a list
 * by their qualified names, and a single one is underlined.
 */
public class SqlHyperlinkPresenter extends MultipleHyperlinkPresenter {

	/**
	 * @param store the store holding the hyperlink color (the editor's
	 *            {@link org.eclipse.jface.text.hyperlink.DefaultHyperlinkPresenter#HYPERLINK_COLOR})
	 */
	public SqlHyperlinkPresenter(IPreferenceStore store) {
		// The hyperlink color is taken from the store's entry rather than fixed.
		super(store);
	}

	/** @param color the color of the hyperlinks */
	public SqlHyperlinkPresenter(RGB color) {
		// Uses this fixed color rather than reading it from a preference store.
		super(color);
	}
}
