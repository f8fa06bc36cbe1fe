/*
 * Shows the dialog that creates (actionType 1) or modifies (other values, 2 in okPressed) a unique
 * constraint. It runs either standalone against the database or in "internal" mode inside a
 * table-editing flow, where it only collects the result. The constructors pick the tablespace list
 * and set up tempUnique: for create it is the same object as unique, and for modify it is a fresh
 * object holding only the table, name and id. initGeneralPage fills the widgets. checkField copies
 * them into tempUnique, which buildDDL, service and okPressed then hand to the table DAO. After a
 * successful standalone modify, the edited values are written back onto the original.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.item_choose.ItemChooseComposite;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.dialog.table.ConstraintModel;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.UniqueConstraint;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 唯一键新建、修改对话框
 */
public class UniqueConstraintDialog extends DialogEditorAdapter {

	private Label schNameLabel;
	private Text schNameText;
	private Label tableNameLabel;
	private Text tableNameText;
	private Label consNameLabel;
	private CaseTextViewer consNameCaseText;
    /**
     * The text control of consNameCaseText; it is the one read for the name in checkField.
     */
    private Text consNameText;
	
    /** 索引空间 */
	private Label indexTsLabel;
	/**
	 * Item 0 is the default-tablespace label added by getTsNames(true). Selecting it makes
	 * checkField store an empty tablespace.
	 */
	private Combo indexTsCombo;
	
