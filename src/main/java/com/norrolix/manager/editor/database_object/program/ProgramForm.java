/*
 * Builds and drives the editing area of a database program editor: a vertically split pane with a
 * toolbar and one or more SQL content forms on top and a message tab below. After construction,
 * initProgramForm must run once. It folds the keys of the first SQL list into the sqlType bitmask,
 * builds the widgets, and loads each content form with the SQL at the same index. The
 * programContentForms list is the shared state, and its order matches the tab order of
 * programTabFolder, so selection, focus, validation and SQL collection all address a form by the
 * same index. Toolbar actions call back into ProgramEditor, and updateProgramFormStatus brings
 * their enabled state back in line with the editor's executing flag and the readonly toggle.
 */
package com.norrolix.manager.editor.database_object.program;

import com.norrolix.common.gui.custom.SplitComposite;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.tab.CommonTabFolder;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Level;
import com.norrolix.common.util.Pair;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.util.tuples.Triplet;
import com.norrolix.isql.editor.MessageText;
import com.norrolix.isql.executor.IMessageProcessor;
import com.norrolix.manager.command.location.EditorLoaction;
import com.norrolix.tool.Globals;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import plsql.DBObjectType;

public class ProgramForm {

    private Composite parent;

    private CommonTabFolder resultTabFolder;

    private CommonTabFolder programTabFolder;

    private ProgramEditor editor;

    private ProgramEditorInput input;

    private MessageText messageText;

    /**
     * Content forms in creation order. Holds either one FULL form, or a spec form followed by a
     * body form when each is requested. Index i here is also tab index i in programTabFolder.
     */
    private List<ProgramContentForm> programContentForms;

    /**
     * Top half of the split pane. It holds the toolbar, a separator and either a single content
     * form or the tab folder.
     */
    private Composite programEditPartComposite;

    /**
     * Bit flags passed to ProgramContentForm.checkField, with values 2, 4 and 8. checkField always
     * starts from 1 as a base value, and bit 0 is not used by any of these flags.
     */
    protected static final int CHECK_TYPE_EMPTY = 1 << 1;

    protected static final int CHECK_TYPE_OBJ_NAME = 1 << 2;

    protected static final int CHECK_TYPE_OBJ_TYPE = 1 << 3;

    private Clipboard clipboard;

    private RunAction runAction;

    private StopAction stopAction;

    private DebugAction debugAction;

    private ReadonlyAction readonlyAction;

    private CollapseAction collapseAction;

    /**
     * Bitmask of the SQL parts to show, built in initProgramForm by OR-ing the keys of the
     * first-show list. The DebugAction compares it for exact equality with SQL_TYPE_FULL.
     */
    private int sqlType;

    public ProgramForm(ProgramEditor editor, Composite parent) {
        this.parent = parent;

        this.editor = editor;

        input = (ProgramEditorInput) editor.getEditorInput();

        programContentForms = new ArrayList<ProgramContentForm>();

        // The clipboard is bound to the display of the calling thread, so the form must be built
        // on the UI thread.
        clipboard = new Clipboard(Display.getCurrent());
    }

    protected Shell getShell() {
        return parent.getShell();
    }

