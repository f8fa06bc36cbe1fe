/*
 * Drop-down menu action that groups two show-mode choices for the database navigator, one for each
 * navigator layout. Enabling or disabling the menu passes the same state on to both child actions,
 * so they never stay clickable under a disabled menu.
 */
package com.norrolix.manager.view.navigator;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

class ChangeShowModeMenuAction extends MenuAction {
	
	public static final String ID = "com.norrolix.manager.view.navigator.ChangeShowModeMenuAction";
	
    private ShowModeAction connectAction;
    private ShowModeAction workingsetAction;

    public ChangeShowModeMenuAction() {
        super(Messages.getMessage("manager.action.changeShowModeMenu_action.title")); //$NON-NLS-1$
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.VIEW));
        setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.VIEW));
        setId(ID);
        // 1: show by connection, 2: show by working set
        connectAction = new ShowModeAction(1);
        workingsetAction = new ShowModeAction(2);
        addAction(connectAction);
        addAction(workingsetAction);
    }

    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        // The menu itself is updated first and the children after it; both children are created in
        // the constructor, so they are never null here.
        connectAction.setEnabled(enable);
        workingsetAction.setEnabled(enable);
    }
}
