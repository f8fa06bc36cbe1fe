/*
 * A dialog for creating or modifying a table's primary key by ticking check boxes beside the
 * table's columns. It has two modes. Database mode is built from a PrimaryKey: it reads columns
 * through ITableDao, offers a DDL page and applies the change through the DAO on OK. Internal mode
 * is built from a ConstraintModel and a caller-supplied column array: it only collects the chosen
 * names and closes without touching the database. checkField copies the typed name and the ticked
 * columns into tempPk and pkColumns, and both service and buildDDL read those fields, so
 * checkField must run before either. In service and buildDDL, actionType 1 takes the create path
 * and any other value takes the modify path.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dialog.table.ConstraintModel;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.PrimaryKey;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PrimaryKeyDialog extends DialogEditorAdapter {
	
	/********************************************************************
	 * 
	 *    gui
	 *    
	 *******************************************************************/
	private Label schNameLabel;	
	private Text schNameText;
	private Label tableNameLabel;
	private Text tableNameText;
	private Label pkNameLabel;
	private CaseTextViewer pkNameCaseText;
	private Text pkNameText;	
	private ColumnTableViewer colTv;
	
	/********************************************************************
	 * 
	 *    mem data
	 *    
	 *******************************************************************/
	private ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
	/**
	 * The key passed in; getDatabaseObjectName reads its full name, and initGeneralPage reads its
	 * table, schema and name.
	 */
	private PrimaryKey pk;
	/**
	 * The working key that checkField writes the name into and that the DAO calls receive. With
	 * actionType 1, and in internal mode, it is the same object as pk, so edits land on pk
	 * directly; otherwise it is a separate copy.
	 */
	private PrimaryKey tempPk;	
	/**
	 * Column names ticked at the last checkField call, in table row order; null until checkField
	 * first runs.
	 */
	private String[] pkColumns;	
	/**
	 * Key columns as they were before editing. It is filled only in database mode with actionType
	 * 2, and passed alongside pkColumns to the modify DAO calls.
	 */
	private String[] orgPkColumns;
	/**
	 * True only when the ConstraintModel constructor is used; it drops the DDL page, skips the DAO
	 * on OK and switches the title.
	 */
	private boolean internal = false;
	private String tableName;
	/**
	 * Columns shown in internal mode. Each is cloned before display, so the primary-key flag set
	 * for display is not written back to these objects.
	 */
	private SQLColumn[] sqlColumns;
	//only used for internal
	private ConstraintModel consModel;
	
	/**
	 * Captures the current session for the later column query. For actionType 1 the dialog edits
	 * pk itself. Otherwise it works on a copy carrying only table, id and name, so pk keeps its
	 * old name while the user edits.
	 */
	public PrimaryKeyDialog(PrimaryKey pk, int actionType) {
		this.session = SessionContext.currentSession();
		this.actionType = actionType;
		this.pk = pk;
		
		if(actionType == 1) {
			this.tempPk = pk;
		} else {
			tempPk = new PrimaryKey();
			tempPk.setTable(pk.getTable());
			tempPk.setId(pk.getId());
			tempPk.setName(pk.getName());
		}
	}
	
	/**
	 * Internal mode captures no session, and pk and tempPk both point at the ConstraintModel's
	 * key, so the name written in checkField goes straight into that model. pk must have a table
	 * with a schema, because initGeneralPage reads it.
	 */
	public PrimaryKeyDialog(ConstraintModel consModel, String tableName, SQLColumn[] sqlColumns, int actionType) {
		this.internal = true;
		this.consModel = consModel;
		this.tableName = tableName;
		this.sqlColumns = sqlColumns;
		this.actionType = actionType;
		this.pk = consModel.getPk();
		this.tempPk = pk;
	}
	
	public Image getTitleImage() {
		return ImageFactory.getImage(Images.PRIMARY_KEY);
	}

	public String getHelpId() {
		return "com.norrolix.manager.PkDialog";
	}

	protected String getDatabaseObjectName() {
		return pk.getFullName();
	}

	protected String getDatabaseObjectTypeName() {
		return Messages.getMessage("dbobject.type.primary_key");
	}
	
	public String getTitleText() {
		return internal ? Messages.getMessage("manager.dialog.primary_key_dialog.title.config_primary_key") : 
			super.getTitleText();
	}
	
	protected boolean isUseDialog() {		
		return true;
	}

	/**
	 * The DDL preview page is added only in database mode.
	 */
	protected void addPages() {
		addGeneralPage();
		if(!internal) {
			addDDLPage();
		}		
	}
	
	/**
	 * Lays out label/control pairs on a two-column grid. The column-list label and the table span
	 * both columns, and only the table grabs extra vertical space.
	 */
	private void addGeneralPage() {
		Composite rootComp = newPage(Messages.getMessage("manager.dialog.primary_key_dialog.page.general"));
		GridLayout gl = (GridLayout)rootComp.getLayout();
		gl.numColumns = 2;
		gl.makeColumnsEqualWidth = false;
		
		schNameLabel = new Label(rootComp, SWT.NONE);
		schNameLabel.setText(Messages.getMessage("manager.dialog.primary_key_dialog.label.schema"));
		
		schNameText = new Text(rootComp, SWT.READ_ONLY | SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		schNameText.setLayoutData(gd);
		
		tableNameLabel = new Label(rootComp, SWT.NONE);
		tableNameLabel.setText(Messages.getMessage("manager.dialog.primary_key_dialog.label.table"));
		
		tableNameText = new Text(rootComp, SWT.READ_ONLY | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		tableNameText.setLayoutData(gd);
		
		pkNameLabel = new Label(rootComp, SWT.NONE);
		pkNameLabel.setText(Messages.getMessage("manager.dialog.primary_key_dialog.label.primary_key"));
		
		// The third argument to CaseTextViewer is chosen from the double-quote-for-object-names
		// preference.
		pkNameCaseText = new CaseTextViewer(rootComp,SWT.BORDER 
				, ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		pkNameText = pkNameCaseText.getControl();
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		pkNameText.setLayoutData(gd);
		
		Label pkLabel = new Label(rootComp, SWT.NONE);
		pkLabel.setText(Messages.getMessage("manager.dialog.primary_key_dialog.label.primary_key_column"));
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		pkLabel.setLayoutData(gd);
		
		colTv = new ColumnTableViewer(rootComp);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		colTv.getTable().setLayoutData(gd);
	}	
	
	protected void initDialog() {
		super.initDialog();
		initGeneralPage();
	}
	
	/**
	 * Fills the general page. Internal mode takes columns from sqlColumns and the key columns from
	 * consModel. Database mode queries the table's columns and, for actionType 2, records the
	 * current key columns in orgPkColumns.
	 */
	private void initGeneralPage() {
		if(internal) {
			schNameText.setText(pk.getTable().getSchema().getName());
			tableNameText.setText(tableName);
			
			// Create: clones are shown with whatever primary-key flag they already carry.
			if(actionType == 1) {
				for(SQLColumn sqlColumn : sqlColumns) {
					colTv.addElement(sqlColumn.clone());
				}
			} else {
				pkNameText.setText(pk.getName());
				for(SQLColumn sqlColumn : sqlColumns) {
					SQLColumn scol = sqlColumn.clone();
					int i = 0;
					// Marks the clone as a key column when its name matches any entry of
					// consModel's key columns. If the loop ends without a match, i equals the
					// array length. For example, with key columns {ID}, column NAME leaves i at 1,
					// so the clone is flagged false.
					for(i = 0 ; i < consModel.getPkColumns().length ; i++) {
						if(StringUtil.equals(sqlColumn.getName(), consModel.getPkColumns()[i])) {
							scol.setPrimaryKey(true);
							break;
						}
					}
					if(i == consModel.getPkColumns().length) {
						scol.setPrimaryKey(false);
					}
					colTv.addElement(scol);
				}
			}
			
			return;
		}
		
		schNameText.setText(pk.getTable().getSchema().getName());
		tableNameText.setText(StringUtil.trimToEmpty(pk.getTable().getName()));
		
		// Restores the session captured in the constructor before the DAO query, so the columns
		// are read in the session that was current when the dialog was built.
		SessionContext.setCurrentSession(session);
	
		List<Column> columnList = tabDao.getColumns(pk.getTable(), true);
		for(Column column : columnList) {
			// Rows show the columns' own SQLColumn objects, so each check box starts from the
			// column's stored primary-key flag.
			colTv.addElement(column.getSqlColumn());
		}
		
		// Modify: the key name is shown read-only, and the columns flagged as primary key at load
		// time become orgPkColumns, in column-list order.
		if(actionType == 2) {
			pkNameText.setText(pk.getName());
			pkNameText.setEditable(false);
			
			List<String> pkColumnList = new ArrayList<String>();
			pkColumnList.clear();
			for(Column col : columnList) {
				if(col.getSqlColumn().isPrimaryKey()) {
					pkColumnList.add(col.getName());
				}
			}
			orgPkColumns = new String[pkColumnList.size()];
			for(int i = 0 ; i < orgPkColumns.length ; i++) {
				orgPkColumns[i] = pkColumnList.get(i);
			}
		}
	}
	
	/**
	 * A failed validation leaves the dialog open. Internal mode closes without any database call.
	 * In database mode, a Throwable from doService is shown in an ExceptionDialog and the dialog
	 * stays open for another try.
	 */
	protected void okPressed() {
		if (!checkField(true)) {
			return;
		}
		
		if(internal) {
			super.okPressed();
			return;
		}
		
		Throwable t = doService();
		if( t != null) {
			ExceptionDialog.showException(getShell(),
					Messages.getMessage("manager.dialog.primary_key_dialog.error.modify_primary_key_fail" )
					, t);
			return;
		}
		super.okPressed();
	}
	
	/**
	 * Calls beforeService first. Then, for actionType 1, it creates the key using the current
	 * double-quote preference; otherwise it modifies the key, passing both the new and the
	 * original column lists.
	 */
	protected void service() {
		beforeService();	
		
		if(actionType == 1) {
			tempPk.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			tabDao.createPrimayKey(tempPk, pkColumns);
		} else {
			tabDao.modifyPrimayKey(tempPk, pkColumns, orgPkColumns);
		}		
	}
	
	/**
	 * With check false, checkField shows no message and returns true, so this builds DDL from the
	 * current name and ticked columns. It makes the same create/modify choice as service.
	 */
	protected String buildDDL() {
		if(checkField(false)) {
			if(actionType == 1) {
				tempPk.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
				return tabDao.buildPrimaryKeyCreateDDL(tempPk, pkColumns);
			} else {
				return tabDao.buildPrimaryKeyModifyDDL(tempPk, pkColumns, orgPkColumns);
			}
		}
			
		return "";
	}
	
	/**
	 * Copies the trimmed name into tempPk and the ticked columns into pkColumns before any test,
	 * so both are updated even when validation fails. With check true, an empty column list is
	 * rejected with an error in internal mode and for actionType 1; the modify path accepts an
	 * empty list.
	 */
	private boolean checkField(boolean check) {
		String name = StringUtil.trimToEmpty(pkNameText.getText());
		
		tempPk.setName(name);
		pkColumns = colTv.getPkColumns();
		
		if(internal) {
			if(check && (pkColumns == null || pkColumns.length == 0)) {
				SimpleMessageDialog.openError(getShell(),Messages.getMessage("manager.dialog.primary_key_dialog.error.primary_key_column_can_not_be_null"));
				return false;
			}
		} else {
			if(actionType == 1) {
				if(check && (pkColumns == null || pkColumns.length == 0)) {
					SimpleMessageDialog.openError(getShell(),Messages.getMessage("manager.dialog.primary_key_dialog.error.primary_key_column_can_not_be_null"));
					return false;
				}
			} 
		}
		
		return true;
	}

	/**
	 * Returns the names from the most recent checkField call, or null if checkField has not run.
	 */
	public String[] getPkColumns() {
		
		return pkColumns;
	}

	/**
	 * Column table with a check box in column 0 that marks key columns; the other five columns
	 * show read-only column details.
	 */
	class ColumnTableViewer extends CommonTableViewer {
		private String[] columnNames = {
				Messages.getMessage("manager.dialog.primary_key_dialog.tv.primary_key") , 
				Messages.getMessage("manager.dialog.primary_key_dialog.tv.cloumn") , 
				Messages.getMessage("manager.dialog.primary_key_dialog.tv.data_type") ,
				Messages.getMessage("manager.dialog.primary_key_dialog.tv.size"),
				Messages.getMessage("manager.dialog.primary_key_dialog.tv.increase_column"),
				Messages.getMessage("manager.dialog.primary_key_dialog.tv.can_be_null")
		};
		private TableButtonCellEditor checkButtonCellEditor;
		
		public ColumnTableViewer(Composite parent) {
			super(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			initTableViewer();
		}

		private void initTableViewer() {
			setElements(columnNames, null);
			// Column 0 gets check-button editors. The buttons, not the SQLColumn flags, hold the
			// selection that getPkColumns reads.
			checkButtonCellEditor = new TableButtonCellEditor(this, SWT.CHECK);
			setCellEditor(0, checkButtonCellEditor);			
		}
		
		public void addElement(SQLColumn sqlColumn) {		
			add(new Object[] { sqlColumn });
			// Activates column 0's editor before fetching the new row's button by the element's
			// row index. The button is then ticked to match the column's primary-key flag.
			activeCellEditor(0);
			
			Button btn = (Button)checkButtonCellEditor.getControl(0,indexOf(sqlColumn));
			if(sqlColumn.isPrimaryKey()) {
				btn.setSelection(true);
			} else {
				btn.setSelection(false);
			}
			
		}
		
		/**
		 * Walks every row in order and collects the names of columns whose check button is
		 * selected. For rows ID, NAME, CODE with ID and CODE ticked, it returns {ID, CODE}. It
		 * returns an empty array, not null, when nothing is ticked.
		 */
		private String[] getPkColumns() {
			List<String> pkColumnList = new ArrayList<String>();		
			
			int count = getElementCount(); 
			for(int i = 0 ; i <  count; i++) {
				Button btn = (Button)checkButtonCellEditor.getControl(0, i);
				
				if(btn.getSelection()) {
					SQLColumn sqlColumn = (SQLColumn)getElement(i);
					pkColumnList.add(sqlColumn.getName());
				}
			}

			String[] pkColumns = new String[pkColumnList.size()];
			for(int i = 0 ; i < pkColumns.length ; i++) {
				pkColumns[i] = pkColumnList.get(i);
			}			
			
			return pkColumns;
		}
		
		/**
		 * Column 0 returns an empty string because the check button fills that cell. The identity
		 * and nullable flags map true to strYN[0] and false to strYN[1].
		 */
		protected Object getColumnText(Object element, int columnIndex) {
			String text = "";
			SQLColumn sqlColumn = (SQLColumn)element;
			switch (columnIndex) {
			case 1:
				text = sqlColumn.getName();
				break;
			case 2:
				text = sqlColumn.getTypeName();
				break;
			case 3:
				text = String.valueOf(sqlColumn.getSize());
				break;
			case 4:
				text = sqlColumn.isIdentity() ? StringUtil.strYN[0] : StringUtil.strYN[1];
				break;
			case 5:
				text = sqlColumn.isAllowNull() ? StringUtil.strYN[0] : StringUtil.strYN[1];
				break;
			default:
				break;
			}

			return text;
		}

		public boolean isRowHeaderVisible() {
			return false;
		}

		/**
		 * No cell is edited through the viewer; key columns are chosen only through the check
		 * buttons.
		 */
		protected boolean canModify(Object element, int columnIndex) {
			return false;
		}

		/**
		 * The name and type columns get 120, the nullable column 80, and the rest, including the
		 * check column, 60.
		 */
		protected int getColumnWidth(int columnIndex) {
			if (columnIndex == 1 || columnIndex == 2) {
				return 120;
			} else if ( columnIndex == 5) {
				return 80;
			} else {
				return 60;
			}
		}
	}

}
