package com.norrolix.manager.dialog.table;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Table;
import java.util.List;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 创建、修改表对话框
 */
public class TableDialog extends DialogEditorAdapter { 

	private Label tableTypeLabel;               // 表类型：普通表、临时表、HUGE表
	private Button normalTableButton;           // 普通表
	private Button tempTableButton;             // 临时表
	private Button hugeTableButton;             // HUGE表
	private Label clusterKeyLabel;              // 是否簇
	private Combo clusterKeyCombo;              // 是否簇
	private Label commitOptionLabel;            // 提交外操作
	private Combo commitOptionCombo;            // 提交外操作
	private Label errorOptionLabel;             // 错误外操作 
	private Combo errorOptionCombo;             // 错误外操作
	private Label rowMoveOptionLabel;           // 支持行移动 
	private Combo rowMoveOptionCombo;           // 支持行移动
	private Label logOptionLabel;               // 日志级别
	private Combo logOptionCombo;               // 日志级别
	private Label distributeLabel;              // 分布字段
	private Combo distributeCombo;
	private Label distributeColumnLabel;        // 分布字段
	private Text distributeColumnText;
	private DistributeTableViewer distributeRangeTv;
	private DistributeTableViewer distributeListTv;
		
	private boolean parallelSupport; // 是否支持并行选项
	private Label parallelLabel; // 并行选项
	private Combo parallelCombo;
	private Label parallelDegreeLabel; // 并行度
	private NumberTextViewer parallelTextViewer;

	/* 对象存储 */
	private NumberTextViewer initExtentsTextViewer; // 初始簇个数
	private NumberTextViewer nextExtentsTextViewer; // 簇个数递增量
	private NumberTextViewer minExtentsTextViewer; // 最小簇个数
	private NumberTextViewer fillFactorTextViewer; // 填充因子
	private Combo branchCombo; // 分支表
	private Combo spaceLimitCombo; // 空间限额
	private Combo compressColumnCombo; //字段压缩
	private Combo longRowCombo; // 长变长段存储
	private Button hugeWithDeltaButton;//是否开启delta存储
	
	/*HUGE表存储属性*/
	private NumberTextViewer sectionTextViewer;// 段大小
	private Label sectionInfoLabel;// 段大小信息
	private NumberTextViewer fileSizeTextViewer;// 文件大小限制
	private Text unStateColumnText; // 无状态字段
	private Button unStateColumnBtn; // 无状态字段选择按钮

	/* 计数字段（直接指定） */
	private Combo counterCombo;

	/* 对象日志空间 */
	private Combo segmentCombo;
	private boolean segmentSupport; // 是否支持对象日志
	
	private Button addLogicLogButton;
	
	/* 对话框数据 */
	private int tableType = 1; // 表类型（普通表、临时表、huge表）
	private Table table;
	
