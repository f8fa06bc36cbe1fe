/*
 * Shows read-only properties of an existing huge table space on three pages: general rows, path
 * list and DDL. The constructor reads the paths through the DAO and joins the create DDL into one
 * string right away, so the pages only display data prepared beforehand. When a path is supplied,
 * afterCreate opens the path page and selects the row with the same name.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.HugeTableSpacePath;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 查看巨表空间Dialog
 */
public class HugeTableSpacePropertyDialog extends BasePropertyDialog
{

	private CommonTableViewer pathTv;
	private HugeTableSpace hugeTs;
	/**
	 * Path to highlight after opening; null when the one-argument constructor is used.
	 */
	private HugeTableSpacePath path;
	private List<HugeTableSpacePath> pathList;	
	/**
	 * Built once in the constructor by appending each DDL statement followed by two line
	 * separators.
	 */
	private String ddl = "";
	
	private ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);		
	
	@Override
	public DatabaseObject getDatabaseObject()
	{
		return hugeTs;
	}
	
	public HugeTableSpacePropertyDialog(HugeTableSpace hugeTs)
	{
		this(hugeTs,null);
	}
	
	/**
	 * 构造函数
	 * */
	public HugeTableSpacePropertyDialog(HugeTableSpace hugeTs,HugeTableSpacePath path)
	{
		this.hugeTs = hugeTs;
		this.path = path;
		// The paths are read here, not when the page is built, because the DDL below and the path
		// page both need them.
		pathList = tsDao.getHugeTableSpacePaths(hugeTs);
		
		List<String> sqlList = tsDao.buildHugeTableSpaceCreateDDL(hugeTs,pathList);
		for (String sql : sqlList)
		{
			ddl = ddl + sql +StringUtil.LINE_SEPARATOR+StringUtil.LINE_SEPARATOR; 
		}
	}
	
	@Override
	protected String getTitle()
	{
		return Messages.getMessage("manager.dialog.huge_table_space_property_dialog.huge_table_space_property",new Object[]{hugeTs.getFullName()});
	}
	
	@Override
	protected Image getImage()
	{
		return ImageFactory.getImage(Images.TABLE_SPACE);
	}
	
	@Override
	protected String getDDL()
	{
		return ddl;
	}
	
	@Override
	protected SQLRow[] getProperty()
	{
		// 名称、页镜像个数和页镜像复制策略
		SQLRow[] rows = new SQLRow[3];
		// Three rows of three cells each: property label, value, description.
		for (int i = 0; i < rows.length; i++)
			rows[i] = new SQLRow(3); 
		rows[0].setValue(0,Messages.getMessage("manager.dialog.huge_table_space_property_dialog.huge_table_space_name"));
		rows[0].setValue(1,StringUtil.trimToEmpty(hugeTs.getName()));
		rows[0].setValue(2,Messages.getMessage("manager.dialog.huge_table_space_property_dialog.the_huge_table_space_name"));
		//页镜像个数
		rows[1].setValue(0, Messages.getMessage("manager.dialog.table_space_property_dialog.property_copyNum_name"));
		// A copy count of zero or less is shown as a blank value.
		rows[1].setValue(1,hugeTs.getCopyNum() > 0 ? hugeTs.getCopyNum() : "");
		rows[1].setValue(2,Messages.getMessage("manager.dialog.table_space_property_dialog.property_copyNum_desc"));
		//页镜像复制策略
		rows[2].setValue(0, Messages.getMessage("manager.dialog.table_space_property_dialog.property_copyStrategy_name"));
		rows[2].setValue(1,StringUtil.isNotEmpty(hugeTs.getCopyStrategy()) ? hugeTs.getCopyStrategy() : "");
		rows[2].setValue(2,Messages.getMessage("manager.dialog.table_space_property_dialog.property_copyStrategy_desc"));
		return rows;
	}
	
	@Override
	protected void addPages()
	{
		addGeneralPage();
		addPathListPage();
		addDDLPage();
	}
	
	private void addPathListPage()
	{
		Composite comp = newPage(Messages.getMessage("manager.dialog.huge_table_space_property_dialog.path"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 1;
		gl.makeColumnsEqualWidth = false;		
		
		// 路径tv
		pathTv = new CommonTableViewer(comp,SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE)
		{ 
			@Override
			protected Object getColumnText(Object element, int columnIndex)
			{
				return ((HugeTableSpacePath) element).getName();
			}

			@Override
			protected int getColumnWidth(int columnIndex)
			{
				return 450;
			}

			public boolean isRowHeaderVisible()
			{
				return false;
			}
			
			protected boolean canModify(Object element, int columnIndex)
			{
				return false;
			}
			
			@Override
			protected int getColumnStyle(int columnIndex)
			{
				return SWT.LEFT;
			}	
		};
		GridData gd = new GridData(GridData.FILL_HORIZONTAL|GridData.FILL_VERTICAL);
        pathTv.getTable().setLayoutData(gd);	
		pathTv.setElements(new String[]{Messages.getMessage("manager.dialog.huge_table_space_property_dialog.path")}, null);		
		// Rows come from the list read in the constructor, in the order the DAO returned them.
		for (HugeTableSpacePath path : pathList)
		{
			pathTv.add(path);
		}		
	}
	
	@Override
	protected void afterCreate()
	{
		super.afterCreate();
		// Without a requested path the dialog opens on its default page.
		if(path == null)
			return;
		// Index 1 is the path page, given the order general, path list, DDL in addPages.
		selectPage(1);
		for(HugeTableSpacePath tpath : pathList)
		{
			// Matching is by name, so the supplied path need not be one of the loaded objects.
			// Every row whose name matches is passed to selectElement in turn.
			if(StringUtil.equals(tpath.getName(), path.getName()))
			{
				pathTv.selectElement(tpath);
			}
		}
	}
	
}
