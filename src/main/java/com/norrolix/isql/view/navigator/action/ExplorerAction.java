/*
 * Opens the system file browser at the folder of the selected script, or at the selected folder
 * itself. An error dialog appears if the platform call fails.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.navigator.action.ResourceAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.view.navigator.node.SQLFileNode;
import com.norrolix.isql.view.navigator.node.SQLFolderNode;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;

public class ExplorerAction extends ResourceAction{
	public ExplorerAction(){
		super(Messages.getMessage("isql.view.navigator.action.explorer_action.open_in_explorer"));
	}

	@Override
	public void run() {
		Object element  = getSelectionElement();
		// Any other selection, including none, leaves this empty, and nothing is opened.
		String dirPath = "";
		if(element instanceof SQLFileNode){
			File file =(File)(((SQLFileNode)element).getNodeObject());
			// For a file its parent directory is used, so /s/a/q.sql opens /s/a.
			dirPath = file.getParent();
		}else if(element instanceof SQLFolderNode){
			File file =(File)(((SQLFolderNode)element).getNodeObject());
			dirPath = file.getAbsolutePath();
		}
		if(StringUtil.isNotEmpty(dirPath)){
			if(!SystemUtil.openExplorer(dirPath)){
				SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(), Messages.getMessage("isql.view.navigator.action.explorer_action.directory_open_fail"));
			}
		} 
	}

}
