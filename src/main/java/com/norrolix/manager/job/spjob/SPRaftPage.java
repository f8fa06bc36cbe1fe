/*
 * Wizard page that lets a stored-procedure job be bound to one RAFT entry and writes the choice
 * into the shared temp job. The constructor builds the list of names once. lazyCreateControl shows
 * the list in a read-only combo guarded by a checkbox. afterCurrentPageShow loads the job's
 * existing value, and checkFields stores either the trimmed selection or an empty string.
 */
package com.norrolix.manager.job.spjob;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.job.JobWizard;
import com.norrolix.manager.model.JobMetaData;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SPRaftPage extends AbstractWizardPage {

    private Combo raftCombo;
    private Button enableRaftBtn;
    private JobWizard wizard;
    /**
     * Shared with the other wizard pages; checkFields writes the raft value into its temp job.
     */
    private JobMetaData metaData;
    // raft ep信息
    private List<String> raftNameList = new ArrayList<String>();

    /**
     * 构造函数
     * 
     * @param wizard
     */
    public SPRaftPage(JobWizard wizard) {
        super("SP_RAFT", "RAFT", null);
        this.wizard = wizard;
        this.metaData = this.wizard.getJobMetaData();
        // The blank first entry makes index 0 mean that nothing is chosen, which checkFields(true)
        // rejects while the checkbox is ticked; the fixed name RAFT_AT_ALL_SP$ always comes last.
        this.raftNameList.add("");
        this.raftNameList.addAll(metaData.getRaftNameList());
        this.raftNameList.add("RAFT_AT_ALL_SP$");
    }

    public void lazyCreateControl(Composite parent) {
        Composite rootComp = new Composite(parent, SWT.NONE);
        rootComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        GridLayout gl = new GridLayout(3, false);
        gl.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        gl.marginHeight = 0;
        gl.marginTop = 6;
        gl.marginBottom = 10;
        gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
        gl.makeColumnsEqualWidth = false;
        gl.makeColumnsEqualWidth = false;
        gl.numColumns = 4;
        rootComp.setLayout(gl);

        Label emailLabel = new Label(rootComp, SWT.NONE);
        emailLabel.setText("RAFT:");

        raftCombo = new Combo(rootComp, SWT.READ_ONLY | SWT.BORDER);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.minimumWidth = 120;
        raftCombo.setLayoutData(gd);
        // The combo has the same order as raftNameList, so index i names the same entry in both,
        // which afterCurrentPageShow relies on.
        raftCombo.setItems(raftNameList.toArray(new String[0]));
        raftCombo.select(0);
        raftCombo.setEnabled(true);

        enableRaftBtn = new Button(rootComp, SWT.CHECK);
        enableRaftBtn.setText(Messages.getMessage("manager.dialog.job_dialog.raft"));
        // The checkbox starts unticked while the combo starts enabled; afterCurrentPageShow
        // disables the combo when the job has no RAFT value.
        enableRaftBtn.setSelection(false);
        enableRaftBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (enableRaftBtn.getSelection()) {
                    raftCombo.setEnabled(true);
                } else {
                    raftCombo.setEnabled(false);
                }
            }
        });

        setModifyListener(enableRaftBtn);
    }

    protected void validatePage() {
        setPageComplete(checkFields(false));
    }

    private boolean checkFields(boolean check) {
        // With the box unticked the raft is cleared to an empty string. With it ticked,
        // check=false stores even a blank value, and only check=true refuses it.
        if (enableRaftBtn.getSelection()) {
            String val = StringUtil.trimToEmpty(raftCombo.getText());
            if (check && StringUtil.isEmpty(val)) {
                SimpleMessageDialog.openError(this.getShell(),
                    Messages.getMessage("manager.dialog.job_dialog.error.raft_can_not_be_null"));
                raftCombo.setFocus();
                return false;
            }
            metaData.getTempJob().setRaft(val);
        } else {
            metaData.getTempJob().setRaft("");
        }

        return true;
    }

    @Override
    public void afterCurrentPageShow() {
        if (!isNeedRefresh()) {
            return;
        }
        setNeedRefresh(false);

        // A stored value is matched against the list by exact text. On a match the checkbox is
        // ticked and disabled so it cannot be unticked; a value absent from the list changes
        // nothing.
        if (StringUtil.isNotEmpty(metaData.getJob().getRaft())) {
            for (int i = 0; i < raftNameList.size(); i++) {
                if (StringUtil.equals(metaData.getJob().getRaft(), raftNameList.get(i))) {
                    raftCombo.select(i);
                    enableRaftBtn.setEnabled(false);
                    enableRaftBtn.setSelection(true);
                    break;
                }
            }
        } else {
            enableRaftBtn.setSelection(false);
            raftCombo.setEnabled(false);
        }

        // Copies the loaded state into the temp job and marks the page complete, since
        // checkFields(false) never fails.
        validatePage();
    }

    @Override
    public boolean beforePreviousPageShow() {
        return true;
    }

    @Override
    public boolean beforeNextPageShow() {
        // Runs the check that shows an error dialog; false means the RAFT checkbox is ticked with
        // a blank selection.
        if (!checkFields(true)) {
            return false;
        }

        return true;
    }

}
