package com.norrolix.tool.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

/**
 * Clear action: text, icon and command id; subclasses give run() its target.
 */
public class ClearAction extends ActionBase {

	public ClearAction() {
		super(Messages.getMessage("tool.action.clear"));
		setToolTipText(getText());
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.CLEAR));
		// The command id ties the action to its key binding. The id names it in menus and
		// toolbars.
		setActionDefinitionId("com.norrolix.ui.action.edit.clear");
		setId("clear");
	}

}
