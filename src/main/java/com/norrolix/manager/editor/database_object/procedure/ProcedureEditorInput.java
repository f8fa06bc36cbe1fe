/*
 * Editor input for a stored procedure and the base of FunctionEditorInput: it supplies the type
 * name, DBObjectType.PROCEDURE, the icon and a single full-script template. It has no sub-tab
 * titles and reads the schema and encryption flag from the Procedure. The body-encryption flag is
 * always false. Editors opened with actionType 1 are numbered from a static counter.
 */
package com.norrolix.manager.editor.database_object.procedure;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dialog.ProcedureDialog;
import com.norrolix.manager.editor.database_object.program.ProgramEditorInput;
import com.norrolix.manager.editor.database_object.program.ProgramUtil;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import plsql.DBObjectType;

/**
 * 过程的编辑器输入
 * @Package com.norrolix.manager.editor.database_object.procedure
 * @ClassName: ProcedureEditorInput
 *
 */
public class ProcedureEditorInput extends ProgramEditorInput {
    
    /**
     * 用于编辑器页签显示编号
     */
    private static int index = 0;

    /**
     * 新建编辑器编号
     */
    private int newEditorindex;
    
    
    public ProcedureEditorInput(NavigatorTreeNode treeNode, Session session, Procedure procedure,
            List<Pair<Integer, String>> originalSqls, int actionType) {
        super(treeNode, session, procedure, originalSqls, actionType);
        // FunctionEditorInput reaches this check through super as well, so function editors
        // advance this counter too. Trace: procedure editor gets 1, function editor moves this
        // counter to 2 and gets 1 from its own, next procedure editor gets 3.
        if (actionType == 1) {
            index++;
            newEditorindex = index;
        }
    }

    /**
     * File-opened inputs take no number, so getNewEditorIndex returns 0.
     */
    public ProcedureEditorInput(Session session, String filePath, List<Pair<Integer, String>> sqls) {
        super(session, filePath, sqls);
    }
    
    @Override
    protected String getDBObjectTypeName() {
        return Messages.getMessage("manager.editor.database_object.procedure.procedure_editor_input.obj_type_name");
    }
    

    @Override
    public DBObjectType getDBObjectType() {
        return DBObjectType.PROCEDURE;
    }
    
    @Override
    protected Image getImage() {
        return ImageFactory.getImage(Images.PROCEDURE);
    }
    
    @Override
    public List<Pair<Integer, String>> getDefaultDDL() {
        List<Pair<Integer, String>> list = new ArrayList<Pair<Integer, String>>();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE OR REPLACE PROCEDURE ").append(getDatabaseObject().getFullName());
        sb.append(" (NAME IN OUT INT)").append(SystemUtil.LINE_SEPARATOR);
        sb.append(ProcedureDialog.DEFAULT_BODY);
        // One entry tagged SQL_TYPE_FULL, consistent with the empty sub-title map below.
        list.add(new Pair<Integer, String>(ProgramUtil.SQL_TYPE_FULL, sb.toString()));
        return list;
    }
    
    @Override
    protected Map<Integer, String> getSubTitleNames() {
        // Empty because the script is not split into specification and body; a new map is built on
        // each call.
        return new HashMap<Integer, String>();
    }
    
    @Override
    protected String getSchemaName(DatabaseObject databaseObject) {
        // Function objects reach this cast too, since FunctionEditorInput passes its Function to
        // this class's Procedure constructor parameter.
        return  ((Procedure)databaseObject).getSchemaName();
    }
    
    @Override
    protected int getNewEditorIndex() {
        return newEditorindex;
    }

    @Override
    protected boolean isEncrypt(DatabaseObject databaseObject) {
        return ((Procedure)databaseObject).isEncrypted();
    }

    @Override
    protected boolean isEncryptBody(DatabaseObject databaseObject) {
        // Procedures have no separate body encryption, so this always answers false; isEncrypt
        // alone carries the flag.
        return false;
    }
}
