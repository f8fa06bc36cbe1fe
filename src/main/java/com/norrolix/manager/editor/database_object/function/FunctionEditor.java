/*
 * Editor for functions built on ProcedureEditor, replacing only the tree node type, the
 * save-dialog filter and the editor ID. Object lookup and debug SQL are inherited. The inherited
 * lookup passes true for the DAO's function flag when the input reports DBObjectType.FUNCTION,
 * which FunctionEditorInput does.
 */
package com.norrolix.manager.editor.database_object.function;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.Pair;
import com.norrolix.manager.editor.database_object.procedure.ProcedureEditor;
import com.norrolix.manager.editor.database_object.program.ProgramUtil;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.view.navigator.tree.node.FunctionNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class FunctionEditor extends ProcedureEditor {
    /**
     * 编辑器ID
     */
    public static final String ID = "com.norrolix.manager.editor.database_object.function.FunctionEditor";

    @Override
    protected NavigatorTreeNode createNewNavigatorTreeNode(ITreeNode parentNode, DatabaseObject object) {
        // Cast to Procedure, the type FunctionNode is built from; any other object throws
        // ClassCastException.
        return new FunctionNode(parentNode, (Procedure) object);
    }

    @Override
    protected Pair<String, String> getSaveDialogFilter(int sqlType) {
        // sqlType is ignored, so every save offers the function postfix and filter name.
        return new Pair<String, String>(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_FUNC),
                ProgramUtil.getFileFilterName(ProgramUtil.TYPE_FUNC));
    }

    @Override
    protected String getEditorID() {
        return ID;
    }

}
