/*
 * Shows and edits the partitions of a table as rows of PartitionModel objects in an SWT table,
 * with one column layout per partition type (range, hash, list, vertical, expression). The
 * constructor stores the partition type, the two tablespace lists and an optional TableDialog,
 * then builds the columns and the cell editors that suit that type. The overridden hooks
 * getColumnText, canModify, modify, isValid and the style and width methods all switch first on
 * partitionType and then on the column index, so these methods must use the same column order that
 * initTableViewer sets up. The tableType value set through resetTableType controls which storage
 * or subpartition cells are editable and shown, and which tablespace names the combo offers.
 */
package com.norrolix.manager.dialog.table;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCellEditorValidator;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.PartitionModel;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.preference.ManagerPreference;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class PartitionTableViewer extends CommonTableViewer
{

	/**
	 * Partition kinds passed to the constructor as paritionType; every switch in this class
	 * selects its column layout from one of these five values.
	 */
	public final static int RANGE = 1;
	public final static int HASH = 2;
	public final static int LIST = 3;
	public final static int VERT = 4;
	public final static int EXP = 5;

	/**
	 * Fixed once the constructor runs; the column order read by every column-index switch depends
	 * on it.
	 */
	private int partitionType = RANGE;
	/**1:普通表;2:分区表;5:巨型表*/
	private int tableType = 1;
	
	/**
	 * Range layout: 0 name, 1 expression, 2 border (less / less-or-equal), 3 tablespace, 4 to 7
	 * storage values, with fill factor at 7; when a dialog is given, a subpartition column is
	 * appended at index 8.
	 */
	private String[] rangeColumnNames = new String[] { 
			Messages.getMessage("manager.dialog.table_dialog.tableview_range_name"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_range_exp"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_range_border"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_storage_tablespace"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_storage_initextent"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_storage_nextextent"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_storage_minextent"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_storage_fillfactor"), };

	/**
	 * Hash layout: 0 name, 1 tablespace, 2 to 5 storage values with fill factor at 5; the
	 * subpartition column, when added, is index 6.
	 */
	private String[] hashColumnNames = new String[] { 
			Messages.getMessage("manager.dialog.table_dialog.tableview_hash_name"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_storage_tablespace"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_storage_initextent"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_storage_nextextent"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_storage_minextent"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_storage_fillfactor"), };

	/**
	 * List layout: 0 name, 1 expression, 2 tablespace, 3 to 6 storage values with fill factor at
	 * 6; the subpartition column, when added, is index 7.
	 */
	private String[] listColumnNames = new String[] { 
			Messages.getMessage("manager.dialog.table_dialog.tableview_list_name"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_list_exp"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_storage_tablespace"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_storage_initextent"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_storage_nextextent"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_storage_minextent"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_storage_fillfactor"), };

	/**
	 * Vertical layout: 0 name, 1 column list, 2 tablespace.
	 */
	private String[] vertColumnNames = new String[] { 
			Messages.getMessage("manager.dialog.table_dialog.tableview_vert_name"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_vert_columns"),
			Messages.getMessage("manager.dialog.table_dialog.tableview_storage_tablespace"), };

	/**
	 * Expression layout has a single column, which getColumnText and modify map to the model's
	 * expression.
	 */
	private String[] expColumnNames = new String[] { 
			Messages.getMessage("manager.dialog.table_dialog.tableview_exp_name"), };

	/**
	 * Created only for range partitions; modify reads its text for column 2.
	 */
	private TableComboBoxCellEditor borderComboCellEditor;
	/**
	 * One combo shared by the tablespace column of every layout; resetTableType replaces its
	 * items.
	 */
	private TableComboBoxCellEditor tsComboCellEditor;

	/**
	 * Tablespace names offered for table types 1 and 2, and also at construction.
	 */
	private List<TableSpace> tsList;
	/**
	 * Tablespace names offered for table type 5.
	 */
	private List<HugeTableSpace> hugeTsList;
	
	/**
	 * Non-null only through the second constructor; its presence is what makes initTableViewer
	 * append the subpartition column.
	 */
	private TableDialog dlg; 
	
    /**
     * Builds a viewer without a dialog, so no subpartition column is added. The fields must be
     * assigned before initTableViewer runs, because that method reads partitionType and tsList.
     */
    public PartitionTableViewer( Composite parent, int paritionType, List<TableSpace> tsList, List<HugeTableSpace> hugeTsList )
    {
        super( parent, SWT.MULTI
        		| SWT.H_SCROLL
        		| SWT.V_SCROLL
        		| SWT.FULL_SELECTION
        		| SWT.BORDER );

    	this.partitionType = paritionType;
    	this.tsList = tsList;
    	this.hugeTsList = hugeTsList;
        initTableViewer();
    }
    
    /**
     * Same as the other constructor, but keeps the dialog so that range, hash and list layouts
     * gain a trailing subpartition column.
     */
    public PartitionTableViewer( TableDialog dlg, Composite parent, int paritionType, List<TableSpace> tsList, List<HugeTableSpace> hugeTsList )
    {
        super( parent, SWT.MULTI
        		| SWT.H_SCROLL
        		| SWT.V_SCROLL
        		| SWT.FULL_SELECTION
        		| SWT.BORDER );

    	this.partitionType = paritionType;
    	this.tsList = tsList;
    	this.hugeTsList = hugeTsList;
    	this.dlg = dlg;        
        initTableViewer();
    }
    
    /**
     * Sets the column headers and attaches cell editors according to partitionType and whether a
     * dialog exists. The tablespace combo is always filled from tsList first, which matches table
     * types 1 and 2. Cell editor indexes must match the column arrays: for example, in the range
     * layout the tablespace combo goes on index 3 because rangeColumnNames puts the tablespace
     * header fourth.
     */
    private void initTableViewer()
    {
    	tsComboCellEditor = new TableComboBoxCellEditor(getTable(),TableSpace.getTsNames(tsList, true), SWT.BORDER | SWT.READ_ONLY);
    	// 分区添加子分区功能,只可用于范围分区,哈希分区,列表分区.
        if (dlg != null) {
        	// Header text for the extra column that is appended after the last column of the
        	// chosen layout.
        	String tmp = Messages.getMessage("manager.dialog.table_dialog.tableview_subpartition");
        	String[] elements = null;
        	switch (partitionType) {
				case RANGE:
					// Copies the range headers into an array one element longer, so the
					// subpartition header lands at index 8 and the existing indexes do not move.
					elements = new String[rangeColumnNames.length+1];
					System.arraycopy(rangeColumnNames, 0, elements, 0, rangeColumnNames.length);
					elements[elements.length -1] = tmp;
					super.setElements(elements, null);
					borderComboCellEditor = new TableComboBoxCellEditor(getTable(), new String[] {
		    				PartitionModel.LESS_STR, PartitionModel.LESS_OR_EQU_STR }, SWT.BORDER | SWT.READ_ONLY);
					setCellEditor(2, borderComboCellEditor);
    				setCellEditor(3, tsComboCellEditor);
					break;

				case HASH:
					elements = new String[hashColumnNames.length+1];
					System.arraycopy(hashColumnNames, 0, elements, 0, hashColumnNames.length);
					elements[elements.length -1] = tmp;
					super.setElements(elements, null); 
					setCellEditor(1, tsComboCellEditor);
					break;

				case LIST:
					elements = new String[listColumnNames.length+1];
					System.arraycopy(listColumnNames, 0, elements, 0, listColumnNames.length);
					elements[elements.length -1] = tmp;
					super.setElements(elements, null); 
					setCellEditor(2, tsComboCellEditor);
					break;
					
				// With a dialog, vertical and expression types reach this branch, and no columns
				// or editors are set for them here.
				default:
					break;
			}
		} else {
			switch (partitionType) {
	    		case RANGE:
	    			super.setElements(rangeColumnNames, null);
					borderComboCellEditor = new TableComboBoxCellEditor(getTable(), new String[] {
		    				PartitionModel.LESS_STR, PartitionModel.LESS_OR_EQU_STR }, SWT.BORDER | SWT.READ_ONLY);
					setCellEditor(2, borderComboCellEditor);
    				setCellEditor(3, tsComboCellEditor);
	    			break;
	    		
	    		case HASH:
	    			super.setElements(hashColumnNames, null);
	    			setCellEditor(1, tsComboCellEditor);
	    			break;
	    			
	    		case LIST:
	    			super.setElements(listColumnNames, null);
	    			setCellEditor(2, tsComboCellEditor);
	    			break;
	    			
	    		case VERT:
	    			super.setElements(vertColumnNames, null);
	    			setCellEditor(2, tsComboCellEditor);
	    			break;
	    		
	    		case EXP:
	    			super.setElements(expColumnNames, null);
	    			break;
	    		
	    		default:
	    			break;
	    	}
		}
    	
    	// Name column input is uppercased while typing, but only when object names are not wrapped
    	// in double quotes by preference. The cast assumes the editor in column 0 uses a Text
    	// control.
    	if (!ManagerPreference.isAddDoubleQuoteForObjectName())
    	{
    		Text text = (Text) (getCellEditor(0).getControl());

			text.addListener(SWT.Verify, new Listener() {
				@Override
				public void handleEvent(Event e) {
					// Rewriting e.text in the Verify event changes what is inserted, so typing
					// "p1" stores "P1".
					e.text = e.text.toUpperCase();
					e.doit = true;
				}
			});
		}
    }

    /**
     * Switches the table kind to 1 or 2 (ordinary and partitioned tables in the field's comment)
     * or 5 (huge table) and reloads the tablespace combo from the matching list. Any other value
     * leaves the combo items unchanged but is still stored, and canModify then treats it as its
     * default case, where every column stays editable except the vertical column list.
     */
    public void resetTableType(int tableType){
		switch (tableType) {
		case 1:
		case 2:
			tsComboCellEditor.setItems(TableSpace.getTsNames(tsList, true));
			break;
		case 5:
			tsComboCellEditor.setItems(TableSpace.getTsNames(hugeTsList, true));
			break;
		default:
			break;
		}
		this.tableType = tableType;
    }
    
    /**
     * Appends a partition row using the given model or a new one, renames it to the first free
     * PART_n, then selects and scrolls to it. Any name the passed model already had is
     * overwritten.
     */
    public void addElement(PartitionModel mod)
    {
    	PartitionModel model = null;
    	if( mod != null ){
    		model = mod;
    	}else{
    		model = new PartitionModel();
    	}
    	
        // Used as-is when the table is empty; otherwise the loop below searches for a free number.
        String newPartName = "PART_1";
        Object[] objs = this.getElements();
        if( objs != null && objs.length != 0 )
        {
            // Tries n = 1, 2, 3 and so on, and compares case-insensitively against every row. For
            // example, with rows PART_1 and part_3, n = 1 matches, n = 2 matches no row and gives
            // PART_2. The loop ends because there are only finitely many rows.
            int i = 1;
            while( true )
            {
                newPartName = "PART_" + i;

                int j = 0;
                for( ; j < objs.length; j++ )
                {
                    if( StringUtil.equalsIgnoreCase(
                    		newPartName, ((PartitionModel) objs[j]).getName() ) )
                    {
                        break;
                    }
                }
                // Reaching the end of the inner loop without a break means no row has this name.
                if( j == objs.length )
                {
                    break;
                }
                i++;
            }
        }
        model.setName( newPartName );
        add( model );
        selectElement( model );
        reveal( model );
    }

    /**
     * Removes every selected row, then moves the selection to the row just above the first
     * selected one, or to row 0 when that first row was at the top. For example, if rows 3 and 4
     * are deleted, row 2 becomes selected.
     */
    public void deleteElement()
    {
        Object[] selectObjs = getSelectionElements();
        if( selectObjs == null || selectObjs.length == 0 )
        {
            return;
        }

        // The index must be read before remove(), while the selected objects are still in the
        // table.
        int firstIndex = indexOf( selectObjs[0] );
        remove( selectObjs );
        if( firstIndex != 0 )
            setSelection( firstIndex - 1 );
        else
        {
            setSelection( 0 );
        }
    }
    /**
     * Maps a column of the current layout to a PartitionModel value. Storage and subpartition
     * cells are read only when canModify allows that cell, otherwise they show "". For example,
     * for a huge table (type 5) with range partitions, columns 4 to 7 show blank, and for types 1
     * and 2 the subpartition column 8 shows blank.
     */
    @Override
    protected Object getColumnText(Object element, int columnIndex)
    {
    	PartitionModel model = ( PartitionModel )element;
    	String text="";
    	switch (partitionType) {
    		case RANGE:
		    	switch( columnIndex )
		        {
		            case 0: 
		            	text = model.getName(); 
		            	break;
		            case 1: 
		            	text = model.getExp(); 
		            	break;
		            case 2: 
		            	// Shows the stored border code as its display string; a code other than
		            	// LESS or LESS_OR_EQU leaves the cell empty.
		            	switch( model.getBorderType() )
		                {
		                    case PartitionModel.LESS:
		                    	text = PartitionModel.LESS_STR; 
		                    	break;
		                    case PartitionModel.LESS_OR_EQU:
		                    	text = PartitionModel.LESS_OR_EQU_STR; 
		                    	break;
		                }
		            	break;
		            case 3: 
		            	text = model.getTableSpace(); 
		            	break;
		            case 4: 
		            	if( canModify( element, columnIndex ) )
		            	{
		            		text = model.getInitExtents();
		            	}
		            	break;
		            case 5: 
		            	if( canModify( element, columnIndex ) )
		            	{
		            		text = model.getNextExtents();
		            	}
		            	break;
		            case 6: 
		            	if( canModify( element, columnIndex ) )
		            	{
		            		text = model.getMinExtents();
		            	}
		            	break;
		            case 7: 
		            	if( canModify( element, columnIndex ) )
		            	{
		            		text = model.getFillFactor();
		            	}
		            	break;
		            case 8: 
		            	if( canModify( element, columnIndex ) )
		            	{
		            		text = model.getSubStr();
		            	}
		            	break;
		        }
		    	break;
		    	
    		case HASH:
    			switch( columnIndex )
		        {
		            case 0: 
		            	text = model.getName(); 
		            	break;
		            case 1: 
		            	text = model.getTableSpace(); 
		            	break;
		            case 2: 
		            	if( canModify( element, columnIndex ) )
		            	{
		            		text = model.getInitExtents();
		            	}
		            	break;
		            case 3: 
		            	if( canModify( element, columnIndex ) )
		            	{
		            		text = model.getNextExtents();
		            	}
		            	break;
		            case 4:
		            	if( canModify( element, columnIndex ) )
		            	{
		            		text = model.getMinExtents();
		            	}
		            	break;
		            case 5: 
		            	if( canModify( element, columnIndex ) )
		            	{
		            		text = model.getFillFactor();
		            	}
		            	break;
		            case 6: 
		            	if( canModify( element, columnIndex ) )
		            	{
		            		text = model.getSubStr();
		            	}
		            	break;
		        }
    			break;
    			
    		case LIST:
    			switch( columnIndex )
		        {
		            case 0: 
		            	text = model.getName(); 
		            	break;
		            case 1: 
		            	text = model.getExp(); 
		            	break;
		            case 2: 
		            	text = model.getTableSpace(); 
		            	break;
		            case 3: 
		            	if( canModify( element, columnIndex ) )
		            	{
		            		text = model.getInitExtents();
		            	}
		            	break;
		            case 4: 
		            	if( canModify( element, columnIndex ) )
		            	{
		            		text = model.getNextExtents();
		            	}
		            	break;
		            case 5: 
		            	if( canModify( element, columnIndex ) )
		            	{
		            		text = model.getMinExtents();
		            	}
		            	break;
		            case 6: 
		            	if( canModify( element, columnIndex ) )
		            	{
		            		text = model.getFillFactor();
		            	}
		            	break;
		            case 7: 
		            	if( canModify( element, columnIndex ) )
		            	{
		            		text = model.getSubStr();
		            	}
		            	break;
		        }
			    	break;

    		case VERT:
    			switch( columnIndex )
		        {
		            case 0: 
		            	text = model.getName(); 
		            	break;
		            case 1: 
		            	text = model.getColumnList(); 
		            	break;
		            case 2: 
		            	text = model.getTableSpace(); 
		            	break;
		        }
			    break;

    		// Only one column exists, so the column index is not checked.
    		case EXP:
    			text = model.getExp();
			    break;
			    
    		default:
    			break;
    	}
    	return text;
    }
    
    /**
     * Decides per cell whether editing is allowed, and getColumnText also uses it to hide values
     * that do not apply. Only partitionType, tableType and the column index count; the element is
     * not used. For tables of type 1 and 2 the subpartition column (plus the index after it) is
     * locked. For type 5 the four storage columns are locked, so the subpartition column stays
     * open. In the vertical layout the column list is locked for every table type, and the
     * expression layout is always editable.
     */
    protected boolean canModify( Object element, int columnIndex )
    {
    	
        boolean canModify = true;
        switch (partitionType) {
    		case RANGE:
    			// For range partitions the storage columns are 4 to 7 and the subpartition column
    			// is 8; the hash and list blocks below apply the same rule shifted to their own
    			// indexes.
    			switch (tableType) {
    				case 1:
    				case 2:
	    				if (columnIndex == 8 || columnIndex == 9) {
	                        canModify = false;
	                    }
	    				break;
	    				
    				case 5:
                        if (columnIndex == 4 || columnIndex == 5 || columnIndex == 6 || columnIndex == 7) {
                            canModify = false;
                        }
    					break;
    					
    				default:
					break;
    			}
                break;
    			
    		case HASH:
    			switch (tableType) {
    				case 1:
    				case 2:
	    				if (columnIndex == 6 || columnIndex == 7) {
	                        canModify = false;
	                    }
	    				break;
	    				
    				case 5:
    					if (columnIndex == 2 || columnIndex == 3 || columnIndex == 4 || columnIndex == 5) {
                            canModify = false;
                        }
    					break;
    					
    				default:
					break;
    			}
                break;
    			
    		case LIST:
	            switch (tableType) {
    				case 1:
    				case 2:
	    				if (columnIndex == 7 || columnIndex == 8) {
	                        canModify = false;
	                    }
	    				break;
	    				
    				case 5:
    					if (columnIndex == 3 || columnIndex == 4 || columnIndex == 5 || columnIndex == 6) {
                            canModify = false;
                        }
    					break;
    					
    				default:
					break;
    			}
                break;
                
    		case VERT:
                if( columnIndex == 1 )
                {
                    canModify = false;
                }
                break;
                
    		default:
    			break;
    	}
    	
        return canModify;

    }

    /**
     * Writes an edited cell back into the PartitionModel, then passes the trimmed text to the
     * superclass. newValue must be non-null because toString is called on it before anything else,
     * and its text is trimmed, so " 64 " is stored as "64".
     */
    @Override
    protected void modify(Object element, int columnIndex, Object newValue)
    {
        String newText = StringUtil.trimToEmpty(newValue.toString());
        PartitionModel model = ( PartitionModel )element;
        switch (partitionType) {
    		case RANGE:
		    	switch( columnIndex )
		        {
		            case 0: 
		            	model.setName(newText); 
		            	break;
		            case 1: 
		            	model.setExp(newText); 
		            	break;
		            case 2:
		            	// For the border combo the chosen text is read from the editor itself, not
		            	// from newValue; any text other than LESS_STR becomes LESS_OR_EQU.
		            	newText = borderComboCellEditor.getText();
		            	if( StringUtil.equals(newText, PartitionModel.LESS_STR )) {
	                        model.setBorderType( PartitionModel.LESS );
	                    } else {
		                    model.setBorderType( PartitionModel.LESS_OR_EQU );
		                }
			            break;
		            case 3:
		            	// Tablespace cells likewise take the combo's current text, so the name
		            	// stored is what the user picked from tsList or hugeTsList.
		            	newText = tsComboCellEditor.getText();
		            	model.setTableSpace(newText); 
		            	break;
		            case 4: 
		            	model.setInitExtents(newText); 
		            	break;
		            case 5: 
		            	model.setNextExtents(newText); 
		            	break;
		            case 6: 
		            	model.setMinExtents(newText); 
		            	break;
		            case 7: 
		            	model.setFillFactor(newText); 
		            	break;
		            case 8: 
		            	model.setSubStr(newText); 
		            	break;
		        }
		    	break;
		    	
    		case HASH:
    			switch( columnIndex )
		        {
		            case 0: 
		            	model.setName(newText); 
		            	break;
		            case 1:
		            	newText = tsComboCellEditor.getText();
		            	model.setTableSpace(newText); 
		            	break;
		            case 2: 
		            	model.setInitExtents(newText); 
		            	break;
		            case 3: 
		            	model.setNextExtents(newText); 
		            	break;
		            case 4: 
		            	model.setMinExtents(newText); 
		            	break;
		            case 5: 
		            	model.setFillFactor(newText); 
		            	break;
		            case 6: 
		            	model.setSubStr(newText); 
		            	break;
		        }
    			break;
    			
    		case LIST:
    			switch( columnIndex )
		        {
		            case 0: 
		            	model.setName(newText); 
		            	break;
		            case 1: 
		            	model.setExp(newText); 
		            	break;
		            case 2: 
		            	newText = tsComboCellEditor.getText();
		            	model.setTableSpace(newText); 
		            	break;
		            case 3: 
		            	model.setInitExtents(newText); 
		            	break;
		            case 4: 
		            	model.setNextExtents(newText); 
		            	break;
		            case 5: 
		            	model.setMinExtents(newText); 
		            	break;
		            case 6: 
		            	model.setFillFactor(newText); 
		            	break;
		            case 7: 
		            	model.setSubStr(newText); 
		            	break;
		        }
			    	break;

    		case VERT:
    			switch( columnIndex )
		        {
		            case 0: 
		            	model.setName(newText); 
		            	break;
		            case 1: 
		            	model.setColumnList(newText); 
		            	break;
		            case 2: 
		            	newText = tsComboCellEditor.getText();
		            	model.setTableSpace(newText); 
		            	break;
		        }
			    break;

    		case EXP:
    			model.setExp(newText);
			    break;
			    
    		default:
    			break;
    	}
        // Called after the switch, so the superclass always sees the value the model now holds for
        // text columns.
        super.modify(element, columnIndex, newText);
    }

    /**
     * Returns a new validator built around this viewer on each call; callers that need one shared
     * instance must keep the result.
     */
    public TableCellEditorValidator createTableCellEditorValidator()
    {
        return new TableCellEditorValidator( this );
    }

    /**
     * Checks a cell value before it is accepted and returns null when it passes, or a localized
     * error message otherwise; the row is not used. value must be non-null since toString is
     * called first. Names and expressions must be non-blank after trimming.
     */
    @Override
    public String isValid(int row, int column, Object value)
    {
    	String valueText = value.toString();
        switch (partitionType) {
    		case RANGE:
		    	switch( column )
		        {
		            case 0:
		                if( StringUtil.isEmpty( StringUtil.trimToEmpty( valueText ) ) )
		                {
		                    return Messages.getMessage("manager.dialog.table_dialog.check_partitionname_empty");
		                }
		                break;
		            case 1:
		                if( StringUtil.isEmpty( StringUtil.trimToEmpty( valueText ) ) )
		                {
		                    return Messages.getMessage("manager.dialog.table_dialog.check_exp_empty");
		                }
		                break;
		            case 4: 
		            case 5: 
		            case 6: 
		            case 7:
		                // Storage values must parse as an int after trimming. Column 7 (fill
		                // factor) accepts 0 and above, while the other three need at least 1. For
		                // example, "0" fails in column 4 but passes in column 7, and "" or "12a"
		                // fail everywhere because Integer.valueOf throws.
		                try
		                {
		                    int extent = Integer.valueOf( StringUtil.trimToEmpty( valueText ) ).intValue();

		                    if(( column == 7 && extent < 0 )|| ( column != 7 && extent <= 0 ))
		                    {
		                        // Throwing here sends range failures to the same catch, and so to
		                        // the same message, as text that does not parse.
		                        throw new NumberFormatException( null );
		                    }
		                }
		                catch( NumberFormatException e )
		                {
		                    return Messages.getMessage("manager.dialog.table_dialog.error_numerical_invalid");
		                }
		                break;
		            case 8:
		            case 9:
		                try
		                {
		                    // The subpartition value only has to parse as an int, so negative
		                    // numbers and zero pass.
		                    Integer.valueOf( StringUtil.trimToEmpty( valueText ) );
		                }
		                catch( NumberFormatException e )
		                {
		                    return Messages.getMessage("manager.dialog.table_dialog.error_numerical_invalid");
		                }
		                break;
		        }
		        
		    	break;
		    	
    		case HASH:
    			switch( column )
		        {
		            case 0:
		                if( StringUtil.isEmpty( StringUtil.trimToEmpty( valueText ) ) )
		                {
		                    return Messages.getMessage("manager.dialog.table_dialog.check_partitionname_empty");
		                }
		                break;
		            case 2: 
		            case 3: 
		            case 4: 
		            case 5:
		                try
		                {
		                    int extent = Integer.valueOf( StringUtil.trimToEmpty( valueText ) ).intValue();

		                    // Same rule as the range case: column 5 is the hash fill factor and
		                    // may be 0.
		                    if(( column == 5 && extent < 0 )|| ( column != 5 && extent <= 0 ))
		                    {
		                        throw new NumberFormatException( null );
		                    }
		                }
		                catch( NumberFormatException e )
		                {
		                    return Messages.getMessage("manager.dialog.table_dialog.error_numerical_invalid");
		                }
		                break;
		            case 6: 
		            case 7:
		                try
		                {
		                    Integer.valueOf( StringUtil.trimToEmpty(valueText ) );
		                }
		                catch( NumberFormatException e )
		                {
		                    return Messages.getMessage("manager.dialog.table_dialog.error_numerical_invalid");
		                }
		                break;
		        }
    			break;
    			
    		case LIST:
    	        switch( column )
		        {
		            case 0:
		                if( StringUtil.isEmpty( StringUtil.trimToEmpty( valueText ) ) )
		                {
		                    return Messages.getMessage("manager.dialog.table_dialog.check_partitionname_empty");
		                }
		                break;
		                
		            case 1:
		                if( StringUtil.isEmpty( StringUtil.trimToEmpty( valueText ) ) )
		                {
		                    return Messages.getMessage("manager.dialog.table_dialog.check_exp_empty");
		                }
		                break;
		                
		            case 3: 
		            case 4: 
		            case 5: 
		            case 6:
		                try
		                {
		                    int extent = Integer.valueOf( StringUtil.trimToEmpty( valueText ) ).intValue();

		                    // Same rule as the range case: column 6 is the list fill factor and
		                    // may be 0.
		                    if(( column == 6 && extent < 0 )|| ( column != 6 && extent <= 0 ))
		                    {
		                        throw new NumberFormatException( null );
		                    }
		                }
		                catch( NumberFormatException e )
		                {
		                    return Messages.getMessage("manager.dialog.table_dialog.error_numerical_invalid");
		                }
		                break;
		            case 7:
		            case 8:
		                try
		                {
		                    Integer.valueOf( StringUtil.trimToEmpty( valueText ) );
		                }
		                catch( NumberFormatException e )
		                {
		                    return Messages.getMessage("manager.dialog.table_dialog.error_numerical_invalid");
		                }
		                break;
		        }
			    break;
			    
    		case VERT:
    			switch( column )
		        {
    				// Only the column list is checked in the vertical layout; the name and
    				// tablespace accept any text here.
    				case 1: 
    		            if( StringUtil.isEmpty( StringUtil.trimToEmpty( valueText ) ) )
    		            {
    		            	return Messages.getMessage( "manager.dialog.table_dialog.check_columnlistcannotbeempty" );
    		            }
    		            
			            break;
		        }
			    break;

    		case EXP:
    			if( StringUtil.isEmpty( StringUtil.trimToEmpty( valueText ) ) )
		        {
		            return Messages.getMessage("manager.dialog.table_dialog.check_exp_empty");
		        }
			    break;
			    
    		default:
    			break;
    	}
        return null;
    }

    /**
     * Reports a failed check from isValid in an error dialog owned by the table's shell.
     */
    public void processInvalidValue(Control editorControl, String errorMessage)
    {
        SimpleMessageDialog.openError(getTable().getShell(), errorMessage);
    }

    /**
     * The table is built without a row header column.
     */
    public boolean isRowHeaderVisible()
    {
        return false;
    }

    /**
     * Right-aligns the numeric storage columns of each layout (from index 4 for range, 2 for hash,
     * 3 for list), and so also the subpartition column that follows them. Vertical and expression
     * layouts stay left-aligned.
     */
    @Override
    protected int getColumnStyle(int columnIndex) {
    	int style = SWT.LEFT;
    	switch (partitionType) {
	    	case RANGE:
	            if( columnIndex > 3 ) {
                    style = SWT.RIGHT;
                }
	            break;
	    		
    		case HASH:
                if( columnIndex > 1 ) {
                    style = SWT.RIGHT;
                }
    			break;
    			
    		case LIST:
                if( columnIndex > 2 ) {
                    style = SWT.RIGHT;
                }
    			break;
    	}
    	
		return style;
	}
    
    /**
     * Editors are always left-aligned, even in columns that getColumnStyle displays right-aligned.
     */
    protected int getTextEditorStyle(int columnIndex) {
		return SWT.LEFT;
	}

    /**
     * Adds 50 to the base width for the columns that hold longer text: every column of the
     * vertical and expression layouts, and the expression column (index 1) of the range and list
     * layouts. Hash columns keep the base width.
     */
    @Override
    protected int getColumnWidth(int columnIndex) {
    	if (partitionType == VERT || partitionType == EXP) {
    		return super.getColumnWidth(columnIndex) + 50;
		} else if (partitionType == RANGE) {
			if (columnIndex == 1) {
				return super.getColumnWidth(columnIndex) + 50;
			} else {
				return super.getColumnWidth(columnIndex);
			}
		} else if (partitionType == HASH) {
			return super.getColumnWidth(columnIndex);
		} else if (partitionType == LIST) {
			if (columnIndex == 1) {
				return super.getColumnWidth(columnIndex) + 50;
			} else {
				return super.getColumnWidth(columnIndex);
			}
		}
		
    	return super.getColumnWidth(columnIndex);
	}
}
