package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.NumberTextViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dialog.PartitionDialog;
import com.norrolix.manager.editor_dialog.DialogEditorAdapter;
import com.norrolix.manager.model.Partition;
import com.norrolix.manager.model.PartitionItem;
import com.norrolix.manager.model.PartitionModel;
import com.norrolix.manager.model.SubPartition;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableColumnChooseModel;
import com.norrolix.manager.model.TableCreateColumnModel;
import com.norrolix.manager.model.TableSpace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TableDialog extends DialogEditorAdapter{

    private TableCreateColumnTableViewer columnTableViewer;
    private Button hugeTableButton;

    //存储属性页面控件
    private Combo tableSpaceCombo;
    private Combo lobTablespaceCombo;
	private NumberTextViewer initExtentsTextViewer;
    private NumberTextViewer nextExtentsTextViewer;
    private NumberTextViewer minExtentsTextViewer;
	private NumberTextViewer fillFactorTextViewer;
	private Combo branchCombo;
	private NumberTextViewer branchValue1Text;
	private NumberTextViewer branchValue2Text;
	private Combo spaceLimitCombo;
	private NumberTextViewer spaceLimitValueTextViewer;
    private Combo compressColumnCombo;
    private Text compressColumnValueText;
    private Combo hugeCompressLevelCombo;
    private Combo hugeCompressQueryCombo;
	private Combo longRowCombo;
	private Button hugeWithDeltaButton;
    private Button advancedLogButton;

    private NumberTextViewer sectionTextViewer;
    private NumberTextViewer fileSizeTextViewer;
    private Text unStateColumnText;
    private Combo counterCombo;
    private Combo segmentCombo;
    private boolean segmentSupport;
    private Combo hashPartMapCombo;
    private Button addLogicLogButton;

    //分区属性页面控件
	private Button isPartitionBtn;
    private Combo partitionTypeCombo;
	private Combo lockTypeCombo;

    private PartitionTableViewer vertTableViewer;  //竖向分区表视图

    //按对象存储组分区部分
    private Combo partitionGroupCombo;
    private Text partitionColumnText;

    private int tableType = 1;
    private int partitionType = 1;
    private String partitionSql;

	private HorizonalPartitionForm hPartitionForm;

	private ITableDao tabDao = (ITableDao)DaoFactory.getDao(ITableDao.class);

	private Table tempTable; 
	
	private boolean isDpcModeSp = false;
	
    /**
	 * 检查存储属性
	 * @return true表示检查通过，否则表示不通过
	 */
	private boolean checkStoragePropertyPage() {
		//表空间
        List<TableSpace> list = new ArrayList<TableSpace>();
        // Index 0 of the tablespace combo adds no tablespace, so the list stays empty.
        if(tableSpaceCombo.getSelectionIndex()!= 0)
            list.add(new TableSpace(tableSpaceCombo.getText()));
        
        tempTable.setTableSpaceList(list);
        tempTable.setLobTablespace(StringUtil.trimToEmpty(lobTablespaceCombo.getText()));

        //INIT_EXTENTS
        tempTable.setIniExtents(StringUtil.trimToEmpty(initExtentsTextViewer.getControl().getText()));
        // Each extent and fill-factor value is stored before it is checked. On failure, tempTable
        // already holds the empty value, and the field that failed gets focus.
        if(initExtentsTextViewer.getControl().isEnabled() &&
                StringUtil.isEmpty(tempTable.getIniExtents()) ){
			SimpleMessageDialog.openError(
				getShell(),
				Messages.getMessage("manager.dialog.table_dialog.check_initextent_empty"));
			initExtentsTextViewer.getControl().setFocus();
			return false;
		}
		//NEXT_EXTENTS
        tempTable.setNextExtents(StringUtil.trimToEmpty(nextExtentsTextViewer.getControl().getText()));
        if(nextExtentsTextViewer.getControl().isEnabled() &&
                StringUtil.isEmpty(tempTable.getNextExtents())){
			SimpleMessageDialog.openError(
				getShell(),
				Messages.getMessage("manager.dialog.table_dialog.check_nextextent_empty"));
			nextExtentsTextViewer.getControl().setFocus();
			return false;
		}
		//MIN_EXTENTS
        tempTable.setMinExtents( StringUtil.trimToEmpty(minExtentsTextViewer.getControl().getText()) );
        if(minExtentsTextViewer.getControl().isEnabled() &&
                StringUtil.isEmpty(tempTable.getMinExtents()) ){
			SimpleMessageDialog.openError(
				getShell(),
				Messages.getMessage("manager.dialog.table_dialog.check_minextent_empty"));
			minExtentsTextViewer.getControl().setFocus();
			return false;
		}
        
        tempTable.setFillFactor( StringUtil.trimToEmpty(fillFactorTextViewer.getControl().getText()) );
        if(fillFactorTextViewer.getControl().isEnabled()
                && StringUtil.isEmpty(tempTable.getFillFactor())){
        	SimpleMessageDialog.openError(
            		getShell(), Messages.getMessage("manager.dialog.table_dialog.check_fillfactor_empty"));
        	fillFactorTextViewer.getControl().setFocus();
        	return	false;
        }

        if(isPartitionBtn.getSelection()){
            // Combo indexes 0 to 2 map to values 1 to 3. Any other index leaves the previous value
            // on tempTable unchanged.
            switch(hashPartMapCombo.getSelectionIndex()){
                case 0:
                    tempTable.setHashPartMap(1);
                    break;
                case 1:
                    tempTable.setHashPartMap(2);
                    break;
                case 2:
                    tempTable.setHashPartMap(3);
                    break;
                default:
                    break;
                }
            }
        else {
            // Non-partitioned tables always get hash map option 1.
            tempTable.setHashPartMap(1);
        }
        if(sectionTextViewer.getControl().isEnabled())
            tempTable.setSection(StringUtil.trimToEmpty(sectionTextViewer.getControl().getText()));
        else
            tempTable.setSection("");
        if (fileSizeTextViewer.getControl().isEnabled())
            tempTable.setFileSize(StringUtil.trimToEmpty(fileSizeTextViewer.getControl().getText()));
        else
            tempTable.setFileSize("");
        // An enabled field supplies the list held in its data slot; a disabled one clears it to
        // null.
        if(unStateColumnText.isEnabled())
            tempTable.setUnStateColumnList((List<String>)unStateColumnText.getData());
        else
            tempTable.setUnStateColumnList(null);

        // As with the hash map, indexes 0 to 2 become 1 to 3, and counterCombo with no selection
        // keeps the old value.
        switch(counterCombo.getSelectionIndex()){
            case 0:
                tempTable.setCounterOption(1);
                break;
            case 1:
                tempTable.setCounterOption(2);
                break;
            case 2:
                tempTable.setCounterOption(3);
                break;
            default:
                break;
            }
        // The segment option is written only when segments are supported. Otherwise tempTable
        // keeps whatever it had.
        if(segmentSupport){
            switch(segmentCombo.getSelectionIndex()){
                case 0:
                    tempTable.setSegmentOption(0);
                    break;
                case 1:
                    tempTable.setSegmentOption(1);
                    break;
                case 2:
                    tempTable.setSegmentOption(2);
                    break;
                default:
                    break;
                }
            }
        switch(longRowCombo.getSelectionIndex()){
            case 0:
                tempTable.setLongRow(0);
                break;
            case 1:
                tempTable.setLongRow(1);
                break;
            case 2:
                tempTable.setLongRow(2);
                break;
            default:
                break;
            }
		//BRANCH选项
		switch(branchCombo.getSelectionIndex()){
			case 0:tempTable.setBranchOption(1);
				break;
			case 1:tempTable.setBranchOption(2);
				break;
			case 2:tempTable.setBranchOption(3);
				tempTable.setBranchList(StringUtil.trimToEmpty(branchValue1Text.getControl().getText()));
				if(StringUtil.isEmpty(tempTable.getBranchList())){
					SimpleMessageDialog.openError(
						getShell(),
						Messages.getMessage("manager.dialog.table_dialog.check_branchvalue_empty"));
					branchValue1Text.getControl().setFocus();
					return false;
				}
				break;
			case 3:tempTable.setBranchOption(4);
				String str1 = StringUtil.trimToEmpty(branchValue1Text.getControl().getText());

				if(StringUtil.isEmpty(str1)){
					SimpleMessageDialog.openError(
						getShell(),
						Messages.getMessage("manager.dialog.table_dialog.check_branchvalue_empty"));
					branchValue1Text.getControl().setFocus();
					return false;
				}
				
				String str2 = StringUtil.trimToEmpty(branchValue2Text.getControl().getText());
				if(StringUtil.isEmpty(str2)){
					SimpleMessageDialog.openError(
						getShell(),
						Messages.getMessage("manager.dialog.table_dialog.check_branchvalue_empty"));
					branchValue2Text.getControl().setFocus();
					return false;
				}
				
				tempTable.setBranchList( str1 + "," +str2 );
								
				// The list was just built with a comma, so this format check cannot fail for
				// option 4.
				if( !tempTable.getBranchList().contains(",") ){
					SimpleMessageDialog.openError(
						getShell(),
						Messages.getMessage("manager.dialog.table_dialog.check_doublebranchvalue_format"));
					branchValue1Text.getControl().setFocus();
					return false;
				}
				break;
		}
		
		//表空间配额限制
		switch(spaceLimitCombo.getSelectionIndex()){
			case 0:tempTable.setSpaceLimited(false);
				break;
			case 1:
				tempTable.setSpaceLimited(true);
				tempTable.setLimitSpace( StringUtil.trimToEmpty(spaceLimitValueTextViewer.getControl().getText()) );
				if(StringUtil.isEmpty(tempTable.getLimitSpace())){				
					SimpleMessageDialog.openError(
						getShell(),
						Messages.getMessage("manager.dialog.table_dialog.check_spacelimit_empty"));
					spaceLimitValueTextViewer.getControl().setFocus();
					return false;
				}
				break;
		}
		
        //压缩字段
        switch(compressColumnCombo.getSelectionIndex()){
            case 0:
                tempTable.setCompressOption(1);
                break;
            case 1:
                tempTable.setCompressOption(2);
                break;
            case 2:
                tempTable.setCompressOption(3);
                tempTable.setCompressColumnList(StringUtil.trimToEmpty(compressColumnValueText.getText()));
                if(StringUtil.isEmpty(tempTable.getCompressColumnList())){
                    SimpleMessageDialog.openError(
                        getShell(),
                        Messages.getMessage("manager.dialog.table_dialog.check_compresscolumn_empty"));
                    compressColumnValueText.setFocus();
                    return false;
                }
                break;
            case 3:
                tempTable.setCompressOption(4);
                tempTable.setCompressColumnList(StringUtil.trimToEmpty(compressColumnValueText.getText()));
                if(StringUtil.isEmpty(tempTable.getCompressColumnList())){
                    SimpleMessageDialog.openError(
                        getShell(),
                        Messages.getMessage("manager.dialog.table_dialog.check_nocompresscolumn_empty"));
                    compressColumnValueText.setFocus();
                    return false;
                }
                break;
            default:break;
        }

        // Index 0 of each huge-compress combo, or a disabled combo, stores null.
        if(hugeCompressLevelCombo.isEnabled() && hugeCompressLevelCombo.getSelectionIndex() != 0){
            tempTable.setHugeCompressLevel(hugeCompressLevelCombo.getText());
        }else{
            tempTable.setHugeCompressLevel(null);
        }

        if(hugeCompressQueryCombo.isEnabled() && hugeCompressQueryCombo.getSelectionIndex() != 0){
            tempTable.setHugeCompressQuery(hugeCompressQueryCombo.getText());
        }else{
            tempTable.setHugeCompressQuery(null);
        }

        tempTable.setWithDelta(hugeWithDeltaButton.isEnabled() && hugeWithDeltaButton.getSelection());

        tempTable.setAdvancedLog(advancedLogButton.isEnabled() && advancedLogButton.getSelection());                
        // The logic-log button may not exist, so it is null-checked before use.
        tempTable.setAddLogicLog(addLogicLogButton != null && addLogicLogButton.isEnabled() && addLogicLogButton.getSelection());                

        return true;
	}

    /**
     * 检查分区属性
     * @return true合格，否则不合格
     */
    private boolean checkParitionPage() {
        // With partitioning off, the SQL is cleared and the page always passes, and the lock type
        // is not recorded.
        if(!isPartitionBtn.getSelection()){
            partitionSql = "";
            return true;
        }
        
        boolean result = false;
        
        // The lock type is stored as the raw combo index, and only when that combo exists.
        if(lockTypeCombo  != null){
        	tempTable.setLockType(lockTypeCombo.getSelectionIndex());
        }
        
        // The partition type combo has an extra entry in this mode, so index 1 means
        // partition-group horizontal here and vertical otherwise. The two switches must stay
        // matched with the combo's item order.
        if(isDpcModeSp){
	        //根据分区类型下拉框下标检查
	        switch(partitionTypeCombo.getSelectionIndex()){
	            case 0:
	                result = checkHorizontal();
	                break;
	            case 1:
	            	result = checkHorizontalByPg();
	            	break;
	            case 2:
	            	result = checkVert();
	            	break;
	            default:
	            	break;
	        }
        }else{
        	switch(partitionTypeCombo.getSelectionIndex()){
	            case 0:
	                result = checkHorizontal();
	                break;
	            case 1:
	            	result = checkVert();
	            	break;
	            default:
	            	break;
	        }
        }

        return result;
    }

    /**
     * 检查水平分区
     * @return 检查结果
     */
	private boolean checkHorizontal() {
		Partition partition = hPartitionForm.partition;
		ITreeNode pNode = hPartitionForm.mainPartitionNode;
		
		if( partition == null){
            SimpleMessageDialog.openError(getShell(),
            	Messages.getMessage("manager.dialog.table_dialog.partition.no_partition"));
			return false;
		}
		// A partition that reuses a template may have no items of its own. Without a template, at
		// least one item is required.
		if( !partition.isUseTemplate() &&
			(partition.getPartitionItems() == null || partition.getPartitionItems().size() == 0)){
	    		SimpleMessageDialog.openError(getShell(),
	    			Messages.getMessage("manager.dialog.table_dialog.partition.no_partition_item", new Object[]{PartitionDialog.getSymbol( partition.getType(), partition.getColumnList() )}) );
	    		hPartitionForm.partitionTree.setSelectionNode( pNode );
	    		return false;
		}
		if(!hPartitionForm.checkProperty()) 
			return false;
		
		//子分区项设置，必须为每个主分区项指定子分区项
		int pCount = 1;
		Partition subPartition = partition;
		// This walks down the sub-partition chain one level per pass while pNode follows the first
		// child in the partition tree, so the tree must have a first child at every level. pCount
		// ends at 1 plus the number of sub levels, and more than 8 levels is rejected below. That
		// check runs only after every level has been walked and changed.
		while( (subPartition = subPartition.getSubPartition()) != null){
			//主分区项
			Partition parent = (Partition)((PartitionNode)pNode).getNodeObject();

			List<PartitionItem> parentPartitionItems = parent.getPartitionItems();
			// The node is advanced before the item checks, so an error selects the sub-partition
			// level's node rather than the parent's.
			pNode = pNode.getChildren()[0];
			//当子分区的复用主分区模板的复选框未选中时才去检查子分区项
			if(!subPartition.isUseTemplate()){
				for(PartitionItem item : parentPartitionItems){
					//是否为虚拟项
					if( item.isVirtual()){
						SimpleMessageDialog.openError(
				    		getShell(),
				    		Messages.getMessage("manager.dialog.partition_group_dialog.partition.no_partition_item", new Object[]{PartitionDialog.getSymbol( subPartition.getType(), subPartition.getColumnList() )}) );
						hPartitionForm.partitionTree.setSelectionNode( pNode );
						// This removes the parent's first item, not necessarily the virtual item
						// that was found. It removes nothing else on this return path.
						parentPartitionItems.remove(0);
		    			return false;
					}
					//是否没有设置子分区项
					if( item.getSubPartitionItems() == null || item.getSubPartitionItems().size() == 0 ){
		    			SimpleMessageDialog.openError(
		    					getShell(),
		    					Messages.getMessage("manager.dialog.partition_group_dialog.partition.no_partition_item", new Object[]{PartitionDialog.getSymbol( subPartition.getType(), subPartition.getColumnList() )}) );
						hPartitionForm.partitionTree.setSelectionNode( pNode );
						return false;
					}
				}
			}else{
				// With the template reused, each parent item that has no sub items is represented
				// by one virtual item added to the sub-partition. The parent's own virtual items
				// are gathered and removed after the loop, because removing them inside the
				// for-each would throw a ConcurrentModificationException. This changes the
				// partition model as a side effect of validating it.
				List<PartitionItem> virtualItems = new LinkedList<PartitionItem>();
				for(PartitionItem item : parentPartitionItems){
					//添加虚拟子分区项
					if( item.getSubPartitionItems() == null || item.getSubPartitionItems().size() == 0){
						PartitionItem virtualItem = new PartitionItem(subPartition.getType());
						virtualItem.setVirtual(true);
						subPartition.addPartitionItem( virtualItem );
					}
					//将所有虚拟主分区项删除
					if( item.isVirtual())
						virtualItems.add( item );
				}
				parentPartitionItems.removeAll( virtualItems );
			}
			pCount++;
		}
		//限制多级分区的级数(最多8级)
		if( pCount > 8 ){
    		SimpleMessageDialog.openError(
    				getShell(),
    				Messages.getMessage("manager.dialog.table_dialog.partition.too_many_partitions"));
			return false;
		}

		partitionSql = tabDao.buildPartitionSql( tableType, hPartitionForm.partition);
		return true;
	}

	/**
	 * 按对象存储组的水平分区检查
	 */
    private boolean checkHorizontalByPg() {
    	//存储组检查
    	String partitionGroupName = partitionGroupCombo.getText();
    	if(StringUtil.isEmpty(partitionGroupName)){
    		SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_partitiongroup_nospecify"));
    		return false;	
    	}
    	//检查分区字段设置
    	String columns = partitionColumnText.getText();
    	if(StringUtil.isEmpty(columns)){
    		SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.table_dialog.check_pgcolumn_nospecify"));
    		return false;
    	}
    	
    	// Only checkParitionPage calls this, and only after the partition button was found
    	// selected, so the empty-string branch is not taken from there.
    	partitionSql = isPartitionBtn.getSelection() ? tabDao.buildPartitionSql(partitionGroupName, columns) : "";
    	
		return true;
	}

    /**
     * 检查竖向分区
     */
    private boolean checkVert(){
        Object[] elements = vertTableViewer.getElements();
        if(elements.length == 0){
            SimpleMessageDialog.openError(getShell(),
                Messages.getMessage("manager.dialog.table_dialog.check_columnlist_nospecify"));
            return false;
        }

        //检查每个竖向分区是否指定了列
        for(Object obj : elements){
			PartitionModel model = (PartitionModel)obj;
			if(StringUtil.isEmpty(model.getColumnList())){
	            SimpleMessageDialog.openError(getShell(),
	                Messages.getMessage("manager.dialog.table_dialog.check_columnlist_empty"));
				vertTableViewer.selectElement(model);
	            return false;				
			}
        }

        //生成竖向分区SQL
        partitionType = 4;
        partitionSql = isPartitionBtn.getSelection() ? tabDao.buildPartitionSql(tableType, partitionType, "",
            new PartitionModel[0], new SubPartition[0], "",
            false, "",
            new PartitionModel[0], new SubPartition[0], Arrays.asList(vertTableViewer.getElements()).toArray(new PartitionModel[0]), "",
            new PartitionModel[0], new SubPartition[0], "") : "";
        return true;
    }

    /**
     * 增加选列按钮
     */
    public Button addColumnChooseButton(Composite comp, final Text objText,
		String hotKey, final boolean withHugeCompressOption, final boolean removeVirtualColumn) {
    	// By default, check is passed as true to the column chooser dialog.
    	return addColumnChooseButton(comp, objText, hotKey, withHugeCompressOption, removeVirtualColumn, true);
    }
    
    /**
     * 增加选列按钮
     * 
     * @param comp
     * @param objText	列名显示的地方
     * @param hotKey	快捷键
     * @param withHugeCompressOption	巨表压缩属性
     * @param removeVirtualColumn		是否需要排除虚拟列
     * @param check		传给选列对话框的check选项
     * @return 选列按钮
     */
    public Button addColumnChooseButton(final Composite comp, final Text objText,
    		String hotKey, final boolean withHugeCompressOption, final boolean removeVirtualColumn, final boolean check) {
    	Button colBtn = new Button(comp, SWT.PUSH);
    	// Without a hot key the plain label is used. With one, "(&key)" is appended so SWT shows
    	// it as a mnemonic.
    	colBtn.setText(hotKey == null ? Messages.getMessage("manager.dialog.table_dialog.button_col") : Messages.getMessage("manager.dialog.table_dialog.button_nohotkey") + "(&"+ hotKey +")");
    	colBtn.addSelectionListener( new SelectionAdapter(){
    		@Override
    		public void widgetSelected(SelectionEvent e){
    			List<String> columnList = new ArrayList<String>();
                Object[] colModels = columnTableViewer.getElements();
                if( colModels != null && colModels.length != 0){
                	for(Object colModel : colModels ) { 

                		// Both branches add the column name, so removeVirtualColumn does not
                		// change the list passed to the chooser.
                		if( removeVirtualColumn && !((TableCreateColumnModel)colModel).getColumn().isVisualColumn() )
                			columnList.add(((TableCreateColumnModel)colModel).getColumn().getName()); 
                		else
                			columnList.add( ((TableCreateColumnModel)colModel).getColumn().getName() );
                	} 
                }
                
                List<TableColumnChooseModel> list = (List<TableColumnChooseModel>)objText.getData("model_list");
    			// If no chosen-column models are cached on the text field but it holds text, the
    			// models are rebuilt from that text. Each comma-separated entry has its first and
    			// last character stripped, so "[A],[B]" gives the names A and B. An entry shorter
    			// than two characters throws here.
    			if( (list == null || list.size() == 0) && StringUtil.isNotEmpty( objText.getText()) ){
    				list = new ArrayList<TableColumnChooseModel>();
    				// The split is on a bare comma, so a quoted name that itself contains a comma
    				// is cut into two entries.
    				String texts[] = objText.getText().split(",");
    				for( String text : texts){
    					TableColumnChooseModel tccModel = new TableColumnChooseModel();
    					tccModel.setColumnName( text.substring( 1, text.length()-1) );
    					list.add( tccModel );
    				}
    			}
                TableColumnChooseDialog dialog = new TableColumnChooseDialog(
                		comp.getShell(), columnList, list, check, hugeTableButton.getSelection() && withHugeCompressOption && compressColumnCombo.getSelectionIndex() == 2);
                // The field and its cached data change only when the chooser closes with OK.
                if( dialog.open() == Window.OK ){
                    objText.setText( dialog.getColumnStr() );
                    // The untyped data slot holds the chosen column list, and
                    // checkStoragePropertyPage reads that slot for the unstate columns. The
                    // "model_list" slot holds the models used to prefill the chooser next time.
                    objText.setData(dialog.getColumnList());
                    objText.setData("model_list", dialog.getColumnModelList());
                }
    		}
    	});
    	return colBtn;
    }
}
