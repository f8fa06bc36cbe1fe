/*
 * Context-menu action that brings in what a table references by pushing a ShowDependencyCommand
 * for it onto the editor's command stack, so the expansion can be undone. It is enabled only while
 * the table shows fewer connections than it has in total; otherwise it is disabled and its label
 * says the dependencies are already shown.
 */
package com.norrolix.manager.erd.action.context_menu;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.erd.command.ShowDependencyCommand;
import com.norrolix.manager.erd.editor.SchemaDiagramEditor;
import com.norrolix.manager.erd.model.Table;
import com.norrolix.manager.erd.part.SchemaDiagramPart;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.Action;

/**
 * Show dependencies This action will fetch nodes that the selected one is also referencing
 */
public class ShowDependencyAction extends Action {

    private final SchemaDiagramEditor editor;
    private final SchemaDiagramPart part;
    private final Table table;

    public ShowDependencyAction(SchemaDiagramPart part, Table table, SchemaDiagramEditor editor) {
        super(Messages.getMessage("manager.erd.action.show_dependency_action.show_dependency"));
        this.part = part;
        this.table = table;
        this.editor = editor;

        // For example, degree 2 with a full relationship count of 5 enables the action, while 5 of
        // 5 disables it. This is evaluated once, at construction.
        boolean enabled = table.getDegree() < table.getFullRelationshipCount();
        setEnabled(enabled);
        if (!enabled) {
            setText(Messages.getMessage("manager.erd.action.show_dependency_action.dependency_is_shown"));
        }
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.DEPENDENCY_EXPAND));
    }

    @Override
    public void run() {
        // The figure is passed so the command can play its transition animation on the canvas
        // after changing the model.
        editor.getCommandStack().execute(new ShowDependencyCommand(table, part.getFigure()));
    }
}
