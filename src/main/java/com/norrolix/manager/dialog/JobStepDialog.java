/*
 * Builds a modal two-page SWT dialog that creates, edits or displays a JobStep. The general page
 * puts one composite per step type into a StackLayout, and the type combo chooses which composite
 * is shown. comboIndexToStepType and stepTypeToComboIndex convert between combo positions and the
 * type codes the model stores. initDialog copies the step's values into the controls, and for the
 * two backup types it unpacks the encoded command string. okPressed calls checkField, which
 * validates the inputs and writes them into tempStep, including a command string packed in the
 * same layout; in modify mode resetJobStep then copies tempStep back onto the original step.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableTextButtonCellEditor;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.JobStep;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * In job step dialog, display the information of job step, include script
 * , job step name and so on.
 */

public class JobStepDialog extends DatabaseObjectDialog {

    // general page
    private Text jobNameText;
    /**
     * Wraps the step-name Text field; stepNameText is that viewer's own control, so text read from
     * either one is the same.
     */
    private CaseTextViewer stepNameTv;
    private Text stepNameText;
    private Combo stepTypeCombo;
    /**
     * Parent of every per-type composite; its StackLayout (sl) shows only the composite of the
     * selected step type.
     */
    private Composite rcomp;
    private StackLayout sl;
    // script job step
    private Composite sqlComp;
    private SqlTextViewer sqlTv;
    private Button sqlViewBtn;
    // backup with log job step
    private Composite bkWithLogComp;
    private Text bkFilePathWithLogText;
    private Button bkViewWithLogBtn;
    private Text bkFilePathParaWithLogText;
    private Button bkViewParaWithLogBtn;
    private Button bkFullWithLogBtn;
    private Button bkIncrWithLogBtn;
    private Button bkComprWithLogBtn;
    private Button bkLogBtn;
    private CommonTableViewer bkDirWithLogTv;
    private Button addBkDirWithLogBtn;
    private Button delBkDirWithLogBtn;
    private Composite rbComp;
    private Composite usComp;
    // configure file job step
    private Composite dtsComp;
    private Label dtsLabel;
    private Text dtsText;
    private Button dtsViewBtn;

    // advance page
    private Combo succActionCombo;
    private Combo failActionCombo;
    private Spinner retrayCountSpinner;
    private Spinner retrayIntervalSpinner;
    private Text outputFileText;
    private Button outputFileViewBtn;
    private Button appendBtn;

    /**
     * The JobStep the dialog was opened for; its job name and values fill the controls, and in
     * modify mode resetJobStep writes the accepted values back into it.
     */
    private JobStep step;
    /**
     * Receives the validated values from checkField. In create mode it is the same object as step,
     * so edits go straight into step. In the other modes it is a separate copy, so step changes
     * only when resetJobStep copies the values over.
     */
    private JobStep tempStep;
    private int actionType;
    // backup set job step
    private Composite backupSetComp;
    /**
     * Updates the add and delete buttons of the with-log directory table from its current
     * selection. The add, delete and enable handlers also call it directly with a null event.
     */
    private SelectionAdapter bkDirTvListener;
    private Text backupSetFilePathText;
    private CommonTableViewer backupSetDirTv;
    private Button addBackupSetDirBtn;
    private Button delBackupSetDirBtn;
    private SelectionAdapter backupSetDirTvListener;
    private Button backupSetFullBtn;
    private Button backupSetIncrBtn;
    private Button backupSetArchBtn;
    private Button backupSetComprBtn;
    private Button backupSetLogBtn;
    /**
     * Single-digit inputs; checkField writes each value at a fixed position of the backup-set
     * command, and initGeneralPage reads it back from the same position.
     */
    private NumberTextViewer paralNumText;
    private NumberTextViewer maxPieceSizeText;

    /**
     * @param step job step
     * @param actionType 1 create, 2 modify, 3 read only
     */
    public JobStepDialog(JobStep step, int actionType) {
        this.step = step;
        this.actionType = actionType;
        // A new step is edited in place. For modify or read-only, only the job and name are
        // copied, so a cancelled dialog or failed validation leaves the caller's step untouched.
        if (actionType == 1) {
            tempStep = step;
        } else {
            tempStep = new JobStep();
            tempStep.setJob(step.getJob());
            tempStep.setName(step.getName());
        }

    }

    /**
     * A new step gets a fixed title; modify and read-only show the step's full name in the title,
     * so step must already have one.
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        SWTUtility.centerShell(newShell);
        if (actionType == 1) {
            newShell.setText(Messages
                    .getMessage("manager.dialog.job_step_dialog.title.new_job_step"));
        } else {
            newShell.setText(Messages.getMessage(
                    "manager.dialog.job_step_dialog.title.modify_job_step",
                    new Object[] { step.getFullName() }));
        }
        newShell.setImage(ImageFactory.getImage(Images.AGENT_JOB));
        WorkbenchManager.setHelp(newShell, "com.norrolix.manager.JobStepDialog");
    }

    protected boolean isModalDialog() {
        return true;
    }

    /**
     * The general page is added first, so the selectPage(0) calls in checkField bring the user
     * back to it when a check fails.
     */
    protected void addPages() {
        addGeneralPage();
        addAdvancedPage();
    }

    /**
     * Kept as fields so initDialog can disable each whole page when the dialog is read-only.
     */
    private Composite generalPageComp;
    private Composite advancedPageComp;

