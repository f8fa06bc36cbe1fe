/*
 * A dialog that collects the settings of a materialized view log for one schema's table on a
 * general page and a storage page, with a DDL page added by addDDLPage, and creates the log
 * through IMViewDao when actionType is 1. The constructor loads the storage choices: bp-raft names
 * in DPC mode, table spaces otherwise. addPages then builds the widgets and initDialog fills them.
 * checkField is the one path that copies widget values into tempMvLog. okPressed calls it with
 * validation before doService, and buildDDL calls it without validation to render the create
 * statements. Widget listeners keep dependent controls in step, for example clearing a column list
 * when its option or table changes.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IMViewDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.dialog.table.TableColumnChooseDialog;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.MViewLog;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 创建物化视图日志的对话框
 */
public class MViewLogDialog extends DialogEditorAdapter
{
    /**
     * 模式名文本框
     */
    private Text schemaNameText;
    /**
     * 基表combo
     */
    private Combo tableNameCombo;
    /**
     * 注释信息文本框
     */
    private Text commentText;    
    /**
     * with选项combo
     */
    private Combo withOptionCombo;
    /**
     * 列名列表文本框
     */
    private Text withColumnText;   
    /**
     * 选择列名的按钮
     */
    private Button withColumnBtn;    
    /**
     * 刷新选项combo
     */
    private Combo purgeOptionCombo;
    /**
     * Stack layout of the purge-option panel; the purge combo listener swaps its topControl so
     * that only the fields for the chosen schedule are visible.
     */
    private StackLayout sl;
    /**
     * NEXT命令的时间的文本框
     */
    private Text ndtText;    
    /**
     * Opens a DateTimeDialog whose result fills ndtText.
     */
    private Button ndtBtn;
    /**
     * interval命令的文本框
     */
    private Text rIntervalText;
    /**
     * immediate sync
     */
    private Button iSynBtn;
    /**
     * immediate async
     */
    private Button iAsynBtn;
    /**
     * START WITH命令的时间文本框
     */
    private Text sdtText;    
    /**
     * Opens a DateTimeDialog whose result fills sdtText.
     */
    private Button sdtBtn;
    /**
     * Start and next time fields of the START WITH...NEXT... panel (purge index 5); checkField
     * stores them as the start and next expressions.
     */
    private Text sndtText1;
    private Text sndtText2;    
    /**
     * Date pickers that fill sndtText1 and sndtText2 respectively.
     */
    private Button sndtBtn1;
    private Button sndtBtn2;
    /**
     * Start time field of the START WITH...REPEAT... panel (purge index 6); srdtBtn is its date
     * picker.
     */
    private Text srdtText;    
    private Button srdtBtn;
    /**
     * Interval field of the START WITH...REPEAT... panel, stored by checkField as the interval
     * expression.
     */
    private Text srIntervalText;
    
    /**
     * 表空间combo
     */
    private Combo tableSpaceCombo;   
    /**
     * 初始化分区大小文本框
     */
    private NumberTextViewer initExtentsTextViewer;
    /**
     * 下一个分区大小文本框
     */
    private NumberTextViewer nextExtentsTextViewer;
    /**
     * 最小分区数文本框
     */
    private NumberTextViewer minExtentsTextViewer;
    /**
     * 填充因子文本框
     */
    private NumberTextViewer fillFactorTextViewer;
    /**
     * 限定空间 combo
     */
    private Combo spaceLimitCombo;
    /**
     * 限定空间值文本框
     */
    private NumberTextViewer spaceLimitValueTextViewer;
    /**
     * 压缩选项combo
     */
    private Combo compressColumnCombo;   
    /**
     * 压缩字段（或者非压缩字段）文本框
     */
    private Text compressColumnText;
    /**
     * 压缩字段（或者非压缩字段）选择的按钮
     */
    private Button compressColumnBtn;


    
    /**
     * Object passed to the constructor; its schema name seeds the general page and its full name
     * is reported as the dialog's object name.
     */
    private MViewLog mvLog;
    /**
     * Object that checkField fills from the widgets and that service and buildDDL hand to
     * IMViewDao. When actionType is 1 it is the same instance as mvLog, so every checkField call
     * also writes into the caller's object; otherwise it is a fresh MViewLog.
     */
    private MViewLog tempMvLog;
    /**
     * Table spaces behind the non-DPC storage combo; stays null in DPC mode, where bpRaftList is
     * loaded instead.
     */
    private List<TableSpace> tsList;
    /**
     * DAOs fetched once per dialog: tabDao supplies table and column names, tsDao the storage
     * choices, and mvDao builds the DDL and creates the log.
     */
    private ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
    private ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
    private IMViewDao mvDao = DaoFactory.getDao(IMViewDao.class);

    /**
     * Decides which storage list is loaded and how checkField reads the storage combo's selection.
     */
    private boolean isDpc = false;
    /**
     * Names shown in the storage combo in DPC mode; stays null otherwise.
     */
    private List<String> bpRaftList;

