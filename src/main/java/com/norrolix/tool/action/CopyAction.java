package com.norrolix.tool.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

/**
 * Copy action: text, icon and the workbench copy command; subclasses give run() its target.
 */
public class CopyAction extends ActionBase {

	public CopyAction() {
		super(Messages.getMessage("tool.action.copy"));
		setToolTipText(getText());
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.COPY));
		// The workbench copy command id lets the standard copy key binding trigger this action.
		setActionDefinitionId("org.eclipse.ui.edit.copy");
		setId("copy");
	}

}
