package com.norrolix.tool.action;

import org.eclipse.jface.action.IAction;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

/**
 * The shared part actions (delete, refresh, save): their id, workbench command, text and icon.
 */
public class ActionFactory {

	public static final ActionFactory DELETE = new ActionFactory("delete", "org.eclipse.ui.edit.delete", //$NON-NLS-1$ //$NON-NLS-2$
			"tool.action.action_factory.delete", Images.DELETE); //$NON-NLS-1$

	public static final ActionFactory REFRESH = new ActionFactory("refresh", "org.eclipse.ui.file.refresh", //$NON-NLS-1$ //$NON-NLS-2$
			"tool.action.action_factory.refresh", Images.REFRESH); //$NON-NLS-1$

	public static final ActionFactory SAVE = new ActionFactory("save", "org.eclipse.ui.file.save", //$NON-NLS-1$ //$NON-NLS-2$
			"tool.action.action_factory.save", Images.SAVE); //$NON-NLS-1$

	private final String id;

	private final String actionDefinitionId;

	private final String textKey;

	private final String image;

	/**
	 * Private, so the three constants above are the only instances and factories can be compared
	 * by identity.
	 */
	private ActionFactory(String id, String actionDefinitionId, String textKey, String image) {
		this.id = id;
		this.actionDefinitionId = actionDefinitionId;
		this.textKey = textKey;
		this.image = image;
	}

	public String getId() {
		return id;
	}

	public String getActionDefinitionId() {
		return actionDefinitionId;
	}

	/** Gives the action this factory's id, command, text and icon. */
	public void init(IAction action) {
		action.setId(id);
		// The definition id ties the action to the workbench command of that id, so that command's
		// key binding triggers it.
		action.setActionDefinitionId(actionDefinitionId);
		action.setText(Messages.getMessage(textKey));
		// The tooltip repeats the translated text, so both follow the language Messages resolves.
		action.setToolTipText(action.getText());
		action.setImageDescriptor(ImageFactory.getImageDescriptor(image));
	}

}
