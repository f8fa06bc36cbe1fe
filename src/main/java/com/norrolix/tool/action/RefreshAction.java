package com.norrolix.tool.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

/**
 * Refresh action: text, icon and the workbench refresh command; subclasses give run() its target.
 */
public class RefreshAction extends ActionBase {

	public RefreshAction() {
		super(Messages.getMessage("tool.action.refresh"));
		setToolTipText(getText());
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.REFRESH));
		setActionDefinitionId("org.eclipse.ui.file.refresh");
		setId("refresh");
	}

}
