/*
 * Checkbox action that reads and writes the nullability-display flag in the schema's column style
 * option instead of keeping its own checked state. If the action has no editor, it behaves like a
 * plain JFace checkbox action.
 */
package com.norrolix.manager.erd.action.table_style;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.erd.action.EditorToggleAction;
import com.norrolix.manager.erd.editor.SchemaDiagramEditor;
import com.norrolix.manager.erd.model.Schema;
import com.norrolix.tool.resource.image.Images;

public class NullabilityToggleAction extends EditorToggleAction {

    public static final String ID = "com.norrolix.manager.erd.action.table_style.NullabilityToggleAction";

    public NullabilityToggleAction(SchemaDiagramEditor editor) {
        super(AS_CHECK_BOX, editor);
        setToolTipText(Messages.getMessage("manager.erd.action.NullabilityToggleAction.tip"));
        setId(ID);
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.NULLIBILITY));
    }

    @Override
    public boolean isChecked() {
        // With a null editor there is no schema, so the value the base class remembered is
        // returned.
        if (editor == null) {
            return super.isChecked();
        }
        Schema schema = editor.getSchema();
        return schema.getColumnStyleOption().showNullability;
    }

    @Override
    public void setChecked(boolean checked) {
        if (editor == null) {
            super.setChecked(checked);
            return;
        }
        Schema schema = editor.getSchema();
        // This sets the flag on the shared style option and returns; redrawing is not triggered
        // here.
        schema.getColumnStyleOption().showNullability = checked;
    }
}
