/*
 * Hosts a GEF graphical editor that shows a database schema diagram from a SchemaEditorInput, with
 * a toolbar row above the diagram canvas. Creation runs in a fixed order: init creates the undo,
 * redo, delete, save and print actions in a lazily made registry, then createPartControl builds
 * the toolbar composite before GEF's createPartControl calls createGraphicalViewer, which builds
 * the viewer and context menu and fills the toolbar. Command stack events and workbench selection
 * events refresh their own action groups and the dirty flag. Saving writes the diagram through
 * ExportAsFile to a remembered file. When the input came from a file, a part activation with a
 * session present removes tables that the database no longer reports.
 */
package com.norrolix.manager.erd.editor;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IERDDao;
import com.norrolix.manager.erd.action.AutomaticLayoutAction;
import com.norrolix.manager.erd.action.ExportAction;
import com.norrolix.manager.erd.action.FilterAction;
import com.norrolix.manager.erd.action.GridToggleAction;
import com.norrolix.manager.erd.action.SchemaContextMenuProvider;
import com.norrolix.manager.erd.action.table_style.CommentToggleAction;
import com.norrolix.manager.erd.action.table_style.NullabilityToggleAction;
import com.norrolix.manager.erd.action.zoom.ZoomFitActionWrapper;
import com.norrolix.manager.erd.action.zoom.ZoomInActionWrapper;
import com.norrolix.manager.erd.action.zoom.ZoomOutActionWrapper;
import com.norrolix.manager.erd.command.DeleteTableCommand;
import com.norrolix.manager.erd.dnd.TreeNodeDropTargetListener;
import com.norrolix.manager.erd.editor.input.SchemaEditorInput;
import com.norrolix.manager.erd.export.ExportAsFile;
import com.norrolix.manager.erd.model.Relationship;
import com.norrolix.manager.erd.model.Schema;
import com.norrolix.manager.erd.model.Table;
import com.norrolix.manager.erd.part.factory.SchemaEditPartFactory;
import com.norrolix.manager.erd.utils.DebugPrinter;
import com.norrolix.manager.erd.utils.PartialSession;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ConnectDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.gef.ui.actions.PrintAction;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.SaveAction;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.gef.ui.actions.StackAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.gef.ui.actions.ZoomInAction;
import org.eclipse.gef.ui.actions.ZoomOutAction;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.gef.ui.properties.UndoablePropertySheetEntry;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * Listens to its own command stack and to the window's selections, so the matching actions can be
 * refreshed from those events.
 */
public class SchemaDiagramEditor extends GraphicalEditor implements CommandStackListener, ISelectionListener {
    private ToolBarManager toolBarManager;
    private PropertySheetPage undoablePropertySheetPage;
    private GraphicalViewer graphicalViewer;
    /**
     * Action ids are grouped by what refreshes them: selection changes update editPartActionIDs,
     * command stack changes update stackActionIDs, and property changes update editorActionIDs.
     */
    private final List<String> editPartActionIDs = new ArrayList<>();
    private final List<String> stackActionIDs = new ArrayList<>();

    private final List<String> editorActionIDs = new ArrayList<>();
    private OverviewOutlinePage overviewOutlinePage;
    private ActionRegistry actionRegistry;
    private AutomaticLayoutAction automaticLayoutAction;
    private GridToggleAction gridToggleAction;
    private ZoomInActionWrapper zoomInActionWrapper;
    private ZoomOutActionWrapper zoomOutActionWrapper;
    private ZoomFitActionWrapper zoomFitActionWrapper;
    private CommentToggleAction commentToggleAction;
    private NullabilityToggleAction nullabilityToggleAction;
    private FilterAction filterAction;
    private ExportAction exportAction;
    /**
     * Holds the last dirty state reported, so setDirty fires a property change only when it
     * changes.
     */
    private boolean isDirty;
    // The .diagram file the editor was last saved to
    private File diagramFile;
    // Set when the input was loaded from a file; the diagram is then checked against the database on activation
    private boolean needsRefresh = false;
    // Registered on the page in createPartControl and removed in dispose
    private IPartListener partListener;

    /**
     * The edit domain, and with it the command stack, exists from construction, so init can attach
     * the stack listener before any control is built. The instance is also stored in a static
     * DebugPrinter field, so that field keeps the last editor constructed.
     */
    public SchemaDiagramEditor() {
        DefaultEditDomain editDomain = new DefaultEditDomain(this);
        setEditDomain(editDomain);
        DebugPrinter.editor = this;
    }
    @Override
    public void init(IEditorSite site, IEditorInput input) {
        setSite(site);
        setInput(input);
        getCommandStack().addCommandStackListener(this);
        getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(this);
        createActions();
    }

