/*
 * Shows a stored program's SQL as a split pane, with an outline tree of the parsed PL/SQL on the
 * left and an editable SQL text viewer on the right. Each text change hands the text to a
 * background daemon thread that waits for 500 ms without further edits, parses it off the UI
 * thread, and posts the tree rebuild back to the display thread. Caret moves select the innermost
 * visible tree node covering the caret, and tree context actions (select, cut, copy, paste,
 * expand, debug) edit or select the text range derived from a node's parsed offsets. Those ranges
 * are trusted only while the viewer text still matches the text last handed to the tree, kept in
 * sqlAndOmgPair, while the per-pane status keeps the baseline text used for dirty checks and
 * revert. createComposite must run before any method that touches the viewers, and setSqlText or
 * initData starts the parser thread.
 */
package com.norrolix.manager.editor.database_object.program;

import com.norrolix.common.gui.action.SeparatorAction;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.highlight.TextViewerConfiguration;
import com.norrolix.common.gui.tree.CommonTreeViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.util.Value;
import com.norrolix.isql.command.OpenFileHandler;
import com.norrolix.manager.command.SqlDebugHandler;
import com.norrolix.manager.command.location.EditorLoaction;
import com.norrolix.manager.command.location.FindLocationHandler;
import com.norrolix.manager.editor.debug.DebugEditor;
import com.norrolix.manager.editor.debug.DebugForm;
import com.norrolix.manager.service.impl.ManagerService;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;

import plsql.model.OMGBlock;
import plsql.model.OMGObject;
import plsql.model.OMGPackage;
import plsql.model.OMGProcedure;

/**
 * One instance backs a single program text pane, identified to its owner by index and kind of SQL
 * by sqlType; the owning ProgramForm supplies the editor, its input and the shared clipboard.
 */
public class ProgramContentForm {
    /**
     * Used only to report failures of the posted tree refresh, and only while the text viewer
     * control is still alive.
     */
    private Log log = LogFactory.getLog(getClass());

    /**
     * Relative sash weights in child order: the tree pane gets 2/(2+8) = 20% of the width and the
     * text pane 80%.
     */
    private static final int[] _standardWeights = new int[]{2, 8};

    private static final long UPDATE_SQL_TREE_INTERVAL = 500L;

    /**
     * Sort modes kept in ProgramStatus.sortType; a new status starts with SORT_DEFAULT.
     */
    public static final int SORT_DEFAULT = 0;

    public static final int SORT_ASC = 1;

    public static final int SORT_DESC = 2;

    private ProgramContentTreeViewer sqlTreeViewer;

    private Composite sqlTreeComposite;

    private Label sqlTreeSeparatorLabel;

    private Label sqlEditorSeparatorLabel;

    private SqlTextViewer sqlTextViewer;

    private Composite parent;

    private SashForm programSashForm;

    private ProgramStatus status;

    private ProgramForm programForm;

    private String title;

    private int sqlType;

    /**
     * Null until setSqlText runs, and the text listener returns early while it is null, so text
     * set before that point is not queued for parsing by the listener.
     */
    private UpdateSQLTreeThread updateSQLTreeThread;

    /**
     * Key is the exact text last handed to the tree refresh and value its parse result;
     * checkOffset and checkOffsets compare this key with the live text to decide whether node
     * offsets still point at the right characters.
     */
    private Pair<String, OMGObject> sqlAndOmgPair;

    /**
     * Position of this pane inside the owning form; it travels in editor locations and in
     * findDeclaration results so callers can route focus back to the right pane.
     */
    private int index;

    /**
     * Mutable per-pane state shared by the linking, dirty-check and revert logic.
     */
    class ProgramStatus implements Serializable {
        public static final int ACTION_NO = 0;

        public static final int ACTION_SEARCH = 1;

        public static final int ACTION_LINK = 2;

        private static final long serialVersionUID = 283890318882467003L;

        public int sortType = SORT_DEFAULT;

        /**
         * When false, key and mouse events in the text no longer move the tree selection.
         */
        public boolean linkable = true;

        public boolean showSearch = false;

        /**
         * linkSQLTreeViewer sets this to ACTION_LINK on entry and resets it to ACTION_NO only
         * after it has selected a node.
         */
        public int action = ACTION_NO;

        /**
         * Baseline text: isDirty compares against it and RevertAction restores it.
         */
        public String originalSql = "";
    }

    public ProgramContentForm(Composite composite, ProgramForm programForm, String title, int sqlType, int index) {
        this.parent = composite;
        this.programForm = programForm;
        this.title = title;
        this.sqlType = sqlType;
        this.index = index;
        status = new ProgramStatus();
        // Starts with an empty key so the offset checks can read its length before the first parse
        // has finished.
        sqlAndOmgPair = new Pair("", null);
    }

    /**
     * Builds the whole pane; must be called before initData, setSqlText or anything else that uses
     * the viewers. The tree pane is created first, so it sits on the left and receives the first
     * weight.
     */
    public Composite createComposite() {
        programSashForm = new SashForm(parent, SWT.HORIZONTAL);
        programSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        programSashForm.setLayout(gridLayout);
        createNavigatorComposite(programSashForm);
        createSQLEditorComposite(programSashForm);
        // Weights are applied only after both children exist, because the sash expects one weight
        // per child and exactly two children were created above.
        programSashForm.setWeights(_standardWeights);
        programSashForm.layout();
        return programSashForm;
    }

    /**
     * The baseline is stored before the text, so right after loading isDirty is false and the
     * editor status refreshes in a clean state.
     */
    protected void initData(String sql) {
        setOriginalSql(sql);
        setSqlText(sql);
        getEditor().updateEditorStatus();
    }

    public void setOriginalSql(String sql) {
        status.originalSql = sql;
    }

    /**
     * Order matters: the text is set while the previous thread reference is still in place, then a
     * new daemon thread starts and receives the text as an immediate job.
     */
    public void setSqlText(String sql) {
        sqlTextViewer.setText(sql);
        updateSQLTreeThread = new UpdateSQLTreeThread();
        updateSQLTreeThread.start();
        // Passing true backdates the timestamp by 1000 ms, so the thread parses on its next 50 ms
        // poll instead of waiting out the 500 ms pause.
        updateSQLTreeThread.setSql(sql, true);
    }

    /**
     * Left pane in two columns: the tree fills the space and a thin vertical separator sits on its
     * right edge.
     */
    private void createNavigatorComposite(Composite parent) {
        sqlTreeComposite = new Composite(parent, 4);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        sqlTreeComposite.setLayoutData(gridData);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        sqlTreeComposite.setLayout(gridLayout);
        sqlTreeViewer = new ProgramContentTreeViewer(sqlTreeComposite, SWT.NONE, this);
        sqlTreeViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        sqlTreeSeparatorLabel = new Label(sqlTreeComposite, SWT.SEPARATOR | SWT.VERTICAL);
        sqlTreeSeparatorLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
    }

