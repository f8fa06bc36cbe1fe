/*
 * Implements the open-file command: a multi-select file dialog picks files, and each one is sent
 * to an editor based on its name. Files over 20 MiB are refused. A .diagram file is deserialized
 * under DIAGRAM_FILTER into a SchemaEditorInput and opened in the schema diagram editor. Other
 * files go through openEditor, which takes the session of the node selected in the database
 * navigator. When the program editor is enabled, program files are split into statements by
 * parseProgramFileToSql and wrapped in a procedure, function, package, class or type editor input,
 * and every other file opens in the SQL editor; failures show error dialogs instead of being
 * thrown.
 */
package com.norrolix.isql.command;

import com.norrolix.common.gui.dialog.FileDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.sql.yacc.SqlPosition;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.isql.editor.SqlEditorInput;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.manager.editor.database_object.clazz.ClassEditorInput;
import com.norrolix.manager.editor.database_object.function.FunctionEditorInput;
import com.norrolix.manager.editor.database_object.pkg.PackageEditorInput;
import com.norrolix.manager.editor.database_object.procedure.ProcedureEditorInput;
import com.norrolix.manager.editor.database_object.program.ProgramEditorInput;
import com.norrolix.manager.editor.database_object.program.ProgramUtil;
import com.norrolix.manager.editor.database_object.type.TypeEditorInput;
import com.norrolix.manager.erd.editor.input.SchemaEditorInput;
import com.norrolix.manager.service.impl.ManagerService;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;

import dm.npar.npar_stmt_t;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import plsql.SQLInfo;

/**
 * Command handler whose execute always returns null; its static helpers openEditor and
 * parseProgramFileToSql are public, so other callers can open or parse a single file without the
 * dialog.
 */
public class OpenFileHandler extends AbstractHandler {

    /**
     * The classes a diagram file holds (ExportAsFile writes the editor input of the diagram); a file
     * naming any other class is refused before that class is read.
     */
    public static final ObjectInputFilter DIAGRAM_FILTER = ObjectInputFilter.Config.createFilter(
            "com.norrolix.manager.erd.editor.input.SchemaEditorInput;com.norrolix.manager.erd.model.*;"
                    + "com.norrolix.manager.erd.utils.PartialSession;com.norrolix.manager.model.erd.DiagramNodeType;"
                    + "org.eclipse.draw2d.geometry.Rectangle;org.eclipse.draw2d.geometry.Point;java.lang.Object;"
                    + "java.lang.Enum;java.util.ArrayList;java.util.HashMap;java.util.HashSet;java.util.Map$Entry;"
                    + "java.util.Hashtable;java.util.Properties;java.util.EnumSet$SerializationProxy;"
                    + "java.util.RegularEnumSet;!*");

