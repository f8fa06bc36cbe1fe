/*
 * Tree action that works on data-watch history in one of two modes fixed at construction. Browsing
 * opens a history editor for the selected node, and clearing asks for confirmation and then drops
 * history through the data-watch DAO. The mode flag chooses the label and icon in the constructor
 * and the branch taken in doRun, so one class serves two menu entries. A failure in either branch
 * is shown in an exception dialog and ends the action.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dao.IDataWatchDao;
import com.norrolix.manager.editor.datawatch.DWHistoryBrowseEditor;
import com.norrolix.manager.editor.datawatch.DWHistoryBrowseEditorInput;
import com.norrolix.manager.model.DWGroup;
import com.norrolix.manager.view.navigator.tree.node.DWGroupNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

public class DWHistoryAction extends TreeNodeAction
{
    /**
     * True for browse mode and false for clear mode; only the constructor sets it and only doRun
     * reads it.
     */
    private boolean browse = true;
    
    public DWHistoryAction(ITreeNode aTreeNode, boolean browse)
    {
        super(browse
            ? Messages.getMessage("manager.view.navigator.tree.action.d_w_history_action.view_dw_histroy")
            : Messages.getMessage("manager.view.navigator.tree.action.d_w_history_action.clear_dw_history"),
            aTreeNode);
        this.browse = browse;
        setImageDescriptor(ImageFactory.getImageDescriptor(browse
            ? Images.VIEW_HISTORY
            : Images.CLEAR_HISTORY));
    }
    
    @Override
    protected void doRun()
    {
        if (this.browse)
        {
            // This snapshot of the open editors is taken before opening, so the loop below can
            // tell a reused editor from one created just now.
            IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
            IEditorPart curEditor = null;
            DWHistoryBrowseEditorInput input = new DWHistoryBrowseEditorInput((NavigatorTreeNode) treeNode);
            try
            {
                curEditor = WorkbenchManager.openEditor(input, "com.norrolix.manager.editor.datawatch.DWHistoryBrowseEditor", true);
            }
            catch (PartInitException e)
            {
                ExceptionDialog
                    .showException(getShell(), Messages.getMessage("manager.view.navigator.tree.action.d_w_history_action.open_window_fail"),
                        e);
                return;
            }
            
            // an editor that was already open is reused, so refresh its content
            for (IEditorReference ref : refs)
            {
                // getEditor(false) does not restore editors that were never materialised, so those
                // give null and never match the editor just opened.
                IEditorPart editor = ref.getEditor(false);
                if (editor == curEditor)
                {
                    // The cast holds because the matched editor was opened with the history editor
                    // id; a newly created editor is not in the snapshot and is not refreshed here.
                    DWHistoryBrowseEditor dwEditor = (DWHistoryBrowseEditor) editor;
                    dwEditor.refresh();
                    return;
                }
            }
        } 
        else
        {
            DWGroup group = null;
            // A group is known only when the node is a group node; for any other node group stays
            // null, the confirmation names all history, and null is what reaches dropDWHistory.
            if (treeNode instanceof DWGroupNode)
            {
                group = (DWGroup)treeNode.getNodeObject();
            }
            if (SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("manager.view.navigator.tree.action.d_w_history_action.make_sure_to_delete", new Object[]{group==null? Messages.getMessage("manager.view.navigator.tree.action.d_w_history_action.all") : Messages.getMessage("manager.view.navigator.tree.action.d_w_history_action.relate", new Object[]{group.getFullName()})})))
            {
                IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);
                try
                {
                    dwDao.dropDWHistory(group);
                }
                catch (DataAccessException e)
                {
                    ExceptionDialog.showException(getShell(),
                        Messages.getMessage("manager.view.navigator.tree.action.d_w_history_action.clear_dw_history_fail"),
                        e);
                    // Returning here skips the success message, so that message appears only after
                    // the drop finished without a DataAccessException.
                    return;
                }
                SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("manager.view.navigator.tree.action.d_w_history_action.clear_dw_history_success"));
            }
        }
    }
    
}
