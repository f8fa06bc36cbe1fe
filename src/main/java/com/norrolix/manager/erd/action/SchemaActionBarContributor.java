/*
 * Supplies the diagram editor's toolbar and status line. buildActions creates the undo, redo and
 * delete retarget actions plus the diagram actions and registers them, and contributeToToolBar
 * arranges them in groups divided by separators. Each time the active editor changes,
 * setActiveEditor points every tracked EditorAction at the new editor, rebinds the zoom actions to
 * that editor's zoom manager and refreshes the status message. The editor field is the shared
 * state from which the status line and zoom wiring take their editor.
 */
package com.norrolix.manager.erd.action;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.manager.erd.action.table_style.CommentToggleAction;
import com.norrolix.manager.erd.action.table_style.NullabilityToggleAction;
import com.norrolix.manager.erd.action.zoom.ZoomFitActionWrapper;
import com.norrolix.manager.erd.action.zoom.ZoomInActionWrapper;
import com.norrolix.manager.erd.action.zoom.ZoomOutActionWrapper;
import com.norrolix.manager.erd.editor.SchemaDiagramEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ActionBarContributor;
import org.eclipse.gef.ui.actions.DeleteRetargetAction;
import org.eclipse.gef.ui.actions.RedoRetargetAction;
import org.eclipse.gef.ui.actions.UndoRetargetAction;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;

public class SchemaActionBarContributor extends ActionBarContributor {

    AutomaticLayoutAction automaticLayoutAction;

    GridToggleAction gridToggleAction;

    IEditorPart editor;

    ZoomInActionWrapper zoomInActionWrapper;
    ZoomOutActionWrapper zoomOutActionWrapper;
    ZoomFitActionWrapper zoomFitActionWrapper;

    CommentToggleAction commentToggleAction;

    NullabilityToggleAction nullabilityToggleAction;

    FilterAction filterAction;

    ExportAction exportAction;

    /**
     * Filled by addAction; these are the actions retargeted in setActiveEditor.
     */
    private final List<EditorAction> editorActions = new ArrayList<>();

    @Override
    protected void addAction(IAction action) {
        super.addAction(action);
        // Only EditorAction implementations are tracked; other actions are only registered.
        if (action instanceof EditorAction) {
            editorActions.add((EditorAction) action);
        }
    }

