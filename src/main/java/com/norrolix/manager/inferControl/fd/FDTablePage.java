/*
 * A wizard page where the operator picks a user, a schema and a table from three read-only combos
 * filled through the user, schema and table DAOs. Each combo's items are added in the order of a
 * list held in a field, so a selection index maps straight back to the model object. Choosing a
 * schema reloads the table combo, and loading or choosing keeps the selected user, schema and
 * table fields current. Before the next page shows, the chosen table's column names are fetched
 * and stored. Later pages read them back with the user's per-column access labels from getAuths.
 */
package com.norrolix.manager.inferControl.fd;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.IUserDao;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.User;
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

public class FDTablePage extends AbstractWizardPage {
    private FDWizard wizard;

    /**
     * Index-aligned with schemaCombo items; replaced wholesale on each refresh rather than edited.
     */
    private List<Schema> schemas = new ArrayList<Schema>();
    private List<Table> tables = new ArrayList<Table>();

    private Combo schemaCombo;
    private Combo tableCombo;

    private ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
    private ITableDao tableDao = DaoFactory.getDao(ITableDao.class);

    private Schema selectedSchema;

    private Database selectedDatabase;
    private Table selectedTable;

    /**
     * Index-aligned with userCombo items, so users.get(selectionIndex) gives the chosen user.
     */
    private List<User> users = new ArrayList<User>();
    IUserDao userDao = DaoFactory.getDao(IUserDao.class);
    private Combo userCombo;
    private User selectedUser;
    /**
     * Set only by beforeNextPageShow and setColumnNames; getAuths reads column names from here,
     * not from its argument.
     */
    private String[] columnNames;
    public FDTablePage(FDWizard wizard) {
        super("LEVEL", Messages
                .getMessage("manager.infer_control.fd.f_d_table_page.set_fd_user_table"),
                null);
        this.wizard = wizard;
    }

