/*
 * Implements an Eclipse SQL editor part. The top of a vertical split holds three tool bars above a
 * source viewer, and the bottom holds a result tab folder. Statements run through SqlEngine via
 * ExecuteAction objects numbered 1 to 11. A session comes from connect or setSession, and execute
 * actions other than Stop open the connection dialog when none is connected. Each text change
 * queues a parse task on the shared SQLParseThread, whose SQLParseInfo callbacks clear or draw
 * error underlines and ruler marks on the UI thread. The package-visible executing flag is read by
 * isEditable, isDirty and each action's update, and a static list of open editors decides when the
 * parse thread closes.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.event.AbstractNotifiable;
import com.norrolix.common.gui.busy.BusyExecutor;
import com.norrolix.common.gui.custom.SplitComposite;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.highlight.TextViewerConfiguration;
import com.norrolix.common.gui.text.highlight.ToggleMarkHandler;
import com.norrolix.common.gui.util.FontFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.SpecialCopy;
import com.norrolix.common.sql.assistant.SQLAssistantUtil;
import com.norrolix.common.sql.assistant.parse.ClearAllErrorMarksFunc;
import com.norrolix.common.sql.assistant.parse.ErrorPositions;
import com.norrolix.common.sql.assistant.parse.ErrorPositions2;
import com.norrolix.common.sql.assistant.parse.SQLParseInfo;
import com.norrolix.common.sql.assistant.parse.SQLParseThread;
import com.norrolix.common.sql.assistant.parse.ShowErrorPositionFunc;
import com.norrolix.common.sql.assistant.prompt.config.QueryConfig;
import com.norrolix.common.sql.format.SQLFormatter;
import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.util.file.FileWatcher;
import com.norrolix.isql.command.OpenFileHandler;
import com.norrolix.isql.dao.IEtDao;
import com.norrolix.isql.dao.IParameterDao;
import com.norrolix.isql.dialog.FlashbackQueryDialog;
import com.norrolix.isql.editor.prompt.SQLContentAssistant;
import com.norrolix.isql.editor.prompt.SQLPromptProcessor;
import com.norrolix.isql.executor.IExecuteListener;
import com.norrolix.isql.executor.IMessageProcessor;
import com.norrolix.isql.executor.IResultProcessor;
import com.norrolix.isql.executor.ISpoolProcessor;
import com.norrolix.isql.executor.IStatusProcessor;
import com.norrolix.isql.executor.SpoolProcessor;
import com.norrolix.isql.model.AutoReplaceItem;
import com.norrolix.isql.model.Parameter;
import com.norrolix.isql.model.QueryShortcut;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.saveDirtyEditor.SaveDirtyUtils;
import com.norrolix.isql.saveDirtyEditor.listener.SaveDirtyEditorPartListener;
import com.norrolix.manager.command.location.EditorLoaction;
import com.norrolix.manager.command.location.FindLocationHandler;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dialog.SchemaChooseDialog;
import com.norrolix.manager.editor.location.IFindLocationPart;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.service.impl.ManagerService;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.action.ClearAction;
import com.norrolix.tool.command.PreferenceHandler;
import com.norrolix.tool.dialog.ConnectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.editor.sql.viewer.SQLDoubleClickStrategy;
import com.norrolix.tool.part.PartListener;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.view.EditorNavigator;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.UndoContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.TextEditorAction;
import org.eclipse.ui.texteditor.rulers.IColumnSupport;
import org.eclipse.ui.texteditor.rulers.RulerColumnDescriptor;
import org.eclipse.ui.texteditor.rulers.RulerColumnRegistry;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Extends TextEditor and also acts as the session provider and a find-location part. Each instance
 * registers itself in the static sqlEditors list when constructed and leaves it in dispose.
 * Widgets, processors, shell and resultTabFolder are only created in createPartControl, so they
 * are null before the part control exists.
 */
public class SqlEditor extends TextEditor implements ISaveablePart2, ISessionProvider, IFindLocationPart {
    /**
     * The editor id.
     */
    public final static String ID = "com.norrolix.isql.editor.SqlEditor";

    /**
     * Vertical split whose first control is the tool bar and viewer composite and whose second is
     * the result tab folder; its parent is the composite recoloured by setBackground.
     */
    private SplitComposite splitComposite;

    /**
     * Check tool item whose "status" data holds a Boolean kept in step with the et field by the
     * adapter from getEtSelectionAdapter; it starts as false.
     */
    private ToolItem etItem;

    /**
     * Read-only combo whose item 0 is the automatic commit label and item 1 the manual one; its
     * listener turns the chosen text back into the autoCommit flag.
     */
    private Combo autoCommitCombo;

    /**
     * Filled from the schema DAO in setSession; choosing an entry pushes the name into the
     * connected session through setSchema.
     */
    public Combo schemaCombo;

    /**
     * Created in createPartControl, so getAdapter checks it for null; other classes in the package
     * use it directly.
     */
    ResultTabFolder resultTabFolder;

    /**
     * The message, result and status processors are built in createPartControl right after the
     * result folder exists, because each is constructed with this editor.
     */
    private IResultProcessor resultProcessor;
    private IMessageProcessor messageProcessor;
    /**
     * Stays null unless the spool preference is on when the part is built or when the spool
     * preference later changes to on.
     */
    private ISpoolProcessor spoolProcessor;
    private IStatusProcessor statusProcessor;

    /**
     * Null until connect or setSession assigns it; dispose sets it back to null. Package visible
     * so collaborators in this package can read it directly.
     */
    Session session;
    /**
     * Holds the syntax-colouring configuration. It is connected to the document only while
     * colouring is enabled, and SqlSourceViewerConfiguration delegates its partitioning and
     * presentation methods to it in that case.
     */
    private TextViewerConfiguration sourceViewerConfigurationProxy;

    /**
     * Returned by getAdapter when the outline view asks for an IContentOutlinePage.
     */
    private SqlOutlinePage sqlOutlinePage = new SqlOutlinePage(this);

    private ClearAction clearAction;

    /**
     * These fields cache the platform text actions looked up in createActions; parseAction holds
     * the action registered under the PASTE id.
     */
    private IAction copyAction;
    private IAction selectAllAction;
    private IAction undoAction;
    private IAction parseAction;
    private IAction deleteAction;
    private IAction cutAction;
    private IAction findReplaceAction;

    private IAction expandAllAction;
    private IAction collapseAction;

    /**
     * Each ExecuteAction is told its role by the number passed in addToolBar: 1 execute, 2 bulk, 3
     * step, 4 script, 5 stop, 6 commit, 7 rollback, 8 plan, 9 flashback, 10 auto trace, 11 all
     * editors.
     */
    private ExecuteAction executeAllAction;
    private ExecuteAction executeBulkAction;
    private ExecuteAction executeStepAction;
    private ExecuteAction executeScriptAction;
    private ExecuteAction executeStopAction;
    private ExecuteAction executeCommitAction;
    private ExecuteAction executeRollbackAction;
    private ExecuteAction executePlanAction;
    private ExecuteAction executeFlashbackAction;
    /**
     * Static, so the last condition entered in the flashback dialog of any editor is the one every
     * editor returns from getFlashbackQueryContion.
     */
    private static String flashbackQueryContion;
    private ExecuteAction executeAutoTraceAction;
    private ExecuteAction executeAllEditorAction;

    /**
     * While true, isEditable returns false, isDirty returns true, only the stop action is enabled
     * and the tool bar combos and ET item are disabled by updateActions.
     */
    boolean executing;
    /**
     * Read by ExecuteAction.update: when not executing, commit and rollback are enabled exactly
     * when this is true.
     */
    boolean notCommit;
    private IAction formatAction;
    private IAction autoReplaceAction;
    private IAction lineCommentAction;
    private IAction addBlockCommentAction;
    private IAction removeBlockCommentAction;

    private IAction readOnlyAction;
    private IAction setCurrentSchemaAction;

    private MenuManager sqlScriptMenu;
    private MenuManager sqlAssistantMenu;
    private MenuManager specialCopyMenu;
    private MenuManager advancedMenu;
    private MenuManager foldingMenu;

    private Log log = LogFactory.getLog(SqlEditor.class);

    /**
     * Ruler decorator added at index 0 of the vertical ruler; error marks are added by 1-based
     * line number and all removed together in clearAllErrorMarks.
     */
    private SqlEditorRulerColumn sqlErrorRulerColumn;
    /**
     * The projection support handles projection in this viewer.
     */
    private ProjectionSupport projectionSupport;
    /**
     * Static registry of live editors shared by all instances. The constructor adds, dispose
     * removes, and an empty list after a removal closes SQLParseThread. Vector gives synchronized
     * access to the list.
     */
    private static Vector<SqlEditor> sqlEditors = new Vector<SqlEditor>();

    /**
     * keyPressed and modified work as a pair. Modify events that arrive while a key is down only
     * set modified, and keyReleased then queues one parse. Typing "abc" this way queues one parse
     * per release instead of parsing inside each modify event.
     */
    protected boolean keyPressed;
    protected boolean modified;

    /**
     * Created in createSourceViewer on the text widget; whether it marks occurrences follows the
     * toggle-mark preference.
     */
    protected ToggleMarkHandler toggleMarkHandler;

    /**
     * Captured from the parent in createPartControl; getShell returns this field, so it is null
     * before the part control is built.
     */
    private Shell shell;

    /**
     * Exposed as is by getOrgNeedParameterExecuteItemInfo, so callers read and change this same
     * map.
     */
    private Map<String, List<Parameter>> orgNeedParameterExecuteItemInfo = new HashMap<String, List<Parameter>>();

    private boolean isUseSameValueButton = true;

    /**
     * Only created for an existing input file. Focus gain asks it to check the file, and saves
     * update its last-modified time and existence flag.
     */
    private FileWatcher fileWatcher;

    /**
     * Assigned in SqlSourceViewerConfiguration.getContentAssistant when the viewer is configured.
     * setSession dereferences it, so setSession relies on the viewer having been configured first.
     */
    private QueryConfig queryConfig;

    /*  						系统配置 								*/

    private boolean autoCommit = IsqlPreference.isAutoCommit();

    /**
     * Holds one of the four LEVEL constants; the radio items of the auto-trace drop-down read it
     * to set their check and write it when chosen.
     */
    private String autoTraceLevel = LEVEL_INDEX;

    private boolean et;

    public static final String LEVEL_INDEX = "INDEX";

    public static final String LEVEL_NL = "NL";

    public static final String LEVEL_TRACE = "TRACE";

    public static final String LEVEL_TRACEONLY = "TRACEONLY";

    /**
     * Four localized suffixes wrapped in parentheses. Index 0 to 3 pairs with INDEX, NL, TRACE and
     * TRACEONLY when menu item labels are built.
     */
    public static String[] AUTOTRACE_INFOS = new String[4];

    static {
        // Runs once when the class loads, so the suffixes use the message bundle available at that
        // moment.
        AUTOTRACE_INFOS[0] =
                "(" + Messages.getMessage("isql.isql.dialog.auto_trace_dialog.label.auto_trace1_info") + ")";
        AUTOTRACE_INFOS[1] =
                "(" + Messages.getMessage("isql.isql.dialog.auto_trace_dialog.label.auto_trace2_info") + ")";
        AUTOTRACE_INFOS[2] =
                "(" + Messages.getMessage("isql.isql.dialog.auto_trace_dialog.label.auto_trace3_info") + ")";
        AUTOTRACE_INFOS[3] =
                "(" + Messages.getMessage("isql.isql.dialog.auto_trace_dialog.label.auto_trace4_info") + ")";

    }

    /**
     * Creates a new SQL editor.
     */
    public SqlEditor() {
        // Pairs with the removal in dispose; the size of this shared list decides when the
        // background parser is shut down.
        sqlEditors.add(this);
    }

    /**
     * After the normal notification, a change of dirty state, part name or title also refreshes
     * EditorNavigator so its list matches this editor.
     */
    @Override
    protected void firePropertyChange(int propertyId) {
        super.firePropertyChange(propertyId);
        if (propertyId == IEditorPart.PROP_DIRTY || propertyId == IWorkbenchPartConstants.PROP_PART_NAME
                || propertyId == PROP_TITLE) {
            EditorNavigator.refresh();
        }
    }

    /**
     * Retrieves the title tool tip, for display in views such as the Outline view.
     *
     * @return the title tool tip for this part.
     */
    @Override
    public String getTitleToolTip() {
        // Adds the localized executing suffix to the tool tip only while a run is in progress;
        // otherwise the inherited tool tip is returned unchanged.
        String toolTip = super.getTitleToolTip();
        if (!isExecuting()) { // 当前编辑器可编辑
            return toolTip;
        }
        return toolTip + " - " + Messages.getMessage("isql.editor.sql_editor.executing");
    }

    /**
     * Initializes the editor. Installs a SQL document model instead of the
     * default one.
     */
    protected void initializeEditor() {
        // super.initializeEditor runs first and the provider and configuration set here replace
        // its defaults. The proxy is built before the configuration because the configuration's
        // colouring methods delegate to it.
        super.initializeEditor();
        setDocumentProvider(new SqlDocumentProvider(this));
        sourceViewerConfigurationProxy = new TextViewerConfiguration();// 支持颜色设置时才会set文档内容
        setSourceViewerConfiguration(new SqlSourceViewerConfiguration(getPreferenceStore()));
    }

    /**
     * Links an SqlEditorInput back to this editor before the inherited input handling loads the
     * document. After that the annotation ruler column is hidden and the colouring partitioner is
     * connected or disconnected for the new document.
     */
    protected void doSetInput(IEditorInput input) throws CoreException {
        if (input instanceof SqlEditorInput) {
            ((SqlEditorInput) input).setEditor(this);
        }
        super.doSetInput(input);
        hideRulerColumn();
        setupDocumentPartitioner();
        getSite().getPage().addPartListener(new SaveDirtyEditorPartListener());
        // Only in single-session mode does activating this part refresh commit and rollback
        // enablement; the listener compares the activated part with this editor, so other parts
        // are ignored.
        if (!IsqlPreference.isMultiSession()) {
            // 单会话多编辑器情况下，切换编辑器时刷新提交/回滚按钮状态
            getSite().getPage().addPartListener(new PartListener() {

                @Override
                public void partActivated(IWorkbenchPart part) {
                    if (part == SqlEditor.this) {
                        handleAutoCommit();
                    }
                }
            });
        }
    }

    /**
     * 从内存掉电保护里恢复内容
     */
    private void restoreContent(SqlEditorInput input) {
        // Does nothing when the input has no snapshot path. A non-empty snapshot replaces the
        // widget text; the parse is queued even when the snapshot content is empty. Failures are
        // logged and the editor keeps its loaded text.
        String snapshot = input.getSnapshotFilePath();
        if (StringUtil.isNotEmpty(snapshot)) {
            try {
                String snapshotContent = SaveDirtyUtils.getSnapshotContent(input);
                if (StringUtil.isNotEmpty(snapshotContent)) {
                    StyledText textWidget = getSourceViewer().getTextWidget();
                    textWidget.setText(snapshotContent);
                }
                doPreCompile(); // 预解析初始化内容
            } catch (Exception e) {
                log.error(Messages.getMessage("isql.editor.sql_editor.failed_to_restore_snapshot", snapshot), e);
            }
        }
    }