    /*
     * (非 Javadoc)
     *
     * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        // SWT.MULTI lets the user select several files in one go, which is why the loop below
        // walks getFileNames rather than using only the returned path.
        FileDialog fileDialog = FileDialog.getInstance(WorkbenchManager.getActiveShell(), SWT.OPEN | SWT.MULTI);
        // The program editor flag decides the offered filters here and, in openEditor, whether
        // program files get their own editors, so the two stay consistent.
        if (Globals.ENABLE_PROGRAM_EDITOR) {
            fileDialog.setFilterNames(ProgramUtil.getSQLFileFilterNames());
            fileDialog.setFilterExtensions(ProgramUtil.getSQLFileFilterExtensions());
        } else {
            fileDialog.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
            fileDialog.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);
        }

        String selectedFileName = fileDialog.open();
        // An empty result from the dialog ends the command without opening anything or showing a
        // message.
        if (StringUtil.isEmpty(selectedFileName)) {
            return null;
        }

        // Each full path is rebuilt from the dialog's directory plus one selected name, because
        // getFileNames returns bare names only.
        String dir = fileDialog.getFilterPath();
        String names[] = fileDialog.getFileNames();
        for (String fileName : names) {
            File file = new File(dir + SystemUtil.FILE_SEPARATOR + fileName);

            // The limit is 20 * 1024 * 1024 = 20,971,520 bytes. A larger file gets an error dialog
            // and is skipped while the remaining files are still opened. File.length returns 0 for
            // a missing file, so such a file passes this check and fails later when it is read.
            if (file.length() > 20 * 1024 * 1024) {
                String errorMessage = Messages.getMessage("isql.command.open_file_handler.file_size_too_huge",
                        fileName);
                SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(), errorMessage,
                        new ExecutionException(errorMessage));
                continue;
            }

            // lastIndexOf picks the last dot, so "a.b.diagram" gives "diagram". A name with no dot
            // gives -1, and substring(0) yields the whole name, so a file named exactly "diagram"
            // also takes the diagram branch.
            int divPos = fileName.lastIndexOf('.');
            String extension = fileName.substring(divPos + 1);
            if (StringUtil.equals(extension, "diagram")) {
                try (FileInputStream fileInputStream = new FileInputStream(file)) {
                    try (ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
                        // The filter must be installed before readObject; ObjectInputStream
                        // refuses a filter change once reading has started.
                        objectInputStream.setObjectInputFilter(DIAGRAM_FILTER);
                        Object object = objectInputStream.readObject();
                        // A stream whose top object passes the filter but is not a
                        // SchemaEditorInput throws ClassCastException here, which the catch below
                        // turns into the open-failure dialog.
                        SchemaEditorInput schemaEditorInput = (SchemaEditorInput) object;
                        WorkbenchManager.openEditor(schemaEditorInput,
                                "com.norrolix.manager.erd.editor.SchemaDiagramEditor", true);
                    }
                } catch (Throwable t) {
                    // Any failure, including filter rejection, I/O errors or editor creation
                    // errors, is reported per file and the loop moves on to the next selected
                    // file.
                    SimpleMessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                            Messages.getMessage("isql.command.open_file_handler.file_open_fail"), t);
                    continue;
                }
            } else {
                // Anything that is not a diagram is routed by openEditor, whose returned editor is
                // not used here.
                OpenFileHandler.openEditor(file);
            }
        }

        return null;
    }

    /**
     * Returns the opened editor or null. With the program editor enabled, the session comes from
     * the navigator selection; program files get a session from Session.getNewSession, and all
     * other files go to the SQL editor with the selected session. With the flag off, the
     * single-argument openSQLEditor does the same navigator lookup itself.
     */
    public static IEditorPart openEditor(File file) {
        if (Globals.ENABLE_PROGRAM_EDITOR) {

            // 使用导航树中选中节点的Session。
            Session session = null;
            IViewPart view = WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
            if (view != null) {
                // The navigator view must adapt to a TreeViewer. Only its first selected element
                // is looked at.
                TreeViewer processManager = (TreeViewer) view.getAdapter(Viewer.class);
                StructuredSelection selection = (StructuredSelection) processManager.getSelection();
                Object obj = selection.getFirstElement();
                // Only a selected element that provides a session yields one. With nothing
                // selected, or a non-provider node, session stays null and the editor opens
                // without a connection.
                if (obj != null && obj instanceof ISessionProvider) {
                    session = ((ISessionProvider) obj).getSession();
                }
            }
            if (ProgramUtil.isProgramFile(file.getName())) {
                // The multi-session preference is passed through so getNewSession can decide
                // whether to give the program editor a session of its own.
                Session newSession = Session.getNewSession(session, IsqlPreference.isMultiSession());

                IEditorPart part = openProgramEditor(newSession, file);

                // 创建编辑器失败
                if (part == null && IsqlPreference.isMultiSession()) {
                    MiscUtil.close(newSession);
                }

                return part;
            }
            return openSQLEditor(session, file);
        } else {
            return openSQLEditor(file);
        }
    }

