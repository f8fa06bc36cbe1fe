/*
 * Keeps a filter condition's case-sensitivity flag in step with the checkbox in its table row.
 * When a checkbox is clicked, it finds that checkbox's cell through the button cell editor and
 * takes the row's FilterConstraint from the table viewer. It then writes the checked state
 * straight to that constraint.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.manager.model.FilterConstraint;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * 过滤条件编辑器事件类，用于校验用户对编辑单元格的选择和输入
 */
class FilterCellEditorListener extends SelectionAdapter {
  private CommonTableViewer tv; // 引用的表格控件
  private TableButtonCellEditor ce; // 引用的单元格编辑器

  /**
   * 构造函数
   * @param tv 引用的表格控件
   * @param ce 引用的单元格编辑器
   */
  public FilterCellEditorListener(CommonTableViewer tv, TableButtonCellEditor ce) {
    this.tv = tv;
    this.ce = ce;
  }

  /* (non-Javadoc)
   * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  public void widgetSelected(SelectionEvent e) {
    Button btn = (Button)e.widget;
    boolean val = btn.getSelection();
    // The row comes from the cell that the editor has for this button, so the checkbox must have
    // been activated through that editor for the lookup to work.
    TableCell tableCell = ce.getTableCell(btn);
    FilterConstraint model = (FilterConstraint)tv.getElement(tableCell.getRow());
    // The model is updated directly here because the owning viewer's canModify refuses column 3,
    // so modify never handles this column.
    model.setCaseSensitive(val);
  }
}
