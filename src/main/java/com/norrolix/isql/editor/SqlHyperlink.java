/*
 * Turns one database object found under the pointer in the SQL editor into a clickable link that
 * carries the hovered region, a quoted display name and an image key for the object's type.
 * Opening the link first loads the object's definition. For stored procedures, functions, packages
 * and classes it then tries to open the matching object editor on a session derived from the one
 * the link was detected under. When no editor results, or for any other type, a dialog shows the
 * definition instead. The four DAOs are fetched from the factory once per link, in the
 * constructor.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.dao.ISqlEditorDao;
import com.norrolix.isql.dialog.SqlHyperlinkDialog;
import com.norrolix.isql.model.DBObject;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.dao.IProgramDao;
import com.norrolix.manager.editor.database_object.clazz.ClassEditorInput;
import com.norrolix.manager.editor.database_object.function.FunctionEditorInput;
import com.norrolix.manager.editor.database_object.pkg.PackageEditorInput;
import com.norrolix.manager.editor.database_object.procedure.ProcedureEditorInput;
import com.norrolix.manager.editor.database_object.program.ProgramEditor;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Procedure;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.IEditorPart;

public class SqlHyperlink implements IHyperlink {

    /**
     * Carries the connection session the link was detected under; open hands it to
     * openProgramEditor as the base for the editor's session.
     */
    static class Attributes {
        public Session session;
    }

    private IRegion fRegion;
    private DBObject dbObject;
    private IProcedureDao procedureDao;
    private IProgramDao programDao;
    private IPackageDao packageDao;
    private ISqlEditorDao sqlEditorDao;
    private String text;
    private Attributes attributes;

    /**
     * Only region and dbObject are asserted non-null; text is the raw hovered text, later lexed to
     * find a member name inside a package or class.
     */
    public SqlHyperlink(IRegion region, DBObject dbObject, String text, Attributes attributes) {
        Assert.isNotNull(region);
        Assert.isNotNull(dbObject);

        procedureDao = DaoFactory.getDao(IProcedureDao.class);
        programDao = DaoFactory.getDao(IProgramDao.class);
        packageDao = DaoFactory.getDao(IPackageDao.class);
        sqlEditorDao = DaoFactory.getDao(ISqlEditorDao.class);

        fRegion = region;
        this.dbObject = dbObject;
        this.text = text;
        this.attributes = attributes;
    }

    public IRegion getHyperlinkRegion() {
        return fRegion;
    }

    /**
     * Returns an Images key rather than a readable label, chosen by comparing the object's type
     * code case-insensitively. Some codes are refined by further fields: a constraint picks its
     * icon from consType P, F, C or U. Any other constraint type, like any unknown type code,
     * falls through to null.
     */
    public String getTypeLabel() {
        String type = dbObject.getDBObjType();
        if (StringUtil.equalsIgnoreCase("STAB", type)
                || StringUtil.equalsIgnoreCase("UTAB", type)) {
            return Images.TABLE;
        } else if (StringUtil.equalsIgnoreCase(type, "VIEW")) {
            if ((dbObject.getInfo1() & 0x1fffe0) != 0) { // 是否为物化视图
                return Images.MATERIALIZED_VIEW;
            } else {
                return Images.VIEW;
            }
        } else if (StringUtil.equalsIgnoreCase(type, "INDEX")) {
            return Images.INDEX;
        } else if (StringUtil.equalsIgnoreCase(type, "CNTIND")) {
            return Images.CONTEXT_INDEX;
        } else if (StringUtil.equalsIgnoreCase(type, "CONS")) {
            if (StringUtil.equalsIgnoreCase("P", dbObject.getConsType())) {
                return Images.PRIMARY_KEY;
            } else if (StringUtil.equalsIgnoreCase("F", dbObject.getConsType())) {
                return Images.FOREIGN_KEY;
            } else if (StringUtil.equalsIgnoreCase("C", dbObject.getConsType())) {
                return Images.CHECK_CONSTRAINT;
            } else if (StringUtil.equalsIgnoreCase("U", dbObject.getConsType())) {
                return Images.UNIQUE_CONSTRAINT;
            }
        } else if (StringUtil.equalsIgnoreCase(type, "PROC")) {
            // Bit 0 of info1 separates functions (clear) from procedures (set), and
            // openProgramEditor uses the same test to pick the editor; e.g. info1 = 6 gives a
            // function and 7 a procedure.
            if ((dbObject.getInfo1() & 1) == 0) {
                return Images.FUNCTION;
            } else {
                return Images.PROCEDURE;
            }
        } else if (StringUtil.equalsIgnoreCase(type, "TRIG")) {
            return Images.TRIGGER;
        } else if (StringUtil.equalsIgnoreCase(type, "PKG")) {
            return Images.PACKAGE;
        } else if (StringUtil.equalsIgnoreCase(type, "CLASS")) {
            return Images.CLASS;
        } else if (StringUtil.equalsIgnoreCase(type, "JCLASS")) {
            return Images.CLASS_JAVA;
        } else if (StringUtil.equalsIgnoreCase(type, "SEQ")) {
            return Images.SEQUENCE;
        } else if (StringUtil.equalsIgnoreCase(type, "DBLINK")) {
            return Images.DBLINK;
        } else if (StringUtil.equalsIgnoreCase(type, "GDBLINK")) {
            return Images.DBLINK_PUB;
        } else if (StringUtil.equalsIgnoreCase(type, "GSYNOM")
                || StringUtil.equalsIgnoreCase(type, "DSYNOM")) {
            return Images.SYNONYM;
        } else if (StringUtil.equalsIgnoreCase(type, "SYNOM")) {
            return Images.SYNONYM;
        }else if (StringUtil.equalsIgnoreCase(type, "USER")) {
        	return Images.USER;
        } else if (StringUtil.equalsIgnoreCase(type, "ROLE")) {
            // An info2 of exactly 1 marks a user group; any other value shows as a role.
            return (dbObject.getInfo2() == 1) ? Images.USER_GROUP : Images.ROLE;
        } else if (StringUtil.equalsIgnoreCase(type, "SCH")) {
            return Images.SCHEMA;
        } else if (StringUtil.equalsIgnoreCase(type, "POLICY")) {
            return Images.POLICY;
        } else if (StringUtil.equalsIgnoreCase(type, "DIR")) {
            return Images.DIRECTORY;
        } else if (StringUtil.equalsIgnoreCase(type, "TYPE")) {
            return Images.TYPE;
        } else if (StringUtil.equalsIgnoreCase(type, "CONTEXT")) {
            return Images.CONTEXT;
        } else if (StringUtil.equalsIgnoreCase(type, "DOMAIN")) {
            return Images.DOMAIN;
        }
        
        return null;
    }

    /**
     * Wraps each part in double quotes and joins schema and object with a dot, so schema HR and
     * object EMP give "HR"."EMP", and without a schema only "EMP". The detector sorts its links by
     * the length of this text.
     */
    public String getHyperlinkText() {
        if (StringUtil.isNotEmpty(dbObject.getSchName())) {
            return new StringBuilder("\"").append(dbObject.getSchName()).append("\".")
                    .append("\"").append(dbObject.getObjName()).append("\"").toString();
        } else {
            return new StringBuilder("\"").append(dbObject.getObjName()).append("\"").toString();
        }
    }

    public void open() {
        // The definition is loaded before any editor is tried, because the dialog fallback needs
        // it.
        String define = sqlEditorDao.getDBObjectDefinition(dbObject);
        String type = dbObject.getDBObjType();
        if (StringUtil.equalsIgnoreCase(type, "PROC")
                || StringUtil.equalsIgnoreCase(type, "PKG")
                || StringUtil.equalsIgnoreCase(type, "CLASS")
                || StringUtil.equalsIgnoreCase(type, "JCLASS")
                || StringUtil.equalsIgnoreCase(type, "TYPE")) {
            // TYPE is in this list but openProgramEditor has no branch for it, so it gets null and
            // the dialog shows the definition.
            IEditorPart editorPart = openProgramEditor(dbObject, attributes.session);
            if (editorPart != null) {
                return;
            }
        }

        // 打开对话框
        SqlHyperlinkDialog dialog = new SqlHyperlinkDialog(null, this, define);
        dialog.open();
    }

    /**
     * 编辑器打开存储过程、函数、包、类等对象
     */
    private IEditorPart openProgramEditor(DBObject dbObject, Session session) {
        // Stays null when the lookup finds zero or several matching objects, or when opening fails
        // before an editor is set, which sends open to the dialog.
        IEditorPart editorPart = null;
        String type = dbObject.getDBObjType();
        if (StringUtil.equalsIgnoreCase(type, "PROC")) {
            // The function flag here is the same bit-0 test used for the icon, so the search is
            // limited to functions or to procedures; an editor opens only for exactly one match.
            List<Procedure> procedures = procedureDao.getProcedures(dbObject.getSchName(), true,
                    false, dbObject.getObjName(), true, false, 0L, 0L,
                    (dbObject.getInfo1() & 1) == 0, 2, null);
            if (procedures.size() == 1) {
                Session newSession = null;
                try {
                    List<Pair<Integer, String>> sqls = ProcedureEditorInput.getDBObjectDDL(programDao, 
                            procedures.get(0).getId(), false);
                    // The editor session is obtained only after the DDL is read, from the link's
                    // session and the multi-session preference.
                    newSession = Session.getNewSession(session, IsqlPreference.isMultiSession());
                    if ((dbObject.getInfo1() & 1) == 0) {
                        // The cast relies on the lookup, asked for functions, having returned a
                        // Function.
                        FunctionEditorInput input = new FunctionEditorInput(null, newSession,
                                (Function)procedures.get(0), sqls, 2);
                        editorPart = WorkbenchManager.openEditor(input,
                                "com.norrolix.manager.editor.database_object.function.FunctionEditor", true);
                    } else {
                        ProcedureEditorInput input = new ProcedureEditorInput(null, newSession,
                                procedures.get(0), sqls, 2);
                        editorPart = WorkbenchManager.openEditor(input,
                                "com.norrolix.manager.editor.database_object.procedure.ProcedureEditor", true);
                    }
                } catch (Throwable e) {
                    // Any error from the DAO or the editor is swallowed here. The new session is
                    // closed only in multi-session mode, and editorPart stays null, so open falls
                    // back to the dialog.
                    if(IsqlPreference.isMultiSession()) {
                        MiscUtil.close(newSession);
                    }
                }
            }
        } else if (StringUtil.equalsIgnoreCase(type, "PKG")
                || StringUtil.equalsIgnoreCase(type, "CLASS")
                || StringUtil.equalsIgnoreCase(type, "JCLASS")) {
            // The boolean argument is true for CLASS and JCLASS, so packages and classes are
            // searched separately; both class kinds then use the class editor.
            List<com.norrolix.manager.model.Package> packages = packageDao.getPackages(dbObject.getSchName(), true, false,
                    dbObject.getObjName(), true, false, 0L, 0L,
                    !StringUtil.equalsIgnoreCase(type, "PKG"), null, true);
            if (packages.size() == 1) {
                String innerObjectName = "";
                // When the hovered text lexes into more than one token, the last token is taken as
                // a member to select once the editor is open; a single token leaves the name
                // empty.
                List<String> splits = StringUtil.lex(text, true, true, false);
                if (splits != null && splits.size() > 1) {
                    innerObjectName = splits.get(splits.size() - 1);
                }
                Session newSession = null;
                try {
                    List<Pair<Integer, String>> sqls = ProcedureEditorInput.getDBObjectDDL(programDao,
                            packages.get(0).getId(), true);
                    newSession = Session.getNewSession(session, IsqlPreference.isMultiSession());
                    if (StringUtil.equalsIgnoreCase(type, "PKG")) {
                        PackageEditorInput input = new PackageEditorInput(null, newSession,
                                packages.get(0), sqls, 2);
                        editorPart = WorkbenchManager.openEditor(input,
                                "com.norrolix.manager.editor.database_object.pkg.PackageEditor", true);
                    } else {
                        ClassEditorInput input = new ClassEditorInput(null, newSession,
                                (com.norrolix.manager.model.Class)packages.get(0), sqls, 2);
                        editorPart = WorkbenchManager.openEditor(input,
                                "com.norrolix.manager.editor.database_object.clazz.ClassEditor", true);
                    }

                    // 选中编辑器对象分支结构窗口中打开的程序对象
                    if (editorPart != null && StringUtil.isNotEmpty(innerObjectName)) {
                        // The cast assumes both the package and the class editor are ProgramEditor
                        // instances.
                        ProgramEditor programEditor = (ProgramEditor)editorPart;
                        programEditor.selectProcedureNode(innerObjectName);
                    }
                } catch (Throwable e) {
                    // Unlike the procedure branch, a failure in selectProcedureNode comes after
                    // editorPart is set, so that editor is still returned and no dialog follows.
                    if(IsqlPreference.isMultiSession()) {
                        MiscUtil.close(newSession);
                    }
                }
            }
        }
        
        return editorPart;
    }

}
