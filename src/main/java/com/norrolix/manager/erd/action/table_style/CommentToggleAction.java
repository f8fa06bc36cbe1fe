/*
 * Checkbox action whose checked state lives in the schema's column style option, not in the
 * action, so toggling it changes the diagram model's comment-display flag. When no editor is
 * attached, the action falls back to the ordinary JFace checked state.
 */
package com.norrolix.manager.erd.action.table_style;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.erd.action.EditorToggleAction;
import com.norrolix.manager.erd.editor.SchemaDiagramEditor;
import com.norrolix.manager.erd.model.Schema;
import com.norrolix.tool.resource.image.Images;

public class CommentToggleAction extends EditorToggleAction {

    public static final String ID = "com.norrolix.manager.erd.action.table_style.CommentToggleAction";

    public CommentToggleAction(SchemaDiagramEditor editor) {
        super(AS_CHECK_BOX, editor);
        setToolTipText(Messages.getMessage("manager.erd.action.CommentToggleAction.tip"));
        setId(ID);
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.SHOW_COMMENT));
    }

    @Override
    public boolean isChecked() {
        // Without an editor there is no schema to consult, so the base class's own stored state is
        // used instead.
        if (editor == null) {
            return super.isChecked();
        }
        Schema schema = editor.getSchema();
        return schema.getColumnStyleOption().showComment;
    }

    @Override
    public void setChecked(boolean checked) {
        if (editor == null) {
            super.setChecked(checked);
            return;
        }
        Schema schema = editor.getSchema();
        // Only the model flag is written here; nothing in this method refreshes the table figures.
        schema.getColumnStyleOption().showComment = checked;
    }
}
