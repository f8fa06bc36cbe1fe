/*
 * Opens the dashboard editor for the selected node, either reusing one already open for that node
 * or creating one that runs on its own connected session. For the lookup, an input is built from
 * the node only to find a matching editor. Only the new-editor path creates a session, copied from
 * the node's session by createSession.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.manager.editor.DashboardEditorInput;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;

public class DashboardAction extends TreeNodeAction
{
    public DashboardAction(ITreeNode treeNode)
    {
        super(Messages.getMessage("manager.view.navigator.tree.action.dashboard_action"), treeNode);//$NON-NLS-1$
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.DASHBOARD));
        setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.CONNECT_DISABLED));
    }

    public void doRun() throws PartInitException
    {

        // IWorkbenchPage.findEditor matches open editors by input equality, so this temporary
        // input only serves as a key.
        IEditorPart findEditor = WorkbenchManager.getActivePage().findEditor(new DashboardEditorInput((NavigatorTreeNode) treeNode));
        if (findEditor != null)
        {
            // Passing the found editor's own input keeps the session that input already holds, so
            // no further session is created here.
            WorkbenchManager.openEditor(findEditor.getEditorInput(), "com.norrolix.manager.editor.DashboardEditor", true);
        }
        else
        {
            
            WorkbenchManager.openEditor(new DashboardEditorInput((NavigatorTreeNode) treeNode,
                    createSession(((NavigatorTreeNode) treeNode).getSession())), "com.norrolix.manager.editor.DashboardEditor", true);
        }

    }
    
    private Session createSession(Session session)
    {
        Session newSession = new Session();
        newSession.reset(session, true);
        try
        {
            newSession.connect();
            newSession.setSchema(session.getSchema());
            return newSession;
        }
        catch (Exception e)
        {
            // A session that fails to connect or to take the schema is closed before the exception
            // is rethrown, so no half-opened session stays behind.
            MiscUtil.close(newSession);
            throw e;
        }
    }
    
}
