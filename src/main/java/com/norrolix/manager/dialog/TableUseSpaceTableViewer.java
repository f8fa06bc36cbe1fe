/*
 * Lists tables with their space use in two columns, name and size. The hugeTable flag chooses both
 * the size header and how the size cell is formatted.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.UnitUtil;
import com.norrolix.manager.model.TableUseSpace;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class TableUseSpaceTableViewer extends CommonTableViewer {
    private String filterStr = "";
	private boolean hugeTable = false;

    public TableUseSpaceTableViewer(Composite parent, boolean hugeTable) {
        super(parent);
        // The flag must be set before initTableViewer runs, since the headers depend on it. The
        // field initializer only runs after super(parent) returns, so the columns cannot be set up
        // any earlier.
        this.hugeTable = hugeTable;
        initTableViewer();
    }

    private void initTableViewer(){
    	if(hugeTable){
    		setElements(new String[]{Messages.getMessage("manager.dialog.server_manage_dialog.table_column_name"),
    				Messages.getMessage("manager.dialog.server_manage_dialog.table_column_huge_size")
    		}, null);
    	}else{
    		setElements(new String[]{Messages.getMessage("manager.dialog.server_manage_dialog.table_column_name"),
    				Messages.getMessage("manager.dialog.server_manage_dialog.table_column_size")
    		}, null);
    	}
    }

    public boolean isRowHeaderVisible() {
        return false;
    }

    @Override
    protected Object getColumnText(Object element, int columnIndex) {
        String text = "";
        TableUseSpace tabUs = (TableUseSpace)element;
        switch (columnIndex) {
        case 0:
            text = tabUs.getFullName();
            break;
        case 1:
        	if(hugeTable){
	        	// Huge tables show only the use space, in MB. Other tables show use space and
	        	// occupy space in KB, as "use/occupy".
	        	text = text + UnitUtil.formatSize(tabUs.getUseSpace(), "MB");
        	}else{
        		text = text + UnitUtil.formatSize(tabUs.getUseSpace(), "KB") + "/" 
    					+ UnitUtil.formatSize(tabUs.getOccupySpace(), "KB");
        	}
            break;
        default :
            break;
        }
        return text;
    }

    @Override
    protected int getColumnWidth(int columnIndex) {
        // Both columns are 270 wide; the size column is right aligned and the name column left
        // aligned.
        return 270;
    }
    
    @Override
    protected int getColumnStyle(int columnIndex) {
    	if(columnIndex == 1){
    		return SWT.RIGHT;
    	}
    	return SWT.LEFT;
    }

    public String getFilterStr() {
        return filterStr;
    }

    public void setFilterStr(String filterStr) {
        this.filterStr = filterStr;
    }

}
