/*
 * Creates or edits a huge table space through a general page and a DDL page. The general page
 * holds a name field, a path table with add and delete buttons, and, when the session's server
 * version passes a check, page-copy count and copy-strategy controls. Action type 1 is the create
 * case: the path list starts empty. Any other action type loads the existing paths, then locks the
 * name and copy settings. checkField copies widget values into hugeTs and rebuilds pathList.
 * okPressed (validating) and buildDDL (not validating) both call it before the DAO is used. Only
 * rows flagged temp, meaning added in this dialog, can be renamed or deleted.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.HugeTableSpacePath;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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

/**
 * 巨表空间对话框
 */
public class HugeTableSpaceDialog extends DialogEditorAdapter
{

	private CaseTextViewer nameTv;
	
	private Text nameText;
	
	private CommonTableViewer pathTv;
	
	private Button addBtn;
	
	private Button delBtn;
	
	/**
	 * Shared DAO: the constructor reads existing paths with it, and service and buildDDL pass the
	 * edited model and pathList to it.
	 */
	private ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);			

	private HugeTableSpace hugeTs;
		
	/**
	 * Filled once by the constructor, then replaced on every checkField call with the table's
	 * current rows in table order.
	 */
	private List<HugeTableSpacePath> pathList;
	
    /**
     * These four widgets stay null when supportCopyNum returns false; initGeneralPage and
     * checkField test copyNumText for null before touching any of them.
     */
    private Label copyNumLabel;
    private Text copyNumText;		// 页镜像个数 
    private Label copyStrategyLabel; 	// 复制策略
    private Combo copyStrategyCombo;  
	
	/**
	 * 构造函数
	 * @param hugeTs 
	 * */
	public HugeTableSpaceDialog(HugeTableSpace hugeTs, int actionType)
	{
		this.session = SessionContext.currentSession();
		this.hugeTs = hugeTs;
		this.actionType = actionType;
		// Type 1 has no stored paths to read. Every other type reads the paths of the given table
		// space so the table can show them.
		if (actionType == 1)
		{
			pathList = new ArrayList<HugeTableSpacePath>();
		} else
		{
			pathList = tsDao.getHugeTableSpacePaths(hugeTs);
		}
	}

	@Override
	protected String getDatabaseObjectTypeName()
	{
		return Messages.getMessage("dbobject.type.huge_table_space");
	}	
	
	@Override
	public Image getTitleImage()
	{
		return ImageFactory.getImage(Images.TABLE_SPACE);
	}
	
	@Override
	public String getHelpId()
	{
		return "com.norrolix.manager.TableSpaceDialog";
	}
	
	@Override
	protected String getDatabaseObjectName()
	{
		return hugeTs.getFullName();
	}

	@Override
	protected void addPages()
	{
		addGeneralPage();
		addDDLPage();
	}
	
	private void addGeneralPage()
	{
		Composite comp = newPage(Messages.getMessage("manager.dialog.huge_table_space_dialog.page.general"));
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.numColumns = 3;
		gl.makeColumnsEqualWidth = false;
		
		// 名称
		Label tsNameLabel = new Label(comp,SWT.NONE);
		tsNameLabel.setText(Messages.getMessage("manager.dialog.huge_table_space_dialog.label.table_space"));
		
		nameTv = new CaseTextViewer(comp,SWT.BORDER,ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		nameText = nameTv.getControl();
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 2;
		nameText.setLayoutData(gd);		
		
		// 路径tv
		pathTv = new CommonTableViewer(comp,SWT.FULL_SELECTION|SWT.BORDER|SWT.MULTI)
		{ 	
			@Override
			protected Object getColumnText(Object element, int columnIndex)
			{
				// Column 0 shows the path name. Any other column shows a label telling a new
				// (temp) path from an existing one.
				HugeTableSpacePath path = (HugeTableSpacePath) element;
				if (columnIndex == 0)
				{
					return path.getName();
				} else
				{
					return path.isTemp() ? 
							Messages.getMessage("manager.dialog.huge_table_space_dialog.type.temp")
							: Messages.getMessage("manager.dialog.huge_table_space_dialog.type.org");
				}
			}

			// Only the name cell of a temp row is editable, so paths read from the database can't
			// be renamed here.
			protected boolean canModify(Object element, int columnIndex)
			{
				if (columnIndex == 0)
				{
					return ((HugeTableSpacePath)element).isTemp();
				}
				return false;
			}

			@Override
			protected void modify(Object element, int columnIndex, Object newValue)
			{
				// The trimmed text is written into the model's name and is also handed to the base
				// class in place of the raw value.
				String text = StringUtil.trimToEmpty(newValue.toString());
				if (columnIndex == 0)
				{
					((HugeTableSpacePath)element).setName(text);
				}
				super.modify(element, columnIndex, text);
			}

			public boolean isRowHeaderVisible()
			{
				return false;
			}
			
			@Override
			protected int getColumnStyle(int columnIndex)
			{
				if (columnIndex == 0)
					return SWT.LEFT;
				else
					return SWT.CENTER;
			}

			@Override
			protected int getColumnWidth(int columnIndex)
			{
				if (columnIndex == 0)
					return 450;
				else 
					return 100;
			}						
			
		};
		// Two columns, path and type; widths and alignment come from the overrides above (450 and
		// 100 pixels).
		pathTv.setElements(new String[]{Messages.getMessage("manager.dialog.huge_table_space_dialog.label.path"),
				Messages.getMessage("manager.dialog.huge_table_space_dialog.label.type")}, null);
		gd = new GridData(GridData.FILL_HORIZONTAL|GridData.FILL_VERTICAL);
		gd.horizontalSpan = 3;
        pathTv.getTable().setLayoutData(gd);
		
		
		// The button row spans all three grid columns. Its first cell is an empty label that grabs
		// the spare width, which pushes Add and Delete to the right edge.
		Composite btnComp = new Composite(comp,SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 3;
        btnComp.setLayoutData(gd);
        gl = new GridLayout(3,false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        btnComp.setLayout(gl);
		
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		new Label(btnComp,SWT.NONE).setLayoutData(gd);
        addBtn = new Button(btnComp,SWT.PUSH);
        addBtn.setText(Messages.getMessage("manager.dialog.table_space_dialog.button_add"));
        delBtn = new Button(btnComp,SWT.PUSH);
        delBtn.setText(Messages.getMessage("manager.dialog.table_space_dialog.button_del"));
        // Starts disabled because nothing is selected; the selection listener below turns it on.
        delBtn.setEnabled(false);
        
        pathTv.addSelectionChangedListener(new ISelectionChangedListener()
        {			
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				// Delete is enabled if any selected row is temp. For example, selecting one
				// existing and one new path enables it, but pressing it removes only the new one.
				boolean canDel = false;
				Object[] elements = pathTv.getSelectionElements();
				for (Object element : elements)
				{
					if(((HugeTableSpacePath) element).isTemp())
					{
						canDel = true;
						break;
					}
				}
				delBtn.setEnabled(canDel);
			}
		});
        
        addBtn.addSelectionListener(new SelectionAdapter()
		{		
			@Override
			public void widgetSelected(SelectionEvent e)
			{	
				// A new path starts with an empty name and the temp flag, so it is editable and
				// deletable. Its empty name blocks OK in checkField until the user fills it in.
				HugeTableSpacePath path = new HugeTableSpacePath();
				path.setName("");
				path.setTemp(true);
				pathTv.add(path);
				pathTv.selectElement(path);
			}
		});
        
        delBtn.addSelectionListener(new SelectionAdapter()
		{		
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				Object[] selectElements = pathTv.getSelectionElements();
				if (selectElements == null || selectElements.length == 0)
					return;
				// The first selected row's index is read before anything is removed, and the row
				// above it is selected afterwards. First selection at index 3 leaves index 2
				// selected; at index 0 it selects index 0.
				int idx = pathTv.indexOf(selectElements[0]);
				for (Object element : selectElements)
				{
					if (((HugeTableSpacePath) element).isTemp())
					{
						pathTv.remove(element);
					}
				}
				if(idx - 1 < 0)
					pathTv.setSelection(0);
				else
					pathTv.setSelection(idx-1);
			}
		});
        
        // 服务器版本支持时增加页镜像个数和页镜像复制策略设置
        if(supportCopyNum()) {
		 
	        // 页镜像个数
	        copyNumLabel = new Label(comp,SWT.NONE);
	        // Each label takes one grid column and its input spans the other two, keeping the
	        // three-column layout of the page.
	        copyNumLabel.setText(Messages.getMessage("manager.dialog.tableSpace.label.copyNum"));
	        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
	        copyNumText = new NumberTextViewer(comp,SWT.BORDER).getControl();
	        copyNumText.setLayoutData(gd);
	       
	        // 复制策略
	        copyStrategyLabel = new Label(comp,SWT.NONE);
	        copyStrategyLabel.setText(Messages.getMessage("manager.dialog.tableSpace.label.copyStrategy"));
	        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
	        copyStrategyCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
	        copyStrategyCombo.setLayoutData(gd);
	        // The order of these items, empty, GREAT, MICRO, must match the indexes 0, 1, 2
	        // returned by getCopyStrategyComboIndex. The empty entry stands for no strategy.
	        copyStrategyCombo.add("");
	        copyStrategyCombo.add("GREAT");
	        copyStrategyCombo.add("MICRO");
        }
	}
	/**
	 * Returns true only when the current session holds a Database under the key "DATABASE" and
	 * StringUtil.versionSupport accepts its server version for the two values passed. With no
	 * session or no database, the copy controls are never created.
	 */
	private boolean supportCopyNum() {
		Session session  = SessionContext.currentSession();
		Database db = session != null ? (Database)session.get("DATABASE") : null;
		if( db !=null && 
				StringUtil.versionSupport(db.getServerVersion(),8,114711L))
			return true;
		return false;
	}
	
	@Override
	protected void initDialog()
	{
		// The base initialisation runs first, then the general page is filled from the model.
		super.initDialog();
		initGeneralPage();
	}
	
	private void initGeneralPage()
	{
		// In create mode every field keeps its empty initial state.
		if(actionType == 1)
		{
			return;
		}
		nameText.setText(hugeTs.getName());
		nameText.setEditable(false); //不允许在编辑页面中修改表空间名  
		pathTv.setElements(pathList.toArray());
		
		 // 页镜像个数和页镜像复制策略
        if(copyNumText!=null){
        	copyNumText.setEnabled(false);	//不允许在编辑页面中修改页镜像信息
        	copyStrategyCombo.setEnabled(false); //不允许在编辑页面中修改页镜像复制策略信息 
            // A copy count of zero or less leaves the field blank. An empty strategy leaves the
            // combo with no selection.
            if(hugeTs.getCopyNum() > 0)
            	copyNumText.setText(String.valueOf(hugeTs.getCopyNum()));
            if(StringUtil.isNotEmpty(hugeTs.getCopyStrategy())) 
            	copyStrategyCombo.select(getCopyStrategyComboIndex(hugeTs.getCopyStrategy()));
        }
        
	}
	
	/**
	 * Any value other than the two names maps to index 0, the empty entry.
	 */
	private int getCopyStrategyComboIndex(String copyStrategy) {
		if("GREAT".equals(copyStrategy))
			return 1;
		else if("MICRO".equals(copyStrategy))
			return 2;
		return 0;
	}
	
	@Override
	protected void okPressed()
	{
		// checkField has already shown its own error, so returning here just keeps the dialog open
		// for correction.
		if(!checkField(true))
		{
			return;
		}
		// On failure the exception dialog's message depends on create versus modify, and the
		// dialog stays open. Only success reaches super.okPressed and closes it.
		Throwable t = doService();
		if(t!=null)
		{
			if( 1 == actionType)
			{
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.huge_table_space_dialog.error.huge_table_space_create_fail"), t);
			} else
			{
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.huge_table_space_dialog.error.huge_table_space_modify_fail"), t);
			}
			return;
		}
		super.okPressed();
	}
	
	@Override
	protected void service()
	{
		beforeService();
		if( 1 == actionType)
		{
			// The create path stamps the double-quote preference onto the model before the DAO
			// runs; the modify path leaves it untouched.
			hugeTs.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			tsDao.createHugeTableSpace(hugeTs,pathList); 
		} else
		{
			tsDao.modifyHugeTableSpace(hugeTs,pathList); 
		}	
	}
	
	@Override
	protected String buildDDL() 
	{
		// Called without validation so the preview still works for incomplete input, such as an
		// empty name or no paths. The widget values are still copied into hugeTs and pathList.
		checkField(false);
		List<String> sqlList = null;
		
		if(actionType == 1)
		{
			hugeTs.setAddDoubleQuote(ManagerPreference.isAddDoubleQuoteForObjectName());
			sqlList = tsDao.buildHugeTableSpaceCreateDDL(hugeTs,pathList);
		}
		else
		{
			sqlList = tsDao.buildHugeTableSpaceModifyDDL(hugeTs,pathList);
		}
		StringBuilder sql = new StringBuilder();
		for (String str : sqlList)
		{
			// Each statement is followed by two line separators, giving one blank line between
			// statements.
			sql.append(str+StringUtil.LINE_SEPARATOR+StringUtil.LINE_SEPARATOR);
		}	
		return sql.toString();
	}
	
	private boolean checkField(boolean check)
	{
		String val = null;
		val = StringUtil.trimToEmpty(nameText.getText());
		if(check && StringUtil.isEmpty(val))
		{
			SimpleMessageDialog.openError(getShell(),	Messages.getMessage("manager.dialog.huge_table_space_dialog.error.table_space_name_can_not_be_null"));
			return false;
		}
		// The trimmed name is stored even when empty if validation is off.
		hugeTs.setName(val);
		
		// A fresh list is built on every call so that deleted rows drop out and added rows appear.
		pathList = new ArrayList<HugeTableSpacePath>();
		Object[] elements = pathTv.getElements();
		if(check && (elements != null && elements.length == 0))
		{
			SimpleMessageDialog.openError(getShell(),	Messages.getMessage("manager.dialog.huge_table_space_dialog.error.table_space_path_can_not_be_null"));
			selectPage(0);
			addBtn.setFocus();
			return false;
		}
		for (int i = 0; i < elements.length; i++)
		{
			HugeTableSpacePath path = (HugeTableSpacePath) elements[i];
			// Stops at the first path with an empty name, switches to the general page and selects
			// that row so the user can see which one to fix.
			if(check && StringUtil.isEmpty(path.getName()))
			{
				SimpleMessageDialog.openError(getShell(),	Messages.getMessage("manager.dialog.huge_table_space_dialog.error.table_space_path_can_not_be_null"));
				selectPage(0);
				pathTv.selectElements(new Object[]{path});
				return false;
			}
			pathList.add(path);
		}
		
		// 页镜像个数和页镜像复制策略
        if(copyNumText!=null){
            String copyNumStr = StringUtil.trimToEmpty(copyNumText.getText());
            // An empty count leaves the model's previous copy number unchanged. Text that isn't an
            // integer shows the range error and stops.
            if(StringUtil.isNotEmpty(copyNumStr)){
                try{hugeTs.setCopyNum(Integer.parseInt(copyNumStr)); }
                catch(NumberFormatException e){
                	SimpleMessageDialog.openError(getShell(),Messages.getMessage("manager.dialog.error.copyNum_range"));
                	return false;
                }
            }
            
            // The empty first combo entry stores an empty strategy string.
            String copyStrategy = copyStrategyCombo.getText();
            hugeTs.setCopyStrategy(copyStrategy);
        }
		return true;
	}
}
