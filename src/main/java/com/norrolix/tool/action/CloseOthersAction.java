package com.norrolix.tool.action;

import com.norrolix.common.i18n.Messages;

/**
 * Closes every item but the selected one; subclasses give run() its target.
 */
public class CloseOthersAction extends ActionBase {

	public CloseOthersAction() {
		super(Messages.getMessage("tool.action.close_others"));
		// The tooltip repeats the translated text. There is no icon or command id.
		setToolTipText(getText());
		setId("closeOthers");
	}

}
