/*
 * Shows privilege rows in a table whose layout depends on a type code given at construction:
 * roles, system privileges, object privileges, members, users, or the two sides of a user-group
 * picker. The constructor builds the columns and, for every type except TYPE_MEM and
 * TYPE_USER_GROUP_LEFT, attaches one shared check-box cell editor and one listener to the check
 * columns. Each added row gets its check boxes filled from the Privilege's beGrant and canGrant
 * flags. The listener writes clicks back to those flags and keeps related boxes consistent.
 * privActionType must be set before the clicks it is meant to affect.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.item_choose.ItemChooseTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Privilege;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

class PrivilegeTableViewer extends ItemChooseTableViewer {
	public static final int TYPE_ROLE = 1;
	public static final int TYPE_SYS = 2;
	public static final int TYPE_OBJ = 3;
	public static final int TYPE_MEM = 4;
	public static final int TYPE_USER = 5;
	public static final int TYPE_USER_GROUP_LEFT = 6;
	public static final int TYPE_USER_GROUP_RIGHT = 7;

	/**
	 * Read by every switch below; a value outside TYPE_ROLE to TYPE_USER_GROUP_RIGHT matches no
	 * case, so no columns or editors are set up.
	 */
	private int type = 1;
	
	private String[] columnNamesRole = new String[]{
				Messages.getMessage("manager.dialog.user_dialog.tableview_role_role"),
				Messages.getMessage("manager.dialog.user_dialog.tableview_role_grant"),
				Messages.getMessage("manager.dialog.user_dialog.tableview_role_grantwith")
				};

	private String[] columnNamesSys = new String[]{
			Messages.getMessage("manager.dialog.user_dialog.tableview_sys_pri"),
			Messages.getMessage("manager.dialog.user_dialog.tableview_sys_grant"),
			Messages.getMessage("manager.dialog.user_dialog.tableview_sys_grantwith")
			};
	
	public static final String[] columnNamesObj = new String[]{
		Messages.getMessage("manager.dialog.user_dialog.tableview_obj_pri"),
		Messages.getMessage("manager.dialog.user_dialog.tableview_obj_grant"),
		Messages.getMessage("manager.dialog.user_dialog.tableview_obj_grantwith")
		};
	
	
	public static final String[] columnNamesObj2 = new String[]{
		Messages.getMessage("manager.dialog.user_dialog.tableview_obj_pri"),
		Messages.getMessage("manager.dialog.user_dialog.tableview_obj_revoke"),
		Messages.getMessage("manager.dialog.user_dialog.tableview_obj_revokewith")
		};
	
	private String[] columnNamesMem = new String[]{
		Messages.getMessage("manager.dialog.user_dialog.tableview_mem_name"),
		Messages.getMessage("manager.dialog.user_dialog.tableview_mem_type")
		};

	private String[] columnNamesUser = new String[]{
		Messages.getMessage("manager.dialog.user_dialog.tableview_user_user"),
		Messages.getMessage("manager.dialog.user_dialog.tableview_user_grant"),
		Messages.getMessage("manager.dialog.user_dialog.tableview_user_grantwith")
		};
	
	private String[] columnNamesUserGroupLeft = new String[]{
		Messages.getMessage("manager.dialog.user_dialog.tableview_user_user")
		};

	private String[] columnNamesUserGroupRight = new String[]{
		Messages.getMessage("manager.dialog.user_dialog.tableview_user_user"),
		Messages.getMessage("manager.dialog.user_dialog.tableview_user_grantwith")
		};
	
	/**
	 * When false, every check box created in initCellEidtor is disabled, so the table can only be
	 * viewed.
	 */
	private boolean enable = true;
	private TableButtonCellEditor checkCellEditor;
	private CheckCellEditorListener checkCellEditorListener;
	/**
	 * Only the value 1 makes ticking a grant-with box also set beGrant; any other value leaves
	 * beGrant as it was.
	 */
	private int privActionType = 1;
	
	public PrivilegeTableViewer(Composite parent, int type, boolean enable) {
		super(parent);
		this.type = type;
		this.enable = enable;
		// Columns and editors depend on type and enable, so both are assigned before this call.
		initTableViewer();
	}
	
	public void setPrivActionType(int privActionType){
		this.privActionType = privActionType;
	}
	
	private void initTableViewer() {
		// One editor and one listener serve every check column; the listener tells columns and
		// rows apart through the TableCell of the clicked button.
		checkCellEditor = new TableButtonCellEditor(this, SWT.CHECK);
		checkCellEditorListener = new CheckCellEditorListener(this, checkCellEditor);
		
		switch(type){
			case TYPE_ROLE:				
				setElements(columnNamesRole, null);
				setCellEditor(1, checkCellEditor);
				setCellEditor(2, checkCellEditor);
				checkCellEditor.addSelectionListener(1, checkCellEditorListener);
				checkCellEditor.addSelectionListener(2, checkCellEditorListener);
				break;
			case TYPE_SYS:
				setElements(columnNamesSys, null);
				setCellEditor(1, checkCellEditor);
				setCellEditor(2, checkCellEditor);
				checkCellEditor.addSelectionListener(1, checkCellEditorListener);
				checkCellEditor.addSelectionListener(2, checkCellEditorListener);
				break;
			case TYPE_OBJ:
				setElements(columnNamesObj, null);
				setCellEditor(1, checkCellEditor);
				setCellEditor(2, checkCellEditor);
				checkCellEditor.addSelectionListener(1, checkCellEditorListener);
				checkCellEditor.addSelectionListener(2, checkCellEditorListener);
				break;
			case TYPE_MEM:
				setElements(columnNamesMem, null);
				break;
			case TYPE_USER:
				setElements(columnNamesUser, null);
				setCellEditor(1, checkCellEditor);
				setCellEditor(2, checkCellEditor);
				checkCellEditor.addSelectionListener(1, checkCellEditorListener);
				checkCellEditor.addSelectionListener(2, checkCellEditorListener);
				break;
			case TYPE_USER_GROUP_LEFT:
				setElements(columnNamesUserGroupLeft, null);
				break;
			case TYPE_USER_GROUP_RIGHT:
				setElements(columnNamesUserGroupRight, null);
				setCellEditor(1, checkCellEditor);
				checkCellEditor.addSelectionListener(1, checkCellEditorListener);
				break;
				
		}
	}
	
	/**
	 * Writes a clicked box back to the Privilege of its row and adjusts companion boxes; it reads
	 * the outer viewer's type, checkCellEditor and privActionType directly.
	 */
	class CheckCellEditorListener extends SelectionAdapter{
		private PrivilegeTableViewer tv;
		private TableButtonCellEditor ce;

		public CheckCellEditorListener(PrivilegeTableViewer tv, TableButtonCellEditor ce){
			this.tv = tv;
			this.ce = ce;
		}
		public void widgetSelected(SelectionEvent e){
			Button btn = (Button)e.widget;
			TableCell tableCell = ce.getTableCell(btn);
			Privilege model = (Privilege)tv.getElement(tableCell.getRow());

			switch(type){
			case TYPE_ROLE:
			case TYPE_USER:
				
				switch(tableCell.getColumn()){
				case 1:
					
					//如果没有grant权，则不可以grantwith
					model.setBeGrant(btn.getSelection());
					// Clearing grant also clears grant-with: unticking column 1 on row 3 sets
					// canGrant false and unticks row 3's column-2 box.
					if(!btn.getSelection()){
						model.setCanGrant(false);
						checkCellEditor.getButton(2,tableCell.getRow()).setSelection(false);
					}
					break;
				case 2:
					
					//如果有grantwith权，则必须有grant权
					model.setCanGrant(btn.getSelection());
					// Ticking grant-with forces grant on for the same row, in both the model and
					// the button.
					if(btn.getSelection()){
						model.setBeGrant(true);
						checkCellEditor.getButton(1,tableCell.getRow()).setSelection(true);
					}
					break;
				}
				
				break;
				
			case TYPE_SYS:
			case TYPE_OBJ:
				
				switch(tableCell.getColumn()){
				case 1:
					
					//如果选中了ALL的grant，则序列中的所有grant属性都被选中；取消则所有grant属性和grantwith属性都被取消
					if(StringUtil.equalsIgnoreCase("ALL", model.getPrivName())){
						boolean select = btn.getSelection();
						if(select){
							for(Object element : elements){
								((Privilege)element).setBeGrant(true);
							}
						}
						else{
							for(Object element : elements){
								((Privilege)element).setBeGrant(false);
								((Privilege)element).setCanGrant(false);
							}
						}
						refreshAllElements();
						break;
					}
					
					//如果取消了其它的权限，则序列中的ALL的grant属性，grantwith属性都被取消
					model.setBeGrant(btn.getSelection());
					// Row 0 is treated as the ALL row here: clearing grant on any other row
					// unticks both boxes on row 0 and the grant-with box of the clicked row.
					if(!btn.getSelection()){
						((Privilege)elements[0]).setBeGrant(false);
						checkCellEditor.getButton(1,0).setSelection(false);
						model.setCanGrant(false);
						checkCellEditor.getButton(2,tableCell.getRow()).setSelection(false);
						((Privilege)elements[0]).setCanGrant(false);
						checkCellEditor.getButton(2,0).setSelection(false);
					}
					break;
				case 2:
					
					//如果grant了ALL 的grantwith 属性，则序列中的所有grant属性＋grantwith属性都被grant
					//如果是revoke所有的权限 直接减grantwith 权限就可以了。
					if(StringUtil.equalsIgnoreCase("ALL", model.getPrivName())){
						boolean select = btn.getSelection();
						if(select){
							for(Object element : elements){
								// With privActionType other than 1, only canGrant is set, so each
								// row's beGrant keeps its earlier value.
								if(privActionType == 1) ((Privilege)element).setBeGrant(true);
								((Privilege)element).setCanGrant(true);
							}
						}
						else{
							for(Object element : elements){
								((Privilege)element).setCanGrant(false);
							}
						}
						refreshAllElements();
						break;
					}
					
					//如果有了grantwith 权，则grant权一定有
					//如果是revoke所有的权 限，则直接减相应的权限位，没必去加相应的权限位了。
					model.setCanGrant(btn.getSelection());
					// Clearing grant-with on a single row also clears row 0's grant-with; grant on
					// both rows stays as it was.
					if(!btn.getSelection()){
						((Privilege)elements[0]).setCanGrant(false);
						checkCellEditor.getButton(2,0).setSelection(false);
					}
					else{
						if(privActionType == 1){
							model.setBeGrant(true);
							checkCellEditor.getButton(1,tableCell.getRow()).setSelection(true);
						}
					}
					break;
				}
				
				break;
				
			// This type has one check column, mapped to canGrant; clicks in other columns are
			// ignored.
			case TYPE_USER_GROUP_RIGHT:
				switch(tableCell.getColumn()){
				case 1:
					model.setCanGrant(btn.getSelection());
					break;
				}
				break;
			}
		}
	}
	
	/**
	 * The row is added first so that indexOf in initCellEidtor can find its index.
	 */
	public void addElement(Object element){
		add(element);
		initCellEidtor(element);
	}
	
	public void addElements(Object[] elements){
		for(Object element : elements){
			this.addElement(element);
		}
	}
	
	public void removeElement(Object element){
		remove(element);
		destroyCellEditor(element);
	}
	
	public void removeElements(Object[] elements){
		for(Object element : elements){
			removeElement(element);
		}
	}
	
	/**
	 * destroyCellEditor runs before remove for each row because it locates the row through
	 * indexOf. Rows are taken from the last to the first; a null or empty list returns at once.
	 */
	public void removeAll(){
		if(elements==null || elements.length==0) return;
			
		for(int i = elements.length - 1; i>=0; i--){
			destroyCellEditor(elements[i]);
			remove(elements[i]);
		}
	}
	/**
	 * Keeps the current array reference, clears every row and re-adds the same elements, so each
	 * row's check boxes are rebuilt from its Privilege flags.
	 */
	private void refreshAllElements(){
		Object[] orgElements = elements;
		removeAll();
		addElements(orgElements);
	}
	
	/**
	 * Activates the check editors on the element's row and sets each box from the model: column 1
	 * from isBeGrant and column 2 from isCanGrant, or column 1 from isCanGrant for
	 * TYPE_USER_GROUP_RIGHT; other types get no boxes.
	 */
	protected void initCellEidtor(Object element){
		int index = indexOf(element);
		Privilege model = (Privilege)element;

		switch(type){
		case TYPE_ROLE:
		case TYPE_USER:
			activeCellEditor(1, index);
			activeCellEditor(2, index);

			Button btn = (Button)checkCellEditor.getControl(1,index);
			btn.setSelection(model.isBeGrant());
			btn.setEnabled(enable);

			btn = (Button)checkCellEditor.getControl(2,index);
			btn.setSelection(model.isCanGrant());
			btn.setEnabled(enable);
			break;
		case TYPE_SYS:
		case TYPE_OBJ:
			
			activeCellEditor(1, index);
			activeCellEditor(2, index);

			btn = (Button)checkCellEditor.getControl(1,index);
			btn.setSelection(model.isBeGrant());
			btn.setEnabled(enable);

			btn = (Button)checkCellEditor.getControl(2,index);
			btn.setSelection(model.isCanGrant());
			btn.setEnabled(enable);
			break;
			
		case TYPE_USER_GROUP_RIGHT:
			activeCellEditor(1, index);
			
			btn = (Button)checkCellEditor.getControl(1,index);
			btn.setSelection(model.isCanGrant());
			btn.setEnabled(enable);
			break;	
		}
	}
	
	/**
	 * Deactivates the same columns that initCellEidtor activated for this type, found by the
	 * element's current index.
	 */
	protected void destroyCellEditor(Object element){
		int index = indexOf(element);
		switch(type){
		case TYPE_ROLE:
		case TYPE_USER:
			deactiveCellEditor(1, index);
			deactiveCellEditor(2, index);
			break;
		case TYPE_SYS:
		case TYPE_OBJ:
			deactiveCellEditor(1, index);
			deactiveCellEditor(2, index);
			break;
		case TYPE_USER_GROUP_RIGHT:
			deactiveCellEditor(1, index);
			break;
		}
	}

	/**
	 * Only column 0 carries text; check columns and every TYPE_MEM column get an empty string.
	 */
	@Override
	protected Object getColumnText(Object element, int columnIndex) {
		String text = "";
		Privilege model = (Privilege)element;
		switch(this.type){
		case TYPE_ROLE:
			switch(columnIndex){
			case 0:
				text = model.getRoleName();
				break;
			}
			break;
		case TYPE_SYS:
		case TYPE_OBJ:
			switch(columnIndex){
			case 0:
				text = model.getPrivName();
				break;
			}
			break;
		case TYPE_MEM:
			break;
		case TYPE_USER:
			switch(columnIndex){
			case 0:
				text = model.getUserName();
				break;
			}
			break;
		case TYPE_USER_GROUP_LEFT:
		case TYPE_USER_GROUP_RIGHT:
			switch(columnIndex){
			case 0:
				text = model.getUserName();
				break;
			}
			break;
		}
		return text;
	}
	
	public boolean isRowHeaderVisible() {
		return false;
	}
	
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}
	
	protected int getColumnWidth(int columnIndex) {
		// Starts from twice the base width less 15, then narrows check columns with integer
		// division. With a base of 100: width is 185, columns 1 and 2 get 46, a TYPE_OBJ column 2
		// doubles to 92 and a TYPE_OBJ column 0 drops to 185 - 46 = 139.
		int width = 2 * super.getColumnWidth(columnIndex) - 15;

		switch(type){
		case TYPE_ROLE:
		case TYPE_SYS:
		case TYPE_OBJ:
		case TYPE_USER:
			if(columnIndex == 1 || columnIndex == 2){
				width =  width/4;
			}
			
			if(type==TYPE_OBJ && columnIndex == 2){
				width = 2 *width;
			}
			if(type==TYPE_OBJ && columnIndex == 0){
				width = width - width/4;
			}
			
			break;
		case TYPE_MEM:
			if(columnIndex == 1){
				width =  width/4;
			}
			break;
		case TYPE_USER_GROUP_LEFT:	
			break;
		case TYPE_USER_GROUP_RIGHT:
			if(columnIndex == 1){
				width =  width/4;
			}
			break;
		}

		return width;
	}
	
	protected int getColumnStyle(int columnIndex){
		// The name column is left aligned; the check columns are centered.
		if(columnIndex == 0)
			return SWT.LEFT;
		else
			return SWT.CENTER;
	}
}
