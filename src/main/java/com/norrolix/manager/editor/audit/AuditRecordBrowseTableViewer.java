/*
 * Table viewer that lists AuditRecord rows in twelve read-only, left-aligned columns with no row
 * header. The constructor hands the localized header array to setElements. getColumnText maps each
 * column index to one record getter and turns the success flag into localized text.
 */
package com.norrolix.manager.editor.audit;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.AuditRecord;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class AuditRecordBrowseTableViewer extends CommonTableViewer
{

	/**
	 * Table不同列的header名称
	 */
	private final String[] columnNames = new String[] {
			Messages.getMessage("manager.editor.audit.audit_record_browse_form.user_id"),
			Messages.getMessage("manager.editor.audit.audit_record_browse_form.user_name"),
			Messages.getMessage("manager.editor.audit.audit_record_browse_form.ip"),
			Messages.getMessage("manager.editor.audit.audit_record_browse_form.schema_id"),
			Messages.getMessage("manager.editor.audit.audit_record_browse_form.schema_name"),
			Messages.getMessage("manager.editor.audit.audit_record_browse_form.object_id"),
			Messages.getMessage("manager.editor.audit.audit_record_browse_form.object_name"),
			Messages.getMessage("manager.editor.audit.audit_record_browse_form.operator"),
			Messages.getMessage("manager.editor.audit.audit_record_browse_form.result"),
			Messages.getMessage("manager.editor.audit.audit_record_browse_form.statment"),
			Messages.getMessage("manager.editor.audit.audit_record_browse_form.description"),
			Messages.getMessage("manager.editor.audit.audit_record_browse_form.operator_time")
	};

	public AuditRecordBrowseTableViewer(Composite parent)
	{
		// The border, both scroll bars and full-row selection are fixed here; callers only supply
		// the parent.
		super(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		initTableViewer();
	}

	private void initTableViewer(){
		// The headers come from columnNames, whose order must match the case numbers in
		// getColumnText. Reordering one without the other shows values under the wrong headers.
		setElements(columnNames, null);
	}

	/**
	 * 获得指定行和列的显示值
	 * 
	 * @param element
	 *            行对象
	 * @param columnIndex
	 *            列索引
	 * @return
	 */
	@Override
	protected Object getColumnText(Object element, int columnIndex)
	{
		// 显示的文字
		String text = "";
		// Every row element is cast to AuditRecord, so any other element type throws a
		// ClassCastException.
		AuditRecord model = (AuditRecord) element;
		// Case n returns the value for the nth header. For example, index 4 gives the schema name
		// and index 11 the operation time.
		switch (columnIndex)
		{
		//用户ID
			case 0:
				text = model.getUserId();
				break;
		// 用户名	
			case 1:
				text = model.getUserName();
				break;
		// IP
			case 2:
				text = model.getIp();//IP
				break;
		// 模式ID
			case 3:
				text = model.getSchId();
				break;
		// 模式
			case 4:
				text = model.getSchName();
				break;
		//对象ID	
			case 5:
				text = model.getObjId();
				break;
		// 对象名
			case 6:
				text = model.getObjName();
				break;
		// 操作
			case 7:
				text = model.getOperation();
				break;
		// 结果
			case 8:
				// The raw flag is never shown. A flag equal to "Y" becomes the localized success
				// text, and every other value, empty included, becomes the failure text.
				text = model.getSuccFlag();
				// 根据Y或其他值显示可读文本
				if(StringUtil.equals("Y", text)) {
					text = Messages.getMessage("manager.editor.audit.audit_record_browse_form.success");
				}else{					
					text = Messages.getMessage("manager.editor.audit.audit_record_browse_form.failure");
				}
				break;
		// 语句
			case 9:
				text = model.getSql();
				break;
		// 描述
			case 10:
				text = model.getDesc();
				break;
		//操作时间
			case 11:
				text = model.getDateTime();
				break;
			// Indexes outside 0 to 11 keep the initial empty string.
			default:
				break;
		}
		return text;

	}

	@Override
	protected int getColumnStyle(int columnIndex){
		return SWT.LEFT;
	}

	public boolean isRowHeaderVisible() {
		return false;
	}

	/**
	 * No cell is editable, which makes the whole table read-only.
	 */
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

}
