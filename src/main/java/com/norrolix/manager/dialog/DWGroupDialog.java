/*
 * Drives a dialog that either creates a data-watch group (actionType 1) or modifies an existing
 * one (actionType 2). It has a general page for the name, two intervals and a description, plus a
 * DDL preview page. Edits go into tempGroup: in create mode it is the passed group itself, and in
 * modify mode it is a fresh copy holding only the name. The original group therefore stays
 * untouched until the DAO call succeeds, after which resetGroup copies the values back. checkField
 * moves control values into tempGroup, and service or buildDDL pass tempGroup (plus the original
 * group for a modify) to the data-watch DAO.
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
import com.norrolix.manager.dao.IDataWatchDao;
import com.norrolix.manager.model.DWGroup;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 数据观察组新建/修改对话框
 */
public class DWGroupDialog extends DatabaseObjectDialog {

    // 参数设置页面控件
    private Label groupNameLabel;

    private CaseTextViewer groupNameTv;

    private Text groupNameText;

    private Label nasfoIntervalLabel;

    private NumberTextViewer nasfoIntervalTv;

    private Label asfoIntervalLabel;

    private NumberTextViewer asfoIntervalTv;

    private Label descLabel;

    private Text descText;

    /**
     * service and buildDDL handle only 1 and 2; configureShell and the error message in okPressed
     * treat any value other than 1 as a modify.
     */
    private int actionType;

    private DWGroup group;

    /**
     * The working copy that the controls are written into; the constructor decides how it relates
     * to group.
     */
    private DWGroup tempGroup;

    private IDataWatchDao dwDao = DaoFactory.getDao(IDataWatchDao.class);

