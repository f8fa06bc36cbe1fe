/*
 * Eclipse JFace content assistant for the SQL editor; it supplies no extra-information popup and
 * shows colored proposal labels.
 */
package com.norrolix.isql.editor.assistant;

import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.swt.widgets.Shell;

/**
 * 自动提示插件类
 *
 */
public class SqlContentAssistant extends ContentAssistant 
{

	public SqlContentAssistant()
	{
		super();

		// A creator that returns null supplies no control for showing proposal details.
		setInformationControlCreator(new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				return null;
			}
		});

		enableColoredLabels(true);
	}
	
	/**
	 * Exposes the protected hide() so callers can close the proposal popup.
	 */
	public void hidePopup()
	{
		hide();
	}
	
}
