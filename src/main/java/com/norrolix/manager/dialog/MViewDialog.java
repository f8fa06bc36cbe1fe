/*
 * Builds a multi-page SWT dialog that either creates a materialized view (actionType 1) or
 * modifies an existing one, and also produces a DDL preview from the same input. The constructor
 * picks a working MView. In create mode this is the caller's own object and tablespaces are
 * loaded; otherwise it is a fresh MView holding only id, name and schema, which is later passed to
 * the DAO together with the untouched original. addPages builds the widgets, initDialog fills
 * them, and checkField copies every widget value into the working MView, validating only when
 * asked. okPressed validates and then calls the base class doService, while the service override
 * sends the working MView to the DAO's create or modify method. buildDDL runs checkField without
 * validation and joins the statements the DAO generates.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IMViewDao;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.text.SqlTextViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Fields are grouped the way the pages are: general widgets, refresh widgets, storage widgets,
 * then the model pair and the DAOs. columnText, subQueryText, buildOptionCombo and every storage
 * widget are created only when actionType is 1. In modify mode they stay null, so any new code
 * that touches them needs the same actionType == 1 guard the existing code uses.
 */
public class MViewDialog extends DialogEditorAdapter {
    private Text schemaNameText;
    private CaseTextViewer viewNameTv;
    private Text viewNameText;
    private Text commentText;
    private SqlTextViewer columnText;
    private SqlTextViewer subQueryText;
    /**
     * The item order of these combos is tied to the switch statements in initGeneralPage and
     * checkField, which translate selection indexes to MView constants and back. Reordering items
     * means updating those switches too.
     */
    private Combo buildOptionCombo;
    private Combo queryOptionCombo;
    private Combo refreshOptionCombo;

    /**
     * Radio buttons that share a Group parent are mutually exclusive in SWT, so each of the four
     * refresh groups keeps one selection. The starting selections are ON DEMAND, WITH PRIMARY KEY,
     * FORCE and DEFAULT.
     */
    private Button refreshDemandBtn;
    private Button refreshCommitBtn;
    private Button refreshPkBtn;
    private Button refreshRowidBtn;

    private Button refreshFastBtn;
    private Button refreshCompleteBtn;
    private Button refreshForceBtn;

    private Button refreshDefaultBtn;
    private Button refreshTruncateBtn;
    private Button refreshDeleteBtn;

    /**
     * The Sdt widgets form the row labelled by the start_time message and the Ndt widgets the row
     * labelled by next_time. Each row has a label, an expression text, a "..." picker button and
     * an enable check box (refreshSBtn or refreshNBtn).
     */
    private Label refreshSdtLabel;
    private Label refreshNdtLabel;
    private Text refreshSdtText;
    private Text refreshNdtText;
    private Button refreshSdtBtn;
    private Button refreshNdtBtn;
    private Button refreshSBtn;
    private Button refreshNBtn;

    /**
     * Storage page widgets, built only in create mode by addStoragePage.
     */
    private Combo tableSpaceCombo;
    private NumberTextViewer initExtentsTextViewer;
    private NumberTextViewer nextExtentsTextViewer;
    private NumberTextViewer minExtentsTextViewer;
    private NumberTextViewer fillFactorTextViewer;
    private Combo compressColumnCombo;
    private Text compressColumnText;

    /**
     * The object handed in by the caller. In modify mode it serves as the baseline passed
     * alongside tempMview to the DAO and is not written by checkField. In create mode it is the
     * same object as tempMview, so it does receive the edits.
     */
    private MView mview;
    /**
     * Receives every widget value in checkField; service and buildDDL then hand it to the DAO.
     */
    private MView tempMview;

    /**
     * Loaded only in create mode; initStoragePage turns it into the tablespace combo items.
     */
    private List<TableSpace> tsList;
    private ITableSpaceDao tsDao;
    private IMViewDao mvDao;

    public MViewDialog(MView mview, int actionType) {
        tsDao = DaoFactory.getDao(ITableSpaceDao.class);
        mvDao = DaoFactory.getDao(IMViewDao.class);

        // The session is captured from the current SessionContext when the dialog is constructed,
        // not when it is opened.
        this.session = SessionContext.currentSession();
        this.mview = mview;
        this.actionType = actionType;
        // actionType 1 is the create path: the caller's object is edited in place and tablespace
        // choices are loaded up front. Any other value copies only id, name and schema into a new
        // MView. Every other property then comes from the widgets in checkField, and the new
        // object is passed to modifyMView and buildMViewModifyDDL together with the original.
        if (actionType == 1) {
            tsList = this.tsDao.getTableSpaces(null, false, 0);
            tempMview = mview;
        } else {
            tempMview = new MView();
            tempMview.setId(mview.getId());
            tempMview.setName(mview.getName());
            tempMview.setSchema(mview.getSchema());
        }
    }

