/*
 * Initialises or clears the data-watch environment through the DAO, in a mode chosen at
 * construction that also sets the label and icon. Clearing first asks for confirmation and
 * afterwards closes each open history browse editor. On success either mode shows a message,
 * stores the mode in the DataWatch model's enabled flag and rebuilds the node's children. An
 * exception from the DAO call or the editor loop shows an error and leaves the model and node
 * unchanged.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IDataWatchDao;
import com.norrolix.manager.editor.datawatch.DWHistoryBrowseEditor;
import com.norrolix.manager.model.DataWatch;
import com.norrolix.manager.view.navigator.tree.node.DataWatchNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class DataWatchEnvAction extends TreeNodeAction
{    
    /**
     * True to initialise and false to clear; fixed by the constructor.
     */
    private boolean init = true;
    
    public DataWatchEnvAction(ITreeNode aTreeNode, boolean init)
    {
        super(init ? Messages.getMessage("manager.view.navigator.tree.action.data_watch_env_action.init_dw_env") : Messages.getMessage("manager.view.navigator.tree.action.data_watch_env_action.clear_dw_env"), aTreeNode);
        this.init = init;
        setImageDescriptor(ImageFactory.getImageDescriptor(init ? Images.ENV_INIT : Images.ENV_CLEAR));
    }
    
    @Override
    protected void doRun()
    {
        IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);
        
        try
        {
            if (init)
                dwDao.initDataWatch();
            else
            {
                if(!SimpleMessageDialog.openQuestion(getShell(), Messages.getMessage("manager.view.navigator.tree.action.data_watch_env_action.make_sure_to_delete_all_database_object"))) {
                    // Declining skips the clear, the success message and the node update below.
                    return;
                }
                
                dwDao.clearDataWatch();

                IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
                for (IEditorReference ref : refs)
                {
                    // Editors that were never restored come back as null and are passed over,
                    // since getEditor(false) does not restore them.
                    IEditorPart teditor = ref.getEditor(false);
                    if(teditor instanceof DWHistoryBrowseEditor){
                        // A failure while closing one editor is swallowed, so the remaining
                        // editors still get closed and the outer catch does not report the clear
                        // as failed.
                        try
                        {
                            WorkbenchManager.getActivePage().closeEditor(teditor, true);
                        }
                        catch (Exception e)
                        {
                            // ignore
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        	ExceptionDialog.showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.data_watch_env_action.dw_env_fail", new Object[]{(init ? Messages.getMessage("manager.view.navigator.tree.action.data_watch_env_action.init")
                    : Messages.getMessage("manager.view.navigator.tree.action.data_watch_env_action.clear"))}), e);
            return;
        }
        SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.data_watch_env_action.dw_env_success", new Object[]{(init ? Messages.getMessage("manager.view.navigator.tree.action.data_watch_env_action.init")
                : Messages.getMessage("manager.view.navigator.tree.action.data_watch_env_action.clear"))}));
        ((DataWatch) treeNode.getNodeObject()).setEnable(init);
        ((DataWatchNode) treeNode).removeChildren();
        ((DataWatchNode) treeNode).refresh();
    }
}
