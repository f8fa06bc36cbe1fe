/*
 * Initialises or clears the alias environment through IAliasDao, with the mode fixed by the
 * constructor's init flag; only clearing asks for confirmation. A failure from either DAO call is
 * shown with the matching operation word and leaves the tree as it was. On success the Aliass
 * object's enabled flag is set to init, and the node's children are removed. The node is then
 * collapsed and refreshed.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IAliasDao;
import com.norrolix.manager.model.Aliass;
import com.norrolix.manager.view.navigator.tree.node.AliassNode;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

/**
 * 初始化/清空Alias环境动作
 */
public class AliasEnvAction extends TreeNodeAction {

	/**是否是初始化环境*/
	private boolean init = true;
	
    public AliasEnvAction(ITreeNode treeNode, boolean init) {
        super(init ? Messages.getMessage("manager.view.navigator.tree.action.alias_env_action.init_alias_env") : 
        	Messages.getMessage("manager.view.navigator.tree.action.alias_env_action.clear_alias_env"), treeNode);
        this.init = init;
        this.setImageDescriptor(ImageFactory.getImageDescriptor(
        		init ? Images.ENV_INIT : Images.ENV_CLEAR));
    }

	@Override
	protected void doRun() throws Exception {
		// The node must be an AliassNode holding an Aliass, because the casts after the try block
		// run once the DAO call has succeeded.
		IAliasDao aliasDao = DaoFactory.getDao(IAliasDao.class);
        try {
        	if (init) {
        		aliasDao.initAlias();
        	} else {
        		// Declining the question returns before clearAlias, so no message appears and the
        		// tree stays unchanged.
        		if(!SimpleMessageDialog.openQuestion(getShell(), 
        				Messages.getMessage("manager.view.navigator.tree.action.alias_env_action.make_sure_to_delete_all_database_object"))) {
        			return;
        		}
        		aliasDao.clearAlias();
        	}
        } catch (Exception e) {
        	// Any exception lands here, and the return keeps the success message and the tree
        	// update from running.
        	ExceptionDialog.showException(getShell(), 
        			Messages.getMessage("manager.view.navigator.tree.action.alias_env_action.alias_env_fail", 
        			new Object[]{init ? Messages.getMessage("manager.view.navigator.tree.action.alias_env_action.init") : 
        				Messages.getMessage("manager.view.navigator.tree.action.alias_env_action.clear")}), e);
        	return;
        }
        SimpleMessageDialog.openInformation(getShell(), 
        		Messages.getMessage("manager.view.navigator.tree.action.alias_env_action.alias_env_success", 
        		new Object[]{init ? Messages.getMessage("manager.view.navigator.tree.action.alias_env_action.init") : 
        			Messages.getMessage("manager.view.navigator.tree.action.alias_env_action.clear")}));
        //操作成功后按初始化/清空设置aliass的启用状态
        Aliass aliass = (Aliass)treeNode.getNodeObject();
        // true after init and false after clear, so the flag follows the last operation that
        // succeeded.
        aliass.setEnable(init);
        
        //把该节点全部的树节点删除
        treeNode.removeChildren();
        ((AliassNode) treeNode).getOwnerTreeViewer().collapse(treeNode);
        
        ((AliassNode) treeNode).refresh();
	}
}
