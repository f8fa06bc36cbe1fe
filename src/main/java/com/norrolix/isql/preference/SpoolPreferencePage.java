/*
 * Builds a JFace preference page for the isql spool settings: an enable flag, the spool file,
 * append and encoding choices, where result data is written, echo, feedback, heading and timing
 * flags, and row, column, quote and null text formats. Only the enable flag is a field editor;
 * every other control is a plain SWT widget. iniField fills those widgets from IsqlPreference when
 * the page is built, defaultField resets them from store defaults, and performOk validates paths
 * with checkFileName and writes each key back. The enable editor's load and change hooks call
 * changeState, which toggles all other widgets and re-fires the data-file radios so
 * ButtonSelectionListener can set which path field is usable.
 */
package com.norrolix.isql.preference;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The plain widgets below are created in createFieldEditors, and JFace loads field editors only
 * after that method returns, so the editor hooks that call changeState always find these fields
 * set.
 */
public class SpoolPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	private BooleanFieldEditor spoolFieldEditor;
	private Text fileText;
	private Button browseButton;
	private Button appendButton;
	protected Combo encodeCombo;
	private Button shareButton;
	private Button manyButton;
	private Text dataDirText;
	private Button dataDirButton;
	private Button oneButton;
	private Text dataFileText;
	private Button dataFileButton;
	private Button echoButton, feedbackButton, headingButton, timingButton;
	private Combo rowCombo, columnCombo, textCombo;
	private Text nullText;
	private ButtonSelectionListener buttonSelectionListener;
	/**
	 * Index order here must match the index-to-string mapping in iniField, defaultField and
	 * performOk; the first three entries are line-ending labels and the rest are localized
	 * separator names.
	 */
	private static final String[] rowTags = { "{CR}{LF}", "{CR}", "{LF}", Messages.getMessage("isql.preference.spool_preference_page.semicolon"),
			Messages.getMessage("isql.preference.spool_preference_page.vertical"),
			Messages.getMessage("isql.preference.spool_preference_page.comma") };
	/**
	 * Index 0 is the comma, which is also what any unknown stored column separator falls back to.
	 */
	private static final String[] columnTags = { Messages.getMessage("isql.preference.spool_preference_page.comma"),
			Messages.getMessage("isql.preference.spool_preference_page.semicolon"),
			Messages.getMessage("isql.preference.spool_preference_page.vertical") };
	/**
	 * Index 2 stands for no quoting and is stored as an empty string.
	 */
	private static final String[] textTags = { Messages.getMessage("isql.preference.spool_preference_page.double_quotation"),
			Messages.getMessage("isql.preference.spool_preference_page.single_quotation"), Messages.getMessage("isql.preference.spool_preference_page.null") };

	/**
	 * GRID lays the single field editor out in columns, and binding the store here means the field
	 * editor, defaultField and the direct setValue calls in performOk all use the same store.
	 */
	public SpoolPreferencePage() {
		super(GRID);
		setPreferenceStore(IsqlPreference.getPreferenceStore());
	}

	/**
	 * Nothing to do here; all widgets are built in createFieldEditors.
	 */
	@Override
	public void init(IWorkbench workbench) {
	}

	/**
	 * Turns every spool widget on or off as a group. Enabling also enables both browse buttons and
	 * both path fields, so the follow-up radio notifications are needed to narrow them again to
	 * the selected mode.
	 */
	public void changeState(boolean state) {
		fileText.setEnabled(state);
		browseButton.setEnabled(state);
		appendButton.setEnabled(state);
		encodeCombo.setEnabled(state);
		shareButton.setEnabled(state);
		manyButton.setEnabled(state);
		dataDirText.setEnabled(state);
		dataDirButton.setEnabled(state);
		oneButton.setEnabled(state);
		dataFileText.setEnabled(state);
		dataFileButton.setEnabled(state);

		echoButton.setEnabled(state);
		feedbackButton.setEnabled(state);
		headingButton.setEnabled(state);
		timingButton.setEnabled(state);

		rowCombo.setEnabled(state);
		columnCombo.setEnabled(state);
		textCombo.setEnabled(state);
		nullText.setEnabled(state);
		// Each notification runs ButtonSelectionListener, which reads all three radio states and
		// not the event, so the event data can be null.
		if (state) {
			shareButton.notifyListeners(SWT.Selection, null);
			manyButton.notifyListeners(SWT.Selection, null);
			oneButton.notifyListeners(SWT.Selection, null);
		}
	}

	@Override
	protected void createFieldEditors() {
		Composite fieldParentComposite = getFieldEditorParent();

		// The overrides keep the plain widgets in step with the checkbox: a user toggle, a load
		// from the store and Restore Defaults each pass the new value to changeState.
		spoolFieldEditor = new BooleanFieldEditor("isql.spool.enable", "SPOOL(&S)", fieldParentComposite) {
			@Override
			protected void valueChanged(boolean oldValue, boolean newValue) {
				super.valueChanged(oldValue, newValue);
				changeState(newValue);
			}

			@Override
			protected void doLoad() {
				super.doLoad();
				changeState(getBooleanValue());
			}

			@Override
			protected void doLoadDefault() {
				super.doLoadDefault();
				changeState(getBooleanValue());
				// defaultField runs after changeState, so the radio selections and editable flags
				// it sets are the ones left on screen; without it the plain widgets would keep
				// their old values on Restore Defaults.
				defaultField();
			}
		};
		addField(spoolFieldEditor);

		// Three-column grid of label, field and button; rows with fewer widgets are padded with
		// empty labels so later widgets stay in the right column.
		Composite spoolComposite = new Composite(fieldParentComposite, SWT.NULL);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		spoolComposite.setLayout(gridLayout);
		spoolComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// General attribute
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;

		Label label = new Label(spoolComposite, SWT.NULL);
		label.setText(Messages.getMessage("isql.preference.spool_preference_page.spool_file"));

		fileText = new Text(spoolComposite, SWT.BORDER);
		fileText.setLayoutData(gridData);

		browseButton = new Button(spoolComposite, SWT.NULL);
		browseButton.setText(Messages.getMessage("isql.preference.spool_preference_page.browse_b"));
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A cancelled dialog returns null, which leaves the current text unchanged.
				FileDialog fileDialog = new FileDialog(getShell());
				String newFileName = fileDialog.open();
				if (newFileName != null) {
					fileText.setText(newFileName);
				}
			}
		});

		appendButton = new Button(spoolComposite, SWT.CHECK);
		appendButton.setText(Messages.getMessage("isql.preference.spool_preference_page.append_when_file_exist"));
		appendButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));

		Label encodeLabel = new Label(spoolComposite, SWT.NULL);
		encodeLabel.setText(Messages.getMessage("isql.preference.spool_preference_page.file_encoding"));
		encodeCombo = new Combo(spoolComposite, SWT.BORDER | SWT.READ_ONLY);
		// LinkedHashSet keeps insertion order and drops repeated names, so the JVM default
		// encoding is appended at the end only when it is not already listed.
		Set<String> values = new LinkedHashSet<String>();
		values.add("GBK");
		values.add("GB2312");
		values.add("GB18030");
		values.add("UTF-8");
		values.add("UTF-16");
		values.add("ISO-8859-1");
		values.add("ISO-8859-1");
		values.add(System.getProperty("file.encoding"));
		encodeCombo.setItems(values.toArray(new String[] {}));
		// On a read-only combo, setText only selects a matching item, and the JVM default is
		// always among the items, so this picks it as the initial value.
		encodeCombo.setText(System.getProperty("file.encoding"));
		encodeCombo.setLayoutData(gridData);

		// Fills the third column of the encoding row.
		new Label(spoolComposite, SWT.NULL);
		Label dataLabel = new Label(spoolComposite, SWT.NULL);
		dataLabel.setText(Messages.getMessage("isql.preference.spool_preference_page.data_file"));

		// The three radios share one parent, so SWT treats them as one group and selecting one
		// clears the others.
		shareButton = new Button(spoolComposite, SWT.RADIO);
		shareButton.setText(Messages.getMessage("isql.preference.spool_preference_page.use_spool_file"));
		shareButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		// Empty label in the first column puts the radio under the field column.
		new Label(spoolComposite, SWT.NULL).setText("");
		manyButton = new Button(spoolComposite, SWT.RADIO);
		manyButton.setText(Messages.getMessage("isql.preference.spool_preference_page.single_resultset_single_file"));
		manyButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		new Label(spoolComposite, SWT.NULL).setText("");
		dataDirText = new Text(spoolComposite, SWT.BORDER);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// The indent places the directory and file fields under their radio buttons.
		gridData.horizontalIndent = 16;
		dataDirText.setLayoutData(gridData);
		dataDirButton = new Button(spoolComposite, SWT.PUSH);
		dataDirButton.setText(Messages.getMessage("isql.preference.spool_preference_page.browse_q"));
		dataDirButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				openDataDirDialog();
			}
		});

		new Label(spoolComposite, SWT.NULL).setText("");
		oneButton = new Button(spoolComposite, SWT.RADIO);
		oneButton.setText(Messages.getMessage("isql.preference.spool_preference_page.all_resultset_single_file"));
		oneButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		new Label(spoolComposite, SWT.NULL).setText("");
		dataFileText = new Text(spoolComposite, SWT.BORDER);
		dataFileText.setLayoutData(gridData);
		dataFileButton = new Button(spoolComposite, SWT.PUSH);
		dataFileButton.setText(Messages.getMessage("isql.preference.spool_preference_page.browse_g"));
		dataFileButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				openDataFileDialog();
			}
		});
		// One listener serves all three radios, because each selection change affects both path
		// fields.
		buttonSelectionListener = new ButtonSelectionListener();
		shareButton.addSelectionListener(buttonSelectionListener);
		manyButton.addSelectionListener(buttonSelectionListener);
		oneButton.addSelectionListener(buttonSelectionListener);

		echoButton = new Button(spoolComposite, SWT.CHECK);
		echoButton.setText(Messages.getMessage("isql.preference.spool_preference_page.whether_show_execute_command"));
		echoButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));

		feedbackButton = new Button(spoolComposite, SWT.CHECK);
		feedbackButton.setText(Messages.getMessage("isql.preference.spool_preference_page.whether_show_execute_message"));
		feedbackButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));

		headingButton = new Button(spoolComposite, SWT.CHECK);
		headingButton.setText(Messages.getMessage("isql.preference.spool_preference_page.whether_show_field_name"));
		headingButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));

		timingButton = new Button(spoolComposite, SWT.CHECK);
		timingButton.setText(Messages.getMessage("isql.preference.spool_preference_page.whether_show_sql_cost"));
		timingButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 3, 1));

		Label lineSeparatorLabel = new Label(spoolComposite, SWT.NULL);
		lineSeparatorLabel.setText(Messages.getMessage("isql.preference.spool_preference_page.line_separator"));
		rowCombo = new Combo(spoolComposite, SWT.BORDER | SWT.READ_ONLY);
		rowCombo.setItems(rowTags);
		rowCombo.setLayoutData(gridData);

		new Label(spoolComposite, SWT.NULL);
		Label columnSeparatorLabel = new Label(spoolComposite, SWT.NULL);
		columnSeparatorLabel.setText(Messages.getMessage("isql.preference.spool_preference_page.column_separator"));
		columnCombo = new Combo(spoolComposite, SWT.BORDER | SWT.READ_ONLY);
		columnCombo.setItems(columnTags);
		columnCombo.setLayoutData(gridData);

		new Label(spoolComposite, SWT.NULL);
		Label textLimitLabel = new Label(spoolComposite, SWT.NULL);
		textLimitLabel.setText(Messages.getMessage("isql.preference.spool_preference_page.text_limit_symbol"));
		textCombo = new Combo(spoolComposite, SWT.BORDER | SWT.READ_ONLY);
		textCombo.setItems(textTags);
		textCombo.setLayoutData(gridData);

		new Label(spoolComposite, SWT.NULL);
		Label nullLabel = new Label(spoolComposite, SWT.NULL);
		nullLabel.setText(Messages.getMessage("isql.preference.spool_preference_page.replace_null_with"));
		nullText = new Text(spoolComposite, SWT.BORDER);
		nullText.setLayoutData(gridData);

		new Label(spoolComposite, SWT.NULL);
		// Index 0 defaults are set first; iniField then replaces them with any stored values it
		// recognises.
		rowCombo.select(0);
		columnCombo.select(0);
		textCombo.select(0);
		iniField();
	}

	/**
	 * Loads stored settings into the plain widgets. The data-file type picks the radio: SHARE
	 * selects share, EVERY selects the per-result-set directory and fills its text, and any other
	 * value selects the single-file option and fills the file text. Only the path of the chosen
	 * mode is loaded, so the other path field stays empty.
	 */
	private void iniField() {
		fileText.setText(IsqlPreference.getSpoolFile());

		int type = IsqlPreference.getSpoolDataFileType();
		if (type == PreferenceConstants.PREFERENCE_ISQL_SPOOL_TYPE_SHARE) {
			shareButton.setSelection(true);
			manyButton.setSelection(false);
			oneButton.setSelection(false);
			dataDirText.setEditable(false);
			dataFileText.setEditable(false);
		} else if (type == PreferenceConstants.PREFERENCE_ISQL_SPOOL_TYPE_EVERY) {
			shareButton.setSelection(false);
			manyButton.setSelection(true);
			oneButton.setSelection(false);
			dataDirText.setText(IsqlPreference.getSpoolDataFileDir());
			dataDirText.setEditable(true);
			dataFileText.setEditable(false);
		} else {
			shareButton.setSelection(false);
			manyButton.setSelection(false);
			oneButton.setSelection(true);
			dataFileText.setText(IsqlPreference.getSpoolDataFileFile());
			dataDirText.setEditable(false);
			dataFileText.setEditable(true);
		}

		// A stored name that is not among the combo items leaves the JVM default selected, since
		// the combo is read-only.
		encodeCombo.setText(IsqlPreference.getEncoding());
		nullText.setText(IsqlPreference.getNullString());
		echoButton.setSelection(IsqlPreference.isEcho());
		feedbackButton.setSelection(IsqlPreference.isFeedBack());
		headingButton.setSelection(IsqlPreference.isHeading());
		timingButton.setSelection(IsqlPreference.isTiming());
		appendButton.setSelection(IsqlPreference.isAppend());

		// Each stored string maps to the index that performOk turns back into the same string, and
		// unknown values fall back to index 0. For example, a stored row separator of a single LF
		// selects index 2, labelled {LF}.
		String columnSeparator = IsqlPreference.getColumnSeparator();
		String rowSeparator = IsqlPreference.getRowSeparator();
		String textQuote = IsqlPreference.getTextQuote();
		if (",".equals(columnSeparator))
			columnCombo.select(0);
		else if (";".equals(columnSeparator))
			columnCombo.select(1);
		else if ("|".equals(columnSeparator))
			columnCombo.select(2);
		else
			columnCombo.select(0);

		if ("\r\n".equals(rowSeparator))
			rowCombo.select(0);
		else if ("\r".equals(rowSeparator))
			rowCombo.select(1);
		else if ("\n".equals(rowSeparator))
			rowCombo.select(2);
		else if (";".equals(rowSeparator))
			rowCombo.select(3);
		else if ("|".equals(rowSeparator))
			rowCombo.select(4);
		else if (",".equals(rowSeparator))
			rowCombo.select(5);
		else
			rowCombo.select(0);

		// An empty stored quote maps to index 2, the no-quote choice.
		if ("\"".equals(textQuote))
			textCombo.select(0);
		else if ("'".equals(textQuote))
			textCombo.select(1);
		else if ("".equals(textQuote))
			textCombo.select(2);
		else
			textCombo.select(0);
	}

	/**
	 * Lets the user pick the directory for per-result-set data files; a cancelled dialog returns
	 * null and leaves the field unchanged.
	 */
	private void openDataDirDialog() {
		DirectoryDialog dlg = new DirectoryDialog(getShell(), SWT.OPEN);
		String dirName = dlg.open();
		if (dirName != null)
			dataDirText.setText(dirName);
	}

	/**
	 * Save dialog filtered to .txt. When the chosen path has no dot, the extension is taken from
	 * the filter: lastIndexOf('.') in "*.txt" is 1, giving ".txt", so "C:\out\data" becomes
	 * "C:\out\data.txt". indexOf scans the whole path, so a dot in a folder name also counts.
	 */
	private void openDataFileDialog() {
		String[] filterExtensions = new String[] { "*.txt" };
		FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
		dlg.setFilterExtensions(filterExtensions);
		String fileName = dlg.open();
		if (fileName != null) {
			if (fileName.indexOf('.') == -1)
				fileName = fileName + filterExtensions[0].substring(filterExtensions[0].lastIndexOf('.'));
			dataFileText.setText(fileName);
		}
	}

	/**
	 * Resets the plain widgets from the store's default values instead of the IsqlPreference
	 * getters, keeping radio choice and editable flags in step as iniField does.
	 */
	private void defaultField() {
		IPreferenceStore preferenceStore = getPreferenceStore();
		fileText.setText(preferenceStore.getDefaultString("isql.spool.file"));

		int type = preferenceStore.getDefaultInt("isql.spool.data.file_type");
		if (type == PreferenceConstants.PREFERENCE_ISQL_SPOOL_TYPE_SHARE) {
			shareButton.setSelection(true);
			manyButton.setSelection(false);
			oneButton.setSelection(false);
			dataDirText.setEditable(false);
			dataFileText.setEditable(false);
		} else if (type == PreferenceConstants.PREFERENCE_ISQL_SPOOL_TYPE_EVERY) {
			shareButton.setSelection(false);
			manyButton.setSelection(true);
			oneButton.setSelection(false);
			dataDirText.setEditable(true);
			dataFileText.setEditable(false);
		} else {
			shareButton.setSelection(false);
			manyButton.setSelection(false);
			oneButton.setSelection(true);
			dataDirText.setEditable(false);
			dataFileText.setEditable(true);
		}

		// Both path fields are cleared whatever the default type is.
		dataDirText.setText("");
		dataFileText.setText("");

		// Encoding resets to the JVM default, not to a stored default.
		encodeCombo.setText(System.getProperty("file.encoding"));
		nullText.setText(preferenceStore.getDefaultString("isql.spool.null"));
		echoButton.setSelection(preferenceStore.getDefaultBoolean("isql.spool.echo"));
		feedbackButton.setSelection(preferenceStore.getDefaultBoolean("isql.spool.feedback"));
		headingButton.setSelection(preferenceStore.getDefaultBoolean("isql.spool.heading"));
		timingButton.setSelection(preferenceStore.getDefaultBoolean("isql.spool.timing"));
		appendButton.setSelection(preferenceStore.getDefaultBoolean("isql.spool.append"));

		String columnSeparator = preferenceStore.getDefaultString("isql.spool.columnSeparator");
		String rowSeparator = preferenceStore.getDefaultString("isql.spool.rowSeparator");
		String textQuote = preferenceStore.getDefaultString("isql.spool.textQuote");
		if (",".equals(columnSeparator))
			columnCombo.select(0);
		else if (";".equals(columnSeparator))
			columnCombo.select(1);
		else if ("|".equals(columnSeparator))
			columnCombo.select(2);
		else
			columnCombo.select(0);

		if ("\r\n".equals(rowSeparator))
			rowCombo.select(0);
		else if ("\r".equals(rowSeparator))
			rowCombo.select(1);
		else if ("\n".equals(rowSeparator))
			rowCombo.select(2);
		else if (";".equals(rowSeparator))
			rowCombo.select(3);
		else if ("|".equals(rowSeparator))
			rowCombo.select(4);
		else if (",".equals(rowSeparator))
			rowCombo.select(5);
		else
			rowCombo.select(0);

		// Only a double or single quote is matched here; any other default, including an empty
		// string, selects index 0.
		if ("\"".equals(textQuote))
			textCombo.select(0);
		else if ("'".equals(textQuote))
			textCombo.select(1);
		else
			textCombo.select(0);
	}

	@Override
	public boolean performOk() {
		// The enable flag is written first, so when spooling is off the method returns true at
		// once and every other stored key keeps its previous value.
		getPreferenceStore().setValue("isql.spool.enable", spoolFieldEditor.getBooleanValue());

		if (!spoolFieldEditor.getBooleanValue())
			return true;

		String fileName = fileText.getText();
		// Returning false keeps the page open; keys written before a failed check, such as the
		// enable flag, stay in the store.
		if (!checkFileName(fileName, fileText, false))
			return false;
		getPreferenceStore().setValue("isql.spool.file", fileName);

		if (shareButton.getSelection()) {
			getPreferenceStore().setValue("isql.spool.data.file_type", PreferenceConstants.PREFERENCE_ISQL_SPOOL_TYPE_SHARE);
		} else if (manyButton.getSelection()) {
			getPreferenceStore().setValue("isql.spool.data.file_type", PreferenceConstants.PREFERENCE_ISQL_SPOOL_TYPE_EVERY);
			// A path is checked and stored only when its field is editable, which iniField,
			// defaultField and ButtonSelectionListener tie to the selected radio.
			if (dataDirText.getEditable()) {
				String dataDir = dataDirText.getText();
				if (!checkFileName(dataDir, dataDirText, true))
					return false;
				getPreferenceStore().setValue("isql.spool.data.file_dir", dataDir);
			}
		} else {
			getPreferenceStore().setValue("isql.spool.data.file_type", PreferenceConstants.PREFERENCE_ISQL_SPOOL_TYPE_ONE);
			if (dataFileText.getEditable()) {
				String dataFile = dataFileText.getText();
				if (!checkFileName(dataFile, dataFileText, false))
					return false;
				getPreferenceStore().setValue("isql.spool.data.file_file", dataFile);
			}
		}

		// Each checkbox state is stored as a boolean under its own key.
		if (echoButton.getSelection())
			getPreferenceStore().setValue("isql.spool.echo", Boolean.TRUE);
		else
			getPreferenceStore().setValue("isql.spool.echo", Boolean.FALSE);

		if (feedbackButton.getSelection())
			getPreferenceStore().setValue("isql.spool.feedback", Boolean.TRUE);
		else
			getPreferenceStore().setValue("isql.spool.feedback", Boolean.FALSE);

		if (headingButton.getSelection())
			getPreferenceStore().setValue("isql.spool.heading", Boolean.TRUE);
		else
			getPreferenceStore().setValue("isql.spool.heading", Boolean.FALSE);

		if (timingButton.getSelection())
			getPreferenceStore().setValue("isql.spool.timing", Boolean.TRUE);
		else
			getPreferenceStore().setValue("isql.spool.timing", Boolean.FALSE);

		if (appendButton.getSelection())
			getPreferenceStore().setValue("isql.spool.append", Boolean.TRUE);
		else
			getPreferenceStore().setValue("isql.spool.append", Boolean.FALSE);

		// The encoding is saved as the text shown in the read-only combo.
		getPreferenceStore().setValue("isql.spool.encoding", encodeCombo.getText());
		getPreferenceStore().setValue("isql.spool.null", nullText.getText());

		String columnSeparator = null;
		String rowSeparator = null;
		String textQuote = null;
		// Turns each combo index back into the string iniField recognises; the default branches
		// cover an index of -1, which SWT returns when nothing is selected.
		switch (columnCombo.getSelectionIndex()) {
		case 0:
			columnSeparator = ",";
			break;
		case 1:
			columnSeparator = ";";
			break;
		case 2:
			columnSeparator = "|";
			break;
		default:
			columnSeparator = ",";
			break;
		}

		// For example, index 3 stores ";" as the row separator and index 0 stores CR LF.
		switch (rowCombo.getSelectionIndex()) {
		case 0:
			rowSeparator = "\r\n";
			break;
		case 1:
			rowSeparator = "\r";
			break;
		case 2:
			rowSeparator = "\n";
			break;
		case 3:
			rowSeparator = ";";
			break;
		case 4:
			rowSeparator = "|";
			break;
		case 5:
			rowSeparator = ",";
			break;
		default:
			rowSeparator = "\r\n";
			break;
		}

		switch (textCombo.getSelectionIndex()) {
		case 0:
			textQuote = "\"";
			break;
		case 1:
			textQuote = "'";
			break;
		// The third quote choice stores an empty string, which iniField maps back to index 2.
		case 2:
			textQuote = "";
			break;
		default:
			textQuote = "\"";
			break;
		}

		getPreferenceStore().setValue("isql.spool.rowSeparator", rowSeparator);
		getPreferenceStore().setValue("isql.spool.columnSeparator", columnSeparator);
		getPreferenceStore().setValue("isql.spool.textQuote", textQuote);
		// The superclass stores each field editor, so the enable flag is written again through
		// spoolFieldEditor.
		return super.performOk();
	}

	/**
	 * Checks a path for performOk and may create things on disk. A null or empty path, or one that
	 * is not absolute, is rejected with a message. With dir set, a missing directory tree is
	 * created; otherwise, only when the parent folder is missing, the folders and the file are
	 * created and the file is checked for write access. The final checks need an existing path
	 * with dir set to be a directory, and a file path to name a non-directory whose parent is an
	 * existing directory.
	 */
	protected boolean checkFileName(String fileName, Text textWidget, boolean dir) {
		if (fileName == null || fileName.length() == 0) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("isql.preference.spool_preference_page.error.input_file_name"));
			textWidget.setFocus();
			return false;
		}

		// 0 means no problem, 1 a folder creation failure, 2 a file creation failure and 3 a file
		// that cannot be written.
		int error = 0;
		File tmp = new File(fileName);
		if (!tmp.isAbsolute()) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("isql.preference.spool_preference_page.error.invalid_directory"));
			return false;
		}

		// Create the missing directory, or the missing parent directory and the file itself
		if (dir) {
			if (!tmp.exists()) {
				try {
					tmp.mkdirs();
				} catch (Exception e) {
					error = 1;
				}
			}
		}

		else if (!tmp.getParentFile().exists()) {
			try {
				tmp.getParentFile().mkdirs();
			} catch (Exception e) {
				error = 1;
			}

			// The empty file is created only in this branch, so an existing parent folder never
			// gets a new file here.
			if (!tmp.exists()) {
				try {
					tmp.createNewFile();
				} catch (IOException e) {
					error = 2;
				}
			}
			// Write access is checked only on a file reached through this branch.
			if (!tmp.canWrite()) {
				error = 3;
			}
		}
		

		// Codes 1 and 2 share the creation message, and code 0 falls through to the type checks
		// below.
		switch (error) {
		case 1:
		case 2:
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("isql.preference.spool_preference_page.error.file_create_fail"));
			textWidget.setFocus();
			return false;
		case 3:
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("isql.preference.spool_preference_page.error.file_write_fail"));
			textWidget.setFocus();
			return false;
		}

		// These checks run after any creation above, so a folder just made by mkdirs passes as a
		// directory.
		File file = new File(fileName);
		if (dir) {
			if (file.exists()) {
				if (!file.isDirectory()) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("isql.preference.spool_preference_page.error.choose_a_directory"));
					textWidget.setFocus();
					return false;
				}
			}
		} else {
			if (file.isDirectory()) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("isql.preference.spool_preference_page.error.choose_a_file"));
				textWidget.setFocus();
				return false;
			}
			// getParentFile returns null when the path has no parent part, which the next check
			// rejects.
			file = file.getParentFile();
			if (file == null || !file.isDirectory()) {
				SimpleMessageDialog.openError(getShell(),
						Messages.getMessage("isql.preference.spool_preference_page.error.file_owner_directory_not_exist"));
				textWidget.setFocus();
				return false;
			}
		}
		return true;
	}

	/**
	 * Makes the directory field and its browse button usable only while the per-result-set radio
	 * is selected, and the file field and its button only while the single-file radio is; with the
	 * share radio both pairs are turned off.
	 */
	class ButtonSelectionListener implements SelectionListener {

		@Override
		public void widgetSelected(SelectionEvent e) {
			dataDirText.setEditable(manyButton.getSelection());
			dataDirButton.setEnabled(manyButton.getSelection());

			dataFileText.setEditable(oneButton.getSelection());
			dataFileButton.setEnabled(oneButton.getSelection());
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			// Default selection is handled the same way as a normal selection.
			widgetSelected(e);
		}

	}
}