    public DWGroupDialog(DWGroup group, int actionType) {
        // session is not declared in this class; it is set to the current session each time a
        // dialog is built.
        session = SessionContext.currentSession();
        this.group = group;
        this.actionType = actionType;
        // In create mode, edits land directly in the caller's group. In modify mode only the name
        // is copied, because the name control is disabled and checkField skips reading it.
        if (actionType == 1) {
            tempGroup = group;
        }
        else {
            tempGroup = new DWGroup();
            tempGroup.setName(group.getName());
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        if (actionType == 1) {
            newShell.setText(Messages.getMessage("manager.dialog.d_w_group_dialog.title.new_observer_group"));
        }
        else {
            newShell.setText(Messages.getMessage("manager.dialog.d_w_group_dialog.title.modify_observer_group",
                    new Object[]{group.getFullName()}));
        }
        newShell.setImage(ImageFactory.getImage(Images.DATA_WATCH_GROUP));
        WorkbenchManager.setHelp(newShell, "com.norrolix.manager.DwGroupDialog");
    }

    protected void addPages() {
        addGeneralPage();
        addDDLPage();
    }


    private void addGeneralPage() {
        final Composite comp = newPage(Messages.getMessage("manager.dialog.d_w_group_dialog.page.general"));
        GridLayout gl = (GridLayout) comp.getLayout();
        gl.makeColumnsEqualWidth = false;
        // Three columns hold the label, the input, and a hint; the name and description inputs
        // span the last two columns, and the description also spans three rows.
        gl.numColumns = 3;
        gl.verticalSpacing = 20;

        groupNameLabel = new Label(comp, SWT.NONE);
        groupNameLabel.setText(Messages.getMessage("manager.dialog.d_w_group_dialog.label.group_name"));
        groupNameTv = new CaseTextViewer(comp, SWT.BORDER,
                ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
        groupNameText = groupNameTv.getControl();
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        groupNameText.setLayoutData(gd);

        nasfoIntervalLabel = new Label(comp, SWT.NONE);
        nasfoIntervalLabel.setText(Messages.getMessage("manager.dialog.d_w_group_dialog.label.nasfo_interval"));
        nasfoIntervalTv = new NumberTextViewer(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        nasfoIntervalTv.getControl().setLayoutData(gd);
        Label tempLabel = new Label(comp, SWT.NONE);
        // The 1~60 range is shown as text only; checkField parses the value without checking it
        // against this range.
        tempLabel.setText("(S:1~60)");

        asfoIntervalLabel = new Label(comp, SWT.NONE);
        asfoIntervalLabel.setText(Messages.getMessage("manager.dialog.d_w_group_dialog.label.asfo_interval"));
        asfoIntervalTv = new NumberTextViewer(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        asfoIntervalTv.getControl().setLayoutData(gd);
        tempLabel = new Label(comp, SWT.NONE);
        tempLabel.setText("(S:1~60)");

        descLabel = new Label(comp, SWT.NONE);
        descLabel.setText(Messages.getMessage("manager.dialog.d_w_group_dialog.label.description"));
        descText = new Text(comp, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 3);
        descText.setLayoutData(gd);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        initGeneralPage();
    }

    private void initGeneralPage() {
        // Both intervals start at 0, which is what a new group shows; modify mode then overwrites
        // them with the group's stored values.
        nasfoIntervalTv.getControl().setText(String.valueOf(0));
        asfoIntervalTv.getControl().setText(String.valueOf(0));
        if (actionType == 1) {
            return;
        }

        groupNameText.setText(group.getName());
        groupNameText.setEnabled(false);
        nasfoIntervalTv.getControl().setText(String.valueOf(group.getNasfoInterval()));
        nasfoIntervalTv.getControl().setFocus();
        asfoIntervalTv.getControl().setText(String.valueOf(group.getAsfoInterval()));
        // SWT's Text.setText rejects null, so the group's description must not be null here. Name
        // and description are disabled in modify mode, which leaves only the two intervals
        // editable.
        descText.setText(group.getDesc());
        descText.setEnabled(false);
    }

    @Override
    protected void okPressed() {
        if (!checkField(true)) {
            return;
        }
        Throwable t = doService();
        if (t != null) {
            if (actionType == 1) {
                ExceptionDialog.showException(getShell(),
                        Messages.getMessage("manager.dialog.d_w_group_dialog.error.groug_create_fail"), t);
            }
            else {
                ExceptionDialog.showException(getShell(),
                        Messages.getMessage("manager.dialog.d_w_group_dialog.error.group_modify_fail"), t);
            }
            return;
        }

        // Only after a successful modify are the edited values copied back into the caller's
        // group; create mode needs no copy because tempGroup is that group.
        if (actionType == 2) {
            resetGroup();
        }
        super.okPressed();
    }

    protected void service() {
        beforeService();
        // Any actionType other than 1 or 2 falls through the switch and sends nothing to the DAO.
        switch (actionType) {
        case 1:
            dwDao.createGroup(tempGroup);
            break;
        case 2:
            dwDao.modifyGroup(tempGroup, group);
            break;
        }
    }
    
    protected String buildDDL() {
        // Passing false keeps a missing name from blocking the preview. An unparsable interval
        // still shows its error dialog here, because that check is not gated by the flag, and the
        // return value is ignored.
        checkField(false);
        List<String> sqlList = null;
        switch (actionType) {
        case 1:
            sqlList = dwDao.buildGroupCreateDDL(tempGroup);
            break;
        case 2:
            sqlList = dwDao.buildGroupModifyDDL(tempGroup, group);
            break;
        }
        // Each statement is followed by two line separators, so consecutive statements are
        // separated by a blank line.
        StringBuilder sql = new StringBuilder();
        for (String sqlItem : sqlList) {
            sql.append(sqlItem + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR);
        }
        return sql.toString();
    }

    private boolean checkField(boolean check) {
        String val;

        // The name is read only when creating; in modify mode tempGroup already holds the name
        // copied in the constructor.
        if (actionType == 1) {
            val = StringUtil.trimToEmpty(groupNameText.getText());
            if (check && StringUtil.isEmpty(val)) {
                SimpleMessageDialog.openError(getShell(), Messages
                        .getMessage("manager.dialog.d_w_group_dialog.error.group_name_can_not_be_null"));
                selectPage(0);
                groupNameText.setFocus();
                return false;
            }
            tempGroup.setName(val);
        }

        val = StringUtil.trimToEmpty(nasfoIntervalTv.getControl().getText());
        // An empty interval falls back to DWGroup.DEF_ITV rather than 0. Non-numeric text, or a
        // value beyond int range such as 99999999999, makes Integer.valueOf throw, which shows an
        // error and focuses the field.
        if (StringUtil.isEmpty(val)) {
            tempGroup.setNasfoInterval(DWGroup.DEF_ITV);
        }
        else {
            try {
                tempGroup.setNasfoInterval(Integer.valueOf(val));
            }
            catch (NumberFormatException e) {
                SimpleMessageDialog.openError(getShell(), Messages
                        .getMessage("manager.dialog.d_w_group_dialog.nasfo_interval_check_fail"));
                selectPage(0);
                nasfoIntervalTv.getControl().setFocus();
                return false;
            }
        }

        val = StringUtil.trimToEmpty(asfoIntervalTv.getControl().getText());
        if (StringUtil.isEmpty(val)) {
            tempGroup.setAsfoInterval(DWGroup.DEF_ITV);
        }
        else {
            try {
                tempGroup.setAsfoInterval(Integer.valueOf(val));
            }
            catch (NumberFormatException e) {
                SimpleMessageDialog.openError(getShell(), Messages
                        .getMessage("manager.dialog.d_w_group_dialog.asfo_interval_check_fail"));
                selectPage(0);
                asfoIntervalTv.getControl().setFocus();
                return false;
            }
        }

        val = StringUtil.trimToEmpty(descText.getText());
        tempGroup.setDesc(val);

        return true;
    }

    /**
     * 更新watch组信息
     */
    private void resetGroup() {
        // cfgApplied and status are copied from tempGroup too, although this dialog never sets
        // them; they carry whatever tempGroup holds after service ran.
        group.setName(tempGroup.getName());
        group.setDesc(tempGroup.getDesc());
        group.setNasfoInterval(tempGroup.getNasfoInterval());
        group.setAsfoInterval(tempGroup.getAsfoInterval());
        group.setCfgApplied(tempGroup.isCfgApplied());
        group.setStatus(tempGroup.getStatus());
    }
}
