/*
 * Opens a new SQL editor bound to a database session. The command path uses the session of the
 * first node selected in the database navigator, and the automatic path runs when a connection
 * opens while the navigator is the active part. Both paths go through openEditor. In multi-session
 * mode, openEditor first builds a separate connected copy of the session, then opens the editor
 * and attaches whichever session it ends up with. A failure to open the editor is shown in a
 * dialog and yields null.
 */
package com.norrolix.isql.command;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.ISessionListener;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.isql.editor.SqlEditorInput;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ConnectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;

public class NewEditorHandler extends AbstractHandler
{
    public static final String DATABASE_NAVIGATOR_ID = "com.norrolix.manager.view.navigator.DatabaseNavigator"; //$NON-NLS-1$

    /**
     * Runs once, when the class is initialized, and registers a listener with ConnectDialog so
     * that newly opened sessions can trigger an editor.
     */
    static
    {
        ConnectDialog.addSessionListener(new ISessionListener()
        {
            public void sessionOpened(Session session)
            {
                if (IsqlPreference.isAutoOpenEditor())
                {
                    IWorkbenchPart activePart = WorkbenchManager.getActivePart();
                    // Auto-open happens only when the active part's site id matches the navigator,
                    // meaning the connection was made while the navigator had focus.
                    if (activePart != null
                            && StringUtil.equals(DATABASE_NAVIGATOR_ID, activePart.getSite().getId()))
                    {
                        openEditor(session);
                    }
                }
            }

            public void sessionClosed(Session session)
            {

            }
        });
    }

    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        Session session = null;
        // With no navigator view, or when the selection does not provide a session, session stays
        // null and the editor opens without one.
        IViewPart viewPart = WorkbenchManager.getView(DATABASE_NAVIGATOR_ID);
        if (viewPart != null)
        {
            TreeViewer navigatorTreeViewer = (TreeViewer) viewPart.getAdapter(Viewer.class);
            StructuredSelection selection = (StructuredSelection) navigatorTreeViewer.getSelection();
            // Only the first selected element is considered, even if several nodes are selected.
            Object treeNode = selection.getFirstElement();
            if (treeNode != null && treeNode instanceof ISessionProvider)
            {
                session = ((ISessionProvider) treeNode).getSession();
            }
        }
        openEditor(session);
        return null;
    }

    public static IEditorPart openEditor(Session session)
    {
        Session newSession = session;
        // In multi-session mode each editor gets its own connection; on failure the editor opens without one
        if(session != null && IsqlPreference.isMultiSession())
        {
            // A fresh Session is initialized from the given one through reset and then connected.
            // The original's schema is applied only after the connect succeeds.
            newSession = new Session();
            newSession.reset(session, true);
            try
            {
                newSession.connect();
                newSession.setSchema(session.getSchema());
            }
            catch (Exception e)
            {
                // A failure in either connect or setSchema closes the new session before it is
                // discarded.
                MiscUtil.close(newSession);
                newSession = null;
            }
        }
        SqlEditorInput fileEditorInput = new SqlEditorInput(null);
        try
        {
            IEditorPart editorPart = WorkbenchManager.openEditor(fileEditorInput, "com.norrolix.isql.editor.SqlEditor", true); //$NON-NLS-1$
            if (editorPart != null && editorPart instanceof SqlEditor)
            {
                SqlEditor sqlEditor = (SqlEditor) WorkbenchManager.openEditor(fileEditorInput, "com.norrolix.isql.editor.SqlEditor", true); //$NON-NLS-1$
                // The session passed on here is either the original, the new copy, or null when
                // nothing was selected or the copy failed to connect.
                sqlEditor.setSession(newSession);
                return sqlEditor;
            }
            else
            {
                // This branch is reached when the workbench returns null or a part that is not a
                // SqlEditor.
                SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(),
                        Messages.getMessage("isql.command.new_editor_handler.sql_editor_open_fail")); //$NON-NLS-1$
            }
        }
        catch (PartInitException e)
        {
            ExceptionDialog.showException(WorkbenchManager.getActiveShell(),
                    Messages.getMessage("isql.command.new_editor_handler.sql_editor_open_fail"), e); //$NON-NLS-1$
        }
        // Callers such as the session listener receive null whenever no SqlEditor could be opened.
        return null;
    }
}
