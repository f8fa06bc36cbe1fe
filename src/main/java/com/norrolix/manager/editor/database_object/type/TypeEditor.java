/*
 * Backs the editor for database object types by plugging type-specific pieces into the shared
 * ProgramEditor: it wraps loaded types in TypeNode navigator entries, looks a type up by schema
 * and name through the type DAO, and picks the save-dialog file extension and filter from which
 * SQL parts the editor holds. Debug-call SQL is also delegated to the type DAO.
 */
package com.norrolix.manager.editor.database_object.type;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITypeDao;
import com.norrolix.manager.editor.database_object.program.ProgramEditor;
import com.norrolix.manager.editor.database_object.program.ProgramUtil;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.TypeNode;

import java.util.List;

public class TypeEditor extends ProgramEditor {

    public static final String ID = "com.norrolix.manager.editor.database_object.type.TypeEditor";

    private ITypeDao typeDao = DaoFactory.getDao(ITypeDao.class);

    /**
     * The object is cast to Type, so callers must pass a Type or a ClassCastException follows.
     */
    protected NavigatorTreeNode createNewNavigatorTreeNode(ITreeNode parentNode, DatabaseObject object) {
        return new TypeNode(parentNode, (Type) object);
    }

    @Override
    protected DatabaseObject getDatabaseObject(String schName, String name) {
        // Both schema and name must be non-empty; otherwise no query is made and null comes back.
        // A match counts only when the DAO returns exactly one type, so zero or several results
        // both give null.
        if ((!StringUtil.isEmpty(schName)) && (!StringUtil.isEmpty(name))) {
            List<Type> typeList = typeDao.getTypes(schName, true, false, name, true, false, 0L, 0L, null);
            return typeList.size() == 1 ? typeList.get(0) : null;
        }
        return null;
    }

    @Override
    protected Pair<String, String> getSaveDialogFilter(int sqlType) {
        // sqlType is a bit mask, so the combined case must be tested first. For example,
        // SQL_TYPE_SPEC | SQL_TYPE_BODY gives the whole-type extension and filter, while
        // SQL_TYPE_BODY alone falls through to the body branch.
        if (((sqlType & ProgramUtil.SQL_TYPE_BODY) == ProgramUtil.SQL_TYPE_BODY) && ((sqlType & ProgramUtil.SQL_TYPE_SPEC) == ProgramUtil.SQL_TYPE_SPEC)) {
            return new Pair<String, String>(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_TYPE),
                    ProgramUtil.getFileFilterName(ProgramUtil.TYPE_TYPE));
        } else if ((sqlType & ProgramUtil.SQL_TYPE_BODY) == ProgramUtil.SQL_TYPE_BODY) {
            return new Pair<String, String>(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_TYPE_BODY),
                    ProgramUtil.getFileFilterName(ProgramUtil.TYPE_TYPE_BODY));
        } else if ((sqlType & ProgramUtil.SQL_TYPE_SPEC) == ProgramUtil.SQL_TYPE_SPEC) {
            return new Pair<String, String>(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_TYPE_SPEC),
                    ProgramUtil.getFileFilterName(ProgramUtil.TYPE_TYPE_SPEC));
        }
        // With neither flag set, the pair is an empty extension and an empty filter name.
        return new Pair<String, String>("", "");
    }

    @Override
    protected String getDebugCallSql(DatabaseObject databaseObject, String funcName) {
        // funcName is not used; the call SQL depends only on the type.
        return typeDao.getDebugCallSql((Type) databaseObject);
    }

    @Override
    protected String getEditorID() {
        return ID;
    }
}