    public void lazyCreateControl(Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        final GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
        gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
        gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
        gridLayout.marginHeight = GUIConstant.VERTICAL_MAGIN;
        container.setLayout(gridLayout);
        // create compo to reside label and combox
        final Composite labelComposite = new Composite(container, SWT.NONE);
        final GridLayout labelLayout = new GridLayout();
        labelLayout.marginWidth = 80;
        labelLayout.marginHeight = 50;
        // Two columns hold a label and its combo per row; each pair of empty labels below fills
        // one whole row as vertical spacing.
        labelLayout.numColumns = 2;
        labelComposite.setLayout(labelLayout);

        // 所属用户
        final Label userlabel = new Label(labelComposite, SWT.NONE);
        userlabel.setText(Messages.getMessage("manager.infer_control.fd.f_d_table_page.user"));
        
        userCombo = new Combo(labelComposite, SWT.READ_ONLY);
        final GridData userComboData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        userComboData.widthHint = 160;
        userCombo.setLayoutData(userComboData);
        userCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
            	int index = userCombo.getSelectionIndex();
            	// Works because refreshUserCombo added names in the same order as the users list.
            	selectedUser = users.get(index);
            }
        });

        // 空行占位
        new Label(labelComposite, SWT.NONE);

        // 空行占位
        new Label(labelComposite, SWT.NONE);

        // 所属schema
        final Label schemaLabel = new Label(labelComposite, SWT.NONE);
        schemaLabel.setText(Messages.getMessage("manager.infer_control.fd.f_d_table_page.schema"));
        schemaCombo = new Combo(labelComposite, SWT.READ_ONLY);
        final GridData schemaComboData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        schemaComboData.widthHint = 160;
        schemaCombo.setLayoutData(schemaComboData);
        schemaCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
            	int index = schemaCombo.getSelectionIndex();
            	selectedSchema = schemas.get(index);
                // Rebuilds the table list for the new schema and, if it has tables, resets the
                // selected table to the first.
                refreshTableCombo();
            }
        });

        // 二维占位
        new Label(labelComposite, SWT.NONE);

        // 二维占位
        new Label(labelComposite, SWT.NONE);

        // 数据表
        final Label tableLabel = new Label(labelComposite, SWT.NONE);
        tableLabel.setLayoutData(new GridData());
        tableLabel.setText(Messages.getMessage("manager.infer_control.fd.f_d_table_page.table"));
        tableCombo = new Combo(labelComposite, SWT.READ_ONLY);
        final GridData tableComboData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        tableComboData.widthHint = 160;
        tableCombo.setLayoutData(tableComboData);
        tableCombo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                int index = tableCombo.getSelectionIndex();
                selectedTable = tables.get(index);
            }
        });
        
        // Users load before schemas; when at least one schema exists, the table refresh runs last
        // and its completion check overrides the one made for users.
        refreshUserCombo();
        
        refreshSchemaCombo();
    }


    /**
     * Reloads users, selects the first if any, and marks the page complete only when the combo
     * then shows a name; a null or empty list leaves it empty and incomplete.
     */
    private void refreshUserCombo() {
    	users = userDao.getUsers();
    	userCombo.removeAll();
    	if(users != null) {
    		for(User user : users) {
    			userCombo.add(user.getName());
    		}
    		if(users.size() > 0) {
    			userCombo.select(0);
    			selectedUser = users.get(0);
    		}
    	}
    	
    	 String text = userCombo.getText();
         if (StringUtil.isEmpty(text)) {
             setPageComplete(false);
         }
         else {
             setPageComplete(true);
         }
	}
    
	private void refreshSchemaCombo() {
        schemas = schemaDao.getSchemas();
        schemaCombo.removeAll();
        // Cleared here too, so no tables from an earlier schema stay listed when the schema list
        // is null or empty.
        tableCombo.removeAll();
        if (schemas != null) {
            for (Schema schema : schemas) {
                schemaCombo.add(schema.getName());
            }
            if (schemas.size() > 0) {
                schemaCombo.select(0);
                selectedSchema = schemas.get(0);
                refreshTableCombo();
            }        
        }    
    }

    /**
     * Fills the table combo for selectedSchema and defaults to the first table; page completion
     * follows the combo text, so a schema with no tables blocks the Next step.
     */
    private void refreshTableCombo() {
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
        String text = tableCombo.getText();
        if (StringUtil.isEmpty(text)) {
            setPageComplete(false);
        }
        else {
            setPageComplete(true);
        }
    }

    @Override
    public FDWizard getWizard() {
        return wizard;
    }

    @Override
    public boolean beforeNextPageShow() {
        // 验证用户选择的table是否存在，不存在则不跳转.
    	columnNames = getColumns();
        // For example, a table with three columns passes on to the base check, while a null or
        // empty result shows a message and keeps the wizard on this page.
        if (columnNames != null && columnNames.length != 0) {
            return super.beforeNextPageShow();
        }

        SimpleMessageDialog.openInformation(getShell(), Messages
                .getMessage("manager.infer_control.fd.f_d_table_page.table_not_exist"));
        return false;
    }

    /**
     * Gives one label per position of columns: the column name at that index in columnNames is
     * checked for the selected user, schema and table, and a true result maps to authNames[0],
     * false to authNames[1]. If any call throws, an error dialog appears and only the labels built
     * so far are returned, so a failure on the third column yields two entries.
     */
    public String[] getAuths(String[] columns) {               
        boolean checkUserToColumn = false;
        List<String> auths = new ArrayList<String>();
        try {
            for(int i = 0; i < columns.length; i++) {
                checkUserToColumn = tableDao.checkUserToColumn(selectedSchema.getName(), selectedTable.getName(),
                		columnNames[i], selectedUser.getName(), 0);
                if(!checkUserToColumn) {
                    auths.add(wizard.authNames[1]);
                } else {
                    auths.add(wizard.authNames[0]);
                }              
            }
        } catch(Exception e) {
            ExceptionDialog.showException(getShell(), e.getMessage(), e);
        }
        return auths.toArray(new String[auths.size()]);
    }

    /**
     * Returns the displayed table name, which is empty when the combo has no items.
     */
    public String getTable() {
        return tableCombo.getText();
    }
    public Database getSelectedDatabase() {
		return selectedDatabase;
	}

	public Schema getSelectedSchema() {
		return this.selectedSchema;
	}

	public Table getSelectedTable() {
		return this.selectedTable;
	}

	public User getSelectedUser() {
		return selectedUser;
	}

	public void setSelectedUser(User selectedUser) {
		this.selectedUser = selectedUser;
	}
	
	/**
	 * Starts from an empty list, so a DAO exception shows a dialog and yields a zero-length array,
	 * which beforeNextPageShow treats like a missing table.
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

	public String[] getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

}
