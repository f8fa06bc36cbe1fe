/*
 * Check-box toolbar action that turns the diagram's grid on or off. Its checked state is stored in
 * the schema's isGridOn flag rather than in the action, so each diagram keeps its own setting and
 * rebinding the editor changes what the button shows. run then applies that flag to the viewer's
 * snap-to-grid properties.
 */
package com.norrolix.manager.erd.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.erd.editor.SchemaDiagramEditor;
import com.norrolix.manager.erd.model.Schema;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.jface.action.IAction;

public class GridToggleAction extends EditorToggleAction implements EditorAction {

    public static final String ID = "com.norrolix.manager.erd.action.GridToggleAction";

    public GridToggleAction(SchemaDiagramEditor activeEditor) {
        super(IAction.AS_CHECK_BOX, activeEditor);
        setId(ID);
        setToolTipText(Messages.getMessage("manager.erd.action.GridToggleAction.tip"));
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.GRID));
    }

    @Override
    public void run() {
        if (editor == null)
            return;
        SchemaDiagramEditor sEditor = editor;
        Schema schema = sEditor.getSchema();
        GraphicalViewer viewer = sEditor.getGraphicalViewer();
        // JFace updates the checked state through setChecked before calling run for check-box
        // items, so isGridOn already holds the new value here.
        if (schema.isGridOn) {
            viewer.setProperty(SnapToGrid.PROPERTY_GRID_ENABLED, true);
            viewer.setProperty(SnapToGrid.PROPERTY_GRID_VISIBLE, true);
            // Spacing is set only when enabling; turning the grid off leaves the last spacing on
            // the viewer.
            viewer.setProperty(SnapToGrid.PROPERTY_GRID_SPACING,
                    new Dimension(25, 25));
        } else {
            viewer.setProperty(SnapToGrid.PROPERTY_GRID_ENABLED, false);
            viewer.setProperty(SnapToGrid.PROPERTY_GRID_VISIBLE, false);
        }
    }

    @Override
    public boolean isChecked() {
        // Without an editor the state falls back to the action's own field.
        if (editor == null)
            return super.isChecked();
        Schema schema = editor.getSchema();
        return schema.isGridOn;
    }

    @Override
    public void setChecked(boolean checked) {
        if (editor == null)
            super.setChecked(checked);
        else {
            Schema schema = editor.getSchema();
            schema.isGridOn = checked;
        }
    }
}
