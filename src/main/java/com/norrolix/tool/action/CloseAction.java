package com.norrolix.tool.action;

import com.norrolix.common.i18n.Messages;

/**
 * Closes the selected item (e.g. a result tab); subclasses give run() its target.
 */
public class CloseAction extends ActionBase {

	public CloseAction() {
		super(Messages.getMessage("tool.action.close"));
		// The tooltip repeats the translated text. There is no icon or command id.
		setToolTipText(getText());
		setId("close");
	}

}
