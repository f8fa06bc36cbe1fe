/*
 * Sets up or clears the replication environment for a node that holds a Replications object. The
 * constructor flag chooses the operation once, together with its label and icon. doRun calls the
 * replication DAO, asks for confirmation before clearing, and reports failure or success. It then
 * marks the model enabled or disabled and resets the node's children.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IReplicationDao;
import com.norrolix.manager.model.Replications;
import com.norrolix.manager.view.navigator.tree.node.ReplicationsNode;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

/**
 * 初始化复制环境的Action
 * 
 */
public class ReplicationEnvAction extends TreeNodeAction {
	
	/**
	 * Fixed per instance: true runs initRPS, false runs clearRPS after confirmation.
	 */
	private boolean init = true;
	
	/**
	 * 初始化
	 * @param init true为初始化 false为清理
	 * @param treeNode
	 */
	public ReplicationEnvAction(ITreeNode treeNode,boolean init) {
		super(init ? Messages.getMessage("manager.view.navigator.tree.action.replication_env_action.init_replication_env") : Messages.getMessage("manager.view.navigator.tree.action.replication_env_action.clear_replication_env"), treeNode); //$NON-NLS-1$
		this.init = init;
		setImageDescriptor(ImageFactory.getImageDescriptor(init ? Images.ENV_INIT : Images.ENV_CLEAR));
	}

	protected void doRun() {
		IReplicationDao repDao = DaoFactory.getDao(IReplicationDao.class);
		try{
			if(init){
				repDao.initRPS();
			}else{
				// Only the clear path asks first; a No answer returns before any DAO call or UI
				// change.
				if(!SimpleMessageDialog.openQuestion(getShell(), Messages.getMessage("manager.view.navigator.tree.action.replication_env_action.make_sure_to_delete_all_database_object"))){
					return;
				}else{
					repDao.clearRPS();
				}
			}
		}catch(Exception e){
			// The failure message names the operation that was tried. The early return leaves the
			// model flag and the tree as they were.
			ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.replication_env_action.replication_env_fail", new Object[]{init?Messages.getMessage("manager.view.navigator.tree.action.replication_env_action.init"):Messages.getMessage("manager.view.navigator.tree.action.replication_env_action.clear")}), e); //$NON-NLS-1$
			return;
		}
		SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.replication_env_action.replication_env_success", new Object[]{init?Messages.getMessage("manager.view.navigator.tree.action.replication_env_action.init"):Messages.getMessage("manager.view.navigator.tree.action.replication_env_action.clear")})); //$NON-NLS-1$
		Replications rep = (Replications)treeNode.getNodeObject();
		// On success enable matches the operation: true after init, false after clear.
		rep.setEnable(init);
			
		// Children are removed and the node collapsed before the refresh, so none of the old
		// children stay on screen.
		treeNode.removeChildren();
		((ReplicationsNode) treeNode).getOwnerTreeViewer().collapse(treeNode);
		((ReplicationsNode) treeNode).refresh();
		
	}
	
}