    @Override
    public void contributeToStatusLine(IStatusLineManager statusLineManager) {
        // Any failure, such as the editor not being set yet, is swallowed, so the status line
        // simply keeps its previous text.
        try {
            Session session = ((SchemaDiagramEditor) editor).getSession();
            if(session != null) {
                // Shows the session's own status text when connected, otherwise a localized
                // not-connected message.
                statusLineManager.setMessage(session.getStatusMsg());
            }else {
                statusLineManager.setMessage(
                        Messages.getMessage("manager.erd.others.not_connected_status"));
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void buildActions() {
        addRetargetAction(new UndoRetargetAction());
        addRetargetAction(new RedoRetargetAction());
        addRetargetAction(new DeleteRetargetAction());

        // The editor may not be set yet at this point; the actions receive the active editor later
        // through setEditor.
        SchemaDiagramEditor sEditor = (SchemaDiagramEditor) editor;

        automaticLayoutAction = new AutomaticLayoutAction(sEditor);
        addAction(automaticLayoutAction);

        gridToggleAction = new GridToggleAction(sEditor);
        addAction(gridToggleAction);

        // The wrappers must exist before addAction registers them and before setActiveEditor
        // rewires them.
        buildZoomActionWrappers();
        addAction(zoomInActionWrapper);
        addAction(zoomOutActionWrapper);
        addAction(zoomFitActionWrapper);

        commentToggleAction = new CommentToggleAction(sEditor);
        addAction(commentToggleAction);

        nullabilityToggleAction = new NullabilityToggleAction(sEditor);
        addAction(nullabilityToggleAction);

        filterAction = new FilterAction(sEditor);
        addAction(filterAction);

        exportAction = new ExportAction(sEditor);
        addAction(exportAction);
    }

    @Override
    public void contributeToToolBar(IToolBarManager toolBarManager) {
        // Undo and redo are looked up by their workbench ids, under which the retarget actions
        // were registered; delete is registered but left off the toolbar.
        toolBarManager.add(getAction(ActionFactory.UNDO.getId()));
        toolBarManager.add(getAction(ActionFactory.REDO.getId()));

        toolBarManager.add(automaticLayoutAction);

        toolBarManager.add(gridToggleAction);

        toolBarManager.add(new Separator());

        toolBarManager.add(zoomInActionWrapper);
        toolBarManager.add(zoomOutActionWrapper);
        toolBarManager.add(zoomFitActionWrapper);

        toolBarManager.add(new Separator());
        toolBarManager.add(commentToggleAction);
        toolBarManager.add(nullabilityToggleAction);
        toolBarManager.add(filterAction);

        toolBarManager.add(new Separator());
        toolBarManager.add(exportAction);

    }

    @Override
    protected void declareGlobalActionKeys() {
        // Lets the editor supply its own handler for the workbench Print command.
        addGlobalActionKey(ActionFactory.PRINT.getId());
    }

    @Override
    public void setActiveEditor(IEditorPart editor) {
        super.setActiveEditor(editor);
        this.editor = editor;
        // Checked only when assertions are enabled; the cast below requires a SchemaDiagramEditor
        // either way.
        assert editor instanceof SchemaDiagramEditor;
        SchemaDiagramEditor sEditor = (SchemaDiagramEditor) editor;
        // Every tracked action is rebound before the zoom wiring and status message, so all of
        // them act on the same editor.
        editorActions.forEach(editorAction -> editorAction.setEditor(sEditor));
        buildZoomActionsFromEditor();
        contributeToStatusLine(
                editor.getEditorSite().getActionBars().getStatusLineManager());
    }

    private void buildZoomActionWrappers() {
        zoomOutActionWrapper = new ZoomOutActionWrapper();
        zoomInActionWrapper = new ZoomInActionWrapper();
        // Zoom-out and zoom-in get their inner GEF actions later; only the fit wrapper's mode is
        // fixed here.
        zoomFitActionWrapper = new ZoomFitActionWrapper(ZoomFitActionWrapper.Type.FIT);

        zoomOutActionWrapper.setId("zoom out");
        zoomInActionWrapper.setId("zoom in");
        zoomFitActionWrapper.setId("zoom fit");
        // If no diagram editor is set yet, this call does nothing and the wiring happens in
        // setActiveEditor.
        buildZoomActionsFromEditor();
    }

    private void buildZoomActionsFromEditor() {

        if (editor instanceof SchemaDiagramEditor) {
            RootEditPart rootEditPart = ((SchemaDiagramEditor) editor)
                    .getGraphicalViewer().getRootEditPart();

            ZoomManager zoomManager = ((ScalableFreeformRootEditPart) rootEditPart)
                    .getZoomManager();

            // Resets the zoom steps, from 10% to 400%, on each call; ZoomInAction and
            // ZoomOutAction step through this list.
            zoomManager.setZoomLevels(new double[] { 0.1, 0.1, 0.2, 0.3, 0.5,
                    0.6, 0.7, 0.8, 0.9, 1.0, 1.1, 1.2, 1.3, 1.4, 1.5, 1.6, 1.7,
                    1.8, 1.9, 2.0, 2.5, 3.0, 4.0 });

            // New GEF zoom actions are created for each editor because each one is bound to a
            // single zoom manager.
            ZoomInAction zoomIn = new ZoomInAction(zoomManager);
            ZoomOutAction zoomOut = new ZoomOutAction(zoomManager);

            zoomOutActionWrapper.setZoomOutAction(zoomOut);
            zoomInActionWrapper.setZoomInAction(zoomIn);
            zoomFitActionWrapper.setZoomManager(zoomManager);
        }
    }
}
