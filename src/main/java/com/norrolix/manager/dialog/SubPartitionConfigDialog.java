/*
 * Lets the user edit a table's sub-partitions in an SWT dialog and renders the result as a SQL
 * sub-partition clause. The constructor takes the tablespace lists, the table type, an array of
 * sub-partition models and any existing configuration. createDialogArea builds a viewer with add,
 * configure and delete buttons, and one shared listener resets the buttons' enabled state after
 * every action. On OK, checkField takes the viewer's first element as the result and
 * buildSubPartitionSql renders its children, with getPartitionStorageSql supplying each child's
 * storage text. Callers read getSubPartitions and getPartitionStr after the dialog closes.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.SubPartition;
import com.norrolix.manager.model.TableSpace;

import java.util.List;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * 子分区配置对话框
 * 
 */
public class SubPartitionConfigDialog extends AbstractDialog {
	
	/**
	 * Holds both input and output: the constructor stores an existing configuration here, and
	 * checkField replaces it with the viewer's first element when OK is pressed.
	 */
	private SubPartition subPartitions;
	
	/**
	 * Stays null until OK is pressed while the viewer holds at least one element, and becomes ""
	 * when that element has no children.
	 */
	private String partitionStr;
	
	private int tableType; // 堆表为 5
	
	private SubPartitionConfigViewer subTableViewer;
	
	/**
	 * Kept as a field so the add, configure and delete handlers can re-run it to refresh the
	 * buttons' enabled state.
	 */
	private SelectionListener subTvListener;
	
	private List<TableSpace> tsList;
	private List<HugeTableSpace> htsList;
	
	/**
	 * Element 0 supplies the column string, type and symbol for this dialog's viewer; the
	 * configure button passes elements 1 onward to the viewer.
	 */
	private SubPartition[] subModels; // 子分区MODEL

	
	/**
	 * 分区类型常量及其界面显示名称
	 */
	public final static int RANGE = 1;
	
	public final static int HASH = 2;
	
	public final static int LIST = 3;
	