    /**
     * Right pane in two columns: a vertical separator, then a one-column composite holding the SQL
     * text viewer.
     */
    private void createSQLEditorComposite(Composite parent) {
        Composite rightComposite = new Composite(programSashForm, 4);
        rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        rightComposite.setLayout(gridLayout);
        sqlEditorSeparatorLabel = new Label(rightComposite, SWT.SEPARATOR | SWT.VERTICAL);
        sqlEditorSeparatorLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        Composite sqlTextViewerComposite = new Composite(rightComposite, SWT.NONE);
        sqlTextViewerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        sqlTextViewerComposite.setLayout(gridLayout);
        // The actions exist before the viewer so the anonymous viewer subclass can capture them
        // for its popup menu.
        RevertAction revertAction = new RevertAction();
        DebugInSQLTextAction debugInSQLTextAction = new DebugInSQLTextAction();
        sqlTextViewer = new SqlTextViewer(sqlTextViewerComposite, true) {
            // The debug entry is added to the popup only when the editor input reports a body;
            // revert is added every time.
            protected void beforebuildDefaultPopupMenu(MenuManager manager) {
                if (getEditorInput().existBody()) {
                    manager.add(debugInSQLTextAction);
                    manager.add(new Separator());
                }
                manager.add(revertAction);
                manager.add(new Separator());
            }

            // Runs each time the popup opens, so enablement reflects the current text and caret:
            // revert needs unsaved changes, and debug needs the caret to lie in a procedure node.
            protected void customMenuAboutToShow(IMenuManager manager) {
                revertAction.setEnabled(isDirty());
                debugInSQLTextAction.setEnabled(isDebugActionEnable(debugInSQLTextAction.getOMGProcedure()));
            }

            protected TextViewerConfiguration getTextViewerConfiguration() {
                return new ProgramSQLTextViewerConfiguration(getEditor());
            }

            protected boolean isToggleMarkOccurrences() {
                return true;
            }

            protected boolean showSQLScriptMenu() {
                return true;
            }
        };
        // The viewer only exists at this point, so the revert action receives its reference after
        // construction.
        revertAction.setSqlTextViewer(sqlTextViewer);
        // Replaces the default caret with a 2-pixel-wide one as tall as a single line in the
        // widget's font.
        Caret caret = new Caret(sqlTextViewer.getTextWidget(), SWT.NONE);
        caret.setSize(2, sqlTextViewer.getTextWidget().getLineHeight());
        caret.setFont(sqlTextViewer.getTextWidget().getFont());
        sqlTextViewer.getTextWidget().setCaret(caret);
        sqlTextViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Each edit restamps the parse job with the current time, so while typing continues the
        // thread keeps waiting; the parse happens once 500 ms pass with no edit. The editor status
        // is refreshed on every change.
        sqlTextViewer.addTextListener(new ITextListener() {
            public void textChanged(TextEvent event) {
                if (updateSQLTreeThread == null) {
                    return;
                }
                updateSQLTreeThread.setSql(sqlTextViewer.getText());
                getEditor().updateEditorStatus();
            }
        });
        // Linking happens after the key is released, so the caret already sits at its new
        // position.
        sqlTextViewer.getTextWidget().addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                linkSQLTreeViewer();
            }
        });
        sqlTextViewer.getTextWidget().addMouseListener(new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                linkSQLTreeViewer();
            }
        });
        // Leaving the text records the current position in FindLocationHandler, so it can later be
        // jumped back to.
        sqlTextViewer.getTextWidget().addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                FindLocationHandler.insert(getEditorLoaction());
            }
        });
    }

    /**
     * 根据当前选中的offset，获取对应的节点
     */
    private ITreeNode getLinkTreeNode() {
        // Only the start of the selection (x) is used as the lookup offset.
        Point point = sqlTextViewer.getSelectedRange();
        int offset = getTextOffset(sqlTextViewer, point);
        return getLinkTreeNode(offset);
    }

    /**
     * Returns the deepest visible OMGObject node whose range covers the offset, or null when the
     * live text no longer matches the parsed text. Only nodes reachable through expanded ancestors
     * are candidates. A match replaces the current pick when its range lies inside the pick's
     * range. Example: package 0..500 and procedure 100..200 with offset 150 resolves to the
     * procedure; for identical ranges the later node in the list wins.
     */
    private ITreeNode getLinkTreeNode(int offset) {
        if (!checkOffset(offset)) {
            return null;
        }
        ITreeNode tmpSqlTreeNode = null;
        int[] tmpSqlTreeNodeOffsets = null;
        List<ITreeNode> list = getExpandedSubTreeNodes(sqlTreeViewer, sqlTreeViewer.getRoot());
        if (list.size() == 0) {
            return tmpSqlTreeNode;
        }
        for (int i = 0; i < list.size(); i++) {
            SQLTreeNode sqlTreeNode = (SQLTreeNode) list.get(i);
            int[] offsets = getOffsets(sqlTextViewer, sqlTreeNode);
            if (offsets.length != 0) {
                // Both ends are inclusive, so an offset equal to a node's end offset still counts
                // as inside it.
                if (offsets[0] <= offset && offsets[1] >= offset && sqlTreeNode.getNodeObject() instanceof OMGObject) {
                    if (tmpSqlTreeNode == null) {
                        tmpSqlTreeNode = sqlTreeNode;
                        tmpSqlTreeNodeOffsets = offsets;
                    } else if (tmpSqlTreeNodeOffsets[0] <= offsets[0] && tmpSqlTreeNodeOffsets[1] >= offsets[1]) {
                        tmpSqlTreeNode = sqlTreeNode;
                        tmpSqlTreeNodeOffsets = offsets;
                    }
                }
            }
        }
        return tmpSqlTreeNode;
    }

    /**
     * Moves the tree selection to the node under the caret, provided the whole selection lies
     * inside that node's range.
     */
    private void linkSQLTreeViewer() {
        if (!status.linkable) {
            return;
        }
        status.action = ProgramStatus.ACTION_LINK;
        ITreeNode tmpSqlTreeNode = getLinkTreeNode();
        if (tmpSqlTreeNode == null) {
            return;
        }
        int[] offsets = getOffsets(sqlTextViewer, tmpSqlTreeNode);
        if (offsets.length == 0) {
            return;
        }
        Point point = sqlTextViewer.getTextWidget().getSelection();
        // The selection is (start, end); with a node range of 100..200, a selection of 150..250 is
        // rejected because it runs past the node.
        if (point.x < offsets[0] || point.y > offsets[1]) {
            return;
        }
        ITreeNode originFirstNode = tmpSqlTreeNode;
        List<ITreeNode> sqlTreeNodes = new ArrayList<>();
        // Collection starts at the parent, so only the ancestors are expanded; the node itself is
        // made visible and selected but keeps its own expansion state.
        tmpSqlTreeNode = tmpSqlTreeNode.getParent();
        while (tmpSqlTreeNode != null) {
            sqlTreeNodes.add(tmpSqlTreeNode);
            tmpSqlTreeNode = tmpSqlTreeNode.getParent();
        }
        for (int i = 0; i < sqlTreeNodes.size(); i++) {
            sqlTreeViewer.expand(sqlTreeNodes.get(i));
        }
        sqlTreeViewer.setSelectionNode(originFirstNode);
        status.action = ProgramStatus.ACTION_NO;
    }

    private Shell getShell() {
        return sqlTextViewer.getShell();
    }

    /**
     * The text and parse result are recorded before the tree is touched, so later offset checks
     * compare against exactly the text the nodes' offsets came from. Empty text clears the tree;
     * non-empty text whose parse result is null leaves the existing nodes in place.
     */
    private void refreshSQLTreeViewer(String sql, OMGObject plsqlObject) {
        sqlAndOmgPair.setKey(sql);
        sqlAndOmgPair.setValue(plsqlObject);
        if (StringUtil.isNotEmpty(sql)) {
            refreshSQLTreeViewer(plsqlObject);
        } else {
            sqlTreeViewer.getRoot().removeChildren();
            sqlTreeViewer.refresh();
        }
    }

    private void refreshSQLTreeViewer(OMGObject plsqlObject) {
        if (plsqlObject == null) {
            return;
        }
        // The handler builds each node's context menu when requested and returns null instead of
        // actions while the editor is executing.
        List<ITreeNode> children = SQLTreeNode.loadChildren(sqlTreeViewer.getRoot(), plsqlObject,
                new SQLTreeNodeActionHandler() {
                    public IAction[] getActions(SQLTreeNode treeNode) {
                        if (getEditor().isExecuting()) {
                            return null;
                        }
                        List<IAction> list = new ArrayList<>();
                        list.add(new ProgramContentForm.SelectAction(treeNode));
                        list.add(new SeparatorAction());
                        list.add(new CutAction(treeNode));
                        list.add(new CopyAction(treeNode));
                        list.add(new PasteAction(treeNode));
                        list.add(new SeparatorAction());
                        ExpandAction expandAllAction = new ExpandAction(treeNode);
                        // Expand is enabled only for a node that has children and is currently
                        // collapsed.
                        expandAllAction.setEnabled(treeNode.hasChildren() && !sqlTreeViewer.isExpanded(treeNode));
                        list.add(expandAllAction);
                        if (isDebugActionEnable(treeNode.getNodeObject())) {
                            list.add(new SeparatorAction());
                            list.add(new DebugInSQLTreeAction(treeNode));
                        }
                        return list.toArray(new IAction[list.size()]);
                    }
                });
        // New nodes are merged into the existing root rather than replacing it, so branches the
        // user has expanded stay expanded.
        updateTreeViewer(sqlTreeViewer, sqlTreeViewer.getRoot(), children.toArray(new ITreeNode[0]));
        sqlTreeViewer.refresh();
    }

    /**
     * Merges by position: surplus old children are removed from the tail, extra new children are
     * appended, and each shared position takes over the new node's child list and node object. A
     * collapsed old node simply adopts the new children, while an expanded one is merged
     * recursively to keep its expanded descendants. Example: 3 old and 2 new children removes the
     * third, then merges positions 0 and 1.
     */
    private void updateTreeViewer(CommonTreeViewer commonTreeViewer, ITreeNode parentNode, ITreeNode[] children) {
        ITreeNode[] oldChildren = parentNode.getChildren();
        if (oldChildren.length > children.length) {
            for (int i = children.length; i < oldChildren.length; i++) {
                parentNode.removeChild(oldChildren[i]);
            }
        }
        if (children.length > oldChildren.length) {
            for (int i = oldChildren.length; i < children.length; i++) {
                parentNode.addChild(children[i]);
            }
        }
        // Pairing is by index, not by identity, so inserting a declaration above others shifts
        // which old node receives which new content.
        for (int i = 0; i < Math.min(oldChildren.length, children.length); i++) {
            ITreeNode source = oldChildren[i];
            ITreeNode target = children[i];
            ITreeNode[] targetChildren = target.getChildren();
            ((SQLTreeNode) source).setChildList(((SQLTreeNode) target).getChildList());
            if (targetChildren.length == 0) {
                source.removeChildren();
                source.setNodeObject(target.getNodeObject());
            } else {
                ((SQLTreeNode) source).setChildList(((SQLTreeNode) target).getChildList());
                if (!commonTreeViewer.isExpanded(source)) {
                    source.removeChildren();
                    source.setNodeObject(target.getNodeObject());
                    for (int j = 0; j < targetChildren.length; j++) {
                        source.addChild(targetChildren[j]);
                    }
                } else {
                    source.setNodeObject(target.getNodeObject());
                    updateTreeViewer(commonTreeViewer, source, targetChildren);
                }
            }
        }
    }

    /**
     * Returns a pre-order list of SQLTreeNode instances reachable through expanded nodes. The
     * starting node is included even when collapsed, but its children are not visited; a starting
     * node that is not an SQLTreeNode is left out while its children are still walked if it is
     * expanded.
     */
    private static List<ITreeNode> getExpandedSubTreeNodes(CommonTreeViewer commonTreeViewer, ITreeNode treeNode) {
        List<ITreeNode> linkedList = new ArrayList<>();
        if (treeNode instanceof SQLTreeNode) {
            linkedList.add(treeNode);
        }
        if (!commonTreeViewer.isExpanded(treeNode)) {
            return linkedList;
        }
        ITreeNode[] cs = treeNode.getChildren();
        if (cs == null || cs.length <= 0) {
            return linkedList;
        }
        for (int i = 0; i < cs.length; i++) {
            linkedList.addAll(getExpandedSubTreeNodes(commonTreeViewer, cs[i]));
        }
        return linkedList;
    }

    /**
     * 判断是否为空sql
     */
    protected boolean isEmptySql() {
        // Text holding only whitespace counts as empty.
        String sql = sqlTextViewer.getText();
        return StringUtil.isEmpty(StringUtil.trimToEmpty(sql));
    }

    /**
     * 判断是否存在脏数据
     */
    protected boolean isDirty() {
        String sql = sqlTextViewer.getText();
        // The length comparison is a quick pre-check; the comparison itself is exact and
        // case-sensitive, so a change in letter case alone counts as dirty.
        if ((sql.length() == status.originalSql.length()) && StringUtil.equals(sql, status.originalSql)) {
            return false;
        }
        return true;
    }

    /**
     * Makes the current text the new baseline, so isDirty turns false and Revert returns to this
     * text.
     */
    protected void resetOriginalSql() {
        String sql = sqlTextViewer.getText();
        status.originalSql = sql;
    }

    protected String getSql() {
        return sqlTextViewer.getText();
    }

    //===============debug function=========================//

    /**
     * 打开调试界面
     */
    protected void openDebugEditor(String funcName) {
        // Schema is taken from index 0 and object name from index 1 of the looked-up names. An
        // empty result shows a warning, and a failure to build the call SQL shows the exception;
        // either way nothing is opened.
        String[] dbNames = getCurrentDatabaseObjectNames();
        if (dbNames.length == 0) {
            SimpleMessageDialog.openWarning(getShell(), Messages.getMessage
                    ("manager.editor.database_object.program.program_content_form.failed_to_get_obj_names"));
            return;
        }
        String callSql = "";
        try {
            callSql = getEditor().getDebugCallSql(dbNames[0], dbNames[1], funcName);
        } catch (Throwable e) {
            ExceptionDialog.showException(getShell(), Messages.getMessage
                    ("manager.editor.database_object.program.program_content_form.failed_to_get_call_sql"), e);
            return;
        }
        SqlDebugHandler handler = new SqlDebugHandler();
        // A null editor part means no debug editor was opened, so there is nothing to fill in.
        IEditorPart editorPart = handler.openDebugEditor(getEditor().getSession());
        if (editorPart == null) {
            return;
        }
        DebugEditor debugEditor = (DebugEditor) editorPart;
        DebugForm debugForm = debugEditor.getDebugForm();
        // The debug form wraps the generated call in its own initialisation SQL before it is
        // placed in the form's call text viewer.
        String allCallsql = debugForm.createDebugInitCallSQL(callSql);
        debugEditor.getDebugForm().getCallSqlTextViewer().setText(allCallsql);
    }

    /**
     * 获取程序内容编辑器
     */
    private ProgramEditor getEditor() {
        return programForm.getEditor();
    }

    /**
     * 获取当前程序内容编辑器的输入
     */
    private ProgramEditorInput getEditorInput() {
        // The owning editor's input is cast to ProgramEditorInput.
        return (ProgramEditorInput) programForm.getEditor().getEditorInput();
    }

    //===========================================================================//
    //
    //  Action Class
    //
    //===========================================================================//

    class CommentAction extends ActionBase {
        /**
         * Wraps the node's text range in a block comment.
         */
        private SQLTreeNode treeNode;

        public CommentAction(SQLTreeNode treeNode) {
            this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.COMMENT));
            this.setText(Messages.getMessage
                    ("manager.editor.database_object.program.program_content_form.comment_action.title"));
            this.treeNode = treeNode;
        }

        public void run() {
            int[] offsets = getOffsets(sqlTextViewer, this.treeNode);
            if (!checkOffsets(offsets)) {
                return;
            }
            String sql = sqlTextViewer.getText();
            sql = (sql.substring(0, offsets[0]) + "/*" + sql.substring(offsets[0], offsets[1]) +
                    "*/" + sql.substring(offsets[1]));
            sqlTextViewer.setText(sql);
        }
    }

    /**
     * Selects the node's text range in the viewer.
     */
    class SelectAction extends ActionBase {
        private SQLTreeNode treeNode;

        public SelectAction(SQLTreeNode treeNode) {
            this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.SELECT));
            this.setText(Messages.getMessage
                    ("manager.editor.database_object.program.program_content_form.select_action.title"));
            this.treeNode = treeNode;
        }

        public void run() {
            selectText(this.treeNode);
        }
    }

    class CutAction extends ActionBase {
        private SQLTreeNode treeNode;

        public CutAction(SQLTreeNode treeNode) {
            this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.CUT));
            this.setText(Messages.getMessage
                    ("manager.editor.database_object.program.program_content_form.cut_action.title"));
            this.treeNode = treeNode;
        }

        /**
         * Cutting works on the viewer text, only while the node's range still matches the parsed
         * text. It is rejected when the node end is not strictly inside that text.
         */
        public void run() {
            int[] offsets = getOffsets(sqlTextViewer, this.treeNode);
            if (!checkOffsets(offsets)) {
                return;
            }
            String str = sqlTextViewer.getText();
            if (str.length() <= offsets[1]) {
                return;
            }
            // The node leaves the tree and its parent reloads before the text changes, so the
            // outline updates at once; the later parse rebuilds it from the new text.
            ITreeNode parentNode = this.treeNode.getParent();
            if (parentNode != null) {
                parentNode.removeChild(this.treeNode);
                parentNode.reload();
            }
            String clipboardData = str.substring(offsets[0], offsets[1]);
            setClipboardData(clipboardData);
            // Removes exactly the copied range; a trailing semicolon included by getOffsets goes
            // to the clipboard with it.
            str = str.substring(0, offsets[0]) + str.substring(offsets[1]);
            sqlTextViewer.setText(str);
            // Queues the shortened text with the normal 500 ms delay.
            updateSQLTreeThread.setSql(str);
        }
    }

    class CopyAction extends ActionBase {
        private SQLTreeNode treeNode;

        public CopyAction(SQLTreeNode treeNode) {
            this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.COPY));
            this.setText(Messages.getMessage
                    ("manager.editor.database_object.program.program_content_form.copy_action.title"));
            this.treeNode = treeNode;
        }

        /**
         * Copies the node's range, including a trailing semicolon when getOffsets extends the
         * range over one.
         */
        public void run() {
            int[] offsets = getOffsets(sqlTextViewer, this.treeNode);
            if (!checkOffsets(offsets)) {
                return;
            }
            String str = sqlTextViewer.getText();
            String clipboardData = str.substring(offsets[0], offsets[1]);
            setClipboardData(clipboardData);
        }
    }

    class PasteAction extends ActionBase {
        private SQLTreeNode treeNode;

        public PasteAction(SQLTreeNode treeNode) {
            this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.PASTE));
            this.setText(Messages.getMessage
                    ("manager.editor.database_object.program.program_content_form.paste_action.title"));
            this.treeNode = treeNode;
        }

        /**
         * Inserts the clipboard text just before the node's start, ending it with the platform
         * line separator when it does not already end with one. Example: clipboard "x := 1;" at a
         * node starting at offset 40 puts "x := 1;" and a line break at offset 40, pushing the
         * node onto the next line.
         */
        public void run() {
            String clipBoardContent = getClipboardData();
            if (StringUtil.isEmpty(clipBoardContent)) {
                return;
            }
            if (!clipBoardContent.endsWith(SystemUtil.LINE_SEPARATOR)) {
                clipBoardContent = clipBoardContent + SystemUtil.LINE_SEPARATOR;
            }
            int[] offsets = getOffsets(sqlTextViewer, this.treeNode);
            if (!checkOffsets(offsets)) {
                return;
            }
            String sql = sqlTextViewer.getText();
            sql = sql.substring(0, offsets[0]) + clipBoardContent + sql.substring(offsets[0]);
            sqlTextViewer.setText(sql);
            updateSQLTreeThread.setSql(sql);
        }
    }

    class DebugInSQLTreeAction extends ActionBase {
        private SQLTreeNode treeNode;

        public DebugInSQLTreeAction(SQLTreeNode treeNode) {
            this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.DEBUG));
            this.setText(Messages.getMessage
                    ("manager.editor.database_object.program.program_content_form.debug_action.title"));
            this.treeNode = treeNode;
        }

        /**
         * The cast relies on the menu adding this action only when isDebugActionEnable accepted
         * the node object, which requires an OMGProcedure.
         */
        public void run() {
            Object obj = this.treeNode.getNodeObject();
            openDebugEditor(((OMGObject) obj).getDisplayName());
        }
    }

    class ExpandAction extends ActionBase {
        private SQLTreeNode treeNode;

        public ExpandAction(SQLTreeNode treeNode) {
            this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.EXPAND));
            this.setText(Messages.getMessage
                    ("manager.editor.database_object.program.program_content_form.expand_action.title"));
            this.treeNode = treeNode;
        }

        /**
         * Enabled only when the node has children and is collapsed, as set when the menu is built.
         */
        public void run() {
            sqlTreeViewer.expand(this.treeNode);
        }
    }

    /**
     * Carries its own viewer reference, which must be set through setSqlTextViewer before run;
     * after confirmation the baseline text replaces the viewer content and the text listener
     * queues it for parsing.
     */
    public class RevertAction extends Action {
        private SqlTextViewer sqlTextViewer;

        public RevertAction() {
            this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.REVERT));
            this.setText(Messages.getMessage
                    ("manager.editor.database_object.program.program_content_form.revert_action.title"));
        }

        public void setSqlTextViewer(SqlTextViewer sqlTextViewer) {
            this.sqlTextViewer = sqlTextViewer;
        }

        public void run() {
            boolean flag = SimpleMessageDialog.openQuestion(getShell(), Messages.getMessage
                    ("manager.editor.database_object.program.program_content_form.revert_action.whether_to_revert"));
            if (flag) {
                this.sqlTextViewer.setText(status.originalSql);
            }
        }
    }

    /**
     * Debugs the procedure under the caret in the text, as opposed to a node picked in the tree.
     */
    public class DebugInSQLTextAction extends Action {
        public DebugInSQLTextAction() {
            this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.DEBUG));
            this.setText(Messages.getMessage
                    ("manager.editor.database_object.program.program_content_form.debug_text_action.title"));
        }

        public void run() {
            OMGProcedure omgProcedure = getOMGProcedure();
            if (omgProcedure == null) {
                return;
            }
            openDebugEditor(omgProcedure.getDisplayName());
        }

        /**
         * Resolves the innermost visible node at the caret and accepts it only when it holds an
         * OMGProcedure and the input's action type is not 1; used both to enable the menu entry
         * and to run it.
         */
        protected OMGProcedure getOMGProcedure() {
            ITreeNode treeNode = getLinkTreeNode();
            if (treeNode == null) {
                return null;
            }
            Object object = treeNode.getNodeObject();
            if ((getEditorInput().getActionType() != 1) && (object instanceof OMGProcedure)) {
                return (OMGProcedure) object;
            }
            return null;
        }
    }

    /**
     * 聚焦于选中节点（仅当sql text viewer不存在聚焦时）
     */
    public void setFocusInStart(SQLTreeNode treeNode) {
        if (sqlTextViewer.getTextWidget().isFocusControl()) {
            return;
        }
        int[] offsets = getOffsets(sqlTextViewer, treeNode);
        if (!checkOffsets(offsets)) {
            return;
        }
        // Collapses the selection to the node's start, so the caret lands at the beginning of the
        // node.
        sqlTextViewer.setSelection(offsets[0], offsets[0]);
        sqlTextViewer.setFocus();
    }

    /**
     * The point is a (start, end) selection such as the one stored in an editor location; focus is
     * set even when no selection is given.
     */
    protected void setSQLTextViewerFocus(Point point) {
        sqlTextViewer.setFocus();
        if (point != null) {
            sqlTextViewer.getTextWidget().setSelection(point);
        }
    }

    /**
     * Any exception from setting the selection is swallowed, so a failing range only means nothing
     * gets selected.
     */
    public void selectText(SQLTreeNode treeNode) {
        int[] offsets = getOffsets(sqlTextViewer, treeNode);
        if (!checkOffsets(offsets)) {
            return;
        }
        try {
            sqlTextViewer.setSelection(offsets[0], offsets[1]);
        } catch (Throwable th) {
        }
    }

    /**
     * 检查当前sql中指定偏移量是否和表节点的sql一致
     */
    private boolean checkOffsets(int[] offsets) {
        // Accepts a node range only if both the live text and the parsed text reach its end and
        // the two substrings are equal ignoring case. Unlike checkOffset, text outside the range
        // may differ: an edit after a node keeps it usable, while an insertion before it shifts
        // the characters and usually fails the comparison.
        if (offsets.length == 0) {
            return false;
        }
        String str = sqlTextViewer.getText();
        String sql = sqlAndOmgPair.getKey();
        if (str.length() < offsets[1] || sql.length() < offsets[1]) {
            return false;
        }
        if (!StringUtil.equalsIgnoreCase(str.substring(offsets[0], offsets[1]), sql.substring(offsets[0], offsets[1]))) {
            return false;
        }
        if (!StringUtil.equalsIgnoreCase(str.substring(offsets[0], offsets[1]), sql.substring(offsets[0], offsets[1]))) {
            return false;
        }
        return true;
    }

    /**
     * Stricter than checkOffsets: the whole live text must equal the parsed text ignoring case,
     * and the offset must lie in 0..length-1. Example: in a 120-character text a caret at offset
     * 120, the very end, resolves no node.
     */
    private boolean checkOffset(int offset) {
        if (offset < 0) {
            return false;
        }
        String str = sqlTextViewer.getText();
        String sql = sqlAndOmgPair.getKey();
        if (sql.length() != str.length()) {
            return false;
        }
        if (str.length() <= offset || sql.length() <= offset) {
            return false;
        }
        if (!StringUtil.equalsIgnoreCase(str, sql)) {
            return false;
        }
        return true;
    }

    /**
     * 根据指定节点，获取其在sql中的偏移量，包含其子节点，offset[0]表示开始位置，offset[1]表示结束位置
     */
    private static int[] getOffsets(SqlTextViewer sqlTextViewer, ITreeNode treeNode) {
        // Starts from the sentinel range (MAX_VALUE, 0), so any child range widens it. A node
        // holding an OMGObject uses that object's start and end offsets; any other node takes the
        // union of its children's ranges.
        int[] offsets = new int[]{Integer.MAX_VALUE, 0};
        Object nodeObject = treeNode.getNodeObject();
        if (nodeObject instanceof OMGObject) {
            OMGObject sqlObject = (OMGObject) nodeObject;
            offsets[0] = sqlObject.getStartPosition().getOffset();
            offsets[1] = sqlObject.getEndPosition().getOffset();
        } else {
            if (treeNode.hasChildren()) {
                ITreeNode[] childNodes = treeNode.getChildren();
                for (int i = 0; i < childNodes.length; i++) {
                    int[] tmpOffsets = getOffsets(sqlTextViewer, childNodes[i]);
                    if (tmpOffsets.length != 0) {
                        if (tmpOffsets[0] <= offsets[0]) {
                            offsets[0] = tmpOffsets[0];
                        }
                        if (tmpOffsets[1] >= offsets[1]) {
                            offsets[1] = tmpOffsets[1];
                        }
                    }
                }
            }
        }
        // No child contributed a range, so the start is still above the end and an empty array
        // signals that there is no range.
        if (offsets[1] < offsets[0]) {
            return new int[0];
        }
        String tmpStr = sqlTextViewer.getText();
        // An end past the live text is returned unadjusted; checkOffsets then rejects it.
        if (offsets[1] > tmpStr.length()) {
            return offsets;
        }
        char[] allChars = tmpStr.toCharArray();
        char[] chars = tmpStr.substring(offsets[0], offsets[1]).toCharArray();
        boolean semicolonFlag = false;
        // Looks backwards through the range over spaces and tabs for a semicolon that already ends
        // the statement.
        for (int j = chars.length - 1; j >= 0; j--) {
            if ((chars[j] == ' ') || (chars[j] == '\t')) {
                continue;
            }
            if (chars[j] != ';') {
                break;
            }
            semicolonFlag = true;
            break;
        }
        if (semicolonFlag) {
            return offsets;
        }
        // Otherwise extends the end over a semicolon that follows after spaces or tabs only.
        // Example: in "x := 1 ;" a range 0..6 becomes 0..8; a line break before the semicolon
        // stops the scan and leaves the range as it is.
        for (int k = offsets[1]; k < allChars.length; k++) {
            if ((allChars[k] == ' ') || (allChars[k] == '\t')) {
                continue;
            }
            if (allChars[k] == ';') {
                offsets[1] = (k + 1);
            }
            break;
        }
        return offsets;
    }

    protected String getTitle() {
        return title;
    }

    /**
     * 根据参数，检查控件中的内容是否合法，参数可组合
     */
    protected boolean checkField(int checkType) {
        // checkType is a bit set: bit 2 requires non-empty text, bit 4 requires the parsed schema
        // and name to match the edited object, bit 8 requires the parsed object type to match.
        // Example: 2|8 = 10 runs the emptiness and type checks. The message key gains the suffix
        // "_2" when a title exists.
        if (((checkType & 2) == 2) && isEmptySql()) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage(
                    "manager.editor.database_object.program.program_content_form.sql_is_empty" +
                            (StringUtil.isEmpty(getTitle()) ? "" : "_2"), new Object[]{getTitle()}));
            return false;
        }
        String sql = sqlTextViewer.getText();
        // Empty text passes every check left once the emptiness bit has been handled.
        if (StringUtil.isEmpty(sql)) {
            return true;
        }
        if (((checkType & 4) == 4) || ((checkType & 8) == 8)) {
            // Only the parsed object is consulted; when parsing yields no object, checks 4 and 8
            // are both skipped and the method returns true.
            Pair<OMGObject, Throwable> omgObjectPair = ManagerService.getPlsqlObjectWithThrowable(getEditor()
                    .getSession(), sql);
            OMGObject omgObject = omgObjectPair.getKey();
            if (omgObject != null) {
                if (((checkType & 8) == 8) && (omgObject.getType() != getEditorInput().getDBObjectType())) {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage
                            ("manager.editor.database_object.program.program_content_form.can_not_modify_obj_type", new Object[]{getTitle()}));
                    return false;
                }
                if (((checkType & 4) == 4)) {
                    String[] dbObjectNames = getEditorInput().getDBObjectNamesFromObj();
                    // Names are compared only when the input supplies exactly two entries; a
                    // schema missing from the text falls back to the session's current schema, and
                    // both comparisons are case-sensitive.
                    if (dbObjectNames.length == 2) {
                        String schemaName = omgObject.getSchema();
                        if (StringUtil.isEmpty(schemaName)) {
                            schemaName = getEditor().getSession().getSchema();
                        }
                        if (!StringUtil.equals(schemaName, dbObjectNames[0]) ||
                                !StringUtil.equals(omgObject.getName(), dbObjectNames[1])) {
                            SimpleMessageDialog.openError(sqlTextViewer.getShell(), Messages.getMessage(
                                    "manager.editor.database_object.program.program_content_form.can_not_modify_obj_name",
                                    new Object[]{getTitle()}));
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 根据数据库中的对象，获取对象的模式和名称，存储于一个字符串grid中
     */
    private String[] getCurrentDatabaseObjectNames() {
        // Action type 2 takes the schema and name from the input's object; every other action type
        // parses them out of the current text.
        if (getEditorInput().getActionType() == 2) {
            return getEditorInput().getDBObjectNamesFromObj();
        } else {
            return getDBObjectNamesFromSql(true);
        }
    }

    /**
     * 获取Sql中的对象名称，参数isFromDatabase表示模式为空时是否从session中获取，
     * 在新建对象中，有可能存在对象名称不完整的情况，需要从session中获取模式相关信息
     */
    protected String[] getDBObjectNamesFromSql(boolean isFromDatabase) {
        // Parses the whole text synchronously on the calling thread. Returns an empty array when
        // parsing yields nothing, otherwise {schema, name}, where the schema stays empty if the
        // text has none and the session fallback is off or throws.
        OMGObject obj = ManagerService.getPlsqlObject(getEditor().getSession(), sqlTextViewer.getText());
        if (obj == null) {
            return new String[0];
        }
        String schName = StringUtil.trimToEmpty(obj.getSchema());
        if (StringUtil.isEmpty(schName) && isFromDatabase) {
            try {
                schName = getEditor().getSession().getSchema();
            } catch (Throwable e) {
            }
        }
        return new String[]{schName, obj.getName()};
    }

    protected int getSqlType() {
        return sqlType;
    }

    protected ProgramStatus getStatus() {
        return status;
    }

    /**
     * Debounced parser: it polls every 50 ms and, once a job is pending and more than 500 ms have
     * passed since its timestamp, parses the text on this thread and posts the tree refresh to the
     * display thread.
     */
    class UpdateSQLTreeThread extends Thread {
        private long lastTime = 0L;

        private String sql;

        private boolean stop;

        private boolean start;

        UpdateSQLTreeThread() {
            this.setDaemon(true);
            updateName();
        }

        public void run() {
            while (!this.stop) {
                long current = System.currentTimeMillis();
                long interval = current - this.lastTime;
                if (this.start) {
                    // Example: an edit stamped at t=1000 is not parsed by the polls at 1050
                    // through 1500; the first poll after 1500 picks it up.
                    if (interval > 500L) {
                        // The pending flag is cleared before the text is read, so a later edit
                        // raises it again.
                        start = false;
                        // The text goes into a final local so the posted refresh uses exactly the
                        // parsed text even if an edit replaces the field meanwhile.
                        final String parsedSql = sql;
                        Value<OMGObject> objValue = new Value(null);
                        // Empty text is not parsed; the null result makes the refresh clear the
                        // tree.
                        if (StringUtil.isNotEmpty(parsedSql)) {
                            objValue.setValue(ManagerService.getPlsqlObject(getEditor().getSession(), parsedSql));
                        }
                        // Tree widgets may only be touched on the display thread, so the refresh
                        // is queued there with asyncExec.
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                try {
                                    refreshSQLTreeViewer(parsedSql, objValue.getValue());
                                } catch (Throwable t) {
                                    // Errors are logged only while the text viewer control still
                                    // exists and is not disposed, so failures after the editor
                                    // closes stay silent.
                                    MiscUtil.execute(() -> {
                                        if ((sqlTextViewer == null) || (sqlTextViewer.getControl() == null)
                                                || sqlTextViewer.getControl().isDisposed()) {
                                            return;
                                        }
                                        log.error(t.getMessage(), t);
                                    });
                                }
                            }
                        });
                    }
                }
                MiscUtil.sleep(50L);
            }
        }

        /**
         * The loop sees the flag at its next check, after the current 50 ms sleep or any parse
         * already under way.
         */
        public void setStop(boolean stop) {
            this.stop = stop;
        }

        /**
         * With immediately true the timestamp is set 1000 ms in the past, so the next poll already
         * sees more than 500 ms elapsed.
         */
        public void setSql(String sql, boolean immediately) {
            if (immediately) {
                setSql(sql, System.currentTimeMillis() - 1000L);
            } else {
                setSql(sql);
            }
        }

        public void setSql(String sql) {
            setSql(sql, System.currentTimeMillis());
        }

        /**
         * Stores the timestamp and text, then raises the pending flag that the run loop looks for.
         */
        private void setSql(String sql, long lastTime) {
            this.lastTime = lastTime;
            this.sql = sql;
            this.start = true;
        }

        /**
         * Names the thread "UpdateSQLTreeThread - " plus the input name, followed by " - " and the
         * title when one exists, so each pane's parser can be told apart.
         */
        private void updateName() {
            StringBuilder sb = new StringBuilder();
            sb.append("UpdateSQLTreeThread - ");
            sb.append(getEditorInput().getName());
            if (StringUtil.isNotEmpty(title)) {
                sb.append(" - ").append(title);
            }
            setName(sb.toString());
        }
    }

    /**
     * Stops the thread currently referenced; it exits on its next loop check.
     */
    protected void dispose() {
        if (updateSQLTreeThread != null) {
            updateSQLTreeThread.setStop(true);
        }
    }

    /**
     * 获取当前位置
     */
    protected EditorLoaction getEditorLoaction() {
        // Captures a jump target: the editor's tooltip text as id, the input name and image, this
        // pane's index with the current selection, and the program file path when the input is a
        // program file that exists on disk.
        EditorLoaction editorLoaction = new EditorLoaction();
        String name = getEditorInput().getName();
        editorLoaction.setId(getEditor().getEditorInput().getToolTipText());
        editorLoaction.setName(name);
        editorLoaction.setImage(getEditorInput().getImage());
        Point point = sqlTextViewer.getTextWidget().getSelection();
        editorLoaction.setLocation(new Pair(index, point));
        if (getEditorInput().isProgramFile()) {
            File file = new File(getEditorInput().getProgramFilePath());
            if (file.isFile()) {
                editorLoaction.setFilePath(file.getPath());
            }
        }
        // Reopening by file counts as possible only when a file path was stored and still names an
        // existing file.
        editorLoaction.setReopenFunc(() -> {
            try {
                String filePath = editorLoaction.getFilePath();
                if (StringUtil.isEmpty(filePath)) {
                    return false;
                }
                return new File(filePath).isFile();
            } catch (Throwable e) {
                return false;
            }
        });
        // The location is considered live while the text widget is not disposed.
        editorLoaction.setCheckFunc(() -> {
            try {
                return !sqlTextViewer.getTextWidget().isDisposed();
            } catch (Throwable e) {
                return false;
            }
        });
        // A disposed editor whose file still exists is reopened from the file; every other case
        // reopens the same editor input through the workbench, including a disposed editor without
        // a file. Either path restores the stored pane index and selection and returns true when
        // an editor opened.
        editorLoaction.setFindFunc(() -> {
            boolean isDisposed = !editorLoaction.getCheckFunc().check();
            boolean isReOpen = editorLoaction.getReopenFunc().isReOpen();
            try {
                if (isDisposed && isReOpen) {
                    File tmpFile = new File(editorLoaction.getFilePath());
                    IEditorPart editorPart = OpenFileHandler.openEditor(tmpFile);
                    if (editorPart != null) {
                        try {
                            ProgramEditor programEditor = (ProgramEditor) editorPart;
                            Pair<Integer, Point> pair = editorLoaction.getLocation();
                            // A failure while restoring focus is swallowed; the jump still counts
                            // as done because the editor did open.
                            programEditor.setSQLTextViewerFocus(pair.getKey(), pair.getValue());
                        } catch (Throwable e) {
                        }
                        return true;
                    }
                } else {
                    IEditorPart editorPart = WorkbenchManager.openEditor(getEditor().getEditorInput(),
                            getEditor().getEditorID(), true);
                    if (editorPart != null) {
                        Pair<Integer, Point> pair = editorLoaction.getLocation();
                        programForm.setSQLTextViewerFocus(pair.getKey(), pair.getValue());
                        return true;
                    }
                }
            } catch (Throwable e) {
            }
            return false;
        });
        return editorLoaction;
    }

    protected SqlTextViewer getSqlTextViewer() {
        return sqlTextViewer;
    }

    /**
     * 跳转到变量定位
     */
    protected Pair<Integer, Integer> findDeclaration(String text, int start) {
        // Returns (index, offset), where the offset stays -1 when no declaration is found.
        // Starting from the innermost node at start, it walks up to enclosing blocks, procedures
        // and packages that begin before start, looks into their children of virtual node type 1
        // or 2, and takes the first object there that starts before start and whose trimmed name
        // equals text ignoring case.
        Pair<Integer, Integer> pair = new Pair(index, -1);
        ITreeNode treeNode = getLinkTreeNode(start);
        if ((treeNode == null) || (treeNode.getNodeObject() == null)) {
            return pair;
        }
        Object selectedObject = treeNode.getNodeObject();
        if (!(selectedObject instanceof OMGObject)) {
            return pair;
        }
        OMGObject selectedOmgObject = (OMGObject) selectedObject;
        ITreeNode tmpTreeNode = treeNode;
        while (tmpTreeNode != null) {
            Object object = tmpTreeNode.getNodeObject();
            // A node with no object ends the climb.
            if (object == null) {
                break;
            }
            // The parentless root skips these filters, so its own children are scanned as well.
            if (tmpTreeNode.getParent() != null) {
                if (!(object instanceof OMGObject)) {
                    tmpTreeNode = tmpTreeNode.getParent();
                    continue;
                }
                OMGObject omgObject = (OMGObject) object;
                if (!(object instanceof OMGBlock) && !(object instanceof OMGProcedure) && !(object instanceof OMGPackage)) {
                    tmpTreeNode = tmpTreeNode.getParent();
                    continue;
                }
                if (omgObject.getStartPosition().getOffset() >= start) {
                    tmpTreeNode = tmpTreeNode.getParent();
                    continue;
                }
            }
            ITreeNode[] treeNodes = tmpTreeNode.getChildren();
            for (int i = 0; i < treeNodes.length; i++) {
                SQLTreeNode sqlTreeNode = (SQLTreeNode) treeNodes[i];
                if ((sqlTreeNode.getVirtualNodeType() == 1)
                        || (sqlTreeNode.getVirtualNodeType() == 2)) {
                    ITreeNode[] treeNodes2 = sqlTreeNode.getChildren();
                    for (int j = 0; j < treeNodes2.length; j++) {
                        SQLTreeNode sqlTreeNode2 = (SQLTreeNode) treeNodes2[j];
                        Object tmpObject = sqlTreeNode2.getNodeObject();
                        if (tmpObject instanceof OMGObject) {
                            OMGObject omgObject2 = (OMGObject) tmpObject;
                            // Objects starting at or after the lookup point are skipped, so a
                            // declaration counts only when it appears before the use.
                            if (omgObject2.getStartPosition().getOffset() >= start) {
                                continue;
                            }
                            if (StringUtil.equalsIgnoreCase(text, StringUtil.trimToEmpty(omgObject2.getName()))) {
                                pair.setValue(omgObject2.getStartPosition().getOffset());
                                return pair;
                            }
                        }
                    }
                }
            }
            tmpTreeNode = tmpTreeNode.getParent();
        }
        // For a body, a name not found in scope is then matched against top-level procedures,
        // skipping the one that starts where the selected object starts, so the lookup can move
        // from one procedure to another of the same name.
        if (this.sqlType == ProgramUtil.SQL_TYPE_BODY) {
            ITreeNode[] treeNodes = sqlTreeViewer.getRoot().getChildren();
            for (int i = 0; i < treeNodes.length; i++) {
                ITreeNode tmpTreeNode1 = treeNodes[i];
                Object object = tmpTreeNode1.getNodeObject();
                if (object instanceof OMGProcedure) {
                    OMGObject omgObject = (OMGObject) object;
                    if (StringUtil.equalsIgnoreCase(text, omgObject.getName())) {
                        if (omgObject.getStartPosition().getOffset() != selectedOmgObject.getStartPosition().getOffset()) {
                            pair.setValue(omgObject.getStartPosition().getOffset());
                            return pair;
                        }
                    }
                }
            }
            return pair;
        }
        return pair;
    }

    /**
     * Searches only the top-level nodes; each procedure whose trimmed name matches ignoring case
     * is passed to setSelectionNode in order.
     */
    protected void selectProcedureNode(String funcName) {
        ITreeNode rootTreeNode = sqlTreeViewer.getRoot();
        if (rootTreeNode == null) {
            return;
        }
        ITreeNode[] treeNodes = rootTreeNode.getChildren();
        if ((treeNodes == null) || (treeNodes.length == 0)) {
            return;
        }
        for (int i = 0; i < treeNodes.length; i++) {
            ITreeNode treeNode = treeNodes[i];
            Object object = treeNode.getNodeObject();
            if (object instanceof OMGProcedure) {
                OMGProcedure omgProcedure = (OMGProcedure) object;
                if (StringUtil.equalsIgnoreCase(funcName, StringUtil.trimToEmpty(omgProcedure.getName()))) {
                    sqlTreeViewer.setSelectionNode(treeNode);
                }
            }
        }
    }

    /**
     * 判断当前是否是一个加密的程序
     */
    protected boolean isEncrypt() {
        // Program files are never reported as encrypted; full and spec text use the input's
        // encrypt flag, body text uses the body flag, and any other type is not encrypted.
        ProgramEditorInput editorInput = programForm.getEditorInput();
        if (editorInput.isProgramFile()) {
            return false;
        }
        if (sqlType == ProgramUtil.SQL_TYPE_FULL) {
            return editorInput.isEncrypt();
        }
        if (sqlType == ProgramUtil.SQL_TYPE_SPEC) {
            return editorInput.isEncrypt();
        }
        if (sqlType == ProgramUtil.SQL_TYPE_BODY) {
            return editorInput.isEncryptBody();
        }
        return false;
    }

    /**
     * 折叠sql树节点
     */
    protected void collapseSQLTreeViewer() {
        sqlTreeViewer.collapseAll();
    }

    protected void setEditable(boolean isEditable) {
        sqlTextViewer.setEditable(isEditable);
    }

    /**
     * Hides or shows the tree pane together with the separator at the left of the text pane, then
     * lays the sash out again.
     */
    protected void showSQLTreeViewer(boolean visibale) {
        sqlTreeComposite.setVisible(visibale);
        sqlEditorSeparatorLabel.setVisible(visibale);
        programSashForm.layout();
    }

    /*==========================================================================================*
     *
     * clipboard function
     *
     */
    private Clipboard getClipboard() {
        return programForm.getClipboard();
    }

    /**
     * Returns an empty string when there is no clipboard or it holds no text.
     */
    private String getClipboardData() {
        Clipboard clipboard = getClipboard();
        if (clipboard == null) {
            return "";
        }
        TextTransfer textTransfer = TextTransfer.getInstance();
        Object object = clipboard.getContents(textTransfer);
        if ((object != null) && (object instanceof String)) {
            return (String) object;
        }
        return "";
    }

    /**
     * Empty text is ignored, so copying an empty range leaves the clipboard untouched.
     */
    private void setClipboardData(String str) {
        if (StringUtil.isEmpty(str)) {
            return;
        }
        Clipboard clipboard = getClipboard();
        if (clipboard == null) {
            return;
        }
        TextTransfer textTransfer = TextTransfer.getInstance();
        clipboard.setContents(new Object[]{str}, new Transfer[]{textTransfer});
    }

    /**
     * Returns the selection start; a null point makes the field access throw, and the returned
     * MAX_VALUE is then rejected by checkOffset.
     */
    private static int getTextOffset(SqlTextViewer sqlTextViewer, Point point) {
        try {
            return point.x;
        } catch (Throwable th) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * True only for a non-null OMGProcedure while the input's action type is not 1.
     */
    private boolean isDebugActionEnable(Object object) {
        if ((getEditorInput().getActionType() != 1) && (object != null)
                && (object instanceof OMGProcedure)) {
            return true;
        }
        return false;
    }
}
