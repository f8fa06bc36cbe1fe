/*
 * Dialog for creating a user-defined operator in a given schema. It builds a model holding one
 * override and lets the user fill in the operator name, the schema and name of the backing
 * function, and the left and right argument types, then shows the generated DDL. Input moves from
 * the widgets into the model only through checkFields: buildDDL calls it without validation for
 * the DDL preview, and okPressed calls it with validation before creating the operator. The
 * function-schema combo drives a stack layout that decides whether the function name is typed
 * freely or picked from the procedures of that schema. initDialog fills widgets created by
 * addGeneralPage, so it relies on that page already existing.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IAliasDao;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.IUDOperatorDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Alias;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.UDOperator;
import com.norrolix.manager.model.UDOperatorOverride;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class UDOperatorDialog extends DialogEditorAdapter {
    private Text schemaNameText;
    private Text udOperatorNameText;
    private Combo functionSchemaNameCombo;
    private Composite functionLayoutComp;
    private StackLayout stackLayout;
    private Composite functionTextComp;
    private Text functionNameText;
    private Composite functionCombComp;
    private Combo functionNameCombo;
    private Combo leftArgTypeCombo;
    private Combo rightArgTypeCombo;

    /**
     * DAOs are fetched once per dialog instance; udOperatorDao builds DDL and creates the
     * operator, while the others supply the procedure, alias and package lists shown in the
     * combos.
     */
    private IUDOperatorDao udOperatorDao = DaoFactory.getDao(IUDOperatorDao.class);
    private IProcedureDao procedureDao = DaoFactory.getDao(IProcedureDao.class);
    private IAliasDao aliasDao = DaoFactory.getDao(IAliasDao.class);
    private IPackageDao pkgDao = DaoFactory.getDao(IPackageDao.class);

    /**
     * Model handed to the DAO, filled from the form by checkFields; the form edits its only
     * override through the udOperatorOverride field.
     */
    private UDOperator udOperator = new UDOperator();
    private UDOperatorOverride udOperatorOverride;

    /**
     * Starts the model with a new override list holding exactly one override, kept in a field so
     * checkFields can write function and argument data straight into the entry the DAO will read.
     */
    public UDOperatorDialog(Schema schema) {
        udOperator.setSchema(schema);
        udOperator.setUdOperatorOverrideList(new ArrayList<UDOperatorOverride>());
        udOperatorOverride = new UDOperatorOverride();
        udOperator.getUdOperatorOverrideList().add(udOperatorOverride);
    }

    @Override
    protected String getDatabaseObjectName() {
        // Taken from the model, so it reflects the name last copied in by checkFields rather than
        // what is currently typed.
        return udOperator.getFullName();
    }

    @Override
    protected String getDatabaseObjectTypeName() {
        return Messages.getMessage("dbobject.type.custom_operator");
    }

    @Override
    public Image getTitleImage() {
        return ImageFactory.getImage(Images.SYNONYM);
    }

    @Override
    public String getHelpId() {
        return "com.norrolix.manager.UDOperatorDialog";
    }

    @Override
    protected void addPages() {
        addGeneralPage();
        addDDLPage();
    }

    private void addGeneralPage() {
        // The cast relies on newPage giving the page a GridLayout; the rows below are label and
        // control pairs in two columns.
        Composite rootComposite = newPage(Messages.getMessage("manager.dialog.udoperator_dialog.page_general"));
        GridLayout gridLayout = (GridLayout) rootComposite.getLayout();
        gridLayout.numColumns = 2;

        Label schemaNameLabel = new Label(rootComposite, SWT.NONE);
        schemaNameLabel.setText(Messages.getMessage("manager.dialog.udoperator_dialog.label_schema"));
        schemaNameText = new Text(rootComposite, SWT.BORDER | SWT.READ_ONLY);
        schemaNameText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        schemaNameText.setEditable(false);

        Label udOperatorNameLabel = new Label(rootComposite, SWT.NONE);
        udOperatorNameLabel.setText(Messages.getMessage("manager.dialog.udoperator_dialog.label_udoperator"));
        // The case mode of the name field follows the double-quote preference, the same preference
        // that is later applied to the model before DDL is built or the operator is created.
        CaseTextViewer udOperatorNameTv = new CaseTextViewer(rootComposite, SWT.BORDER, ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
        udOperatorNameText = udOperatorNameTv.getControl();
        udOperatorNameText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

        Label label = new Label(rootComposite, SWT.NONE);
        label.setText(Messages.getMessage("manager.dialog.udoperator_dialog.label_function_schema"));
        functionSchemaNameCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
        functionSchemaNameCombo.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        functionSchemaNameCombo.setVisibleItemCount(10);

        // The stack holds two alternative rows for the function name, a free text field and a
        // combo of procedures; only topControl is visible, and the function-schema listener
        // switches it.
        stackLayout = new StackLayout();
        functionLayoutComp = new Composite(rootComposite, SWT.NONE);
        functionLayoutComp.setLayout(stackLayout);
        GridData gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
        gd.horizontalSpan = 3;
        functionLayoutComp.setLayoutData(gd);

        functionTextComp = new Composite(functionLayoutComp, SWT.SINGLE);
        gridLayout = new GridLayout(3, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        functionTextComp.setLayout(gridLayout);
        Label functioNameLabel = new Label(functionTextComp, SWT.NONE);
        functioNameLabel.setText(Messages.getMessage("manager.dialog.udoperator_dialog.label_function_name"));
        gd = new GridData(GridData.BEGINNING, SWT.CENTER, false, false);
        // Sizes this inner label to the outer label column plus its gap, so the field lines up
        // with the controls above; for example, a 90 pixel label with outer spacing 5 and inner
        // spacing 0 gives 95, or 105 when SystemUtil.isZH() is true.
        gd.widthHint = label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + ((GridLayout) rootComposite.getLayout()).horizontalSpacing - gridLayout.horizontalSpacing + (SystemUtil.isZH() ? 10 : 0);
        functioNameLabel.setLayoutData(gd);
        functionNameText = new Text(functionTextComp, SWT.BORDER);
        functionNameText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

        functionCombComp = new Composite(functionLayoutComp, SWT.SINGLE);
        gridLayout = new GridLayout(3, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        functionCombComp.setLayout(gridLayout);
        Label objNameLabel = new Label(functionCombComp, SWT.NONE);
        objNameLabel.setText(Messages.getMessage("manager.dialog.udoperator_dialog.label_function_name"));
        gd = new GridData(GridData.BEGINNING, SWT.CENTER, false, false);
        // Same alignment as the text row, repeated because both stacked rows must line up
        // whichever one is on top.
        gd.widthHint = label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + ((GridLayout) rootComposite.getLayout()).horizontalSpacing - gridLayout.horizontalSpacing + (SystemUtil.isZH() ? 10 : 0);
        objNameLabel.setLayoutData(gd);
        functionNameCombo = new Combo(functionCombComp, SWT.BORDER | SWT.READ_ONLY);
        functionNameCombo.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
        functionNameCombo.setVisibleItemCount(20);

        Label leftArgTypeLabel = new Label(rootComposite, SWT.NONE);
        leftArgTypeLabel.setText(Messages.getMessage("manager.dialog.udoperator_dialog.label_leftarg_type"));
        leftArgTypeCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
        leftArgTypeCombo.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
        leftArgTypeCombo.setVisibleItemCount(20);

        Label rightArgTypeLabel = new Label(rootComposite, SWT.NONE);
        rightArgTypeLabel.setText(Messages.getMessage("manager.dialog.udoperator_dialog.label_rightarg_type"));
        rightArgTypeCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
        rightArgTypeCombo.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
        rightArgTypeCombo.setVisibleItemCount(20);

        functionSchemaNameCombo.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
            }

            @Override
            public void widgetSelected(SelectionEvent event) {
                // An empty schema gives nothing to list functions from, so the free-text row is
                // shown; otherwise the combo row is shown and its items are reloaded for the
                // chosen schema. layout() is needed for the stack to display the new top control.
                String text = functionSchemaNameCombo.getText();
                if (StringUtil.isEmpty(text)) {
                    stackLayout.topControl = functionTextComp;
                } else {
                    stackLayout.topControl = functionCombComp;
                }
                functionLayoutComp.layout();
                resetFunctions();
            }

        });
    }

    @Override
    protected void initDialog() {
        super.initDialog();

        // The schema is fixed by the constructor and only displayed here.
        schemaNameText.setText(udOperator.getSchema().getName());
        schemaNameText.setEditable(false);

        // The leading empty entry lets the user choose no function schema, which switches the form
        // to a typed function name.
        functionSchemaNameCombo.add("");
        ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
        List<Schema> schemas = schemaDao.getSchemas();
        for (Schema schema : schemas) {
            functionSchemaNameCombo.add(schema.getName());
        }
        // Preselects the operator's own schema and loads its procedures into the function combo.
        functionSchemaNameCombo.setText((udOperator.getSchema().getName()));
        resetFunctions();

        // Both argument combos share one list: an empty entry, which checkFields accepts for one
        // side but not both, then the built-in types, aliases when the alias feature is enabled,
        // and package names.
        List<String> dbTypeList = new ArrayList<String>();
        dbTypeList.add("");
        for (String dbType : SQLUtil.DM_DB_TYPES) {
            dbTypeList.add(dbType);
        }

        List<Alias> aliasList = (aliasDao.isAliasEnable() ? aliasDao.getAlias() : new ArrayList<Alias>());
        for (Alias alias : aliasList) {
            dbTypeList.add(alias.getFullName());
        }

        for (String className : pkgDao.getAllPackageNames(true)) {
            dbTypeList.add(className);
        }

        leftArgTypeCombo.setItems(dbTypeList.toArray(new String[0]));
        rightArgTypeCombo.setItems(dbTypeList.toArray(new String[0]));
        // Setting the combo text in code does not send a selection event, so the listener is fired
        // by hand to show the stacked row that matches the preselected schema; this reloads the
        // function list a second time.
        functionSchemaNameCombo.notifyListeners(SWT.Selection, null);
    }

    private void resetFunctions() {
        // Items are cleared first so switching schemas never keeps names from the previous one;
        // with no schema the combo stays empty, and select(0) on an empty combo is ignored by SWT.
        functionNameCombo.removeAll();
        String schemaName = StringUtil.trimToEmpty(functionSchemaNameCombo.getText());
        if (StringUtil.isNotEmpty(schemaName)) {
            List<String> schemaObjectList = procedureDao.getProcedureNames(schemaName, true, 0);
            for (String schemaObject : schemaObjectList) {
                functionNameCombo.add(schemaObject);
            }
        }
        functionNameCombo.select(0);
    }

    @Override
    protected String buildDDL() {
        // Copies the form into the model without validation or error dialogs, so the DDL preview
        // also follows incomplete input.
        checkFields(false);
        udOperator.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
        return udOperatorDao.buildDDL(udOperator);
    }

    /**
     * Copies form values into the model in order: operator name, function schema and function
     * name, then argument types. With validate true, the first failing rule opens an error,
     * focuses the offending control and returns false, leaving earlier values already written;
     * with validate false it never fails and returns true.
     */
    private boolean checkFields(boolean validate) {
        String val = StringUtil.trimToEmpty(udOperatorNameText.getText());
        if (validate && StringUtil.isEmpty(val)) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.udoperator_dialog.check_udoperator_name_empty"));
            udOperatorNameText.setFocus();
            return false;
        } else if (validate && (val.length() > 63 || val.length() < 2)) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.udoperator_dialog.check_udoperator_name_length_invalid"));
            udOperatorNameText.setFocus();
            return false;
        } else if (validate) {
            // Rejects names that begin or end with any entry of UDOperator's forbidden lists; both
            // loops report the same message.
            for (String invalidStart : UDOperator.INVALID_NAME_START) {
                if (val.startsWith(invalidStart)) {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.udoperator_dialog.check_udoperator_name_char_invalid"));
                    udOperatorNameText.setFocus();
                    return false;
                }
            }
            for (String invalidEnd : UDOperator.INVALID_NAME_END) {
                if (val.endsWith(invalidEnd)) {
                    SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.udoperator_dialog.check_udoperator_name_char_invalid"));
                    udOperatorNameText.setFocus();
                    return false;
                }
            }
        }
        udOperator.setName(val);

        // The function schema decides which control supplies the function name, matching the
        // stacked row on top: an empty schema reads the text field, any other schema reads the
        // combo.
        val = StringUtil.trimToEmpty(functionSchemaNameCombo.getText());
        udOperatorOverride.setFunctionSchemaName(val);
        if (StringUtil.isEmpty(udOperatorOverride.getFunctionSchemaName())) {
            val = StringUtil.trimToEmpty(functionNameText.getText());
        } else {
            val = StringUtil.trimToEmpty(functionNameCombo.getText());
        }
        if (validate && StringUtil.isEmpty(val)) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.udoperator_dialog.check_function_name_empty"));
            // focus whichever function name control is currently shown
            if (StringUtil.isEmpty(udOperatorOverride.getFunctionSchemaName())) {
                functionNameText.setFocus();
            } else {
                functionNameCombo.setFocus();
            }
            return false;
        }
        udOperatorOverride.setFunctionName(val);

        String leftVal = StringUtil.trimToEmpty(leftArgTypeCombo.getText());
        String rightVal = StringUtil.trimToEmpty(rightArgTypeCombo.getText());
        // It is an error only when both sides are empty; a single empty side is accepted and
        // stored as an empty string.
        if (validate && (StringUtil.isEmpty(leftVal) && StringUtil.isEmpty(rightVal))) {
            SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.udoperator_dialog.check_left_right_empty"));
            leftArgTypeCombo.setFocus();
            return false;
        }
        udOperatorOverride.setLeftArgType(leftVal);
        udOperatorOverride.setRightArgType(rightVal);

        return true;
    }

    @Override
    protected void service() {
        // Runs the base pre-service step, then re-reads the quote preference so creation uses the
        // same quoting as the DDL preview.
        beforeService();
        udOperator.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
        udOperatorDao.createUDOperator(udOperator);
    }

    @Override
    protected void okPressed() {
        // Validation must pass before anything is sent. doService reports failure as a returned
        // Throwable instead of throwing; on failure the error is shown and the dialog stays open
        // with the user's input kept.
        if (checkFields(true)) {
            Throwable t = doService();
            if (t != null) {
                ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.udoperator_dialog.error_create_fail"), t);
                return;
            }
            super.okPressed();
        }
    }

    /**
     * Returns the model as last filled by checkFields; after a successful OK it describes the
     * operator that was created.
     */
    public UDOperator getUdOperator() {
        return udOperator;
    }

}