    public MViewLogDialog(MViewLog mvLog, int actionType)
    {
        // session is read once here, so DPC mode is fixed for the whole life of the dialog.
        session = SessionContext.currentSession();
        isDpc = session.isDpc();
        this.mvLog = mvLog;
        this.actionType = actionType;
        // Storage choices are loaded before any widget exists, because initStoragePage only copies
        // them into the combo. In DPC mode both branches load the same bp-raft list. Outside it,
        // actionType 1 uses the three-argument getTableSpaces with 0 and other types use the
        // two-argument form.
        if(actionType == 1) {
            if(isDpc)
                bpRaftList = tsDao.getBpRafts();
            else
                tsList = tsDao.getTableSpaces(null, false, 0);
            this.tempMvLog = mvLog;
        } else {
            if(isDpc)
                bpRaftList = tsDao.getBpRafts();
            else
                tsList = tsDao.getTableSpaces(null, false);
            this.tempMvLog = new MViewLog();
        }

    }

    @Override
    protected String getDatabaseObjectTypeName()
    {
        return Messages.getMessage("dbobject.type.materialized_view_log");
    }

    /**
     * Uses mvLog, not tempMvLog, so the reported name does not follow the user's edits.
     */
    @Override
    protected String getDatabaseObjectName()
    {
        return mvLog.getFullName();
    }

    @Override
    public Image getTitleImage()
    {
        return ImageFactory.getImage(Images.TABLE);
    }

    @Override
    public String getHelpId()
    {
        return "com.norrolix.manager.MViewLogDialog";
    }

    /**
     * The page order fixes the indices checkField passes to selectPage: 0 is the general page and
     * 1 is the storage page.
     */
    @Override
    protected void addPages()
    {
        addGeneralPage();
        addStoragePage();
        addDDLPage();
    }