    /**
     * The list from getFirstShowSqls must have at least as many entries as there are forms
     * created, because entry i is read for form i. Its keys decide which forms exist, through
     * sqlType.
     */
    protected void initProgramForm() {
        List<Pair<Integer, String>> list = getFirstShowSqls();
        for (int i = 0; i < list.size(); i++) {
            sqlType |= list.get(i).getKey();
        }

        createControl(parent, input.getDBObjectType(), sqlType);

        if (programContentForms.size() > 0) {
            for (int i = 0; i < programContentForms.size(); i++) {
                ProgramContentForm programContentForm = programContentForms.get(i);
                // Each time a text widget gains focus, the editor's file watcher runs a check, so
                // changes made outside the editor are noticed when the user returns to the text.
                programContentForm.getSqlTextViewer().getTextWidget().addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusGained(FocusEvent e) {
                        if (getEditor().getFileWatcher() != null) {
                            getEditor().getFileWatcher().check();
                        }
                    }
                });

                String sql = list.get(i).getValue();
                programContentForm.initData(sql);
            }
        } else {
            return;
        }
    }

    /**
     * Entries are matched to forms by position, and the Integer keys are ignored. A missing or
     * short list gives the forms with no entry an empty string. Example: with two forms and one
     * entry, form 1 gets "". The original SQL is always updated, so the dirty state is measured
     * against the new text; the visible text changes only when setSqlText is true.
     */
    public void setSqls(List<Pair<Integer, String>> sqls, boolean setSqlText) {
        if (programContentForms.size() > 0) {
            for (int i = 0; i < programContentForms.size(); i++) {
                ProgramContentForm programContentForm = programContentForms.get(i);
                String sql = sqls != null && i < sqls.size() ? sqls.get(i).getValue() : "";
                programContentForm.setOriginalSql(sql);
                if (setSqlText) {
                    programContentForm.setSqlText(sql);
                }
            }
        } else {
            return;
        }
    }

    /**
     * Returns true when there are no forms or every form reports empty SQL. The first non-empty
     * form ends the loop.
     */
    public boolean isEmptySqls() {
        for (int i = 0; i < programContentForms.size(); i++) {
            ProgramContentForm programContentForm = programContentForms.get(i);
            if (!programContentForm.isEmptySql()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The form is dirty as soon as any single content form is dirty.
     */
    public boolean isDirty() {
        for (int i = 0; i < programContentForms.size(); i++) {
            ProgramContentForm programContentForm = programContentForms.get(i);
            if (programContentForm.isDirty()) {
                return true;
            }
        }
        return false;
    }

    protected void resetOriginalSql() {
        programContentForms.forEach(f -> f.resetOriginalSql());
    }

    private void createToolbarComposite(Composite parent, int sqlType) {
        Composite toolbarComposite = new Composite(parent, SWT.NONE);
        toolbarComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        toolbarComposite.setLayout(gridLayout);

        // The stop action starts disabled in its own constructor. The debug button appears only
        // when sqlType is exactly SQL_TYPE_FULL, but debugAction is always created, so
        // updateProgramFormStatus never meets a null debugAction.
        ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT);
        ToolBar toolbar = toolBarManager.createControl(toolbarComposite);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        toolbar.setLayoutData(gridData);

        runAction = new RunAction();
        stopAction = new StopAction();
        ExportAction exportAction = new ExportAction();
        readonlyAction = new ReadonlyAction();
        debugAction = new DebugAction();
        collapseAction = new CollapseAction();
        ShowSQLTreeAction showSQLTreeAction = new ShowSQLTreeAction();
        toolBarManager.add(runAction);
        toolBarManager.add(stopAction);
        toolBarManager.add(new Separator());
        toolBarManager.add(showSQLTreeAction);
        toolBarManager.add(collapseAction);
        toolBarManager.add(readonlyAction);
        toolBarManager.add(new Separator());
        toolBarManager.add(exportAction);
        if (sqlType == ProgramUtil.SQL_TYPE_FULL) {
            toolBarManager.add(new Separator());
            toolBarManager.add(debugAction);
            // Action type 1 disables debugging. updateProgramFormStatus applies the same rule
            // later.
            debugAction.setEnabled(getEditorInput().getActionType() != 1);
        }
        toolBarManager.update(true);
    }

    private void createProgramComposite(Composite parent, DBObjectType objType, int sqlType) {
        Map<Integer, String> subTitleNames = input.getSubTitleNames();

        programEditPartComposite = new Composite(parent, SWT.BORDER);
        programEditPartComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        programEditPartComposite.setLayout(gridLayout);

        createToolbarComposite(programEditPartComposite, sqlType);

        Label separatorLabel = new Label(programEditPartComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
        separatorLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // With no sub-title names there is no tab folder, and one form of type SQL_TYPE_FULL holds
        // all the text. Code that touches programTabFolder guards itself with input.existBody().
        if (subTitleNames.size() == 0) {
            ProgramContentForm programContentForm = new ProgramContentForm(programEditPartComposite, this, "",
                    ProgramUtil.SQL_TYPE_FULL, 0);
            programContentForm.createComposite();
            programContentForms.add(programContentForm);
        } else {
            programTabFolder = new CommonTabFolder(programEditPartComposite, SWT.BOTTOM);
            programTabFolder.setMaximizeVisible(false);
            programTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            gridLayout = new GridLayout(1, false);
            gridLayout.marginWidth = 0;
            gridLayout.marginHeight = 0;
            gridLayout.horizontalSpacing = 0;
            gridLayout.verticalSpacing = 0;
            programTabFolder.setLayout(gridLayout);
            programTabFolder.setSimple(true);

            // definition part
            if ((sqlType & ProgramUtil.SQL_TYPE_SPEC) == ProgramUtil.SQL_TYPE_SPEC) {
                String title = subTitleNames.get(ProgramUtil.SQL_TYPE_SPEC);
                ProgramContentForm definitionForm = new ProgramContentForm(programTabFolder, this, title,
                        ProgramUtil.SQL_TYPE_SPEC, programContentForms.size());
                Composite definitionComposite = definitionForm.createComposite();
                programTabFolder.addControl(definitionComposite, title, false);
                programContentForms.add(definitionForm);
            }

            // body part
            if ((sqlType & ProgramUtil.SQL_TYPE_BODY) == ProgramUtil.SQL_TYPE_BODY) {
                String title = subTitleNames.get(ProgramUtil.SQL_TYPE_BODY);
                ProgramContentForm bodyForm = new ProgramContentForm(programTabFolder, this, title,
                        ProgramUtil.SQL_TYPE_BODY, programContentForms.size());
                Composite bodyComposite = bodyForm.createComposite();
                programTabFolder.addControl(bodyComposite, title, false);
                programContentForms.add(bodyForm);
            }

            // The first tab is selected after both tabs are added. This is the form that
            // getCurProgramContentForm returns first.
            programTabFolder.setActive(false);
            programTabFolder.setSelection(0);
        }
    }

    private void createResultComposite(Composite parent) {
        resultTabFolder = new CommonTabFolder(parent, SWT.BORDER);
        resultTabFolder.setMaximizeVisible(false);
        resultTabFolder.setMinimizeVisible(true);
        resultTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        resultTabFolder.setTabImage(ImageFactory.getImage(Images.MESSAGE));
        createMessageComposite(resultTabFolder);
    }

    private void createControl(Composite parent, DBObjectType objType, int sqlType) {
        GridLayout gridLayout = new GridLayout(1, false);
        parent.setLayout(gridLayout);

        // The override sets the minimum vertical spacing to 30. The program part gets 70 percent
        // of the height at the start.
        SplitComposite splitComposite = new SplitComposite(parent, SWT.VERTICAL) {
            @Override
            protected int getMinimizeVerticalSpacing() {
                return 30;
            }
        };
        splitComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The program composite must be built before setFirstControl, because
        // programEditPartComposite is only assigned inside createProgramComposite.
        createProgramComposite(splitComposite, objType, sqlType);
        createResultComposite(splitComposite);
        splitComposite.setDivideLocation(0.7);
        splitComposite.setFirstControl(programEditPartComposite);
        splitComposite.setSecondControl(resultTabFolder);
        splitComposite.layout();
    }

    private void createMessageComposite(CommonTabFolder messageTabFolder) {
        messageText = new MessageText(messageTabFolder) {
            @Override
            public void openLink(String href) {
                // Only the reconnect link is handled, and it makes the editor connect again. Any
                // other href is ignored.
                if (IMessageProcessor.MESSAGE_RECONNECT.equals(href)) {
                    editor.connect();
                    return;
                }
            }
        };
        messageText.setEditable(false);

        messageTabFolder.addControl(messageText,
                Messages.getMessage("manager.editor.database_object.program.program_form.message_tab_title"), false);

        messageTabFolder.setActive(false);
        messageTabFolder.setSelection(0);

        // A two-column, margin-free composite holds a flat toolbar with the message clear action.
        // It sits at the top right of the tab folder.
        Composite toolbarComposite = new Composite(messageTabFolder, SWT.NONE);
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        toolbarComposite.setLayout(gridLayout);

        ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT | SWT.NO_BACKGROUND);
        ToolBar toolBar = toolBarManager.createControl(toolbarComposite);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        toolBar.setLayoutData(gridData);

        toolBarManager.add(messageText.getClearAction());
        toolBarManager.update(true);
        toolBar.pack();

        messageTabFolder.setTopRight(toolbarComposite, SWT.RIGHT);
        // The tab height is set from the toolbar composite so the clear button fits in the tab
        // row.
        messageTabFolder.setTabHeight(messageTabFolder.computeTabHeight(toolbarComposite));
    }

    /**
     * The choice of first SQL works like this. A non-empty program file path always loads the
     * original SQLs. Otherwise action type 1 loads the default DDL, and any other action type
     * loads the original SQLs.
     */
    private List<Pair<Integer, String>> getFirstShowSqls() {
        if (StringUtil.isNotEmpty(input.getProgramFilePath())) {
            return input.getOriginalSqls();
        } else if (getActionType() == 1) {
            return input.getDefaultDDL();
        } else {
            return input.getOriginalSqls();
        }
    }

    private int getActionType() {
        return input.getActionType();
    }

    /**
     * An out-of-range index is ignored. The tab is changed only when the input has a body, which
     * is the case where tabs exist, and only if it is not already selected. Focus then goes to
     * that form's viewer.
     */
    protected void selectSQLTextViewer(int index) {
        if (index < 0 || index >= programContentForms.size()) {
            return;
        }

        if (input.existBody()) {
            if (programTabFolder.getSelectionIndex() != index) {
                programTabFolder.setSelection(index);
            }
        }
        ProgramContentForm programContentForm = programContentForms.get(index);
        programContentForm.getSqlTextViewer().setFocus();
    }

    private void setSQLTextViewerFocus(int index) {
        setSQLTextViewerFocus(index, null);
    }

    /**
     * The index must be valid. selectSQLTextViewer ignores a bad index, but the get call that
     * follows still reads the list directly.
     */
    protected void setSQLTextViewerFocus(int index, Point point) {
        selectSQLTextViewer(index);
        programContentForms.get(index).setSQLTextViewerFocus(point);
    }

    protected Composite getProgramEditPartComposite() {
        return programEditPartComposite;
    }

    /**
     * Forms are tried in order, skipping empty ones. The first form whose SQL parses to exactly
     * two names wins; otherwise the result is two empty strings.
     */
    protected String[] getDBObjectNames(boolean userSession) {
        for (int i = 0; i < programContentForms.size(); i++) {
            ProgramContentForm programContentForm = programContentForms.get(i);
            if (!programContentForm.isEmptySql()) {
                String[] names = programContentForm.getDBObjectNamesFromSql(userSession);
                if (names.length == 2) {
                    return names;
                }
            }
        }

        return new String[] { "", "" };
    }

    protected void appandMessages(String msg, Level level, boolean clear) {
        appandMessages(msg, "", level, clear);
    }

    /**
     * When clear is true, the view is emptied and msg is dropped. WARN and ERROR messages are
     * styled: an error gets the placeholder code "-1" with no position, plus the hyperlink. Any
     * other level is added as plain text, and every appended message ends with a line separator.
     */
    protected void appandMessages(String msg, String hyperLink, Level level, boolean clear) {
        if (clear) {
            messageText.clear();
        } else {
            boolean styled = false;
            String newMsg = msg;
            if (level == Level.WARN) {
                newMsg = messageText.buildWarningText(newMsg);
                styled = true;
            } else if (level == Level.ERROR) {
                newMsg = messageText.buildErrorText(msg, "-1", -1, -1, hyperLink);
                styled = true;
            }
            messageText.append(newMsg, styled);
            messageText.append(SystemUtil.LINE_SEPARATOR);
        }
    }

    protected ProgramEditor getEditor() {
        return editor;
    }

    protected ProgramEditorInput getEditorInput() {
        return input;
    }

    /**
     * The checks depend on whether the input has a body. Without a body, only form 0 is checked,
     * with checkType 1|2|8 = 11. It becomes 15 when the input is not a program file and the action
     * type is 2. With a body, the code first rejects all-empty SQL. Then, unless the input is a
     * program file, it checks each form with 1|8 = 9 for action type 1 and 1|4|8 = 13 otherwise.
     * The first failing form gets focus.
     */
    protected boolean checkField() {
        int checkType = 1;
        if (!input.existBody()) {
            checkType = checkType | CHECK_TYPE_EMPTY | CHECK_TYPE_OBJ_TYPE;
            if (!input.isProgramFile() && getActionType() == 2) {
                checkType |= CHECK_TYPE_OBJ_NAME;
            }
            boolean flag = programContentForms.get(0).checkField(checkType);

            if (!flag) {
                setSQLTextViewerFocus(0);
                return false;
            }
        } else {
            if (isEmptySqls()) {
                SimpleMessageDialog.openError(getShell(),
                        Messages.getMessage("manager.editor.database_object.program.program_form.sql_is_empty"));
                return false;
            }
            if (!input.isProgramFile()) {
                for (int i = 0; i < programContentForms.size(); i++) {
                    if (getActionType() == 1) {
                        // checkType keeps its bits across loop passes, but each pass adds the same
                        // bits, so every form gets the same mask.
                        checkType |= CHECK_TYPE_OBJ_TYPE;
                    } else {
                        checkType = checkType | CHECK_TYPE_OBJ_NAME | CHECK_TYPE_OBJ_TYPE;
                    }
                    boolean flag = programContentForms.get(i).checkField(checkType);

                    if (!flag) {
                        setSQLTextViewerFocus(i);
                        return false;
                    }
                }
            }

            // Spec and body must name the same object. The comparison is skipped when either form
            // is empty, and it is also skipped when either parse gives no names.
            if (programContentForms.size() > 1) {
                ProgramContentForm programContentForm1 = programContentForms.get(0);
                ProgramContentForm programContentForm2 = programContentForms.get(1);

                if (programContentForm1.isEmptySql() || programContentForm2.isEmptySql()) {
                    return true;
                }

                String[] names1 = programContentForm1.getDBObjectNamesFromSql(false);
                String[] names2 = programContentForm2.getDBObjectNamesFromSql(false);

                if ((names1.length != 0) && (names2.length != 0) && (!StringUtil.equals(names1, names2))) {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage(
                            "manager.editor.database_object.program.program_form.name_are_not_same",
                            new Object[] { programContentForm1.getTitle(), programContentForm2.getTitle() }));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns one triplet of type, title and SQL text per form, in form order.
     */
    protected List<Triplet<Integer, String, String>> getSqls() {
        List<Triplet<Integer, String, String>> list = new ArrayList<Triplet<Integer, String, String>>();
        for (int i = 0; i < programContentForms.size(); i++) {
            ProgramContentForm programContentForm = programContentForms.get(i);
            Triplet<Integer, String, String> pair = new Triplet<Integer, String, String>(
                    programContentForm.getSqlType(), programContentForm.getTitle(), programContentForm.getSql());
            list.add(pair);
        }

        return list;
    }

    protected List<Pair<Integer, String>> getSqls(boolean includeFullSql) {
        // Forms are keyed by SQL type, so a later form with a type already in the map replaces the
        // earlier text.
        Map<Integer, String> map = new HashMap<Integer, String>();
        for (int i = 0; i < programContentForms.size(); i++) {
            ProgramContentForm programContentForm = programContentForms.get(i);
            map.put(programContentForm.getSqlType(), programContentForm.getSql());
        }

        // definition and body joined into one full statement
        if (includeFullSql && map.containsKey(ProgramUtil.SQL_TYPE_SPEC) && map.containsKey(ProgramUtil.SQL_TYPE_BODY)) {
            StringBuilder sb = new StringBuilder();
            sb.append(map.get(ProgramUtil.SQL_TYPE_SPEC)).append(SystemUtil.LINE_SEPARATOR);
            sb.append(map.get(ProgramUtil.SQL_TYPE_BODY)).append(SystemUtil.LINE_SEPARATOR);
            // Key 12 holds the spec text, then a line separator, then the body text, then another
            // line separator. It is added only when includeFullSql is set and both parts exist.
            map.put(12, sb.toString());
        }

        List<Pair<Integer, String>> list = new ArrayList<Pair<Integer, String>>();

        // The output order is fixed: FULL, then the joined entry under 12, then SPEC, then BODY.
        // Types absent from the map are skipped. Example: spec and body forms with includeFullSql
        // give three pairs, the joined text first.
        int[] sqlTypeArr = new int[] { ProgramUtil.SQL_TYPE_FULL, 12, ProgramUtil.SQL_TYPE_SPEC, ProgramUtil.SQL_TYPE_BODY };
        for (int tmpSqlType : sqlTypeArr) {
            if (map.containsKey(tmpSqlType)) {
                list.add(new Pair<Integer, String>(tmpSqlType, map.get(tmpSqlType)));
            }
        }

        return list;
    }

    protected Clipboard getClipboard() {
        return clipboard;
    }

    protected void dispose() {
        for (int i = 0; i < programContentForms.size(); i++) {
            ProgramContentForm programContentForm = programContentForms.get(i);
            programContentForm.dispose();
        }
    }

    /**
     * Each requested type asks the editor for a pair of extension and name. An extension key such
     * as ".x" becomes the pattern "*.x". The type-specific filters come before the global SQL
     * filters. The returned pair holds the extensions first and the names second, and the two
     * arrays stay the same length and aligned as long as the global arrays are.
     */
    protected Pair<String[], String[]> getSaveDialogFilters(List<Integer> sqlTypes) {
        List<Pair<String, String>> saveDialogFilters = new ArrayList<Pair<String, String>>();
        sqlTypes.stream().forEach(sqlType -> saveDialogFilters.add(getEditor().getSaveDialogFilter(sqlType)));
        List<String> addFilterNames = new ArrayList<String>();
        List<String> addFilterExtensions = new ArrayList<String>();

        saveDialogFilters.stream().forEach(p -> {
            addFilterExtensions.add("*" + p.getKey());
            addFilterNames.add(p.getValue());
        });

        List<String> filterNames = new ArrayList<String>();
        filterNames.addAll(addFilterNames);
        filterNames.addAll(Arrays.asList(Globals.SQL_FILE_FILTER_NAMES));

        List<String> filterExtensions = new ArrayList<String>();
        filterExtensions.addAll(addFilterExtensions);
        filterExtensions.addAll(Arrays.asList(Globals.SQL_FILE_FILTER_EXTENSIONS));
        return new Pair<String[], String[]>(filterExtensions.toArray(new String[] {}),
                filterNames.toArray(new String[] {}));
    }

    /**
     * Returns null when there are no forms, or when the input has a body but no tab folder exists.
     * Without a body it returns form 0; otherwise it returns the form at the selected tab index.
     */
    protected ProgramContentForm getCurProgramContentForm() {
        int index = 0;
        if (index >= programContentForms.size()) {
            return null;
        }
        if (input.existBody()) {
            if (programTabFolder == null) {
                return null;
            }
            index = programTabFolder.getSelectionIndex();
        }
        return programContentForms.get(index);
    }

    protected EditorLoaction getEditorLoaction() {
        ProgramContentForm programContentForm = getCurProgramContentForm();
        if (programContentForm == null) {
            return null;
        }

        return programContentForm.getEditorLoaction();
    }

    /**
     * Runs only when the input has a body. The second form is preferred if it exists and holds
     * SQL; otherwise the first form is used. Its tab is selected before the lookup by name is
     * passed to that form.
     */
    protected void selectProcedureNode(String funcName) {
        if (!input.existBody()) {
            return;
        }

        int index = 0;
        if (programContentForms.size() > 1) {
            ProgramContentForm programContentForm = programContentForms.get(1);

            if (!programContentForm.isEmptySql()) {
                index = 1;
            }
        }
        if (programTabFolder.getSelectionIndex() != index) {
            programTabFolder.setSelection(index);
        }

        ProgramContentForm programContentForm = programContentForms.get(index);
        programContentForm.selectProcedureNode(funcName);
    }

    protected void updateProgramFormStatus() {
        // Run needs some SQL and no execution in progress, and stop is enabled only while
        // executing. The text is editable only when nothing is running and the readonly toggle is
        // off.
        runAction.setEnabled(!(isEmptySqls() || getEditor().isExecuting()));
        stopAction.setEnabled(getEditor().isExecuting());
        readonlyAction.setEnabled(!getEditor().isExecuting());
        if (debugAction != null) {
            debugAction.setEnabled(getEditorInput().getActionType() != 1);
        }
        setSQLTextEditable(!getEditor().isExecuting() && !readonlyAction.isReadonly());
    }

    class ExportAction extends ActionBase {
        public ExportAction() {
            setImageDescriptor(ImageFactory.getImageDescriptor(Images.EXPORT));
            setToolTipText(Messages.getMessage("manager.editor.database_object.program.program_form.export_action.title"));
        }

        @Override
        public void run() {
            getEditor().saveAsInner();
        }
    }

    class RunAction extends ActionBase {
        RunAction() {
            setImageDescriptor(ImageFactory.getImageDescriptor(Images.RUN_AND_COMPILE));
            setToolTipText(Messages.getMessage("manager.editor.database_object.program.program_form.run_action.title"));
        }

        @Override
        public void run() {
            getEditor().runAndCompile();
        }
    }

    class StopAction extends ActionBase {
        StopAction() {
            setImageDescriptor(ImageFactory.getImageDescriptor(Images.STOP));
            setToolTipText(Messages.getMessage("manager.editor.database_object.program.program_form.stop_action.title"));
            setEnabled(false);
        }

        @Override
        public void run() {
            getEditor().stop();
        }
    }

    class DebugAction extends ActionBase {
        public DebugAction() {
            setImageDescriptor(ImageFactory.getImageDescriptor(Images.DEBUG));
            setToolTipText(Messages.getMessage("manager.editor.database_object.program.program_form.debug_action.title"));
        }

        @Override
        public void run() {
            // Does nothing unless the whole program is one FULL form. This matches the condition
            // under which the toolbar shows this action.
            if (sqlType != ProgramUtil.SQL_TYPE_FULL) {
                return;
            }
            ProgramContentForm programContentForm = getCurProgramContentForm();
            programContentForm.openDebugEditor("");
        }
    }

    class CollapseAction extends ActionBase {
        public CollapseAction() {
            setImageDescriptor(ImageFactory.getImageDescriptor(Images.COLLAPSE_ALL));
            setToolTipText(Messages.getMessage("manager.editor.database_object.program.program_form.collapse_action.title"));
        }

        @Override
        public void run() {
            ProgramContentForm programContentForm = getCurProgramContentForm();
            programContentForm.collapseSQLTreeViewer();
        }
    }

    class ShowSQLTreeAction extends ActionBase {

        /**
         * Starts true, so the SQL tree is visible when the form opens.
         */
        private boolean show = true;

        public ShowSQLTreeAction() {
            setProperties(show);
        }

        @Override
        public void run() {
            // Hiding the tree also disables the collapse action and turns off the linkable flag on
            // every form's status. Showing it turns both back on.
            show = !show;
            setProperties(show);
            collapseAction.setEnabled(show);
            programContentForms.forEach(f -> {
                f.showSQLTreeViewer(show);
                f.getStatus().linkable = show;
            });
        }

        private void setProperties(boolean show) {
            setImageDescriptor(ImageFactory.getImageDescriptor(show ? Images.NAV : Images.NAV_OFF));
            setToolTipText(Messages.getMessage(
                    "manager.editor.database_object.program.program_form.show_sql_tree." + (show ? "show" : "hide")));
        }
    }

    class ReadonlyAction extends ActionBase {

        /**
         * Starts false, so the text is editable at first.
         */
        private boolean readonly = false;

        public ReadonlyAction() {
            setProperties(readonly);
        }

        @Override
        public void run() {
            readonly = !readonly;
            setProperties(readonly);
            // This applies the toggle directly, without checking whether the editor is executing.
            // updateProgramFormStatus combines both conditions when it next runs.
            setSQLTextEditable(!readonly);
        }

        private void setProperties(boolean readonly) {
            setImageDescriptor(ImageFactory.getImageDescriptor(readonly ? Images.READONLY : Images.EDIT));
            setToolTipText(Messages.getMessage("manager.editor.database_object.program.program_form.readonly_action."
                    + (readonly ? "readonly" : "editable")));
        }

        public boolean isReadonly() {
            return readonly;
        }

    }

    private void setSQLTextEditable(boolean editable) {
        programContentForms.forEach(f -> f.setEditable(editable));
    }

    /**
     * Only the run-and-compile and stop command ids map to toolbar actions here. Any other id
     * returns null.
     */
    protected IAction getExternalAction(String commandId) {
        switch (commandId) {
        case "com.norrolix.manager.command.program.run_and_compile":
            return runAction;
        case "com.norrolix.manager.command.program.stop":
            return stopAction;
        default:
            return null;
        }
    }

}
