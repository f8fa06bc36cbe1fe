package com.norrolix.manager.dialog.table;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Cipher;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableCreateColumnModel;
import com.norrolix.manager.preference.ManagerPreference;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TableDialog extends DialogEditorAdapter {
    private TableCreateColumnTableViewer columnTableViewer;
    private Label columnNameLabel;
    private Text columnNameText;
    private Label dataTypeLabel;
    private Text dataTypeText;
    private Label defaultValueLabel;
    private Text defaultValueText;
    private Button virColButton;
    private Label identityLabel;
    private Combo identityCombo;
    private Label seedLabel;
    private Text seedTextViewer;
    private Label incrementLabel;
    private Text incrementTextViewer;
    private Label checkConstraintLabel;
    private CaseTextViewer checkConstraintCaseText;
    private Text checkConstraintText;
    private Label refConstraintLabel;
    private CaseTextViewer refConstraintCaseText;
    private Text refConstraintText;
    private Label uniqueConstraintLabel;
    private Combo uniqueConstraintCombo;
    private Button unvisColButton;
    private Label normalIndexLabel;
    private Combo normalIndexCombo;
    private Label contextIndexLabel;
    private Combo contextIndexCombo;
    private Label encTypeLabel;
    private Combo encTypeCombo;
    private Label encCipherLabel;
    private Combo encCipherCombo;
    private Label encPwdLabel;
    private Text encPwdText;
    private Label hashCipherLabel;
    private Combo hashCipherCombo;
    private Label hashTypeLabel;
    private Combo hashTypeCombo;
    /**
     * Chooses whether the encryption password field is created on tab 2.
     */
    private boolean columnAutoEncrypt;// 列加密
    private Text encUserText;
    private Button chooseEncUserBtn;
    private Text encColumnStoragePwdText;
    private Button wrappedEncColumnStoragePwdBtn;
    /**
     * Filled once when the dialog is created; later changes to the ciphers are not shown.
     */
    private List<Cipher> cipherList = cipherDao.getCiphers();
    private Table table;
    private Label unitLabel;
    private Combo unitCombo;
    private static final String[] VARCHAR_UNITS = {"BYTE", "CHAR"};

    private Control createColumnPropertyTab1(Composite parent) {
        ScrolledComposite rootComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        GridLayout gl = new GridLayout();
        gl.marginTop = 8;
        gl.marginBottom = 0;
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        rootComposite.setLayout(gl);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        rootComposite.setLayoutData(gd);

        Composite comp = new Composite(rootComposite, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        comp.setLayoutData(gd);

        gl = new GridLayout();
        gl.verticalSpacing = 7;
        gl.numColumns = 4;
        gl.makeColumnsEqualWidth = false;
        comp.setLayout(gl);

        columnNameLabel = new Label(comp, SWT.NONE);
        columnNameLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_columnname"));
        // Column name and data type are both read-only and disabled; they only display the
        // selected column.
        columnNameText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        columnNameText.setLayoutData(gd);
        columnNameText.setEnabled(false);

        dataTypeLabel = new Label(comp, SWT.NONE);
        dataTypeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_datatype"));
        dataTypeText = new Text(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        dataTypeText.setLayoutData(gd);
        dataTypeText.setEnabled(false);

        defaultValueLabel = new Label(comp, SWT.NONE);
        defaultValueLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_defaultvalue"));
        defaultValueText = new Text(comp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        // The default-value field spans two of the four grid columns so the virtual-column check
        // box fills the fourth on the same row.
        gd.horizontalSpan = 2;
        defaultValueText.setLayoutData(gd);

        virColButton = new Button(comp, SWT.CHECK);
        virColButton.setText(Messages.getMessage("manager.dialog.table_dialog.label_vir_col"));

        // 长度单位
        unitLabel = new Label(comp, SWT.NONE);
        unitLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_unit"));
        unitCombo = new Combo(comp, SWT.READ_ONLY | SWT.BORDER);
        unitCombo.setItems(VARCHAR_UNITS);
        unitCombo.select(0);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        // The unit combo starts on "BYTE" and disabled; it is enabled elsewhere for the types that
        // use a length unit.
        gd.horizontalSpan = 3;
        unitCombo.setLayoutData(gd);
        unitCombo.setEnabled(false);

        unitCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The listener works on the first selected row only; with nothing selected the
                // combo change is not written to any column.
                Object[] selectElements = columnTableViewer.getSelectionElements();
                if (selectElements == null || selectElements.length == 0) {
                    return;
                }
                SQLColumn sqlColumn = ((TableCreateColumnModel) selectElements[0]).getColumn();

                // Index 1 is "CHAR" in VARCHAR_UNITS; the length unit is kept in the column's
                // scale, not in a separate field, so any other index is treated as "BYTE".
                if (unitCombo.getSelectionIndex() == 1) {
                    // CHAR unit: scale 8 for the first two DM types, 7 for the others
                    String type = sqlColumn.getTypeName();
                    // The scale written here depends only on whether the type name matches,
                    // ignoring case, one of the first two entries of SQLUtil.DM_DB_TYPES; every
                    // other type gets 7.
                    if (StringUtil.equalsIgnoreCase(type, SQLUtil.DM_DB_TYPES[0])
                            || StringUtil.equalsIgnoreCase(type, SQLUtil.DM_DB_TYPES[1])) {
                        sqlColumn.setScale(8);
                    } else {
                        sqlColumn.setScale(7);
                    }
                } else {
                    // Only the values 7 and 8 are read as the CHAR marker, so switching back to
                    // BYTE clears just those and leaves any other scale the column already had.
                    if (sqlColumn.getScale() == 7 || sqlColumn.getScale() == 8) {
                        sqlColumn.setScale(0);
                    }
                }
                // The table viewer shows data straight from the column model, so it has to be
                // refreshed after the scale changes in place.
                columnTableViewer.refresh();// 刷新显示
            }
        });

        checkConstraintLabel = new Label(comp, SWT.NONE);
        checkConstraintLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_checkconstraint"));
        checkConstraintCaseText = new CaseTextViewer(comp, SWT.BORDER,
                ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
        checkConstraintText = checkConstraintCaseText.getControl();
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        checkConstraintText.setLayoutData(gd);

        refConstraintLabel = new Label(comp, SWT.NONE);
        refConstraintLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_refconstraint"));
        refConstraintCaseText = new CaseTextViewer(comp, SWT.BORDER,
                ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
        refConstraintText = refConstraintCaseText.getControl();
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 3;
        refConstraintText.setLayoutData(gd);

        uniqueConstraintLabel = new Label(comp, SWT.NONE);
        uniqueConstraintLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_uniqueconstraint"));
        uniqueConstraintCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        uniqueConstraintCombo.setItems(StringUtil.strYN);
        uniqueConstraintCombo.select(1);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 2;
        uniqueConstraintCombo.setLayoutData(gd);

        unvisColButton = new Button(comp, SWT.CHECK);
        unvisColButton.setText(Messages.getMessage("manager.dialog.table_dialog.label_not_visible"));

        // The identity, seed and increment widgets are created only when the table's identity type
        // is not 2; they stay null otherwise, and every later use has to check for null first.
        if (table.getIdentityType() != 2) {
            identityLabel = new Label(comp, SWT.NONE);
            identityLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_identity"));
            identityCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
            identityCombo.setItems(StringUtil.strYN);
            identityCombo.select(1);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            gd.horizontalSpan = 3;
            identityCombo.setLayoutData(gd);

            seedLabel = new Label(comp, SWT.NONE);
            seedLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_seed"));
            seedTextViewer = new Text(comp, SWT.BORDER);
            // Seed and increment start at 1 and read-only, to match identityCombo's initial
            // selection of index 1.
            seedTextViewer.setText("1");
            seedTextViewer.setEditable(false);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            seedTextViewer.setLayoutData(gd);
            incrementLabel = new Label(comp, SWT.NONE);
            incrementLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_increment"));
            incrementTextViewer = new Text(comp, SWT.BORDER);
            incrementTextViewer.setText("1");
            incrementTextViewer.setEditable(false);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            incrementTextViewer.setLayoutData(gd);
        }

        normalIndexLabel = new Label(comp, SWT.NONE);
        normalIndexLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_normalindex"));
        normalIndexCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        normalIndexCombo.setItems(StringUtil.strYN);
        normalIndexCombo.select(1);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        normalIndexCombo.setLayoutData(gd);
        // 默认普通索引设置只读
        normalIndexCombo.setEnabled(false);

        contextIndexLabel = new Label(comp, SWT.NONE);
        contextIndexLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_contextindex"));
        contextIndexCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        contextIndexCombo.setItems(StringUtil.strYN);
        contextIndexCombo.select(1);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        contextIndexCombo.setLayoutData(gd);
        // 默认全文索引设置只读
        contextIndexCombo.setEnabled(false);

        // The content is set, told to expand, and given a minimum size from its preferred size
        // only after all children exist, so the scroll bars show once the tab gets smaller than
        // its full content.
        rootComposite.setContent(comp);
        rootComposite.setExpandHorizontal(true);
        rootComposite.setExpandVertical(true);
        rootComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        // Guarded because identityCombo is created only in the branch above.
        if (identityCombo != null) {
            identityCombo.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Index 0 of StringUtil.strYN is taken as "yes", so seed and increment can be
                    // edited only while identity is on; turning it off makes them read-only again
                    // but keeps the values typed.
                    seedTextViewer.setEditable(identityCombo.getSelectionIndex() == 0);
                    incrementTextViewer.setEditable(identityCombo.getSelectionIndex() == 0);
                }
            });
        }

        virColButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (virColButton.getSelection()) {
                    defaultValueLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_vir_col_exp"));
                } else {
                    defaultValueLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_defaultvalue"));
                }
                // The label changes even with no row selected, but the model and both property
                // tabs are updated only for the first selected row.
                Object[] selElements = columnTableViewer.getSelectionElements();
                if (selElements != null && selElements.length > 0) {
                    ((TableCreateColumnModel) selElements[0]).getColumn().setVisualColumn(virColButton.getSelection());
                    // Tab 1 is rebuilt first and then tab 2, so both show the state that follows
                    // from the new virtual-column flag.
                    resetColumnPropertyTab1(true, (TableCreateColumnModel) selElements[0]);
                    resetColumnPropertyTab2((TableCreateColumnModel) selElements[0]);
                }
            }
        });

        return rootComposite;
    }

    private Control createColumnPropertyTab2(Composite parent) {
        ScrolledComposite rootComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        GridLayout gl = new GridLayout();
        gl.marginTop = 8;
        gl.marginBottom = 0;
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        rootComposite.setLayout(gl);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        rootComposite.setLayoutData(gd);

        Composite comp = new Composite(rootComposite, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        comp.setLayoutData(gd);
        gl = new GridLayout();
        gl.verticalSpacing = 7;
        gl.numColumns = 3;
        comp.setLayout(gl);

        encTypeLabel = new Label(comp, SWT.NONE);
        encTypeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_encytpe"));
        encTypeCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        encTypeCombo.setLayoutData(gd);
        encTypeCombo.setItems(new String[]{
                Messages.getMessage("manager.dialog.table_dialog.encytpe_noencytpt"),
                Messages.getMessage("manager.dialog.table_dialog.encytpe_transparent"),
                Messages.getMessage("manager.dialog.table_dialog.encytpe_translucent")});
        encTypeCombo.select(0);

        encCipherLabel = new Label(comp, SWT.NONE);
        encCipherLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_enccipher"));
        encCipherCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        encCipherCombo.setLayoutData(gd);
        // Both cipher combos start with an empty entry at index 0, which stands for "no cipher",
        // so select(0) and the isNotEmpty check on the hash combo depend on it.
        encCipherCombo.add("");
        for (Cipher cipher : cipherList) {
            // Only ciphers of type 1 or 2 are listed for encryption and only type 4 for hashing;
            // the list is read once, when the dialog field is initialised.
            if (cipher.getType() == 1
                    || cipher.getType() == 2) {
                encCipherCombo.add(cipher.getName());
            }
        }
        encCipherCombo.select(0);

        // The password field exists only with column auto-encryption; encPwdText stays null
        // otherwise, which is why every use below checks for null.
        if (columnAutoEncrypt) {
            encPwdLabel = new Label(comp, SWT.NONE);
            encPwdLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_encpwd"));
            encPwdText = new Text(comp, SWT.PASSWORD | SWT.BORDER);
            gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
            encPwdText.setLayoutData(gd);
        }

        hashCipherLabel = new Label(comp, SWT.NONE);
        hashCipherLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_hashcipher"));
        hashCipherCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        hashCipherCombo.setLayoutData(gd);
        hashCipherCombo.add("");
        for (Cipher cipher : cipherList) {
            if (cipher.getType() == 4) {
                hashCipherCombo.add(cipher.getName());
            }
        }
        hashCipherCombo.select(0);

        hashTypeLabel = new Label(comp, SWT.NONE);
        hashTypeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_salt_option"));
        hashTypeCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
        hashTypeCombo.setItems(StringUtil.strYN);
        // The salt option starts at index 0, unlike the other yes/no combos, which start at index
        // 1.
        hashTypeCombo.select(0);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        hashTypeCombo.setLayoutData(gd);

        rootComposite.setContent(comp);
        rootComposite.setExpandHorizontal(true);
        rootComposite.setExpandVertical(true);
        rootComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        // Index 0 means no encryption, 1 transparent and 2 translucent, matching the order in
        // setItems above; any other index changes nothing.
        encTypeCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                int idx = encTypeCombo.getSelectionIndex();
                // With no encryption every cipher input is disabled and cleared back to the empty
                // entry, so stale cipher names are not carried into the column.
                if (idx == 0) {
                    encCipherCombo.setEnabled(false);
                    if (encPwdText != null) {
                        encPwdText.setEnabled(false);
                    }
                    hashCipherCombo.setEnabled(false);

                    encCipherCombo.select(0);
                    if (encPwdText != null) {
                        encPwdText.setText("");
                    }
                    hashCipherCombo.select(0);
                    // encUserText and encColumnStoragePwdText are checked for null because nothing
                    // here creates them; each is assumed to be created together with its button,
                    // which is used without its own check.
                    if (encUserText != null) {
                        encUserText.setEnabled(false);
                        chooseEncUserBtn.setEnabled(false);
                    }
                    if (encColumnStoragePwdText != null) {
                        encColumnStoragePwdText.setEnabled(false);
                        wrappedEncColumnStoragePwdBtn.setEnabled(false);
                    }

                }
                // Transparent encryption takes a cipher and an optional password but no user or
                // storage password, so those fields are turned off.
                if (idx == 1) {
                    encCipherCombo.setEnabled(true);
                    if (encPwdText != null) {
                        encPwdText.setEnabled(true);
                    }
                    hashCipherCombo.setEnabled(true);
                    if (encUserText != null) {
                        encUserText.setEnabled(false);
                        chooseEncUserBtn.setEnabled(false);
                    }
                    if (encColumnStoragePwdText != null) {
                        encColumnStoragePwdText.setEnabled(false);
                        wrappedEncColumnStoragePwdBtn.setEnabled(false);
                    }
                }
                // Translucent encryption uses the user and storage-password fields instead of the
                // password, so the password is disabled and cleared and the translucent fields are
                // switched on and emptied.
                if (idx == 2) {
                    encCipherCombo.setEnabled(true);
                    if (encPwdText != null) {
                        encPwdText.setEnabled(false);
                    }
                    hashCipherCombo.setEnabled(true);
                    if (encPwdText != null) {
                        encPwdText.setText("");
                    }
                    if (encUserText != null) {
                        encUserText.setEnabled(true);
                        encUserText.setText("");
                        chooseEncUserBtn.setEnabled(true);
                    }
                    if (encColumnStoragePwdText != null) {
                        encColumnStoragePwdText.setEnabled(true);
                        encColumnStoragePwdText.setText("");
                        wrappedEncColumnStoragePwdBtn.setEnabled(true);
                        wrappedEncColumnStoragePwdBtn.setSelection(false);
                    }
                }
            }
        });
        // The salt option makes sense only with a hash cipher; when the empty entry is chosen it
        // is disabled and put back to index 0.
        hashCipherCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (StringUtil.isNotEmpty(hashCipherCombo.getText())) {
                    hashTypeCombo.setEnabled(true);
                } else {
                    hashTypeCombo.setEnabled(false);
                    hashTypeCombo.select(0);
                }
            }
        });

        return rootComposite;
    }
}