    /**
     * Builds the general page on a five-column grid. Most fields span four columns beside their
     * label; the comment field spans three to leave room for its ... button. All listeners of the
     * page are attached at the end, after every widget they touch exists.
     */
    private void addGeneralPage()
    {
        // newPage returns a composite already carrying a GridLayout, which is reconfigured here
        // rather than replaced.
        Composite comp = newPage(Messages.getMessage("manager.dialog.m_view_log_dialog.page.general"));
        GridLayout gl = (GridLayout)comp.getLayout();
        gl.numColumns = 5;
        gl.makeColumnsEqualWidth = false;
        GridData gd = null;
        Label schemaNameLabel = new Label(comp, SWT.NONE);
        schemaNameLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.schema_name"));
        // Read-only; initGeneralPage fills it with the schema name, and the column chooser passes
        // it to the column lookup.
        schemaNameText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 4;
        schemaNameText.setLayoutData(gd);

        Label tableNameLabel = new Label(comp, SWT.NONE);
        tableNameLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.mview_log_name"));
        // Read-only, so the table can only be one of the names loaded for the schema.
        tableNameCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 4;
        tableNameCombo.setLayoutData(gd);
        
        Label commentLabel = new Label(comp, SWT.NONE);
        commentLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.comment"));
        commentText = new Text(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        commentText.setLayoutData(gd);
        Button commentButton = new Button(comp, SWT.NONE);
        commentButton.setText("...");
        commentButton.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Edits the comment in a larger dialog; the field changes only when that dialog
                // returns OK.
                CommentInnerDialog dialog = new CommentInnerDialog(getShell(), commentText.getText());
                if(dialog.open() == Dialog.OK)
                    commentText.setText(dialog.getComment());
            }
        });
        
        // This row puts the WITH combo and the column-list label, field and chooser button into
        // the five columns, one each.
        Label withOptionLabel = new Label(comp, SWT.NONE);
        withOptionLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.with_option"));
        withOptionCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 1;
        withOptionCombo.setLayoutData(gd);
        // Item order matters: checkField maps indices 0 to 4 onto the WITH_OPT constants in this
        // order, and index 0 also disables column selection.
        withOptionCombo.setItems(new String[]{"<--DEFAULT-->", "WITH", "WITH ROWID", "WITH PRIMARY KEY", 
                "WITH ROWID PRIMARY KEY"});
        Label columnListLabel = new Label(comp, SWT.NONE);
        columnListLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.column_list"));
        // Read-only, so the column list can only be set through the chooser button.
        withColumnText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 1;
        withColumnText.setLayoutData(gd);
        withColumnBtn = new Button(comp, SWT.PUSH);
        withColumnBtn.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.button.column_choose"));
        
        Label purgeOptionLabel = new Label(comp, SWT.NONE);
        purgeOptionLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.purge_option"));
        purgeOptionCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 4;
        purgeOptionCombo.setLayoutData(gd);
        // The index chooses both the stacked panel shown below and, in checkField, the PURGE_OPT
        // constant and which time fields are required.
        purgeOptionCombo.setItems(new String[]{"<--DEFAULT-->", "NEXT...", "REPEAT...", "IMMEDIATE...", 
                "START WITH...", "START WITH...NEXT...", "START WITH...REPEAT..."});
        // Holds one panel per purge option, stacked; only sl.topControl is drawn.
        Composite purgeComp = new Composite(comp, SWT.SINGLE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalSpan = 5;
        purgeComp.setLayoutData(gd);
        sl = new StackLayout();
        purgeComp.setLayout(sl);
        // Empty panel shown for the default purge option, which needs no input.
        Composite compD =  new Composite(purgeComp, SWT.SINGLE);
        // Panel for IMMEDIATE (index 3). Synchronous is preselected, so checkField records sync
        // unless the user picks async.
        Composite compI = new Composite(purgeComp, SWT.SINGLE);
        gl = new GridLayout(3, false);
        // Zero margins let each stacked panel's contents sit flush with the edges of purgeComp.
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        compI.setLayout(gl);
        Label iLabel = new Label(compI, SWT.NONE);
        iLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.operate_style"));
        iSynBtn = new Button(compI, SWT.RADIO);
        iSynBtn.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.button.sync"));
        iSynBtn.setSelection(true);
        iAsynBtn = new Button(compI, SWT.RADIO);
        iAsynBtn.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.button.async"));
        // Panel for NEXT... (index 1): a time field with a date picker.
        Composite compN = new Composite(purgeComp, SWT.SINGLE);
        gl = new GridLayout(3, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        compN.setLayout(gl);
        Label nDtLabel = new Label(compN, SWT.NONE);
        nDtLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.next_time"));
        ndtText = new Text(compN, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        ndtText.setLayoutData(gd);
        ndtBtn = new Button(compN, SWT.NONE);
        ndtBtn.setText("...");
        
        // Panel for REPEAT... (index 2): a free-text interval field with no picker.
        Composite compR = new Composite(purgeComp, SWT.SINGLE);
        gl = new GridLayout(2, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        compR.setLayout(gl);
        Label rTLabel = new Label(compR, SWT.NONE);
        rTLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.interval"));
        rIntervalText = new Text(compR, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        rIntervalText.setLayoutData(gd);
        
        // Panel for START WITH... (index 4): a start time field with a date picker.
        Composite compS = new Composite(purgeComp, SWT.SINGLE);
        gl = new GridLayout(3, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        compS.setLayout(gl);
        Label sDtLabel = new Label(compS, SWT.NONE);
        sDtLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.start_time"));
        sdtText = new Text(compS, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        sdtText.setLayoutData(gd);
        sdtBtn = new Button(compS, SWT.NONE);
        sdtBtn.setText("...");
        
        // Panel for START WITH...NEXT... (index 5): two rows of label, field and picker on a
        // three-column grid.
        Composite compSN = new Composite(purgeComp, SWT.SINGLE);
        gl = new GridLayout(3, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        compSN.setLayout(gl);
        Label snDtLabel1 = new Label(compSN, SWT.NONE);
        snDtLabel1.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.start_time"));
        sndtText1 = new Text(compSN, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        sndtText1.setLayoutData(gd);
        sndtBtn1 = new Button(compSN, SWT.NONE);
        sndtBtn1.setText("...");
        Label snDtLabel2 = new Label(compSN, SWT.NONE);
        snDtLabel2.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.next_time"));
        sndtText2 = new Text(compSN, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        sndtText2.setLayoutData(gd);
        sndtBtn2 = new Button(compSN, SWT.NONE);
        sndtBtn2.setText("...");
        
        // Panel for START WITH...REPEAT... (index 6). The interval field spans two columns so that
        // its row fills the same width as the start time field and button above.
        Composite compSR = new Composite(purgeComp, SWT.SINGLE);
        gl = new GridLayout(3, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        compSR.setLayout(gl);
        Label srDtLabel = new Label(compSR, SWT.NONE);
        srDtLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.start_time"));
        srdtText = new Text(compSR, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        srdtText.setLayoutData(gd);
        srdtBtn = new Button(compSR, SWT.NONE);
        srdtBtn.setText("...");
        Label srTLabel = new Label(compSR, SWT.NONE);
        srTLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.interval"));
        srIntervalText = new Text(compSR, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        srIntervalText.setLayoutData(gd);
        
        // Starts on the empty default panel; a StackLayout shows a new top control only after
        // layout() runs.
        sl.topControl = compD;
        purgeComp.layout();
        
        // Any change of table clears the chosen columns, because they were picked from the
        // previous table's columns.
        tableNameCombo.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent e)
            {
                withColumnText.setText("");
            }
        });
        // Index 0 disables the chooser and clears the list; every other WITH choice enables it,
        // though checkField requires a list only for plain WITH (index 1).
        withOptionCombo.addSelectionListener(new SelectionAdapter(){
            @Override public void widgetSelected(SelectionEvent e)
            {
                if(withOptionCombo.getSelectionIndex() != 0)
                    withColumnBtn.setEnabled(true);
                else {
                    withColumnBtn.setEnabled(false);
                    withColumnText.setText("");
                }
            }
        });
        // check is false, so this chooser offers only the table's own columns.
        withColumnBtn.addSelectionListener(new ColumnChooseSelectionAdapter(withColumnText, false));
        // Maps the purge index to its panel. The order differs from the creation order above:
        // index 3 (IMMEDIATE) shows compI, the second panel created.
        purgeOptionCombo.addSelectionListener(new SelectionAdapter(){
            @Override public void widgetSelected(SelectionEvent e)
            {
                switch(purgeOptionCombo.getSelectionIndex()) {
                case 0:
                    sl.topControl = compD;
                    break;
                case 1:
                    sl.topControl = compN;
                    break;
                case 2:
                    sl.topControl = compR;
                    break;
                case 3:
                    sl.topControl = compI;
                    break;
                case 4:
                    sl.topControl = compS;
                    break;                    
                case 5:
                    sl.topControl = compSN;
                    break;
                case 6:
                    sl.topControl = compSR;
                    break;
                }
                // Without this relayout the StackLayout keeps drawing the previous panel.
                purgeComp.layout();
            }
        });
        // Each date button here and below fills only its own field with the SQL text
        // DateTimeDialog returns; cancelling leaves the field untouched.
        ndtBtn.addSelectionListener(new SelectionAdapter() {
            @Override public void widgetSelected(SelectionEvent e)
            {
                DateTimeDialog dialog = new DateTimeDialog(getShell());
                if (dialog.open() == Dialog.OK)
                    ndtText.setText(dialog.getSqlDT());
            }
        });
        sdtBtn.addSelectionListener(new SelectionAdapter() {
            @Override public void widgetSelected(SelectionEvent e)
            {
                DateTimeDialog dialog = new DateTimeDialog(getShell());
                if (dialog.open() == Dialog.OK)
                    sdtText.setText(dialog.getSqlDT());
            }
        });
        sndtBtn1.addSelectionListener(new SelectionAdapter() {
            @Override public void widgetSelected(SelectionEvent e)
            {
                DateTimeDialog dialog = new DateTimeDialog(getShell());
                if (dialog.open() == Dialog.OK)
                    sndtText1.setText(dialog.getSqlDT());
            }
        });
        sndtBtn2.addSelectionListener(new SelectionAdapter() {
            @Override public void widgetSelected(SelectionEvent e)
            {
                DateTimeDialog dialog = new DateTimeDialog(getShell());
                if (dialog.open() == Dialog.OK)
                    sndtText2.setText(dialog.getSqlDT());
            }
        });
        srdtBtn.addSelectionListener(new SelectionAdapter() {
            @Override public void widgetSelected(SelectionEvent e)
            {
                DateTimeDialog dialog = new DateTimeDialog(getShell());
                if (dialog.open() == Dialog.OK)
                    srdtText.setText(dialog.getSqlDT());
            }
        });
    }

    /**
     * Builds the storage page on the same five-column grid: each numeric field spans three
     * columns, and its range label sits in the fifth.
     */
    private void addStoragePage()
    {
        Composite comp = newPage(Messages.getMessage("manager.dialog.m_view_log_dialog.page.storage"));
        GridLayout gl = (GridLayout)comp.getLayout();
        gl.numColumns = 5;
        gl.makeColumnsEqualWidth = false;
        
        Label tableSpaceLabel = new Label(comp, SWT.NONE);
        tableSpaceLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.tabel_space"));
        tableSpaceCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 4;
        tableSpaceCombo.setLayoutData(gd);
        // The combo has no items yet, so this selects nothing; initStoragePage fills it and
        // selects again.
        tableSpaceCombo.select(0);
        
        Label initExtentsLabel = new Label(comp, SWT.NONE);
        initExtentsLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.init_extents"));
        initExtentsTextViewer = new NumberTextViewer(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        initExtentsTextViewer.getControl().setLayoutData(gd);
        // Defaults of 1, 1, 1 and 0 appear in the four numeric fields; checkField tests them only
        // for emptiness.
        initExtentsTextViewer.getControl().setText("1");
        Label initInfoLabel = new Label(comp, SWT.NONE);
        initInfoLabel.setText("(1~256)");
        
        Label nextExtentsLabel = new Label(comp, SWT.NONE);
        nextExtentsLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.next_extents"));
        nextExtentsTextViewer = new NumberTextViewer(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        nextExtentsTextViewer.getControl().setLayoutData(gd);
        nextExtentsTextViewer.getControl().setText("1");
        Label nextInfoLabel = new Label(comp, SWT.NONE);
        nextInfoLabel.setText("(1~256)");
        
        Label minExtentsLabel = new Label(comp, SWT.NONE);
        minExtentsLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.min_extents"));
        minExtentsTextViewer = new NumberTextViewer(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        minExtentsTextViewer.getControl().setLayoutData(gd);
        minExtentsTextViewer.getControl().setText("1");
        Label minInfoLabel = new Label(comp, SWT.NONE);
        minInfoLabel.setText("(1~256)");
        
        Label fillFactorLabel = new Label(comp, SWT.NONE);
        fillFactorLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.fill_factor"));
        fillFactorTextViewer = new NumberTextViewer(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        fillFactorTextViewer.getControl().setLayoutData(gd);
        fillFactorTextViewer.getControl().setText("0");
        Label fillInfoLabel = new Label(comp, SWT.NONE);
        fillInfoLabel.setText("(0~100)");
        
        Label spaceLimitLabel = new Label(comp, SWT.NONE);
        spaceLimitLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.space_limit_setting"));
        spaceLimitCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        spaceLimitCombo.setLayoutData(gd);
        // Index 0 leaves the space unlimited; index 1 enables the value field and makes it
        // required in checkField.
        spaceLimitCombo.setItems(new String[]{"<--DEFAULT-->", 
                Messages.getMessage("manager.dialog.m_view_log_dialog.combo.set_limit_space")});
        spaceLimitCombo.select(0);
        Label spaceLimitValueLabel = new Label(comp, SWT.NONE);
        spaceLimitValueLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.space_limit"));
        spaceLimitValueTextViewer = new NumberTextViewer(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 2;
        spaceLimitValueTextViewer.getControl().setLayoutData(gd);
        // Disabled until a limit is chosen in spaceLimitCombo.
        spaceLimitValueTextViewer.getControl().setEnabled(false);
        
        Label compressColumnLabel = new Label(comp, SWT.NONE);
        compressColumnLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.compress_column_setting"));
        compressColumnCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        compressColumnCombo.setLayoutData(gd);
        // checkField stores the index plus one as the compress option, so indices 0 to 3 become 1
        // to 4; indices 2 and 3 need a column list.
        compressColumnCombo.setItems(new String[]{"<--DEFAULT-->", Messages.getMessage("manager.dialog.m_view_log_dialog.combo.compress"), 
                Messages.getMessage("manager.dialog.m_view_log_dialog.combo.compress_column"), Messages.getMessage("manager.dialog.m_view_log_dialog.combo.uncompress_column")});
        compressColumnCombo.select(0);
        Label compressColumnValueLabel = new Label(comp, SWT.NONE);
        compressColumnValueLabel.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.label.column"));
        compressColumnText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        compressColumnText.setLayoutData(gd);
        compressColumnBtn = new Button(comp, SWT.PUSH);
        compressColumnBtn.setText(Messages.getMessage("manager.dialog.m_view_log_dialog.button.choose_column"));
        // Starts disabled because the default option takes no column list.
        compressColumnBtn.setEnabled(false);
        
        // Returning to the default empties and disables the value field, so no earlier limit stays
        // visible.
        spaceLimitCombo.addSelectionListener(new SelectionAdapter(){
            @Override public void widgetSelected(SelectionEvent e)
            {
                if(spaceLimitCombo.getSelectionIndex() == 0) {
                    spaceLimitValueTextViewer.getControl().setText("");
                    spaceLimitValueTextViewer.getControl().setEnabled(false);
                } else
                    spaceLimitValueTextViewer.getControl().setEnabled(true);
            }
        });
        // Indices 0 and 1 take no columns, so the list is cleared and the chooser disabled;
        // indices 2 and 3 enable it.
        compressColumnCombo.addSelectionListener(new SelectionAdapter(){
            @Override public void widgetSelected(SelectionEvent e)
            {
                if(compressColumnCombo.getSelectionIndex() <= 1) {
                    compressColumnText.setText("");
                    compressColumnBtn.setEnabled(false);
                } else
                    compressColumnBtn.setEnabled(true);
            }
        });
        // check is true, so this chooser also offers the four fixed extra names.
        compressColumnBtn.addSelectionListener(new ColumnChooseSelectionAdapter(compressColumnText, true));
    }
    
    /**
     * Shared handler of both column chooser buttons. It fetches the columns of the table currently
     * in tableNameCombo and optionally appends four fixed names. It then opens
     * TableColumnChooseDialog preselected with objText's value and writes the chosen string back
     * only on OK.
     */
    class ColumnChooseSelectionAdapter extends SelectionAdapter
    {
        private Text objText;
        private boolean check = true;
        
        public ColumnChooseSelectionAdapter(Text objText, boolean check)
        {
            this.objText = objText;
            this.check = check;
        }
        
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            // Columns are looked up on each press, so they always follow the current schema and
            // table choice.
            List<String> columnList = tabDao.getColumnNames(schemaNameText.getText(), 
                    tableNameCombo.getText(), false);
            // Only the compress chooser passes true, so only it lists these four names after the
            // table's columns.
            if(check) {
                columnList.add("M_ROW$$");
                columnList.add("SNAPTIME$$");
                columnList.add("DMLTYPE$$");
                columnList.add("SEQUENCE$$");
            }
            TableColumnChooseDialog dialog = new TableColumnChooseDialog(
                    getShell(), columnList, objText.getText(), true);
            // Cancelling keeps the previous selection in objText.
            if(dialog.open() == Dialog.OK)
                objText.setText(dialog.getColumnStr());
        }
    }

    /**
     * super.initDialog runs first; then both pages are filled from mvLog and the lists loaded in
     * the constructor.
     */
    @Override
    protected void initDialog()
    {
        super.initDialog();
        initGeneralPage();
        initStoragePage();
    }
    
    /**
     * Loads the table names of mvLog's schema into the combo. Only when actionType is 1 are the
     * first table, the default WITH option and the default purge option preselected and the column
     * chooser disabled. For other types these combos start with no selection, so checkField's
     * switches over them match no case.
     */
    private void initGeneralPage()
    {
    	String schemaName = mvLog.getSchemaName();
    	List<String> tableNameList = tabDao.getTableNames(
    			schemaName, 0);
        schemaNameText.setText(schemaName);
        tableNameCombo.setItems(tableNameList.toArray(new String[0]));
        if(actionType == 1) {       	
            // If the schema has no tables, select(0) selects nothing, the combo stays empty and
            // checkField(true) rejects the empty name.
            tableNameCombo.select(0);
            withOptionCombo.select(0);
            withColumnBtn.setEnabled(false);
            purgeOptionCombo.select(0);
        }
    }
    
    /**
     * Fills the storage combo from bpRaftList in DPC mode or from the table-space names otherwise,
     * then selects the first entry.
     */
    private void initStoragePage()
    {
        tableSpaceCombo.setItems(isDpc ? bpRaftList.toArray(new String[0]) : TableSpace.getTsNames(tsList, true));
        // Outside DPC mode, index 0 is treated by checkField as "no table space chosen": an empty
        // table space list is stored rather than a list holding the first entry.
        tableSpaceCombo.select(0);
        if(actionType == 1)
            return;
    }

    /**
     * Validates with error dialogs, then calls doService. A non-null Throwable is shown with a
     * create or modify message chosen by actionType, and the dialog stays open. Only on success
     * does it close through super.okPressed, after resetMViewLog when actionType is 2.
     */
    @Override
    protected void okPressed()
    {
        if(checkField(true)) {
            Throwable t = doService();
            if(t != null) {
                if(actionType == 1)
                    ExceptionDialog.showException(getShell(), 
                            Messages.getMessage("manager.dialog.m_view_log_dialog.error.mview_log_create_fail"), t);
                else
                    ExceptionDialog.showException(getShell(), 
                            Messages.getMessage("manager.dialog.m_view_log_dialog.error.mview_log_modify_fail"), t);
                return;
            }
            if(actionType == 2)
                resetMViewLog();
            super.okPressed();
        }
    }

    /**
     * beforeService runs for every action type, but only actionType 1 passes tempMvLog to
     * createMViewLog.
     */
    @Override
    protected void service()
    {
        beforeService();
        if(actionType == 1)
            mvDao.createMViewLog(tempMvLog);
    }

    /**
     * Fills tempMvLog without validation, so the preview shows whatever has been entered even if
     * incomplete. It then joins the statements from buildMViewLogCreateDDL, each followed by two
     * line separators: for statements A and B the text is A, a blank line, B and a blank line.
     * Other action types yield an empty string.
     */
    @Override
    protected String buildDDL()   
    {
        checkField(false);
        if(actionType == 1) {
            StringBuilder sql = new StringBuilder();
            List<String> sqlList = mvDao.buildMViewLogCreateDDL(tempMvLog);
            for(String tsql : sqlList) {
                sql.append(tsql);
                sql.append(StringUtil.LINE_SEPARATOR);
                sql.append(StringUtil.LINE_SEPARATOR);
            }
            return sql.toString();
        }
        return "";
    }
    
    /**
     * Copies every widget into tempMvLog in page order. When check is true, it stops at the first
     * empty required field: it shows an error, switches to that field's page, focuses the field
     * and returns false. Values read before the failing field are already stored. With check false
     * no test can fail, so it returns true. Text is trimmed, so input of only spaces counts as
     * empty.
     */
    private boolean checkField(boolean check)
    {
        String val = null;
        
        val = StringUtil.trimToEmpty(tableNameCombo.getText());
        //是否验证非空
        if(check && StringUtil.isEmpty(val)) {
            SimpleMessageDialog.openError(getShell(), 
                    Messages.getMessage("manager.dialog.m_view_log_dialog.error.mview_log_name_can_not_be_null"));
            selectPage(0);
            tableNameCombo.setFocus();
            return false;
        }  
        tempMvLog.setTableName(val);
        
        tempMvLog.setComment(StringUtil.trimToEmpty(commentText.getText()));
        
        // There is no default branch, so with no WITH selection (index -1) the previously stored
        // WITH option is kept.
        switch(withOptionCombo.getSelectionIndex()) {
        case 0:
            tempMvLog.setWithOpt(MViewLog.WITH_OPT_DEFAULT);
            break;
        case 1:
            tempMvLog.setWithOpt(MViewLog.WITH_OPT_WITH);
            break;
        case 2:
            tempMvLog.setWithOpt(MViewLog.WITH_OPT_WITH_ROWID);
            break;
        case 3:
            tempMvLog.setWithOpt(MViewLog.WITH_OPT_WITH_PRIMARY_KEY);
            break;
        case 4:
            tempMvLog.setWithOpt(MViewLog.WITH_OPT_WITH_ROWID_PRIMARY_KEY);
            break;
        }
        val = StringUtil.trimToEmpty(withColumnText.getText());
        //是否验证列式列表非空
        if(check && StringUtil.isEmpty(val) && tempMvLog.getWithOpt() == MViewLog.WITH_OPT_WITH) {
            SimpleMessageDialog.openError(getShell(), 
                    Messages.getMessage("manager.dialog.m_view_log_dialog.error.column_can_not_be_null"));
            selectPage(0);
            withColumnBtn.setFocus();
            return false;
        }  
        tempMvLog.setWithColumn(val);
        
        // Each purge index sets its PURGE_OPT constant and reads only its own panel's fields.
        // Start, next or interval expressions stored by an earlier call for another option are not
        // cleared. For index 5, for example, sndtText1 becomes the start and sndtText2 the next
        // expression, and both are required.
        switch(purgeOptionCombo.getSelectionIndex()) {
        case 0:
            tempMvLog.setPurgeOpt(MViewLog.PURGE_OPT_DEFAULT);
            break;
        case 1:
            tempMvLog.setPurgeOpt(MViewLog.PURGE_OPT_N);
            val = StringUtil.trimToEmpty(ndtText.getText());
            //是否验证时间非空
            if(check && StringUtil.isEmpty(val)) {
                SimpleMessageDialog.openError(getShell(), 
                        Messages.getMessage("manager.dialog.m_view_log_dialog.error.next_time_can_not_be_null"));
                selectPage(0);
                ndtText.setFocus();
                return false;
            }  
            tempMvLog.setNexp(val);            
            break;
        case 2:
            tempMvLog.setPurgeOpt(MViewLog.PURGE_OPT_R);
            val = StringUtil.trimToEmpty(rIntervalText.getText());
            //是否验证时间间隔非空
            if(check && StringUtil.isEmpty(val)) {
                SimpleMessageDialog.openError(getShell(), 
                        Messages.getMessage("manager.dialog.m_view_log_dialog.error.interval_can_not_be_null"));
                selectPage(0);
                rIntervalText.setFocus();
                return false;
            }  
            tempMvLog.setIexp(val);            
            break;
        case 3:
            tempMvLog.setPurgeOpt(MViewLog.PURGE_OPT_I);
            // Stores true for synchronous and false for asynchronous; the two radio buttons share
            // compI, so exactly one is selected.
            tempMvLog.setSyn(iSynBtn.getSelection());
            break;
        case 4:
            tempMvLog.setPurgeOpt(MViewLog.PURGE_OPT_S);
            val = StringUtil.trimToEmpty(sdtText.getText());
            //是否验证开始时间非空
            if(check && StringUtil.isEmpty(val)) {
                SimpleMessageDialog.openError(getShell(), 
                        Messages.getMessage("manager.dialog.m_view_log_dialog.error.start_time_can_not_be_null"));
                selectPage(0);
                sdtText.setFocus();
                return false;
            }  
            tempMvLog.setSexp(val);      
            break;
        case 5:
            tempMvLog.setPurgeOpt(MViewLog.PURGE_OPT_SN);
            val = StringUtil.trimToEmpty(sndtText1.getText());
            //是否验证开始时间非空
            if(check && StringUtil.isEmpty(val)) {
                SimpleMessageDialog.openError(getShell(), 
                        Messages.getMessage("manager.dialog.m_view_log_dialog.error.start_time_can_not_be_null"));
                selectPage(0);
                sndtText1.setFocus();
                return false;
            }  
            tempMvLog.setSexp(val);    
            val = StringUtil.trimToEmpty(sndtText2.getText());
            //是否验证时间非空
            if(check && StringUtil.isEmpty(val)) {
                SimpleMessageDialog.openError(getShell(), 
                        Messages.getMessage("manager.dialog.m_view_log_dialog.error.next_time_can_not_be_null"));
                selectPage(0);
                sndtText2.setFocus();
                return false;
            }  
            tempMvLog.setNexp(val);              
            break;
        case 6:
            tempMvLog.setPurgeOpt(MViewLog.PURGE_OPT_SR);
            val = StringUtil.trimToEmpty(srdtText.getText());
            //是否验证开始时间非空
            if(check && StringUtil.isEmpty(val)) {
                SimpleMessageDialog.openError(getShell(), 
                        Messages.getMessage("manager.dialog.m_view_log_dialog.error.start_time_can_not_be_null"));
                selectPage(0);
                srdtText.setFocus();
                return false;
            }  
            tempMvLog.setSexp(val);    
            val = StringUtil.trimToEmpty(srIntervalText.getText());
            //是否验证时间间隔非空
            if(check && StringUtil.isEmpty(val)) {
                SimpleMessageDialog.openError(getShell(), 
                        Messages.getMessage("manager.dialog.m_view_log_dialog.error.interval_can_not_be_null"));
                selectPage(0);
                srIntervalText.setFocus();
                return false;
            }  
            tempMvLog.setIexp(val);            
            break;
        }
        // Built fresh on each call, so it holds at most the one selected entry. In DPC mode any
        // selection is added. Outside DPC, index 2 adds one TableSpace named by the combo text,
        // while index 0 leaves the list empty.
        List<TableSpace> tsList = new ArrayList<TableSpace>();
        if(isDpc ? tableSpaceCombo.getSelectionIndex() >= 0 : tableSpaceCombo.getSelectionIndex() != 0)
            tsList.add(new TableSpace(tableSpaceCombo.getText()));
        tempMvLog.setTableSpaceList(tsList);
        // The four numeric values are stored as trimmed strings and checked for emptiness in this
        // order: initial extents, next extents, minimum extents, fill factor.
        tempMvLog.setIniExtents(StringUtil.trimToEmpty(initExtentsTextViewer.getControl().getText()));
        //是否验证初始化分区大小非空
        if(check && StringUtil.isEmpty(tempMvLog.getIniExtents())) {
            SimpleMessageDialog.openError(getShell(), 
                    Messages.getMessage("manager.dialog.m_view_log_dialog.error.init_extents_can_not_be_null"));
            selectPage(1);
            initExtentsTextViewer.getControl().setFocus();
            return false;
        }  
        tempMvLog.setNextExtents(StringUtil.trimToEmpty(nextExtentsTextViewer.getControl().getText()));
        //是否验证下一个分区大小非空
        if(check && StringUtil.isEmpty(tempMvLog.getNextExtents())) {
            SimpleMessageDialog.openError(getShell(), 
                    Messages.getMessage("manager.dialog.m_view_log_dialog.error.next_extents_can_not_be_null"));
            selectPage(1);
            nextExtentsTextViewer.getControl().setFocus();
            return false;
        }  
        tempMvLog.setMinExtents(StringUtil.trimToEmpty(minExtentsTextViewer.getControl().getText()));
        //是否验证最小分区数非空
        if(check && StringUtil.isEmpty(tempMvLog.getMinExtents())) {
            SimpleMessageDialog.openError(getShell(), 
                    Messages.getMessage("manager.dialog.m_view_log_dialog.error.min_extents_can_not_be_null"));
            selectPage(1);
            minExtentsTextViewer.getControl().setFocus();
            return false;
        }  
        tempMvLog.setFillFactor(StringUtil.trimToEmpty(fillFactorTextViewer.getControl().getText()));
        //是否验证填充因子非空
        if(check && StringUtil.isEmpty(tempMvLog.getFillFactor())) {
            SimpleMessageDialog.openError(getShell(), 
                    Messages.getMessage("manager.dialog.m_view_log_dialog.error.fill_factor_can_not_be_null"));
            selectPage(1);
            fillFactorTextViewer.getControl().setFocus();
            return false;
        }  
        
        // Index 0 stores unlimited without touching the stored limit value; index 1 stores the
        // value and requires it.
        switch(spaceLimitCombo.getSelectionIndex()) {
        case 0:
            tempMvLog.setSpaceLimited(false);
            break;
        case 1:
            tempMvLog.setSpaceLimited(true);
            tempMvLog.setLimitSpace(StringUtil.trimToEmpty(spaceLimitValueTextViewer.getControl().getText()));
            //是否验证限定空间值非空
            if(check && StringUtil.isEmpty(tempMvLog.getLimitSpace())) {
                SimpleMessageDialog.openError(getShell(), 
                        Messages.getMessage("manager.dialog.m_view_log_dialog.error.limit_space_can_not_be_null"));
                selectPage(1);
                spaceLimitValueTextViewer.getControl().setFocus();
                return false;
            }  
            break;
        }
        // The compress option is the index plus one, 0 to 3 becoming 1 to 4. Options 3 and 4 store
        // and require the column list, and on failure focus the chooser button because the text
        // field is read-only.
        switch(compressColumnCombo.getSelectionIndex()) {
        case 0:
            tempMvLog.setCompressOption(1);
            break;
        case 1:
            tempMvLog.setCompressOption(2);
            break;
        case 2:
            tempMvLog.setCompressOption(3);
            tempMvLog.setCompressColumnList(StringUtil.trimToEmpty(compressColumnText.getText()));
            //是否验证压缩字段非空
            if(check && StringUtil.isEmpty(tempMvLog.getCompressColumnList())) {
                SimpleMessageDialog.openError(getShell(), 
                        Messages.getMessage("manager.dialog.m_view_log_dialog.error.compress_column_can_not_be_null"));
                selectPage(1);
                compressColumnBtn.setFocus();
                return false;
            }  
            break;
        case 3:
            tempMvLog.setCompressOption(4);
            tempMvLog.setCompressColumnList(StringUtil.trimToEmpty(compressColumnText.getText()));
            //是否验证非压缩字段非空
            if(check && StringUtil.isEmpty(tempMvLog.getCompressColumnList())) {
                SimpleMessageDialog.openError(getShell(), 
                        Messages.getMessage("manager.dialog.m_view_log_dialog.error.uncompress_column_can_not_be_null"));
                selectPage(1);
                compressColumnBtn.setFocus();
                return false;
            }  
            break;
        }
        
        return true;
    }
    
    /**
     * Called by okPressed after a successful service when actionType is 2, just before the dialog
     * closes.
     */
    private void resetMViewLog()
    {
    }
}
