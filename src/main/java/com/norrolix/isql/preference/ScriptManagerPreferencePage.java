/*
 * Builds a flat preference page with hand-made SWT controls instead of field editors: a check box
 * that allows a custom folder, plus a label, text field and browse button for the path. The path
 * controls are enabled only while the box is ticked. initFields copies the stored flag and path
 * into the controls. Restore Defaults writes the store defaults straight back and re-reads them,
 * and OK validates and creates the folder before saving. The SQL navigator is refreshed only when
 * the saved path actually changes.
 */
package com.norrolix.isql.preference;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.view.navigator.SqlNavigator;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * 脚本文件管理器设置
 * 
 */
public class ScriptManagerPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private Button modifyPathButton;
	private Label pathLabel;
	private Text pathText;
	private Button pathBrowseButton;

	public ScriptManagerPreferencePage() {
		super(FLAT);
		setPreferenceStore(IsqlPreference.getPreferenceStore());
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected void createFieldEditors() {
		Composite fieldParentComposite = getFieldEditorParent();

		// The outer layout has no margins or spacing, so the inner composite fills the page edge
		// to edge.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;

		fieldParentComposite.setLayout(gridLayout);

		Composite composite = new Composite(fieldParentComposite, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Three columns: label, text and browse button. The check box spans all three on its own
		// row.
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		composite.setLayout(gridLayout);

		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);

		modifyPathButton = new Button(composite, SWT.CHECK);
		modifyPathButton.setText(Messages.getMessage("isql.preference.script_manager_preference_page.modify_path"));
		modifyPathButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		modifyPathButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clicking the box only toggles the enabled state; nothing is written until OK.
				changeRootPathStatus(modifyPathButton.getSelection());
			}
		});

		pathLabel = new Label(composite, SWT.NONE);
		pathLabel.setText(Messages.getMessage("isql.preference.script_manager_preference_page.path"));
		pathText = new Text(composite, SWT.BORDER);
		pathText.setLayoutData(gridData);

		pathBrowseButton = new Button(composite, SWT.PUSH);
		pathBrowseButton.setText(Messages.getMessage("isql.preference.script_manager_preference_page.browse"));
		pathBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.OPEN);
				// The dialog opens at the current text, and open() returns null on cancel, which
				// isNotEmpty filters out so the text is kept.
				dialog.setFilterPath(pathText.getText());
				String dir = dialog.open();
				if (StringUtil.isNotEmpty(dir)) {
					pathText.setText(dir);
				}
			}
		});
		// Must run after every control above exists, because it sets values and enabled states on
		// them.
		initFields();
	}

	private void initFields() {
		modifyPathButton.setSelection(IsqlPreference.isEnableModifyScriptManagerPath());
		pathText.setText(IsqlPreference.getScriptManagerPath());
		// Read back from the button so the enabled state matches the value just set.
		changeRootPathStatus(modifyPathButton.getSelection());
	}

	private void changeRootPathStatus(boolean enable) {
		pathLabel.setEnabled(enable);
		pathBrowseButton.setEnabled(enable);
		pathText.setEnabled(enable);
	}

	@Override
	protected void performDefaults() {
		IPreferenceStore store = getPreferenceStore();
		// Restore Defaults writes the defaults into the store at once, not on OK, and then
		// refreshes the controls from them.
		store.setValue("isql.script_manager.custom", store.getDefaultBoolean("isql.script_manager.custom"));
		store.setValue("isql.script_manager.path", store.getDefaultString("isql.script_manager.path"));
		initFields();
	}

	@Override
	public boolean performOk() {
		IPreferenceStore store = getPreferenceStore();
		// The old path is saved first so it can be compared after the new path is written.
		String oldValue = store.getString("isql.script_manager.path");

		// The flag is stored before the path is checked, so a rejected path leaves the new flag
		// stored while the old path stays.
		store.setValue("isql.script_manager.custom", (modifyPathButton.getSelection()));
		String path = "";
		if (modifyPathButton.getSelection()) {
			// A blank text trims to "", and new File("") is not a directory, so it ends in the
			// error dialog.
			path = StringUtil.trimToEmpty(pathText.getText());
		} else {
			path = store.getDefaultString("isql.script_manager.path");
		}
		File file = new File(path);
		// mkdirs creates any missing folders. Its result is ignored, and isDirectory decides
		// whether the path is accepted, which also covers a folder that already exists.
		file.mkdirs();
		if (!file.isDirectory()) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("isql.preference.script_manager_preference_page.path_is_illegal"));
			// Returning false keeps the page open.
			return false;
		}
		store.setValue("isql.script_manager.path", path);
		if (!StringUtil.equals(path, oldValue)) {
			// findView returns null when the navigator is not open in the active page, and then no
			// refresh is needed.
			SqlNavigator sqlNavigator = (SqlNavigator) WorkbenchManager.getActivePage().findView("com.norrolix.isql.view.navigator.SqlNavigator");
			if (sqlNavigator != null) {
				sqlNavigator.refreshRootNode();
			}
		}

		return super.performOk();
	}

}
