/*
 * Lets the user edit the file name suffix of each program object kind as plain SWT Text widgets
 * inside a group, without field editors. createFieldEditors builds the widgets and records each
 * one with its preference key and label text in textList. iniField then fills them from the store.
 * performDefaults refills them from the store defaults, and performOk checks every suffix before
 * writing any of them. The page is bound to ToolPreference's store.
 */
package com.norrolix.manager.preference;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.tuples.Triplet;
import com.norrolix.tool.preference.ToolPreference;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * 程序设置页
 */
public class ProgramPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
    private Text functionPostfixText;
    private Text procedurePostfixText;
    private Text packagePostfixText;
    private Text packageSpecText;
    private Text packageBodyText;
    private Text classPostfixText;
    private Text classSpecText;
    private Text classBodyText;
    private Text typePostfixText;
    private Text typeSpecText;
    private Text typeBodyText;

    /**
     * One entry per editable suffix: A is the preference key, B the label text used in error
     * messages, C the Text widget. All four methods below walk this list by index, so it must be
     * filled before iniField, performDefaults or performOk run.
     */
    private List<Triplet<String, String, Text>> textList;

    public ProgramPreferencePage() {
        // FLAT lays out field editors without extra grouping. This page adds none, so only its own
        // widgets appear.
        super(FLAT);
        this.setPreferenceStore(ToolPreference.getPreferenceStore());
    }

    @Override
    public void init(IWorkbench workbench) {

    }

    @Override
    protected void createFieldEditors() {
        Composite fieldParentComposite = this.getFieldEditorParent();
        GridLayout gridLayout1 = new GridLayout(1, false);
        gridLayout1.marginWidth = 0;
        gridLayout1.marginHeight = 0;
        gridLayout1.horizontalSpacing = 0;
        gridLayout1.verticalSpacing = 0;
        fieldParentComposite.setLayout(gridLayout1);

        // This one GridData object serves as layout data for the group and for every Text below.
        // Each text fills its row horizontally next to its label in the two-column grid.
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        Group group = new Group(fieldParentComposite, SWT.NONE);
        group.setText(Messages.getMessage("manager.preference.program_preference_page.file_postfix"));
        group.setLayoutData(gridData);

        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.horizontalSpacing = 5;
        gridLayout.verticalSpacing = 5;
        gridLayout.marginWidth = 5;
        gridLayout.marginHeight = 5;
        group.setLayout(gridLayout);

        Label procLabel = new Label(group, SWT.NONE);
        procLabel.setText(Messages.getMessage("manager.preference.program_preference_page.procedure_postfix"));
        this.procedurePostfixText = new Text(group, SWT.BORDER);
        this.procedurePostfixText.setLayoutData(gridData);
        Label funcLabel = new Label(group, SWT.NONE);
        funcLabel.setText(Messages.getMessage("manager.preference.program_preference_page.function_postfix"));
        this.functionPostfixText = new Text(group, SWT.BORDER);
        this.functionPostfixText.setLayoutData(gridData);

        Label packageLabel = new Label(group, SWT.NONE);
        packageLabel.setText(Messages.getMessage("manager.preference.program_preference_page.package_postfix"));
        this.packagePostfixText = new Text(group, SWT.BORDER);
        this.packagePostfixText.setLayoutData(gridData);
        Label packageSpecLabel = new Label(group, SWT.NONE);
        packageSpecLabel.setText(Messages.getMessage("manager.preference.program_preference_page.package_spec_postfix"));
        this.packageSpecText = new Text(group, SWT.BORDER);
        this.packageSpecText.setLayoutData(gridData);
        Label packageBodyLabel = new Label(group, SWT.NONE);
        packageBodyLabel.setText(Messages.getMessage("manager.preference.program_preference_page.package_body_postfix"));
        this.packageBodyText = new Text(group, SWT.BORDER);
        this.packageBodyText.setLayoutData(gridData);

        Label typeLabel = new Label(group, SWT.NONE);
        typeLabel.setText(Messages.getMessage("manager.preference.program_preference_page.class_postfix"));
        this.classPostfixText = new Text(group, SWT.BORDER);
        this.classPostfixText.setLayoutData(gridData);
        Label typeSpecLabel = new Label(group, SWT.NONE);
        typeSpecLabel.setText(Messages.getMessage("manager.preference.program_preference_page.class_spec_postfix"));
        this.classSpecText = new Text(group, SWT.BORDER);
        this.classSpecText.setLayoutData(gridData);
        Label typeBodyLabel = new Label(group, SWT.NONE);
        typeBodyLabel.setText(Messages.getMessage("manager.preference.program_preference_page.class_body_postfix"));
        this.classBodyText = new Text(group, SWT.BORDER);
        this.classBodyText.setLayoutData(gridData);

        Label typ = new Label(group, SWT.NONE);
        typ.setText(Messages.getMessage("manager.preference.program_preference_page.type_postfix"));
        this.typePostfixText = new Text(group, SWT.BORDER);
        this.typePostfixText.setLayoutData(gridData);

        Label typSpecLabel = new Label(group, SWT.NONE);
        typSpecLabel.setText(Messages.getMessage("manager.preference.program_preference_page.type_spec_postfix"));
        this.typeSpecText = new Text(group, SWT.BORDER);
        this.typeSpecText.setLayoutData(gridData);
        Label typBodyLabel = new Label(group, SWT.NONE);
        typBodyLabel.setText(Messages.getMessage("manager.preference.program_preference_page.type_body_postfix"));
        this.typeBodyText = new Text(group, SWT.BORDER);
        this.typeBodyText.setLayoutData(gridData);

        // Built after all labels exist, so it can capture each label's localized text for error
        // messages.
        textList = new ArrayList<>();
        textList.add(new Triplet<>(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_PROC, procLabel.getText(), this.procedurePostfixText));
        textList.add(new Triplet<>(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_FUNC, funcLabel.getText(), this.functionPostfixText));
        textList.add(new Triplet<>(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_PKG, packageLabel.getText(), this.packagePostfixText));
        textList.add(new Triplet<>(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_PKG_SPEC, packageSpecLabel.getText(), this.packageSpecText));
        textList.add(new Triplet<>(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_PKG_BODY, packageBodyLabel.getText(), this.packageBodyText));
        textList.add(new Triplet<>(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_CLASS, typeLabel.getText(), this.classPostfixText));
        textList.add(new Triplet<>(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_CLASS_SPEC, typeSpecLabel.getText(), this.classSpecText));
        textList.add(new Triplet<>(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_CLASS_BODY, typeBodyLabel.getText(), this.classBodyText));
        textList.add(new Triplet<>(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_TYPE, typ.getText(), this.typePostfixText));
        textList.add(new Triplet<>(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_TYPE_SPEC, typSpecLabel.getText(), this.typeSpecText));
        textList.add(new Triplet<>(PreferenceConstants.PREFERENCE_MANAGER_PROGRAM_FILE_POSTFIX_TYPE_BODY, typBodyLabel.getText(), this.typeBodyText));
        // Has to come after textList is filled, since it reads keys and widgets from it.
        this.iniField();
    }

    /**
     * Copies the stored value of each key into its Text. A suffix the user has already saved is
     * shown instead of the default.
     */
    private void iniField() {
        IPreferenceStore preferenceStore = this.getPreferenceStore();
        for (int i = 0; i < textList.size(); i++) {
            Text tmpText = textList.get(i).getC();
            tmpText.setText(preferenceStore.getString(textList.get(i).getA()));
        }
    }

    @Override
    protected void performDefaults() {
        IPreferenceStore preferenceStore = this.getPreferenceStore();
        for (int i = 0; i < textList.size(); i++) {
            Text tmpText = textList.get(i).getC();
            // Only the widgets change here. The store keeps its current values until performOk
            // writes the edited texts.
            tmpText.setText(preferenceStore.getDefaultString(textList.get(i).getA()));
        }
        // No field editors were added, so the superclass call has no fields to reset.
        super.performDefaults();
    }

    /**
     * Checks all eleven entries first and saves only if every one passes, so one bad suffix leaves
     * every stored value unchanged. Returning false keeps the dialog open with the error shown.
     */
    @Override
    public boolean performOk() {
        for (int i = 0; i < textList.size(); i++) {
            Text tmpText = textList.get(i).getC();
            String labelName = textList.get(i).getB();
            // Cuts the label at its first '(' so the message names the object kind alone, for
            // example "Package(P)" becomes "Package". A label without '(' is used as is.
            int index = labelName.indexOf('(');
            if (index != -1)
                labelName = labelName.substring(0, index);
            // Surrounding whitespace is dropped before checking and saving, so " .pck " is stored
            // as ".pck". A field with only spaces counts as empty.
            String tmpPostfix = StringUtil.trimToEmpty(tmpText.getText());
            if (StringUtil.isEmpty(tmpPostfix)) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.preference.program_preference_page.postfix_is_empty", labelName));
                return false;
            }
            // A suffix needs a leading dot: "prc" is rejected while ".prc" passes.
            if (!tmpPostfix.startsWith(".")) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.preference.program_preference_page.postfix_is_illegal", labelName));
                return false;
            }
        }
        IPreferenceStore preferenceStore = this.getPreferenceStore();
        // Runs only after every entry has passed both checks, re-reading and trimming each text
        // the same way before writing it.
        for (int i = 0; i < textList.size(); i++) {
            Text tmpText = textList.get(i).getC();
            String tmpPostfix = StringUtil.trimToEmpty(tmpText.getText());
            preferenceStore.setValue(textList.get(i).getA(), tmpPostfix);
        }
        return super.performOk();
    }
}
