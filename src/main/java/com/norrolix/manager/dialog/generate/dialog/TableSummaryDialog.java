/*
 * Lists the selected generation tasks of one generation dialog as a paged summary of destination
 * table, schema and row count, plus a hint column. It reuses PagedTableViewerDialog with a table
 * style that has no checkboxes and with the select, selected and only-selected features off. OK is
 * enabled after creation because nothing has to be picked. Double-clicking a row opens a text
 * dialog with the service-built summary of that task, titled by its destination table, and apply
 * does nothing, so OK only closes.
 */
package com.norrolix.manager.dialog.generate.dialog;

import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.generate.impl.GenerateMetaConfig;
import com.norrolix.manager.model.generate.impl.GenerateTaskConfig;
import com.norrolix.manager.service.generate.GenerateCommonService;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class TableSummaryDialog extends PagedTableViewerDialog {
	/**
	 * Key used to fetch this dialog's generation metadata from GenerateComponentContext.
	 */
	private final String GEN_DIALOG_ID;
	/**
	 * Column indices used consistently by the titles, widths and text below.
	 */
	protected static final int TABLE_COLUMN = 0;
    protected static final int SCHEMA_COLUMN = 1;
    protected static final int ROWCOUNT_COLUMN = 2;    
    protected static final int DETAIL_COLUMN = 3;
    
    /**
     * Looked up once in the constructor.
     */
    protected GenerateMetaConfig metaConfig;
        
    public TableSummaryDialog(Shell parent,String genDialogID) {
		super(parent);
		GEN_DIALOG_ID = genDialogID;
		metaConfig = GenerateComponentContext.getMetaData(GEN_DIALOG_ID);	
	}

	@Override
	protected String getDescription() {
		return Messages.getMessage("manager.dialog.generate.summary.table.desc");
	}

	@Override
	protected String getTitle() {
		return Messages.getMessage("manager.dialog.generate.summary.table.title");
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
        // Registered after the base class's own double-click listener, so a double-click reaches
        // both.
        selectionTableViewer.getProxy().getControl().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
            	TableCell cell = selectionTableViewer.getTableCell(e.x, e.y);
            	if(cell == null) {
                    return;
                }
	            int rowIndex = cell.getRow();
				Object element = selectionTableViewer.getElement(rowIndex);
				if(element != null) {
					// Elements come from initTotalElements, so each one is a GenerateTaskConfig.
					GenerateTaskConfig taskInfo = (GenerateTaskConfig) element;
	            	GenerateCommonService commonService = GenerateComponentContext.getGenerateCommonService();
					// The summary dialog is 550 pixels high and titled with the task's destTable
					// value.
					SimpleTextDialog dlg = new SimpleTextDialog(getShell(),commonService.prepareTaskSummary(taskInfo),taskInfo.getPropertyValue("destTable").toString(),550);
					dlg.open();
				}
            }  
        });

		// Enabled regardless of selectedObjects, replacing the disabled state validatePage just
		// set.
		getOkButton().setEnabled(true);			
	}

	@Override
    protected int getTableViewerStyle(){
        // No SWT.CHECK, so rows carry no checkboxes.
        return SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL;
    }
	
	@Override
	protected String[] getColumnTitles() {
		String colName[] = new String[4];
        colName[TABLE_COLUMN] = Messages.getMessage("manager.dialog.generate.summary.table.tablename");
		colName[SCHEMA_COLUMN] = Messages.getMessage("manager.dialog.generate.summary.table.schema");
		colName[ROWCOUNT_COLUMN] = Messages.getMessage("manager.dialog.generate.summary.table.genrow");
		// The detail column has no header; each row shows a hint there instead.
		colName[DETAIL_COLUMN] = "";
		return colName;
	}

	@Override
	protected void initTotalElements() {
		// Tasks are listed in the iteration order of the selected-tasks map.
		GenerateMetaConfig metaData = GenerateComponentContext.getMetaData(GEN_DIALOG_ID);
		for(Map.Entry<String,GenerateTaskConfig> entry: metaData.getSelectedTasks().entrySet()) {
			totalObjects.add(entry.getValue());
        }
	}
	
	@Override
	protected Image doGetColumnImage(Object element, int column) {
		switch(column){
		case TABLE_COLUMN:
			return tableImage;
		default:
			return null;
		}
	}

	@Override
	protected int doGetColumnWidth(int column) {
		switch(column){
		case TABLE_COLUMN:
			// The four widths add up to 900 pixels, more than the 800-pixel shell, so the table
			// relies on its H_SCROLL style.
			return 200;
		case SCHEMA_COLUMN:
		    return 200;
		case ROWCOUNT_COLUMN:
		    return 200;
		case DETAIL_COLUMN:
			return 300;
		default:
			return -1;
		}
	}

	@Override
	protected String doGetColumnText(Object element, int columnIndex) {
		GenerateTaskConfig taskConfig = (GenerateTaskConfig)element;
		switch(columnIndex){
		case TABLE_COLUMN:
			// Property values are shown through toString.
			return taskConfig.getPropertyValue("destTable").toString();
		case SCHEMA_COLUMN:
			return taskConfig.getPropertyValue("destSchema").toString();
		case ROWCOUNT_COLUMN:
			return taskConfig.getPropertyValue("generateRow").toString();
		case DETAIL_COLUMN:
			return Messages.getMessage("manager.dialog.generate.summary.table.detail_hint");
		default:
			return null;
		}
	}

	@Override
	protected String getElementNameForFilter(Object element) {
		// The name filter is matched against the task config's toString.
		return element.toString();
	}
		
	/**
	 * The selection-related features are turned off here.
	 */
	@Override
	protected boolean supportSelected() {
		return false;
	}

	@Override
	protected boolean supportSelectButton() {
		return false;
	}

	@Override
	protected boolean supportOnlySelected() {
		return false;
	}

	@Override
	protected void apply() {
	}
}