    /**
     * 解析程序文件为SQL列表。
     */
    public static Pair<String, List<Pair<Integer, String>>> parseProgramFileToSql(Session newSession, File file) {
        // Every early return hands back this default, an empty editor ID with an empty list, which
        // openProgramEditor treats as an open failure.
        Pair<String, List<Pair<Integer, String>>> pair = new Pair<>("", new ArrayList<>());
        String text = "";
        try {
            // A read failure is reported here, so callers only see the empty default result.
            text = FileUtil.readText(file, FileUtil.getFileEncode(file));
        } catch (Throwable t) {
            SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(),
                    Messages.getMessage("isql.command.open_file_handler.program_read_fail", file.getPath()), t);
            return pair;
        }
        // The text is cut with the user's statement separator preference. Only the statement texts
        // are used below, and the positions are ignored.
        List<Pair<String, SqlPosition>> sqlList = SQLUtil.splitSqlAndPositions(text,
                IsqlPreference.getSplit());

        // 暂不支持的程序类型
        String newEditorID = "";
        List<Pair<Integer, String>> sqlToRunList = null;

        String fileName = file.getName();
        if (fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_PROC)) || // 过程
                fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_FUNC))) { // 函数

            String sql = "";
            // Procedure and function files allow at most one statement. Zero statements give an
            // empty text, and two or more show the count-limit error.
            if (sqlList.size() > 1) {
                SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(),
                        Messages.getMessage("isql.command.open_file_handler.program_sql_count_limit"));
                return pair;
            } else if (sqlList.size() == 1) { // 若文本中没有SQL，则过程/函数的正文为空
                sql = sqlList.get(0).getKey();
            }

            // A single FULL-type entry. Arrays.asList returns a fixed-size list, so receivers
            // cannot add to it.
            sqlToRunList = Arrays.asList(new Pair<Integer, String>(ProgramUtil.SQL_TYPE_FULL, sql));

            // 新编辑器的ID
            if (fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_PROC))) { // 过程
                newEditorID = "com.norrolix.manager.editor.database_object.procedure.ProcedureEditor";
            } else { // 函数
                newEditorID = "com.norrolix.manager.editor.database_object.function.FunctionEditor";
            }
        } else if (fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_PKG)) ||
                fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_CLASS)) ||
                fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_TYPE))) {

            String sql[] = { "", "" };
            // With two statements, the first fills the BODY slot and the second the SPEC slot, as
            // paired at the list built below. With zero statements, both slots stay empty.
            if (sqlList.size() == 2) {
                sql[0] = sqlList.get(0).getKey();
                sql[1] = sqlList.get(1).getKey();
            } else if (sqlList.size() == 1) {
                // 只有一段SQL时，解析语句类型以决定其所属部分。
                int stmtType = 0;
                // With one statement, the parsed statement type decides its slot. A parse failure
                // or a root that is not an npar_stmt_t leaves stmtType at 0, which ends in the
                // parse-fail error below.
                try {
                    SQLInfo info = ManagerService.parseSql(newSession, sqlList.get(0).getKey());

                    Object obj = info.getNparRoot().single;
                    if (obj instanceof npar_stmt_t) {
                        npar_stmt_t stmt = (npar_stmt_t) obj;
                        stmtType = stmt.stmt_type;
                    }
                } catch (Throwable e) {
                }
               
                // Types 135 and 137 put the text in the BODY slot (sql[0]); types 136 and 138 put
                // it in the SPEC slot (sql[1]); any other value aborts with an error dialog.
                if (stmtType == 135 || stmtType == 137) {
                    sql[0] = sqlList.get(0).getKey();
                    sql[1] = "";
                } else if (stmtType == 136 || stmtType == 138) {
                    sql[0] = "";
                    sql[1] = sqlList.get(0).getKey();
                } else {
                    SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(),
                            Messages.getMessage("isql.command.open_file_handler.program_sql_parse_fail"));
                    return pair;
                }
            } else if (sqlList.size() > 2) {
                SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(),
                        Messages.getMessage("isql.command.open_file_handler.program_sql_count_limit"));
                return pair;
            }

            // The list always has two entries, BODY then SPEC, even when one of them is an empty
            // string.
            sqlToRunList = new ArrayList<>();
            sqlToRunList.add(new Pair<Integer, String>(ProgramUtil.SQL_TYPE_BODY, sql[0]));
            sqlToRunList.add(new Pair<Integer, String>(ProgramUtil.SQL_TYPE_SPEC, sql[1]));

            // The editor ID is picked from the literal suffixes .pck, .cls and .typ. A name that
            // passed the branch test but ends in none of these keeps the empty ID, and
            // openProgramEditor then reports an open failure.
            if (fileName.endsWith(".pck")) {
                newEditorID = "com.norrolix.manager.editor.database_object.pkg.PackageEditor";
            } else if (fileName.endsWith(".cls")) {
                newEditorID = "com.norrolix.manager.editor.database_object.clazz.ClassEditor";
            } else if (fileName.endsWith(".typ")) {
                newEditorID = "com.norrolix.manager.editor.database_object.type.TypeEditor";
            }
        } else if (fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_PKG_BODY)) ||
                fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_PKG_SPEC)) ||
                fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_CLASS_BODY)) ||
                fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_CLASS_SPEC)) ||
                fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_TYPE_BODY)) ||
                fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_TYPE_SPEC))) {

            // Single-part files take the same zero-or-one statement rule as procedures and
            // functions.
            String sql = "";
            if (sqlList.size() > 1) {
                SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(),
                        Messages.getMessage("isql.command.open_file_handler.program_sql_count_limit"));
                return pair;
            } else if (sqlList.size() == 1) {
                sql = sqlList.get(0).getKey();
            }

            if (fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_PKG_BODY)) ||
                    fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_PKG_SPEC))) {

                sqlToRunList = new ArrayList<>();

                // One entry whose SQL type is BODY when the name ends with the package body suffix
                // and SPEC otherwise. The class and type branches below follow the same pattern
                // with their own suffixes and editors.
                sqlToRunList.add(new Pair<Integer, String>(fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_PKG_BODY)) ? ProgramUtil.SQL_TYPE_BODY : ProgramUtil.SQL_TYPE_SPEC, sql));
                newEditorID = "com.norrolix.manager.editor.database_object.pkg.PackageEditor";
            } else if (fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_CLASS_BODY)) ||
                    fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_CLASS_SPEC))) {

                sqlToRunList = new ArrayList<>();

                sqlToRunList.add(new Pair<Integer, String>(fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_CLASS_BODY)) ? ProgramUtil.SQL_TYPE_BODY : ProgramUtil.SQL_TYPE_SPEC, sql));
                newEditorID = "com.norrolix.manager.editor.database_object.clazz.ClassEditor";
            } else if (fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_TYPE_BODY)) ||
                    fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_TYPE_SPEC))) {

                sqlToRunList = new ArrayList<>();

                sqlToRunList.add(new Pair<Integer, String>(fileName.endsWith(ProgramUtil.getFilePostfixName(ProgramUtil.TYPE_TYPE_BODY)) ? ProgramUtil.SQL_TYPE_BODY : ProgramUtil.SQL_TYPE_SPEC, sql));
                newEditorID = "com.norrolix.manager.editor.database_object.type.TypeEditor";
            }
        }

        // A name matching none of the suffix groups leaves the ID empty and the list null.
        // openProgramEditor rejects both.
        pair.setKey(newEditorID);
        pair.setValue(sqlToRunList);

        return pair;
    }

    private static IEditorPart openProgramEditor(Session newSession, File file) {
        ProgramEditorInput editorInput = null;
        // The parsing step shows its own error dialogs. The check below adds a generic
        // open-failure dialog, so a parse problem produces two messages.
        Pair<String, List<Pair<Integer, String>>> pair = parseProgramFileToSql(newSession, file);
        String newEditorID = pair.getKey();
        List<Pair<Integer, String>> sqlList = pair.getValue();
        if (sqlList == null || sqlList.size() == 0) {
            SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(),
                    Messages.getMessage("isql.command.open_file_handler.file_open_fail"));
            return null;
        }

        // The ID can never be null here because parseProgramFileToSql always sets a string key. An
        // unmatched ID, including the empty one, leaves editorInput null.
        switch (newEditorID) {
        case "com.norrolix.manager.editor.database_object.procedure.ProcedureEditor":
            // Each input receives the session, the file path and the typed statement list produced
            // by parseProgramFileToSql.
            editorInput = new ProcedureEditorInput(newSession, file.getPath(), sqlList);
            break;
        case "com.norrolix.manager.editor.database_object.function.FunctionEditor":
            editorInput = new FunctionEditorInput(newSession, file.getPath(), sqlList);
            break;
        case "com.norrolix.manager.editor.database_object.pkg.PackageEditor":
            editorInput = new PackageEditorInput(newSession, file.getPath(), sqlList);
            break;
        case "com.norrolix.manager.editor.database_object.clazz.ClassEditor":
            editorInput = new ClassEditorInput(newSession, file.getPath(), sqlList);
            break;
        case "com.norrolix.manager.editor.database_object.type.TypeEditor":
            editorInput = new TypeEditorInput(newSession, file.getPath(), sqlList);
            break;
        }

        if (editorInput == null) {
            SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(),
                    Messages.getMessage("isql.command.open_file_handler.file_open_fail"));
            return null;
        }

        try {
            // A PartInitException becomes an error dialog and a null result, which lets openEditor
            // close the session it created.
            return WorkbenchManager.openEditor(editorInput, newEditorID, true);
        } catch (PartInitException e) {
            SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(),
                    Messages.getMessage("isql.command.open_file_handler.file_open_fail"), e);
        }
        return null;
    }

    private static IEditorPart openSQLEditor(Session session, File file) {
        Session newSession = session;
        // Under multi-session, the editor gets its own connection instead of sharing the
        // navigator's session. Without a selected session or with the preference off, the given
        // session, possibly null, is used as is.
        if (session != null && IsqlPreference.isMultiSession()) {
            newSession = new Session();
            // The copy takes its settings from the selected session, and the current schema is
            // copied over after connecting.
            newSession.reset(session, true);
            // 连接
            try {
                newSession.connect();
                newSession.setSchema(session.getSchema());
            } catch (Exception e) {
                // If connecting fails, the half-built session is closed and the editor opens with
                // no session rather than falling back to the shared one.
                MiscUtil.close(newSession);
                newSession = null;
            }
        }

        SqlEditor editor = null;
        SqlEditorInput input = new SqlEditorInput(file);
        try {
            editor = (SqlEditor) WorkbenchManager.openEditor(input, "com.norrolix.isql.editor.SqlEditor", true);
            // The session is attached after the editor exists, so the editor input itself carries
            // only the file.
            editor.setSession(newSession);
        } catch (PartInitException e) {
            SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(),
                    Messages.getMessage("isql.command.open_file_handler.file_open_fail"), e);
        }

        // Null when the editor could not be opened, after the error dialog has been shown.
        return editor;
    }

    /**
     * Used only when the program editor is disabled. It repeats the navigator-selection lookup
     * from openEditor and then opens the file in the SQL editor.
     */
    private static IEditorPart openSQLEditor(File file) {
        // 使用导航树中选中节点的Session。
        Session session = null;
        IViewPart view = WorkbenchManager.getView("com.norrolix.manager.view.navigator.DatabaseNavigator");
        if (view != null) {
            TreeViewer processManager = (TreeViewer) view.getAdapter(Viewer.class);
            StructuredSelection selection = (StructuredSelection) processManager.getSelection();
            Object obj = selection.getFirstElement();
            if (obj != null && obj instanceof ISessionProvider) {
                session = ((ISessionProvider) obj).getSession();
            }
        }
        return openSQLEditor(session, file);
    }

}
