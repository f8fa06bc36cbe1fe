package com.norrolix.tool.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

/**
 * Paste action: text, icon and the workbench paste command; subclasses give run() its target.
 */
public class PasteAction extends ActionBase {

	public PasteAction() {
		super(Messages.getMessage("tool.action.paste"));
		setToolTipText(getText());
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.PASTE));
		setActionDefinitionId("org.eclipse.ui.edit.paste");
		setId("paste");
	}

}