	private Label columnChooseLabel;  
    /**
     * Items are strings of the form "name-(type)". The false side, read by getItems(false), holds
     * the columns chosen for the constraint.
     */
    private ItemChooseComposite chooser;
    
    
    /** 正在修改或新建的唯一键索引 */
	private UniqueConstraint unique;
    /** 临时唯一键,通过检测，用于输出结果 */
    private UniqueConstraint tempUnique;
    private ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
    private ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class); 
    /**
     * Filled in the constructor and read by getTsNames to build the combo items.
     */
    private List<TableSpace> tsList;
    
    /** 修改时创建DDL */
    private String createSQL = "";
    /** 修改时没做任何修改 */
    private boolean noChange = false;
    
	//========================================内置对话框===========================
    private String tableName;
    /**
     * Used only in internal mode, in place of the DAO column lookup.
     */
    private SQLColumn[] sqlColumns;
    private ConstraintModel consModel;
    
    /**
     * Standalone constructor; it captures the current session so that later DAO lookups can set it
     * back as current. For create, tempUnique aliases unique, so checkField writes straight onto
     * the caller's object. For modify, the copy carries only table, name and id, so unique keeps
     * its old columns and tablespace for building the modify DDL.
     */
    public UniqueConstraintDialog(UniqueConstraint unique, int actionType) {
        session = SessionContext.currentSession();
        this.unique = unique;
        this.actionType = actionType;
        if(actionType == 1){
            tsList = tsDao.getTableSpaces(null,false,0);
            tempUnique = unique;
        }else{
            tsList = tsDao.getTableSpaces(null,false);
            tempUnique = new UniqueConstraint();
            tempUnique.setTable(unique.getTable());
            tempUnique.setName(unique.getName());
            tempUnique.setId(unique.getId());
        }
		
    }
    
    /**
     * Internal constructor. It captures no session, and the internal branches of initGeneralPage
     * pass the column list in, so the session-restoring DAO lookups are not reached.
     */
    public UniqueConstraintDialog(ConstraintModel consModel, String tableName, SQLColumn[] sqlColumns, int actionType){
    	internal = true;
    	this.consModel = consModel;
        this.tableName = tableName;
        this.sqlColumns = sqlColumns;
        this.actionType = actionType;
		
        unique = consModel.getUnique();
        if(actionType == 1){
            tsList = tsDao.getTableSpaces(null,false,0);
            tempUnique = unique;
        }else{
        	// Records the DDL of the constraint as it was before editing; okPressed compares it
        	// with the regenerated DDL to set noChange.
        	createSQL = tabDao.buildUniqueConstraintCreateDDL(unique);
            tsList = tsDao.getTableSpaces(null,false);
            tempUnique = new UniqueConstraint();
            tempUnique.setTable(unique.getTable());
            tempUnique.setName(unique.getName());
            tempUnique.setId(unique.getId());
        }
    }

	@Override
	public String getTitleText() {
        // Internal mode uses its own configuration title; standalone mode keeps the base title.
        return internal ? 
                Messages.getMessage("manager.dialog.unique_constraint_dialog.title_config")
                : super.getTitleText();
	}

	@Override
	protected String getDatabaseObjectTypeName() {
		return	Messages.getMessage("dbobject.type.unique_constraint");
	}

	@Override
	protected String getDatabaseObjectName() {
		return unique.getFullName();
	}

	@Override
	public Image getTitleImage() {
		return ImageFactory.getImage(Images.UNIQUE_CONSTRAINT);
	}

	@Override
	public String getHelpId() {
		return "com.norrolix.manager.UniqueConsDialog";
	}

	@Override
	protected void addPages() {
		addGeneralPage();
        // Only standalone mode gets a DDL page.
        if(!internal)
        	addDDLPage();
	}

	@Override
	protected boolean isUseDialog() {
		return true;
	}

	private void addGeneralPage() {
		Composite rootComposite = newPage(Messages.getMessage("manager.dialog.unique_constraint_dialog.page_general"));
		GridLayout gl = (GridLayout) rootComposite.getLayout();
		gl.numColumns = 2;
		gl.makeColumnsEqualWidth = false;
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		
		schNameLabel = new Label(rootComposite, SWT.NULL);
		schNameLabel.setText(Messages.getMessage("manager.dialog.unique_constraint_dialog.label_text_schname"));
		schNameText = new Text(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		schNameText.setLayoutData(gd);

		tableNameLabel = new Label(rootComposite, SWT.NULL);
		tableNameLabel.setText(Messages.getMessage("manager.dialog.unique_constraint_dialog.label_text_tablename"));
		tableNameText = new Text(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		tableNameText.setLayoutData(gd);

		consNameLabel = new Label(rootComposite, SWT.NULL);
		consNameLabel.setText(Messages.getMessage("manager.dialog.unique_constraint_dialog.label_text_consname"));
        
		// The last argument is 0 when the preference to double-quote object names is on, otherwise
		// 1.
		consNameCaseText = new CaseTextViewer(rootComposite, SWT.BORDER, ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		consNameText = consNameCaseText.getControl();
		consNameText.setLayoutData(gd);

		indexTsLabel = new Label(rootComposite, SWT.NULL);
		indexTsLabel.setText(Messages.getMessage("manager.dialog.unique_constraint_dialog.label_index_tablespace"));
		indexTsCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		indexTsCombo.setLayoutData(gd);
		
		columnChooseLabel = new Label(rootComposite, SWT.NULL);
		columnChooseLabel.setText(Messages.getMessage("manager.dialog.unique_constraint_dialog.label_text_columnchoose"));
            
		chooser = new ItemChooseComposite(rootComposite, SWT.NONE);
		// The chooser spans both columns and takes the spare vertical space, unlike the
		// single-line fields above it.
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		chooser.setLayoutData(gd);
	}
    
	@Override
	protected void initDialog() {
		super.initDialog();
		initGeneralPage();
	}

	private void initGeneralPage() {
		// The default entry is listed first and selected, so a new constraint starts on the
		// default tablespace; the modify path may select another entry afterwards.
		indexTsCombo.setItems(getTsNames(true));
		indexTsCombo.select(0);
		// Internal mode takes the table name and columns from the constructor arguments, while
		// standalone mode reads them from the constraint's table and the DAO. Internal modify
		// keeps the name editable (true); standalone modify makes it read-only (false).
		if(internal){
			schNameText.setText(unique.getTable().getSchema().getName());
			tableNameText.setText(tableName);
			
			if(actionType == 1){
				initColumnChooser(getColumnList(sqlColumns), false);
			}else{
				initGeneralPageForModify(getColumnList(sqlColumns),true);
			}
		}else{
			schNameText.setText(unique.getTable().getSchema().getName());
			tableNameText.setText(unique.getTable().getName());
	
			if (actionType == 1) {
				initGeneralPageForNew();
			} else {
				initGeneralPageForModify(null, false);
			}
		}
	}
	/**
	 * Each column becomes a two-element list [name, typeName], matching the get(0) and get(1)
	 * reads in initColumnChooser and initGeneralPageForModify.
	 */
	private List<List<String>> getColumnList(SQLColumn[] sqlColumns){
		List<List<String>> columnList = new ArrayList<List<String>>();
		for (SQLColumn sqlColumn : sqlColumns) {
			final ArrayList<String> colList = new ArrayList<String>();
			colList.clear();
            colList.add(sqlColumn.getName());
            colList.add(sqlColumn.getTypeName());
            columnList.add(colList);
        }
		return columnList;
	}
	
    private void initGeneralPageForNew(){
        // Sets the session captured by the constructor as current before the DAO column query.
        SessionContext.setCurrentSession(session);
        
        List<List<String>> columns = tabDao.getColumnNamesWithType(unique.getTable());
    	initColumnChooser(columns, false);
    }

	/**
	 * Splits the table's columns into those already in the constraint and the rest. Example:
	 * constraint columns {A} and table columns A, B put A on the selected side and B on the other.
	 * A saved tablespace missing from the combo leaves the default entry selected.
	 */
	private void initGeneralPageForModify(List<List<String>> columns, boolean editable){
        consNameText.setText(unique.getName());
        consNameText.setEditable(editable);
        if(StringUtil.isNotEmpty(unique.getIndexTableSpace())){
            int index = indexTsCombo.indexOf(unique.getIndexTableSpace());
            if(index >= 0){
                indexTsCombo.select(index);
            }
        }
        
        // contains compares strings exactly, so a column is placed on the selected side only when
        // its name matches with the same case.
        List<String> uniqueColumnNames = Arrays.asList(unique.getColumns());
        // A null list means standalone mode, which loads the columns from the DAO.
        if(columns == null){
	        SessionContext.setCurrentSession(session);
	        columns = tabDao.getColumnNamesWithType(unique.getTable());
        }
        List<List<String>> uniqueColumns = new ArrayList<List<String>>();
        List<List<String>> otherColumns = new ArrayList<List<String>>();
        for(List<String> column : columns){
            String columnName = column.get(0);
            if(uniqueColumnNames.contains(columnName)){
                uniqueColumns.add(column);
            }else{
                otherColumns.add(column);
            }
        }
        // The unselected side is filled first. That call also runs chooser.removeAll(false), and
        // the selected side is filled only after it.
        initColumnChooser(otherColumns, false);
        initColumnChooser(uniqueColumns, true);
    }
    
	private void initColumnChooser(List<List<String>> columns, boolean right) {
		String[] items = new String[columns.size()];
		for (int i = 0; i < items.length; i++) {
			List<String> column = columns.get(i);
			// Example: name ID and type INTEGER give "ID-(INTEGER)"; getColumnNames later cuts at
			// "-(" to recover the name.
			items[i] = column.get(0) + "-(" + column.get(1) + ")";
		}
		chooser.setItems(items, !right);
		if(!right){
			chooser.removeAll(false);
		}
	}
    
	private String[] getColumnNames(String[] items){
		String[] names = new String[items.length];
		for (int i = 0; i < names.length; i++) {
			String item = items[i];
			// Cuts at the first "-(", so "ID-(INTEGER)" yields "ID".
			names[i] = item.substring(0, item.indexOf("-("));// 处理字段名
		}
		return names;
	}
    
	/**
	 * 修改时是否没做任何改动
	 */
	public boolean isNoChange() {
		// Set only in internal modify, when the regenerated create DDL equals the createSQL
		// recorded in the constructor.
		return noChange;
	}
	
	@Override
	protected void okPressed() {
		// checkField also copies the widget values into tempUnique. On failure the dialog stays
		// open.
		if (!checkField(true)) {
			return;
		}
		if(internal){
			// Internal mode makes no database change; it only compares DDL, then closes so the
			// caller can read getTempUnique.
			String newCreateSQL = tabDao.buildUniqueConstraintCreateDDL(tempUnique);
			if(2 == actionType){
				if(StringUtil.equals(newCreateSQL, createSQL))
					noChange = true;
			}
			super.okPressed();
			return;
		}
		
		// 产生结果
		Throwable t = doService();
		// A non-null throwable from doService is shown with a create or modify failure message,
		// and the dialog stays open.
		if (t != null) {
			if (1 == actionType) {
				ExceptionDialog.showException(getShell(), Messages
						.getMessage("manager.dialog.unique_constraint_dialog.error_create_fail"), t);
			} else {
				ExceptionDialog.showException(getShell(), Messages
						.getMessage("manager.dialog.unique_constraint_dialog.error_modify_fail"), t);
			}
			return;
		}
		// The write-back runs only after success, so a failed modify leaves the original
		// untouched. Create needs no write-back because tempUnique is the original.
		if (actionType == 2) {
			// 产生结果后,需要对源UniqueConstraint进行赋值了
			resetUniqueConstraint();
		}

		super.okPressed();
	}

	@Override
	protected void service() {
		beforeService();
		if (actionType == 1) {
            // The quoting flag is taken from the current preference just before the create call;
            // modify passes the new and old constraint together.
            tempUnique.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			tabDao.createUniqueConstraint(tempUnique);
		} else {
			tabDao.modifyUniqueConstraint(tempUnique, unique);
		}
	}

    @Override
    protected String buildDDL() {
        // With no columns chosen, checkField(true) shows an error and switches to page 0, and the
        // DDL returned is empty.
        if(checkField(true)){
            if(actionType == 1){
                tempUnique.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
                return tabDao.buildUniqueConstraintCreateDDL(tempUnique);
            }else{
                // The modify DDL is derived from the edited tempUnique against the unchanged
                // unique.
                return tabDao.buildUniqueConstraintModifyDDL(tempUnique, unique);
            }
        }else{
            return "";
        }
    }
    
	/**
	 * 检测各输入字段的合法性
	 * 
	 * @param check
	 *            是否检查已选择的列不为空
	 */
	private boolean checkField(boolean check){
		String name = StringUtil.trimToEmpty(consNameText.getText());
		tempUnique.setName(name);
		
		// Index 0 is the default entry, stored as an empty tablespace name.
		if (indexTsCombo.getSelectionIndex() > 0)
			tempUnique
					.setIndexTableSpace(StringUtil.trimToEmpty(indexTsCombo
							.getText()));
		else {
			tempUnique.setIndexTableSpace("");
		}
		String[] items = chooser.getItems(false);// 获得已经选择的名称和类型列表
		// Every call in this class passes true, so an empty column selection always fails.
		if (check && items.length == 0) {
			SimpleMessageDialog.openError(getShell(), Messages
							.getMessage("manager.dialog.unique_constraint_dialog.error_column_lack"));
			selectPage(0);
			return false;
		}		
		// Only the column names are stored; the "-(type)" suffix is dropped.
		tempUnique.setColumns(getColumnNames(items));
		
		return true;
	}

	/**
	 * 产生结果后,需要对源UniqueConstraint进行赋值了
	 */
    private void resetUniqueConstraint(){
        // Table and id are not copied, because the modify copy was built from the original's
        // values for those.
        unique.setName(tempUnique.getName());
        unique.setIndexTableSpace(tempUnique.getIndexTableSpace());
        unique.setColumns(tempUnique.getColumns());
    }

    /**
     * 获得过滤后的表空间名称
     * @param def 默认，是否加上默认的表空间选项
     */
	private String[] getTsNames(boolean def) {
		// With def true, the default label is prepended and the names shift by one. Example:
		// tablespaces TS1 and TS2 give [default, TS1, TS2]. This class only calls it with true.
		String[] names = null;
			if(def){
				names = new String[tsList.size() + 1];
				names[0] = Messages.getMessage("manager.dialog.index_dialog.default");
				for (int i = 1; i < names.length; i++) {
					names[i] = tsList.get(i - 1).getName();
				}
				return names;
			}
		names = new String[tsList.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = tsList.get(i).getName();
		}
		return names;
	}
	
	/**
	 * In create mode this is the very object passed to the constructor. In modify mode it is the
	 * separate edited copy.
	 */
	public UniqueConstraint getTempUnique() {
		return tempUnique;
	}

}
