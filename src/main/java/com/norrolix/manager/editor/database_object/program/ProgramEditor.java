/*
 * Abstract workbench editor that holds a ProgramForm with several SQL texts, saves them to a file,
 * and runs each one against the database. createPartControl builds the form and starts a file
 * watcher. checkField builds the execute items and makes sure there is a connection. runAndCompile
 * then runs a ProgramExecutorWorker, which calls createOrReplaceProgram for each item and compiles
 * the first item's object. stop() shares the executing flag and the worker reference with that
 * run. Messages always reach the form on the UI thread. Subclasses supply object lookup, navigator
 * node creation and debug call SQL.
 */
package com.norrolix.manager.editor.database_object.program;

import com.norrolix.common.event.AbstractNotifiable;
import com.norrolix.common.gui.busy.BusyExecutor;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Level;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.jdbc.StatementPool;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.util.file.FileWatcher;
import com.norrolix.common.util.tuples.Triplet;
import com.norrolix.isql.executor.IMessageProcessor;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.manager.command.location.EditorLoaction;
import com.norrolix.manager.command.location.FindLocationHandler;
import com.norrolix.manager.dao.IProgramDao;
import com.norrolix.manager.editor.location.IFindLocationPart;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.service.impl.ManagerService;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ConnectDialog;
import com.norrolix.tool.editor.EditorPartBase;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.contexts.IContextService;

import plsql.model.OMGObject;

/**
 * 程序对象编辑器基类. <br>
 */
