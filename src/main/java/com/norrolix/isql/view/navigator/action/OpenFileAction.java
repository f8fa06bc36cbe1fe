/*
 * Opens the selected script in an editor through OpenFileHandler; folders and an empty selection
 * are ignored.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.navigator.action.ResourceAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.isql.command.OpenFileHandler;
import com.norrolix.isql.view.navigator.node.SQLFileNode;

import java.io.File;

public class OpenFileAction extends ResourceAction {
	public OpenFileAction() {
		super(Messages.getMessage("isql.view.navigator.action.open_file_action.open"));
	}
	
	@Override
	public void run() {
		Object element = getSelectionElement();
		
		// Only file nodes hold a script File, so other node types do nothing.
		if (element instanceof SQLFileNode) {
			File file = (File)((SQLFileNode)element).getNodeObject();
			OpenFileHandler.openEditor(file);
		}
	}

}
