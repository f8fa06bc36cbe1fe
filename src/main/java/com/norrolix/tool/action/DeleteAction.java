package com.norrolix.tool.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

/**
 * Delete action: text, icon and the workbench delete command; subclasses give run() its target.
 */
public class DeleteAction extends ActionBase {

	public DeleteAction() {
		super(Messages.getMessage("tool.action.delete"));
		setToolTipText(getText());
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.DELETE));
		// The workbench delete command id lets the standard delete key binding trigger this
		// action.
		setActionDefinitionId("org.eclipse.ui.edit.delete");
		setId("delete");
	}

}