    /**
     * Creates every general-page control, including all per-type composites and their listeners;
     * initGeneralPage fills them later.
     */
    private void addGeneralPage() {
        generalPageComp = newPage(Messages
                .getMessage("manager.dialog.job_step_dialog.page.general"));

        // Reuses the layout newPage set on the page and depends on it being a GridLayout; three
        // columns fit the label, the field spanning two cells, and the full-width stack area.
        GridLayout gl = (GridLayout) generalPageComp.getLayout();
        gl.numColumns = 3;
        gl.makeColumnsEqualWidth = false;
        gl.verticalSpacing = 15;
        generalPageComp.setLayout(gl);

        Label jobNameLabel = new Label(generalPageComp, SWT.NONE);
        jobNameLabel
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.label.job_name"));
        jobNameText = new Text(generalPageComp, SWT.BORDER);
        jobNameText.setEditable(false);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 2;
        jobNameText.setLayoutData(gd);

        Label stepNameLabel = new Label(generalPageComp, SWT.NONE);
        stepNameLabel.setText(Messages
                .getMessage("manager.dialog.job_step_dialog.label.job_step_name"));
        // The third argument is 0 or 1 depending on the preference for double-quoting object
        // names.
        stepNameTv = new CaseTextViewer(generalPageComp, SWT.BORDER,
                ManagerPreference.isAddDoubleQuoteForObjectName() ? 0
                        : 1);
        stepNameText = stepNameTv.getControl();
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 2;
        stepNameText.setLayoutData(gd);

        Label stepTypeLabel = new Label(generalPageComp, SWT.NONE);
        stepTypeLabel.setText(Messages
                .getMessage("manager.dialog.job_step_dialog.label.job_step_type"));
        // Item order in the combo matters: the position of each item is turned into a type code by
        // comboIndexToStepType, so the two mapping methods must follow the order of
        // Property.TYPE_OPTIONS.
        stepTypeCombo = new Combo(generalPageComp, SWT.READ_ONLY
                | SWT.BORDER);
        stepTypeCombo.setItems(Property.TYPE_OPTIONS);
        stepTypeCombo.select(0);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 2;
        stepTypeCombo.setLayoutData(gd);

        // Spans all three columns and grabs the extra vertical space, so the shown type composite
        // fills the rest of the page.
        rcomp = new Composite(generalPageComp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalSpan = 3;
        rcomp.setLayoutData(gd);

        sl = new StackLayout();
        rcomp.setLayout(sl);

        // script job step composite
        sqlComp = new Composite(rcomp, 4);
        // Holds the SQL editor for step type 0, the first type in the combo.
        gl = new GridLayout(3, false);
        sqlComp.setLayout(gl);

        Label sqlLabel = new Label(sqlComp, SWT.NONE);
        sqlLabel.setText(Messages
                .getMessage("manager.dialog.job_step_dialog.label.sql"));

        // The editor spans two columns and four rows and grabs space on both axes, so it takes
        // most of the composite.
        sqlTv = new SqlTextViewer(sqlComp, SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.verticalSpan = 4;
        gd.horizontalSpan = 2;
        sqlTv.getControl().setLayoutData(gd);

        // Full-width row under the editor; the empty label in its first column takes the spare
        // width and pushes the open button to the right edge.
        Composite tcomp = new Composite(sqlComp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        tcomp.setLayoutData(gd);
        gl = new GridLayout(2, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        tcomp.setLayout(gl);

        new Label(tcomp, SWT.NONE)
                .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        sqlViewBtn = new Button(tcomp, SWT.PUSH);
        sqlViewBtn
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.button.open"));

        // backup with log job step
        addBackupWithLogComposite(rcomp);

        // backup set job step
        addBackupsetComposite(rcomp);

        // report job step composite
        rbComp = new Composite(rcomp, 4);
        // The type 2 and type 3 composites have no inputs, so checkField stores an empty command
        // for those types.
        gl = new GridLayout(3, false);
        rbComp.setLayout(gl);

        // user order script job step composite
        usComp = new Composite(rcomp, 4);
        gl = new GridLayout(3, false);
        usComp.setLayout(gl);

        // configure file job step
        dtsComp = new Composite(rcomp, 4);
        // Type 4 composite: a path field and browse button; checkField requires the path to be
        // non-blank.
        gl = new GridLayout(3, false);
        dtsComp.setLayout(gl);
        dtsLabel = new Label(dtsComp, SWT.NONE);
        dtsLabel.setText(Messages
                .getMessage("manager.dialog.job_step_dialog.label.configure_file"));
        dtsText = new Text(dtsComp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        dtsText.setLayoutData(gd);
        dtsViewBtn = new Button(dtsComp, SWT.PUSH);
        dtsViewBtn.setText(Messages
                .getMessage("manager.dialog.job_step_dialog.button.browse"));

        // Starts on the SQL composite to match combo index 0, the default selected above.
        sl.topControl = sqlComp;
        rcomp.layout();

        stepTypeCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Converts the combo index into a type code before choosing the composite. An
                // unknown index leaves the current composite on top, and rcomp is laid out again
                // either way so the change is drawn.
                switch (comboIndexToStepType(stepTypeCombo
                        .getSelectionIndex())) {
                case 0:
                    sl.topControl = sqlComp;
                    break;
                case 5:
                    sl.topControl = bkWithLogComp;
                    break;
                case 6:
                    sl.topControl = backupSetComp;
                    break;
                case 2:
                    sl.topControl = rbComp;
                    break;
                case 3:
                    sl.topControl = usComp;
                    break;
                case 4:
                    sl.topControl = dtsComp;
                    break;
                default:
                    break;
                }
                rcomp.layout();
            }
        });

        sqlViewBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Loads the whole chosen file into the SQL editor, replacing what was there. If
                // the read fails, an error dialog is shown and the editor keeps its old text.
                FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
                dialog.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
                dialog.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);
                String path = dialog.open();
                if (path != null) {
                    try {
                        String content = "";
                        content = FileUtil.readText(new File(path));
                        sqlTv.setText(content);
                    } catch (IOException e1) {
                        SimpleMessageDialog
                                .openError(
                                        getShell(),
                                        Messages.getMessage("manager.dialog.job_step_dialog.error.file_read_fail"));
                    }

                }
            }
        });

        dtsViewBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only the path of the chosen configuration file is stored; its content is not
                // read.
                FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
                dialog.setFilterNames(new String[] {
                        Messages.getMessage("manager.dialog.job_step_dialog.dialog.xml_file"),
                        Messages.getMessage("manager.dialog.job_step_dialog.dialog.all_file"), });
                dialog.setFilterExtensions(new String[] { "*.xml", "*.*;*" });
                String path = dialog.open();
                if (path != null) {
                    dtsText.setText(path);
                }
            }
        });

    }

    /**
     * backup with log job step
     */
    private void addBackupWithLogComposite(Composite rcomp) {
        // Four-column grid: a label, a path field spanning two cells, and a button per row.
        bkWithLogComp = new Composite(rcomp, 4);
        GridLayout gl = new GridLayout(4, false);
        gl.verticalSpacing = 10;
        bkWithLogComp.setLayout(gl);

        Label bkFilePathWithLogLabel = new Label(bkWithLogComp, SWT.NONE);
        bkFilePathWithLogLabel
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.label.backup_path"));
        bkFilePathWithLogText = new Text(bkWithLogComp, SWT.BORDER);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        bkFilePathWithLogText.setLayoutData(gd);
        bkViewWithLogBtn = new Button(bkWithLogComp, SWT.PUSH);
        bkViewWithLogBtn
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.button.open"));

        Label bkParaFilePathWithLogLabel = new Label(bkWithLogComp, SWT.NONE);
        bkParaFilePathWithLogLabel
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.lable.para_path"));
        bkFilePathParaWithLogText = new Text(bkWithLogComp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        bkFilePathParaWithLogText.setLayoutData(gd);
        bkViewParaWithLogBtn = new Button(bkWithLogComp, SWT.PUSH);
        bkViewParaWithLogBtn
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.button.para_path_open"));

        Label bkModelWithLogLabel = new Label(bkWithLogComp, SWT.NONE);
        bkModelWithLogLabel
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.label.backup_style"));
        // Both radio buttons share this inner composite, which makes them one mutually exclusive
        // group. Full is selected by default, which matches the directory table being disabled at
        // start.
        final Composite bkWithLogComp1 = new Composite(bkWithLogComp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        bkWithLogComp1.setLayoutData(gd);
        gl = new GridLayout(2, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        bkWithLogComp1.setLayout(gl);
        bkFullWithLogBtn = new Button(bkWithLogComp1, SWT.RADIO);
        bkFullWithLogBtn
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.button.full_backup"));
        bkFullWithLogBtn.setSelection(true);
        bkIncrWithLogBtn = new Button(bkWithLogComp1, SWT.RADIO);
        bkIncrWithLogBtn
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.button.increase_backup"));

        // Compress and log start checked, so a new step gets those settings unless the user clears
        // them.
        bkComprWithLogBtn = new Button(bkWithLogComp, SWT.CHECK);
        bkComprWithLogBtn
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.button.compress"));
        bkComprWithLogBtn.setSelection(true);

        bkLogBtn = new Button(bkWithLogComp, SWT.CHECK);
        bkLogBtn.setText(Messages
                .getMessage("manager.dialog.job_step_dialog.button.backup_log"));
        bkLogBtn.setSelection(true);

        // Single-column table of BackupDir rows. Every cell can be edited, and the shown text is
        // the row's directory string.
        bkDirWithLogTv = new CommonTableViewer(bkWithLogComp, SWT.FULL_SELECTION | SWT.H_SCROLL
                | SWT.V_SCROLL | SWT.BORDER) {
            public boolean isRowHeaderVisible() {
                return false;
            }

            protected boolean canModify(Object element, int columnIndex) {
                return true;
            }

            protected Object getColumnText(Object element, int columnIndex) {
                BackupDir bkDir = (BackupDir) element;
                return bkDir.getDir();
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                return 400;
            }

            @Override
            protected int getColumnStyle(int columnIndex) {
                return SWT.LEAD;
            }

            // Trims the edited text, storing an empty string for blank input, before it is written
            // into the row and passed to the base viewer.
            @Override
            protected void modify(Object element, int columnIndex, Object newValue) {
                String text = StringUtil.trimToEmpty(newValue.toString());
                BackupDir bkDir = (BackupDir) element;
                bkDir.setDir(text);
                super.modify(element, columnIndex, text);
            }
        };
        // Column 0 edits through a text-and-button cell, so a directory can be typed or picked
        // with a DirectoryDialog.
        BkTableTextButtonCellEditor bkWithLogCellEditor = new BkTableTextButtonCellEditor(bkDirWithLogTv);
        bkDirWithLogTv.setCellEditor(0, bkWithLogCellEditor);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalSpan = 4;
        bkDirWithLogTv.getTable().setLayoutData(gd);
        // The table stays disabled until incremental backup is selected; setBkDirTvEnable switches
        // it on and off.
        bkDirWithLogTv.getProxy().getControl().setEnabled(false);
        // Sets the single column header and no rows; rows come from the add button or from
        // getBaseBackupDirs when an existing step is loaded.
        bkDirWithLogTv
                .setElements(
                        new String[] { Messages
                                .getMessage("manager.dialog.job_step_dialog.tv.base_backup_directory") },
                        null);

        // Button row under the table; the spacer label pushes add and delete to the right. Both
        // stay disabled until the table is enabled and bkDirTvListener sets them.
        Composite btnWithLogComp = new Composite(bkWithLogComp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 4;
        btnWithLogComp.setLayoutData(gd);
        gl = new GridLayout(3, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        btnWithLogComp.setLayout(gl);

        new Label(btnWithLogComp, SWT.NONE)
                .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        addBkDirWithLogBtn = new Button(btnWithLogComp, SWT.NONE);
        addBkDirWithLogBtn.setText(Messages
                .getMessage("manager.dialog.job_step_dialog.button.add"));
        addBkDirWithLogBtn.setEnabled(false);
        delBkDirWithLogBtn = new Button(btnWithLogComp, SWT.NONE);
        delBkDirWithLogBtn.setText(Messages
                .getMessage("manager.dialog.job_step_dialog.button.delete"));
        delBkDirWithLogBtn.setEnabled(false);

        bkViewWithLogBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dialog = new DirectoryDialog(getShell(),
                        SWT.OPEN);
                String path = dialog.open();
                // The path is stored only while the type combo still selects type 5, so the result
                // is dropped if the type changed while the dialog was open.
                if (path != null
                        && comboIndexToStepType(stepTypeCombo
                                .getSelectionIndex()) == 5) {
                    bkFilePathWithLogText.setText(path);
                }
            }
        });

        bkViewParaWithLogBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
                // Extension filters without names; the second entry matches every file.
                dialog.setFilterExtensions(new String[]{"*.parallel", "*.*;*"});
                String path = dialog.open();
                if (path != null) {
                    bkFilePathParaWithLogText.setText(path);
                }
            }
        });

        // Full backup needs no base directories, so choosing it disables the table and both of its
        // buttons.
        bkFullWithLogBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setBkDirTvEnable(false);
            }
        });

        bkIncrWithLogBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setBkDirTvEnable(true);
            }
        });

        bkDirTvListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Add is enabled whenever the with-log type is selected, and delete only when a
                // row is selected. For any other type the buttons are left as they are.
                if (comboIndexToStepType(stepTypeCombo.getSelectionIndex()) == 5) {
                    Object[] selObj = bkDirWithLogTv.getSelectionElements();
                    if (selObj == null || selObj.length == 0) {
                        delBkDirWithLogBtn.setEnabled(false);
                    } else {
                        delBkDirWithLogBtn.setEnabled(true);
                    }
                    addBkDirWithLogBtn.setEnabled(true);
                }
            }
        };
        bkDirWithLogTv.addSelectionListener(bkDirTvListener);

        addBkDirWithLogBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dialog = new DirectoryDialog(getShell());
                String path = dialog.open();
                if (path != null
                        && comboIndexToStepType(stepTypeCombo
                                .getSelectionIndex()) == 5) {
                    // Avoids duplicates: if a row already has exactly this path, that row is
                    // selected instead of adding it again. Otherwise a new row is appended and
                    // selected, and the buttons are updated.
                    Object[] elements = bkDirWithLogTv.getElements();
                    for (int i = 0; i < elements.length; i++) {
                        String orgPath = ((BackupDir)elements[i]).getDir();
                        if (StringUtil.equals(orgPath, path)) {
                            bkDirWithLogTv.selectElement(elements[i]);
                            bkDirTvListener.widgetSelected(null);
                            return;
                        }
                    }

                    BackupDir bkDir = new BackupDir(path);
                    bkDirWithLogTv.add(bkDir);
                    bkDirWithLogTv.selectElement(bkDir);
                    bkDirTvListener.widgetSelected(null);
                }
            }
        });

        delBkDirWithLogBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // With no selection, this only refreshes the buttons. Otherwise every selected row
                // is removed, and the row above the first one removed gets selected, or row 0 if
                // it was first. For example, deleting row 2 selects row 1.
                if (comboIndexToStepType(stepTypeCombo.getSelectionIndex()) == 5) {
                    Object[] elements = bkDirWithLogTv.getSelectionElements();
                    if (elements == null || elements.length == 0) {
                        bkDirTvListener.widgetSelected(null);
                        return;
                    }
                    int idx = bkDirWithLogTv.indexOf(elements[0]);
                    bkDirWithLogTv.remove(elements);
                    if (idx - 1 >= 0) {
                        bkDirWithLogTv.setSelection(idx - 1);
                    } else {
                        bkDirWithLogTv.setSelection(0);
                    }
                    bkDirTvListener.widgetSelected(null);
                }
            }
        });
    }

    private void addBackupsetComposite(Composite rcomp) {
        // Same four-column grid as the with-log composite, used for type 6.
        backupSetComp = new Composite(rcomp, 4);
        GridLayout gl = new GridLayout(4, false);
        gl.verticalSpacing = 10;
        backupSetComp.setLayout(gl);

        Label backupSetFilePathLabel = new Label(backupSetComp, SWT.NONE);
        backupSetFilePathLabel.setText(Messages.getMessage("manager.dialog.job_step_dialog.label.backup_path"));
        backupSetFilePathText = new Text(backupSetComp, SWT.BORDER);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        backupSetFilePathText.setLayoutData(gd);
        Button backupSetViewBtn = new Button(backupSetComp, SWT.PUSH);
        backupSetViewBtn.setText(Messages.getMessage("manager.dialog.job_step_dialog.button.open"));
        
        Label paralNumLabel = new Label(backupSetComp, SWT.NONE);
        paralNumLabel.setText(Messages.getMessage("manager.dialog.job_step_dialog.label.backup_paral_num"));
        // Inner five-column row holding the parallel number field, its hint, the max piece size
        // label, its field and a hint label.
        Composite bkWithLogComp2 = new Composite(backupSetComp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        bkWithLogComp2.setLayoutData(gd);
        gl = new GridLayout(5, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        bkWithLogComp2.setLayout(gl);
        paralNumText = new NumberTextViewer(bkWithLogComp2, SWT.BORDER);
        paralNumText.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Label nextInfoLabel = new Label(bkWithLogComp2, SWT.NONE);
        nextInfoLabel.setText("(0~128)");
        Label maxPieceSizeLabel = new Label(bkWithLogComp2, SWT.NONE);
        maxPieceSizeLabel.setText(Messages.getMessage("manager.dialog.job_step_dialog.label.backup_max_piece_size"));
        maxPieceSizeText = new NumberTextViewer(bkWithLogComp2, SWT.BORDER);
        maxPieceSizeText.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        nextInfoLabel = new Label(bkWithLogComp2, SWT.NONE);
        nextInfoLabel.setText(Messages.getMessage("anager.dialog.job_step_dialog.label.backup_max_piece_size.info"));

        Label backupSetModelLabel = new Label(backupSetComp, SWT.NONE);
        backupSetModelLabel.setText(Messages.getMessage("manager.dialog.job_step_dialog.label.backup_style"));
        // Three radio buttons (full, incremental, archive) share this composite, so only one is
        // selected at a time; their order matches the codes 0, 1 and 3 written by checkField.
        final Composite bkWithLogComp1 = new Composite(backupSetComp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        bkWithLogComp1.setLayoutData(gd);
        gl = new GridLayout(3, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        bkWithLogComp1.setLayout(gl);
        backupSetFullBtn = new Button(bkWithLogComp1, SWT.RADIO);
        backupSetFullBtn.setText(Messages.getMessage("manager.dialog.job_step_dialog.button.full_backup"));
        backupSetFullBtn.setSelection(true);
        backupSetIncrBtn = new Button(bkWithLogComp1, SWT.RADIO);
        backupSetIncrBtn.setText(Messages.getMessage("manager.dialog.job_step_dialog.button.increase_backup"));
        backupSetArchBtn = new Button(bkWithLogComp1, SWT.RADIO);
        backupSetArchBtn.setText(Messages.getMessage("manager.dialog.job_step_dialog.button.arch_backup"));

        backupSetComprBtn = new Button(backupSetComp, SWT.CHECK);
        backupSetComprBtn.setText(Messages.getMessage("manager.dialog.job_step_dialog.button.compress"));
        backupSetComprBtn.setSelection(true);

        backupSetLogBtn = new Button(backupSetComp, SWT.CHECK);
        backupSetLogBtn.setText(Messages.getMessage("manager.dialog.job_step_dialog.button.backup_log"));
        backupSetLogBtn.setSelection(true);

        // Same single-column editable directory table as the with-log one, kept separate so each
        // backup type keeps its own list.
        backupSetDirTv = new CommonTableViewer(backupSetComp, SWT.FULL_SELECTION | SWT.H_SCROLL
                | SWT.V_SCROLL | SWT.BORDER) {
            public boolean isRowHeaderVisible() {
                return false;
            }

            protected boolean canModify(Object element, int columnIndex) {
                return true;
            }

            protected Object getColumnText(Object element, int columnIndex) {
                BackupDir bkDir = (BackupDir) element;
                return bkDir.getDir();
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                return 400;
            }

            @Override
            protected int getColumnStyle(int columnIndex) {
                return SWT.LEAD;
            }

            @Override
            protected void modify(Object element, int columnIndex, Object newValue) {
                String text = StringUtil.trimToEmpty(newValue.toString());
                BackupDir bkDir = (BackupDir) element;
                bkDir.setDir(text);
                super.modify(element, columnIndex, text);
            }
        };
        BkTableTextButtonCellEditor bkWithLogCellEditor = new BkTableTextButtonCellEditor(backupSetDirTv);
        backupSetDirTv.setCellEditor(0, bkWithLogCellEditor);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalSpan = 4;
        backupSetDirTv.getTable().setLayoutData(gd);
        // Disabled until incremental is chosen; full and archive both disable it again through
        // setBkDirTvEnable.
        backupSetDirTv.getProxy().getControl().setEnabled(false);
        backupSetDirTv.setElements(new String[] { Messages
                .getMessage("manager.dialog.job_step_dialog.tv.base_backup_directory") }, null);

        Composite btnComp = new Composite(backupSetComp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 4;
        btnComp.setLayoutData(gd);
        gl = new GridLayout(3, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        btnComp.setLayout(gl);

        new Label(btnComp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        addBackupSetDirBtn = new Button(btnComp, SWT.NONE);
        addBackupSetDirBtn.setText(Messages.getMessage("manager.dialog.job_step_dialog.button.add"));
        addBackupSetDirBtn.setEnabled(false);
        delBackupSetDirBtn = new Button(btnComp, SWT.NONE);
        delBackupSetDirBtn.setText(Messages.getMessage("manager.dialog.job_step_dialog.button.delete"));
        delBackupSetDirBtn.setEnabled(false);

        backupSetViewBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.OPEN);
                String path = dialog.open();
                // The chosen directory is kept only while the combo still selects type 6.
                if (path != null
                        && comboIndexToStepType(stepTypeCombo.getSelectionIndex()) == 6) {
                    backupSetFilePathText.setText(path);
                }
            }
        });

        backupSetFullBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setBkDirTvEnable(false);
            }
        });

        backupSetIncrBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setBkDirTvEnable(true);
            }
        });

        backupSetArchBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Archive backup, like full, uses no base directories, so the table and buttons
                // are disabled.
                setBkDirTvEnable(false);
            }
        });

        backupSetDirTvListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Same button rule as the with-log listener, applied only while type 6 is
                // selected.
                if (comboIndexToStepType(stepTypeCombo.getSelectionIndex()) == 6) {
                    Object[] selObj = backupSetDirTv.getSelectionElements();
                    if (selObj == null || selObj.length == 0) {
                        delBackupSetDirBtn.setEnabled(false);
                    } else {
                        delBackupSetDirBtn.setEnabled(true);
                    }
                    addBackupSetDirBtn.setEnabled(true);
                }
            }
        };
        backupSetDirTv.addSelectionListener(backupSetDirTvListener);

        addBackupSetDirBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dialog = new DirectoryDialog(getShell());
                String path = dialog.open();
                if (path != null
                        && comboIndexToStepType(stepTypeCombo.getSelectionIndex()) == 6) {
                    // An exact match with an existing row selects that row instead of adding a
                    // duplicate.
                    Object[] elements = backupSetDirTv.getElements();
                    for (int i = 0; i < elements.length; i++) {
                        String orgPath = ((BackupDir) elements[i]).getDir();
                        if (StringUtil.equals(orgPath, path)) {
                            backupSetDirTv.selectElement(elements[i]);
                            backupSetDirTvListener.widgetSelected(null);
                            return;
                        }
                    }

                    BackupDir bkDir = new BackupDir(path);
                    backupSetDirTv.add(bkDir);
                    backupSetDirTv.selectElement(bkDir);
                    backupSetDirTvListener.widgetSelected(null);
                }
            }
        });

        delBackupSetDirBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (comboIndexToStepType(stepTypeCombo.getSelectionIndex()) == 6) {
                    Object[] elements = backupSetDirTv.getSelectionElements();
                    if (elements == null || elements.length == 0) {
                        backupSetDirTvListener.widgetSelected(null);
                        return;
                    }
                    // Removes the selected rows and selects the row above the first one removed,
                    // or row 0, then refreshes the buttons.
                    int idx = backupSetDirTv.indexOf(elements[0]);
                    backupSetDirTv.remove(elements);
                    if (idx - 1 >= 0) {
                        backupSetDirTv.setSelection(idx - 1);
                    } else {
                        backupSetDirTv.setSelection(0);
                    }
                    backupSetDirTvListener.widgetSelected(null);
                }
            }
        });
    }

    /**
     * enable or disable the base backup directory table of the selected backup step type
     */
    private void setBkDirTvEnable(boolean enable) {
        // Only the table of the type selected in the combo is changed; for any other type the call
        // does nothing. Enabling defers to that table's listener to set the buttons from the
        // selection, while disabling turns both buttons off.
        if (comboIndexToStepType(stepTypeCombo.getSelectionIndex()) == 5) {
            bkDirWithLogTv.getProxy().getControl().setEnabled(enable);
            bkDirWithLogTv.getTable().redraw();
            if (enable) {
                bkDirTvListener.widgetSelected(null);
            } else {
                addBkDirWithLogBtn.setEnabled(false);
                delBkDirWithLogBtn.setEnabled(false);
            }
        } else if (comboIndexToStepType(stepTypeCombo.getSelectionIndex()) == 6) {
            backupSetDirTv.getProxy().getControl().setEnabled(enable);
            backupSetDirTv.getTable().redraw();
            if (enable) {
                backupSetDirTvListener.widgetSelected(null);
            } else {
                addBackupSetDirBtn.setEnabled(false);
                delBackupSetDirBtn.setEnabled(false);
            }
        }
    }

    /**
     * One-column page with two groups: actions and retries after the step runs, and the script
     * output file.
     */
    private void addAdvancedPage() {
        advancedPageComp = newPage(Messages
                .getMessage("manager.dialog.job_step_dialog.page.advance"));

        GridLayout gl = (GridLayout) advancedPageComp.getLayout();
        gl.numColumns = 1;
        gl.makeColumnsEqualWidth = false;
        gl.verticalSpacing = 15;
        advancedPageComp.setLayout(gl);

        Group actionGroup = new Group(advancedPageComp, SWT.NONE);
        actionGroup
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.group.operate_after_job_step"));
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        actionGroup.setLayoutData(gd);
        // Six columns so each combo can span five cells beside its label, while each spinner row
        // holds a label, a spinner and a range hint.
        gl = new GridLayout(6, false);
        gl.verticalSpacing = 15;
        actionGroup.setLayout(gl);

        Label succActionLabel = new Label(actionGroup, SWT.NONE);
        succActionLabel
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.label.after_success"));
        succActionCombo = new Combo(actionGroup, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 5;
        succActionCombo.setLayoutData(gd);
        // The success combo offers action options 0 and 1, and checkField maps its positions
        // straight to actions 0 and 1. Position 1 is the default.
        succActionCombo.setItems(new String[] { Property.ACTION_OPTIONS[0],
                Property.ACTION_OPTIONS[1] });
        succActionCombo.select(1);

        Label failActionLabel = new Label(actionGroup, SWT.NONE);
        failActionLabel
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.label.after_fail"));
        failActionCombo = new Combo(actionGroup, SWT.READ_ONLY | SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 5;
        failActionCombo.setLayoutData(gd);
        // The failure combo offers action options 0 and 2, so its position 1 stands for action 2.
        // checkField and initAdvancedPage both apply this mapping.
        failActionCombo.setItems(new String[] { Property.ACTION_OPTIONS[0],
                Property.ACTION_OPTIONS[2] });
        failActionCombo.select(1);

        Label retrayCountLabel = new Label(actionGroup, SWT.NONE);
        retrayCountLabel
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.label.retry_count"));
        retrayCountSpinner = new Spinner(actionGroup, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        retrayCountSpinner.setLayoutData(gd);
        // Retry count is limited to 0 through 100 and starts at 0.
        retrayCountSpinner.setMinimum(0);
        retrayCountSpinner.setMaximum(100);
        retrayCountSpinner.setSelection(0);
        retrayCountSpinner.setIncrement(1);
        retrayCountSpinner.setPageIncrement(10);
        Label retrayCountInfoLabel = new Label(actionGroup, SWT.NONE);
        retrayCountInfoLabel
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.label.retry_count_range"));

        Label retrayIntervalLabel = new Label(actionGroup, SWT.NONE);
        retrayIntervalLabel
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.label.retry_interval"));
        retrayIntervalSpinner = new Spinner(actionGroup, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        retrayIntervalSpinner.setLayoutData(gd);
        // Retry interval is limited to 0 through 10; its initial value is left to the Spinner
        // default.
        retrayIntervalSpinner.setMinimum(0);
        retrayIntervalSpinner.setMaximum(10);
        retrayIntervalSpinner.setIncrement(1);
        retrayIntervalSpinner.setPageIncrement(10);
        Label retrayIntervalInfoLabel = new Label(actionGroup, SWT.NONE);
        retrayIntervalInfoLabel
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.label.retry_interval_range"));

        Group outputFileGroup = new Group(advancedPageComp, SWT.NONE);
        outputFileGroup
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.group.script_export_file"));
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        outputFileGroup.setLayoutData(gd);
        gl = new GridLayout(3, false);
        gl.verticalSpacing = 15;
        outputFileGroup.setLayout(gl);

        Label outputFileLabel = new Label(outputFileGroup, SWT.NONE);
        outputFileLabel
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.label.export_file"));
        outputFileText = new Text(outputFileGroup, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        outputFileText.setLayoutData(gd);
        outputFileViewBtn = new Button(outputFileGroup, SWT.PUSH);
        outputFileViewBtn
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.button.browse"));

        appendBtn = new Button(outputFileGroup, SWT.CHECK);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        appendBtn.setLayoutData(gd);
        appendBtn
                .setText(Messages
                        .getMessage("manager.dialog.job_step_dialog.button.append"));

        outputFileViewBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A save dialog, so the user can name a file that does not exist yet; only the
                // path is kept.
                FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
                dialog.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
                dialog.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);
                String path = dialog.open();
                if (path != null) {
                    outputFileText.setText(path);
                }
            }
        });

    }

    /**
     * Fills the controls created in addPages, so it relies on addPages having run first. In
     * read-only mode it then disables both pages, so nothing can be edited.
     */
    @Override
    protected void initDialog() {
        super.initDialog();
        initGeneralPage();
        initAdvancedPage();
        if (actionType == 3) {
            generalPageComp.setEnabled(false);
            advancedPageComp.setEnabled(false);
        }
    }

    // read the value from job step object to general page.
    private void initGeneralPage() {
        // The job name is always shown. A new step keeps the defaults set when the controls were
        // created.
        jobNameText.setText(StringUtil.trimToEmpty(step.getJob().getName()));

        if (actionType == 1) {
            bkFullWithLogBtn.setSelection(true);
            setBkDirTvEnable(false);
            return;
        }

        // In modify mode the name can't be changed; tempStep already has the original name and
        // checkField reads it back from this field.
        if (actionType == 2) {
            stepNameText.setEditable(false);
        }
        stepNameText.setText(step.getName());
        // Chooses the combo item for the stored type, then puts the matching composite on top and
        // fills it from the command string.
        stepTypeCombo.select(stepTypeToComboIndex(step.getType()));
        String command = step.getCommand();

        switch (step.getType()) {
        case 0:
            sl.topControl = sqlComp;
            sqlTv.setText(command);
            break;
        case 5:
            sl.topControl = bkWithLogComp;
            // A type 5 command starts with five digit flags and the paths follow from index 5; it
            // must have at least five characters. The first flag is the backup style: 0 is full, 1
            // is incremental. A non-digit first character fails to parse, so opt stays 0 and it is
            // read as full.
            if (StringUtil.isNotEmpty(command)) {
                // 因为 command 可能是非 数字 的 String
                char chr = command.charAt(0);
                int opt = 0;
                try {
                    opt = Integer.valueOf(String.valueOf(chr));
                } catch (NumberFormatException e) {
                }
                switch (opt) {
                case 0:
                    // For example, "01000/bk" gives the path "/bk" and an empty parallel path.
                    // Incremental also fills the directory table from the part before the first
                    // '|'.
                    bkFilePathWithLogText.setText(getBackupDir(command.substring(5,command.length()), true));
                    bkFilePathParaWithLogText.setText(getBackupParaDir(command.substring(5,command.length()), true));
                    bkFullWithLogBtn.setSelection(true);
                    bkIncrWithLogBtn.setSelection(false);
                    setBkDirTvEnable(false);
                    break;
                case 1:
                    bkFilePathWithLogText.setText(getBackupDir(command.substring(5,command.length()), false));
                    bkFilePathParaWithLogText.setText(getBackupParaDir(command.substring(5,command.length()), false));
                    bkDirWithLogTv.setElements(getBaseBackupDirs(command.substring(5,command.length())));
                    bkFullWithLogBtn.setSelection(false);
                    bkIncrWithLogBtn.setSelection(true);
                    setBkDirTvEnable(true);
                    break;
                default:
                    break;
                }
                // Second flag: 1 checks compress, 0 clears it. Any other character leaves the
                // current state.
                chr = command.charAt(1);
                opt = 0;
                try {
                    opt = Integer.valueOf(String.valueOf(chr));
                } catch (NumberFormatException e) {
                }
                switch (opt) {
                case 0:
                    bkComprWithLogBtn.setSelection(false);
                    break;
                case 1:
                    bkComprWithLogBtn.setSelection(true);
                    break;
                default:
                    break;
                }
                // Third flag is inverted: 0 checks the log box and 1 clears it, the reverse of the
                // compress flag.
                chr = command.charAt(2);
                opt = 0;
                try {
                    opt = Integer.valueOf(String.valueOf(chr));
                } catch (NumberFormatException e) {
                }
                switch (opt) {
                case 0:
                    bkLogBtn.setSelection(true);
                    break;
                case 1:
                    bkLogBtn.setSelection(false);
                    break;
                default:
                    break;
                }
            }
            break;
        case 6:
            sl.topControl = backupSetComp;
            if (StringUtil.isNotEmpty(command)) {
                // A type 6 command has eight fixed characters before the paths: style, compress,
                // log, parallel number, a zero, max piece size, and two zeros. Style 0 is full, 1
                // is incremental and 3 is archive.
                char chr = command.charAt(0);
                int opt = 0;
                try {
                    opt = Integer.valueOf(String.valueOf(chr));
                } catch (NumberFormatException e) {
                }
                switch (opt) {
                case 0:
                    // Full and archive read everything up to the first '|' as the backup path;
                    // incremental reads the base directories before the first '|' and the path
                    // after it.
                    backupSetFilePathText.setText(getBackupDir(command.substring(8,command.length()), true));
                    backupSetFullBtn.setSelection(true);
                    backupSetIncrBtn.setSelection(false);
                    backupSetArchBtn.setSelection(false);
                    setBkDirTvEnable(false);
                    break;
                case 1:
                    backupSetFilePathText.setText(getBackupDir(command.substring(8,command.length()), false));
                    backupSetDirTv.setElements(getBaseBackupDirs(command.substring(8,command.length())));
                    backupSetFullBtn.setSelection(false);
                    backupSetIncrBtn.setSelection(true);
                    backupSetArchBtn.setSelection(false);
                    setBkDirTvEnable(true);
                    break;
                case 3:
                    backupSetFilePathText.setText(getBackupDir(command.substring(8,command.length()), true));
                    backupSetFullBtn.setSelection(false);
                    backupSetIncrBtn.setSelection(false);
                    backupSetArchBtn.setSelection(true);
                    setBkDirTvEnable(false);
                    break;
                default:
                    break;
                }
                chr = command.charAt(1);
                opt = 0;
                try {
                    opt = Integer.valueOf(String.valueOf(chr));
                } catch (NumberFormatException e) {
                }
                switch (opt) {
                case 0:
                    backupSetComprBtn.setSelection(false);
                    break;
                case 1:
                    backupSetComprBtn.setSelection(true);
                    break;
                default:
                    break;
                }
                chr = command.charAt(2);
                opt = 0;
                try {
                    opt = Integer.valueOf(String.valueOf(chr));
                } catch (NumberFormatException e) {
                }
                switch (opt) {
                case 0:
                    backupSetLogBtn.setSelection(true);
                    break;
                case 1:
                    backupSetLogBtn.setSelection(false);
                    break;
                default:
                    break;
                }
                // Single characters at positions 3 and 5 are copied into the fields as they are;
                // checkField limits both values to one digit so these positions stay fixed. For
                // example, "31040200/bk" gives parallel number 4 and max piece size 2.
                chr = command.charAt(3);
                paralNumText.getControl().setText(String.valueOf(chr));
                chr = command.charAt(5);
                maxPieceSizeText.getControl().setText(String.valueOf(chr));
            }
            break;
        case 2:
            sl.topControl = rbComp;
            break;
        case 3:
            sl.topControl = usComp;
            break;
        case 4:
            sl.topControl = dtsComp;
            dtsText.setText(command);
        default:
            break;
        }
        // Lays out the stack again so the composite chosen above is the one shown.
        rcomp.layout();
    }

    /**
     * Combo position to type code: positions 0 to 5 give 0, 5, 2, 3, 4 and 6. Any other index,
     * including -1 when nothing is selected, falls back to type 0.
     */
    private int comboIndexToStepType(int index) {
        switch (index) {
        case 0:
            return 0;
        case 1:
            return 5;
        case 2:
            return 2;
        case 3:
            return 3;
        case 4:
            return 4;
        case 5:
            return 6;
        default:
            break;
        }
        return 0;
    }

    /**
     * The inverse of comboIndexToStepType; an unknown type selects combo position 0.
     */
    private int stepTypeToComboIndex(int type) {
        switch (type) {
        case 0:
            return 0;
        case 5:
            return 1;
        case 2:
            return 2;
        case 3:
            return 3;
        case 4:
            return 4;
        case 6:
            return 5;
        default:
            break;
        }
        return 0;
    }

    /**
     * Gets the parallel-path part of a command tail. Full mode takes the text after the last '|',
     * so "/bk|/p" gives "/p" and "/bk" gives an empty string. Incremental mode needs two separate
     * '|' characters, so "d1|/bk|/p" gives "/p" and "d1|/bk" gives an empty string.
     */
    private String getBackupParaDir(String subCommand, boolean full) {
        String dir = subCommand;
        int idx = 0; 
        if (full) {
            idx = subCommand.lastIndexOf("|");
            if(idx >=0){
                dir = subCommand.substring(idx + 1);
            }else
                dir = "";
        } else {        
            idx = subCommand.indexOf("|");
            int idxl = subCommand.lastIndexOf("|");
            if(idx >= 0 && idx < idxl){
                dir = subCommand.substring(idxl + 1);
            }else
                dir = "";
        }
        return dir;     
    }

    /**
     * Gets the backup-path part of a command tail. Full mode takes the text before the first '|',
     * or the whole tail if there is none: "/bk|/p" gives "/bk". Incremental mode takes the text
     * between the first and last '|', or after a single '|': "d1,d2|/bk|/p" gives "/bk", "d1|/bk"
     * gives "/bk", and "d1||/p" gives an empty string.
     */
    private String getBackupDir(String subCommand, boolean full) {
        String dir = subCommand;
        int idx = 0; 
        if (full) {
            idx = subCommand.indexOf("|");
            if(idx >=0){
                dir = subCommand.substring(0, idx );
            }else
                dir = subCommand;
        } else {        
            idx = subCommand.indexOf("|");
            int idxl = subCommand.lastIndexOf("|");
            if(idx >= 0){
                if(idx < idxl)
                    dir = subCommand.substring(idx + 1, idxl);
                else
                    dir = subCommand.substring(idx + 1);
            }else
                dir = "";
        }
        return dir;     
    }
    
    /**
     * Splits the text before the first '|' on commas into table rows, so "d1,d2|/bk" gives rows d1
     * and d2. An empty prefix gives no rows.
     */
    private BackupDir[] getBaseBackupDirs(String subCommand) {
        String[] dirs = null;
        String dirsStr = null;

        int idx = subCommand.indexOf("|");
        if(idx >= 0){
            dirsStr = subCommand.substring(0, idx); 
        } else {        
            dirsStr = subCommand; 
        }
        if (StringUtil.isNotEmpty(dirsStr)) {
            dirs = dirsStr.split(",");
        }
        
        List<BackupDir> bkDirs = new ArrayList<BackupDir>();
        if (dirs != null && dirs.length > 0) {
            for (String dir : dirs) {
                BackupDir bkDir = new BackupDir(dir);
                bkDirs.add(bkDir);
            }
        }
        return bkDirs.toArray(new BackupDir[0]);
    }
    // read the value from job step object to advance page.
    private void initAdvancedPage() {
        // A new step keeps the advanced defaults. Stored actions with no combo position (other
        // than 0 or 1 for success, 0 or 2 for failure) leave the default selection.
        if(actionType == 1){
            return;
        }
        switch (step.getSuccAction()) {
        case 0:
            succActionCombo.select(0);
            break;
        case 1:
            succActionCombo.select(1);
            break;
        default:
            break;
        }
        switch (step.getFailAction()) {
        case 0:
            failActionCombo.select(0);
            break;
        case 2:
            failActionCombo.select(1);
            break;
        default:
            break;
        }
        // Retry values outside the spinner limits are clamped by the Spinner.
        retrayCountSpinner.setSelection(step.getRetryAttempts());
        retrayIntervalSpinner.setSelection(step.getRetryInterval());
        outputFileText.setText(step.getOutputFilePath());
        appendBtn.setSelection(step.isAppendFlag());
    }

    /**
     * The dialog closes only when checkField accepts every field. Only modify mode copies the
     * values back, because in create mode tempStep is step itself, and in read-only mode step is
     * never changed.
     */
    @Override
    protected void okPressed() {
        if (checkField()) {
            if (actionType == 2) {
                resetJobStep();
            }
            super.okPressed();
        } else {
            return;
        }
    }

    // check the value of fields in general page and advanced page.
    private boolean checkField() {
        // general page
        // job step name
        String val = StringUtil.trimToEmpty(stepNameText.getText());
        // Fields are written into tempStep as soon as they pass, so when a later check fails, the
        // earlier values are already stored there. Each failure shows an error, returns to the
        // general page and focuses the field at fault.
        if (StringUtil.isEmpty(val)) {
            SimpleMessageDialog
                    .openError(
                            getShell(),
                            Messages.getMessage("manager.dialog.job_step_dialog.error.step_name_can_not_be_null"));
            selectPage(0);
            stepNameText.setFocus();
            return false;
        }
        tempStep.setName(val);

        val = "";
        // job step type
        tempStep.setType(comboIndexToStepType(stepTypeCombo
                    .getSelectionIndex()));
       
        // Builds the command for each type: the SQL text for type 0, the file path for type 4, an
        // encoded string for types 5 and 6, and an empty string for the rest.
        switch (tempStep.getType()) {
        case 0:
            // Script command
            val = StringUtil.trimToEmpty(sqlTv.getText());
            if (StringUtil.isEmpty(val)) {
                SimpleMessageDialog
                        .openError(
                                getShell(),
                                Messages.getMessage("manager.dialog.job_step_dialog.error.script_can_not_be_null"));
                selectPage(0);
                sqlTv.setFocus();
                return false;
            }
            break;
        case 4:
            val = StringUtil.trimToEmpty(dtsText.getText());
            if (StringUtil.isEmpty(val)) {
                SimpleMessageDialog
                        .openError(
                                getShell(),
                                Messages.getMessage("manager.dialog.job_step_dialog.error.configure_file_can_not_be_null"));
                selectPage(0);
                dtsText.setFocus();
                return false;
            }
            break;
        // backup with log job step command
        case 5:
            String path = StringUtil.trimToEmpty(bkFilePathWithLogText.getText());
            String paraPath = StringUtil.trimToEmpty(bkFilePathParaWithLogText.getText());
            // Because val is a String, each numeric += appends one digit. Flags are the style (0
            // full, 1 incremental), compress (1 when checked), log (0 when checked), parallel path
            // present (1 or 0), then a zero, giving five characters that initGeneralPage skips
            // with substring(5).
            if (bkFullWithLogBtn.getSelection()) {
                val += 0;
            }
            if (bkIncrWithLogBtn.getSelection()) {
                val += 1;
            }
            if (bkComprWithLogBtn.getSelection()) {
                val += 1;
            } else {
                val += 0;
            }
            if (bkLogBtn.getSelection()) {
                val += 0;
            } else {
                val += 1;
            }
            if(StringUtil.isNotEmpty(paraPath)){
                val += 1;
            }else{
                val += 0;
            }
            // fixed placeholder digit
            val += "0";

            // Incremental builds "dirs|path|parallelPath". For example, dirs d1 and d2, path
            // "/bk", parallel path "/p", compress off, log off gives "10110d1,d2|/bk|/p". With no
            // path, an empty slot is kept ("d1||/p") so getBackupParaDir still finds the parallel
            // path after the second '|'.
            if (bkIncrWithLogBtn.getSelection()) {
                Object[] elements = bkDirWithLogTv.getElements();
                // Incremental needs at least one base directory; the add button gets focus so the
                // user can add one.
                if (elements == null || elements.length == 0) {
                    SimpleMessageDialog
                            .openError(
                                    getShell(),
                                    Messages.getMessage("manager.dialog.job_step_dialog.error.base_backup_directory_can_not_be_null"));
                    selectPage(0);
                    addBkDirWithLogBtn.setFocus();
                    return false;
                }

                for (int i = 0; i < elements.length - 1; i++) {
                    val += StringUtil
                            .trimToEmpty(((BackupDir) elements[i]).getDir());
                    val += ",";
                }
                val += StringUtil.trimToEmpty(((BackupDir) elements[elements.length - 1])
                        .getDir());
                if(StringUtil.isNotEmpty(path)){
                    val += "|";
                    val += path;
                }
                if(StringUtil.isNotEmpty(paraPath)){
                    if(StringUtil.isEmpty(path)){
                        val += "|";
                    }
                    val += "|";
                    val += paraPath;
                }
            } else {
                // Full builds "path|parallelPath", or just the path, for example "01000/bk". With
                // no path and a parallel path this gives "|/p", which getBackupDir reads as an
                // empty path.
                val += path;
                if(StringUtil.isNotEmpty(paraPath)){
                    val += "|";
                    val += paraPath;
                }
            }
            break;
        // backup set job step command
        case 6:
            path = StringUtil.trimToEmpty(backupSetFilePathText.getText());
            // Only one of the three radio buttons can be selected, so exactly one style digit (0,
            // 1 or 3) is appended. Compress (1 when checked) and log (0 when checked) follow.
            if (backupSetFullBtn.getSelection()) {
                val += 0;
            }
            if (backupSetIncrBtn.getSelection()) {
                val += 1;
            }
            if (backupSetArchBtn.getSelection()) {
                val += 3;
            }
            if (backupSetComprBtn.getSelection()) {
                val += 1;
            } else {
                val += 0;
            }
            if (backupSetLogBtn.getSelection()) {
                val += 0;
            } else {
                val += 1;
            }
            // A blank field counts as 0. Values outside 0 to 9, or text that is not a number, are
            // rejected, so the value takes exactly one character at position 3.
            String value = StringUtil.trimToEmpty(paralNumText.getControl().getText());
            int paralNum = 0;
            if(StringUtil.isNotEmpty(value)){
                try {
                    paralNum = Integer.valueOf(value);
                    if(paralNum < 0 || paralNum > 9){
                        SimpleMessageDialog.openError(getShell(),
                                Messages.getMessage("manager.dialog.job_step_dialog.error.invalid_parallel_number"));
                        selectPage(0);
                        paralNumText.getControl().setFocus();
                        return false;
                    }
                } catch (NumberFormatException e) {
                    SimpleMessageDialog.openError(getShell(),
                            Messages.getMessage("manager.dialog.job_step_dialog.error.invalid_parallel_number"));
                    selectPage(0);
                    paralNumText.getControl().setFocus();
                    return false;
                }
            }
            val += paralNum;
            // fixed placeholder digit
            val += "0";
            
            // Same rule for max piece size: blank counts as 0, and only one digit from 0 to 9 is
            // accepted, which keeps it at position 5.
            value = StringUtil.trimToEmpty(maxPieceSizeText.getControl().getText());
            int maxPieceSize = 0;
            if(StringUtil.isNotEmpty(value)){
                try {
                    maxPieceSize = Integer.valueOf(value);
                    if(maxPieceSize < 0 || maxPieceSize > 9){
                        SimpleMessageDialog.openError(getShell(),
                                Messages.getMessage("manager.dialog.job_step_dialog.error.invalid_max_piece_size"));
                        selectPage(0);
                        maxPieceSizeText.getControl().setFocus();
                        return false;
                    }
                } catch (NumberFormatException e) {
                    SimpleMessageDialog.openError(getShell(),
                            Messages.getMessage("manager.dialog.job_step_dialog.error.invalid_max_piece_size"));
                    selectPage(0);
                    maxPieceSizeText.getControl().setFocus();
                    return false;
                }
            }
            val += maxPieceSize;
            // two fixed placeholder digits
            val += "00";
            
            // After the eight fixed characters, incremental appends "dirs|path" and the other
            // styles append only the path. For example, archive, compressed, log on, parallel 4,
            // piece size 2 and path "/bk" gives "31040200/bk".
            if (backupSetIncrBtn.getSelection()) {
                Object[] elements = backupSetDirTv.getElements();
                if (elements == null || elements.length == 0) {
                    SimpleMessageDialog
                            .openError(
                                    getShell(),
                                    Messages.getMessage("manager.dialog.job_step_dialog.error.base_backup_directory_can_not_be_null"));
                    selectPage(0);
                    addBackupSetDirBtn.setFocus();
                    return false;
                }

                for (int i = 0; i < elements.length - 1; i++) {
                    val += StringUtil
                            .trimToEmpty(((BackupDir) elements[i]).getDir());
                    val += ",";
                }
                val += StringUtil.trimToEmpty(((BackupDir) elements[elements.length - 1])
                        .getDir());
                if(StringUtil.isNotEmpty(path)){
                    val += "|";
                    val += path;
                }
            } else {
                val += path;
            }
            break;
        case 2:
            // Report builder command
            break;
        case 3:
            // User order script command
            break;
        default:
            break;
        }
        // Types 2 and 3 reach this point with val still empty, so their stored command is an empty
        // string.
        tempStep.setCommand(val);

        // advance page
        switch (succActionCombo.getSelectionIndex()) {
        case 0:
            tempStep.setSuccAction(0);
            break;
        case 1:
            tempStep.setSuccAction(1);
            break;
        default:
            break;
        }
        // Failure combo position 1 stands for action 2, matching the items set in addAdvancedPage.
        switch (failActionCombo.getSelectionIndex()) {
        case 0:
            tempStep.setFailAction(0);
            break;
        case 1:
            tempStep.setFailAction(2);
            break;
        default:
            break;
        }
        tempStep.setRetryAttempts(retrayCountSpinner.getSelection());
        tempStep.setRetryInterval(retrayIntervalSpinner.getSelection());
        // The output path is trimmed, so a blank field is stored as an empty string.
        val = StringUtil.trimToEmpty(outputFileText.getText());
        tempStep.setOutputFilePath(val);
        tempStep.setAppendFlag(appendBtn.getSelection());

        return true;
    }

    // save the modify value of job step to the original job step.
    private void resetJobStep() {

        // Copies every field that checkField sets. The job is not copied, because tempStep took it
        // from step in the constructor.
        step.setName(tempStep.getName());
        step.setType(tempStep.getType());
        step.setCommand(tempStep.getCommand());
        step.setSuccAction(tempStep.getSuccAction());
        step.setFailAction(tempStep.getFailAction());
        step.setRetryAttempts(tempStep.getRetryAttempts());
        step.setRetryInterval(tempStep.getRetryInterval());
        step.setOutputFilePath(tempStep.getOutputFilePath());
        step.setAppendFlag(tempStep.isAppendFlag());
    }

    /**
     * cell editor of backup directory.
     */
    class BkTableTextButtonCellEditor extends TableTextButtonCellEditor {
        /**
         * Table whose shell is the parent of the directory dialog opened from the cell's button.
         */
        private CommonTableViewer tv;

        public BkTableTextButtonCellEditor(CommonTableViewer tv) {
            super(tv.getTable());
            this.tv = tv;
        }

        /**
         * Returns the chosen directory, or null when the dialog is cancelled.
         */
        protected Object openDialogBox(Control cellEditorWindow) {
            DirectoryDialog dirDialog = new DirectoryDialog(tv.getTable()
                    .getShell());
            return dirDialog.open();
        }
    }

    /**
     * Mutable row object for the directory tables; the cell editor's modify override replaces dir
     * in place, and checkField trims it again when it builds the command.
     */
    class BackupDir {
        private String dir;

        public BackupDir(String dir) {
            this.dir = dir;
        }

        public String getDir() {
            return dir;
        }

        public void setDir(String dir) {
            this.dir = dir;
        }
    }
}
