/*
 * Builds the SQL navigator's actions and places them on its toolbar and context menu according to
 * what is selected. buildActions creates and registers every action once, so it must run before
 * either fill method. fillActionBars rebuilds the toolbar, then the context menu, and enables the
 * unimport action only when a selected folder is an imported group directly under the root.
 * fillActionBars first drops the open, delete and rename keys from globalActionKeys, and
 * fillContextMenu adds back the ones the current selection needs, so the key set follows the
 * latest fillContextMenu call.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.navigator.action.RefreshAction;
import com.norrolix.common.gui.navigator.action.ResourceActionProvider;
import com.norrolix.common.gui.navigator.node.FileNode;
import com.norrolix.common.gui.navigator.node.FolderNode;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.isql.view.navigator.node.SQLFolderNode;
import com.norrolix.isql.view.navigator.node.SQLRootNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionBars;

public class SqlNavigatorActionProvider extends ResourceActionProvider {

    private OpenFileAction openFileAction;

    private NewGroupAction newRootGroupAction;

    private RootRefreshAction rootRefreshAction;

    private NewGroupAction newGroupAction;

    private NewFileAction newFileAction;

    private DeleteAction deleteAction;

    private RenameAction renameAction;

    private RefreshAction refreshAction;

    private ExplorerAction explorerAction;

    private ImportAction importAction;

    private UnImportAction unImportAction;

    /**
     * Creates each action and registers it under its id; the fields it sets are read later by
     * fillActionBars and fillContextMenu and would be null if this had not run.
     */
    protected void buildActions() {

        int idx = -1;
        String text = null;

        // add new root group action
        newRootGroupAction = new NewGroupAction() {
            // The empty override makes selection events do nothing to this toolbar instance, while
            // the context-menu newGroupAction keeps the inherited handler.
            public void selectionChanged(SelectionChangedEvent event) {
            }
        };
        newRootGroupAction.setImageDescriptor(ImageFactory.getImageDescriptor(Images.SQL_GROUP));
        newRootGroupAction.setToolTipText(Messages.getMessage("isql.view.navigator.action.sql_navigator_action_provider.new_root_group"));

        importAction = new ImportAction();
        text = importAction.getText();
        // The tooltip is the action text up to the first '(' with the rest dropped, e.g. "Import
        // (Ctrl+I)" gives "Import " with its trailing space kept; text with no '(' is used whole.
        idx = text.indexOf('(');
        importAction.setToolTipText(text.substring(0, idx >= 0 ? idx : text.length()));
        importAction.setImageDescriptor(ImageFactory.getImageDescriptor(Images.IMPORT));

        unImportAction = new UnImportAction();
        text = unImportAction.getText();
        idx = text.indexOf('(');
        unImportAction.setToolTipText(text.substring(0, idx >= 0 ? idx : text.length()));
        unImportAction.setImageDescriptor(ImageFactory.getImageDescriptor(Images.EXPORT));

        //add root refresh action
        rootRefreshAction = new RootRefreshAction();
        rootRefreshAction.setToolTipText(Messages.getMessage("isql.view.navigator.action.sql_navigator_action_provider.refresh_root_group"));

        // context menu actions
        newGroupAction = new NewGroupAction();
        newFileAction = new NewFileAction();
        openFileAction = new OpenFileAction();
        deleteAction = new DeleteAction();
        renameAction = new RenameAction();
        refreshAction = new RefreshAction();
        explorerAction = new ExplorerAction();

        // register actions
        actionRegistry.registerAction("org.eclipse.ui.navigator.Open", openFileAction);
        actionRegistry.registerAction("importExtGroup", importAction);
        actionRegistry.registerAction("unImportExtGroup", unImportAction);
        actionRegistry.registerAction("newRootGroup", newRootGroupAction);
        actionRegistry.registerAction("refeshRootGroup", rootRefreshAction);
        actionRegistry.registerAction("newGroup", newGroupAction);
        actionRegistry.registerAction("newFile", newFileAction);
        actionRegistry.registerAction("org.eclipse.ui.edit.delete", deleteAction);
        actionRegistry.registerAction("org.eclipse.ui.edit.rename", renameAction);
        actionRegistry.registerAction("org.eclipse.ui.file.refresh", refreshAction);
        actionRegistry.registerAction("sqlExplorerAction", explorerAction);
    }

    /**
     * Open is not seeded here; fillContextMenu adds it only when a single file node is selected.
     */
    protected void declareGlobalActionKeys() {
        globalActionKeys.add("org.eclipse.ui.edit.delete");
        globalActionKeys.add("org.eclipse.ui.edit.rename");
        globalActionKeys.add("org.eclipse.ui.file.refresh");
    }

    @Override
    public void fillActionBars(IActionBars actionBars) {
        // Clearing these keys first means a key from an earlier selection does not survive;
        // fillContextMenu adds back only those the current selection needs, and refresh is kept.
        globalActionKeys.remove("org.eclipse.ui.navigator.Open");
        globalActionKeys.remove("org.eclipse.ui.edit.delete");
        globalActionKeys.remove("org.eclipse.ui.edit.rename");
        fillContextMenu(actionBars.getMenuManager());
        IToolBarManager toolbar = actionBars.getToolBarManager();
        // Clearing the toolbar first keeps repeated calls from adding the items twice.
        toolbar.removeAll();
        // add tool bar actions
        toolbar.add(newRootGroupAction);
        toolbar.add(new Separator());
        toolbar.add(importAction);
        toolbar.add(unImportAction);
        toolbar.add(new Separator());
        toolbar.add(rootRefreshAction);
        super.fillActionBars(actionBars);
        // Disabled by default; the first selected node that passes the same test
        // UnImportAction.run uses enables it and ends the method.
        unImportAction.setEnabled(false);
        ITreeNode[] selectNodes = null;
        if (this.getResourceViewer() != null) {
            selectNodes = this.getResourceViewer().getSelectionNodes();
            if ((selectNodes != null) && (selectNodes.length > 0)) {
                for (ITreeNode node : selectNodes) {
                    if ((node instanceof SQLFolderNode) && (((SQLFolderNode) node).isExt()) && (((SQLFolderNode) node).getParent() instanceof SQLRootNode)) {
                        unImportAction.setEnabled(true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Picks the menu items by selection size: a single root, file or folder; several elements; or
     * nothing selected.
     */
    public void fillContextMenu(IMenuManager menu) {
        menu.removeAll();
        // Re-enabled on every call because an earlier folder selection may have left delete
        // disabled.
        deleteAction.setEnabled(true);
        // The cast requires the context selection to be a StructuredSelection.
        StructuredSelection selection = (StructuredSelection) getContext().getSelection();
        if (selection.size() == 1) {
            Object element = selection.getFirstElement();
            // Compared by identity, so only the viewer's own root object takes this branch.
            if (element == getResourceViewer().getRoot()) {
                menu.add(newGroupAction);
                menu.add(newFileAction);
                menu.add(new Separator());
                menu.add(explorerAction);
                menu.add(new Separator());
                menu.add(refreshAction);
            } else {
                if (element instanceof FileNode) {
                    if (!globalActionKeys.contains("org.eclipse.ui.navigator.Open")) {
                        globalActionKeys.add("org.eclipse.ui.navigator.Open");
                    }
                    menu.add(openFileAction);
                    menu.add(new Separator());
                } else {
                    menu.add(newGroupAction);
                    menu.add(newFileAction);
                    menu.add(new Separator());
                }
                menu.add(explorerAction);
                menu.add(new Separator());
                menu.add(renameAction);
                menu.add(deleteAction);
                // FolderNode covers SQLFolderNode and SQLRootNode, so deleting any folder from
                // this menu is disabled.
                if (element instanceof FolderNode) {
                    deleteAction.setEnabled(false);
                    menu.add(new Separator());
                    menu.add(refreshAction);
                }
                if (!globalActionKeys.contains("org.eclipse.ui.edit.delete")) {
                    globalActionKeys.add("org.eclipse.ui.edit.delete");
                }
                if (!globalActionKeys.contains("org.eclipse.ui.edit.rename")) {
                    globalActionKeys.add("org.eclipse.ui.edit.rename");
                }
            }
        } else if (selection.size() > 1) {
            Object[] elements = selection.toArray();
            for (int i = 0; i < elements.length; i++) {
                // One folder anywhere in the selection disables delete, e.g. two files and one
                // folder still show delete, but disabled.
                if (elements[i] instanceof FolderNode) {
                    deleteAction.setEnabled(false);
                    break;
                }
            }
            menu.add(deleteAction);
            if (!globalActionKeys.contains("org.eclipse.ui.edit.delete")) {
                globalActionKeys.add("org.eclipse.ui.edit.delete");
            }
        } else {
            // With nothing selected, only group and file creation and refresh are offered.
            menu.add(newGroupAction);
            menu.add(newFileAction);
            menu.add(new Separator());
            menu.add(refreshAction);
        }
    }
}
