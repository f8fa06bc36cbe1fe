/*
 * Collects the settings for a new context index on a general page and turns them into DDL or a
 * create call through the context-index DAO. Choosing a schema reloads the table combo, and
 * choosing a table reloads the column combo with only those columns whose type can carry such an
 * index. All widget state flows into one shared ContextIndex model through checkFields. buildDDL
 * calls it without validation to build the DDL preview, while okPressed validates first and then
 * runs doService. On a DPC session no tablespaces are loaded, and the tablespace label and combo
 * are never created.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IContextIndexDao;
import com.norrolix.manager.dao.IMViewDao;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.ContextIndex;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ContextIndexDialog extends DialogEditorAdapter {

	/**
	 * The one model this dialog fills. Every checkFields call overwrites its fields from the
	 * widgets, and getContextIndex hands this same object to the caller.
	 */
	private ContextIndex contextIndex;

	private CaseTextViewer nameTv;

	private Text nameText;

	private Combo schemaCombo;

	private Combo tableCombo;

	private Combo columnCombo;

	private Combo lexerCombo;

	private Combo tableSpaceCombo;

	private Button nosyncButton;

	private Button syncButton;

	private Button syncTransactionButton;

	private List<Schema> schemaList;

	private List<Table> tableList;

	private List<TableSpace> tsList = null;

	private IContextIndexDao contextIndexDao = DaoFactory
			.getDao(IContextIndexDao.class);

	private ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);

	/**
	 * Read once from the session in the constructor. It decides which widgets addGeneralPage
	 * creates and whether checkFields touches the tablespace combo.
	 */
	private boolean isDpc = false;

	public ContextIndexDialog() {
		contextIndex = new ContextIndex();
		// The update methods make this session current again before each DAO lookup, so their
		// queries run against it whatever session is current when an event fires.
		this.session = SessionContext.currentSession();
		this.isDpc = session.isDpc();
		if (!isDpc) {
			tsList = tsDao.getTableSpaces(null, false, 0);
		}
	}

	@Override
	protected String getDatabaseObjectName() {
		return contextIndex.getFullName();
	}

	@Override
	protected String getDatabaseObjectTypeName() {
		return Messages
				.getMessage("dbobject.type.context_index");
	}

	@Override
	public Image getTitleImage() {
		return ImageFactory.getImage(Images.CONTEXT_INDEX);
	}

	@Override
	public String getHelpId() {
		return "com.norrolix.manager.ContextIndexDialog";
	}

	@Override
	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	private void addGeneralPage() {
		Composite rootComposite = newPage(Messages
				.getMessage("manager.dialog.context_index_dialog.page.general"));
		GridLayout gridLayout = (GridLayout) rootComposite.getLayout();
		gridLayout.numColumns = 2;

		Label label = new Label(rootComposite, SWT.NONE);
		label.setText(Messages
				.getMessage("manager.dialog.context_index_dialog.label.name"));

		nameTv = new CaseTextViewer(rootComposite, SWT.BORDER, ManagerPreference
				.isAddDoubleQuoteForObjectName() ? 0 : 1);
		nameText = nameTv.getControl();
		// This single GridData object is reused for the name field and every combo up to the
		// tablespace combo; new ones are made only for the sync area.
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		nameText.setLayoutData(gridData);

		label = new Label(rootComposite, SWT.NONE);
		label.setText(Messages
				.getMessage("manager.dialog.context_index_dialog.label.schema"));

		schemaCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		schemaCombo.setLayoutData(gridData);
		schemaCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateTableCombo();
			}
		});

		label = new Label(rootComposite, SWT.NONE);
		label.setText(Messages
				.getMessage("manager.dialog.context_index_dialog.label.table"));

		tableCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		tableCombo.setLayoutData(gridData);
		tableCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateColumnCombo();
			}
		});

		label = new Label(rootComposite, SWT.NONE);
		label
				.setText(Messages
						.getMessage("manager.dialog.context_index_dialog.label.column"));

		columnCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		columnCombo.setLayoutData(gridData);

		label = new Label(rootComposite, SWT.NONE);
		label
				.setText(Messages
						.getMessage("manager.dialog.context_index_dialog.label.lexer_type"));

		lexerCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		lexerCombo.setLayoutData(gridData);
		// The combo shows the keys of LEXER_MAP, and checkFields maps the chosen key back to its
		// value. Item order follows the map's iteration order, so select(0) picks whichever key
		// comes first.
		lexerCombo.setItems(Property.LEXER_MAP.keySet().toArray(
				new String[Property.LEXER_MAP.size()]));
		lexerCombo.select(0);

		if (!isDpc) {
			Label tableSpaceLabel = new Label(rootComposite, SWT.NONE);
			tableSpaceLabel
					.setText(Messages
							.getMessage("manager.dialog.context_index_dialog.label.storage_ts"));

			tableSpaceCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
			tableSpaceCombo.setLayoutData(gridData);
			tableSpaceCombo.setItems(TableSpace.getTsNames(tsList, true));
			tableSpaceCombo.select(0);
		}

		// The sync options sit in their own one-column composite spanning both grid columns. As
		// SWT radio buttons with one parent they form a single choice, and "no sync" is selected
		// at start.
		Composite syncComp = new Composite(rootComposite, SWT.NONE);
		gridData = new GridData(SWT.FILL,
				SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		syncComp.setLayoutData(gridData);
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.verticalSpacing = 10;
		syncComp.setLayout(gl);

		nosyncButton = new Button(syncComp, SWT.RADIO);
		gridData = new GridData(SWT.FILL,
				SWT.CENTER, true, false);
		nosyncButton.setLayoutData(gridData);
		nosyncButton
				.setText(Messages
						.getMessage("manager.dialog.context_index_dialog.label.sync_no"));
		nosyncButton.setSelection(true);

		syncButton = new Button(syncComp, SWT.RADIO);
		gridData = new GridData(SWT.FILL,
				SWT.CENTER, true, false);
		syncButton.setLayoutData(gridData);
		syncButton
				.setText(Messages
						.getMessage("manager.dialog.context_index_dialog.label.sync"));

		syncTransactionButton = new Button(syncComp, SWT.RADIO);
		gridData = new GridData(SWT.FILL,
				SWT.CENTER, true, false);
		syncTransactionButton.setLayoutData(gridData);
		syncTransactionButton
				.setText(Messages
						.getMessage("manager.dialog.context_index_dialog.label.sync_tranc"));

	}

	@Override
	protected void initDialog() {
		// The schema combo must be filled and set before updateTableCombo reads its selection
		// index. Columns stay empty until the user picks a table.
		super.initDialog();
		updateSchemaCombo();
		updateTableCombo();
	}

	private void updateSchemaCombo() {
		schemaCombo.removeAll();
		SessionContext.setCurrentSession(session);
		ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
		schemaList = schemaDao.getSchemas();
		for (Schema schema : schemaList) {
			schemaCombo.add(schema.getName());
		}
		// On a read-only combo this selects the schema named after the login user if it is listed.
		// Otherwise the index stays -1 and updateTableCombo leaves the table combo empty.
		schemaCombo.setText(session.getUserName());
	}

	private void updateTableCombo() {
		// Cleared first, so with no schema selected the combo ends up empty rather than keeping
		// the previous schema's tables.
		tableCombo.removeAll();

		int schemaSelectionIndex = schemaCombo.getSelectionIndex();
		if (schemaSelectionIndex == -1) {
			return;
		}

		SessionContext.setCurrentSession(session);

		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
		IMViewDao mviewDao = DaoFactory.getDao(IMViewDao.class);
		// tableList is rebuilt in step with tableCombo, one list add per combo add, so a combo
		// index picks the matching Table. Plain tables come first, then the results of the two
		// mview-table queries. With 3 tables and 1 row from the first mview query, index 3 is that
		// mview row.
		tableList = new ArrayList<Table>();

		List<Table> tabList = tableDao.getTables(schemaList
				.get(schemaSelectionIndex), 2, false);
		for (Table table : tabList) {
			tableCombo.add(table.getName());
			tableList.add(table);
		}
		tabList = mviewDao.getMViewTables(schemaList
				.get(schemaSelectionIndex), null, false, true);
		for (Table table : tabList) {
			tableCombo.add(table.getName());
			tableList.add(table);
		}

		tabList = mviewDao.getMViewTables(schemaList
				.get(schemaSelectionIndex), null, false, false);
		for (Table table : tabList) {
			tableCombo.add(table.getName());
			tableList.add(table);
		}

	}

	/**
	 * Unlike tables, no parallel column list is kept. checkFields recovers the column name later
	 * by cutting the display text with getColumnName.
	 */
	private void updateColumnCombo() {
		columnCombo.removeAll();

		int tableSelectionIndex = tableCombo.getSelectionIndex();
		if (tableSelectionIndex == -1) {
			return;
		}
		SessionContext.setCurrentSession(session);
		ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
		List<Column> columns = tableDao.getColumns(tableList
				.get(tableSelectionIndex), true);
		for (Column column : columns) {
			// Columns whose type fails canCreateContextIndex are left out. A table with no such
			// column leaves the combo empty, and checkFields(true) then stops at the column check.
			if (SQLUtil.canCreateContextIndex(column.getSqlColumn()
					.getTypeName())) {
				columnCombo.add(getColumnString(column));
			}
		}
	}

	/**
	 * 获取列的显示文本，类似 列(类型(精度, 刻度))
	 */
	private String getColumnString(Column column) {
		StringBuilder text = new StringBuilder();
		text.append(column.getName());
		String dataType = column.getSqlColumn().getTypeName();

		text.append('(');
		text.append(dataType);

		// CHAR and VARCHAR match case-sensitively, while the binary and LOB names ignore case;
		// these show only the size. For example, a VARCHAR column DOC of size 200 becomes
		// DOC(VARCHAR(200)).
		if ("CHAR".equals(dataType)
				|| "VARCHAR".equals(dataType)
				|| "BINARY".equalsIgnoreCase(dataType)
				|| "VARBINARY".equalsIgnoreCase(dataType)
				|| "BLOB".equalsIgnoreCase(dataType)
				|| "CLOB".equalsIgnoreCase(dataType)) {
			text.append('(');
			text.append(column.getSqlColumn().getSize());
			text.append(')');
		} else if (dataType.indexOf("NUMERIC") != -1
				|| dataType.indexOf("DEC") != -1
				|| dataType.indexOf("NUMBER") != -1) {
			text.append('(');
			text.append(column.getSqlColumn().getSize());
			text.append(", ");
			text.append(column.getSqlColumn().getScale());
			text.append(')');
		} else if ("FLOAT".equals(dataType)) {
			text.append('(');
			text.append(column.getSqlColumn().getScale());
			text.append(')');
		}

		text.append(')');
		return text.toString();
	}

	/**
	 * 获取列名称
	 */
	private String getColumnName(String columnString) {
		// Everything before the first '(' is kept, so DOC(VARCHAR(200)) yields DOC. Text without
		// '(' comes back unchanged, including the empty text of an unselected combo.
		int index = columnString.indexOf('(');
		return index == -1 ? columnString : columnString.substring(0, index);
	}

	@Override
	protected String buildDDL() {

		// Runs without validation, so the preview reflects whatever has been entered so far, even
		// empty fields; the returned flag is ignored.
		checkFields(false);
		StringBuilder sql = new StringBuilder();
		contextIndex.setAddDoubleQuote(ManagerPreference
				.isAddDoubleQuoteForObjectName());
		sql.append(contextIndexDao.buildDDL(contextIndex));
		return sql.toString();
	}

	/**
	 * With validate true, the trimmed name, the schema, the table and the column are checked in
	 * that order. The first failure shows an error, focuses that widget and returns false before
	 * the model is changed. Otherwise every widget value is copied into contextIndex and true is
	 * returned.
	 */
	private boolean checkFields(boolean validate) {
		if (validate) {
			if (StringUtil.isEmpty(StringUtil.trimToEmpty(nameText.getText()))) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages
										.getMessage("manager.dialog.context_index_dialog.error.context_index_name_can_not_be_null"));
				nameText.setFocus();
				return false;
			}
			if (schemaCombo.getSelectionIndex() == -1) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages
										.getMessage("manager.dialog.context_index_dialog.error.schema_name_can_not_be_null"));
				schemaCombo.setFocus();
				return false;
			}
			if (tableCombo.getSelectionIndex() == -1) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages
										.getMessage("manager.dialog.context_index_dialog.error.table_name_can_not_be_null"));
				tableCombo.setFocus();
				return false;
			}

			if (columnCombo.getSelectionIndex() == -1) {
				SimpleMessageDialog
						.openError(
								getShell(),
								Messages
										.getMessage("manager.dialog.context_index_dialog.error.column_name_can_not_be_null"));
				columnCombo.setFocus();
				return false;
			}
		}
		String name = StringUtil.trimToEmpty(nameText.getText());
		contextIndex.setName(name);
		contextIndex.setSchemaName(schemaCombo.getText());
		contextIndex.setTableName(tableCombo.getText());
		contextIndex.setColumnName(getColumnName(columnCombo.getText()));
		// Turns the displayed lexer key into the value kept in the model;
		// ContextIndexPropertyDialog performs the reverse lookup.
		contextIndex.setLexerName(Property.LEXER_MAP
				.get(lexerCombo.getText()));

		if (nosyncButton.getSelection()) {
			contextIndex.setSyncMode(ContextIndex.SYNC_MODE_NOSYNC);
		} else if (syncButton.getSelection()) {
			contextIndex.setSyncMode(ContextIndex.SYNC_MODE_SYNC);
		} else if (syncTransactionButton.getSelection()) {
			contextIndex.setSyncMode(ContextIndex.SYNC_MODE_SYNC_TRANSACTION);
		}

		// The isDpc check comes first, because tableSpaceCombo is null on a DPC session. The
		// storage tablespace is set only when an item other than the first is chosen, and the
		// first item clears an earlier value.
		if (!isDpc && tableSpaceCombo.getSelectionIndex() != 0) {
			contextIndex.setStorageTSName(tableSpaceCombo.getText());
		} else if (!isDpc) {
			contextIndex.setStorageTSName(null);
		}
		return true;

	}

	@Override
	protected void service() {
		this.beforeService();
		// The quote preference is applied again here, so creation follows the current setting even
		// if buildDDL never ran.
		contextIndex.setAddDoubleQuote(ManagerPreference
				.isAddDoubleQuoteForObjectName());
		contextIndexDao.createContextIndex(contextIndex);
	}

	@Override
	protected void okPressed() {
		if (!checkFields(true)) {
			return;
		}

		// A non-null Throwable means creation failed. The dialog shows the error and stays open,
		// so only a successful create reaches super.okPressed and closes it.
		Throwable t = doService();

		if (t != null) {
			ExceptionDialog
					.showException(
							getShell(),
							Messages
									.getMessage("manager.dialog.context_index_dialog.error.context_index_create_fail"),
							t);
			return;
		}

		super.okPressed();
	}

	public ContextIndex getContextIndex() {
		return contextIndex;
	}
}