    @Override
    protected void initializeGraphicalViewer() {
    }
    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        // The selection service covers the whole window, so a selection change in any part
        // re-evaluates the edit-part actions such as delete.
        updateActions(editPartActionIDs);
    }
    @Override
    public void commandStackChanged(EventObject event) {
        // Undo and redo are refreshed first. The dirty flag then follows the stack, which
        // saveDiagram resets to clean through markSaveLocation.
        updateActions(stackActionIDs);
        setDirty(getCommandStack().isDirty());
    }

    /**
     * Null until createGraphicalViewer has run.
     */
    public GraphicalViewer getGraphicalViewer() {
        return graphicalViewer;
    }

    @Override
    public void dispose() {
        getCommandStack().removeCommandStackListener(this);
        getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(this);
        // The listener is only set once createPartControl has run, so an editor whose control was
        // never built skips the removal.
        if (partListener != null) {
            getSite().getPage().removePartListener(partListener);
        }
        getActionRegistry().dispose();
        super.dispose();
    }
    @SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(Class adapter) {
        // Gives the viewer, command stack, edit domain and action registry to parts that ask for
        // them. The property sheet and outline pages are built on first request.
        if (adapter == GraphicalViewer.class || adapter == EditPartViewer.class) {
            return getGraphicalViewer();
        }

        if (adapter == CommandStack.class) {
            return getCommandStack();
        }

        if (adapter == EditDomain.class) {
            return getEditDomain();
        }

        if (adapter == ActionRegistry.class) {
            return getActionRegistry();
        }

        if (adapter == IPropertySheetPage.class) {
            return getPropertySheetPage();
        }

        if (adapter == IContentOutlinePage.class) {
            return getOverviewOutlinePage();
        }

        return super.getAdapter(adapter);
    }
    @Override
    public void doSave(IProgressMonitor monitor) {
        // Saves to the file last saved to; the first save asks for one.
        if (diagramFile == null) {
            doSaveAs();
        } else {
            saveDiagram(diagramFile);
        }
    }
    @Override
    public void doSaveAs() {
        FileDialog dialog = new FileDialog(getSite().getShell(), SWT.SAVE);
        // The suggested name is the editor title with double quotes stripped, plus the diagram
        // extension, so a quoted title sales becomes sales followed by that extension.
        dialog.setFilterExtensions(new String[] {"*." + ExportAsFile.EXTENSION});
        dialog.setFileName(getTitle().replace("\"", "") + "." + ExportAsFile.EXTENSION);
        dialog.setOverwrite(true);
        String file = dialog.open();
        // open returns null when the dialog is cancelled, and then nothing is written.
        if (file != null) {
            saveDiagram(new File(file));
        }
    }
    /**
     * The target file is remembered and the stack marked clean only after the export succeeds. A
     * failure leaves both unchanged and shows the exception in an error dialog. The exporter is
     * disposed either way.
     */
    private void saveDiagram(File file) {
        ExportAsFile exportAsFile = new ExportAsFile();
        exportAsFile.initialize(this);
        try {
            exportAsFile.export(file);
            diagramFile = file;
            getCommandStack().markSaveLocation();
        } catch (Exception e) {
            MessageDialog.openError(getSite().getShell(), Messages.getMessage("manager.erd.action.ExportAction.failTitle"),
                    Messages.getMessage("manager.erd.action.ExportAction.failContent") + "：" + e);
        } finally {
            exportAsFile.dispose();
        }
    }
    @Override
    public boolean isSaveAsAllowed() {
        return true;
    }
    @Override
    protected void setInput(IEditorInput input) {
        super.setInput(input);
        // The cast means only a SchemaEditorInput is accepted. Inputs loaded from a file are
        // flagged, so the part listener checks them against the database once a session exists.
        if (((SchemaEditorInput)input).isFromFile()) {
            setNeedsRefresh(true);
        }
        setPartName(input.getName());
    }

    @Override
    public boolean isDirty() {
        return false;
    }
    public CommandStack getCommandStack() {
        return getEditDomain().getCommandStack();
    }
    /**
     * Casts the current input, so it can only be called after setInput.
     */
    public Schema getSchema() {
        return ((SchemaEditorInput) getEditorInput()).getSchema();
    }
    @Override
    protected void createGraphicalViewer(Composite parent) {
        IEditorSite editorSite = getEditorSite();
        GraphicalViewer viewer = createViewer(parent);
        GraphicalViewerKeyHandler graphicalViewerKeyHandler = new GraphicalViewerKeyHandler(viewer);
        // The viewer's own key handler passes keys it does not handle to the common handler. It
        // replaces the handler that createViewer installed.
        KeyHandler parentKeyHandler = graphicalViewerKeyHandler.setParent(getCommonKeyHandler());
        viewer.setKeyHandler(parentKeyHandler);
        // Adding the viewer to the edit domain ties its tools to the editor's command stack.
        getEditDomain().addViewer(viewer);
        getSite().setSelectionProvider(viewer);
        // set diagram viewer contents
        viewer.setContents(getSchema());
        Session session = getSession();
        // A null session means no database connection yet, and the status line says so until
        // setContextSession connects.
        if (session == null) { // means not connected
            editorSite.getActionBars().getStatusLineManager().setMessage(Messages.getMessage("manager.erd.others.not_connected_status"));
        } else {
            editorSite.getActionBars().getStatusLineManager().setMessage(session.getStatusMsg());
        }

        // config context menu
        ContextMenuProvider provider = new SchemaContextMenuProvider(viewer, getActionRegistry(), this);
        viewer.setContextMenu(provider);
        // Registering under this id lets other contributions add entries to the diagram's context
        // menu.
        getSite().registerContextMenu("com.norrolix.manager.erd.editor.contextmenu", provider, viewer);

        viewer.getControl().setBackground(ColorConstants.white);
        // The field must be set before initToolBar, because the zoom actions reach the root edit
        // part through getGraphicalViewer.
        graphicalViewer = viewer;
        initToolBar();
    }
    @Override
    public void createPartControl(Composite parent) {
        Composite topComposite = new Composite(parent, SWT.NONE);
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        // Three columns with no margins or spacing: the toolbar takes one cell of the first row,
        // and the diagram composite below spans all three and takes the rest of the space.
        layout.numColumns = 3;
        layout.makeColumnsEqualWidth = false;
        topComposite.setLayout(layout);
        // The toolbar manager must exist before super.createPartControl, which calls
        // createGraphicalViewer and through it initToolBar to fill the toolbar.
        addToolBar(topComposite);

        Composite sqlViewerComp = new Composite(topComposite, SWT.BORDER);
        sqlViewerComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        sqlViewerComp.setLayout(new FillLayout());

        super.createPartControl(sqlViewerComp);
        // Any part activated on the page triggers the check, not only this editor. It runs refresh
        // while the flag is set and a session exists, and refresh then clears the flag.
        partListener = new IPartListener() {
            @Override
            public void partOpened(IWorkbenchPart part) {
            }
            @Override
            public void partDeactivated(IWorkbenchPart part) {
            }
            @Override
            public void partClosed(IWorkbenchPart part) {
            }
            @Override
            public void partBroughtToTop(IWorkbenchPart part) {
            }
            @Override
            public void partActivated(IWorkbenchPart part) {
                if (isNeedsRefresh() &&
                    SchemaDiagramEditor.this.getSession() != null) {
                    refresh();
                }
            }
        };
        getSite().getPage().addPartListener(partListener);
    }
    private void addToolBar(Composite parent) {
        toolBarManager = new ToolBarManager(SWT.FLAT | SWT.RIGHT | SWT.NO_BACKGROUND);
        ToolBar toolBar = toolBarManager.createControl(parent);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = SWT.FILL;
        gridData.verticalAlignment = GridData.CENTER;
        // The toolbar row is 23 pixels high when SystemUtil.getOS() returns 1, otherwise 36.
        gridData.heightHint = (1 == SystemUtil.getOS() ? 23 : 36);
        gridData.horizontalSpan = 1;
        toolBar.setLayoutData(gridData);
    }
    private void initToolBar() {
        automaticLayoutAction = new AutomaticLayoutAction(this);
        gridToggleAction = new GridToggleAction(this);
        buildZoomActionWrappers();
        commentToggleAction = new CommentToggleAction(this);
        nullabilityToggleAction = new NullabilityToggleAction(this);
        filterAction = new FilterAction(this);
        exportAction = new ExportAction(this);
        // Undo and redo come from the registry filled in createActions, so they are the same
        // instances that commandStackChanged updates. The other toolbar actions are created fresh
        // here.
        toolBarManager.add(actionRegistry.getAction(ActionFactory.UNDO.getId()));
        toolBarManager.add(actionRegistry.getAction(ActionFactory.REDO.getId()));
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

        // Forces the toolbar to rebuild its items after all of them have been added.
        toolBarManager.update(true);
    }
    private void buildZoomActionWrappers() {
        zoomOutActionWrapper = new ZoomOutActionWrapper();
        zoomInActionWrapper = new ZoomInActionWrapper();
        zoomFitActionWrapper = new ZoomFitActionWrapper(ZoomFitActionWrapper.Type.FIT);
        zoomOutActionWrapper.setId("zoom out");
        zoomInActionWrapper.setId("zoom in");
        zoomFitActionWrapper.setId("zoom fit");
        // The wrapped GEF zoom actions can only be attached once the viewer and its root edit part
        // exist.
        buildZoomActionsFromEditor();
    }
    private void buildZoomActionsFromEditor() {
        RootEditPart rootEditPart = getGraphicalViewer().getRootEditPart();
        // The cast relies on createViewer installing a ScalableFreeformRootEditPart.
        ZoomManager zoomManager = ((ScalableFreeformRootEditPart) rootEditPart).getZoomManager();
        // Zooming in and out steps through these scale factors in order, so from 1.0 zoom in goes
        // to 1.1 and zoom out goes to 0.9.
        zoomManager.setZoomLevels(new double[]{0.1, 0.1, 0.2, 0.3, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0, 1.1, 1.2, 1.3, 1.4, 1.5, 1.6, 1.7, 1.8, 1.9, 2.0, 2.5, 3.0, 4.0});
        ZoomInAction zoomIn = new ZoomInAction(zoomManager);
        ZoomOutAction zoomOut = new ZoomOutAction(zoomManager);
        zoomOutActionWrapper.setZoomOutAction(zoomOut);
        zoomInActionWrapper.setZoomInAction(zoomIn);
        zoomFitActionWrapper.setZoomManager(zoomManager);
    }
    protected KeyHandler getCommonKeyHandler() {
        KeyHandler sharedKeyHandler = new KeyHandler();
        // Delete and F2 are bound to whatever the registry holds under the delete and direct-edit
        // ids when this handler is built.
        sharedKeyHandler.put(KeyStroke.getPressed(SWT.DEL, SWT.DEL, SWT.NONE), getActionRegistry().getAction("delete"));
        sharedKeyHandler.put(KeyStroke.getPressed(SWT.F2, SWT.NONE), getActionRegistry().getAction("org.eclipse.gef.direct_edit"));
        return sharedKeyHandler;
    }
    protected void setDirty(boolean dirty) {
        // Fires PROP_DIRTY only on an actual change. Through the overridden firePropertyChange,
        // this also re-evaluates save and print.
        if (isDirty != dirty) {
            isDirty = dirty;
            firePropertyChange(IEditorPart.PROP_DIRTY);
        }
    }
    /**
     * Creates the actions and registers them so that they are updated and disposed properly.
     */
    protected void createActions() {
        // Undo and redo follow the command stack, delete follows the selection, and save and print
        // follow property changes. Export is registered without belonging to any refresh group.
        addStackAction(new UndoAction(this));
        addStackAction(new RedoAction(this));
        addEditPartAction(new DeleteAction(this));
        addEditorAction(new SaveAction(this));
        addEditorAction(new PrintAction(this));
        getActionRegistry().registerAction(new ExportAction(this));
    }
    protected void addEditPartAction(SelectionAction action) {
        getActionRegistry().registerAction(action);
        editPartActionIDs.add(action.getId());
    }

    protected void addStackAction(StackAction action) {
        getActionRegistry().registerAction(action);
        stackActionIDs.add(action.getId());
    }

    protected void addEditorAction(WorkbenchPartAction action) {
        getActionRegistry().registerAction(action);
        editorActionIDs.add(action.getId());
    }
    protected void updateActions(List actionIds) {
        // Ids with no registered action, and actions that are not an UpdateAction, are skipped.
        // The raw list holds the strings added by the add methods.
        for (Object o : actionIds) {
            String actionId = (String)o;
            IAction action = getActionRegistry().getAction(actionId);
            if (action instanceof UpdateAction) {
                ((UpdateAction) action).update();
            }
        }
    }
    protected ActionRegistry getActionRegistry() {
        // Created on first use, which is normally createActions during init. initToolBar reads the
        // field directly and depends on that earlier call.
        if (actionRegistry == null) {
            actionRegistry = new ActionRegistry();
        }
        return actionRegistry;
    }

    protected OverviewOutlinePage getOverviewOutlinePage() {
        // Returns null until the viewer exists. Once built, the same page is returned on every
        // later request.
        if (overviewOutlinePage == null && getGraphicalViewer() != null) {
            RootEditPart rootEditPart = getGraphicalViewer().getRootEditPart();
            if (rootEditPart instanceof ScalableFreeformRootEditPart) {
                overviewOutlinePage = new OverviewOutlinePage((ScalableFreeformRootEditPart) rootEditPart);
            }
        }
        return overviewOutlinePage;
    }

    protected PropertySheetPage getPropertySheetPage() {
        if (undoablePropertySheetPage == null) {
            undoablePropertySheetPage = new PropertySheetPage();
            // Property edits run through the command stack, so they can be undone and reach the
            // dirty state through commandStackChanged.
            undoablePropertySheetPage.setRootEntry(new UndoablePropertySheetEntry(getCommandStack()));
        }
        return undoablePropertySheetPage;
    }

    @Override
    protected void firePropertyChange(int propertyId) {
        super.firePropertyChange(propertyId);
        // Every property change, not only a dirty change, refreshes the save and print actions.
        updateActions(editorActionIDs);
    }

    protected GraphicalViewer createViewer(Composite parent) {
        GraphicalViewer viewer = new ScrollingGraphicalViewer();
        viewer.createControl(parent);
        viewer.getControl().setBackground(ColorConstants.white);
        // buildZoomActionsFromEditor casts to this root type to get the zoom manager.
        viewer.setRootEditPart(new ScalableFreeformRootEditPart());
        viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer));
        // Drops from the template transfer become creation requests through TreeNodeFactory, which
        // accepts only lists of diagram nodes.
        viewer.addDropTargetListener(new TreeNodeDropTargetListener(viewer));
        viewer.setEditPartFactory(new SchemaEditPartFactory());
        return viewer;
    }
    public Session getSession() {
        SchemaEditorInput editorInput = (SchemaEditorInput)getEditorInput();
        // Returns null both before an input is set and while the input holds no session.
        if (editorInput == null) {
            return null;
        }
        return editorInput.getSession();
    }
    /**
     * Returns false if the erd editor is still not connected to a database
     */
    public boolean setContextSession() {
        // With no session, one is built from the input's partial session and shown in the connect
        // dialog. On OK the status line, the input's session and the table check are updated; on
        // cancel an error dialog says a connection is needed.
        if (getSession() == null) {
            SchemaEditorInput editorInput = (SchemaEditorInput)getEditorInput();
            PartialSession partialSession = editorInput.getPartialSession();
            assert (partialSession != null);
            Session session = partialSession.toSession();
            ConnectDialog dialog = new ConnectDialog(WorkbenchManager.getActiveShell(), session, false, false, false, true);
            if (dialog.open() == Dialog.OK) {
                getEditorSite().getActionBars().getStatusLineManager().setMessage(session.getStatusMsg());
                setSession(session);
                refresh();
                return true;
            } else {
                MessageDialog.openError(getGraphicalViewer().getControl().getShell(), Messages.getMessage("manager.erd.error.title"), Messages.getMessage("manager.erd.error.need_connection_to_proceed"));
                return false;
            }
        } else {
            // An existing session is just made the current one in SessionContext.
            SessionContext.setCurrentSession(getSession());
            return true;
        }
    }
    public void setSession(Session session) {
        ((SchemaEditorInput)getEditorInput()).setSession(session);
    }
    private void refresh() {
        // Removes each table whose id the DAO no longer finds in the database. Before a deletion,
        // every table at the other end of its foreign-key and primary-key relationships has its
        // relationship count lowered by one, so a table linked to two removed tables goes from 5
        // to 3.
        IERDDao dao = DaoFactory.getDao(IERDDao.class);
        List<Table> tables = getSchema().getTables();
        for (Table table : tables) {
            String objectId = table.getId();
            if (!dao.objectExistsInDB(objectId)) {
                List<Relationship> fks = table.getForeignKeyRelationships();
                List<Relationship> pks = table.getPrimaryKeyRelationships();
                if (fks != null) {
                    fks.forEach( (fk) -> {
                        Table primaryTable = fk.getPrimaryKeyTable();
                        primaryTable.setFullRelationshipCount(primaryTable.getFullRelationshipCount() - 1);
                    });
                }
                if (pks != null) {
                    pks.forEach( (pk) -> {
                        Table foreignTable = pk.getForeignKeyTable();
                        foreignTable.setFullRelationshipCount(foreignTable.getFullRelationshipCount() - 1);
                    });
                }
                // The delete command is executed directly rather than through the command stack,
                // so it cannot be undone and does not change the dirty state.
                new DeleteTableCommand(table, getSchema(), null).execute();
            }
        }
        // Clearing the flag stops later activations from repeating the check.
        setNeedsRefresh(false);
    }
    public boolean isNeedsRefresh() {
        return needsRefresh;
    }
    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }
}
