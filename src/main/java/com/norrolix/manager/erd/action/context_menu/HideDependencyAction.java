/*
 * Context-menu action that hides what a table depends on by pushing a HideDependencyCommand for it
 * onto the editor's command stack, so the step can be undone. The label and enabled state are set
 * once, at construction, from the table's degree: with no visible connections left, the action is
 * disabled and its label says the dependencies are already hidden.
 */
package com.norrolix.manager.erd.action.context_menu;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.erd.command.HideDependencyCommand;
import com.norrolix.manager.erd.editor.SchemaDiagramEditor;
import com.norrolix.manager.erd.model.Table;
import com.norrolix.manager.erd.part.SchemaDiagramPart;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.Action;

/**
 * Hide dependencies This action will remove nodes that the selected one is dependent on.
 */
public class HideDependencyAction extends Action {

    private final SchemaDiagramEditor editor;
    private final SchemaDiagramPart part;
    private final Table table;

    public HideDependencyAction(SchemaDiagramPart part, Table table, SchemaDiagramEditor editor) {
        super(Messages.getMessage("manager.erd.action.hide_dependency_action.hide_dependency"));
        this.part = part;
        this.table = table;
        this.editor = editor;

        // A degree above zero means at least one connection is still shown on the diagram. The
        // check runs only here, so the action reflects the diagram as it was when the menu was
        // built.
        boolean enabled = table.getDegree() > 0;
        setEnabled(enabled);
        if (!enabled) {
            setText(Messages.getMessage("manager.erd.action.hide_dependency_action.dependency_is_hidden"));
        }
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.COLLAPSE));
    }

    @Override
    public void run() {
        // Going through the command stack rather than acting directly makes the hide undoable. The
        // part's figure is handed over so the command can animate the canvas.
        editor.getCommandStack().execute(new HideDependencyCommand(table, part.getFigure()));
    }
}
