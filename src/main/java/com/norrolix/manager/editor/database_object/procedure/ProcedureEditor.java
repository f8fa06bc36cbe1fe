/*
 * Editor for stored procedures and the base of FunctionEditor. It creates ProcedureNode entries,
 * looks the object up by schema and name through IProcedureDao, and gets debug call SQL from the
 * same DAO. The lookup's function flag is true only when the input reports DBObjectType.FUNCTION,
 * which lets the subclass reuse this lookup unchanged.
 */
package com.norrolix.manager.editor.database_object.procedure;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.editor.database_object.program.ProgramEditor;
import com.norrolix.manager.editor.database_object.program.ProgramUtil;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.ProcedureNode;

import java.util.List;

import plsql.DBObjectType;

/**
 * 过程编辑器
 * @Package com.norrolix.manager.editor.database_object.procedure
 * @ClassName: ProcedureEditor
 *
 */
public class ProcedureEditor extends ProgramEditor {
    
    /**
     * 编辑器ID
     */
    public static final String ID = "com.norrolix.manager.editor.database_object.procedure.ProcedureEditor";
    
    private IProcedureDao procedureDao = DaoFactory.getDao(IProcedureDao.class);
    
    @Override
    protected NavigatorTreeNode createNewNavigatorTreeNode(ITreeNode parentNode, DatabaseObject object) {
        return new ProcedureNode(parentNode, (Procedure)object);
    }

    @Override
    protected DatabaseObject getDatabaseObject(String schName, String name) {
        // An empty schema or name returns null without querying the database.
        if (StringUtil.isEmpty(schName) || StringUtil.isEmpty(name)) {
            return null;
        } else {
            // Filters by schema and name. The boolean after the two 0L arguments is the function
            // flag, true for FunctionEditorInput and false for ProcedureEditorInput.
            List<Procedure> procedureList = procedureDao.getProcedures(schName, true, false, name, true, false, 0L, 0L, input.getDBObjectType()==DBObjectType.FUNCTION, 2, null);
            // Exactly one match is required; no match or several matches both give null.
            if (procedureList.size() == 1) {
                return procedureList.get(0);
            } else {
                return null;
            }
        }
    }

    @Override
    protected Pair<String, String> getSaveDialogFilter(int sqlType) {
        // sqlType is ignored, so every save uses the procedure postfix and filter name.
        return new Pair<String, String>(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_PROC),
                ProgramUtil.getFileFilterName(ProgramUtil.TYPE_PROC));
    }

	@Override
	protected String getDebugCallSql(DatabaseObject databaseObject, String funcName) {
		// funcName is ignored; the DAO builds the call from the Procedure alone.
		return procedureDao.getDebugCallSql((Procedure)databaseObject);
	}

    @Override
    protected String getEditorID() {
        return ID;
    }
    
}
