/*
 * Content assistant with colored proposal labels enabled, an information control creator that
 * always returns null, and a public hidePopup that forwards to the protected hide.
 */
package com.norrolix.isql.editor.prompt;

import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.swt.widgets.Shell;

public class SQLContentAssistant extends ContentAssistant {

	public SQLContentAssistant() {
		super();
		setInformationControlCreator(new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				return null;
			}
		});
		enableColoredLabels(true);
	}

	public void hidePopup() {
		hide();
	}
}
