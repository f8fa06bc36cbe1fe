/*
 * Shows a read-only property dialog for one table space. The constructor loads the table space's
 * files and paths through the table space DAO, sums the file sizes into two usage percentages that
 * it stores on the table space, and joins the create DDL into one string. The base dialog then
 * builds the pages in the order general, file list, path list and DDL, and fills the general page
 * from getProperty. After the dialog is created, it can jump to the file page or the path page and
 * select the entry named by a constructor argument, so the data lists must be loaded before any
 * page is built.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.UnitUtil;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.Property;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.TableSpaceFile;
import com.norrolix.manager.model.TableSpacePath;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class TableSpacePropertyDialog extends BasePropertyDialog {
	/**
	 * Status labels indexed by the table space status code, so the code must fall in 0 to 3: index
	 * 0 is online and index 3 is corrupt.
	 */
	public static final String[] STATUS = new String[] {
			Messages.getMessage("manager.model.table_space.online"), Messages.getMessage("manager.model.table_space.offline"), Messages.getMessage("manager.model.table_space.res_offline"),
			Messages.getMessage("manager.model.table_space.corrupt") };
	
	/**
	 * Viewer of the file-list page; it is assigned in addFileListPage and read by afterCreate to
	 * preselect a file.
	 */
	private CommonTableViewer tsFileTv;
	private CommonTableViewer tsPathTv;
	private ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
	
	private TableSpace tableSpace;
	/**
	 * Loaded once in the constructor and shared by the usage sums, the DDL builder, the file table
	 * and the preselection loop.
	 */
	private List<TableSpaceFile> tsFileList;
	private List<TableSpacePath> tsPathList;
	/**
	 * Starts empty so the constructor can append each DDL statement to it.
	 */
	private String tsDDL = "";
	/**
	 * File path to preselect on the file page; null or empty means no preselection.
	 */
	private String tsFile;
	/**
	 * Path to preselect on the path page, matched by name; null means none.
	 */
	private TableSpacePath tsPath;

	public TableSpacePropertyDialog(TableSpace tableSpace) {
		this(tableSpace, null, null);
	}
	
	public TableSpacePropertyDialog(TableSpace tableSpace, String tsFilePath) {
		this(tableSpace, tsFilePath, null);
	}
	
	public TableSpacePropertyDialog(TableSpace tableSpace, TableSpacePath tsPath) {
		this(tableSpace, null, tsPath);
	}
	
	
	/**
	 * The shorter constructors all delegate here. Passing both a file path and a path makes
	 * afterCreate select page 1 and then page 2, so the path page ends up shown.
	 */
	public TableSpacePropertyDialog(TableSpace tableSpace, String tsFilePath, TableSpacePath tsPath) {
		this.tableSpace = tableSpace;
		this.tsFile = tsFilePath;
		this.tsPath = tsPath;
		// These DAO calls run before the dialog opens, which is why afterCreate and the page
		// builders can use the lists directly.
		tsFileList = tsDao.getTableSpaceFiles(tableSpace);
		tsPathList = tsDao.getTableSpacePathList(tableSpace);
		// With no files, the usage ratios are left as the table space already holds them.
		if(tsFileList != null && tsFileList.size() > 0){
			long totalSize = 0;
			long freeSize = 0;
			long maxSize = 0;
			// The loop variable shadows the tsFile field, so inside this loop tsFile is a
			// TableSpaceFile, not the path string.
			for(TableSpaceFile tsFile : tsFileList){
				totalSize += tsFile.getTotalSize();
				freeSize += tsFile.getFreeSize();
				maxSize += tsFile.getMaxExtSize();
			}
			
			// Used space over the summed max extension size, or over the allocated total when that
			// sum is 0. Example: total 100, free 40 and max 200 give 60 / 200 = 30%; with max 0
			// the same sizes give 60 / 100 = 60%.
			String usedRadio = UnitUtil.formatPercent((totalSize - freeSize) * 100.0 / (maxSize!= 0 ? maxSize : totalSize));
			// Used space over the allocated total only; in the example above this is 60% whatever
			// the max size.
			String usedRadioAlloced = UnitUtil.formatPercent((totalSize - freeSize) * 100.0 / totalSize);
			this.tableSpace.setUsedRadio(usedRadio);
			this.tableSpace.setUsedRadioAlloced(usedRadioAlloced);
		}
		List<String> sqlList = tsDao.buildTableSpaceCreateDDL(tableSpace, tsFileList, tsPathList, false);
		for(String sql : sqlList){
			// Each statement is followed by two line separators, which leaves a blank line between
			// statements on the DDL page.
			this.tsDDL += sql + StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR;
		}
	}
	
	@Override
	protected String getTitle() {
		return Messages.getMessage("manager.dialog.table_space_property_dialog.title", new Object[] {tableSpace.getFullName()});
	}
	
	@Override
	protected Image getImage() {
		return ImageFactory.getImage(Images.TABLE_SPACE);
	}
	
	@Override
	protected String getDDL() {
		return tsDDL;
	}
	
	@Override
	protected SQLRow[] getProperty(){
		// Eight rows of three cells each: cell 0 holds the label, cell 1 the value and cell 2 the
		// description, with labels and descriptions taken from message keys.
		SQLRow[] rows = new SQLRow[8];
		for(int i = 0; i < rows.length; i++){
			rows[i] = new SQLRow(3);
		}
		
		//表空间名称
		rows[0].setValue(0, Messages.getMessage("manager.dialog.table_space_property_dialog.property_tablespacename_name"));
		rows[0].setValue(1, tableSpace.getName());
		rows[0].setValue(2, Messages.getMessage("manager.dialog.table_space_property_dialog.property_tablespacename_desc"));

		//缓冲池类型
		rows[1].setValue(0, Messages.getMessage("manager.dialog.table_space_property_dialog.property_tablespace_bufferpool_name"));
		// The buffer pool code indexes TableSpace.BUFFER_POOLS, so it must be a valid index there.
		rows[1].setValue(1, TableSpace.BUFFER_POOLS[tableSpace.getBufferPool()]);
		rows[1].setValue(2, Messages.getMessage("manager.dialog.table_space_property_dialog.property_tablespace_bufferpool_desc"));
		
		//状态
		rows[2].setValue(0, Messages.getMessage("manager.dialog.table_space_property_dialog.property_status_name"));
		rows[2].setValue(1, STATUS[tableSpace.getStatus()]);
		rows[2].setValue(2, Messages.getMessage("manager.dialog.table_space_property_dialog.property_status_desc"));
		
		//已分配使用比例
		rows[3].setValue(0, Messages.getMessage("manager.dialog.table_space_property_dialog.property_usedradio_alloced_name"));
		// Both ratios come from the constructor's sums: row 3 is the ratio against allocated space
		// and row 4 the ratio against the max size.
		rows[3].setValue(1, tableSpace.getUsedRadioAlloced());
		rows[3].setValue(2, Messages.getMessage("manager.dialog.table_space_property_dialog.property_usedradio_alloced_desc"));
		
		//使用比例
		rows[4].setValue(0, Messages.getMessage("manager.dialog.table_space_property_dialog.property_usedradio_name"));
		rows[4].setValue(1, tableSpace.getUsedRadio());
		rows[4].setValue(2, Messages.getMessage("manager.dialog.table_space_property_dialog.property_usedradio_desc"));
		
		//加密算法选项
		rows[5].setValue(0, Messages.getMessage("manager.dialog.table_space_property_dialog.property_encrypt_name"));
		rows[5].setValue(1, tableSpace.getEncryptCipher());
		rows[5].setValue(2, Messages.getMessage("manager.dialog.table_space_property_dialog.property_encrypt_desc"));
		
		//页副本数量
		rows[6].setValue(0, Messages.getMessage("manager.dialog.table_space_property_dialog.property_copyNum_name"));
		// A copy count of zero or less is shown as an empty cell.
		rows[6].setValue(1, tableSpace.getCopyNum() > 0 ? tableSpace.getCopyNum() : "");
		rows[6].setValue(2, Messages.getMessage("manager.dialog.table_space_property_dialog.property_copyNum_desc"));
		
		//存储策略
		rows[7].setValue(0, Messages.getMessage("manager.dialog.table_space_property_dialog.property_copyStrategy_name"));
		// A null or empty strategy is shown as an empty cell.
		rows[7].setValue(1, StringUtil.isNotEmpty(tableSpace.getCopyStrategy()) ? tableSpace.getCopyStrategy() : "");
		rows[7].setValue(2, Messages.getMessage("manager.dialog.table_space_property_dialog.property_copyStrategy_desc"));

		return rows;
	}
	
	@Override
	protected void afterCreate(){
		super.afterCreate();
		// The file page is index 1 and the path page is index 2, matching the order in addPages.
		// Every file whose path equals tsFile is passed to selectElement.
		if(StringUtil.isNotEmpty(tsFile)){
			selectPage(1);
			for(TableSpaceFile file : tsFileList){
				if(StringUtil.equals(tsFile, file.getFilePath())){
					tsFileTv.selectElement(file);
				}
			}
		}
		if(tsPath != null){
			selectPage(2);
			for(TableSpacePath path : tsPathList){
				// Paths are matched by name, because tsPath comes from the caller while tsPathList
				// is loaded from the DAO.
				if(StringUtil.equals(path.getName(), tsPath.getName())){
					tsPathTv.selectElement(path);
				}
			}
		}
		
	}
	
	@Override
	protected void addPages() {
		// The order here fixes the page indexes that afterCreate passes to selectPage.
		addGeneralPage();
		addFileListPage();
		addPathListPage();
		addDDLPage();
	}
	
	private void addFileListPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.table_space_property_dialog.page_filelist"));
		// The page composite's layout is cast to GridLayout, so newPage must give each page a
		// GridLayout.
		GridLayout gl = (GridLayout)comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;

		//表空间文件表格
		tsFileTv = new CommonTableViewer(comp, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL 
				| SWT.FULL_SELECTION | SWT.BORDER) {
			
			@Override	
			protected Object getColumnText(Object element, int columnIndex) {
				String text = "";
				TableSpaceFile tsFile = (TableSpaceFile)element;
				switch (columnIndex) {
					case 0:
						text = tsFile.getFilePath();
						break;
					case 1:
						text = String.valueOf(tsFile.getTotalSize());
						break;
					case 2:
						text = String.valueOf(tsFile.getFreeSize());
						break;
					case 3:
						long totalSize = tsFile.getTotalSize();
						long freeSize = tsFile.getFreeSize();
						// Used space over allocated size; for example, total 100 and free 25 give
						// 75%.
						text = UnitUtil.formatPercent((totalSize - freeSize) * 100.0 / (totalSize));
						break;
					case 4:
						long totalSize1 = tsFile.getTotalSize();
						long freeSize1 = tsFile.getFreeSize();
						long maxSize = tsFile.getMaxExtSize();
						// Uses the same fallback as the table-wide ratio: a max size of 0 divides
						// by the total size instead.
						text = UnitUtil.formatPercent((totalSize1 - freeSize1) * 100.0 / (maxSize!= 0 ? maxSize : totalSize1));
						break;
					case 5:
						// The extend type code indexes Property.EXTEND_TYPES and must be in its
						// range.
						text = Property.EXTEND_TYPES[tsFile.getExtendType()];
						break;
					case 6:
						text = String.valueOf(tsFile.getNextExtSize());
						break;
					case 7:
						text = String.valueOf(tsFile.getMaxExtSize());
						break;
					case 8:
						text = tsFile.getMirrorPath();
						break;
					default :
						break;
				}
				return text;
			}
	    
		    @Override
		    protected int getColumnWidth(int columnIndex) {
		    	// Starts from the base width, so any column past 8 keeps the default.
		    	int width = super.getColumnWidth(columnIndex);
		    	switch(columnIndex){
			    	case 0:
			    		width = 250;
			    		break;
			    	case 1:
			    		width = 100;
			    		break;
			    	case 2:
			    		width = 100;
			    		break;
			    	case 3:
			    		width = 100;
			    		break;
			    	case 4:
			    		width = 100;
			    		break;
			    	case 5:
			    		width = 60;
			    		break;
			    	case 6:
			    		width = 100;
			    		break;
			    	case 7:
			    		width = 100;
			    		break;
			    	case 8:
			    		width = 250;
			    		break;
			    	default:
			    		break;
		    	}
		    	return width;
		    }

			public boolean isRowHeaderVisible() {
				return false;
			}
		    
		    protected boolean canModify(Object element, int columnIndex) {
		    	return false;
		    }	
			
		    @Override
		    protected int getColumnStyle(int columnIndex) {
		    	// Numeric columns are right aligned, text columns left aligned, and any other
		    	// index is centered.
		    	int style = SWT.CENTER;
		    	switch(columnIndex){
			    	case 0:
			    		style = SWT.LEFT;
			    		break;
			    	case 1:
			    		style = SWT.RIGHT;
			    		break;
			    	case 2:
			    		style = SWT.RIGHT;
			    		break;
			    	case 3:
			    		style = SWT.RIGHT;
			    		break;
			    	case 4:
			    		style = SWT.RIGHT;
			    		break;
			    	case 5:
			    		style = SWT.LEFT;
			    		break;
			    	case 6:
			    		style = SWT.RIGHT;
			    		break;
			    	case 7:
			    		style = SWT.RIGHT;
			    		break;
			    	case 8:
			    		style = SWT.LEFT;
			    		break;
			    	default:
			    		break;
		    	}
		    	return style;
		    }
		    
		}; 
					
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		tsFileTv.getTable().setLayoutData(gd);
		// Nine header labels, one for each column index handled by getColumnText.
		tsFileTv.setElements(new String[] { Messages.getMessage("manager.dialog.table_space_property_dialog.tableview_tsfile_col_filepath"),
				Messages.getMessage("manager.dialog.table_space_property_dialog.tableview_tsfile_col_totalsize"), Messages.getMessage("manager.dialog.table_space_property_dialog.tableview_tsfile_col_freesize"),
				Messages.getMessage("manager.dialog.table_space_property_dialog.tableview_tsfile_col_usedradio_alloced"), Messages.getMessage("manager.dialog.table_space_property_dialog.tableview_tsfile_col_usedradio"),
				Messages.getMessage("manager.dialog.table_space_property_dialog.tableview_tsfile_col_extendtype"), Messages.getMessage("manager.dialog.table_space_property_dialog.tableview_tsfile_col_extsize"),
				Messages.getMessage("manager.dialog.table_space_property_dialog.tableview_tsfile_col_maxextsize"), Messages.getMessage("manager.dialog.table_space_property_dialog.tableview_tsfile_col_mirror") }, null);

		// Adds the same objects held in tsFileList, which afterCreate later passes to
		// selectElement.
		for (TableSpaceFile file : tsFileList) {
			tsFileTv.add(file);
		}
	}
	
	private void addPathListPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.table_space_property_dialog.page_pathlist"));
		GridLayout gl = (GridLayout)comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;

		//表空间路径表格
		tsPathTv = new CommonTableViewer(comp, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL 
				| SWT.FULL_SELECTION | SWT.BORDER) {
			@Override	
			protected Object getColumnText(Object element, int columnIndex) {
				String text = "";
				text = ((TableSpacePath)element).getName();
				return text;
			}
	    
		    @Override
		    protected int getColumnWidth(int columnIndex) {
		    	// The table has one column, 450 wide and left aligned.
		    	int width = 450;
		    	return width;
		    }

			public boolean isRowHeaderVisible() {
				return false;
			}
		    
		    protected boolean canModify(Object element, int columnIndex) {
		    	return false;
		    }	
			
		    @Override
		    protected int getColumnStyle(int columnIndex) {
		    	int style = SWT.LEFT;
		    	return style;
		    }
		};
			
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		tsPathTv.getTable().setLayoutData(gd);
        
		tsPathTv.setElements(new String[] {Messages.getMessage("manager.dialog.table_space_property_dialog.tableview_tspath_col_path")}, null);

		for (TableSpacePath path : tsPathList) {
			tsPathTv.add(path);
		}
		
	}

	@Override
	public DatabaseObject getDatabaseObject() {
		// Returns the table space whose usage ratios the constructor set.
		return tableSpace;
	}
}
