/*
 * Builds the right-click menu of the schema diagram, where the first selected element decides the
 * content. A table gets show and hide dependency entries plus actions taken from its tree node,
 * the diagram background gets the export action, and a column gets nothing extra. Tree actions are
 * copied recursively, skipping any marked incompatible with the diagram or whose text is in an
 * exclusion set, and menu actions become submenus.
 */
package com.norrolix.manager.erd.action;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.erd.action.context_menu.HideDependencyAction;
import com.norrolix.manager.erd.action.context_menu.ShowDependencyAction;
import com.norrolix.manager.erd.editor.SchemaDiagramEditor;
import com.norrolix.manager.erd.model.Table;
import com.norrolix.manager.erd.part.ColumnPart;
import com.norrolix.manager.erd.part.SchemaDiagramPart;
import com.norrolix.manager.erd.part.TablePart;
import com.norrolix.manager.erd.utils.SessionGuard;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.ActionFactory;

public class SchemaContextMenuProvider extends ContextMenuProvider {

    private ActionRegistry actionRegistry;

    private final SchemaDiagramEditor editor;

    public SchemaContextMenuProvider(EditPartViewer viewer,
            ActionRegistry registry, SchemaDiagramEditor editor) {
        super(viewer);
        setActionRegistry(registry);
        this.editor = editor;
    }

    @Override
    public void buildContextMenu(IMenuManager menu) {
        GEFActionConstants.addStandardActionGroups(menu);
        IAction action;

        action = getActionRegistry().getAction(ActionFactory.DELETE.getId());
        // Delete is added only while the registry reports it enabled.
        if (action.isEnabled())
            menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);

        // 对于表部件，增加显示表依赖、隐藏表依赖及功能扩展菜单
        ISelection currentPart = getViewer().getSelection();
        // An empty or non-structured selection leaves only the standard groups and any delete
        // entry.
        if (currentPart.isEmpty() || !(currentPart instanceof IStructuredSelection))
            return;
        Object[] nodes = ((IStructuredSelection) currentPart).toArray();
        // Only the first selected element is considered, even in a multi-selection.
        Object firstNodeObj = nodes[0];
        if (firstNodeObj instanceof TablePart) {
            TablePart tablePart = (TablePart) firstNodeObj;
            Table table = tablePart.getTable();

            // When SessionGuard.checkSession returns false, the table gets no further entries.
            if (!SessionGuard.checkSession())
                return;

            // The table part's parent is cast to the diagram part, so a table is expected directly
            // under the diagram.
            menu.add(new ShowDependencyAction(
                    (SchemaDiagramPart) tablePart.getParent(), table,
                    editor));
            menu.add(new HideDependencyAction(
                    (SchemaDiagramPart) tablePart.getParent(), table,
                    editor));
            menu.add(new Separator());
            // Tree actions are appended only when the table has a node.
            AbstractTreeNode tableNode = (AbstractTreeNode) table.getFakeNode();
            if (tableNode != null) {
                final IAction[] treeActions = tableNode.getSingleActions();
                addActions(menu, treeActions);
            }
        } else if (firstNodeObj instanceof ColumnPart) {
            // 列部件不提供额外菜单
        } else if (firstNodeObj instanceof SchemaDiagramPart) {
            action = getActionRegistry()
                    .getAction(ExportAction.ID);
            // Export goes into the save group; the action is looked up by ExportAction.ID in the
            // registry given to this provider.
            menu.appendToGroup(GEFActionConstants.GROUP_SAVE,
                    action);
        }

    }

    private ActionRegistry getActionRegistry() {
        return actionRegistry;
    }

    public void setActionRegistry(ActionRegistry registry) {
        actionRegistry = registry;
    }

    /**
     * Filled once at class load with localized texts, so matching is against the texts of the
     * language active at that time.
     */
    private static final Set<String> EXCLUDED_ACTION_TEXTS = new HashSet<String>();

    static {
        EXCLUDED_ACTION_TEXTS.add(Messages.getMessage("manager.view.navigator.tree.node.action_statistic_option"));
        EXCLUDED_ACTION_TEXTS.add(Messages.getMessage("manager.view.navigator.tree.node.scriptable_node.export_sql_script"));
    }

    /**
     * Recurses for each MenuAction, so submenus nest as deeply as the tree actions do, and the
     * filter applies at every level.
     */
    void addActions(IMenuManager menuManager, final IAction[] actions) {
        for (IAction treeAction : actions) {
            if (treeAction instanceof DiagramIncompatibleAction
                    || EXCLUDED_ACTION_TEXTS.contains(treeAction.getText())) {
                continue;
            }
            if (treeAction instanceof SeparatorAction) {
                // A SeparatorAction is swapped for the separator it carries rather than added as a
                // clickable action.
                menuManager.add(((SeparatorAction) treeAction).getSeparator());
            } else if (treeAction instanceof MenuAction) {
                MenuManager subMenuManager = new MenuManager(
                        treeAction.getText());
                final IAction[] subActions = ((MenuAction) treeAction)
                        .getActions();
                addActions(subMenuManager, subActions);
                menuManager.add(subMenuManager);
            } else {
                menuManager.add(treeAction);
            }

        }

    }

}
