/*
 * Edits the terminal settings in ManagerPreference's store: font size, theme, the maximum number
 * of menu items, and a default startup command. The first three are JFace field editors, which
 * load, reset and save themselves. The command sits in a free-form TextViewer outside that
 * mechanism, so performDefaults, performOk and performApply handle it by hand. DEFAULT_CMD and
 * LIGHT also serve as the store defaults registered by PreferenceInitializer.
 */
package com.norrolix.manager.preference;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * 终端首选项设置页面
 */
public class TerminalPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
    /**
     * Two-line command template that depends on the platform. The first line changes into the bin
     * directory under the DM_HOME environment variable (cmd syntax with /d on Windows, shell
     * syntax elsewhere). The second line runs an executable from that directory, joined with the
     * platform's line and file separators.
     */
    public static final String DEFAULT_CMD = (SystemUtil.isWindows() ? "cd /d %DM_HOME%\\bin" : "cd $DM_HOME/bin") + SystemUtil.LINE_SEPARATOR
            + "." + SystemUtil.FILE_SEPARATOR + "disql USERNAME/PASSWORD@127.0.0.1:5236";
    private IntegerFieldEditor fontSizeFieldEditor;
    private IntegerFieldEditor itemCountFieldEditor;
    private ComboFieldEditor themeFieldEditor;

    public static final String LIGHT = "Light";
    public static final String DARK = "Dark";

    /**
     * Each row is a label and value pair for ComboFieldEditor. The first element is shown in the
     * combo and the second, LIGHT or DARK, is what the store keeps.
     */
    private static final String[][] THEME = new String[][]{{Messages.getMessage("manager.preference.terminal_preference_page.theme_light"), LIGHT},
            {Messages.getMessage("manager.preference.terminal_preference_page.theme_dark"), DARK}};
    private TextViewer cmdTextViewer;
    private String cmdContent;

    public TerminalPreferencePage() {
        super(FLAT);
        // Read once here, so the command text shown on the page is whatever ManagerPreference
        // reports when the page is constructed.
        this.cmdContent = ManagerPreference.getDefaultCmd();
        this.setPreferenceStore(ManagerPreference.getPreferenceStore());
    }

    @Override
    public void init(IWorkbench workbench) {
    }

    @Override
    protected void createFieldEditors() {
        Composite fieldParentComposite = this.getFieldEditorParent();
        this.fontSizeFieldEditor = new IntegerFieldEditor(PreferenceConstants.PREFERENCE_MANAGER_TERMINAL_FONT_SIZE
                , Messages.getMessage("manager.preference.terminal_preference_page.font_size"), fieldParentComposite);
        // Font sizes outside 1 to 50 mark the editor invalid, which blocks saving until it is
        // corrected.
        this.fontSizeFieldEditor.setValidRange(1, 50);
        this.addField(this.fontSizeFieldEditor);

        this.themeFieldEditor = new ComboFieldEditor(PreferenceConstants.PREFERENCE_MANAGER_TERMINAL_THEME, Messages.getMessage("manager.preference.terminal_preference_page.theme"),
                THEME,
                fieldParentComposite);
        this.addField(this.themeFieldEditor);

        this.itemCountFieldEditor = new IntegerFieldEditor(PreferenceConstants.PREFERENCE_MANAGER_TERMINAL_MENU_ITEM_MAX_COUNT
                , Messages.getMessage("manager.preference.terminal_preference_page.menu_item_max_count"), fieldParentComposite);
        // Only counts from 1 to 30 are accepted for the terminal menu.
        this.itemCountFieldEditor.setValidRange(1, 30);
        this.addField(this.itemCountFieldEditor);
        Label label = new Label(fieldParentComposite, SWT.NONE);
        label.setText(Messages.getMessage("manager.preference.terminal_preference_page.cmd"));
        // The viewer is not a field editor and is not passed to addField, so its text is loaded
        // and saved by the overrides below.
        cmdTextViewer = new TextViewer(fieldParentComposite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        cmdTextViewer.setEditable(true);
        cmdTextViewer.getTextWidget().setText(this.cmdContent);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The viewer fills the remaining width and height of the page.
        gridData.horizontalSpan = 3;
        cmdTextViewer.getControl().setLayoutData(gridData);
    }

    /**
     * Load the default value
     */
    @Override
    protected void performDefaults() {
        // Only the widget is reset. The command stays stored until OK or Apply writes the new
        // text.
        this.cmdTextViewer.getTextWidget().setText(DEFAULT_CMD);
        super.performDefaults();
    }

    /**
     * Save
     */
    @Override
    public boolean performOk() {
        // The command is written before the superclass call, which saves the field editors and may
        // close the dialog.
        this.cmdContent = this.cmdTextViewer.getTextWidget().getText();
        this.getPreferenceStore().setValue(PreferenceConstants.PREFERENCE_MANAGER_TERMINAL_DEFAULT_CMD, this.cmdContent);
        return super.performOk();
    }

    @Override
    protected void performApply() {
        // Apply keeps the dialog open, so the command has to be written here too, or it would be
        // saved only when OK is pressed.
        this.cmdContent = this.cmdTextViewer.getTextWidget().getText();
        this.getPreferenceStore().setValue(PreferenceConstants.PREFERENCE_MANAGER_TERMINAL_DEFAULT_CMD, this.cmdContent);
        super.performApply();
    }
}
