/*
 * Editor input for a database function: it supplies the type name, DBObjectType.FUNCTION, the icon
 * and a single CREATE OR REPLACE FUNCTION template. Editors opened with actionType 1 are numbered
 * from a static counter private to this class. getNewEditorIndex reports that number in place of
 * the one ProcedureEditorInput keeps.
 */
package com.norrolix.manager.editor.database_object.function;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dialog.ProcedureDialog;
import com.norrolix.manager.editor.database_object.procedure.ProcedureEditorInput;
import com.norrolix.manager.editor.database_object.program.ProgramUtil;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import plsql.DBObjectType;

public class FunctionEditorInput extends ProcedureEditorInput {

    /**
     * 用于编辑器页签显示编号
     */
    private static int index = 0;

    /**
     * 新建编辑器编号
     */
    private int newEditorindex;

    public FunctionEditorInput(NavigatorTreeNode treeNode, Session session, Function function,
                               List<Pair<Integer, String>> originalSqls, int actionType) {
        // The superclass constructor also checks actionType 1, so each such function editor
        // advances the procedure counter as well as this one.
        super(treeNode, session, function, originalSqls, actionType);
        // Only actionType 1 takes a number. For example, the third function editor opened this way
        // gets 3, while any other actionType leaves the index at 0.
        if (actionType == 1) {
            index++;
            newEditorindex = index;
        }
    }

    /**
     * File-opened inputs take no number, so getNewEditorIndex returns 0 for them.
     */
    public FunctionEditorInput(Session session, String filePath, List<Pair<Integer, String>> sqls) {
        super(session, filePath, sqls);
    }

    @Override
    protected String getDBObjectTypeName() {
        return Messages.getMessage("manager.editor.database_object.function.function_editor_input.obj_type_name");
    }

    @Override
    public DBObjectType getDBObjectType() {
        return DBObjectType.FUNCTION;
    }

    @Override
    protected Image getImage() {
        return ImageFactory.getImage(Images.FUNCTION);
    }

    @Override
    public List<Pair<Integer, String>> getDefaultDDL() {
        List<Pair<Integer, String>> list = new ArrayList<Pair<Integer, String>>();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE OR REPLACE FUNCTION ").append(getDatabaseObject().getFullName());
        sb.append(" (NAME IN OUT INT)").append(SystemUtil.LINE_SEPARATOR);
        // The RETURN INT line is the only difference from ProcedureEditorInput's template. The
        // body that follows is the same ProcedureDialog default, and the result is one entry
        // tagged SQL_TYPE_FULL.
        sb.append("RETURN INT").append(SystemUtil.LINE_SEPARATOR);
        sb.append(ProcedureDialog.DEFAULT_BODY);
        list.add(new Pair<Integer, String>(ProgramUtil.SQL_TYPE_FULL, sb.toString()));
        return list;
    }

    @Override
    protected int getNewEditorIndex() {
        return newEditorindex;
    }
}
