/*
 * Editor for database packages. It creates PackageNode tree entries and looks a package up by
 * schema and name through IPackageDao. It chooses save-dialog filters from the spec and body bits
 * of the script type and gets debug call SQL from the same DAO. The lookup passes true for the
 * DAO's class flag only when the input reports DBObjectType.CLASS; PackageEditorInput reports
 * PACKAGE, so the flag is false for it.
 */
package com.norrolix.manager.editor.database_object.pkg;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.editor.database_object.program.ProgramEditor;
import com.norrolix.manager.editor.database_object.program.ProgramUtil;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.PackageNode;

import java.util.List;

import plsql.DBObjectType;

/**
 * 包编辑器
 * @Package com.norrolix.manager.editor.database_object.pkg
 * @ClassName: PackageEditor
 *
 */
public class PackageEditor extends ProgramEditor {
  
    /**
     * 编辑器ID
     */
    public static final String ID = "com.norrolix.manager.editor.database_object.pkg.PackageEditor";
    
    /**
     * One DAO per editor instance, fetched when the editor is constructed and used by both the
     * lookup and the debug SQL.
     */
    private IPackageDao packageDao = DaoFactory.getDao(IPackageDao.class);
    
    @Override
    protected NavigatorTreeNode createNewNavigatorTreeNode(ITreeNode parentNode, DatabaseObject nodeObject) {
        return new PackageNode(parentNode, (com.norrolix.manager.model.Package)nodeObject);
    }

    @Override
    protected DatabaseObject getDatabaseObject(String schName, String name) {
        // An empty schema or name returns null without querying the database.
        if (StringUtil.isEmpty(schName) || StringUtil.isEmpty(name)) {
            return null;
        } else {
            // Filters by schema and name. The flag after the two 0L arguments depends only on
            // whether the input's type is CLASS.
            List<com.norrolix.manager.model.Package> packageList= packageDao.getPackages(schName, true, false, name, true, false, 0L, 0L, input.getDBObjectType()==DBObjectType.CLASS, null, false);
            // Only a single match is returned, so null covers both "not found" and "several
            // found".
            if (packageList.size() == 1) {
                return packageList.get(0);
            } else {
                return null;
            }
        }
    }

    @Override
    protected Pair<String, String> getSaveDialogFilter(int sqlType) {
        // Bits are tested rather than compared for equality, so SPEC|BODY must be checked first or
        // a single-bit branch would catch it. Example: SPEC|BODY gives TYPE_PKG, BODY alone gives
        // TYPE_PKG_BODY, and SPEC alone gives TYPE_PKG_SPEC.
        if ((sqlType & ProgramUtil.SQL_TYPE_BODY) == ProgramUtil.SQL_TYPE_BODY && (sqlType & ProgramUtil.SQL_TYPE_SPEC) == ProgramUtil.SQL_TYPE_SPEC) {
            return new Pair<String, String>(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_PKG),
                    ProgramUtil.getFileFilterName(ProgramUtil.TYPE_PKG));
        } else if ((sqlType & ProgramUtil.SQL_TYPE_BODY) == ProgramUtil.SQL_TYPE_BODY) {
            return new Pair<String, String>(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_PKG_BODY),
                    ProgramUtil.getFileFilterName(ProgramUtil.TYPE_PKG_BODY));
        } else if ((sqlType & ProgramUtil.SQL_TYPE_SPEC) == ProgramUtil.SQL_TYPE_SPEC) {
            return new Pair<String, String>(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_PKG_SPEC),
                    ProgramUtil.getFileFilterName(ProgramUtil.TYPE_PKG_SPEC));
        } else {
            // A type with neither bit set gets an empty pair rather than null.
            return new Pair<String, String>("", "");
        }
    }
    
	@Override
	protected String getDebugCallSql(DatabaseObject databaseObject, String funcName){
		// Unlike ProcedureEditor, the requested funcName is forwarded to the DAO together with the
		// package; the third argument is always null here.
		return packageDao.getDebugCallSql((com.norrolix.manager.model.Package)databaseObject, funcName, null);
	}
	
    @Override
    protected String getEditorID() {
        return ID;
    }

   
}
