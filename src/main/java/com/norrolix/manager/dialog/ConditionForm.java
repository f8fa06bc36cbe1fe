/*
 * Shows the audit conditions of one statement-audit setting, split into four groups (DDL, DML,
 * MAC, other) that the user switches between with radio buttons above a condition table. The group
 * sizes come from the audit DAO when the form is built. setConds then cuts the caller's flat
 * condition array into four group arrays in that fixed order. Each group array starts with an
 * "ALL" entry. The radio listeners only swap the table contents between these prepared arrays, so
 * nothing is shown for a group until setConds has run.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.manager.dao.IAuditDao;
import com.norrolix.manager.model.AuditCondition;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class ConditionForm extends Composite {
    private Label label;
    private Button ddlBtn;
    private Button dmlBtn;
    private Button macBtn;
    private Button othBtn;

    /**
     * Flat array from the caller, laid out as all DDL conditions, then DML, then MAC, then other;
     * getConds slices it by the counts below.
     */
    private AuditCondition[] conds;
    private AuditCondition[] ddlConds;
    private AuditCondition[] dmlConds;
    private AuditCondition[] macConds;
    private AuditCondition[] othConds;

    private AuditConditionTableViewer tv;

    /**
     * Number of conditions in each group, taken from the DAO; their sum must not exceed
     * conds.length or slicing overruns the array.
     */
    private int ddlCount;
    private int dmlCount;
    private int macCount;
    private int othCount;

    public ConditionForm(Composite pcomp, int style) {
        super(pcomp, style);
        createForm();
        initCount();
    }

    /**
     * Each count is the size of the map the DAO returns for type 1 and group 0 to 3, matching the
     * group order that getConds uses.
     */
    private void initCount() {
        IAuditDao auditDao = DaoFactory.getDao(IAuditDao.class);
        ddlCount = auditDao.getAuditTypeMap(1, 0).size();
        dmlCount = auditDao.getAuditTypeMap(1, 1).size();
        macCount = auditDao.getAuditTypeMap(1, 2).size();
        othCount = auditDao.getAuditTypeMap(1, 3).size();
    }

    private void createForm() {
        // Five equal columns hold the label and the four radio buttons on one row; the table spans
        // all five on the row below.
        GridLayout gl = new GridLayout(5, true);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        this.setLayout(gl);
        label = new Label(this, SWT.NONE);
        label.setText(Messages.getMessage("manager.dialog.audit_setting_dialog_stmt.label.audit_condition"));
        ddlBtn = new Button(this, SWT.RADIO);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        ddlBtn.setLayoutData(gd);
        ddlBtn.setText(Messages.getMessage("manager.dialog.audit_setting_dialog_stmt.label.ddl"));
        // DDL starts selected, matching setConds, which loads the DDL group first.
        ddlBtn.setSelection(true);
        dmlBtn = new Button(this, SWT.RADIO);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        dmlBtn.setLayoutData(gd);
        dmlBtn.setText(Messages.getMessage("manager.dialog.audit_setting_dialog_stmt.label.dml"));
        macBtn = new Button(this, SWT.RADIO);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        macBtn.setLayoutData(gd);
        macBtn.setText(Messages.getMessage("manager.dialog.audit_setting_dialog_stmt.label.mac"));
        othBtn = new Button(this, SWT.RADIO);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        othBtn.setLayoutData(gd);
        othBtn.setText(Messages.getMessage("manager.dialog.audit_setting_dialog_stmt.label.other"));

        // The table takes the whole second row and is the only part of the form that grows
        // vertically.
        tv = new AuditConditionTableViewer(this);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalSpan = 5;
        tv.getTable().setLayoutData(gd);

        // Each listener clears the table and refills it with its group's prepared array; the
        // arrays stay null until setConds fills them.
        ddlBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                tv.removeAll();
                tv.addElements(ddlConds);
            }
        });
        dmlBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                tv.removeAll();
                tv.addElements(dmlConds);
            }
        });
        macBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                tv.removeAll();
                tv.addElements(macConds);
            }
        });
        othBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                tv.removeAll();
                tv.addElements(othConds);
            }
        });
    }

    /**
     * Empties the table and selects DDL again, but keeps the group arrays, so picking a radio
     * button still shows the last conditions set.
     */
    public void clearConds() {
        tv.removeAll();
        ddlBtn.setSelection(true);
        dmlBtn.setSelection(false);
        macBtn.setSelection(false);
        othBtn.setSelection(false);
    }

    /**
     * Keeps the flat array so getConds can slice it; the groups are rebuilt on every call.
     */
    public void setConds(AuditCondition[] conds) {
        this.conds = conds;

        tv.removeAll();
        // setSelection does not fire selection events in SWT, so the DDL rows are added by hand at
        // the end instead of through the listener.
        ddlBtn.setSelection(true);
        dmlBtn.setSelection(false);
        macBtn.setSelection(false);
        othBtn.setSelection(false);

        ddlConds = getConds(0);
        dmlConds = getConds(1);
        macConds = getConds(2);
        othConds = getConds(3);

        tv.addElements(ddlConds);
    }

    /**
     * Builds the condition list of one audit type group, headed by an "ALL" entry.
     *
     * @param id group index: 0 DDL, 1 DML, 2 MAC, 3 other
     * @return AuditCondition[]
     */
    private AuditCondition[] getConds(int id) {
        // idx is the start of the group in conds, the sum of the counts of the groups before it;
        // e.g. with ddlCount 3 and dmlCount 2, case 1 starts at 3 and copies conds[3] and conds[4]
        // into tconds[1] and tconds[2].
        int idx = 0;
        AuditCondition[] tconds = null;
        switch (id) {
            case 0:
                tconds = new AuditCondition[ddlCount + 1];
                tconds[0] = new AuditCondition("ALL");
                for (int i = 1; i < tconds.length; i++) {
                    // Slot 0 holds "ALL", so entry i of the group comes from conds[idx + i - 1].
                    tconds[i] = conds[idx + i - 1];
                }
                break;
            case 1:
                idx = ddlCount;
                tconds = new AuditCondition[dmlCount + 1];
                tconds[0] = new AuditCondition("ALL");
                for (int i = 1; i < tconds.length; i++) {
                    tconds[i] = conds[idx + i - 1];
                }
                break;
            case 2:
                idx = ddlCount + dmlCount;
                tconds = new AuditCondition[macCount + 1];
                tconds[0] = new AuditCondition("ALL");
                for (int i = 1; i < tconds.length; i++) {
                    tconds[i] = conds[idx + i - 1];
                }
                break;
            case 3:
                idx = ddlCount + dmlCount + macCount;
                tconds = new AuditCondition[othCount + 1];
                tconds[0] = new AuditCondition("ALL");
                for (int i = 1; i < tconds.length; i++) {
                    tconds[i] = conds[idx + i - 1];
                }
                break;
        }
        return tconds;
    }
}
