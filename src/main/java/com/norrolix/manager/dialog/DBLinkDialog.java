/*
 * Builds a two-page dialog that creates a database link, then previews its CREATE DDL. A link is
 * either owned by a schema or, when no schema is given, public. The constructor marks the passed
 * DBLink as public or schema-owned, and addGeneralPage builds the input controls. initGeneralPage
 * fills the database-type list and the connection suggestions, which come from the MAL list loaded
 * by the field initializers. checkField copies the trimmed inputs into that same DBLink and
 * validates them only when OK is pressed; buildDDL and service then hand the DBLink to the link
 * DAO along with the current double-quote preference.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDBLinkDao;
import com.norrolix.manager.dao.IReplicationDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.DBLink;
import com.norrolix.manager.model.Mal;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DBLinkDialog extends DialogEditorAdapter {

    private Text schemaNameText;

    private Text nameText;

    private Combo dbTypeCombo;

    private Text userNameText;

    private Text passwordText;

    /**
     * An editable combo despite its Text-like name: the user may type any connection string or
     * pick a MAL suggestion shaped as ip/port.
     */
    private Combo connStrText;

    private IDBLinkDao linkDao = DaoFactory.getDao(IDBLinkDao.class);

    /**
     * Must stay declared above malList, because instance initializers run in textual order and
     * malList calls getMal on this DAO; declared below it, this field would still be null at that
     * point.
     */
    private IReplicationDao replicationDao=DaoFactory.getDao(IReplicationDao.class);

    private DBLink link;

    private boolean isPublic;

    /**
     * Loaded once when the dialog is constructed and reused each time NORROLIX is chosen, so MALs
     * added later only show up in a new dialog.
     */
    private List<Mal> malList = replicationDao.getMal();

    /**
     * A null schema means a public link: no schema is set on the DBLink and its pub flag becomes
     * true. The passed link is changed in place and later receives every field value, so it must
     * not be null.
     */
    public DBLinkDialog(Schema schema, DBLink link) {
        this.link = link;
        isPublic = schema == null;
        if (!isPublic)
            this.link.setSchema(schema);
        this.link.setPub(isPublic);
    }

    @Override
    protected String getDatabaseObjectName() {
        return link.getFullName();
    }

    @Override
    protected String getDatabaseObjectTypeName() {
        return Messages.getMessage("dbobject.type.dblink");
    }

    @Override
    public Image getTitleImage() {
        return ImageFactory.getImage(Images.DBLINK);
    }

    @Override
    public String getHelpId() {
        return "com.norrolix.manager.DBLinkDialog";
    }

    @Override
    protected void addPages() {
        addGeneralPage();
        addDDLPage();
    }

    private void addGeneralPage() {
        Composite comp = newPage(Messages.getMessage("manager.dialog.d_b_link_dialog.page.general"));
        // newPage must return a composite laid out with a GridLayout, or this cast fails; two
        // columns give one label/control pair per row.
        GridLayout gl = (GridLayout) comp.getLayout();
        gl.numColumns = 2;
        gl.makeColumnsEqualWidth = false;
        Label schemaNameLabel;
        GridData gd;
        // The owner-schema row exists only for schema-owned links, so schemaNameText stays null
        // for public links and every later use must be guarded by isPublic.
        if (!isPublic) {
            schemaNameLabel = new Label(comp, SWT.NONE);
            schemaNameLabel.setText(Messages.getMessage("manager.dialog.d_b_link_dialog.label.owner_schema"));
            schemaNameText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
            schemaNameText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
            schemaNameText.setEditable(false);
        }
        Label nameLabel = new Label(comp, SWT.NONE);
        nameLabel.setText(Messages.getMessage("manager.dialog.d_b_link_dialog.label.name"));
        // The case-handling argument given to CaseTextViewer follows the double-quote preference
        // for object names, the same preference that service and buildDDL apply to the link.
        CaseTextViewer nameTv = new CaseTextViewer(comp, SWT.BORDER,
                ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
        nameText = nameTv.getControl();
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        nameText.setLayoutData(gd);

        Label dbTypeLabel = new Label(comp, SWT.NONE);
        dbTypeLabel.setText(Messages.getMessage("manager.dialog.d_b_link_dialog.label.db_type"));
        dbTypeCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        dbTypeCombo.setLayoutData(gd);

        Label userNameLabel = new Label(comp, SWT.NONE);
        userNameLabel.setText(Messages.getMessage("manager.dialog.d_b_link_dialog.label.user_name"));
        CaseTextViewer userNameTv = new CaseTextViewer(comp, SWT.BORDER,
                ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
        userNameText = userNameTv.getControl();
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        userNameText.setLayoutData(gd);
        Label passwordLabel = new Label(comp, SWT.NONE);
        passwordLabel.setText(Messages.getMessage("manager.dialog.d_b_link_dialog.label.password"));
        passwordText = new Text(comp, SWT.BORDER | SWT.PASSWORD);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        passwordText.setLayoutData(gd);
        Label connStrLabel = new Label(comp, SWT.NONE);
        connStrLabel.setText(Messages.getMessage("manager.dialog.d_b_link_dialog.label.connect_url"));
        connStrText = new Combo(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        connStrText.setLayoutData(gd);
        // Empty labels fill the first column so that the format and example hints line up under
        // the connection-string combo in the second column.
        Label vLabel = new Label(comp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        vLabel.setLayoutData(gd);
        final Label info1Label = new Label(comp, SWT.NONE);
        info1Label.setText(Messages.getMessage("manager.dialog.d_b_link_dialog.label.format"));
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        info1Label.setLayoutData(gd);
        vLabel = new Label(comp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
        vLabel.setLayoutData(gd);
        final Label info2Label = new Label(comp, SWT.NONE);
        info2Label.setText(Messages.getMessage("manager.dialog.d_b_link_dialog.label.example"));
        info2Label.setLayoutData(gd);

        // Selection indexes follow the add order in initGeneralPage(): 0 NORROLIX, 1 ORACLE, 2 ODBC,
        // 3 DPI. Reordering those adds changes which hints and suggestions appear.
        dbTypeCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each branch starts with removeAll, which in SWT also clears the combo's typed
                // text, so switching the type discards an entered connection string. Only NORROLIX
                // refills the suggestions, one per MAL in list order; for example, a MAL with port
                // 7000 is offered as its IP followed by /7000.
                if (dbTypeCombo.getSelectionIndex() == 0) {
                    connStrText.removeAll();
                    int i = 0;
                    for (Mal mal : malList) {
                        connStrText.add(mal.getIp() + "/" + mal.getMalPort(), i++);
                    }
                    info1Label.setText(Messages.getMessage("manager.dialog.d_b_link_dialog.label.format"));
                    info2Label.setText(Messages.getMessage("manager.dialog.d_b_link_dialog.label.example"));
                } else if (dbTypeCombo.getSelectionIndex() == 1) {
                    connStrText.removeAll();
                    info1Label.setText(Messages.getMessage("manager.dialog.d_b_link_dialog.label.format_orcl"));
                    info2Label.setText(Messages.getMessage("manager.dialog.d_b_link_dialog.label.example_orcl"));
                } else if (dbTypeCombo.getSelectionIndex() == 2) {
                    connStrText.removeAll();
                    info1Label.setText(Messages.getMessage("manager.dialog.d_b_link_dialog.label.format_odbc"));
                    info2Label.setText(Messages.getMessage("manager.dialog.d_b_link_dialog.label.example_odbc"));
                } else if (dbTypeCombo.getSelectionIndex() == 3) {
                    connStrText.removeAll();
                    info1Label.setText(Messages.getMessage("manager.dialog.d_b_link_dialog.label.format_dpi"));
                    info2Label.setText(Messages.getMessage("manager.dialog.d_b_link_dialog.label.example_dpi"));
                }
            }
        });

    }

    @Override
    protected void initDialog() {
        super.initDialog();
        initGeneralPage();
    }

    /**
     * Must run after addGeneralPage has created the controls; calling removeAll first keeps the
     * type list at four entries if this method runs again.
     */
    private void initGeneralPage() {
        if (!isPublic) {
            schemaNameText.setText(link.getSchema().getName());
            schemaNameText.setEditable(false);
        }
        dbTypeCombo.removeAll();
        dbTypeCombo.add("NORROLIX");
        dbTypeCombo.add("ORACLE");
        dbTypeCombo.add("ODBC");
        dbTypeCombo.add("DPI");
        // select() does not fire the selection listener. The MAL suggestions for NORROLIX are
        // therefore filled in directly below rather than through the listener.
        dbTypeCombo.select(0);
        int i = 0;
        connStrText.removeAll();
        for (Mal mal : malList) {
            connStrText.add(mal.getIp() + "/" + mal.getMalPort(), i++);
        }
    }

    @Override
    protected void okPressed() {
        // checkField(true) both validates the inputs and writes them into link; at the first empty
        // field it shows an error and returns false, which leaves the dialog open.
        if (checkField(true)) {
            Throwable t = doService();
            // doService reports failure as a returned Throwable. The dialog then stays open with
            // the entered values so the user can correct them and retry; only success closes it
            // through super.okPressed.
            if (t != null) {
                ExceptionDialog.showException(getShell(),
                        Messages.getMessage("manager.dialog.d_b_link_dialog.error.db_link_create_fail"), t);
                return;
            } else {
                super.okPressed();
            }
        }

    }

    @Override
    protected void service() {
        beforeService();
        // The quote preference is read again here, at execution time, so a change made while the
        // dialog is open still takes effect.
        link.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
        linkDao.createDbLink(link);
    }

    @Override
    protected String buildDDL() {
        // Passing false lets the preview reflect whatever is typed so far: empty fields are copied
        // into link as empty strings and no error dialog appears.
        checkField(false);
        link.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
        return linkDao.buildDbLinkCreateDDL(link);
    }

    /**
     * Fields are handled in a fixed order (name, database type, user name, password, connection
     * string) and checking stops at the first failure, by which point the earlier fields are
     * already written into link. Text values are trimmed, so ' abc ' is stored as 'abc'. The
     * database type is copied from the combo unchecked, because the read-only combo holds one of
     * the four types once initGeneralPage has run.
     */
    private boolean checkField(boolean check) {
        String val;
        val = StringUtil.trimToEmpty(nameText.getText());
        if (check && StringUtil.isEmpty(val)) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("manager.dialog.d_b_link_dialog.error.db_link_name_can_not_be_null"));
            selectPage(0);
            nameText.setFocus();
            return false;
        }
        link.setName(val);

        val = dbTypeCombo.getText();
        link.setDbType(val);

        val = StringUtil.trimToEmpty(userNameText.getText());
        if (check && StringUtil.isEmpty(val)) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("manager.dialog.d_b_link_dialog.error.user_name_can_not_be_null"));
            selectPage(0);
            userNameText.setFocus();
            return false;
        }
        link.setUserName(val);

        val = StringUtil.trimToEmpty(passwordText.getText());
        if (check && StringUtil.isEmpty(val)) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("manager.dialog.d_b_link_dialog.error.password_can_not_be_null"));
            selectPage(0);
            passwordText.setFocus();
            return false;
        }
        link.setPassword(val);

        val = StringUtil.trimToEmpty(connStrText.getText());
        if (check && StringUtil.isEmpty(val)) {
            SimpleMessageDialog.openError(getShell(),
                    Messages.getMessage("manager.dialog.d_b_link_dialog.error.connect_url_can_not_be_null"));
            selectPage(0);
            connStrText.setFocus();
            return false;
        }
        link.setConnStr(val);

        return true;
    }

}
