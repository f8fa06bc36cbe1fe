package com.norrolix.tool.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

/**
 * Shows the last page of a paged view; subclasses give run() its target.
 */
public class LastPageAction extends ActionBase {

	public LastPageAction() {
		super(Messages.getMessage("tool.action.last_page"));
		setToolTipText(getText());
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.LAST_PAGE));
		// This is the tool's own command id, so a key binding defined for that command triggers
		// this action.
		setActionDefinitionId("com.norrolix.ui.action.lastPage");
		setId("lastPage");
	}

}
