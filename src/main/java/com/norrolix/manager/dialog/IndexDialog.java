package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.dialog.table.IndexModel;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.IndexColumn;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Creates or modifies an index of a table: its name, kind (B-tree, bitmap, spatial, array),
 * uniqueness, clustering, scope, visibility, tablespace and key columns with their order.
 * <p>
 * Opened from the navigator it runs the statements (actionType 1 creates, 2 modifies); embedded in
 * the table dialog it only edits the index model, read back through {@link #getTempIndex()},
 * {@link #getIndexColumns()}, {@link #getTs()} and {@link #isNoChange()}.
 */
public class IndexDialog extends DialogEditorAdapter {

	/** index kinds in the order of the kind combo */
	private static final int KIND_BTREE = 0;

	private static final int KIND_BITMAP = 1;

	private static final int KIND_SPATIAL = 2;

	private static final int KIND_ARRAY = 3;

	private Text schNameText;

	private Text tableNameText;

	private Text indexNameText;

	private Combo kindCombo;

	private Combo tsCombo;

	private Button uniqueButton;

	private Button clusterButton;

	private Button globalButton;

	private Button visibleButton;

	private IndexColumnChooseTableComposite columnChooser;

	/** the index created or modified */
	private final Index index;

	/** the edited state: the index itself when created, a copy of it when modified */
	private final Index tempIndex;

	/** the key columns as loaded, when modified */
	private IndexColumn[] orgIndexColumns = new IndexColumn[0];

	/** the tablespace of the index as loaded, when modified; null for the default */
	private TableSpace orgTs;

	/** the key columns chosen */
	private IndexColumn[] indexColumns = new IndexColumn[0];

	/** the tablespace chosen; null for the default */
	private TableSpace ts;

	/**
	 * These are in the order of tsCombo after its leading "default" item, so combo index i stands
	 * for tsList.get(i - 1).
	 */
	private final List<TableSpace> tsList;

	private final ITableDao tabDao = DaoFactory.getDao(ITableDao.class);

	// ---------------------------------------------------------- embedded in the table dialog
	private String tableName;

	/**
	 * Used instead of a database lookup when embedded, since the table may not exist yet.
	 */
	private SQLColumn[] sqlColumns;

	/** the statement of the index before the edit, to tell whether anything changed */
	private String createSQL = ""; //$NON-NLS-1$

	/**
	 * Only set by OK on an embedded modify; otherwise it stays false.
	 */
	private boolean noChange = false;

	/**
	 * @param index a new index bound to its table (actionType 1), or the index to modify (2)
	 */
	public IndexDialog(Index index, int actionType) {
		this.index = index;
		this.actionType = actionType;
		tsList = DaoFactory.getDao(ITableSpaceDao.class).getTableSpaces(null, false);
		if (actionType == 1) {
			// On create the caller's index is edited directly: every read of the form, the DDL
			// preview included, writes into it.
			tempIndex = index;
		} else {
			// On modify a copy is edited, so the original keeps the loaded state until the
			// statements succeed and can be passed as the old side to modifyIndex.
			tempIndex = copy(index);
			List<IndexColumn> columns = tabDao.getIndexColumns(index);
			// A null column list from the DAO counts as no key columns.
			orgIndexColumns = columns == null ? new IndexColumn[0] : columns.toArray(new IndexColumn[0]);
			// The index's own tablespace name wins; only without one is the table's owner
			// tablespace used.
			orgTs = findTs(StringUtil.isNotEmpty(index.getTsName()) ? index.getTsName() : tabDao.getOwnerTableSpace(index));
		}
	}

	/**
	 * Embedded use from the table dialog: nothing is executed; the table may not exist yet, so its
	 * name and columns come from the dialog.
	 */
	public IndexDialog(IndexModel indexModel, int actionType, String tableName, SQLColumn[] sqlColumns) {
		internal = true;
		this.actionType = actionType;
		this.tableName = tableName;
		this.sqlColumns = sqlColumns;
		this.index = indexModel.getIndex();
		tsList = DaoFactory.getDao(ITableSpaceDao.class).getTableSpaces(null, false);
		if (actionType == 1) {
			tempIndex = index;
		} else {
			tempIndex = copy(index);
			orgIndexColumns = indexModel.getIndexColumns() == null ? new IndexColumn[0] : indexModel.getIndexColumns();
			orgTs = indexModel.getTs();
			// This uses the same builder and flag as OK, so equal text there means nothing was
			// changed.
			createSQL = tabDao.buildIndexCreateDDL(index, orgTs, orgIndexColumns, false);
		}
	}

	/**
	 * The fields set after reset are copied one by one; OK writes spatial, array and the
	 * tablespace name back the same way after reset.
	 */
	private static Index copy(Index index) {
		Index copy = new Index();
		copy.reset(index);
		copy.setTable(index.getTable());
		copy.setSpatial(index.isSpatial());
		copy.setArray(index.isArray());
		copy.setTsName(index.getTsName());
		copy.setAddDoubleQuote(index.isAddDoubleQuote());
		return copy;
	}

	/**
	 * An empty name gives null, the default. A name not in tsList gives a bare TableSpace of that
	 * name, so it is not null, yet initDialog leaves the combo on "default".
	 */
	private TableSpace findTs(String name) {
		if (StringUtil.isEmpty(name)) {
			return null;
		}
		for (TableSpace tableSpace : tsList) {
			if (StringUtil.equals(tableSpace.getName(), name)) {
				return tableSpace;
			}
		}
		return new TableSpace(name);
	}

	@Override
	public String getTitleText() {
		return internal ? Messages.getMessage("manager.dialog.index_dialog.title_config") //$NON-NLS-1$
				: super.getTitleText();
	}

	@Override
	protected String getDatabaseObjectTypeName() {
		return Messages.getMessage("common.sql.util.s_q_l_util.typename.index"); //$NON-NLS-1$
	}

	@Override
	protected String getDatabaseObjectName() {
		return index.getFullName();
	}

	@Override
	public Image getTitleImage() {
		return ImageFactory.getImage(Images.INDEX);
	}

	@Override
	public String getHelpId() {
		return "com.norrolix.manager.IndexDialog"; //$NON-NLS-1$
	}

	@Override
	protected void addPages() {
		addGeneralPage();
		// The embedded form runs nothing, so it has no DDL page.
		if (!internal) {
			addDDLPage();
		}
	}

	@Override
	protected boolean isUseDialog() {
		return true;
	}

	private void addGeneralPage() {
		Composite rootComposite = newPage(Messages.getMessage("manager.dialog.index_dialog.page_general")); //$NON-NLS-1$
		GridLayout gl = (GridLayout) rootComposite.getLayout();
		gl.numColumns = 2;
		gl.makeColumnsEqualWidth = false;
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);

		new Label(rootComposite, SWT.NULL)
				.setText(Messages.getMessage("manager.dialog.unique_constraint_dialog.label_text_schname")); //$NON-NLS-1$
		schNameText = new Text(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		schNameText.setLayoutData(gd);

		new Label(rootComposite, SWT.NULL).setText(Messages.getMessage("manager.dialog.index_property_dialog.table")); //$NON-NLS-1$
		tableNameText = new Text(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		tableNameText.setLayoutData(gd);

		new Label(rootComposite, SWT.NULL).setText(Messages.getMessage("manager.dialog.index_property_dialog.index")); //$NON-NLS-1$
		CaseTextViewer indexNameCaseText = new CaseTextViewer(rootComposite, SWT.BORDER,
				ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		indexNameText = indexNameCaseText.getControl();
		indexNameText.setLayoutData(gd);

		new Label(rootComposite, SWT.NULL)
				.setText(Messages.getMessage("manager.dialog.index_property_dialog.index_type")); //$NON-NLS-1$
		kindCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		kindCombo.setLayoutData(gd);
		// The item order must match the KIND_* constants, because the selection index is used as
		// the kind.
		kindCombo.setItems(new String[] { Messages.getMessage("manager.dialog.index_property_dialog.btree"), //$NON-NLS-1$
				Messages.getMessage("manager.dialog.index_property_dialog.bitmap"), //$NON-NLS-1$
				Messages.getMessage("manager.dialog.index_property_dialog.spatial"), //$NON-NLS-1$
				Messages.getMessage("manager.dialog.index_property_dialog.array") }); //$NON-NLS-1$

		new Label(rootComposite, SWT.NULL)
				.setText(Messages.getMessage("manager.dialog.index_property_dialog.owner_table_space")); //$NON-NLS-1$
		tsCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		tsCombo.setLayoutData(gd);

		Composite optionComposite = new Composite(rootComposite, SWT.NONE);
		optionComposite.setLayout(new GridLayout(4, false));
		optionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		uniqueButton = new Button(optionComposite, SWT.CHECK);
		uniqueButton.setText(Messages.getMessage("manager.dialog.index_property_dialog.unique")); //$NON-NLS-1$
		clusterButton = new Button(optionComposite, SWT.CHECK);
		clusterButton.setText(Messages.getMessage("manager.dialog.index_property_dialog.cluster")); //$NON-NLS-1$
		globalButton = new Button(optionComposite, SWT.CHECK);
		globalButton.setText(Messages.getMessage("manager.dialog.index_property_dialog.global")); //$NON-NLS-1$
		visibleButton = new Button(optionComposite, SWT.CHECK);
		visibleButton.setText(Messages.getMessage("manager.dialog.index_property_dialog.index_visible")); //$NON-NLS-1$

		Label columnLabel = new Label(rootComposite, SWT.NULL);
		columnLabel.setText(Messages.getMessage("manager.dialog.index_property_dialog.index_columns")); //$NON-NLS-1$
		columnLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		columnChooser = new IndexColumnChooseTableComposite(rootComposite, SWT.NONE);
		columnChooser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		// A spatial or array index can be neither unique nor clustered.
		kindCombo.addListener(SWT.Selection, e -> updateOptions());
	}

	private void updateOptions() {
		// A selection of -1, meaning none, counts as not plain.
		boolean plain = kindCombo.getSelectionIndex() == KIND_BTREE || kindCombo.getSelectionIndex() == KIND_BITMAP;
		uniqueButton.setEnabled(plain);
		clusterButton.setEnabled(plain);
		if (!plain) {
			// Options that cannot apply are cleared as well as disabled, so checkField never reads
			// a hidden tick.
			uniqueButton.setSelection(false);
			clusterButton.setSelection(false);
		}
	}

	@Override
	protected void initDialog() {
		super.initDialog();
		tsCombo.setItems(getTsNames());
		tsCombo.select(0);
		schNameText.setText(StringUtil.trimToEmpty(index.getSchemaName()));
		tableNameText.setText(internal ? StringUtil.trimToEmpty(tableName)
				: StringUtil.trimToEmpty(index.getTableName()));

		List<IndexColumn> tableColumns = getTableColumns();
		List<IndexColumn> chosen = new ArrayList<IndexColumn>();
		if (actionType == 1) {
			kindCombo.select(KIND_BTREE);
			visibleButton.setSelection(true);
		} else {
			indexNameText.setText(StringUtil.trimToEmpty(index.getName()));
			kindCombo.select(index.isBitmap() ? KIND_BITMAP
					: index.isSpatial() ? KIND_SPATIAL : index.isArray() ? KIND_ARRAY : KIND_BTREE);
			uniqueButton.setSelection(index.isUnique());
			clusterButton.setSelection(index.isCluster());
			globalButton.setSelection(index.isGlobal());
			visibleButton.setSelection(index.isVisible());
			// "> 0" skips both the "default" item at index 0 and a name not in the combo (-1).
			if (orgTs != null && tsCombo.indexOf(orgTs.getName()) > 0) {
				tsCombo.select(tsCombo.indexOf(orgTs.getName()));
			}
			// The key columns go to the chosen side in key order, with their sort order; the
			// table's other columns stay available.
			for (IndexColumn keyColumn : orgIndexColumns) {
				IndexColumn column = new IndexColumn();
				column.setName(keyColumn.getName());
				column.setTypeName(keyColumn.getTypeName());
				column.setAsc(keyColumn.isAsc());
				// The table's type name replaces the one loaded with the key column. A key column
				// missing from the table is still chosen, with its loaded type.
				for (IndexColumn tableColumn : tableColumns) {
					if (StringUtil.equals(tableColumn.getName(), keyColumn.getName())) {
						column.setTypeName(tableColumn.getTypeName());
						// The break right after the removal stops the loop before its iterator is
						// used again, which would otherwise throw ConcurrentModificationException.
						tableColumns.remove(tableColumn);
						break;
					}
				}
				chosen.add(column);
			}
		}
		// true fills the available side and false the chosen side; checkField reads the chosen
		// side back with getElements(false).
		columnChooser.setElements(tableColumns.toArray(), true);
		columnChooser.setElements(chosen.toArray(), false);
		// select() fires no Selection event, so the options are brought in line with the kind
		// here.
		updateOptions();
	}

	/** the columns of the table, each an unchosen key column going up */
	private List<IndexColumn> getTableColumns() {
		List<IndexColumn> columns = new ArrayList<IndexColumn>();
		if (internal) {
			for (SQLColumn sqlColumn : sqlColumns) {
				columns.add(newIndexColumn(sqlColumn.getName(), sqlColumn.getTypeName()));
			}
		} else {
			// The DAO call runs on the current session, so this dialog's session is made current
			// first.
			SessionContext.setCurrentSession(session);
			for (List<String> column : tabDao.getColumnNamesWithType(index.getTable())) {
				// Each row holds the column name, then its type name.
				columns.add(newIndexColumn(column.get(0), column.get(1)));
			}
		}
		return columns;
	}

	private static IndexColumn newIndexColumn(String name, String typeName) {
		IndexColumn column = new IndexColumn();
		column.setName(name);
		column.setTypeName(typeName);
		column.setAsc(true);
		return column;
	}

	/** "default" then the names of the tablespaces */
	private String[] getTsNames() {
		// One more slot for "default": with 3 tablespaces there are 4 names, names[1..3] being
		// tsList[0..2].
		String[] names = new String[tsList.size() + 1];
		names[0] = Messages.getMessage("manager.dialog.index_dialog.default"); //$NON-NLS-1$
		for (int i = 1; i < names.length; i++) {
			names[i] = tsList.get(i - 1).getName();
		}
		return names;
	}

	/**
	 * Reads the form into the edited index, its key columns and its tablespace.
	 * @param check whether a missing name or key column is refused (with a message)
	 */
	private boolean checkField(boolean check) {
		// With check false nothing is refused, but the form is still written into tempIndex;
		// buildDDL relies on that.
		String name = StringUtil.trimToEmpty(indexNameText.getText());
		if (check && StringUtil.isEmpty(name)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.index_dialog.error_name_empty")); //$NON-NLS-1$
			selectPage(0);
			indexNameText.setFocus();
			return false;
		}
		Object[] chosen = columnChooser.getElements(false);
		if (check && chosen.length == 0) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.index_dialog.error_column_lack")); //$NON-NLS-1$
			selectPage(0);
			return false;
		}
		tempIndex.setName(name);
		// The quote flag follows the current preference, the same one that set the case mode of
		// the name field.
		tempIndex.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
		int kind = kindCombo.getSelectionIndex();
		tempIndex.setBitmap(kind == KIND_BITMAP);
		tempIndex.setSpatial(kind == KIND_SPATIAL);
		tempIndex.setArray(kind == KIND_ARRAY);
		tempIndex.setUnique(uniqueButton.getSelection());
		tempIndex.setCluster(clusterButton.getSelection());
		tempIndex.setGlobal(globalButton.getSelection());
		tempIndex.setVisible(visibleButton.getSelection());
		// Index 0 is "default" and gives null; index i gives tsList.get(i - 1).
		ts = tsCombo.getSelectionIndex() > 0 ? tsList.get(tsCombo.getSelectionIndex() - 1) : null;
		// The default tablespace is stored as an empty name, not null.
		tempIndex.setTsName(ts == null ? "" : ts.getName()); //$NON-NLS-1$
		indexColumns = new IndexColumn[chosen.length];
		for (int i = 0; i < chosen.length; i++) {
			indexColumns[i] = (IndexColumn) chosen[i];
		}
		return true;
	}

	@Override
	protected void okPressed() {
		if (!checkField(true)) {
			return;
		}
		if (internal) {
			// A modify whose statement is unchanged is flagged, so the table dialog skips it.
			if (actionType == 2) {
				noChange = StringUtil.equals(createSQL, tabDao.buildIndexCreateDDL(tempIndex, ts, indexColumns, false));
			}
			super.okPressed();
			return;
		}
		// On failure the error is shown and the dialog stays open with the original index
		// untouched.
		Throwable t = doService();
		if (t != null) {
			ExceptionDialog.showException(getShell(), Messages.getMessage(actionType == 1
					? "manager.dialog.index_dialog.error_create_fail" //$NON-NLS-1$
					: "manager.dialog.index_dialog.error_modify_fail"), t); //$NON-NLS-1$
			return;
		}
		if (actionType == 2) {
			// The original index takes the edited state only after the statements ran without
			// error.
			index.reset(tempIndex);
			index.setSpatial(tempIndex.isSpatial());
			index.setArray(tempIndex.isArray());
			index.setTsName(tempIndex.getTsName());
		}
		super.okPressed();
	}

	@Override
	protected void service() {
		beforeService();
		if (actionType == 1) {
			tabDao.createIndex(tempIndex, ts, indexColumns, false);
		} else {
			tabDao.modifyIndex(index, tempIndex, ts, orgTs, orgIndexColumns, indexColumns);
		}
	}

	/** the statements of the form; empty while the form is incomplete */
	@Override
	protected String buildDDL() {
		// checkField(false) never refuses, so an empty key column list is checked here to keep the
		// preview empty.
		if (!checkField(false) || indexColumns.length == 0) {
			return ""; //$NON-NLS-1$
		}
		if (actionType == 1) {
			return tabDao.buildIndexCreateDDL(tempIndex, ts, indexColumns, false);
		}
		// A modify can take several statements; they are shown one per line.
		return String.join(StringUtil.LINE_SEPARATOR,
				tabDao.buildIndexModifyDDL(index, tempIndex, ts, orgTs, orgIndexColumns, indexColumns));
	}

	/** whether an embedded modify changed nothing */
	public boolean isNoChange() {
		return noChange;
	}

	/** the edited index */
	public Index getTempIndex() {
		return tempIndex;
	}

	/** the key columns chosen, in key order */
	public IndexColumn[] getIndexColumns() {
		return indexColumns;
	}

	/** the tablespace chosen; null for the default */
	public TableSpace getTs() {
		return ts;
	}
}
