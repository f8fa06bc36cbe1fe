package com.norrolix.common.gui.text;

import java.util.Locale;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text field for names that folds what is typed or pasted to upper case, or keeps it as typed.
 */
public class CaseTextViewer {

	/** keeps the text as typed */
	public static final int CASE_KEEP = 0;

	/** folds the text to upper case */
	public static final int CASE_UPPER = 1;

	/** folds the text to lower case */
	public static final int CASE_LOWER = 2;

	private final Text text;

	private final int caseMode;

	/** a field that folds to upper case */
	public CaseTextViewer(Composite parent, int style) {
		// Passing no case mode means names are upper-cased.
		this(parent, style, CASE_UPPER);
	}

	/**
	 * @param caseMode {@link #CASE_KEEP}, {@link #CASE_UPPER} or {@link #CASE_LOWER}
	 */
	public CaseTextViewer(Composite parent, int style, int caseMode) {
		this.text = new Text(parent, style);
		this.caseMode = caseMode;
		// Text inserted by typing or pasting is folded before it reaches the field. Locale.ROOT
		// keeps the result the same under any default locale.
		text.addVerifyListener(e -> {
			// Any caseMode other than CASE_UPPER or CASE_LOWER keeps the text as typed, as
			// CASE_KEEP does.
			if (caseMode == CASE_UPPER) {
				e.text = e.text.toUpperCase(Locale.ROOT);
			} else if (caseMode == CASE_LOWER) {
				e.text = e.text.toLowerCase(Locale.ROOT);
			}
		});
	}

	public Text getControl() {
		return text;
	}

	public int getCaseMode() {
		return caseMode;
	}
}