	/**
	 * Order matches the constants above, so a type value minus one indexes its display name, e.g.
	 * HASH (2) maps to index 1.
	 */
	public final static String [] PARTITIONTYPE_NAMES = {
		Messages.getMessage("manager.dialog.table_dialog.partitiontype_range"),
		Messages.getMessage("manager.dialog.table_dialog.partitiontype_hash"),
		Messages.getMessage("manager.dialog.table_dialog.partitiontype_list")
	};

	
	public SubPartitionConfigDialog(Shell parent,int tableType,
				List<TableSpace> tsList,List<HugeTableSpace> htsList,
				SubPartition[] subModel,SubPartition subPartition) {
		super(parent);
		this.tsList = tsList;		
		this.htsList = htsList;
		this.tableType = tableType;
		this.subModels = subModel;
		this.subPartitions = subPartition;
		
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("manager.dialog.table_dialog.subpartition.subcfgdialog_title"));
		// The size must be set before locateShell, because that method centres the shell using
		// shell.getSize().
		newShell.setSize(600, 300);
		locateShell(newShell, 10, 10);
	}
	
	
	/**
	 * Uses the JFace Window bounds constraint to keep the shell within the display, and calls
	 * setBounds only when the constrained bounds differ from the current ones.
	 */
	protected void constrainShellSize() {
        final Rectangle bounds = getShell().getBounds();
        final Rectangle constrained = getConstrainedShellBounds(bounds);
        if (!bounds.equals(constrained)) {
                getShell().setBounds(constrained);
        }
	} 
	
	/**
	 * Centres the shell on its parent, or on the primary monitor's client area when there is no
	 * parent, then shifts it by xSize and ySize. Example: a 600x300 shell whose parent is centred
	 * at (500,400), with offsets 10 and 10, lands at x = 500 - 300 + 10 = 210 and y = 400 - 150 +
	 * 10 = 260.
	 */
	private void locateShell(Shell shell, int xSize, int ySize)
	{
		Composite parent = shell.getParent();
		// 如果是字分区面板 父有可能为空；
		Monitor monitor = shell.getDisplay().getPrimaryMonitor();
		if (parent != null)
		{
			monitor = parent.getMonitor();
		}
		
		Rectangle monitorBounds = monitor.getClientArea();
		Point centerPoint;
		if (parent != null)
		{
			centerPoint = Geometry.centerPoint(parent.getBounds());
		}
		else
		{
			centerPoint = Geometry.centerPoint(monitorBounds);
		}
		Point initialSize = shell.getSize();
		int x = centerPoint.x - (initialSize.x / 2) + xSize;
		int y = centerPoint.y - (initialSize.y / 2) + ySize;
		shell.setLocation(x, y);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		GridLayout gl = new GridLayout(3, false);
		gl.marginTop=8;
		gl.marginBottom=6; 
		gl.marginLeft= 3;
		gl.marginRight=3;
		gl.verticalSpacing = 15;
		comp.setLayout(gl);
		SashForm sashForm = new SashForm(comp, SWT.VERTICAL | SWT.FLAT);
		GridData gd = new GridData(GridData.FILL_BOTH);
		sashForm.setLayoutData(gd);
		
		final Group group1 = new Group(sashForm,SWT.SHADOW_IN);
		group1.setText(Messages.getMessage("manager.dialog.table_dialog.subpartition"));
		gl = new GridLayout(3,false);
		gl.marginWidth = 3;
		gl.marginHeight = 3; 
		gl.marginBottom = 0;
		gl.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gl.verticalSpacing = GUIConstant.VERTICAL_SPACING;
		group1.setLayout(gl);
		
		subTableViewer = new SubPartitionConfigViewer(group1, tsList,htsList,
                tableType, subModels[0].getColumnStr(), subModels[0].getType());
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		subTableViewer.getTable().setLayoutData(gd);
		
		// The existing configuration is reused only when its symbol matches the first model's
		// symbol; otherwise the viewer starts from a null element.
		if(subPartitions != null && subPartitions.getSymbol().equals(subModels[0].getSymbol())){
			subTableViewer.addGroupElement(subPartitions); // 添加特定的对象
		}else{
			subTableViewer.addGroupElement(null); // 添加select对象
		}
		final Composite btnComp = new Composite(group1, SWT.NONE);
		btnComp.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false, 3,1));
		gl = new GridLayout(3,false);
		gl.marginTop=0;
		gl.marginBottom=0; 
		gl.marginWidth= 0;
		gl.marginHeight=0;
		btnComp.setLayout(gl);
		
		final Button addBtn = new Button(btnComp,SWT.PUSH);
		gd = new GridData();
		gd.widthHint = GUIConstant.BUTTON_MIN_WIDTH;
		addBtn.setLayoutData(gd);
		addBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_add"));
		final Button subCfgItemBtn = new Button(btnComp, SWT.PUSH);
		GridData gridData = new GridData();
		subCfgItemBtn.setLayoutData(gridData);
		subCfgItemBtn.setText(Messages
				.getMessage("manager.dialog.table_dialog.subpartition.btn_cfg_subdescribe"));
		final Button deleteBtn = new Button(btnComp,SWT.PUSH);
		deleteBtn.setLayoutData(gd);
		deleteBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_del"));
		
		// One listener serves as both viewer selection handler and refresh routine. Add stays
		// enabled; delete needs a selection; configure needs a selection whose first element is
		// not already a sub element.
		subTvListener = new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				Object[] selElements = subTableViewer.getSelectionElements();
				if(selElements == null || selElements.length == 0)
				{
					addBtn.setEnabled(true);
					subCfgItemBtn.setEnabled(false);
					deleteBtn.setEnabled(false);
				}else{
					addBtn.setEnabled(true);
					if(((SubPartition)selElements[0]).isSub())
					{
						subCfgItemBtn.setEnabled(false);
					}else{
						subCfgItemBtn.setEnabled(true);
					}
					deleteBtn.setEnabled(true);
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {}	
		};
		subTableViewer.addSelectionListener(subTvListener);
		// Runs once with a null event to set the initial button states, which works because the
		// handler never reads the event.
		subTvListener.widgetSelected(null);
		
		addBtn.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Adding is blocked while any selected element has an empty expression or name:
				// the first such element is selected and an error is shown before anything is
				// added.
				Object[] os = subTableViewer.getSelectionElements();
				for(Object obj : os){
					SubPartition model = (SubPartition)obj;
					if(StringUtil.isEmpty(model.getExp()) || StringUtil.isEmpty(model
							.getName())){
						subTableViewer.selectElement(model);
						SimpleMessageDialog.openError(
								getShell(),	Messages.getMessage(
								"manager.dialog.table_dialog.error_nameandexp_empty"));
						return ;
					}
				}
				subTableViewer.addElement(null);
				subTvListener.widgetSelected(null);
			}
		});
		
		// listener for add sub select button
		subCfgItemBtn.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Holds every model except the first. With a single model the array is empty, so
				// the check below reports that no deeper level exists.
				SubPartition[] subModel = new SubPartition[subModels.length - 1]; // 弹出第一个
				if(subModel == null || subModel.length <= 0){
					SimpleMessageDialog.openError(
							getShell(),Messages.getMessage(
							"manager.dialog.table_dialog.subpartition." +
							"subconfig_error_no_submodel"));
					return ;
				}
				
				System.arraycopy(subModels, 1, subModel, 0, subModels.length - 1);
				
				Object[] os = subTableViewer.getSelectionElements();
				// Only the first selected element gets the new sub elements; with nothing
				// selected, only the button states are refreshed.
				if(os.length != 0){
					subTableViewer.addSubElement((SubPartition)os[0],subModel);
				}
				subTvListener.widgetSelected(null);
			} 
		});
		
		deleteBtn.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				// Each change to the viewer is followed by re-running the listener so the buttons
				// match the new selection.
				subTableViewer.deleteElement();
				subTvListener.widgetSelected(null);
			}
		});
		
		return comp;
	}


	@Override
	protected void afterCreate() {
		super.afterCreate();
	}
	
	
	@Override
	protected void okPressed() {
		if( checkField()){
			super.okPressed();	
		}
	}
	
	
	/**
	 * 检查各字段及子分区有效性
	 * 
	 * @return 是否通过检查
	 */
	private boolean checkField()
	{
		// Both branches return true, so OK always closes the dialog. Only the viewer's first
		// element is kept as the result; with an empty viewer, partitionStr and subPartitions keep
		// their earlier values.
		if(subTableViewer != null && subTableViewer.getElementCount() != 0){

			SubPartition models = (SubPartition)subTableViewer.getElement(0);         
			this.subPartitions = models;
			partitionStr = buildSubPartitionSql(tableType, models);

	        return true;
		}
		return true;
	}
	
	/**
	 * 格式化分区语句
	 * 
	 * @param tableType 表类型:与堆表和非堆表相关
	 * @param model 配置数据以及结构
	 * @return 分区语句
	 */
	public String buildSubPartitionSql(int tableType, SubPartition model)
	{
		// Renders only the model's children, never the model itself, so a null model or one
		// without children yields "".
		String subSql = "";
		StringBuilder sql = new StringBuilder();
		if(model == null || !model.hasChildren())
			return "";
		int partitionType = model.getType();
		Object[] models = model.getChildren();
		if(models.length == 0)
			return "";
		// Example: a RANGE model with children p1 (LESS, 10) and p2 (LESS, 20), on a heap table
		// with no section, no file size and the default tablespace, gives "(", then ' subpartition
		// "p1" values less than(10),', then ' subpartition "p2" values less than(20)', then ")",
		// with a line separator after each of the first three.
		sql.append("(");
		sql.append(StringUtil.LINE_SEPARATOR);
		// Any other type gives an empty string.
		switch(partitionType)
		{
			case SubPartition.TYPE_RANGE: // RANGE类型
				for(int i=0; i<models.length; i++)
				{
					SubPartition partition = (SubPartition)models[i];

					// The "subpartition" keyword is written for every entry, as in HASH and LIST.
					sql.append(" subpartition ");

					// Names are wrapped in double quotes after processDoubleQuoteOfName, so names
					// with mixed case or special characters stay intact.
					sql.append(new StringBuilder().append('"').append(
							SQLUtil.processDoubleQuoteOfName(partition.getName()))
                            .append('"').toString());

					// Any border type other than LESS produces the "equ or less than" form.
					if(partition.getBorderType()==SubPartition.LESS){
						sql.append(" values less than");
					}else{
						sql.append(" values equ or less than");
					}

					sql.append("(");
					sql.append(partition.getExp());
					sql.append(")");

					String storageSql = getPartitionStorageSql(tableType, partition);
					if(StringUtil.isNotEmpty(storageSql))
					{
						sql.append(" storage(");
						sql.append(storageSql);
						sql.append(")");
					}

					// Each child's prepared nested clause, if any, goes on its own line after that
					// child's definition.
					subSql = partition.getSubStr();
					if(StringUtil.isNotEmpty(subSql))
					{
						sql.append(StringUtil.LINE_SEPARATOR);
						sql.append(subSql);
					}

					// Every entry except the last gets a comma, so the list ends cleanly before
					// the closing parenthesis.
					if(i != models.length -1)
						sql.append(",");

					sql.append(StringUtil.LINE_SEPARATOR);

				}
				sql.append(")");
				break;
			// HASH entries carry no values clause: only the name, optional storage and nested
			// clause.
			case SubPartition.TYPE_HASH:	// HASH类型
				for(int i=0; i<models.length; i++)
				{
					SubPartition partition = (SubPartition)models[i];
					sql.append(" subpartition ");
					sql.append(new StringBuilder().append('"').append(SQLUtil
                            .processDoubleQuoteOfName(partition.getName())).append('"')
                            .toString());
					
					String storageSql = getPartitionStorageSql(tableType, partition);
					if(StringUtil.isNotEmpty(storageSql))
					{
						sql.append(" storage(");
						sql.append(storageSql);
						sql.append(")");
					}

					subSql = partition.getSubStr();
					if(StringUtil.isNotEmpty(subSql))
					{
						sql.append(StringUtil.LINE_SEPARATOR);
						sql.append(subSql);
					}
					
					if(i != models.length -1)
						sql.append(",");

					sql.append(StringUtil.LINE_SEPARATOR);
				}
				sql.append(")");
				break;
			// LIST entries use "values(exp)" and pass the expression through unchanged, so it must
			// already be valid SQL.
			case SubPartition.TYPE_LIST: // LIST类型
				for(int i=0; i<models.length; i++)
				{
					SubPartition partition = (SubPartition)models[i];
					sql.append(" subpartition ");
					sql.append(new StringBuilder().append('"').append(SQLUtil
                            .processDoubleQuoteOfName(partition.getName())).append('"')
                            .toString());
					sql.append(" values");
					sql.append("(");
					sql.append(partition.getExp());
					sql.append(")");
					
					String storageSql = getPartitionStorageSql(tableType, partition); 
					if(StringUtil.isNotEmpty(storageSql))
					{
						sql.append(" storage(");
						sql.append(storageSql);
						sql.append(")");
					}
					
					subSql = partition.getSubStr();
					if(StringUtil.isNotEmpty(subSql))
					{
						sql.append(StringUtil.LINE_SEPARATOR);
						sql.append(subSql);
					}
					
					// 过掉最后一个,号
					if(i != models.length -1)
						sql.append(",");

					sql.append(StringUtil.LINE_SEPARATOR);
				}
				sql.append(")");
				break;
			default:
				return "";
		}
		return sql.toString();
	}
	
	
	/**
	 * 格式化分区表空间
	 */
	private String getPartitionStorageSql(int tableType, SubPartition partition)
	{
		// Returns only the inner text; the caller wraps it in "storage(...)" and skips it when
		// empty.
		StringBuilder sql = new StringBuilder();
		
		// 堆表
		if(tableType == 5){
			// For heap tables each part is optional and joined with ", ". Example: section "4",
			// empty file size and tablespace TS1 give 'section(4), on "TS1"'. With everything
			// empty and the default tablespace the result is "", so no storage clause is written.
			if(StringUtil.isNotEmpty(partition.getSection()))
				sql.append(new StringBuilder().append("section(")
                        .append(partition.getSection()).append(")").toString());
			
			if(StringUtil.isNotEmpty(partition.getFileSize()))
			{
				if(sql.length() > 0)
					sql.append(", ");
			
				sql.append(new StringBuilder().append("filesize(")
                        .append(partition.getFileSize()).append(")").toString());
			}
			
			if(!StringUtil.equals("<--DEFAULT-->", partition
					.getTableSpace()))
			{
				if(sql.length() > 0)
					sql.append(", ");
			
				sql.append(new StringBuilder().append("on \"")
                        .append(SQLUtil
						.processDoubleQuoteOfName(partition.getTableSpace()))
                        .append("\"").toString());
			}
			
		}else{ //非堆表
			// For other tables the four extent and fill values are always written, so the storage
			// clause is never empty. Example: 1, 1, 1 and 0 give "initial 1, next 1, minextents 1,
			// fillfactor 0".
			sql.append(new StringBuilder().append("initial ")
                    .append(partition.getInitExtents()).toString());
			
			sql.append(new StringBuilder().append(", next ")
                    .append(partition.getNextExtents()).toString());
			
			sql.append(new StringBuilder().append(", minextents ")
                    .append(partition.getMinExtents()).toString());

			sql.append(new StringBuilder().append(", fillfactor ")
                    .append(partition.getFillFactor()).toString());
			
			// The tablespace is added only when it is not the "<--DEFAULT-->" marker. The leading
			// comma is safe here because the text before it is never empty.
			if(!StringUtil.equals("<--DEFAULT-->", 
					partition.getTableSpace()))
				sql.append(new StringBuilder().append(", on \"")
                        .append(SQLUtil.processDoubleQuoteOfName(partition.
                        getTableSpace())).append("\"")
                        .toString());
		}
		return sql.toString();
	}
	
	public SubPartition getSubPartitions() {
		return subPartitions;
	}
	public void setSubPartitions(SubPartition subPartitions) {
		this.subPartitions = subPartitions;
	}
	public String getPartitionStr() {
		return partitionStr;
	}
	public void setPartitionStr(String partitionStr) {
		this.partitionStr = partitionStr;
	}
}