    /**
     * The name and type shown by the base class come from the original object and from a localized
     * type label.
     */
    @Override
    protected String getDatabaseObjectName() {
        return mview.getFullName();
    }

    @Override
    protected String getDatabaseObjectTypeName() {
        return Messages.getMessage("dbobject.type.materialized_view");
    }

    @Override
    public Image getTitleImage() {
        return ImageFactory.getImage(Images.MATERIALIZED_VIEW);
    }

    @Override
    public String getHelpId() {
        return "com.norrolix.manager.MViewDialog";
    }

    /**
     * The page order is General, then Refresh, then Storage (create mode only), then the DDL page.
     */
    @Override
    protected void addPages() {
        addGeneralPage();
        addRefreshPage();
        // create
        if (actionType == 1) {
            addStoragePage();
        }
        addDDLPage();
    }

    /**
     * Uses a four-column grid in which each label takes one column and its field spans the
     * remaining three.
     */
    private void addGeneralPage() {
        final Composite comp = newPage(Messages.getMessage("manager.dialog.m_view_dialog.page.general"));

        GridLayout gl = (GridLayout) comp.getLayout();
        gl.numColumns = 4;
        gl.makeColumnsEqualWidth = false;

        Label schemaNameLabel = new Label(comp, SWT.NONE);
        schemaNameLabel.setText(Messages.getMessage("manager.dialog.m_view_dialog.label.schema"));

        // Read-only; initGeneralPage fills it from the original object's schema name in both
        // modes.
        schemaNameText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        schemaNameText.setLayoutData(gd);

        Label viewNameLabel = new Label(comp, SWT.NONE);
        viewNameLabel.setText(Messages.getMessage("manager.dialog.m_view_dialog.label.mveiw_name"));

        // The third constructor argument depends on the double-quote preference: SWT.NONE when
        // quoting is on, otherwise 1.
        viewNameTv = new CaseTextViewer(comp, SWT.BORDER, ManagerPreference
                .isAddDoubleQuoteForObjectName() ? SWT.NONE : 1);
        viewNameText = viewNameTv.getControl();
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        viewNameText.setLayoutData(gd);

        Label commentLabel = new Label(comp, SWT.NONE);
        commentLabel.setText(Messages.getMessage("manager.dialog.m_view_dialog.label.comment"));

        commentText = new Text(comp, SWT.BORDER);
        // Spans two columns instead of three so the "..." button fits in the fourth column.
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        commentText.setLayoutData(gd);

        Button commentButton = new Button(comp, SWT.NONE);
        commentButton.setText("...");
        // Opens CommentInnerDialog seeded with the current comment text. The field is replaced
        // only when the inner dialog closes with OK; cancelling keeps the old text.
        commentButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                CommentInnerDialog dialog = new CommentInnerDialog(getShell(), commentText.getText());
                if (dialog.open() == IDialogConstants.OK_ID) {
                    commentText.setText(dialog.getComment());
                }
            }
        });

        // The column list and subquery editors exist only when creating, because a modified view's
        // query is never edited here.
        if (actionType == 1) {
            Label columnLabel = new Label(comp, SWT.NONE);
            columnLabel.setText(Messages.getMessage("manager.dialog.m_view_dialog.label.column"));
            gd = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
            columnLabel.setLayoutData(gd);

            columnText = new SqlTextViewer(comp, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 3);
            gd.heightHint = 100;
            columnText.getTextWidget().setLayoutData(gd);

            Label subQueryLabel = new Label(comp, SWT.NONE);
            subQueryLabel.setText(Messages.getMessage("manager.dialog.m_view_dialog.label.sub_query"));
            gd = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
            subQueryLabel.setLayoutData(gd);

            subQueryText = new SqlTextViewer(comp, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
            // Unlike the column editor, the subquery editor also grabs vertical space and spans
            // four rows, so it is the part that grows when the dialog is resized.
            gd = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 4);
            gd.heightHint = 100;
            subQueryText.getTextWidget().setLayoutData(gd);
        }
    }

    private void addRefreshPage() {
        final Composite comp = newPage(Messages.getMessage("manager.dialog.m_view_dialog.page.refresh"));

        GridLayout gl = (GridLayout) comp.getLayout();
        gl.numColumns = 4;
        gl.makeColumnsEqualWidth = false;

        // Build option is offered only when creating; in modify mode buildOptionCombo is never
        // created.
        if (actionType == 1) {
            Label buildLabel = new Label(comp, SWT.NONE);
            buildLabel.setText(Messages.getMessage("manager.dialog.m_view_dialog.label.build_option"));

            buildOptionCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
            buildOptionCombo.setLayoutData(gd);
            // Indexes 0, 1 and 2 become BUILD_OPT_DEFAULT, BUILD_OPT_IMMEDIATE and
            // BUILD_OPT_DEFERRED in checkField.
            buildOptionCombo.setItems(new String[]{"<--DEFAULT-->", "BUILD IMMEDIATE", "BUILD DEFERRED"});
            buildOptionCombo.select(0);
        }

        Label queryLabel = new Label(comp, SWT.NONE);
        queryLabel.setText(Messages.getMessage("manager.dialog.m_view_dialog.label.query_option"));

        queryOptionCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        queryOptionCombo.setLayoutData(gd);
        // Indexes 0 to 2 map to QUERY_OPT_DEFAULT, QUERY_OPT_ENABLE_QRW and QUERY_OPT_DISABLE_QRW,
        // both when loading in initGeneralPage and when saving in checkField.
        queryOptionCombo.setItems(new String[]{"<--DEFAULT-->", "ENABLE QUERY REWRITE", "DISABLE QUERY REWRITE"});
        queryOptionCombo.select(0);

        Label refreshLabel = new Label(comp, SWT.NONE);
        refreshLabel.setText(Messages.getMessage("manager.dialog.m_view_dialog.label.refresh_option"));

        refreshOptionCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        refreshOptionCombo.setLayoutData(gd);
        // Only index 1 (REFRESH) enables the radio groups and time rows below; the listener added
        // further down re-evaluates this on every selection.
        refreshOptionCombo.setItems(new String[]{"<--DEFAULT-->", "REFRESH", "NEVER REFRESH"});
        refreshOptionCombo.select(0);

        // A one-column container that stacks the five groups vertically and spans the full four
        // columns of the page.
        Composite refreshComp = new Composite(comp, SWT.SHADOW_IN);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
        refreshComp.setLayoutData(gd);
        gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        refreshComp.setLayout(gl);

        // This layout and layout data are shared by groups 1 to 4 and their buttons: four
        // equal-width columns with no margins, so the buttons line up in columns across the
        // groups. Outside Windows a minimum width of 160 pixels is added.
        gl = new GridLayout(4, true);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        if (!SystemUtil.isWindows()) {
            gd.minimumWidth = 160;
        }

        Group group1 = new Group(refreshComp, SWT.SHADOW_IN);
        group1.setLayoutData(gd);
        group1.setLayout(gl);

        refreshDemandBtn = new Button(group1, SWT.RADIO);
        refreshDemandBtn.setText("ON DEMAND");
        refreshDemandBtn.setLayoutData(gd);
        refreshCommitBtn = new Button(group1, SWT.RADIO);
        refreshCommitBtn.setText("ON COMMIT");
        refreshCommitBtn.setLayoutData(gd);
        refreshDemandBtn.setSelection(true);

        Group group2 = new Group(refreshComp, SWT.SHADOW_IN);
        group2.setLayoutData(gd);
        group2.setLayout(gl);

        refreshPkBtn = new Button(group2, SWT.RADIO);
        refreshPkBtn.setText("WITH PRIMARY KEY");
        refreshPkBtn.setLayoutData(gd);
        refreshRowidBtn = new Button(group2, SWT.RADIO);
        refreshRowidBtn.setText("WITH ROWID");
        refreshRowidBtn.setLayoutData(gd);
        refreshPkBtn.setSelection(true);

        Group group3 = new Group(refreshComp, SWT.SHADOW_IN);
        group3.setLayoutData(gd);
        group3.setLayout(gl);

        refreshFastBtn = new Button(group3, SWT.RADIO);
        refreshFastBtn.setText("FAST");
        refreshFastBtn.setLayoutData(gd);
        refreshCompleteBtn = new Button(group3, SWT.RADIO);
        refreshCompleteBtn.setText("COMPLETE");
        refreshCompleteBtn.setLayoutData(gd);
        refreshForceBtn = new Button(group3, SWT.RADIO);
        refreshForceBtn.setText("FORCE");
        refreshForceBtn.setLayoutData(gd);
        refreshForceBtn.setSelection(true);

        Group group4 = new Group(refreshComp, SWT.SHADOW_IN);
        group4.setLayoutData(gd);
        group4.setLayout(gl);

        refreshDefaultBtn = new Button(group4, SWT.RADIO);
        refreshDefaultBtn.setText("DEFAULT");
        refreshDefaultBtn.setLayoutData(gd);
        refreshTruncateBtn = new Button(group4, SWT.RADIO);
        refreshTruncateBtn.setText("TRUNCATE");
        refreshTruncateBtn.setLayoutData(gd);
        refreshDeleteBtn = new Button(group4, SWT.RADIO);
        refreshDeleteBtn.setText("DELETE");
        refreshDeleteBtn.setLayoutData(gd);
        refreshDefaultBtn.setSelection(true);

        // The time group spans two rows and has its own four-column grid, so each row lays out as
        // label, text, picker button and check box.
        Group group5 = new Group(refreshComp, SWT.SHADOW_IN);
        group5.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2));

        gl = new GridLayout(4, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        group5.setLayout(gl);

        refreshSdtLabel = new Label(group5, SWT.NONE);
        refreshSdtLabel.setText(Messages.getMessage("manager.dialog.m_view_dialog.label.start_time"));

        refreshSdtText = new Text(group5, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        refreshSdtText.setLayoutData(gd);

        refreshSdtBtn = new Button(group5, SWT.PUSH);
        refreshSdtBtn.setText("...");

        refreshSBtn = new Button(group5, SWT.CHECK);
        refreshSBtn.setText(Messages.getMessage("manager.dialog.m_view_dialog.button.enable"));

        refreshNdtLabel = new Label(group5, SWT.NONE);
        refreshNdtLabel.setText(Messages.getMessage("manager.dialog.m_view_dialog.label.next_time"));

        refreshNdtText = new Text(group5, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        refreshNdtText.setLayoutData(gd);

        refreshNdtBtn = new Button(group5, SWT.PUSH);
        refreshNdtBtn.setText("...");

        refreshNBtn = new Button(group5, SWT.CHECK);
        refreshNBtn.setText(Messages.getMessage("manager.dialog.m_view_dialog.button.enable"));

        // Everything starts disabled because the refresh combo starts at index 0. In modify mode
        // initGeneralPage selects the stored option and runs this again.
        setRefreshCompEnable(false);

        // Enables the refresh widgets only while REFRESH (index 1) is selected. Disabling them
        // does not clear their selections or text.
        refreshOptionCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setRefreshCompEnable(refreshOptionCombo.getSelectionIndex() == 1);
            }
        });

        // The check box enables its time text and picker together; unchecking keeps any text
        // already typed.
        refreshSBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                refreshSdtText.setEnabled(refreshSBtn.getSelection());
                refreshSdtBtn.setEnabled(refreshSBtn.getSelection());
            }
        });

        refreshNBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                refreshNdtText.setEnabled(refreshNBtn.getSelection());
                refreshNdtBtn.setEnabled(refreshNBtn.getSelection());
            }
        });

        // DateTimeDialog writes its getSqlDT result into the start time field only when closed
        // with OK; cancel leaves the text as it was.
        refreshSdtBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DateTimeDialog dialog = new DateTimeDialog(getShell());
                if (dialog.open() == IDialogConstants.OK_ID) {
                    refreshSdtText.setText(dialog.getSqlDT());
                }
            }
        });

        refreshNdtBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DateTimeDialog dialog = new DateTimeDialog(getShell());
                if (dialog.open() == IDialogConstants.OK_ID) {
                    refreshNdtText.setText(dialog.getSqlDT());
                }
            }
        });
    }

    /**
     * Enables or disables every refresh widget together. The time text fields follow a stricter
     * rule: enabled only when their check box is both enabled and checked. Each picker button then
     * mirrors its text field. For example, with enabled true and refreshSBtn unchecked,
     * refreshSdtText and refreshSdtBtn stay disabled. With enabled false, both rows end up
     * disabled whatever the check state.
     */
    private void setRefreshCompEnable(boolean enabled) {
        refreshDemandBtn.setEnabled(enabled);
        refreshCommitBtn.setEnabled(enabled);

        refreshPkBtn.setEnabled(enabled);
        refreshRowidBtn.setEnabled(enabled);

        refreshFastBtn.setEnabled(enabled);
        refreshCompleteBtn.setEnabled(enabled);
        refreshForceBtn.setEnabled(enabled);

        refreshDeleteBtn.setEnabled(enabled);
        refreshTruncateBtn.setEnabled(enabled);
        refreshDefaultBtn.setEnabled(enabled);

        refreshSBtn.setEnabled(enabled);
        refreshNBtn.setEnabled(enabled);

        refreshSdtLabel.setEnabled(enabled);
        refreshNdtLabel.setEnabled(enabled);

        // This line must stay after refreshSBtn.setEnabled above, because it reads the check box's
        // new enabled state.
        refreshSdtText.setEnabled(refreshSBtn.isEnabled() && refreshSBtn.getSelection());
        refreshSdtBtn.setEnabled(refreshSdtText.isEnabled());

        refreshNdtText.setEnabled(refreshNBtn.isEnabled() && refreshNBtn.getSelection());
        refreshNdtBtn.setEnabled(refreshNdtText.isEnabled());
    }

    /**
     * Built only in create mode. It uses a five-column grid: a label, an input spanning three
     * columns, and a range hint label in the last column.
     */
    private void addStoragePage() {
        final Composite comp = newPage(Messages.getMessage("manager.dialog.m_view_dialog.page.storage"));

        GridLayout gl = (GridLayout) comp.getLayout();
        gl.numColumns = 5;
        gl.makeColumnsEqualWidth = false;

        // 表空间设置
        Label tableSpaceLabel = new Label(comp, SWT.NONE);
        tableSpaceLabel.setText(Messages.getMessage("manager.dialog.m_view_dialog.label.table_space_setting"));

        tableSpaceCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 4;
        tableSpaceCombo.setLayoutData(gd);
        // The combo has no items yet, so this selection has no effect. initStoragePage later sets
        // the items from tsList and selects index 0 again.
        tableSpaceCombo.select(0);

        Label initExtentsLabel = new Label(comp, SWT.NONE);
        initExtentsLabel.setText(Messages.getMessage("manager.dialog.m_view_dialog.label.init_extents"));

        // The extent fields start at 1 and fill factor at 0. The hint labels show ranges, but
        // checkField only rejects empty text and does not check those ranges.
        initExtentsTextViewer = new NumberTextViewer(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        initExtentsTextViewer.getControl().setLayoutData(gd);
        initExtentsTextViewer.getControl().setText("1");

        Label initInfoLabel = new Label(comp, SWT.NONE);
        initInfoLabel.setText("(1~256)");

        Label nextExtentsLabel = new Label(comp, SWT.NONE);
        nextExtentsLabel.setText(Messages.getMessage("manager.dialog.m_view_dialog.label.next_extents"));

        nextExtentsTextViewer = new NumberTextViewer(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        nextExtentsTextViewer.getControl().setLayoutData(gd);
        nextExtentsTextViewer.getControl().setText("1");

        Label nextInfoLabel = new Label(comp, SWT.NONE);
        nextInfoLabel.setText("(1~256)");

        Label minExtentsLabel = new Label(comp, SWT.NONE);
        minExtentsLabel.setText(Messages.getMessage("manager.dialog.m_view_dialog.label.min_extents"));

        minExtentsTextViewer = new NumberTextViewer(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        minExtentsTextViewer.getControl().setLayoutData(gd);
        minExtentsTextViewer.getControl().setText("1");

        Label minInfoLabel = new Label(comp, SWT.NONE);
        minInfoLabel.setText("(1~256)");

        Label fillFactorLabel = new Label(comp, SWT.NONE);
        fillFactorLabel.setText(Messages.getMessage("manager.dialog.m_view_dialog.label.fill_factor"));

        fillFactorTextViewer = new NumberTextViewer(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        fillFactorTextViewer.getControl().setLayoutData(gd);
        fillFactorTextViewer.getControl().setText("0");

        Label fillInfoLabel = new Label(comp, SWT.NONE);
        fillInfoLabel.setText("(0~100)");

        // 数据压缩设置
        Label compressColumnLabel = new Label(comp, SWT.NONE);
        compressColumnLabel.setText(Messages.getMessage("manager.dialog.m_view_dialog.label.compress_setting"));

        compressColumnCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 4;
        compressColumnCombo.setLayoutData(gd);
        // Index 0 is the default, 1 compress, 2 compress column and 3 uncompress column.
        // checkField turns index n into compress option n + 1.
        compressColumnCombo.setItems(new String[]{
                "<--DEFAULT-->",
                Messages.getMessage("manager.dialog.m_view_dialog.combo.compress"),
                Messages.getMessage("manager.dialog.m_view_dialog.combo.compress_column"),
                Messages.getMessage("manager.dialog.m_view_dialog.combo.uncompress_column")});
        compressColumnCombo.select(0);

        Label compressColumnValueLabel = new Label(comp, SWT.NONE);
        compressColumnValueLabel.setText(Messages.getMessage("manager.dialog.m_view_dialog.label.set_compress_column"));

        compressColumnText = new Text(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 4;
        compressColumnText.setLayoutData(gd);
        // The column text stays locked until index 2 or 3 is chosen.
        compressColumnText.setEditable(false);

        // Indexes 0 and 1 clear and lock the column text because no column list applies to them;
        // indexes 2 and 3 unlock it and keep whatever text it already holds.
        compressColumnCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (compressColumnCombo.getSelectionIndex() <= 1) {
                    compressColumnText.setText("");
                    compressColumnText.setEditable(false);
                } else {
                    compressColumnText.setEditable(true);
                }
            }
        });
    }

    /**
     * Runs the base initialization first, then fills the general and storage pages. It depends on
     * the widgets already existing, because the init methods write straight into them.
     */
    @Override
    protected void initDialog() {
        super.initDialog();

        initGeneralPage();
        initStoragePage();
    }

    /**
     * In create mode the column and subquery editors get a prompt message plus a line separator.
     * checkField compares the trimmed text with the same messages, so an untouched prompt counts
     * as empty. In modify mode the name is loaded and locked, the comment loaded, and the query
     * and refresh options selected from the stored values.
     */
    private void initGeneralPage() {
        schemaNameText.setText(mview.getSchemaName());
        // create
        if (actionType == 1) {
            columnText.setText(new StringBuilder(String.valueOf(Messages.getMessage("manager.dialog.m_view_dialog.label.column_info")))
                    .append(StringUtil.LINE_SEPARATOR).toString());
            subQueryText.setText(new StringBuilder(String.valueOf(Messages.getMessage("manager.dialog.m_view_dialog.label.sub_query_inot")))
                    .append(StringUtil.LINE_SEPARATOR).toString());
        } else {
            viewNameText.setText(mview.getName());
            viewNameText.setEditable(false);
            commentText.setText(mview.getComment());

            // A query option other than enable or disable rewrite falls back to the default item
            // at index 0.
            switch (mview.getQueryOpt()) {
                case MView.QUERY_OPT_ENABLE_QRW:
                    queryOptionCombo.select(1);
                    break;
                case MView.QUERY_OPT_DISABLE_QRW:
                    queryOptionCombo.select(2);
                    break;
                default:
                    queryOptionCombo.select(0);
                    break;
            }

            // Only a stored REFRESH option copies the ten flags into the radio buttons; the other
            // options keep the defaults chosen in addRefreshPage.
            switch (mview.getRefreshOpt()) {
                case MView.REFRESH_OPT_REFRESH:
                    refreshOptionCombo.select(1);

                    refreshDemandBtn.setSelection(mview.isRefreshDemand());
                    refreshCommitBtn.setSelection(mview.isRefreshCommit());
                    refreshPkBtn.setSelection(mview.isRefreshWithPrimarykey());
                    refreshRowidBtn.setSelection(mview.isRefreshWithRowid());
                    refreshFastBtn.setSelection(mview.isRefreshFast());
                    refreshCompleteBtn.setSelection(mview.isRefreshComplete());
                    refreshForceBtn.setSelection(mview.isRefreshForce());
                    refreshDeleteBtn.setSelection(mview.isRefreshDelete());
                    refreshTruncateBtn.setSelection(mview.isRefreshTruncate());
                    refreshDefaultBtn.setSelection(mview.isRefreshDefault());
                    break;
                case MView.REFRESH_OPT_NEVER_REFRESH:
                    refreshOptionCombo.select(2);
                    break;
                default:
                    refreshOptionCombo.select(0);
                    break;
            }
            // Selecting a combo item from code does not fire its selection listener in SWT, so the
            // enable state is recomputed here by hand.
            setRefreshCompEnable(refreshOptionCombo.getSelectionIndex() == 1);
        }
    }

    /**
     * In modify mode there is no storage page, so this returns without touching anything. In
     * create mode the items come from TableSpace.getTsNames with true as the second argument, and
     * index 0 is selected. checkField treats index 0 as adding no tablespace.
     */
    private void initStoragePage() {
        if (actionType == 1) {
            tableSpaceCombo.setItems(TableSpace.getTsNames(tsList, true));
            tableSpaceCombo.select(0);
        } else {
            return;
        }
    }

    /**
     * checkField(true) shows its own error message, so a false result simply returns and leaves
     * the dialog open. doService from the base class returns a Throwable on failure. In that case
     * an ExceptionDialog with the create or modify failure message is shown, and the method
     * returns before super.okPressed is reached.
     */
    @Override
    protected void okPressed() {
        if (checkField(true)) {
            Throwable t = doService();
            if (t != null) {
                if (actionType == 1) {
                    ExceptionDialog.showException(getShell(),
                            Messages.getMessage("manager.dialog.m_view_dialog.error.mview_create_fail"), t);
                } else {
                    ExceptionDialog.showException(getShell(),
                            Messages.getMessage("manager.dialog.m_view_dialog.error.mview_modify_fail"), t);
                }
                return;
            }
            super.okPressed();
        }
    }

    /**
     * beforeService from the base class runs first. In create mode the working MView gets the
     * double-quote preference just before createMView. Modify mode passes the working copy
     * together with the original object.
     */
    @Override
    protected void service() {
        beforeService();

        if (actionType == 1) {
            tempMview.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
            mvDao.createMView(tempMview);
        } else {
            mvDao.modifyMView(tempMview, mview);
        }
    }

    /**
     * checkField(false) copies the current widget values without showing errors, so the preview
     * also reflects incomplete input, such as an empty name. Each statement is followed by two
     * line separators. For example, statements A and B give A, separator, separator, B, separator,
     * separator, leaving a blank line between them. Only the create path sets the double-quote
     * flag before asking the DAO.
     */
    @Override
    protected String buildDDL() {
        checkField(false);

        if (actionType == 1) {
            StringBuilder sql = new StringBuilder();
            tempMview.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
            List<String> sqlList = mvDao.buildMViewCreateDDL(tempMview);
            for (String tsql : sqlList) {
                sql.append(tsql);
                sql.append(StringUtil.LINE_SEPARATOR);
                sql.append(StringUtil.LINE_SEPARATOR);
            }
            return sql.toString();
        } else {
            StringBuilder sql = new StringBuilder();
            List<String> sqlList = mvDao.buildMViewModifyDDL(tempMview, mview);
            for (String tsql : sqlList) {
                sql.append(tsql);
                sql.append(StringUtil.LINE_SEPARATOR);
                sql.append(StringUtil.LINE_SEPARATOR);
            }
            return sql.toString();
        }
    }

    /**
     * 检查视图信息是否合法
     */
    private boolean checkField(boolean check) {
        // Reads the widgets in order and writes each value into tempMview. With check true, the
        // first failing rule shows an error, switches page, focuses the field and returns false,
        // so later fields keep whatever an earlier call stored. With check false, no dialog is
        // shown and the method always reaches return true.
        String val = StringUtil.trimToEmpty(viewNameText.getText());
        // The name is trimmed first, so a name of only spaces becomes empty and fails validation.
        if (check && StringUtil.isEmpty(val)) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.m_view_dialog.error.mview_name_can_not_be_null"));
            selectPage(0);
            viewNameText.setFocus();
            return false;
        } else {
            tempMview.setName(val);
        }

        val = StringUtil.trimToEmpty(commentText.getText());
        tempMview.setComment(val);

        // create
        if (actionType == 1) {
            // The column list is optional; an untouched prompt is stored as an empty string.
            val = StringUtil.trimToEmpty(columnText.getText());
            if (StringUtil.equals(val, Messages.getMessage("manager.dialog.m_view_dialog.label.column_info"))) {
                val = "";
            }
            tempMview.setColumn(val);

            val = StringUtil.trimToEmpty(subQueryText.getText());
            // The subquery is required. Empty text and the untouched prompt message are both
            // rejected when validating; without validation the value is stored as it is.
            if (check && (StringUtil.isEmpty(val) || StringUtil.equals(val, Messages.getMessage("manager.dialog.m_view_dialog.label.sub_query_inot")))) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.m_view_dialog.error.subquery_can_not_be_null"));
                selectPage(0);
                subQueryText.setFocus();
                return false;
            } else {
                tempMview.setSubquery(val);
            }

            // Reached only in create mode, where buildOptionCombo exists. An index outside 0 to 2
            // leaves the previous build option unchanged.
            switch (buildOptionCombo.getSelectionIndex()) {
                case 0:
                    tempMview.setBuildOpt(MView.BUILD_OPT_DEFAULT);
                    break;
                case 1:
                    tempMview.setBuildOpt(MView.BUILD_OPT_IMMEDIATE);
                    break;
                case 2:
                    tempMview.setBuildOpt(MView.BUILD_OPT_DEFERRED);
                    break;
                default:
                    break;
            }
        }

        switch (queryOptionCombo.getSelectionIndex()) {
            case 0:
                tempMview.setQueryOpt(MView.QUERY_OPT_DEFAULT);
                break;
            case 1:
                tempMview.setQueryOpt(MView.QUERY_OPT_ENABLE_QRW);
                break;
            case 2:
                tempMview.setQueryOpt(MView.QUERY_OPT_DISABLE_QRW);
                break;
            default:
                break;
        }

        // Same index mapping as initGeneralPage uses for loading: 0 default, 1 REFRESH, 2 NEVER
        // REFRESH.
        switch (refreshOptionCombo.getSelectionIndex()) {
            case 0:
                tempMview.setRefreshOpt(MView.REFRESH_OPT_DEFAULT);
                break;
            case 1:
                tempMview.setRefreshOpt(MView.REFRESH_OPT_REFRESH);
                break;
            case 2:
                tempMview.setRefreshOpt(MView.REFRESH_OPT_NEVER_REFRESH);
                break;
            default:
                break;
        }

        // All ten flags are copied whatever refresh option is selected, and disabled radio buttons
        // keep their selection. With the defaults, demand, primary key, force and default are true
        // and the other six are false.
        tempMview.setRefreshDemand(refreshDemandBtn.getSelection());
        tempMview.setRefreshCommit(refreshCommitBtn.getSelection());
        tempMview.setRefreshWithPrimarykey(refreshPkBtn.getSelection());
        tempMview.setRefreshWithRowid(refreshRowidBtn.getSelection());
        tempMview.setRefreshFast(refreshFastBtn.getSelection());
        tempMview.setRefreshComplete(refreshCompleteBtn.getSelection());
        tempMview.setRefreshForce(refreshForceBtn.getSelection());
        tempMview.setRefreshDelete(refreshDeleteBtn.getSelection());
        tempMview.setRefreshTruncate(refreshTruncateBtn.getSelection());
        tempMview.setRefreshDefault(refreshDefaultBtn.getSelection());

        // The start expression is read only when its check box is selected, regardless of whether
        // the box is enabled. Otherwise the expression is cleared to an empty string.
        if (refreshSBtn.getSelection()) {
            val = StringUtil.trimToEmpty(refreshSdtText.getText());
            if (check && StringUtil.isEmpty(val)) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.m_view_dialog.error.start_time_can_not_be_null"));
                selectPage(0);
                refreshSdtText.setFocus();
                return false;
            } else {
                tempMview.setSexp(val);
            }
        } else {
            tempMview.setSexp("");
        }

        // The next-time expression follows the same rule as the start expression, with its own
        // error message.
        if (refreshNBtn.getSelection()) {
            val = StringUtil.trimToEmpty(refreshNdtText.getText());
            if (check && StringUtil.isEmpty(val)) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.m_view_dialog.error.next_time_can_not_be_null"));
                selectPage(0);
                refreshNdtText.setFocus();
                return false;
            } else {
                tempMview.setNexp(val);
            }
        } else {
            tempMview.setNexp("");
        }

        // create
        if (actionType == 1) {
            // This local list shadows the tsList field, which stays unchanged. Combo index 0 gives
            // an empty list; any other index adds one TableSpace named by the combo text.
            List<TableSpace> tsList = new ArrayList<TableSpace>();
            if (tableSpaceCombo.getSelectionIndex() != 0) {
                tsList.add(new TableSpace(tableSpaceCombo.getText()));
            }
            tempMview.setTableSpaceList(tsList);

            // Extent and fill factor values are stored as trimmed strings, and only emptiness is
            // checked. A value such as 300 passes here despite the 1~256 hint.
            tempMview.setIniExtents(StringUtil.trimToEmpty(initExtentsTextViewer.getControl().getText()));
            if (check && StringUtil.isEmpty(tempMview.getIniExtents())) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.m_view_dialog.error.init_extents_can_not_be_null"));
                selectPage(1);
                initExtentsTextViewer.getControl().setFocus();
                return false;
            }

            tempMview.setNextExtents(StringUtil.trimToEmpty(nextExtentsTextViewer.getControl().getText()));
            if (check && StringUtil.isEmpty(tempMview.getNextExtents())) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.m_view_dialog.error.next_extents_can_not_be_null"));
                selectPage(1);
                nextExtentsTextViewer.getControl().setFocus();
                return false;
            }

            tempMview.setMinExtents(StringUtil.trimToEmpty(minExtentsTextViewer.getControl().getText()));
            if (check && StringUtil.isEmpty(tempMview.getMinExtents())) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.m_view_dialog.error.min_extents_can_not_be_null"));
                selectPage(1);
                minExtentsTextViewer.getControl().setFocus();
                return false;
            }

            tempMview.setFillFactor(StringUtil.trimToEmpty(fillFactorTextViewer.getControl().getText()));
            if (check && StringUtil.isEmpty(tempMview.getFillFactor())) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.m_view_dialog.error.fill_factor_can_not_be_null"));
                selectPage(1);
                fillFactorTextViewer.getControl().setFocus();
                return false;
            }

            // Index n becomes compress option n + 1. Indexes 0 and 1 leave the column list as it
            // was, while 2 and 3 store the trimmed column text and require it to be non-empty when
            // validating.
            switch (compressColumnCombo.getSelectionIndex()) {
                case 0:
                    tempMview.setCompressOption(1);
                    break;
                case 1:
                    tempMview.setCompressOption(2);
                    break;
                case 2:
                    tempMview.setCompressOption(3);
                    tempMview.setCompressColumnList(StringUtil.trimToEmpty(compressColumnText.getText()));
                    if (check && StringUtil.isEmpty(tempMview.getCompressColumnList())) {
                        SimpleMessageDialog.openError(getShell(),
                                Messages.getMessage("manager.dialog.m_view_dialog.error.compress_column_can_not_be_null"));
                        selectPage(1);
                        compressColumnText.setFocus();
                        return false;
                    }
                    break;
                // Same as the compress column case, but with option 4 and its own error message.
                case 3:
                    tempMview.setCompressOption(4);
                    tempMview.setCompressColumnList(StringUtil.trimToEmpty(compressColumnText.getText()));
                    if (check && StringUtil.isEmpty(tempMview.getCompressColumnList())) {
                        SimpleMessageDialog.openError(getShell(),
                                Messages.getMessage("manager.dialog.m_view_dialog.error.uncompress_column_can_not_be_null"));
                        selectPage(1);
                        compressColumnText.setFocus();
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }

        return true;
    }
}