	/**
	 * 添加表选项页面
	 */
	private void addTableOptionPage(){
		// The page layout has 5 columns; full-width rows span 4 columns after their label.
		Composite comp = newPage(Messages.getMessage("manager.dialog.table_dialog.page_tableoption"));
		
		GridLayout gl = (GridLayout) comp.getLayout();
		gl.verticalSpacing = 10;
		gl.numColumns = 5;
		gl.makeColumnsEqualWidth = false;
				
		// actionType 1 builds the creation layout; the table type, the options that depend on it
		// and distribution are only offered when a table is created.
		if (actionType == 1) {
		
			tableTypeLabel = new Label(comp, SWT.NONE);
			tableTypeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_typetype"));
		
			// 表类型（普通表、临时表、huge表）
			Composite tableTypeComp = new Composite(comp, SWT.NONE);
	
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 4;
			tableTypeComp.setLayoutData(gd);
	
			gl = new GridLayout();
			gl.numColumns = 3;
			tableTypeComp.setLayout(gl);
			normalTableButton = new Button(tableTypeComp, SWT.RADIO);
			normalTableButton.setText(Messages.getMessage("manager.dialog.table_dialog.button_normal"));
			// Normal is the starting type, matching the initial tableType of 1, so the controls
			// built later start in the normal-table state.
			normalTableButton.setSelection(true);
			tempTableButton = new Button(tableTypeComp, SWT.RADIO);
			tempTableButton.setText(Messages.getMessage("manager.dialog.table_dialog.button_temp"));
			hugeTableButton = new Button(tableTypeComp, SWT.RADIO);
			hugeTableButton.setText(Messages.getMessage("manager.dialog.table_dialog.button_huge"));
					
			clusterKeyLabel = new Label(comp, SWT.NONE);
			clusterKeyLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_clusterkey"));
			clusterKeyCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			clusterKeyCombo.setItems(StringUtil.strYN);
			clusterKeyCombo.select(1);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 4;
			clusterKeyCombo.setLayoutData(gd);
			
			commitOptionLabel = new Label(comp, SWT.NONE);
			commitOptionLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_commitoption"));
			commitOptionCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			commitOptionCombo.setItems(new String[] { "<--DEFAULT-->",
					Messages.getMessage("manager.dialog.table_dialog.combo_commitoption_delrow"),
					Messages.getMessage("manager.dialog.table_dialog.combo_commitoption_reserverow") });
			commitOptionCombo.select(0);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 4;
			commitOptionCombo.setLayoutData(gd);
			// The commit option applies only to temporary tables, so it starts disabled while
			// Normal is selected.
			commitOptionCombo.setEnabled(false);
			
			logOptionLabel = new Label(comp, SWT.NONE);
			logOptionLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_logoption"));
			logOptionCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			logOptionCombo.setItems(new String[] { "<--DEFAULT-->",
					Messages.getMessage("manager.dialog.table_dialog.combo_logoption_norecord"),
					Messages.getMessage("manager.dialog.table_dialog.combo_logoption_recordlast"),
					Messages.getMessage("manager.dialog.table_dialog.combo_logoption_recordall") });
			logOptionCombo.select(0);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 4;
			logOptionCombo.setLayoutData(gd);
			// The log option applies only to HUGE tables and starts disabled.
			logOptionCombo.setEnabled(false);
			
			errorOptionLabel = new Label(comp, SWT.NONE);
			errorOptionLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_erroroption"));
			errorOptionCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			errorOptionCombo.setItems(new String[] { "<--DEFAULT-->",
					Messages.getMessage("manager.dialog.table_dialog.combo_erroroption_errordel"),
					Messages.getMessage("manager.dialog.table_dialog.combo_erroroption_errorprevent") });
			errorOptionCombo.select(0);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 4;
			errorOptionCombo.setLayoutData(gd);
			
			rowMoveOptionLabel = new Label(comp, SWT.NONE);
			rowMoveOptionLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_rowmoveoption"));
			rowMoveOptionCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			rowMoveOptionCombo.setItems(new String[] { "<--DEFAULT-->",
					Messages.getMessage("manager.dialog.table_dialog.combo_rowmoveoption_enable"),
					Messages.getMessage("manager.dialog.table_dialog.combo_rowmoveoption_disable") });
			rowMoveOptionCombo.select(0);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			gd.horizontalSpan = 4;
			rowMoveOptionCombo.setLayoutData(gd);

		}

		/* 并行选项 */
		if (parallelSupport) {
			parallelLabel = new Label(comp, SWT.NONE);
			parallelLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_paralleloption"));
			parallelCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			parallelCombo.setItems(new String[] {
					Messages.getMessage("manager.dialog.table_dialog.combo_paralleloption_no"),
					Messages.getMessage("manager.dialog.table_dialog.combo_paralleloption_auto"),
					Messages.getMessage("manager.dialog.table_dialog.combo_paralleloption_manual") });
			if (actionType == 1) {
				// The default entry is inserted at index 0 only on creation, which shifts the
				// other three items down by one; the switch in the listener relies on this count.
				parallelCombo.add("<--DEFAULT-->", 0);
			}
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			parallelCombo.setLayoutData(gd);
			parallelCombo.select(0);
			parallelCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The degree is read from the table each time an item is selected, so the
					// field always shows the stored value rather than the last text typed.
					String degree = table.getParallelDegree();
					// 无默认项时下标偏移一位，使各选项对应的分支保持一致
					switch (parallelCombo.getSelectionIndex() + 4 - parallelCombo.getItemCount()) {
					case 0: // 默认属性
						parallelTextViewer.getControl().setText("");
						parallelTextViewer.getControl().setEnabled(false);
						break;
					case 1: // 无并行
						parallelTextViewer.getControl().setText("1");
						parallelTextViewer.getControl().setEnabled(false);
						break;
					case 2: // 自动指定
						parallelTextViewer.getControl().setText("");
						parallelTextViewer.getControl().setEnabled(false);
						break;
					case 3: // 手动指定
						// Manual mode reuses the table's stored degree when it has one and
						// otherwise starts from 1; the field is enabled only in this branch.
						parallelTextViewer.getControl().setText((degree != null && !degree.isEmpty()) ? table.getParallelDegree() : "1");
						parallelTextViewer.getControl().setEnabled(true);
						break;
					}
				}
			});
			parallelDegreeLabel = new Label(comp, SWT.NONE);
			parallelDegreeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_paralleldegree"));
			parallelTextViewer = new NumberTextViewer(comp, SWT.BORDER);
			// The degree field starts disabled because the first item is never manual; only case 3
			// enables it.
			parallelTextViewer.getControl().setEnabled(false);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			parallelTextViewer.getControl().setLayoutData(gd);
			Label parallelInfoLabel = new Label(comp, SWT.NONE);
			// The shown range is a hint only; no bound is checked here.
			parallelInfoLabel.setText("(1~128)");
		}
		
		if(actionType == 1){
			/* 分布字段 */
			distributeLabel = new Label(comp, SWT.NONE);
			distributeLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_distribute"));
			distributeCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY);
			distributeCombo.setItems(new String[] { "<--DEFAULT-->",
					Messages.getMessage("manager.dialog.table_dialog.combo_distribute_default"),
					Messages.getMessage("manager.dialog.table_dialog.combo_distribute_full"),
					Messages.getMessage("manager.dialog.table_dialog.combo_distribute_random"),
					Messages.getMessage("manager.dialog.table_dialog.combo_distribute_specifyhashcolumn"),
					Messages.getMessage("manager.dialog.table_dialog.combo_distribute_specifyrangecolumn"),
					Messages.getMessage("manager.dialog.table_dialog.combo_distribute_specifylistcolumn")});
			distributeCombo.select(0);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			distributeCombo.setLayoutData(gd);
			
			distributeColumnLabel = new Label(comp, SWT.RIGHT);
			distributeColumnLabel.setText(Messages.getMessage("manager.dialog.table_dialog.label_distributecolumn"));
			distributeColumnText = new Text(comp, SWT.BORDER);
			// The column text is filled only by the choose button, never typed.
			distributeColumnText.setEditable(false);
			gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			distributeColumnText.setLayoutData(gd);
			Button colBtn = addColumnChooseButton(comp, distributeColumnText, null, false, true);
			// The choose button starts disabled because the default distribution takes no columns.
			colBtn.setEnabled(false);
			
			final Composite distributeComp = new Composite(comp, SWT.NONE);
			gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			gd.horizontalSpan = 5;
			distributeComp.setLayoutData(gd);
			final StackLayout distributeStackLayout = new StackLayout();
			distributeComp.setLayout(distributeStackLayout);
			final Composite distributeEmptyComp = new Composite(distributeComp,SWT.SHADOW_IN);
			final Composite distributeRangeComp = new Composite(distributeComp,SWT.SHADOW_IN);
			gl = new GridLayout(3, false);
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			distributeRangeComp.setLayout(gl);
			distributeRangeTv = new DistributeTableViewer(distributeRangeComp,1);
			gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
			distributeRangeTv.getTable().setLayoutData(gd);
			Label distributeRangeLabel0 = new Label(distributeRangeComp,SWT.SHADOW_IN);
			distributeRangeLabel0.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
			Button distributeRangeAddBtn = new Button(distributeRangeComp,SWT.NONE);
			distributeRangeAddBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_distributeRangeAdd"));
			Button distributeRangeDelBtn = new Button(distributeRangeComp,SWT.NONE);
			distributeRangeDelBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_distributeRangedel"));
			
			final Composite distributeListComp = new Composite(distributeComp,SWT.SHADOW_IN);
			gl = new GridLayout(3, false);
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			distributeListComp.setLayout(gl);
			distributeListTv = new DistributeTableViewer(distributeListComp,2);
			gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
			distributeListTv.getTable().setLayoutData(gd);
			Label distributeListLabel0 = new Label(distributeListComp,SWT.SHADOW_IN);
			distributeListLabel0.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false));
			Button distributeListAddBtn = new Button(distributeListComp,SWT.NONE);
			distributeListAddBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_distributeListAdd"));
			Button distributeListDelBtn = new Button(distributeListComp,SWT.NONE);
			distributeListDelBtn.setText(Messages.getMessage("manager.dialog.table_dialog.button_distributeListdel"));
			
			// The empty page is shown first, matching the default distribution choice.
			distributeStackLayout.topControl = distributeEmptyComp;
			distributeComp.layout();
			
			// The three radio listeners each set the full state of every dependent control, so
			// switching in any order leaves no control enabled from the previous type. They
			// reference controls from other pages, so those pages must already exist before any
			// type is selected.
			normalTableButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// A radio fires selection both when it is chosen and when it is cleared;
					// acting only when selected keeps the handler from running twice per switch.
					if (normalTableButton.getSelection()) {
						commitOptionCombo.setEnabled(false);
						commitOptionCombo.select(0);
						logOptionCombo.setEnabled(false);
						logOptionCombo.select(0);
						errorOptionCombo.setEnabled(true);
						rowMoveOptionCombo.setEnabled(true);
						distributeCombo.setEnabled(true);
						
						// Normal and temporary tables share one tablespace list; only a HUGE table
						// passes true.
						resetTableSpaceCombo(false);
	
						initExtentsTextViewer.getControl().setEnabled(true);
						nextExtentsTextViewer.getControl().setEnabled(true);
						minExtentsTextViewer.getControl().setEnabled(true);
						fillFactorTextViewer.getControl().setEnabled(true);
	
						sectionTextViewer.getControl().setEnabled(false);
						fileSizeTextViewer.getControl().setEnabled(false);
						unStateColumnText.setEnabled(false);
						unStateColumnBtn.setEnabled(false);
						
						counterCombo.setEnabled(true);
						// Firing Selection with no event lets each dependent combo rerun its own
						// listener so the controls tied to it follow the new enabled state; the
						// same pattern repeats in the other type handlers.
						counterCombo.notifyListeners(SWT.Selection, null);
	
						if (segmentSupport) {
							segmentCombo.setEnabled(true);
							segmentCombo.notifyListeners(SWT.Selection, null);
						}
						branchCombo.setEnabled(true);
						branchCombo.notifyListeners(SWT.Selection, null);
						spaceLimitCombo.setEnabled(true);
						spaceLimitCombo.notifyListeners(SWT.Selection, null);
						compressColumnCombo.setEnabled(true);
						compressColumnCombo.notifyListeners(SWT.Selection, null);
						hugeWithDeltaButton.setEnabled(false);
	
						longRowCombo.setEnabled(true);
						// This button may not exist, so it is checked for null before use.
						if(addLogicLogButton != null){
							addLogicLogButton.setEnabled(true);
						}
						resetPartitionPage(1);
						// tableType records the chosen kind as 1 (normal), 2 (temporary) or 5
						// (HUGE), the same code passed to resetPartitionPage.
						tableType = 1;
					}
				}
			});
	
			tempTableButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (tempTableButton.getSelection()) {
						commitOptionCombo.setEnabled(true);
						logOptionCombo.setEnabled(false);
						logOptionCombo.select(0);
						errorOptionCombo.setEnabled(true);
						rowMoveOptionCombo.setEnabled(true);
						distributeCombo.setEnabled(true);
	
						resetTableSpaceCombo(false);
	
						initExtentsTextViewer.getControl().setEnabled(true);
						nextExtentsTextViewer.getControl().setEnabled(true);
						minExtentsTextViewer.getControl().setEnabled(true);
						fillFactorTextViewer.getControl().setEnabled(true);
	
						sectionTextViewer.getControl().setEnabled(false);
						fileSizeTextViewer.getControl().setEnabled(false);
						unStateColumnText.setEnabled(false);
						unStateColumnBtn.setEnabled(false);
	
						// Temporary tables allow no counter setting, so it is reset to the first
						// item and disabled.
						counterCombo.setEnabled(false);
						counterCombo.select(0);
						counterCombo.notifyListeners(SWT.Selection, null);
	
						if (segmentSupport) {
							segmentCombo.setEnabled(false);
							segmentCombo.select(0);
							segmentCombo.notifyListeners(SWT.Selection, null);
						}
						branchCombo.setEnabled(true);
						branchCombo.notifyListeners(SWT.Selection, null);
						spaceLimitCombo.setEnabled(true);
						spaceLimitCombo.notifyListeners(SWT.Selection, null);
						compressColumnCombo.setEnabled(true);
						compressColumnCombo.notifyListeners(SWT.Selection, null);
						hugeWithDeltaButton.setEnabled(false);
	
						// Long-row storage does not apply to temporary tables; it is reset to the
						// first item and disabled.
						longRowCombo.setEnabled(false);
						longRowCombo.select(0);
						
						if(addLogicLogButton != null){
							addLogicLogButton.setEnabled(true);
						}
						resetPartitionPage(2);
						tableType = 2;
					}
				}
			});
	
			hugeTableButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (hugeTableButton.getSelection()) {
						commitOptionCombo.setEnabled(false);
						commitOptionCombo.select(0);
						logOptionCombo.setEnabled(true);
						errorOptionCombo.setEnabled(false);
						errorOptionCombo.select(0);
						rowMoveOptionCombo.setEnabled(false);
						rowMoveOptionCombo.select(0);
						distributeCombo.setEnabled(true);
						
	
						resetTableSpaceCombo(true);
	
						initExtentsTextViewer.getControl().setEnabled(false);
						nextExtentsTextViewer.getControl().setEnabled(false);
						minExtentsTextViewer.getControl().setEnabled(false);
						fillFactorTextViewer.getControl().setEnabled(false);
	
						sectionTextViewer.getControl().setEnabled(true);
						// The segment-size row is laid out again once it is enabled so its info
						// label is sized to fit its text.
						sectionInfoLabel.getParent().layout();
						fileSizeTextViewer.getControl().setEnabled(true);
						unStateColumnText.setEnabled(true);
						unStateColumnBtn.setEnabled(true);
	
						counterCombo.setEnabled(false);
						counterCombo.select(0);
						counterCombo.notifyListeners(SWT.Selection, null);
	
						if (segmentSupport) {
							segmentCombo.setEnabled(false);
							segmentCombo.select(0);
							segmentCombo.notifyListeners(SWT.Selection, null);
						}
	
						branchCombo.setEnabled(false);
						branchCombo.select(0);
						branchCombo.notifyListeners(SWT.Selection, null);
						spaceLimitCombo.setEnabled(false);
						spaceLimitCombo.select(0);
						spaceLimitCombo.notifyListeners(SWT.Selection, null);
						compressColumnCombo.setEnabled(true);
						compressColumnCombo.notifyListeners(SWT.Selection, null);
						hugeWithDeltaButton.setEnabled(true);
						// Delta storage is switched on by default every time HUGE is chosen, and
						// only HUGE lets the user change it.
						hugeWithDeltaButton.setSelection(true);
	
						longRowCombo.setEnabled(false);
						longRowCombo.select(0);
						
						if(addLogicLogButton != null){
							addLogicLogButton.setEnabled(false);
						}
						resetPartitionPage(5);
						tableType = 5;
					}
				}
			});
			
			distributeCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int selectIndex = distributeCombo.getSelectionIndex();
					// Indexes 0 to 3 (default, the two built-in modes and random) take no column
					// list, so the chosen columns are cleared and the choose button is disabled;
					// indexes 4 to 6 need columns.
					if(selectIndex <= 3){
						distributeColumnText.setText("");
						colBtn.setEnabled(false);
					}else{
						colBtn.setEnabled(true);
					}
					
					// Only range (5) and list (6) distribution need value tables; every other
					// choice shows the empty page so the stack never keeps a stale table visible.
					if(selectIndex == 5){
						distributeStackLayout.topControl = distributeRangeComp;
						distributeComp.layout();
					}else if(selectIndex == 6){
						distributeStackLayout.topControl = distributeListComp;
						distributeComp.layout();
					}else{
						distributeStackLayout.topControl = distributeEmptyComp;
						distributeComp.layout();
					}
				}
			});
			
			distributeRangeAddBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					@SuppressWarnings("unchecked")
					List<String> columnList = (List<String>)distributeColumnText.getData();
					if(columnList != null && columnList.size() > 0){
						// The row's width is taken from the columns chosen when Add is pressed, so
						// changing the columns afterwards does not resize existing rows.
						distributeRangeTv.addElement(columnList.size());
					}else{
						distributeRangeTv.addElement(0);
					}
				}
			});
			
			distributeRangeDelBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					distributeRangeTv.deleteElement();
				}
			});
					
			distributeListAddBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					@SuppressWarnings("unchecked")
					List<String> columnList = (List<String>)distributeColumnText.getData();
					if(columnList != null && columnList.size() > 0){
						distributeListTv.addElement(columnList.size());
					}else{
						distributeListTv.addElement(0);
					}
				}
			});
			
			distributeListDelBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					distributeListTv.deleteElement();
				}
			});
		}
	}
}
