package com.norrolix.tool.action;

import com.norrolix.common.i18n.Messages;

/**
 * Closes all items; subclasses give run() its target.
 */
public class CloseAllAction extends ActionBase {

	public CloseAllAction() {
		super(Messages.getMessage("tool.action.close_all"));
		// The tooltip repeats the translated text. There is no icon or command id.
		setToolTipText(getText());
		setId("closeAll");
	}

}
