/*
 * Builds a grid-style preference page of field editors bound to the isql.result keys in the shared
 * isql store. Each of three check boxes gates one number field: limitResultSet gates maxRows,
 * limitResultSetPageCount gates maxPages, and autoColWidth gates maxColWidth. Each box re-enables
 * its field when the user toggles it, when stored values load and when defaults are restored. Each
 * number field narrows its text box to 80 pixels, aligned left. Editors are created in dependency
 * order and then added in display order.
 */
package com.norrolix.isql.preference;

import com.norrolix.common.i18n.Messages;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * 结果表格面板设置
 * 
 */
public class ResultTablePreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Assigned inside createFieldEditors after the check box that toggles it, and read later from
	 * that box's overrides.
	 */
	private IntegerFieldEditor maxRowCountFieldEditor;
	private IntegerFieldEditor maxColWidthFieldEditor;
	private IntegerFieldEditor maxPageCountFieldEditor;

	public ResultTablePreferencePage() {
		super(GRID);
		setPreferenceStore(IsqlPreference.getPreferenceStore());
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	public void createFieldEditors() {
		// Captured as final so the anonymous editors below can lay out into it and toggle their
		// partners against it.
		final Composite fieldParentComposite = getFieldEditorParent();

		IntegerFieldEditor maxLobSizeFieldEditor = new IntegerFieldEditor("isql.result.maxLobSize",
				Messages.getMessage("isql.preference.result_table_preference_page.max_lob_size"),
				fieldParentComposite) {
			@Override
			protected void doFillIntoGrid(Composite parent, int numColumns) {
				// Fills into the captured page parent rather than the parent argument.
				super.doFillIntoGrid(fieldParentComposite, numColumns);
				// The cast relies on the superclass giving the text control a GridData; widthHint
				// 80 keeps the box narrow and BEGINNING stops it stretching across the row.
				GridData gridData = (GridData) getTextControl().getLayoutData();
				gridData.widthHint = 80;
				gridData.horizontalAlignment = SWT.BEGINNING;
			}
		};
		// The LOB size must be at least 1; 0 or a negative number is rejected as invalid input.
		maxLobSizeFieldEditor.setValidRange(1, Integer.MAX_VALUE);

		BooleanFieldEditor pagedResultSetValueFieldEditor = new BooleanFieldEditor("isql.result.pagedResultSet",
				Messages.getMessage("isql.preference.result_table_preference_page.resultset_paged_show"),
				fieldParentComposite);

		IntegerFieldEditor resultSetLoadRowCountLimit = new IntegerFieldEditor("isql.result.pageSize",
				Messages.getMessage("isql.preference.result_table_preference_page.load_line_count"),
				fieldParentComposite) {
			@Override
			protected void doFillIntoGrid(Composite parent, int numColumns) {
				super.doFillIntoGrid(fieldParentComposite, numColumns);
				GridData gridData = (GridData) getTextControl().getLayoutData();
				gridData.widthHint = 80;
				gridData.horizontalAlignment = SWT.BEGINNING;
			}
		};
		// The page size must also be at least 1.
		resultSetLoadRowCountLimit.setValidRange(1, Integer.MAX_VALUE);

		BooleanFieldEditor limitResultSetFieldEditor = new BooleanFieldEditor("isql.result.limitResultSet",
				Messages.getMessage("isql.preference.result_table_preference_page.limit_resultset_show_line"),
				fieldParentComposite) {
			@Override
			protected void valueChanged(boolean oldValue, boolean newValue) {
				super.valueChanged(oldValue, newValue);
				maxRowCountFieldEditor.setEnabled(newValue, fieldParentComposite);
			}

			@Override
			protected void doLoad() {
				super.doLoad();
				maxRowCountFieldEditor.setEnabled(getBooleanValue(), fieldParentComposite);
			}

			@Override
			protected void doLoadDefault() {
				super.doLoadDefault();
				maxRowCountFieldEditor.setEnabled(getBooleanValue(), fieldParentComposite);
			}
		};
		maxRowCountFieldEditor = new IntegerFieldEditor("isql.result.maxRows",
				"   " + Messages.getMessage("isql.preference.result_table_preference_page.resultset_max_show_line"),
				fieldParentComposite) {
			@Override
			protected void doFillIntoGrid(Composite parent, int numColumns) {
				super.doFillIntoGrid(fieldParentComposite, numColumns);
				GridData gridData = (GridData) getTextControl().getLayoutData();
				gridData.widthHint = 80;
				gridData.horizontalAlignment = SWT.BEGINNING;
			}
		};
		// At this point the check box has not loaded its stored value yet, so this state is
		// provisional until the doLoad override runs.
		maxRowCountFieldEditor.setEnabled(limitResultSetFieldEditor.getBooleanValue(), fieldParentComposite);
		// The row limit must be at least 1.
		maxRowCountFieldEditor.setValidRange(1, Integer.MAX_VALUE);

		BooleanFieldEditor limitResultSetPageCountFieldEditor = new BooleanFieldEditor("isql.result.limitResultSetPageCount",
				Messages.getMessage("isql.preference.result_table_preference_page.limit_resultset_page_count"),
				fieldParentComposite) {
			@Override
			protected void valueChanged(boolean oldValue, boolean newValue) {
				super.valueChanged(oldValue, newValue);
				maxPageCountFieldEditor.setEnabled(newValue, fieldParentComposite);
			}

			@Override
			protected void doLoad() {
				super.doLoad();
				maxPageCountFieldEditor.setEnabled(getBooleanValue(), fieldParentComposite);
			}

			@Override
			protected void doLoadDefault() {
				super.doLoadDefault();
				maxPageCountFieldEditor.setEnabled(getBooleanValue(), fieldParentComposite);
			}
		};
		maxPageCountFieldEditor = new IntegerFieldEditor("isql.result.maxPages",
				"   " + Messages.getMessage("isql.preference.result_table_preference_page.resultset_max_page_count"),
				fieldParentComposite) {
			@Override
			protected void doFillIntoGrid(Composite parent, int numColumns) {
				super.doFillIntoGrid(fieldParentComposite, numColumns);
				GridData gridData = (GridData) getTextControl().getLayoutData();
				gridData.widthHint = 80;
				gridData.horizontalAlignment = SWT.BEGINNING;
			}
		};
		maxPageCountFieldEditor.setEnabled(limitResultSetPageCountFieldEditor.getBooleanValue(), fieldParentComposite);
		// The page limit must be at least 1.
		maxPageCountFieldEditor.setValidRange(1, Integer.MAX_VALUE);

		BooleanFieldEditor autoColWidthFieldEditor = new BooleanFieldEditor("isql.result.autoColWidth",
				Messages.getMessage("isql.preference.result_table_preference_page.resultset_auto_col_width"),
				fieldParentComposite) {
			@Override
			protected void valueChanged(boolean oldValue, boolean newValue) {
				super.valueChanged(oldValue, newValue);
				maxColWidthFieldEditor.setEnabled(newValue, fieldParentComposite);
			}

			@Override
			protected void doLoad() {
				super.doLoad();
				maxColWidthFieldEditor.setEnabled(getBooleanValue(), fieldParentComposite);
			}

			@Override
			protected void doLoadDefault() {
				super.doLoadDefault();
				maxColWidthFieldEditor.setEnabled(getBooleanValue(), fieldParentComposite);
			}
		};

		maxColWidthFieldEditor = new IntegerFieldEditor("isql.result.maxColWidth",
				"   " + Messages.getMessage("isql.preference.result_table_preference_page.resultset_max_col_width"),
				fieldParentComposite) {
			@Override
			protected void doFillIntoGrid(Composite parent, int numColumns) {
				super.doFillIntoGrid(fieldParentComposite, numColumns);
				GridData gridData = (GridData) getTextControl().getLayoutData();
				gridData.widthHint = 80;
				gridData.horizontalAlignment = SWT.BEGINNING;
			}
		};
		// Like the other pairs, this provisional state is corrected when the auto-width box loads.
		maxColWidthFieldEditor.setEnabled(autoColWidthFieldEditor.getBooleanValue(), fieldParentComposite);
		// Unlike the other number fields, the maximum column width accepts 0.
		maxColWidthFieldEditor.setValidRange(0, Integer.MAX_VALUE);

		BooleanFieldEditor showColumnDetailOnHeaderEditor = new BooleanFieldEditor("isql.showColumnDetailOnHeader",
				Messages.getMessage("isql.preference.result_table_preference_page.showColumnDetailOnHeader"),
				fieldParentComposite);

		// The order of addField calls sets the order the editors appear and are loaded and stored.
		this.addField(maxLobSizeFieldEditor);
		this.addField(pagedResultSetValueFieldEditor);
		this.addField(resultSetLoadRowCountLimit);
		this.addField(limitResultSetFieldEditor);
		this.addField(maxRowCountFieldEditor);
		this.addField(limitResultSetPageCountFieldEditor);
		this.addField(maxPageCountFieldEditor);
		this.addField(autoColWidthFieldEditor);
		this.addField(maxColWidthFieldEditor);
		this.addField(showColumnDetailOnHeaderEditor);
	}
}
