package com.norrolix.tool.action;

import com.norrolix.common.i18n.Messages;

/**
 * Select-all action: text and the workbench select-all command; subclasses give run() its target.
 */
public class SelectAllAction extends ActionBase {

	public SelectAllAction() {
		super(Messages.getMessage("tool.action.select_all"));
		setToolTipText(getText());
		setActionDefinitionId("org.eclipse.ui.edit.selectAll");
		setId("selectAll");
	}

}
