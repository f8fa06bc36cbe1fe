/*
 * Creates a replication database for the replication held by the ReplicationDatabase passed in.
 * The general page shows that replication's name read-only and a yes/no combo for the read-only
 * flag, and a DDL page follows. checkFields copies the generated name and the combo choice into
 * the same model object, and both buildDDL and okPressed call it first, so the DDL preview and the
 * created object use identical values. okPressed runs the service and on failure shows the error
 * while keeping the dialog open.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.common.DLUsToPixels;
import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IReplicationDatabaseDao;
import com.norrolix.manager.model.ReplicationDatabase;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ReplicationDatabaseDialog extends DatabaseObjectDialog {

    private Text repName;

    /**
     * Index 0 of StringUtil.strYN means read-only true, the same index mapping the property dialog
     * uses.
     */
    private Combo readonlyCombo;

    private IReplicationDatabaseDao replicationDatabaseDao = DaoFactory.getDao(IReplicationDatabaseDao.class);

    /**
     * The caller's object itself, which checkFields mutates in place before DDL building and
     * creation.
     */
    private ReplicationDatabase newReplicationDatabase;

    public ReplicationDatabaseDialog(ReplicationDatabase repDatabase) {
        newReplicationDatabase = repDatabase;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(getTitle());
        newShell.setImage(ImageFactory.getImage(Images.REPLICATION_DATABASE));
        WorkbenchManager.setHelp(newShell, "com.norrolix.manager.ReplicationDatabaseDialog");
    }

    protected String getTitle() {
        return Messages.getMessage("manager.dialog.replication_database_dialog.title");
    }

    protected void addPages() {
        addGeneralPage();
        addDDLPage();
    }

    protected void addGeneralPage() {
        Composite rootPage = newPage(Messages.getMessage("manager.dialog.replication_database_dialog.page_general"));
        GridLayout gridLayout = (GridLayout) rootPage.getLayout();
        gridLayout.numColumns = 2;
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        // Eight vertical dialog units converted to pixels separate the rows.
        gridLayout.verticalSpacing = DLUsToPixels.convertVerticalDLUsToPixels(8);

        Label label = new Label(rootPage, SWT.NONE);
        label.setText(Messages.getMessage("manager.dialog.replication_database_dialog.label_repname"));
        repName = new Text(rootPage, SWT.BORDER | SWT.READ_ONLY);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        repName.setLayoutData(gridData);
        // Requires getRep to be non-null when the page is built.
        repName.setText(newReplicationDatabase.getRep().getName());

        label = new Label(rootPage, SWT.NONE);
        label.setText(Messages.getMessage("manager.dialog.replication_database_dialog.label_readonly"));
        readonlyCombo = new Combo(rootPage, SWT.BORDER | SWT.READ_ONLY);
        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        readonlyCombo.setLayoutData(gridData);
        readonlyCombo.setItems(StringUtil.strYN);
        // Preselecting index 0 makes a new replication database read-only unless the user changes
        // it.
        readonlyCombo.select(0);
    }

    /**
     * Returns true in every case, so okPressed always goes on to doService.
     */
    private boolean checkFields(boolean validate) {
        // The name joins the replication's getMInstance and getSInstance values with "--->", so
        // "a" and "b" give "a--->b".
        newReplicationDatabase.setName(newReplicationDatabase.getRep().getMInstance() + "--->"
                + newReplicationDatabase.getRep().getSInstance());
        newReplicationDatabase.setRep(newReplicationDatabase.getRep());
        newReplicationDatabase.setReadonly(readonlyCombo.getSelectionIndex() == 0);
        return true;
    }

    /**
     * Syncs the model first so the DDL reflects the current combo selection.
     */
    protected String buildDDL() {
        checkFields(false);
        return replicationDatabaseDao.buildDDL(newReplicationDatabase);
    }

    /**
     * beforeService runs first, then the DAO creates the object from the model that checkFields
     * has already filled.
     */
    protected void service() {
        beforeService();
        replicationDatabaseDao.createReplicationDatabase(newReplicationDatabase);
    }

    @Override
    protected void okPressed() {
        if (checkFields(true)) {
            Throwable t = doService();
            // A non-null Throwable means creation failed; returning before super.okPressed keeps
            // the dialog open so the user can retry.
            if (t != null) {
                ExceptionDialog.showException(getShell(), Messages
                        .getMessage("manager.dialog.replication_database_dialog.error_create_fail"), t);
                return;
            }
            super.okPressed();
        }
    }
}
