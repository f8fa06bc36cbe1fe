package com.norrolix.common.gui.text;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text field that takes digits only; typed or pasted text with anything else is refused.
 */
public class NumberTextViewer {

	private final Text text;

	public NumberTextViewer(Composite parent, int style) {
		this.text = new Text(parent, style);
		text.addVerifyListener(e -> {
			for (int i = 0; i < e.text.length(); i++) {
				// One non-digit refuses the whole insertion. An empty insertion passes, so
				// deleting still works. Character.isDigit also accepts non-ASCII digits.
				if (!Character.isDigit(e.text.charAt(i))) {
					e.doit = false;
					return;
				}
			}
		});
	}

	public Text getControl() {
		return text;
	}

	public void setEnabled(boolean enabled) {
		text.setEnabled(enabled);
	}
}
