/*
 * Builds the wizard page where the user picks a schema and then one of its tables. The schema list
 * comes from the schema DAO, and the table list from the table DAO for the chosen schema. Each
 * combo is filled in the same order as its backing list, so a selection index maps straight to a
 * list entry. Choosing a schema re-runs the table refresh, and that refresh decides whether the
 * page is complete. Other pages read the result through the getters, and `getColumns` asks the
 * table DAO for the chosen table's column names.
 */
package com.norrolix.manager.inferControl.mvd;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 选择表页面
 */
public class MVDTablePage extends AbstractWizardPage {
	/**
	 * Items are added in the same order as `schemas`, so `getSelectionIndex()` is also an index
	 * into that list.
	 */
	private Combo schemaCombo;
	private Combo tableCombo;
	private MVDWizard wizard;
	/**
	 * Replaced on each schema refresh; it must stay parallel to `schemaCombo`, or the selection
	 * listener picks the wrong schema.
	 */
	private List<Schema> schemas = new ArrayList<Schema>();
	/**
	 * Replaced whenever the table list is reloaded; it must stay parallel to `tableCombo` for the
	 * same reason.
	 */
	private List<Table> tables = new ArrayList<Table>();
	private ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
	private ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
	/**
	 * Set both by the first-item default in `refreshSchemaCombo` and by the user's choice;
	 * `refreshTableCombo` passes it to the DAO.
	 */
	private Schema selectedSchema;
	/**
	 * Set only when the table list has at least one entry or the user picks a table; it is read by
	 * `getColumns` and other pages.
	 */
	private Table selectedTable;
	
	public MVDTablePage(MVDWizard wizard) {
		// The page name here is the literal "LEVEL"; the title is a localized message and no image
		// is given.
		super("LEVEL", Messages.getMessage("manager.infer_control.mvd.m_v_d_table_page.set_table_to_mult_value_infer_control"), null);
		this.wizard = wizard;
	}
	
	/**
	 * The outer container has a three-column grid; the selectors sit in a nested two-column
	 * composite with wide fixed margins.
	 */
	public void lazyCreateControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = GUIConstant.VERTICAL_MAGIN;
		container.setLayout(gridLayout);
		
		Composite selectComposite = new Composite(container, SWT.NONE);
		GridLayout selectLayout = new GridLayout();
		selectLayout.marginWidth = 80;
		selectLayout.marginHeight = 50;
		// Two columns give each row a label on the left and its combo on the right.
		selectLayout.numColumns = 2;
		selectComposite.setLayout(selectLayout);
		
		Label schemaLabel = new Label(selectComposite, SWT.NONE);
		schemaLabel.setText(Messages.getMessage("manager.infer_control.mvd.m_v_d_table_page.schema"));
		schemaCombo = new Combo(selectComposite, SWT.READ_ONLY);
		GridData schemaComboData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		schemaComboData.widthHint = 160;
		schemaCombo.setLayoutData(schemaComboData);
		schemaCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = schemaCombo.getSelectionIndex();
				// The index maps into `schemas`, and the table combo is reloaded at once so it
				// never shows tables of the previous schema.
				selectedSchema = schemas.get(index);
				refreshTableCombo();
			}
		});
		
		// These two empty labels fill one whole two-column row, leaving a blank line between the
		// schema and table rows.
		new Label(selectComposite, SWT.NONE);
		new Label(selectComposite, SWT.NONE);
		
		
		Label tableLabel = new Label(selectComposite, SWT.NONE);
		tableLabel.setLayoutData(new GridData());
		tableLabel.setText(Messages.getMessage("manager.infer_control.mvd.m_v_d_table_page.table"));
		tableCombo = new Combo(selectComposite, SWT.READ_ONLY);
		GridData tableComboData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		tableComboData.widthHint = 160;
		tableCombo.setLayoutData(tableComboData);
		tableCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = tableCombo.getSelectionIndex();
				selectedTable = tables.get(index);
			}
		});
		// This call must come after both combos exist, because the refresh clears and fills
		// `tableCombo` as well.
		refreshSchemaCombo();
	}
	
	/**
	 * Reloads all schemas, then cascades into the table refresh by selecting the first schema.
	 */
	private void refreshSchemaCombo() {		
		schemas = schemaDao.getSchemas();
		schemaCombo.removeAll();
		// The table combo is cleared here too, so it ends up empty rather than stale when no
		// schema is returned.
		tableCombo.removeAll();
		if (schemas != null) {
			for (Schema schema : schemas) {
				schemaCombo.add(schema.getName());
			}
			
			// With an empty list, nothing is selected and the table refresh is not called, so page
			// completeness is left as it was.
			if (schemas.size() > 0) {
				schemaCombo.select(0);
				selectedSchema = schemas.get(0);
				refreshTableCombo();
			}
		}
	}
	
	private void refreshTableCombo() {
		// Loads the tables of the current schema, using the arguments exactly as passed here.
		tables = tableDao.getTables(selectedSchema, 2, false);
		tableCombo.removeAll();
		if (tables != null) {
			for (Table table : tables) {
				tableCombo.add(table.getName());
			}			
			if (tables.size() > 0) {
				tableCombo.select(0);
				selectedTable = tables.get(0);
			}
		}
		// For a read-only SWT combo, the text is the selected item, or empty when nothing is
		// selected. For example, a schema with zero tables leaves the text empty, so the page is
		// marked incomplete.
		if (StringUtil.isEmpty(tableCombo.getText())) {
			setPageComplete(false);
		} else {
			setPageComplete(true);
		}
	}
	
	/**
	 * Returns the displayed table name, not the `Table` object.
	 */
	public String getTable() {
		return tableCombo.getText();
	}
	
	public Schema getSelectedSchema() {
		return selectedSchema;
	}
	
	public Table getSelectedTable() {
		return selectedTable;
	}
	
	/**
	 * If the DAO throws, the error is shown in a dialog and the initial empty list is returned as
	 * an empty array.
	 */
	public String[] getColumns() {
		List<String> dbColumns = new ArrayList<String>();
		try {
			dbColumns = tableDao.getColumnNames(selectedTable);
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(), e.getMessage(), e);
		}
		return dbColumns.toArray(new String[dbColumns.size()]);
	}
	
	public MVDWizard getWizard() {
		return wizard;
	}
}
