/*
 * Toolbar action that re-runs the schema diagram's layout: it finds the diagram's edit part under
 * the viewer's root, invalidates its figure so the layout is recomputed, and then plays a
 * transition animation on that figure. The editor it works on can be swapped through setEditor
 * when another diagram becomes active.
 */
package com.norrolix.manager.erd.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.erd.editor.SchemaDiagramEditor;
import com.norrolix.manager.erd.layout.GraphAnimation;
import com.norrolix.manager.erd.part.SchemaDiagramPart;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.action.Action;

public class AutomaticLayoutAction extends Action implements EditorAction {

    public static final String ID = "com.norrolix.manager.erd.action.AutomaticLayoutAction";

    private SchemaDiagramEditor editor;

    public AutomaticLayoutAction(SchemaDiagramEditor editor) {
        super();
        this.editor = editor;
        setToolTipText(Messages.getMessage("manager.erd.action.AutomaticLayout.title"));
        setId(ID);
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.LAYOUT));
    }

    @Override
    public void run() {
        EditPart rootEditPart = editor.getGraphicalViewer()
                .getRootEditPart();
        // Descends one level per pass, always through the first child, until the diagram part is
        // reached.
        while (!(rootEditPart instanceof SchemaDiagramPart)) {
            rootEditPart = (EditPart) rootEditPart.getChildren().get(0);
        }
        SchemaDiagramPart editPart = (SchemaDiagramPart) rootEditPart;
        IFigure schemaFigure = editPart.getFigure();
        // Revalidation comes first so the animation has a recomputed layout to move toward.
        schemaFigure.revalidate();// 页面刷新
        GraphAnimation.playTransitionAnimation(schemaFigure);
    }

    @Override
    public void setEditor(SchemaDiagramEditor editor) {
        this.editor = editor;
    }

}
