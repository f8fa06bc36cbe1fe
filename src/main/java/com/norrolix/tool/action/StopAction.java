package com.norrolix.tool.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

/**
 * Stop action: text, icon and command id; subclasses give run() its target.
 */
public class StopAction extends ActionBase {

	public StopAction() {
		super(Messages.getMessage("tool.action.stop"));
		setToolTipText(getText());
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.STOP));
		setActionDefinitionId("com.norrolix.ui.action.stop");
		setId("stop");
	}

}