    /**
     * Creates the tool bars, the SQL source viewer and the result area of this editor.
     *
     * @param parent
     * the SWT parent control for the editor
     */
    @Override
    public void createPartControl(Composite parent) {

        // Order matters: tool bars are added before the viewer so they fill the three grid columns
        // and the viewer row spans all three below them. The result folder and processors must
        // exist before initPreferences and handleActionState use them. The execute actions built
        // in addToolBar exist before super.createPartControl invokes createActions.
        shell = parent.getShell();
        splitComposite = new SplitComposite(parent, SWT.VERTICAL);
        splitComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite topComposite = new Composite(splitComposite, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        // Three columns, one per tool bar built in addToolBar, with no margins or spacing so the
        // bars sit flush.
        layout.numColumns = 3;
        layout.makeColumnsEqualWidth = false;
        topComposite.setLayout(layout);

        addToolBar(topComposite);

        Composite sqlViewerComp = new Composite(topComposite, SWT.BORDER);
        // Spans all three columns so the viewer sits under the tool bar row and takes the
        // remaining space.
        sqlViewerComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        sqlViewerComp.setLayout(new FillLayout());
        super.createPartControl(sqlViewerComp);

        resultTabFolder = new ResultTabFolder(splitComposite);
        resultTabFolder.setSqlEditor(this);

        // The editor half gets 0.7 of the height and the result folder the remaining 0.3.
        splitComposite.setDivideLocation(0.7);
        splitComposite.setFirstControl(topComposite);
        splitComposite.setSecondControl(resultTabFolder);
        messageProcessor = new MessageProcessor(this);
        resultProcessor = new ResultProcessor(this);
        statusProcessor = new StatusProcessor(this);
        // Spooling is attached to the message processor only when the preference is on at
        // creation; handlePreferenceStoreChanged covers a later switch-on.
        if (IsqlPreference.isSpool()) {
            spoolProcessor = new SpoolProcessor();
            messageProcessor.setSpoolProcessor(spoolProcessor);
        }
        if (getEditorInput() instanceof SqlEditorInput) {
            initFileWatcher(((SqlEditorInput) getEditorInput()).getFile());
        }
        hideRulerColumn();
        initPreferences();
        handleActionState();

        String partId = getEditorSite().getId();
        sqlScriptMenu = contributedMenu(Messages.getMessage("isql.editor.sql_editor.sql_script"), "SqlScriptMenu");

        // Rebuilt on each show because setRemoveAllWhenShown clears it first. Each "*.copy" file
        // in the special-copy directory becomes one item named after the file without its
        // extension, so "upper.copy" becomes "upper".
        specialCopyMenu =
                new MenuManager(Messages.getMessage("isql.editor.sql_editor.special_copy"), "SpecialCopyMenu");
        specialCopyMenu.setRemoveAllWhenShown(true);
        specialCopyMenu.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager manager) {
                // With no directory configured the menu is left empty after the clear, and
                // editorContextMenuAboutToShow also hides it when nothing is selected.
                if (StringUtil.isEmpty(Globals.SPECIAL_COPY_DIRECTORY)) {
                    return;
                }
                File file = new File(Globals.SPECIAL_COPY_DIRECTORY);
                if (file.exists() && file.isDirectory()) {
                    File[] copyFiles = file.listFiles(new FilenameFilter() {

                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".copy");
                        }
                    });
                    for (File copyFile : copyFiles) {
                        String actionName = copyFile.getName();
                        actionName = actionName.substring(0, actionName.length() - ".copy".length());
                        specialCopyMenu.add(new Action(actionName) {

                            public void run() {
                                // Pattern files longer than 1048576 bytes are refused before any
                                // reading.
                                if (copyFile.length() > 1048576) {
                                    SimpleMessageDialog.openError(getShell(),
                                            Messages.getMessage("isql.editor.sql_editor.special_copy_file_too_large"));
                                    return;
                                }
                                String sql = null;
                                try {
                                    // Reads the current selection of this editor, detects the
                                    // pattern file's encoding and uses that result as the index
                                    // into Encoding.javaname to choose the charset for reading the
                                    // pattern.
                                    sql = getSqlEditor().getSqlTextViewer().getTextWidget()
                                            .getSelectionText();
                                    EncodingDetector encodingDetector = new EncodingDetector();
                                    String pattern =
                                            FileUtil.readText(copyFile,
                                                    Encoding.javaname[encodingDetector.detectEncoding(copyFile)]);
                                    // SpecialCopy.copy applies the pattern to the selected SQL.
                                    // The result goes to the system clipboard as text, and the
                                    // Clipboard is disposed at once because SWT clipboards hold
                                    // native resources.
                                    String copyContent = SpecialCopy.copy(sql, pattern);
                                    Clipboard cb = new Clipboard(Display.getCurrent());
                                    TextTransfer textTransfer = TextTransfer.getInstance();
                                    cb.setContents(new Object[] {copyContent}, new Transfer[] {textTransfer});
                                    cb.dispose();

                                } catch (Throwable t) {
                                    SimpleMessageDialog.openError(getShell(),
                                            Messages.getMessage("isql.editor.sql_editor.special_copy_fail"), t);
                                    return;
                                }
                            }
                        });
                    }
                    specialCopyMenu.add(new Separator("additions"));
                }
            }
        });
        // Registering the sub-menu under the editor id plus ".EditorContext.SpecialCopyMenu" lets
        // plugin contributions target it through the "additions" separator.
        getEditorSite().registerContextMenu(partId + ".EditorContext." + "SpecialCopyMenu", specialCopyMenu,
                getSelectionProvider(), isEditorInputIncludedInContextMenu());

        // Rebuilt on every show: the listener adds the "additions" separator and lets
        // SqlEditorAdvancedMenuHandler add its actions. It is registered and shown in the context
        // menu only when the advanced-menu preference is on.
        advancedMenu = new MenuManager(Messages.getMessage("isql.editor.sql_editor.advanced"), "AdvancedMenu");
        advancedMenu.setRemoveAllWhenShown(true);
        final SqlEditorAdvancedMenuHandler advancedMenuHandler = new SqlEditorAdvancedMenuHandler(this);
        advancedMenu.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager manager) {
                advancedMenu.add(new Separator("additions"));
                advancedMenuHandler.addActionsForAdvancedMenu();
            }
        });
        if (IsqlPreference.isAdvancedMenuEnable()) {
            getEditorSite().registerContextMenu(partId + ".EditorContext." + "AdvancedMenu", advancedMenu,
                    getSelectionProvider(), isEditorInputIncludedInContextMenu());
        }
        sqlAssistantMenu = contributedMenu(Messages.getMessage("isql.editor.sql_editor.sql_assistant"), "SQLAssistantMenu");

        // Double-clicking the ruler selects the whole clicked line. getLine excludes the
        // delimiter, so the selection stops before the line break. A line number of -1 means no
        // recent ruler activity and is ignored.
        getVerticalRuler().getControl().addMouseListener(new MouseAdapter() {

            public void mouseDoubleClick(MouseEvent e) {
                int lineNumber = getVerticalRuler().getLineOfLastMouseButtonActivity();
                if (lineNumber == -1) {
                    return;
                }
                StyledText sourceText = ((SourceViewer) getSourceViewer()).getTextWidget();
                StyleRange srange = new StyleRange();
                srange.start = sourceText.getOffsetAtLine(lineNumber);
                srange.length = sourceText.getLine(lineNumber).length();
                getSourceViewer().setSelectedRange(srange.start, srange.length);
            }
        });

        // Index 0 places the error column first among the ruler decorators.
        sqlErrorRulerColumn = new SqlEditorRulerColumn();
        ((CompositeRuler) getVerticalRuler()).addDecorator(0, sqlErrorRulerColumn);

        // Casts without a check, so this path requires the input to be an SqlEditorInput, unlike
        // the guarded instanceof test used for the file watcher above.
        restoreContent((SqlEditorInput) getEditorInput());

        doPreCompile();
        // Projection support must be installed before the viewer can fold. The TOGGLE operation
        // runs first, then the folding preference decides whether projection stays enabled.
        ProjectionViewer projectionViewer = (ProjectionViewer) getSourceViewer();
        projectionSupport = new ProjectionSupport(projectionViewer, getAnnotationAccess(), getSharedColors());
        projectionSupport.install();

        projectionViewer.doOperation(ProjectionViewer.TOGGLE);
        if (IsqlPreference.isFoldingMenuEnable()) {
            projectionViewer.enableProjection();
        } else {
            projectionViewer.disableProjection();
        }
    }

    @SuppressWarnings("restriction")
    private void addToolBar(Composite parent) {
        // The tool bar height hint is 23 pixels when SystemUtil.getOS returns 1 and 36 pixels for
        // any other value.
        int heightHint = 0;
        if (1 == SystemUtil.getOS()) {
            heightHint = 23;
        } else {
            heightHint = 36;
        }

        // The number passed to each ExecuteAction selects its id, label, icons and run behaviour;
        // see the type list on the field declarations.
        executeAllAction = new ExecuteAction(this, 1);
        executeBulkAction = new ExecuteAction(this, 2);
        executeStepAction = new ExecuteAction(this, 3);
        executeScriptAction = new ExecuteAction(this, 4);
        executeStopAction = new ExecuteAction(this, 5);
        executeCommitAction = new ExecuteAction(this, 6);
        executeRollbackAction = new ExecuteAction(this, 7);
        executePlanAction = new ExecuteAction(this, 8);
        executeFlashbackAction = new ExecuteAction(this, 9);
        executeAutoTraceAction = new ExecuteAction(this, 10);
        executeAllEditorAction = new ExecuteAction(this, 11);

        /*  执行按钮									    				*/
        ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT | SWT.RIGHT | SWT.NO_BACKGROUND);
        // First tool bar, in grid column one: execute, bulk, step, script and stop, followed by
        // the ET check item between two 10-pixel separators.
        ToolBar toolBar = toolBarManager.createControl(parent);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.CENTER;
        gridData.heightHint = heightHint;
        toolBar.setLayoutData(gridData);

        toolBarManager.add(executeAllAction);
        toolBarManager.add(executeBulkAction);
        toolBarManager.add(executeStepAction);
        toolBarManager.add(executeScriptAction);
        toolBarManager.add(executeStopAction);
        toolBarManager.update(true);
        toolBarManager.add(new Separator());

        /*  增强诊断			    							            	*/
        ToolItem separator10 = new ToolItem(toolBar, SWT.SEPARATOR);
        separator10.setWidth(10);

        // 增加跟踪功能
        etItem = new ToolItem(toolBar, SWT.CHECK);
        // The ET item starts switched off: status false, switch-on tool tip and the off icon.
        etItem.setData("status", false);
        etItem.setToolTipText(Messages.getMessage("isql.editor.sql_editor.et.switch_on"));
        etItem.setImage(ImageFactory.getImage(Images.ET_OFF));
        etItem.addSelectionListener(getEtSelectionAdapter());

        ToolItem separator11 = new ToolItem(toolBar, SWT.SEPARATOR);
        separator11.setWidth(10);

        /*  事务	     										    */
        ToolBarManager toolBarManager2 = new ToolBarManager(SWT.FLAT | SWT.NO_BACKGROUND);
        // Second tool bar, in column two: commit, rollback, the plan action and the auto-commit
        // combo.
        ToolBar toolBar2 = toolBarManager2.createControl(parent);
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.CENTER;
        gridData.heightHint = heightHint;
        toolBar2.setLayoutData(gridData);

        toolBarManager2.add(executeCommitAction);
        toolBarManager2.add(executeRollbackAction);
        toolBarManager2.update(true);

        toolBarManager2.add(new Separator());

        toolBarManager2.add(executePlanAction);

        Menu autoTraceMenu = new Menu(toolBar.getShell(), SWT.POP_UP);
        MenuItem indexItem = new MenuItem(autoTraceMenu, SWT.RADIO);
        indexItem.setText("INDEX" + AUTOTRACE_INFOS[0]);
        indexItem.setData("INDEX");
        MenuItem nlItem = new MenuItem(autoTraceMenu, SWT.RADIO);
        nlItem.setText("NL" + AUTOTRACE_INFOS[1]);
        nlItem.setData("NL");
        MenuItem traceItem = new MenuItem(autoTraceMenu, SWT.RADIO);
        traceItem.setText("TRACE" + AUTOTRACE_INFOS[2]);
        traceItem.setData("TRACE");
        MenuItem traceonlyItem = new MenuItem(autoTraceMenu, SWT.RADIO);
        traceonlyItem.setText("TRACEONLY" + AUTOTRACE_INFOS[3]);
        traceonlyItem.setData("TRACEONLY");

        ToolItem separator2 = new ToolItem(toolBar2, SWT.SEPARATOR);
        // The combo is hosted in a separator tool item. Its width is 12 average character widths
        // plus 10 pixels, so a 7-pixel average width gives 94 pixels. The GC is disposed right
        // after measuring.
        autoCommitCombo = new Combo(toolBar2, SWT.READ_ONLY);
        autoCommitCombo.setItems(Messages.getMessage("isql.editor.sql_editor.auto_commit"),
                Messages.getMessage("isql.editor.sql_editor.manu_commit"));
        autoCommitCombo.select(autoCommit ? 0 : 1);
        // Compares the chosen text with the localized automatic label; any other text, the manual
        // label, sets autoCommit to false.
        autoCommitCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                setAutoCommit(StringUtil.equals(autoCommitCombo.getText(),
                        Messages.getMessage("isql.editor.sql_editor.auto_commit")));
            }
        });
        GC gc = new GC(autoCommitCombo);
        separator2.setWidth(gc.getFontMetrics().getAverageCharWidth() * 12 + 10);
        gc.dispose();
        separator2.setControl(autoCommitCombo);

        ToolItem separator9 = new ToolItem(toolBar2, SWT.SEPARATOR);
        separator9.setWidth(10);

        toolBar2.pack();
        toolBar2.update();

        /*  扩展	     										    */
        ToolBarManager toolBarManager3 = new ToolBarManager(SWT.FLAT | SWT.RIGHT | SWT.NO_BACKGROUND);
        // Third tool bar, in column three: auto trace, plan, flashback and all-editors actions,
        // then the schema combo. The plan action is added here and on the second bar, so both
        // buttons follow the same action's state.
        ToolBar toolBar3 = toolBarManager3.createControl(parent);
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.CENTER;
        gridData.heightHint = heightHint;
        toolBar3.setLayoutData(gridData);

        toolBarManager3.add(executeAutoTraceAction);
        toolBarManager3.add(executePlanAction);

        toolBarManager3.add(executeFlashbackAction);
        toolBarManager3.add(executeAllEditorAction);
        toolBarManager3.update(true);

        ToolItem separator3 = new ToolItem(toolBar3, SWT.SEPARATOR);
        separator3.setWidth(10);

        /*  模式	     										    */
        ToolItem separator4 = new ToolItem(toolBar3, SWT.SEPARATOR);
        // Shows up to 10 entries when dropped down and is sized to 18 average character widths
        // plus 10 pixels.
        schemaCombo = new Combo(toolBar3, SWT.READ_ONLY);
        schemaCombo.setVisibleItemCount(10);
        schemaCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                schemaCombo
                        .setToolTipText(Messages.getMessage("isql.editor.sql_editor.current_schema", schemaCombo.getText()));
                // Without a connected session only the tool tip changes. With one, the schema is
                // applied to the session and the action bar contributor is given this editor again
                // so it refreshes its state.
                if ((session != null) && (session.getConnection() != null)) {
                    session.setSchema(schemaCombo.getText());
                } else {
                    return;
                }
                getEditorSite().getActionBarContributor().setActiveEditor(SqlEditor.this);
            }
        });
        gc = new GC(schemaCombo);
        separator4.setWidth(gc.getFontMetrics().getAverageCharWidth() * 18 + 10);
        gc.dispose();
        separator4.setControl(schemaCombo);

        toolBar3.pack();
        toolBar3.update();
    }

    /**
     * The returned adapter drives the ET toggle. It refuses while actions are blocked, connects
     * through the dialog if needed and makes this editor's session current for the DAO. It then
     * flips the status between enableSqlExecMonitor and resetSqlExecMonitor, keeping et, the
     * status data, tool tip and icon in step. A cancelled connection unchecks the item again.
     */
    private SelectionAdapter getEtSelectionAdapter() {
        return new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!actionValid) {
                    SimpleMessageDialog.openInformation(getShell(),
                            Messages.getMessage("isql.editor.sql_editor.getting_resultset_operate_need_stop_it"));
                    return;
                }
                if (((getSession() != null) && getSession().isConnect()) || connect()) {
                    // etItem is a ToolItem, so for its own events this MenuItem test is false and
                    // the toggle always proceeds.
                    if ((e.getSource() instanceof MenuItem) && ((MenuItem) e.getSource()).getSelection()) {
                        return;
                    }
                    SessionContext.setCurrentSession(session);
                    Boolean status = (Boolean) etItem.getData("status");
                    if (status) {
                        IEtDao etDao = DaoFactory.getDao(IEtDao.class);
                        etDao.resetSqlExecMonitor();
                        setEt(false);
                        etItem.setData("status", false);
                        etItem.setToolTipText(Messages.getMessage("isql.editor.sql_editor.et.switch_on"));
                        etItem.setImage(ImageFactory.getImage(Images.ET_OFF));

                    } else {
                        IEtDao etDao = DaoFactory.getDao(IEtDao.class);
                        etDao.enableSqlExecMonitor();
                        setEt(true);
                        etItem.setData("status", true);
                        etItem.setToolTipText(Messages.getMessage("isql.editor.sql_editor.et.switch_off"));
                        etItem.setImage(ImageFactory.getImage(Images.ET_ON));
                    }
                } else {
                    etItem.setSelection(false);
                }
            }
        };
    }

    /**
     * A sub-menu of the editor's context menu holding what plugin.xml contributes to
     * popup:&lt;editor id&gt;.EditorContext.&lt;id&gt;, made anew at each opening (a sub-menu registered as a
     * context menu of its own keeps its contributed items only until it first closes).
     */
    private MenuManager contributedMenu(String text, String id) {
        // The listener releases the contributions from the previous opening before repopulating,
        // so items do not pile up on each show. With editor id "E" and id "SqlScriptMenu" the
        // location is "popup:E.EditorContext.SqlScriptMenu".
        String location = "popup:" + getEditorSite().getId() + ".EditorContext." + id;
        MenuManager menu = new MenuManager(text, id);
        menu.setRemoveAllWhenShown(true);
        menu.addMenuListener(manager -> {
            IMenuService menuService = getSite().getService(IMenuService.class);
            menuService.releaseContributions(menu);
            menu.add(new Separator("additions"));
            menuService.populateContributionManager(menu, location);
        });
        return menu;
    }

    /**
     * Replaces any earlier watcher, which is how save-as moves watching to the new file; null or
     * missing files leave the current watcher untouched.
     */
    private void initFileWatcher(File file) {
        if ((file != null) && file.exists()) {
            fileWatcher = new SqlEditorFileWatcher(file, this);
        }
    }

    /**
     * Called when the pre-compile preference changes: turning it on parses the current text at
     * once, and turning it off removes all existing error marks.
     */
    public void resetPreCompileEnable(boolean enable) {
        if (enable) {
            doPreCompile();
        } else {
            clearAllErrorMarks();
        }
    }

    /**
     * Queues a snapshot of the current text with the session's case sensitivity; the parse thread
     * reports back through the callbacks in getSQLParseInfo.
     */
    private void doPreCompile() {
        if (!IsqlPreference.isPreCompileEnable()) {
            return;
        }
        SQLParseThread.getInstance().addTask(getSQLParseInfo(), ManagerService.isCaseSensitive(session));
    }

    /**
     * Posted with asyncExec because the parse thread invokes it off the UI thread. Ruler marks are
     * removed, then only style ranges with the error underline are rewritten without it, so
     * colouring ranges stay intact.
     */
    private void clearAllErrorMarks() {
        getShell().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                StyledText sourceText = ((SourceViewer) getSourceViewer()).getTextWidget();
                sqlErrorRulerColumn.removeAllErrorMarks();
                StyleRange[] sranges = sourceText.getStyleRanges();
                if ((sranges != null) && (sranges.length > 0)) {
                    for (StyleRange styleRange : sranges) {
                        if (styleRange.underline && (styleRange.underlineStyle == SWT.UNDERLINE_ERROR)) {
                            styleRange.underline = false;
                            styleRange.underlineColor = null;
                            styleRange.underlineStyle = SWT.NONE;
                            sourceText.setStyleRanges(styleRange.start, styleRange.length,
                                    new int[] {styleRange.start, styleRange.length}, new StyleRange[] {styleRange});
                        }
                    }
                }
            }
        });
    }

    /**
     * Overrides method from <code>AbstractTextEditor</code>.
     * <p>
     * Creates a <code>SqlTextViewer</code> to be used as this editor's main control element after <code>createPartControl</code> has been called.
     * The source viewer is configured based on the state/settings of the SQL text formatter.
     *
     * @see TextEditor#createPartControl(Composite)
     */
    protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {

        // The annotation access and overview ruler fields are filled here because the viewer below
        // is constructed with getOverviewRuler.
        fAnnotationAccess = createAnnotationAccess();
        fOverviewRuler = createOverviewRuler(getSharedColors());

        SqlTextViewer textViewer = new SqlTextViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles);

        final StyledText styledText = textViewer.getTextWidget();
        // 编辑区域拖放
        final DropTarget styledTextDropTarget = new DropTarget(styledText, DND.DROP_MOVE);
        styledTextDropTarget.setTransfer(new Transfer[] {TextTransfer.getInstance()});
        styledTextDropTarget.addDropListener(new DropTargetAdapter() {

            public void drop(DropTargetEvent event) {
                styledText.append((String) event.data);
            }

        });

        styledText.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                keyPressed = true;
                // Shift+Alt plus a digit inserts the stored query shortcut for that digit at the
                // caret, selects it and runs executeAllAction. Shift+Alt+3 looks up key 3. An
                // empty or missing entry does nothing.
                if ((e.stateMask == (SWT.SHIFT | SWT.ALT)) && (e.keyCode <= '9') && (e.keyCode >= '0')) {
                    String shortcuttext = QueryShortcut.queryShortcutMap.get(e.keyCode - '0');
                    if (shortcuttext == null || StringUtil.isEmpty(shortcuttext)) {
                        return;
                    }
                    int caretOffset = styledText.getCaretOffset();
                    styledText.setSelection(caretOffset, caretOffset);
                    styledText.insert(shortcuttext);
                    styledText.setSelection(caretOffset, caretOffset + shortcuttext.length());
                    executeAllAction.run();
                }
            }

            // Releasing the key queues a single parse when text changed while it was held.
            // Otherwise Ctrl, Alt, Ctrl+Shift or Ctrl+Alt chords also trigger a parse.
            @Override
            public void keyReleased(KeyEvent e) {
                keyPressed = false;
                if (modified) {
                    doPreCompile();
                    modified = false;
                } else if ((e.stateMask == (SWT.CONTROL)) || (e.stateMask == SWT.ALT)
                        || (e.stateMask == (SWT.CONTROL | SWT.SHIFT)) || (e.stateMask == (SWT.CONTROL | SWT.ALT))) {
                    doPreCompile();
                }
            }
        });

        // Changes that arrive while no key is down, such as drops, menu pastes or setText, parse
        // immediately when pre-compile is on. With pre-compile off, the prompt cache is filled
        // once, only while its last update time is still 0.
        styledText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                if (keyPressed) {
                    modified = true;
                } else {
                    if (IsqlPreference.isPreCompileEnable()) {
                        SQLParseThread.getInstance().addTask(getSQLParseInfo(),
                                ManagerService.isCaseSensitive(session));
                    } else {
                        if (IsqlPreference.getPromptConfig().isEnable() && SQLAssistantUtil.getLastPromptsUpdateTime(getSession()) == 0) {
                            SQLAssistantUtil.updatePromptCache(getSession());
                        }
                    }
                }
            }
        });

        // The handler starts in the mode given by the toggle-mark-occurrences preference.
        toggleMarkHandler = new ToggleMarkHandler(styledText);
        toggleMarkHandler.addListeners(IsqlPreference.isToggleMarkOccurrences());

        // ensure decoration support has been created and configured.
        getSourceViewerDecorationSupport(textViewer);

        return textViewer;
    }

    /**
     * Creates the actions for this editor.
     * <p>
     * Overrides method from <code>AbstractTextEditor</code>. Creates the editing, execution and folding actions
     * and registers them with the editor.
     * </p>
     */
    protected void createActions() {
        // super.createActions runs first so getAction can return the platform actions cached
        // below. The execute actions registered here must already exist, which addToolBar ensures
        // by running before super.createPartControl.
        super.createActions();
        clearAction = new ClearAction();
        copyAction = getAction(ITextEditorActionConstants.COPY);
        selectAllAction = getAction(ITextEditorActionConstants.SELECT_ALL);
        undoAction = getAction(ITextEditorActionConstants.UNDO);
        parseAction = getAction(ITextEditorActionConstants.PASTE);
        cutAction = getAction(ITextEditorActionConstants.CUT);
        deleteAction = getAction(ITextEditorActionConstants.DELETE);
        findReplaceAction = getAction(ITextEditorActionConstants.FIND);

        readOnlyAction = new ReadOnlyAction();
        setCurrentSchemaAction = new SetCurrentSchemaAction();

        formatAction = new FormatAction();
        autoReplaceAction = new AutoReplaceAction();
        lineCommentAction = new LineCommentAction();
        addBlockCommentAction = new AddBlockCommentAction();
        removeBlockCommentAction = new RemoveBlockCommentAction();

        expandAllAction = new ExpandAllAction();
        setAction(expandAllAction.getId(), expandAllAction);
        collapseAction = new CollapseAllAction();
        setAction(collapseAction.getId(), collapseAction);

        setAction(clearAction.getId(), clearAction);

        setAction(formatAction.getId(), formatAction);
        setAction(autoReplaceAction.getId(), autoReplaceAction);
        setAction(lineCommentAction.getId(), lineCommentAction);
        setAction(addBlockCommentAction.getId(), addBlockCommentAction);
        setAction(removeBlockCommentAction.getId(), removeBlockCommentAction);

        setAction(executeAllAction.getId(), executeAllAction);
        setAction(executeBulkAction.getId(), executeBulkAction);
        setAction(executeStepAction.getId(), executeStepAction);
        setAction(executeScriptAction.getId(), executeScriptAction);
        setAction(executeStopAction.getId(), executeStopAction);
        setAction(executeCommitAction.getId(), executeCommitAction);
        setAction(executeRollbackAction.getId(), executeRollbackAction);
        setAction(executePlanAction.getId(), executePlanAction);
        setAction(executeFlashbackAction.getId(), executeFlashbackAction);
        setAction(executeAutoTraceAction.getId(), executeAutoTraceAction);
        setAction(executeAllEditorAction.getId(), executeAllEditorAction);

        // The location back and forward actions come from FindLocationHandler and are registered
        // under their command ids so key bindings reach them in this editor.
        setAction("com.norrolix.manager.command.location.back",
                FindLocationHandler.getAction("com.norrolix.manager.command.location.back"));
        setAction("com.norrolix.manager.command.location.forward",
                FindLocationHandler.getAction("com.norrolix.manager.command.location.forward"));

        // State-dependent actions are refreshed by updateStateDependentActions. Content-dependent
        // ones are refreshed on document changes and selection-dependent ones on selection
        // changes, which is how each IUpdate.update gets called.
        markAsStateDependentAction(executeAllAction.getId(), true);
        markAsStateDependentAction(executeBulkAction.getId(), true);
        markAsStateDependentAction(executeStepAction.getId(), true);
        markAsStateDependentAction(executePlanAction.getId(), true);
        markAsStateDependentAction(executeFlashbackAction.getId(), true);
        markAsStateDependentAction(executeAutoTraceAction.getId(), true);
        markAsStateDependentAction(executeAllEditorAction.getId(), true);

        markAsContentDependentAction(executeAllAction.getId(), true);
        markAsContentDependentAction(executeBulkAction.getId(), true);
        markAsContentDependentAction(executeStepAction.getId(), true);
        markAsContentDependentAction(executePlanAction.getId(), true);
        markAsContentDependentAction(executeFlashbackAction.getId(), true);
        markAsContentDependentAction(executeAutoTraceAction.getId(), true);
        markAsContentDependentAction(executeAllEditorAction.getId(), true);
        markAsContentDependentAction(ITextEditorActionConstants.DELETE, true);
        markAsContentDependentAction(ITextEditorActionConstants.SELECT_ALL, true);
        markAsContentDependentAction("com.norrolix.manager.command.location.back", true);
        markAsContentDependentAction("com.norrolix.manager.command.location.forward", true);
        markAsContentDependentAction(formatAction.getId(), true);
        markAsContentDependentAction(autoReplaceAction.getId(), true);
        markAsContentDependentAction(addBlockCommentAction.getId(), true);
        markAsContentDependentAction(removeBlockCommentAction.getId(), true);

        markAsSelectionDependentAction(addBlockCommentAction.getId(), true);
        markAsStateDependentAction(formatAction.getId(), true);
        markAsStateDependentAction(autoReplaceAction.getId(), true);
        markAsStateDependentAction(lineCommentAction.getId(), true);
        markAsStateDependentAction(addBlockCommentAction.getId(), true);
        markAsStateDependentAction(removeBlockCommentAction.getId(), true);
        markAsStateDependentAction(ITextEditorActionConstants.UNDO, true);
        markAsStateDependentAction(ITextEditorActionConstants.REDO, true);
    }

    /**
     * Hides the standard annotations ruler column whenever it is visible; doSetInput and
     * createPartControl both call this so the column stays hidden after an input change.
     */
    protected void hideRulerColumn() {
        IColumnSupport columnSupport = (IColumnSupport) getAdapter(IColumnSupport.class);
        RulerColumnDescriptor columnDescriptor =
                RulerColumnRegistry.getDefault().getColumnDescriptor("org.eclipse.ui.editors.columns.annotations");
        if (columnSupport.isColumnVisible(columnDescriptor)) {
            columnSupport.setColumnVisible(columnDescriptor, false);
        }
    }

    /**
     * Returns whether the overview ruler should be visible. SQL Editor is not support.
     *
     * @return <code>false</code> if the overview ruler should be hidden
     */
    protected boolean isOverviewRulerVisible() {
        return false;
    }

    /**
     * Read-only for the whole run, regardless of the inherited editability.
     */
    public boolean isEditable() {
        if (executing) {
            return false;
        } else {
            return super.isEditable();
        }
    }

    public boolean isExecuting() {
        return executing;
    }

    /**
     * Removes the quick-diff toggle. When folding is enabled, a fresh folding sub-menu with
     * expand-all and collapse-all is appended to the "rulers" group on each show.
     */
    protected void rulerContextMenuAboutToShow(IMenuManager menu) {

        super.rulerContextMenuAboutToShow(menu);
        menu.remove("QuickDiff.Toggle");
        if (IsqlPreference.isFoldingMenuEnable()) {
            foldingMenu = new MenuManager(Messages.getMessage("isql.editor.sql_editor.folding"), "FoldingMenu");
            foldingMenu.setRemoveAllWhenShown(false);
            foldingMenu.add(new Separator("additions"));
            foldingMenu.add(expandAllAction);
            foldingMenu.add(collapseAction);
            menu.appendToGroup("rulers", foldingMenu);
        }
    }

    /**
     * Iterates the array returned by getItems, so items can be removed inside the loop. Shift left
     * and right are dropped, and so is any sub-menu holding a "Show In" entry. The platform
     * preferences item is replaced by one that opens this editor's three preference pages, and an
     * ExecutionException from that is ignored.
     */
    protected void editorContextMenuAboutToShow(IMenuManager menu) {
        super.editorContextMenuAboutToShow(menu);

        IContributionItem[] items = menu.getItems();
        for (IContributionItem item : items) {
            if ("ShiftLeft".equals(item.getId())) {
                menu.remove(item);
            }
            if ("ShiftRight".equals(item.getId())) {
                menu.remove(item);
            }
            if (item instanceof MenuManager) {
                IContributionItem[] subItems = ((MenuManager) item).getItems();
                if (subItems != null) {
                    for (IContributionItem subItem : subItems) {
                        if (ContributionItemFactory.VIEWS_SHOW_IN.getId().equals(subItem.getId())) {
                            menu.remove(item);
                            break;
                        }
                    }
                }
            }

            if ("Preferences.ContextAction".equals(item.getId())) {
                // 重写编辑菜单的首选项菜单
                menu.remove(item);
                menu.add(new ActionBase(Messages.getMessage("isql.editor.sql_editor.preferences")) {

                    @Override
                    public void run() {
                        String[] preferencePageArray = collectContextMenuPreferencePages();
                        if ((preferencePageArray != null) && (preferencePageArray.length > 0)) {
                            try {
                                PreferenceHandler.execute(preferencePageArray);
                            } catch (ExecutionException e) {
                            }
                        }
                    }
                });
            }
        }

        menu.appendToGroup("group.edit", clearAction);
        menu.appendToGroup("group.edit", new Separator());
        menu.appendToGroup("group.edit", findReplaceAction);
        menu.appendToGroup("group.edit", new Separator());

        // Read-only and set-schema are offered only with a connected session and no run in
        // progress; the read-only check mark mirrors Connection.isReadOnly of the live connection.
        readOnlyAction.setEnabled((session != null) && session.isConnect() && !isExecuting());
        if (readOnlyAction.isEnabled()) {
            MiscUtil.execute(() -> readOnlyAction.setChecked(session.getConnection().isReadOnly()));
        }

        menu.appendToGroup("group.edit", readOnlyAction);
        menu.appendToGroup("group.edit", new Separator());

        setCurrentSchemaAction.setEnabled(readOnlyAction.isEnabled());
        menu.appendToGroup("group.edit", setCurrentSchemaAction);
        menu.appendToGroup("group.edit", new Separator());

        menu.appendToGroup("group.edit", sqlScriptMenu);
        menu.appendToGroup("group.edit", sqlAssistantMenu);
        menu.appendToGroup("group.edit", new Separator());

        menu.appendToGroup("group.edit", specialCopyMenu);

        SqlTextViewer sqlTextViewer = getSqlTextViewer();
        // Special copy works on the selected text, so its sub-menu is hidden when nothing is
        // selected.
        if (StringUtil.isEmpty(sqlTextViewer.getTextWidget().getSelectionText())) {
            specialCopyMenu.setVisible(false);
        } else {
            specialCopyMenu.setVisible(true);
        }

        menu.appendToGroup("group.edit", new Separator());

        if (IsqlPreference.isAdvancedMenuEnable()) {
            menu.appendToGroup("group.edit", advancedMenu);
        }
    }

    /**
     * 对源码的颜色分区进行设置。
     */
    private void setupDocumentPartitioner() {
        // Connects the colouring partitioner only for a concrete Document; any other IDocument
        // implementation is left as it is.
        IDocument document = getDocument();
        if (document instanceof Document) {
            if (IsqlPreference.isUseSyntaxColoring()) {
                sourceViewerConfigurationProxy.connect((Document) document);
            } else {
                sourceViewerConfigurationProxy.disconnect((Document) document);
            }
        }
    }

    /**
     * Applies the colouring preferences and repaints when colouring is enabled. It also sets the
     * message widget's font and maximum size from the text font and preference.
     */
    private void initPreferences() {
        if (IsqlPreference.isUseSyntaxColoring()) {
            IsqlPreference.processSyntaxColoring(getPreferenceStore(), sourceViewerConfigurationProxy);
            ((SqlTextViewer) getSourceViewer()).invalidateTextPresentation();
        }

        resultTabFolder.getMessageTextWidget().setFont(JFaceResources.getTextFont());
        resultTabFolder.getMessageTextWidget().setMaxSize(IsqlPreference.getMessageMaxSize());
        FontFactory.getFont("org.eclipse.ui.workbench.texteditor.blockSelectionModeFont", JFaceResources.getTextFont().getFontData());
    }

    /**
     * Handles a property change event describing a change of the editor's
     * preference store and updates the preference related editor properties.
     *
     * @param event the property change event
     */
    protected void handlePreferenceStoreChanged(PropertyChangeEvent event) {

        // Several properties are handled here and return early, so they never reach
        // handleAutoCommit or the inherited handler. Any other property, for example
        // "isql.editor.foldingMenu", falls through to both.
        String property = event.getProperty();
        Object newValue = event.getNewValue();

        if (property.equals(JFaceResources.TEXT_FONT)) {
            resultTabFolder.getMessageTextWidget().setFont(JFaceResources.getTextFont());
            return;
        }

        if (property.equals("isql.message.text.maxSize")) {
            resultTabFolder.getMessageTextWidget().setMaxSize(IsqlPreference.getMessageMaxSize());
            return;
        }

        // Switching spooling on attaches a new SpoolProcessor; switching it off leaves the
        // existing one attached.
        if (property.equals("isql.spool.enable")) {
            if (IsqlPreference.isSpool()) {
                spoolProcessor = new SpoolProcessor();
                messageProcessor.setSpoolProcessor(spoolProcessor);
            }
            return;
        }

        // The viewer is unconfigured and configured again because SqlSourceViewerConfiguration
        // checks the colouring preference when configured. This is how the partitioning and
        // presentation reconciler switch over.
        if (property.equals("isql.editor.syntax.coloring")) {
            setupDocumentPartitioner();

            // re-setup source viewer configuration
            SourceViewer sourceViewer = (SourceViewer) getSqlTextViewer();
            // The viewer is unconfigured, then reconfigured; the configuration itself follows the
            // coloring preference.
            sourceViewer.unconfigure();
            sourceViewer.configure(getSourceViewerConfiguration());
            sourceViewer.refresh();
            sourceViewer.invalidateTextPresentation();
            return;
        }

        // Other colouring properties only reapply the colour settings to the proxy and repaint,
        // and only while colouring is on.
        if (IsqlPreference.isSyntaxColoringProperty(property)) {
            if (IsqlPreference.isUseSyntaxColoring()) {
                IsqlPreference.processSyntaxColoring(getPreferenceStore(), sourceViewerConfigurationProxy);
                ((SqlTextViewer) getSourceViewer()).invalidateTextPresentation();
            }
            return;
        }

        if (property.equals("isql.editor.foldingMenu")) {
            doEnableFolding();
        }

        handleAutoCommit();

        super.handlePreferenceStoreChanged(event);
    }

    /**
     * 根据会话事务是否活动来处理提交/回滚按钮的可用性
     */
    private void handleAutoCommit() {
        // Commit and rollback are enabled exactly when the session reports an active transaction;
        // a null session disables both.
        if ((session != null) && session.isTransactionActive()) {
            executeCommitAction.setEnabled(true);
            executeRollbackAction.setEnabled(true);
        } else {
            executeCommitAction.setEnabled(false);
            executeRollbackAction.setEnabled(false);
        }
    }

    public SqlEditor getSqlEditor() {
        return this;
    }

    /**
     * @return the orgNeedParameterExecuteItemInfo
     */
    public Map<String, List<Parameter>> getOrgNeedParameterExecuteItemInfo() {
        return orgNeedParameterExecuteItemInfo;
    }

    /**
     * Focus loss records the enabled state of each TextEditorAction in the superclass's fActions
     * map, read by reflection, and disables it. Focus gain re-registers those actions with the
     * recorded states and then refreshes all dependent actions. The result folder installs its own
     * focus handling afterwards.
     */
    private void handleActionState() {
        final SqlTextViewer textViewer = getSqlTextViewer();
        textViewer.getTextWidget().addFocusListener(new FocusAdapter() {

            private SqlEditor sqlEditor = getSqlEditor();
            private Map<IAction, Boolean> textEditorActionStateMap = new HashMap<IAction, Boolean>();

            public void focusGained(FocusEvent e) {
                // Focus gain is when the file on disk is rechecked, and the find/replace target is
                // switched back to the editor.
                if (fileWatcher != null) {
                    fileWatcher.check();
                }
                changeFindReplaceTarget();
                IAction action = null;
                for (Map.Entry<IAction, Boolean> entry : textEditorActionStateMap.entrySet()) {
                    action = entry.getKey();
                    sqlEditor.setAction(action.getId(), action);
                    action.setEnabled((entry.getValue()));
                }

                sqlEditor.updateStateDependentActions();
                sqlEditor.updateSelectionDependentActions();
                sqlEditor.updateContentDependentActions();
            }

            // Recording and restoring the states lets the same keyboard shortcuts act in the
            // result area while the SQL text is unfocused. The current location is pushed to the
            // back/forward history, and failures there are ignored.
            public void focusLost(FocusEvent e) {
                // 失去焦点时记录文本编辑Action的状态并禁用它们
                Map fActions = (Map) ReflectUtil.getFieldValue(sqlEditor, "fActions");
                for (Object actionID : fActions.keySet()) {
                    Object action = fActions.get(actionID);
                    if (action instanceof TextEditorAction) {
                        textEditorActionStateMap.put(((IAction) action), (((IAction) action).isEnabled()));
                        ((IAction) action).setEnabled(false);
                    }
                }
                try {
                    FindLocationHandler.insert(getEditorLoaction());
                } catch (Throwable e1) {
                }
            }
        });
        resultTabFolder.handleActionState();
    }

    /**
     * @return the flashbackQueryContion
     */
    public String getFlashbackQueryContion() {
        return flashbackQueryContion;
    }

    /**
     * @return the autoCommit
     */
    public boolean isAutoCommit() {
        return autoCommit;
    }

    /**
     * @param autoCommit the autoCommit to set
     */
    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    /**
     * @return the autoTraceLevel
     */
    public String getAutoTraceLevel() {
        return autoTraceLevel;
    }

    /**
     * @param autoTraceLevel the autoTraceLevel to set
     */
    public void setAutoTraceLevel(String autoTraceLevel) {
        this.autoTraceLevel = autoTraceLevel;
    }

    /**
     * @return the et
     */
    public boolean isEt() {
        return et;
    }

    /**
     * @param et the et to set
     */
    public void setEt(boolean et) {
        this.et = et;
    }

    /**
     * @return the clearAction
     */
    public ClearAction getClearAction() {
        return clearAction;
    }

    /**
     * @return the copyAction
     */
    public IAction getCopyAction() {
        return copyAction;
    }

    /**
     * @return the selectAllAction
     */
    public IAction getSelectAllAction() {
        return selectAllAction;
    }

    /**
     * @return the undoAction
     */
    public IAction getUndoAction() {
        return undoAction;
    }

    /**
     * @return the deleteAction
     */
    public IAction getDeleteAction() {
        return deleteAction;
    }

    /**
     * @return the parseAction
     */
    public IAction getParseAction() {
        return parseAction;
    }

    /**
     * @return the cutAction
     */
    public IAction getCutAction() {
        return cutAction;
    }

    public String getSplit() {
        return IsqlPreference.getSplit();
    }

    /**
     * The find action's fShell is cleared by reflection around the update calls and then restored.
     * If a find/replace dialog stub exists, the dialog is retargeted to the current adapter, which
     * is the message text when it has focus. Incremental find is disabled while the message text
     * is focused.
     */
    public void changeFindReplaceTarget() {
        IAction findAction = getAction(ITextEditorActionConstants.FIND);
        IAction findNextAction = getAction("FindNext");
        IAction findPreviousAction = getAction("FindPrevious");
        IAction findIncrementalAction = getAction("FindIncremental");
        IAction findIncrementalReverseAction = getAction("FindIncrementalReverse");

        Shell shell = (Shell) ReflectUtil.getFieldValue(findAction, "fShell");
        ReflectUtil.setFieldValue(findAction, "fShell", null);
        ((IUpdate) findAction).update();
        ((IUpdate) findNextAction).update();
        ((IUpdate) findPreviousAction).update();
        ReflectUtil.setFieldValue(findAction, "fShell", shell);

        Object stub = ReflectUtil.getFieldValue(findAction, "fgFindReplaceDialogStub");
        if (stub != null) {
            IFindReplaceTarget findReplaceTarget = (IFindReplaceTarget) getAdapter(IFindReplaceTarget.class);

            Object findDialog = ReflectUtil.executeMethod(stub, "getDialog");
            ReflectUtil.executeMethod(findDialog, "updateTarget",
                    new Class[] {IFindReplaceTarget.class, boolean.class, boolean.class},
                    new Object[] {findReplaceTarget, findReplaceTarget.isEditable(), false});
        }
        boolean isMessageTextFocus = resultTabFolder.getMessageTextWidget().isFocusControl();
        findIncrementalAction.setEnabled(!isMessageTextFocus);
        findIncrementalReverseAction.setEnabled(!isMessageTextFocus);
    }

    /**
     * The three ids are passed to PreferenceHandler by the replacement Preferences context item,
     * in this order.
     */
    protected String[] collectContextMenuPreferencePages() {
        String[] preferencePageArray = new String[3];
        preferencePageArray[0] = "com.norrolix.isql.preference.IsqlPreferencePage";
        preferencePageArray[1] = "com.norrolix.isql.preference.SqlEditorPreferencePage";
        preferencePageArray[2] = "org.eclipse.ui.preferencePages.GeneralTextEditor";
        return preferencePageArray;
    }

    /**
     * Set by resetFile: the next save becomes a save-as whose dialog opens in initPath. It is
     * cleared only when that save leaves the editor clean, so a cancelled dialog keeps it set.
     */
    private boolean fileReset = false;
    private String initPath = null;

    public void resetFile(String initPath) {
        fileReset = true;
        this.initPath = initPath;
    }

    /**
     * A temporary input only gets a new File and title. For a real file it is renamed on disk, the
     * document is saved to a new input for the new file, and the editor switches to that input in
     * the finally block even when the save fails.
     */
    public void rename(String name) {
        IEditorInput editorInput = getEditorInput();
        if (!(editorInput instanceof SqlEditorInput)) {
            return;
        }
        SqlEditorInput input = (SqlEditorInput) editorInput;
        if (input.isTemp()) { // temp文件无重命名概念
            input.setFile(new File(name));
            setPartName(input.getTitle());
        } else { // 重命名文件
            File file = input.getFile();
            File nfile = new File(file.getParentFile(), name);
            file.renameTo(nfile);
            IDocumentProvider provider = getDocumentProvider();
            SqlEditorInput newInput = new SqlEditorInput(nfile, false);
            try {
                provider.aboutToChange(newInput);
                provider.saveDocument(getProgressMonitor(), newInput, provider.getDocument(input), true);
            } catch (Exception ex) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("isql.editor.sql_editor.file_save_fail"), ex);
            } finally {
                provider.changed(newInput);
                setInput(newInput);
            }
            setPartName(newInput.getTitle());
        }
    }

    /**
     * After either kind of save, the watcher's last-modified time and existence flag are set from
     * the file so the editor's own write is not reported as an outside change. Assumes the input
     * is an SqlEditorInput.
     */
    protected void performSave(boolean overwrite, IProgressMonitor progressMonitor) {
        if (fileReset) {
            performSaveAs(progressMonitor);
            if (!isDirty()) {
                fileReset = false;
            }
        } else {
            super.performSave(overwrite, progressMonitor);
        }

        File file = ((SqlEditorInput) getEditorInput()).getFile();
        if ((fileWatcher != null) && file.exists()) {
            fileWatcher.setLastModified(file.lastModified());
            fileWatcher.setExist(true);
        }
    }

    /**
     * The dialog starts in initPath after resetFile, else in the old file's folder when it exists,
     * with the old name filled in. A cancelled dialog marks the monitor cancelled and leaves the
     * editor on its old input.
     */
    protected void performSaveAs(IProgressMonitor progressMonitor) {
        Shell shell = getSite().getShell();
        IDocumentProvider provider = getDocumentProvider();
        IEditorInput oldInput = getEditorInput();

        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
        dialog.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);
        IPath oldPath = ((IPathEditorInput) oldInput).getPath();
        if (fileReset) {
            dialog.setFilterPath(initPath);
        } else if (((IPathEditorInput) oldInput).exists()) {
            dialog.setFilterPath(oldPath.toOSString());
        }
        dialog.setFileName(oldInput.getName());

        String path = dialog.open();
        if (path == null) {
            if (progressMonitor != null) {
                progressMonitor.setCanceled(true);
            }
            return;
        }

        final File file = new File(path);
        if (file.exists()) {
            String message = Messages.getMessage("isql.editor.sql_editor.save_as");
            String message1 = Messages.getMessage("isql.editor.sql_editor.exist_whether_replace", path);
            // The dialog's two buttons return 0 and 3 and 3 is the default, so only the first
            // button lets the overwrite go ahead.
            int result = SimpleMessageDialog.openCustom(shell, SWT.ICON_QUESTION, message, message1,
                    StringUtil.strYN, new int[] {0, 3}, 3);
            // Declining the overwrite cancels the save.
            if (result != 0) {
                if (progressMonitor != null) {
                    progressMonitor.setCanceled(true);
                }
                return;
            }
        }
        IEditorInput newInput = new SqlEditorInput(new File(path));
        // success is set only after saveDocument returns. The provider is always told the change
        // finished, but the input and file watcher switch to the new file only on success. A
        // CoreException whose status is CANCEL is not shown as an error.
        boolean success = false;
        try {
            provider.aboutToChange(newInput);
            provider.saveDocument(progressMonitor, newInput, provider.getDocument(oldInput), true);
            success = true;
        } catch (CoreException x) {
            IStatus status = x.getStatus();
            if ((status == null) || (status.getSeverity() != IStatus.CANCEL)) {
                SimpleMessageDialog.openError(shell, Messages.getMessage("isql.editor.sql_editor.file_save_fail"), x);
            }
        } finally {
            provider.changed(newInput);
            if (success) {
                setInput(newInput);
                initFileWatcher(file);
            }
        }

        if (progressMonitor != null) {
            progressMonitor.setCanceled(!success);
        }
    }

    /**
     * Order matters: the field is stored before the title, buttons, action bar and background read
     * it. queryConfig must already exist for the prompt thread registration. The schema list is
     * filled only when both session and combo exist.
     */
    public void setSession(Session session) {
        this.session = session;
        IEditorInput editorInput = getEditorInput();
        if (editorInput instanceof SqlEditorInput) {
            // refresh title
            setPartName(((SqlEditorInput) editorInput).getTitle());
        }

        handleAutoCommit();

        getEditorSite().getActionBarContributor().setActiveEditor(this);
        setBackground();
        queryConfig.setEditorSession(session);
        SQLAssistantUtil.addUpdatePromptThread(queryConfig);

        if ((session != null) && (schemaCombo != null)) {
            SessionContext.setCurrentSession(session);
            ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);

            // Mounted sessions skip querying schema names but still show the session's current
            // schema.
            if (!session.isMount()) {
                List<String> schemaNameList = schemaDao.getSchemaNames();
                schemaCombo.setItems(schemaNameList.toArray(new String[0]));
            }
            schemaCombo.setText(session.getSchema());
            schemaCombo.setToolTipText(Messages.getMessage("isql.editor.sql_editor.current_schema", schemaCombo.getText()));
        }
    }

    /**
     * Sessions flagged as a production environment colour the editor area with the preference
     * colour; otherwise the default background is restored.
     */
    private void setBackground() {
        if ((session != null) && session.isProductEnvironment()) {
            SWTUtility.setCompositeBackGround(splitComposite.getParent(),
                    new Color(splitComposite.getDisplay(), ManagerPreference.getProductiveEnvironmentBackGround()));
        } else {
            SWTUtility.setCompositeBackGround(splitComposite.getParent());
        }
    }

    public Session getSession() {
        return session;
    }

    /**
     * Returns the <code>IDocument</code> of this editor.
     * <p>
     * A convenience method which returns the result of <code>getDocumentProvider().getDocument(getEditorInput())</code>.
     * </p>
     *
     * @return the document of this editor
     */
    public IDocument getDocument() {
        return getDocumentProvider().getDocument(getEditorInput());
    }

    public SqlTextViewer getSqlTextViewer() {
        return (SqlTextViewer) getSourceViewer();
    }

    public ResultTabFolder getResultTabFolder() {
        return resultTabFolder;
    }

    public MessageText getMessageTextWidget() {
        return resultTabFolder.getMessageTextWidget();
    }

    /**
     * @return the shell
     */
    public Shell getShell() {
        return shell;
    }

    public IResultProcessor getResultProcessor() {
        return resultProcessor;
    }

    public IMessageProcessor getMessageProcessor() {
        return messageProcessor;
    }

    public ISpoolProcessor getSpoolProcessor() {
        return spoolProcessor;
    }

    public IStatusProcessor getStatusProcessor() {
        return statusProcessor;
    }

    public MenuManager getAdvancedMenu() {
        return advancedMenu;
    }

    public Log getLog() {
        return log;
    }

    /**
     * Comments lines when any selected line, after trimming, does not start with "--"; otherwise
     * it uncomments. Lines from the first through the last selected line are rebuilt with their
     * delimiters and replaced as one range. Commenting "a" and "--b" yields "--a" and "----b", and
     * a selection 0..5 becomes 2..9.
     */
    public void lineComment() {
        String commentStr = "--";
        int commentStrLength = commentStr.length();
        StyledText textWidget = getSourceViewer().getTextWidget();
        Point p = textWidget.getSelection();
        int selectionStart = Math.min(p.x, p.y);
        int selectionEnd = Math.max(p.x, p.y);
        int startLine = textWidget.getLineAtOffset(selectionStart);
        int endLine = textWidget.getLineAtOffset(selectionEnd);
        IDocument document = getDocument();
        try {
            int startPos = document.getLineOffset(startLine);
            StringBuffer strBuf = new StringBuffer();
            int length = 0;
            int selectionStartOffset = 0;
            int commentLength = 0;
            boolean addComment = false;

            for (int lineNum = startLine; lineNum <= endLine; lineNum++) {
                int lineLength = document.getLineLength(lineNum);
                length += lineLength;

                String line = document.get(document.getLineOffset(lineNum), lineLength);
                // The first line that lacks the prefix decides the mode, and the loop stops there;
                // length is reset afterwards for the rebuild pass.
                if ((line != null) && !StringUtil.trimToEmpty(line).startsWith(commentStr)) {
                    addComment = true;
                    break;
                }
            }
            length = 0;

            if (addComment) {
                for (int lineNum = startLine; lineNum <= endLine; lineNum++) {
                    int lineLength = document.getLineLength(lineNum);
                    length += lineLength;

                    String line = document.get(document.getLineOffset(lineNum), lineLength);
                    if (line != null) {
                        line = commentStr + line;

                        // The first line's change shifts the selection start; every other line's
                        // change only moves the selection end.
                        if (lineNum == startLine) {
                            selectionStartOffset += commentStrLength;
                        } else {
                            commentLength += commentStrLength;
                        }
                    }
                    strBuf.append(line);
                }
            } else {
                for (int lineNum = startLine; lineNum <= endLine; lineNum++) {
                    int lineLength = document.getLineLength(lineNum);
                    length += lineLength;

                    String line = document.get(document.getLineOffset(lineNum), lineLength);
                    if (line != null) {
                        // An indented marker at idx greater than 0 is cut out in place, keeping
                        // the indentation; a marker at column 0 is dropped with substring.
                        int idx = line.indexOf(commentStr);
                        line =
                                idx > 0 ? line.substring(0, idx) + line.substring(idx + commentStrLength, line.length())
                                        : line.substring(commentStrLength, line.length());

                        if ((lineNum == startLine) && !textWidget.getSelectionText().startsWith("--")) {
                            selectionStartOffset -= commentStrLength;
                        } else {
                            commentLength -= commentStrLength;
                        }
                    }
                    strBuf.append(line);
                }
            }
            // The replaced range runs from the start of the first line through the end of the
            // last, including its delimiter, because length sums whole line lengths.
            textWidget.replaceTextRange(startPos, length, strBuf.toString());
            textWidget.setSelection(selectionStart + selectionStartOffset,
                    selectionEnd + selectionStartOffset + commentLength);
        } catch (BadLocationException blex) {
            blex.printStackTrace();
        }
    }

    /**
     * Formats the selection, or the whole text when nothing is selected, with SQLFormatter. It
     * writes back only when the result differs, so already formatted text leaves the document
     * untouched. A formatted selection stays selected over its new length.
     */
    public void format() {
        try {
            StyledText textWidget = getSourceViewer().getTextWidget();
            String selectedText = textWidget.getSelectionText();
            if (StringUtil.isEmpty(selectedText)) {
                selectedText = textWidget.getText();
                if (StringUtil.isNotEmpty(selectedText)) {
                    String newText = SQLFormatter.format(selectedText);
                    if (!selectedText.equals(newText)) {
                        textWidget.setText(newText);
                    }
                }
            } else {
                String newText = SQLFormatter.format(selectedText);
                if (!selectedText.equals(newText)) {
                    Point p = textWidget.getSelection();
                    textWidget.replaceTextRange(p.x, p.y - p.x, newText);
                    textWidget.setSelection(p.x, p.x + newText.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将选中文本（无选中时为光标前的单词）替换为自动替换配置中对应的内容
     */
    public void autoReplace() {
        // With a bare caret, the key is the word from the last space or newline before the caret.
        // In "select sel" with the caret at 10, the space at 6 gives start 7 and key "sel". No
        // delimiter means start 0. With a selection, the selected text is the key.
        StyledText textWidget = getSourceViewer().getTextWidget();
        Point p = textWidget.getSelection();
        int selectionStart = Math.min(p.x, p.y);
        int selectionEnd = Math.max(p.x, p.y);

        IDocument document = getDocument();

        try {
            if (selectionStart == selectionEnd) {
                int autoReplaceStart = 0;
                for (int pos = selectionStart - 1; pos >= 0; pos--) {
                    if (document.getChar(pos) == ' ') {
                        autoReplaceStart = pos + 1;
                        break;
                    } else if (document.getChar(pos) == '\n') {
                        autoReplaceStart = pos + 1;
                        break;
                    }
                }

                if (autoReplaceStart >= 0) {
                    doAutoReplace(document, textWidget, autoReplaceStart, selectionEnd);
                }

                return;
            }

            doAutoReplace(document, textWidget, selectionStart, selectionEnd);
        } catch (BadLocationException blex) {
            log.error(Messages.getMessage("isql.editor.sql_editor.failed_to_auto_replace"), blex);
        }
    }

    /**
     * 替换Key值对应的Value
     */
    private void doAutoReplace(IDocument document, StyledText textWidget, int selectionStart, int selectionEnd) {
        // StyledText.getText takes an inclusive end, hence selectionEnd - 1. Nothing happens when
        // the range is empty, the text cannot be read, the auto-replace file is missing or no key
        // matches. The first matching item wins, and the caret is left after the inserted value.
        if (selectionEnd <= selectionStart) {
            return;
        }
        String text = "";
        try {
            text = textWidget.getText(selectionStart, selectionEnd - 1);
        } catch (Throwable e) {
        }
        if (StringUtil.isEmpty(text)) {
            return;
        }

        File autoReplaceFile = new File(Globals.AUTO_REPLACE_FILE_PATH);
        if (!autoReplaceFile.exists()) {
            return;
        }

        String replaceContent = "";
        for (AutoReplaceItem item : IsqlPreference.getAutoReplaceItemList()) {
            if (StringUtil.equals(item.getKey(), text)) {
                replaceContent = item.getValue();
                textWidget.replaceTextRange(selectionStart, selectionEnd - selectionStart, replaceContent);
                textWidget.setSelection(selectionStart + replaceContent.length(),
                        selectionStart + replaceContent.length());
                break;
            }
        }
    }

    public void addBlockComment() {
        StyledText textWidget = getSourceViewer().getTextWidget();
        Point p = textWidget.getSelection();
        int selectionStart = Math.min(p.x, p.y);
        int selectionEnd = Math.max(p.x, p.y);

        if (selectionStart < selectionEnd) {
            String text = textWidget.getSelectionText();
            boolean inBlockComment = false;
            boolean inLineComment = false;
            String ignoreChars = StringUtil.LINE_SEPARATOR + " ";
            int textLength = text.length();
            for (int pos = 0; pos < textLength; pos++) {
                char c = text.charAt(pos);
                if (inBlockComment) {
                    if (c == '*') {
                        if ((pos + 1 < textLength) && (text.charAt(pos + 1) == '/')) {
                            inBlockComment = false;
                            pos++;
                            continue;
                        }
                    }
                } else if (inLineComment) {
                    if (c == '\n') {
                        inLineComment = false;
                    }
                } else {
                    if (pos + 1 < textLength) {
                        if (c == '/') {
                            if (text.charAt(pos + 1) == '*') {
                                inBlockComment = true;
                                pos++;
                            }
                        } else if (c == '-') {
                            if (text.charAt(pos + 1) == '-') {
                                inLineComment = true;
                                pos++;
                            }
                        }
                    }
                }
                if (inBlockComment || inLineComment) {
                    continue;
                }
                if (ignoreChars.indexOf(c) == -1) {
                    StringBuilder sb = new StringBuilder(text);
                    for (int i = 0; i < textLength; i++) {
                        c = sb.charAt(i);
                        if ((c == '/')
                                && (((i - 1 > 0) && (sb.charAt(i - 1) == '*')) || (((i + 1 < textLength)
                                && sb.charAt(i + 1) == '*')))) {
                            sb.setCharAt(i, '\\');
                            i++;
                        }
                    }
                    textWidget.replaceTextRange(selectionStart, selectionEnd - selectionStart, "/*" + sb.toString()
                            + "*/");
                    textWidget.setSelection(selectionStart, selectionEnd + 4);
                    break;
                }
            }
        }
    }

    public void removeBlockComment() {
        IDocument document = getDocument();
        StyledText textWidget = getSourceViewer().getTextWidget();
        Point p = textWidget.getSelection();
        int selectionStart = Math.min(p.x, p.y);
        int selectionEnd = Math.max(p.x, p.y);

        int docLength = document.getLength();
        if (selectionStart < selectionEnd) {
            String text = textWidget.getSelectionText();
            StringBuilder sb = new StringBuilder(text);
            int removeCount = 0;
            int sbLength = sb.length();
            for (int pos = 0; pos < sbLength; pos++) {
                char c = sb.charAt(pos);
                if ((pos + 1 < sbLength)
                        && ((c == '*') && (sb.charAt(pos + 1) == '/') || (c == '/') && (sb.charAt(pos + 1) == '*'))) {
                    sb.delete(pos, pos + 2);
                    removeCount += 2;
                    sbLength = sb.length();
                    pos--;
                }
            }
            for (int i = 0; i < sbLength; i++) {
                char c = sb.charAt(i);
                if ((c == '\\')
                        && (((i - 1 > 0) && (sb.charAt(i - 1) == '*')) || (((i + 1 < sbLength) && sb.charAt(i + 1) == '*')))) {
                    sb.setCharAt(i, '/');
                    i++;
                }
            }

            textWidget.replaceTextRange(selectionStart, selectionEnd - selectionStart, sb.toString());
            textWidget.setSelection(selectionStart, selectionEnd - removeCount);
            return;
        }
        int commentStart = -1;
        int commentEnd = -1;
        try {
            for (int pos = selectionStart - 1; pos >= 0; pos--) {
                if (document.getChar(pos) == '/') {
                    if (pos + 1 < docLength) {
                        if (document.getChar(pos + 1) == '*') {
                            commentStart = pos;
                            break;
                        }
                    }
                    if (pos - 1 >= 0) {
                        if (document.getChar(pos - 1) == '*') {
                            commentStart = -1;
                            break;
                        }
                    }
                }
            }
            if (commentStart < 0) {
                return;
            }

            for (int pos = selectionEnd; pos < docLength; pos++) {
                if (document.getChar(pos) == '/') {
                    if (pos - 1 >= 0) {
                        if (document.getChar(pos - 1) == '*') {
                            commentEnd = pos + 1;
                            break;
                        }
                    }
                    if (pos + 1 < docLength) {
                        if (document.getChar(pos + 1) == '*') {
                            commentEnd = -1;
                            break;
                        }
                    }
                }

            }
            if (commentEnd < 0) {
                return;
            }
            String commentText = textWidget.getText(commentStart, commentEnd - 1);
            int commentTextLength = commentText.length();
            if (commentTextLength < 4) {
                return;
            }
            textWidget.replaceTextRange(commentStart, commentTextLength,
                    commentText.substring(2, commentTextLength - 2));
        } catch (BadLocationException blex) {
            blex.printStackTrace();
        }
    }

    /**
     * Reporting dirty during a run makes closing go through promptToSaveOnClose, where the run can
     * be stopped first.
     */
    public boolean isDirty() {
        if (executing) {
            return true;
        } else {
            return super.isDirty();
        }
    }

    /**
     * Without a session the default save prompt applies. During a run, confirming stops the engine
     * and result tabs and then asks to save only if the text is really dirty; declining cancels
     * the close. With an open transaction, Cancel aborts, Yes commits and any other answer rolls
     * back. Commit or rollback errors are shown, but closing continues.
     */
    public int promptToSaveOnClose() {
        if (session != null) {
            if (executing) {
                if (SimpleMessageDialog.openConfirm(getShell(),
                        Messages.getMessage("isql.sqleditor.onclose.prompt", getTitle()))) {
                    SqlEngine.shutdown(this);
                    resultTabFolder.stopAll();
                    if (super.isDirty()) {
                        return ISaveablePart2.DEFAULT;
                    } else {
                        return ISaveablePart2.NO;
                    }
                }
                return ISaveablePart2.CANCEL;
            }
            if (executeCommitAction.isEnabled()) {
                int returnCode = SimpleMessageDialog.openQuestionConfirm(getShell(),
                        Messages.getMessage("isql.sqleditor.onclose.prompt_commit_transactions", getTitle()));
                if (returnCode == IDialogConstants.CANCEL_ID) {
                    return ISaveablePart2.CANCEL;
                }
                if (returnCode == IDialogConstants.YES_ID) {
                    try {
                        executeCommitAction.run();
                    } catch (Exception ex) {
                        ExceptionDialog.showException(getShell(),
                                Messages.getMessage("isql.editor.sql_editor.commit_fail"), ex);
                    }
                } else {
                    try {
                        executeRollbackAction.run();
                    } catch (Exception ex) {
                        ExceptionDialog.showException(getShell(),
                                Messages.getMessage("isql.editor.sql_editor.rollback_fail"), ex);
                    }
                }
            }
        }
        return ISaveablePart2.DEFAULT;
    }

    public boolean connect() {
        // reconnect records whether a session already existed; the dialog receives it and its
        // negation as two of its flags.
        boolean reconnect = (session != null);
        if (session == null) {
            session = new Session();
        }
        ConnectDialog dialog = new ConnectDialog(getShell(),session, reconnect, !reconnect, false, true);

        if (dialog.open() == Window.OK) {
            setSession(session);
            SimpleMessageDialog.openInformation(getShell(), Messages.getMessage("isql.editor.sql_editor.connect_success"));
            return true;
        } else {
            // A session created here is dropped again on cancel; an existing one is kept so its
            // earlier state remains.
            if (!reconnect) {
                session = null;
            }
            return false;
        }
    }

    /**
     * Disposes the editor.
     */
    public void dispose() {
        // Stops the engine and clears the current session context first. The session is closed in
        // a busy worker only in multi-session mode, but the field is always nulled. The editor
        // then unregisters before the prompt threads are rebuilt, so this editor's session is no
        // longer among those passed in.
        SqlEngine.shutdown(this);
        SessionContext.setCurrentSession(null);
        AbstractNotifiable worker = new AbstractNotifiable() {

            @Override
            protected void execute() throws Throwable {
                if ((session != null) && IsqlPreference.isMultiSession()) { // 允许多会话的情况下关闭编辑器才关闭session
                    session.close();
                }
                session = null;
            }
        };
        BusyExecutor.execute(getShell(), worker);

        sqlEditors.remove(this);
        SQLParseThread.getInstance().removeTask(getSQLParseInfo());
        // The parse thread is shared by all editors, so it is closed only when the last one has
        // gone.
        if (sqlEditors.size() == 0) { // 当前所有编辑器都关闭时，退出后台解析
            SQLParseThread.close();
        }
        SQLAssistantUtil.updatePromptThreads(getSQLEditorSessions());
        getSqlTextViewer().dispose();
        super.dispose();

        for (int i = 0; i < 2; i++) {
            System.gc();
            System.runFinalization();
        }

        // Refreshes the back/forward location history once this editor is gone; failures are
        // ignored.
        try {
            FindLocationHandler.update();
        } catch (Throwable e1) {
        }
    }

    /*
     * @see IWorkbenchPart#getAdapter(Class)
     */
    public Object getAdapter(Class adapter) {
        // Serves the outline page and the text widget. The find/replace target follows focus: the
        // message text's own target when it has focus, otherwise the editor's inherited one.
        if (adapter == IContentOutlinePage.class) {
            return sqlOutlinePage;
        }
        if (adapter == IFindReplaceTarget.class) {
            if ((resultTabFolder != null) && resultTabFolder.getMessageTextWidget().isFocusControl()) {
                return resultTabFolder.getMessageTextWidget().getFindReplaceTarget();
            } else {
                return super.getAdapter(adapter);
            }
        }
        if (adapter == StyledText.class) {
            return getSqlTextViewer().getTextWidget();
        }
        return super.getAdapter(adapter);
    }

    /**
     * Inner class so its methods read editor state at configure time. The colouring-related
     * methods delegate to the proxy while colouring is on, which is why
     * handlePreferenceStoreChanged reconfigures the viewer when that preference changes.
     */
    class SqlSourceViewerConfiguration extends TextSourceViewerConfiguration {

        public SqlSourceViewerConfiguration(IPreferenceStore preferenceStore) {
            super(preferenceStore);
        }

        public int getHyperlinkStateMask(ISourceViewer sourceViewer) {
            // Hyperlinks are activated with Ctrl+Alt held rather than the platform's default
            // modifier.
            return computeStateMask("Ctrl+Alt");
        }

        public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
            return new IHyperlinkDetector[] {new SqlHyperlinkDetector(SqlEditor.this)};
        }

        public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
            // Without a preference store the presenter uses plain blue, RGB 0,0,255; otherwise it
            // reads its colour from the store.
            if (fPreferenceStore == null) {
                return new SqlHyperlinkPresenter(new RGB(0, 0, 255));
            } else {
                return new SqlHyperlinkPresenter(fPreferenceStore);
            }
        }

        @Override
        public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
            if (IsqlPreference.isUseSyntaxColoring()) {
                return sourceViewerConfigurationProxy.getPresentationReconciler(sourceViewer);
            }
            return super.getPresentationReconciler(sourceViewer);
        }

        @Override
        public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
            if (IsqlPreference.isUseSyntaxColoring()) {
                return sourceViewerConfigurationProxy.getConfiguredContentTypes(sourceViewer);
            }
            return super.getConfiguredContentTypes(sourceViewer);
        }

        public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
            if (IsqlPreference.isUseSyntaxColoring()) {
                return sourceViewerConfigurationProxy.getConfiguredDocumentPartitioning(sourceViewer);
            }
            return super.getConfiguredDocumentPartitioning(sourceViewer);
        }

        public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
            // Also replaces the editor's queryConfig from the current prompt preferences and
            // session, which setSession later relies on. Auto-activation uses the configured
            // delay, and prefix completion inserts a shared prefix directly.
            queryConfig = QueryConfig.getQueryConfig(IsqlPreference.getPromptConfig(), getSession());
            SQLPromptProcessor sqlPromptProcessor = new SQLPromptProcessor(queryConfig);
            ContentAssistant assistant = new SQLContentAssistant();
            assistant.setContentAssistProcessor(sqlPromptProcessor, IDocument.DEFAULT_CONTENT_TYPE);
            assistant.enableAutoActivation(true);
            assistant.enablePrefixCompletion(true);
            assistant.setAutoActivationDelay(IsqlPreference.getPromptConfig().getDelay());
            return assistant;
        }

        public IReconciler getReconciler(ISourceViewer sourceViewer) {
            // The strategy is bound to the session present when the viewer is configured. The
            // non-incremental MonoReconciler is what doEnableFolding retrieves to run
            // initialReconcile.
            SqlReconcilingStrategy strategy = new SqlReconcilingStrategy(getSqlTextViewer(), getSession());
            MonoReconciler reconciler = new MonoReconciler(strategy, false);
            return reconciler;
        }

        public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
            return new SQLDoubleClickStrategy();

        }
    }

    /**
     * When false, execute actions and the ET toggle show a message asking to stop fetching the
     * result set and do nothing else.
     */
    private boolean actionValid = true;

    /*  更新动作												  */
    public void updateActions() {
        // Refreshes every execute action's enablement and the state-dependent editor actions, then
        // locks the ET item and both combos for the duration of a run.
        executeAllAction.update();
        executeBulkAction.update();
        executeStepAction.update();
        executeScriptAction.update();
        executeStopAction.update();
        executeCommitAction.update();
        executeRollbackAction.update();
        executePlanAction.update();
        executeFlashbackAction.update();
        executeAutoTraceAction.update();
        executeAllEditorAction.update();

        updateStateDependentActions();

        etItem.setEnabled(!executing);
        autoCommitCombo.setEnabled(!executing);
        schemaCombo.setEnabled(!executing);
    }

    /**
     * @param actionValid the actionValid to set
     */
    public void setActionValid(boolean actionValid) {
        this.actionValid = actionValid;
    }

    /*  Execute Actions							    	*/
    static class ExecuteAction extends ActionBase implements IUpdate {
        /**
         * Static nested action shared by all execution buttons; type selects labels, icons and the
         * run path. It reaches the editor only through the sqlEditor reference.
         */
        final static IUndoContext emptyUndoContext = new UndoContext();
        /**
         * Maps each type number to a command id. The same id becomes the action definition id, so
         * key bindings for that command trigger this action.
         */
        private static Map<Integer, String> actionIdMap = new HashMap<Integer, String>();
        SqlEditor sqlEditor;
        int type;
        Menu autoTraceMenu;

        IParameterDao parameterDao;

        static {
            actionIdMap.put(1, "com.norrolix.ui.action.query.executeAll");
            actionIdMap.put(2, "com.norrolix.ui.action.query.executeBulk");
            actionIdMap.put(3, "com.norrolix.ui.action.query.executeStep");
            actionIdMap.put(4, "com.norrolix.ui.action.query.executeScript");
            actionIdMap.put(5, "com.norrolix.ui.action.query.executeStop");
            actionIdMap.put(6, "com.norrolix.ui.action.query.executeCommit");
            actionIdMap.put(7, "com.norrolix.ui.action.query.executeRollback");
            actionIdMap.put(8, "com.norrolix.ui.action.query.executePlan");
            actionIdMap.put(9, "com.norrolix.ui.action.query.executeFlashback");
            actionIdMap.put(10, "com.norrolix.ui.action.query.executeAutoTrace");
            actionIdMap.put(11, "com.norrolix.ui.action.query.executeAllEditor");
        }

        public ExecuteAction(SqlEditor sqlEditor, int type) {
            // Only type 10 is a drop-down. Every type except the script action starts disabled
            // until update is called.
            super("", type == 10 ? IAction.AS_DROP_DOWN_MENU : IAction.AS_UNSPECIFIED);
            this.sqlEditor = sqlEditor;
            this.type = type;
            setId(actionIdMap.get(type));
            setActionDefinitionId(getId());
            if (type != 4) {
                setEnabled(false);
            }

            parameterDao = DaoFactory.getDao(IParameterDao.class);

            WorkbenchManager.setHelp(getShell(), "com.norrolix.manager.SqlEditor");
            init();
        }

        /**
         * Sets label, tool tip and normal and disabled icons per type. Type 10 also gets a menu
         * creator that disposes the previous auto-trace menu and builds a new one each time it is
         * asked, so the radio state reflects the current level.
         */
        private void init() {
            switch (type) {
                case 1:
                    setText(Messages.getMessage("isql.executor.command.execute"));
                    setToolTipText(Messages.getMessage("isql.executor.command.execute"));
                    setImageDescriptor(ImageFactory.getImageDescriptor(Images.RUN));
                    setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.RUN_DISABLED));
                    break;
                case 2:
                    setText(Messages.getMessage("isql.executor.command.executeBulk"));
                    setToolTipText(Messages.getMessage("isql.executor.command.executeBulk"));
                    setImageDescriptor(ImageFactory.getImageDescriptor(Images.RUN_BULK));
                    setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.RUN_BULK_DISABLED));
                    break;
                case 3:
                    setText(Messages.getMessage("isql.executor.command.executestep"));
                    setToolTipText(Messages.getMessage("isql.executor.command.executestep"));
                    setImageDescriptor(ImageFactory.getImageDescriptor(Images.RUN_STEP));
                    setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.RUN_STEP_DISABLED));
                    break;
                case 4:
                    setText(Messages.getMessage("isql.executor.command.executescript"));
                    setToolTipText(Messages.getMessage("isql.executor.command.executescript"));
                    setImageDescriptor(ImageFactory.getImageDescriptor(Images.RUN_SCRIPT));
                    setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.RUN_SCRIPT_DISABLED));
                    break;
                case 5:
                    setText(Messages.getMessage("isql.executor.command.stop"));
                    setToolTipText(Messages.getMessage("isql.executor.command.stop"));
                    setImageDescriptor(ImageFactory.getImageDescriptor(Images.STOP));
                    setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.STOP_DISABLED));
                    break;
                case 6:
                    setText(Messages.getMessage("isql.executor.command.commit"));
                    setToolTipText(Messages.getMessage("isql.executor.command.commit"));
                    setImageDescriptor(ImageFactory.getImageDescriptor(Images.COMMIT));
                    setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.COMMIT_DISABLED));
                    break;
                case 7:
                    setText(Messages.getMessage("isql.executor.command.rollback"));
                    setToolTipText(Messages.getMessage("isql.executor.command.rollback"));
                    setImageDescriptor(ImageFactory.getImageDescriptor(Images.ROLLBACK));
                    setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.ROLLBACK_DISABLED));
                    break;
                case 8:
                    setText(Messages.getMessage("isql.executor.command.executePlan"));
                    setToolTipText(Messages.getMessage("isql.executor.command.executePlan"));
                    setImageDescriptor(ImageFactory.getImageDescriptor(Images.SHOWPLAN));
                    setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.SHOWPLAN_DISABLED));
                    break;
                case 9:
                    setText(Messages.getMessage("isql.executor.command.executeFlashback"));
                    setToolTipText(Messages.getMessage("isql.executor.command.executeFlashback"));
                    setImageDescriptor(ImageFactory.getImageDescriptor(Images.FLASHBACK));
                    setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.FLASHBACK_DISABLED));
                    break;
                case 10:
                    setText(Messages.getMessage("isql.executor.command.autoTrace"));
                    setToolTipText(Messages.getMessage("isql.executor.command.autoTrace"));
                    setImageDescriptor(ImageFactory.getImageDescriptor(Images.TRACE));
                    setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.TRACE_DISABLED));
                    setMenuCreator(new IMenuCreator() {

                        @Override
                        public Menu getMenu(Control parent) {
                            if (autoTraceMenu != null) {
                                autoTraceMenu.dispose();
                            }
                            createAutoTraceMenu();

                            return autoTraceMenu;
                        }

                        // Only the control form of getMenu is supported; returning null for a
                        // parent menu means the drop-down is offered only on tool bars.
                        @Override
                        public Menu getMenu(Menu parent) {
                            return null;
                        }

                        @Override
                        public void dispose() {
                            if (autoTraceMenu != null) {
                                autoTraceMenu.dispose();
                            }
                        }
                    });
                    break;
                case 11:
                    setText(Messages.getMessage("isql.executor.command.executeAllEditor"));
                    setToolTipText(Messages.getMessage("isql.executor.command.executeAllEditor"));
                    setImageDescriptor(ImageFactory.getImageDescriptor(Images.RUN_ALL_EDITOR));
                    setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.RUN_ALL_EDITOR_DISABLED));
                    break;
                default:
                    break;
            }
        }

        /**
         * Builds four radio items whose data holds the level string and whose listeners store the
         * level in the editor. The current level decides which item is checked; with level "NL"
         * only the second is.
         */
        final void createAutoTraceMenu() {
            autoTraceMenu = new Menu(getShell(), SWT.POP_UP);
            MenuItem indexItem = new MenuItem(autoTraceMenu, SWT.RADIO);
            indexItem.setText("INDEX" + AUTOTRACE_INFOS[0]);
            indexItem.setData("INDEX");
            indexItem.addSelectionListener(new AutoTraceSelectionListener("INDEX"));
            MenuItem nlItem = new MenuItem(autoTraceMenu, SWT.RADIO);
            nlItem.setText("NL" + AUTOTRACE_INFOS[1]);
            nlItem.setData("NL");
            nlItem.addSelectionListener(new AutoTraceSelectionListener("NL"));
            MenuItem traceItem = new MenuItem(autoTraceMenu, SWT.RADIO);
            traceItem.setText("TRACE" + AUTOTRACE_INFOS[2]);
            traceItem.setData("TRACE");
            traceItem.addSelectionListener(new AutoTraceSelectionListener("TRACE"));
            MenuItem traceonlyItem = new MenuItem(autoTraceMenu, SWT.RADIO);
            traceonlyItem.setText("TRACEONLY" + AUTOTRACE_INFOS[3]);
            traceonlyItem.setData("TRACEONLY");
            traceonlyItem.addSelectionListener(new AutoTraceSelectionListener("TRACEONLY"));

            for (MenuItem menuItem : autoTraceMenu.getItems()) {
                menuItem.setSelection(StringUtil.equals(sqlEditor.getAutoTraceLevel(), (String) menuItem.getData()));
            }
        }

        /**
         * SWT also fires a selection event on the radio item being unchecked, so only the item
         * whose getSelection is true updates the level.
         */
        class AutoTraceSelectionListener implements SelectionListener {

            private String level;

            public AutoTraceSelectionListener(String level) {
                this.level = level;
            }

            public void widgetSelected(SelectionEvent e) {
                MenuItem item = (MenuItem) e.widget;
                if ((item != null) && item.getSelection()) {
                    sqlEditor.setAutoTraceLevel(level);
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        }

        /**
         * Disables this action as soon as a run starts. After the run, the stop action recomputes
         * its own state, which is disabled again once executing is false.
         */
        private IExecuteListener executeListener = new ExecuteActionListener(this) {

            @Override
            public void beforeExecuting() {
                super.beforeExecuting();
                setEnabled(false);
            }

            @Override
            public void afterExecuting(boolean successed) {
                super.afterExecuting(successed);
                if (type == 5) {
                    update();
                }
            }
        };

        /**
         * Stop (5) needs no connection. Every other type needs a connected session, and a declined
         * connection dialog ends the call. Script, flashback and all-editors types prepare input
         * first, and all but all-editors finish in SqlEngine.execute.
         */
        public void run() {

            if (!sqlEditor.actionValid) {
                SimpleMessageDialog.openInformation(getShell(),
                        Messages.getMessage("isql.editor.sql_editor.getting_resultset_operate_need_stop_it"));
                return;
            }

            if (type == 5) {
                SqlEngine.stop(sqlEditor);
                setEnabled(false);
                return;
            } else if (((this.sqlEditor.getSession() != null) && this.sqlEditor.getSession().isConnect())
                    || sqlEditor.connect()) {
                // Each chosen file becomes a line of a backquote, full path and ';', so files
                // a.sql and b.sql in folder D give "`D/a.sql;" and "`D/b.sql;". A line delimiter
                // is added first if the text does not end with one. The appended block is selected
                // before execution.
                if (type == 4) {
                    FileDialog dialog = new FileDialog(sqlEditor.getSite().getShell(), SWT.OPEN | SWT.MULTI);
                    dialog.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
                    dialog.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);
                    if (StringUtil.isEmpty(dialog.open())) {
                        return;
                    }
                    StringBuilder sql = new StringBuilder(128);
                    String filterPath = dialog.getFilterPath();
                    String[] fileNames = dialog.getFileNames();
                    for (String fileName : fileNames) {
                        sql.append("`");
                        sql.append(filterPath + SystemUtil.FILE_SEPARATOR + fileName + ';');
                        sql.append(SystemUtil.LINE_SEPARATOR);
                    }
                    StyledText textWidget = sqlEditor.getSqlTextViewer().getTextWidget();
                    int end = textWidget.getCharCount();
                    if ((end > 0) && !textWidget.getText().endsWith(textWidget.getLineDelimiter())) {
                        textWidget.append(textWidget.getLineDelimiter());
                        end += textWidget.getLineDelimiter().length();
                    }
                    textWidget.append(sql.toString());
                    sqlEditor.getSqlTextViewer().setSelection(end, textWidget.getCharCount());
                }

                // The condition from the dialog is stored in the shared static field; an empty
                // one, including a cancelled dialog, aborts the run.
                if (type == 9) {
                    FlashbackQueryDialog dialog = new FlashbackQueryDialog(sqlEditor.getSite().getShell());
                    dialog.open();
                    flashbackQueryContion = dialog.getFlashbackConditon();
                    if (StringUtil.isEmpty(flashbackQueryContion)) {
                        return;
                    }
                }

                // After confirmation, this editor runs its own statements first. The selection, or
                // the whole text when nothing is selected, is then inserted on a new line at the
                // caret of every other connected SqlEditor on the active page, selected there and
                // run by its executeAllAction. Editors not yet restored are skipped because
                // getEditor(false) returns null for them.
                if (type == 11) {
                    if (!SimpleMessageDialog.openConfirm(getShell(),
                            Messages.getMessage("isql.editor.sql_editor.execute_all_editor"))) {
                        return;
                    }

                    sqlEditor.executeAllAction.run();
                    com.norrolix.isql.executor.IDocument sqlDocument = new SqlExecutorDocument(
                            sqlEditor);
                    if (StringUtil.isEmpty(sqlDocument.getText().trim())) {
                        return;
                    }
                    String sql = sqlDocument.getSelectionText();
                    if (StringUtil.isEmpty(sql)) {
                        sql = sqlDocument.getText();
                    }

                    IEditorReference[] refs = WorkbenchManager.getActivePage().getEditorReferences();
                    for (IEditorReference ref : refs) {
                        IEditorPart teditor = ref.getEditor(false);
                        if ((teditor instanceof SqlEditor) && (((SqlEditor) teditor).getSession() != null)
                                && ((SqlEditor) teditor).getSession().isConnect()) {
                            SqlEditor tsqlEditor = (SqlEditor) teditor;
                            if (tsqlEditor != sqlEditor) {
                                StyledText styledText = tsqlEditor.getSqlTextViewer().getTextWidget();
                                int caretOffset = styledText.getCaretOffset();
                                styledText.setSelection(caretOffset, caretOffset);
                                styledText.insert(StringUtil.LINE_SEPARATOR + sql);
                                caretOffset += StringUtil.LINE_SEPARATOR.length();
                                styledText.setSelection(caretOffset, caretOffset + sql.length());
                                tsqlEditor.executeAllAction.run();
                            }
                        }
                    }
                    return;
                }

                SqlEngine.execute(sqlEditor, type, executeListener);
            }
        }

        /**
         * While executing only stop is enabled. When idle, commit and rollback follow notCommit,
         * script is always enabled, stop never, and the rest need non-empty text. Auto trace also
         * checks the current context session, not necessarily this editor's: an all-digit version
         * string must exceed 36365, while a missing or non-digit version leaves it enabled.
         */
        public void update() {
            if (sqlEditor.executing) {
                if (type == 5) {
                    setEnabled(true);
                } else {
                    setEnabled(false);
                }
            } else {
                if ((type == 6) || (type == 7)) {
                    if (sqlEditor.notCommit) {
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                } else if (type == 4) {
                    setEnabled(true);
                } else if (type == 5) {
                    setEnabled(false);
                } else {
                    if (sqlEditor.getSqlTextViewer().getTextWidget().getCharCount() == 0) {
                        setEnabled(false);
                    } else {
                        setEnabled(true);
                        if ((type == 10)
                                && (SessionContext.currentSession() != null)) {
                            String dbVersion = SessionContext.currentSession()
                                    .getSessionMetaData().getDatabaseVersion();
                            if ((dbVersion != null) && StringUtil.isDigit(dbVersion)) {
                                long dbversion = Long.parseLong(dbVersion);
                                if (dbversion > 36365) {
                                    setEnabled(true);
                                } else {
                                    setEnabled(false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Enabled only when idle and the text is not empty; run formats the selection or the whole
     * text.
     */
    private class FormatAction extends ActionBase implements IUpdate {

        public FormatAction() {
            setId("com.norrolix.ui.action.sql.format");
            setActionDefinitionId("com.norrolix.ui.action.sql.format");
        }

        public void run() {
            format();
        }

        public void update() {
            if (executing || StringUtil.isEmpty(getSqlTextViewer().getTextWidget().getText())) {
                setEnabled(false);
            } else {
                setEnabled(true);
            }
        }
    }

    /**
     * Same enablement rule as formatting; run replaces the key at the caret or the selected key
     * with its configured value.
     */
    private class AutoReplaceAction extends ActionBase implements IUpdate {

        public AutoReplaceAction() {
            setId("com.norrolix.ui.action.sql.autoReplace");
            setActionDefinitionId("com.norrolix.ui.action.sql.autoReplace");
        }

        public void run() {
            autoReplace();
        }

        public void update() {
            if (executing || StringUtil.isEmpty(getSqlTextViewer().getTextWidget().getText())) {
                setEnabled(false);
            } else {
                setEnabled(true);
            }
        }
    }

    /**
     * Disabled only during a run; an empty document is allowed, where commenting adds "--" to the
     * single empty line.
     */
    private class LineCommentAction extends ActionBase implements IUpdate {

        public LineCommentAction() {
            setId("com.norrolix.ui.action.sql.lineComment");
            setActionDefinitionId("com.norrolix.ui.action.sql.lineComment");
        }

        public void run() {
            lineComment();
        }

        public void update() {
            if (executing) {
                setEnabled(false);
            } else {
                setEnabled(true);
            }
        }
    }

    /**
     * Besides itself, this update drives several platform text actions. Everything is off while
     * executing or when the text is empty. Otherwise block comment and the case actions need a
     * selection, while delete, copy and move line are always enabled.
     */
    private class AddBlockCommentAction extends ActionBase implements IUpdate {

        public AddBlockCommentAction() {
            setId("com.norrolix.ui.action.sql.addBlockComment");
            setActionDefinitionId("com.norrolix.ui.action.sql.addBlockComment");
        }

        public void run() {
            addBlockComment();
        }

        public void update() {
            if (executing || StringUtil.isEmpty(getSqlTextViewer().getTextWidget().getText())) {
                setEnabled(false);
                getAction("LowerCase").setEnabled(false);
                getAction("UpperCase").setEnabled(false);
                getAction("DeleteLine").setEnabled(false);
                getAction("CopyLineUp").setEnabled(false);
                getAction("CopyLineDown").setEnabled(false);
                getAction("MoveLineUp").setEnabled(false);
                getAction("MoveLineDown").setEnabled(false);
            } else {
                if (StringUtil.isEmpty(getSqlTextViewer().getTextWidget().getSelectionText())) {
                    setEnabled(false);
                    getAction("LowerCase").setEnabled(false);
                    getAction("UpperCase").setEnabled(false);
                } else {
                    setEnabled(true);
                    getAction("LowerCase").setEnabled(true);
                    getAction("UpperCase").setEnabled(true);
                }

                getAction("DeleteLine").setEnabled(true);
                getAction("CopyLineUp").setEnabled(true);
                getAction("CopyLineDown").setEnabled(true);
                getAction("MoveLineUp").setEnabled(true);
                getAction("MoveLineDown").setEnabled(true);
            }
        }
    }

    /**
     * Enablement does not require a selection, because removeBlockComment can also unwrap the
     * comment around the caret.
     */
    private class RemoveBlockCommentAction extends ActionBase implements IUpdate {

        public RemoveBlockCommentAction() {
            setId("com.norrolix.ui.action.sql.removeBlockComment");
            setActionDefinitionId("com.norrolix.ui.action.sql.removeBlockComment");
        }

        public void run() {
            removeBlockComment();
        }

        public void update() {
            if (executing || StringUtil.isEmpty(getSqlTextViewer().getTextWidget().getText())) {
                setEnabled(false);
            } else {
                setEnabled(true);
            }
        }
    }

    /**
     * Flips the connection's read-only flag after making this editor's session current. JDBC
     * errors are shown in an exception dialog and the flag stays unchanged.
     */
    private class ReadOnlyAction extends ActionBase {

        public ReadOnlyAction() {
            setText(Messages.getMessage("isql.editor.sql_editor.set_read_only"));
        }

        public void run() {
            if ((session == null) || (session.getConnection() == null)) {
                return;
            }

            SessionContext.setCurrentSession(session);

            try {
                Connection connection = session.getConnection();
                connection.setReadOnly(!connection.isReadOnly());
            } catch (Throwable t) {
                ExceptionDialog.showException(getShell(),
                        Messages.getMessage("isql.editor.sql_editor.set_read_only_error"), t);
            }
        }
    }

    /**
     * Makes this editor's session current before opening the dialog, which takes only the shell.
     * On OK the action bar contributor is handed this editor again so schema-dependent state
     * refreshes.
     */
    private class SetCurrentSchemaAction extends ActionBase {

        public SetCurrentSchemaAction() {
            setText(Messages.getMessage("isql.editor.sql_editor.set_current_schema"));
        }

        public void run() {
            if ((session == null) || (session.getConnection() == null)) {
                return;
            }

            SessionContext.setCurrentSession(session);

            SchemaChooseDialog dialog = new SchemaChooseDialog(getShell());
            if (dialog.open() == Window.OK) {
                getEditorSite().getActionBarContributor().setActiveEditor(SqlEditor.this);
            }
        }
    }

    /**
     * Turning folding off expands every region first so no text stays hidden after projection is
     * disabled. Turning it on reruns the reconciling strategy's initial pass to rebuild the
     * folding regions.
     */
    private void doEnableFolding() {
        SqlTextViewer sourceViewer = (SqlTextViewer) getSourceViewer();

        if (sourceViewer.isProjectionMode()) {
            sourceViewer.doOperation(ProjectionViewer.EXPAND_ALL);
            sourceViewer.disableProjection();
        } else {
            sourceViewer.enableProjection();
            MonoReconciler reconciler = (MonoReconciler) sourceViewer.getReconciler();
            SqlReconcilingStrategy reconcilingStrategy = (SqlReconcilingStrategy) reconciler.getReconcilingStrategy("");
            reconcilingStrategy.initialReconcile();
        }
    }

    /**
     * The id is the editor id plus a suffix; it is registered in createActions and added to the
     * ruler's folding menu.
     */
    private class ExpandAllAction extends ActionBase {

        public ExpandAllAction() {
            setText(Messages.getMessage("isql.editor.sql_editor.expand_all"));
            setId(getEditorSite().getId() + "expandAllAction");
        }

        public void run() {
            SqlTextViewer sourceViewer = (SqlTextViewer) getSourceViewer();
            sourceViewer.doOperation(ProjectionViewer.EXPAND_ALL);
        }
    }

    private class CollapseAllAction extends ActionBase {

        public CollapseAllAction() {
            setText(Messages.getMessage("isql.editor.sql_editor.collapse_all"));
            setId(getEditorSite().getId() + "collapseAllAction");
        }

        public void run() {
            SqlTextViewer sourceViewer = (SqlTextViewer) getSourceViewer();
            sourceViewer.doOperation(ProjectionViewer.COLLAPSE_ALL);
        }
    }

    /**
     * errorPosition holds the error's line relative to the statement and its column. The column
     * counts from the statement's startOffset on that statement's first line and from the line
     * start on later lines. Trailing CR, LF and spaces are trimmed and the underline runs to the
     * end of what remains. With startLine 4, position {1,3} and line "from tb " the underline
     * covers "m tb", 4 characters.
     */
    private void showErrorPosition(final int[] errorPosition, final int startOffset, final int startLine) {
        getShell().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                StyledText sourceText = ((SourceViewer) getSourceViewer()).getTextWidget();

                try {

                    int errorLineNumber = errorPosition[0] + startLine;
                    int rangeStart = errorPosition[1];
                    int errorLineStartOff = 0;
                    errorLineStartOff = sourceText.getOffsetAtLine(errorLineNumber);

                    if (errorPosition[0] == 0) {
                        rangeStart += startOffset;
                    } else {
                        rangeStart += errorLineStartOff;
                    }

                    String errorLineStr = sourceText.getLine(errorLineNumber);
                    if (StringUtil.isNotEmpty(errorLineStr)) {
                        while ((errorLineStr.charAt(errorLineStr.length() - 1) == '\r')
                                || (errorLineStr.charAt(errorLineStr.length() - 1) == '\n')
                                || (errorLineStr.charAt(errorLineStr.length() - 1) == ' ')) {
                            errorLineStr = errorLineStr.substring(0, errorLineStr.length() - 1);
                        }
                    }

                    int errorLineLen = errorLineStr.length();
                    int rangeLength = errorLineStartOff + errorLineLen - rangeStart;
                    sqlErrorRulerColumn.addErrorMark(errorLineNumber + 1);

                    StyleRange newSRange = null;
                    // An error at or past the end of the trimmed line underlines the line's last
                    // existing style range. Otherwise at least one character is used so an error
                    // on an invisible character still shows. Reusing a style range keeps its
                    // colouring under the underline.
                    if (((rangeLength == 0) && (errorLineLen <= errorPosition[1]))) {
                        StyleRange[] sranges = sourceText.getStyleRanges(errorLineStartOff, errorLineLen);
                        if ((sranges != null) && (sranges.length > 0)) {
                            newSRange = sranges[sranges.length - 1];
                        }
                    } else {
                        rangeLength = (rangeLength == 0 ? 1 : rangeLength); // 处理不可见字符无法选中的错误，这里选中一个字符，定位错误点
                        StyleRange[] sranges = sourceText.getStyleRanges(rangeStart, rangeLength);
                        if ((sranges != null) && (sranges.length > 0)) {
                            newSRange = sranges[0];
                        }
                    }
                    if (newSRange == null) {
                        newSRange = new StyleRange();
                        newSRange.start = rangeStart;
                        newSRange.length = rangeLength;
                    }
                    newSRange.underline = true;
                    newSRange.underlineColor = new Color(Display.getDefault(), 191, 63, 63);
                    newSRange.underlineStyle = SWT.UNDERLINE_ERROR;
                    StyleRange resetSRange = newSRange;
                    sourceText.setStyleRanges(resetSRange.start, resetSRange.length, new int[] {resetSRange.start,
                            resetSRange.length}, new StyleRange[] {resetSRange});
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Builds a fresh snapshot of the text, split string and the session's excluded reserved words,
     * with type 0. Its two callbacks route the parse thread's results to clearAllErrorMarks and
     * showErrorPosition, which post their work to the UI thread.
     */
    private SQLParseInfo getSQLParseInfo() {
        SQLParseInfo sqlParseInfo = new SQLParseInfo();
        sqlParseInfo.setEnable(IsqlPreference.isPreCompileEnable());
        sqlParseInfo.setSplit(getSplit());
        try {
            sqlParseInfo.setSql(getSqlTextViewer().getTextWidget().getText());
        } catch (Throwable e1) {
        }
        Session session = getSession();
        if (session != null) {
            sqlParseInfo.setExcludeReservedWords(getSession().getExcludeReservedWords());
        }
        sqlParseInfo.setType(0);
        sqlParseInfo.setClearAllErrorMarksFunc(new ClearAllErrorMarksFunc() {

            @Override
            public void exec() {
                clearAllErrorMarks();
            }
        });
        sqlParseInfo.setShowErrorPositionFunc(new ShowErrorPositionFunc() {

            @Override
            public void exec(ErrorPositions errorPositions, ErrorPositions2 errorPositions2) {
                showErrorPosition(errorPositions.position, errorPositions.startOffset, errorPositions.startLine);
            }
        });
        return sqlParseInfo;
    }

    /**
     * @return the isUseSameValueButton
     */
    public boolean isUseSameValueButton() {
        return isUseSameValueButton;
    }

    /**
     * @param isUseSameValueButton the isUseSameValueButton to set
     */
    public void setUseSameValueButton(boolean isUseSameValueButton) {
        this.isUseSameValueButton = isUseSameValueButton;
    }

    @Override
    public EditorLoaction getEditorLoaction() {
        // Captures the current selection and, for inputs backed by a real file, its path. The
        // reopen check is true while that path still names a file, and the check function is true
        // while the text widget is alive. The find function reopens the file and restores the
        // selection when the editor is gone and the file exists; otherwise it reopens this
        // editor's input.
        EditorLoaction editorLoaction = new EditorLoaction();
        String name = getEditorInput().getName();
        editorLoaction.setId(getEditorInput().getToolTipText());
        editorLoaction.setName(name);
        editorLoaction.setImage(ImageFactory.getImage(Images.FILE_SQL_GREEN));

        Point point = getSqlTextViewer().getTextWidget().getSelection();
        editorLoaction.setLocation(new Pair<>(0, point));

        File file = ((SqlEditorInput) getEditorInput()).getFile();
        if (file.isFile()) {
            editorLoaction.setFilePath(file.getPath());
        }
        editorLoaction.setReopenFunc(() -> {
            try {
                String filePath = editorLoaction.getFilePath();
                if (StringUtil.isEmpty(filePath)) {
                    return false;
                } else {
                    return new File(filePath).isFile();
                }
            } catch (Throwable e) {
                return false;
            }
        });

        editorLoaction.setCheckFunc(() -> {
            try {
                return !getSqlTextViewer().getTextWidget().isDisposed();
            } catch (Throwable e) {
                return false;
            }
        });

        editorLoaction.setFindFunc(() -> {
            boolean isDisposed = !editorLoaction.getCheckFunc().check();
            boolean isReOpen = editorLoaction.getReopenFunc().isReOpen();
            try {
                if (isDisposed && isReOpen) {
                    File tmpFile = new File(editorLoaction.getFilePath());
                    IEditorPart editorPart = OpenFileHandler.openEditor(tmpFile);
                    if (editorPart != null) {
                        try {
                            SqlEditor sqlEditor = (SqlEditor) editorPart;
                            Pair<Integer, Point> pair = editorLoaction.getLocation();
                            sqlEditor.getSqlTextViewer().getTextWidget().setSelection(pair.getValue());
                            return true;
                        } catch (Throwable e) {
                            return true;
                        }
                    } else {
                        return false;
                    }
                } else {
                    IEditorPart editorPart = WorkbenchManager.openEditor(getEditorInput(),
                            "com.norrolix.isql.editor.SqlEditor", true);
                    if (editorPart == null) {
                        return false;
                    } else {
                        return true;
                    }
                }
            } catch (Throwable e) {
                return false;
            }
        });

        return editorLoaction;
    }

    /**
     * One entry per registered editor in list order; editors without a session contribute null.
     */
    private List<Session> getSQLEditorSessions() {
        return sqlEditors.stream().map(editor -> editor.getSession()).collect(Collectors.toList());
    }

}
