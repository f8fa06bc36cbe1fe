package com.norrolix.tool.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

/**
 * Shows the next page of a paged view; subclasses give run() its target.
 */
public class NextPageAction extends ActionBase {

	public NextPageAction() {
		super(Messages.getMessage("tool.action.next_page"));
		setToolTipText(getText());
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEXT_PAGE));
		// This is the tool's own command id, so a key binding defined for that command triggers
		// this action.
		setActionDefinitionId("com.norrolix.ui.action.nextPage");
		setId("nextPage");
	}

}