public abstract class ProgramEditor extends EditorPartBase
        implements ISessionProvider, IFindLocationPart {

    /**
     * Fetched once per editor; the worker uses it for both the create/replace and the compile
     * calls.
     */
    protected IProgramDao programDao = DaoFactory.getDao(IProgramDao.class);

    /**
     * Assigned in createPartControl from getEditorInput; getSession and the save paths read this
     * field, so they rely on that having run.
     */
    protected ProgramEditorInput input;

    /**
     * Null until createPartControl runs, which is why isDirty checks for null.
     */
    protected ProgramForm programForm;

    private Shell shell;
    /**
     * Set before a run and cleared by stop(); runAndCompile drops the run's error when this was
     * cleared during the run, so a stopped run reports no failure.
     */
    private boolean executing;
    /**
     * The latest execution worker, kept so that stop() and the next doService can stop it.
     */
    private ProgramExecutorWorker worker;
    /**
     * Rebuilt by checkField on every run and read by the worker.
     */
    private List<ExecuteItem> executeItems;

    /**
     * Created only for an existing file, otherwise null; save() refreshes its recorded
     * modification time and existence after writing.
     */
    private FileWatcher fileWatcher;

    @Override
    public Session getSession() {
        return input.getSession();
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        save();
    }

    /**
     * A file-backed input is written in place; any other input is routed to saveAs instead.
     */
    private void save() {
        if (!input.isProgramFile()) {
            saveAs();
        } else {
            List<Triplet<Integer, String, String>> sqlList = programForm.getSqls();
            StringBuilder sb = new StringBuilder();
            sqlList.stream().forEach(tripleSql -> {
                String content = tripleSql.getC();
                // Empty contents are skipped, so contents "A", "" and "B" give "A" and "B", each
                // followed by one line separator.
                if (StringUtil.isEmpty(content)) {
                    return;
                }
                sb.append(content).append(SystemUtil.LINE_SEPARATOR);
            });

            String programFilePath = input.getProgramFilePath();
            File sqlFile = new File(programFilePath);

            // A new file gets UTF-8; an existing file keeps its detected encoding, and a failed
            // detection silently falls back to UTF-8.
            String charset = StandardCharsets.UTF_8.name();
            try {
                if (sqlFile.exists()) {
                    charset = FileUtil.getFileEncode(sqlFile);
                }
            } catch (Throwable e) {
            }
            try {
                FileUtil.writeText(sqlFile, sb.toString(), charset);
            } catch (Throwable e) {
                // The method returns before the baseline reset, so a failed write leaves the
                // editor dirty.
                SimpleMessageDialog.openError(getShell(), Messages.getMessage(
                        "manager.editor.database_object.program.program_editor.failed_to_save",
                        sqlFile.getName()), e);
                return;
            }

            // The baseline is reset before the PROP_DIRTY event so that the workbench's isDirty
            // query sees the saved content.
            resetOriginalSql();

            updateEditorStatus();

            if (fileWatcher != null) {
                if (sqlFile.exists()) {
                    fileWatcher.setLastModified(sqlFile.lastModified());
                    fileWatcher.setExist(true);
                }
            }
        }
    }

    private void saveAs() {
        String programFilePath = saveAsInner();
        // An empty path means the dialog was cancelled, the overwrite was declined or the write
        // failed; in each case the input is left unchanged.
        if (StringUtil.isEmpty(programFilePath)) {
            return;
        }

        resetOriginalSql();

        // Re-points the input at the written file and detaches it from its navigator node (action
        // type 0, no tree node) before renaming the tab.
        input.setProgramFilePath(programFilePath);
        input.setActionType(0);
        input.setTreeNode(null);

        setPartName(input.getName());

        updateEditorStatus();
    }

    /**
     * Returns the path of the written file, or "" when nothing was written.
     */
    protected String saveAsInner() {
        // SQL types are collected in form order, so filter index i lines up with the i-th SQL.
        List<Pair<Integer, String>> sqlList = programForm.getSqls(true);
        List<Integer> sqlTypes = new ArrayList<Integer>();
        sqlList.forEach(sqlPair -> {
            sqlTypes.add(sqlPair.getKey());
        });

        String content = "";
        if (sqlList.size() > 0) {
            content = sqlList.get(0).getValue();
        }
        Pair<String[], String[]> filterExtensionsAndNames =
                programForm.getSaveDialogFilters(sqlTypes);
        FileDialog saveSqlDialog = new FileDialog(getShell(), SWT.SAVE);
        saveSqlDialog.setFilterNames(filterExtensionsAndNames.getValue());
        saveSqlDialog.setFilterExtensions(filterExtensionsAndNames.getKey());
        Pair<String, String> savePathAndFileName = input.getSavePathAndFileName();
        if (StringUtil.isNotEmpty(savePathAndFileName.getKey())) {
            saveSqlDialog.setFilterPath(savePathAndFileName.getKey());
        }
        saveSqlDialog.setFileName(savePathAndFileName.getValue());

        String filePath = saveSqlDialog.open();
        if (StringUtil.isEmpty(filePath)) {
            return "";
        }

        // The chosen filter's extension, minus a leading "*", is appended when missing. For
        // example, filter "*.sql" with typed name "proc" gives "proc.sql"; "PROC.SQL" is kept
        // because the path is lowercased for the check.
        String ext = saveSqlDialog.getFilterExtensions()[saveSqlDialog.getFilterIndex()];
        if (ext.startsWith("*")) {
            ext = ext.substring(1);
        }
        if (!filePath.toLowerCase().endsWith(ext)) {
            filePath = filePath + ext;
        }
        File sqlFile = new File(filePath);
        if (sqlFile.isFile()) {
            boolean rst = SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage(
                    "manager.editor.database_object.program.program_editor.exist_file_for_export",
                    sqlFile.getName()));
            if (!rst) {
                return "";
            }
        }

        // Picking the second of two type filters exports the second SQL's text. An index past the
        // last type keeps the first SQL's text, which is also the default when the list is empty
        // ("").
        if (saveSqlDialog.getFilterIndex() < sqlTypes.size()) {
            content = sqlList.get(saveSqlDialog.getFilterIndex()).getValue();
        }

        String charset = StandardCharsets.UTF_8.name();
        try {
            if (sqlFile.exists()) {
                charset = FileUtil.getFileEncode(sqlFile);
            }
        } catch (Throwable e) {
        }

        try {
            FileUtil.writeText(sqlFile, content, charset);
        } catch (Throwable e) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage(
                    "manager.editor.database_object.program.program_editor.failed_to_export",
                    sqlFile.getName()), e);
            return "";
        }

        // Watches the newly written file and replaces any earlier watcher reference.
        initFileWatcher(sqlFile);
        
        return sqlFile.getPath();
    }

    private void resetOriginalSql() {
        programForm.resetOriginalSql();
    }

    @Override
    public void doSaveAs() {
        saveAs();
    }

    /**
     * 另存为时选中的sql类型
     * 
     * @param sqlType
     * @return
     */
    protected abstract Pair<String, String> getSaveDialogFilter(int sqlType);

    @Override
    public boolean isDirty() {
        if (programForm == null) {
            return false;
        }
        return programForm.isDirty();
    }

    @Override
    public boolean isSaveAsAllowed() {
        return true;
    }

    public ProgramForm getProgramForm() {
        return programForm;
    }

    @Override
    public void createPartControl(Composite parent) {
        // The input is cast and stored before the form is built, since getSession and the save
        // paths read this field.
        shell = parent.getShell();

        input = (ProgramEditorInput) getEditorInput();

        setPartName(input.getName());
        setTitleToolTip(input.getToolTipText());
        setTitleImage(input.getImage());

        programForm = new ProgramForm(this, parent);
        programForm.initProgramForm();

        // 针对生产环境连接色块显示
        if (getSession() != null && getSession().isProductEnvironment()) {
            SWTUtility.setCompositeBackGround(parent,
                    new Color(parent.getDisplay(),
                            ManagerPreference.getProductiveEnvironmentBackGround()));
        } else {
            SWTUtility.setCompositeBackGround(parent);
        }

        // The file watcher starts here only when the program file already exists; initFileWatcher
        // ignores a missing file.
        if (getEditorInput() instanceof ProgramEditorInput) {
            File programFile = new File(((ProgramEditorInput) getEditorInput()).getProgramFilePath());
            initFileWatcher(programFile);
        }
    }
    
    private void initFileWatcher(File file) {
        // A null or missing file leaves the current watcher reference unchanged.
        if (file == null || !file.exists()) {
            return;
        }
        
        fileWatcher = new ProgramEditorFileWatcher(file, this);
    }
    
    public FileWatcher getFileWatcher() {
        return fileWatcher;
    }

    public Shell getShell() {
        return shell;
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        super.init(site, input);

        // 激活上下文环境
        IContextService contextService = getSite().getService(IContextService.class);
        contextService.activateContext("com.norrolix.contexts.program");
    }

    public void updateEditorStatus() {
        // Firing PROP_DIRTY makes the workbench query isDirty again and refresh the tab's dirty
        // marker.
        firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);
    }

    /**
     * The executing flag is cleared first so runAndCompile discards the interrupted run's error.
     * The worker is then flagged, and the live connection is reset.
     */
    protected void stop() {
        setExecuting(false);

        if (worker != null) {
            worker.stop();
        }

        Session session = getSession();
        if (isConnect(getSession())) {
            MiscUtil.execute(() -> {
                // The connection's "reset" method is invoked reflectively, and the connection is
                // then removed from StatementPool.
                ReflectUtil.executeMethod(session.getConnection(), "reset");
                StatementPool.removeConnection(session.getConnection());
            });
        }

        appandMessages(
                SystemUtil.LINE_SEPARATOR + Messages.getMessage(
                        "manager.editor.database_object.program.program_editor.stop")
                        + SystemUtil.LINE_SEPARATOR,
                Level.INFO);

        programForm.updateProgramFormStatus();
    }

    /**
     * The steps run in order: validate, build items and connect; mark executing; run the worker
     * through doService; restore status. Only then, on success, refresh the object and the tab.
     */
    protected void runAndCompile() {
        if (!checkField()) {
            return;
        }

        setExecuting(true);
        programForm.updateProgramFormStatus();

        Throwable throwable = doService();
        // If stop() cleared the flag during the run, the error from the interrupted work is
        // dropped.
        if (!isExecuting()) {
            throwable = null;
        }
        setExecuting(false);
        programForm.updateProgramFormStatus();

        if (throwable != null) {
            Pair<String, String> exceptionPair = getExceptionMessage(throwable);
            appandMessages(exceptionPair.getKey(), exceptionPair.getValue(), Level.ERROR, false);
            return;
        }

        try {
            if (!input.isProgramFile()) {
                // Per getDatabaseObject's parameters, names[0] is the schema and names[1] the
                // object name; the lookup uses the session placed in SessionContext just before
                // it.
                String[] names = programForm.getDBObjectNames(true);
                SessionContext.setCurrentSession(getSession());
                DatabaseObject newDatabaseObject = getDatabaseObject(names[0], names[1]);
                if (newDatabaseObject != null) {
                    updateNavigatorNodeObject(newDatabaseObject);
                    input.update(newDatabaseObject);
                }
            }
            // Only database-object inputs get a new baseline here; a file-backed editor stays
            // dirty until it is saved to its file.
            if (!input.isProgramFile()) {
                resetOriginalSql();
            }
            setPartName(input.getName());
            updateEditorStatus();
            programForm.updateProgramFormStatus();
        } catch (Throwable e) {
            SimpleMessageDialog
                    .openError(getShell(),
                            Messages.getMessage(
                                    "manager.editor.database_object.program.program_editor.failed_to_update_obj"),
                            e);
        }
    }

    /**
     * The key holds the message text; the value holds the reconnect hyper text, which is set only
     * for SQL errors whose code counts as a closed connection.
     */
    private Pair<String, String> getExceptionMessage(Throwable throwable) {
        Pair<String, String> exceptionPair = new Pair("", "");
        StringBuilder sb = new StringBuilder();
        SQLException sqlException = SQLUtil.getSqlException(throwable);
        if (sqlException != null) {
            sb.append(sqlException.getMessage());
            if (Globals.isConnectionClose(sqlException.getErrorCode())) {
                exceptionPair.setValue(IMessageProcessor.MESSAGE_RECONNECT);
            }
        } else {
            // A throwable with a null message appends the text "null", as StringBuilder does.
            sb.append(throwable.getMessage());
        }
        exceptionPair.setKey(sb.toString());
        return exceptionPair;
    }

    protected abstract NavigatorTreeNode createNewNavigatorTreeNode(ITreeNode parent,
            DatabaseObject nodeObject);

    protected abstract DatabaseObject getDatabaseObject(String schName, String objName);

    /**
     * Action type 1 adds the new object as a child of the input's node and makes the input track
     * that child. Any other type swaps the object into the existing node and refreshes it. Without
     * a node, nothing happens.
     */
    private void updateNavigatorNodeObject(DatabaseObject newDatabaseObject) {
        NavigatorTreeNode treeNode = input.getTreeNode();
        if (treeNode == null) {
            return;
        }
        if (input.getActionType() == 1) {
            ITreeNode newTreeNode = createNewNavigatorTreeNode(treeNode, newDatabaseObject);
            treeNode.getOwnerTreeViewer().addNode(newTreeNode);
            input.setTreeNode((NavigatorTreeNode) newTreeNode);
        } else {
            treeNode.setNodeObject(newDatabaseObject);
            treeNode.refresh();
        }
    }

    private void appandMessages(String messages, Level level) {
        appandMessages(messages, level, false);
    }

    private void appandMessages(String messages, Level level, boolean clear) {
        appandMessages(messages, "", level, clear);
    }

    private void appandMessages(final String messages, final String hyperText, final Level level,
            final boolean clear) {
        // On the UI thread the form is called directly; from any other thread, syncExec re-enters
        // this method on the UI thread and blocks the caller until the append is done.
        if (Display.getDefault().getThread() == Thread.currentThread()) {
            programForm.appandMessages(messages, hyperText, level, clear);
        } else {
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    appandMessages(messages, hyperText, level, clear);
                }
            });
        }
    }

    @Override
    public void dispose() {
        // The session is captured before the input's reference is cleared below. It is closed only
        // when the multi-session preference is on, otherwise it stays open.
        Session session = getSession();
        SessionContext.setCurrentSession(null);
        AbstractNotifiable worker = new AbstractNotifiable() {
            @Override
            protected void execute() throws Throwable {
                if (IsqlPreference.isMultiSession()) {
                    MiscUtil.close(session);
                }
            }
        };
        BusyExecutor.execute(getShell(), worker);
        input.setSession(null);
        programForm.dispose();
        super.dispose();
        
        // A failure while refreshing the find-location state is ignored, so disposal still
        // completes.
        try {
            FindLocationHandler.update();
        } catch (Throwable e) {
        }
    }

    /**
     * Returns true when already connected or when the dialog confirms, and false when the dialog
     * is cancelled.
     */
    protected boolean connect() {
        Session session = getSession();
        if (isConnect(session)) {
            SimpleMessageDialog.openInformation(getShell(),
                    Messages.getMessage(
                            "manager.editor.database_object.program.program_editor.session_is_connect"));
            return true;
        }

        // canEditUser is true only when a session already existed; otherwise a fresh Session is
        // filled in by the dialog.
        boolean canEditUser = session != null;
        if (session == null) {
            session = new Session();
        }

        ConnectDialog dialog =
                new ConnectDialog(getShell(), session, canEditUser, !canEditUser, false, true);
        if (dialog.open() == Window.OK) {
            // The session is stored in the input only on OK, so a cancelled dialog leaves the
            // input without a new session.
            input.setSession(session);

            SimpleMessageDialog.openInformation(getShell(),
                    Messages.getMessage("isql.editor.sql_editor.connect_success"));
            return true;
        }
        return false;
    }

    private boolean isConnect(Session session) {
        if (session != null && session.isConnect()) {
            return true;
        }
        return false;
    }

    /**
     * Builds one item per non-blank SQL in form order, titled by the triplet's second element.
     * Schema and object names come from ManagerService.getPlsqlObject and stay null when it
     * returns null.
     */
    private boolean checkField() {
        if (!programForm.checkField()) {
            return false;
        }

        executeItems = new ArrayList<ExecuteItem>();
        List<Triplet<Integer, String, String>> sqls = programForm.getSqls();
        for (int i = 0; i < sqls.size(); i++) {
            ExecuteItem executeItem = new ExecuteItem();
            Triplet<Integer, String, String> pair = sqls.get(i);
            String sql = pair.getC();

            // Whitespace-only SQL is skipped, so the list can end up empty, in which case the
            // worker returns at once.
            if (StringUtil.isEmpty(StringUtil.trim(sql))) {
                continue;
            }
            executeItem.setTitle(pair.getB());
            executeItem.setSql(sql);
            executeItems.add(executeItem);

            OMGObject omgObject = ManagerService.getPlsqlObject(getSession(), sql);
            if (omgObject != null) {
                executeItem.setSchemaName(omgObject.getSchema());
                executeItem.setObjName(omgObject.getName());
            }
        }

        // The connection check comes after parsing; when no connection exists, the connect dialog
        // opens, and cancelling it aborts the run.
        if (!isConnect(getSession()) && !connect()) {
            return false;
        }

        return true;
    }

    private Throwable doService() {
        // Any previous worker is stopped and a new one is always created, so stop() targets the
        // current run.
        if (worker != null) {
            worker.stop();
        }
        worker = new ProgramExecutorWorker();

        return doService(worker);
    }

    private Throwable doService(AbstractNotifiable worker) {
        Composite composite = programForm.getProgramEditPartComposite();
        // The composite's UI state is saved and disabled around BusyExecutor.execute and restored
        // once it returns. The worker's throwable is returned rather than thrown.
        SWTUtility.saveUIState(composite);
        SWTUtility.disableUI(composite);

        BusyExecutor.execute(composite.getShell(), worker);

        SWTUtility.restoreUI(composite);

        return worker.getThrowable();
    }

    /**
     * Runs the prepared items, then compiles the first item's object. The stop flag is checked
     * before each item and before the compile, not during a DAO call.
     */
    class ProgramExecutorWorker extends AbstractNotifiable {

        private boolean stop = false;

        public void stop() {
            stop = true;
        }

        @Override
        protected void execute() throws Throwable {
            if (executeItems == null || executeItems.size() == 0) {
                return;
            }

            // Appending "" with clear set to true empties the message area before the run.
            appandMessages("", Level.INFO, true);

            // DAO calls run against the input's session, which is also what getSession returns.
            SessionContext.setCurrentSession(input.getSession());

            for (int i = 0; i < executeItems.size(); i++) {
                if (stop) {
                    return;
                }

                ExecuteItem executeItem = executeItems.get(i);

                // A non-empty title selects the "_2" key. For example, title "P1" uses
                // "...execute_sql_2" with "P1", while an empty title uses "...execute_sql".
                appandMessages(
                        Messages.getMessage(
                                "manager.editor.database_object.program.program_editor.execute_sql"
                                        + (StringUtil.isEmpty(executeItem.getTitle()) ? "" : "_2"),
                                executeItem.getTitle()),
                        Level.INFO);

                // An exception here propagates out of execute and skips the remaining items and
                // the compile; doService then returns it from getThrowable.
                programDao.createOrReplaceProgram(executeItem.getSql());

                appandMessages(Messages.getMessage(
                        "manager.editor.database_object.program.program_editor.execute_sql"
                                + (StringUtil.isEmpty(executeItem.getTitle()) ? "" : "_2")
                                + "_success",
                        executeItem.getTitle()), Level.INFO);
            }

            SessionContext.setCurrentSession(getSession());

            // Index 0 is safe because of the empty-list return above. Only the first item is
            // compiled, and only when its object name was parsed.
            ExecuteItem executeItem = executeItems.get(0);
            if (StringUtil.isNotEmpty(executeItem.getObjName())) {
                if (stop) {
                    return;
                }

                appandMessages(Messages.getMessage(
                        "manager.editor.database_object.program.program_editor.compile"),
                        Level.INFO);
                programDao.compileProgram(input.getDBObjectType(), executeItem.getSchemaName(),
                        executeItem.getObjName());
                appandMessages(Messages.getMessage(
                        "manager.editor.database_object.program.program_editor.compile_success"),
                        Level.INFO);
            }
        }
    }

    /**
     * One SQL to run, with its title and the schema and object names parsed from it; the names
     * stay null when parsing finds none.
     */
    class ExecuteItem implements Serializable {
        private static final long serialVersionUID = -5247234784041450641L;

        private String title;
        private String schemaName;
        private String objName;
        private String sql;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSchemaName() {
            return schemaName;
        }

        public void setSchemaName(String schemaName) {
            this.schemaName = schemaName;
        }

        public String getObjName() {
            return objName;
        }

        public void setObjName(String objName) {
            this.objName = objName;
        }

        public String getSql() {
            return sql;
        }

        public void setSql(String sql) {
            this.sql = sql;
        }
    }

    /**
     * Looks up the object with the editor's session as current, and returns "" when it is not
     * found.
     */
    protected String getDebugCallSql(String schName, String objName, String sql) {
        SessionContext.setCurrentSession(getSession());
        DatabaseObject databaseObject = getDatabaseObject(schName, objName);
        if (databaseObject == null) {
            return "";
        }
        return getDebugCallSql(databaseObject, sql);
    }

    protected void setSQLTextViewerFocus(int offset, Point selection) {
        programForm.setSQLTextViewerFocus(offset, selection);
    }

    /**
     * Returns (-1, -1) when no content form is current.
     */
    protected Pair<Integer, Integer> findDeclaration(String schName, int offset) {
        ProgramContentForm contentForm = programForm.getCurProgramContentForm();
        if (contentForm == null) {
            return new Pair<Integer, Integer>(-1, -1);
        }
        return contentForm.findDeclaration(schName, offset);
    }

    @Override
    public EditorLoaction getEditorLoaction() {
        return programForm.getEditorLoaction();
    }

    public void selectProcedureNode(String nodeName) {
        programForm.selectProcedureNode(nodeName);
    }

    protected abstract String getDebugCallSql(DatabaseObject databaseObject, String callSql);

    protected abstract String getEditorID();

    protected boolean isExecuting() {
        return executing;
    }

    protected void setExecuting(boolean executing) {
        this.executing = executing;
    }

    /**
     * 获取外部action
     * 
     * @param id
     * @return
     */
    public IAction getExternalAction(String id) {
        return programForm.getExternalAction(id);
    }

    protected Control getControl() {
        return programForm.getCurProgramContentForm().getSqlTextViewer().getControl();
    }
}
