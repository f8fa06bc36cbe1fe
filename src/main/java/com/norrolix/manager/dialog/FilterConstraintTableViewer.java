/*
 * Edits a list of FilterConstraint rows in five columns: item, condition, value, case sensitivity
 * and AND/OR logic. Three of those columns use read-only combos, and column 3 holds a checkbox
 * control that lives in each row. The checkbox writes its state to the model through
 * FilterCellEditorListener, not through modify, and canModify blocks column 3 to allow this.
 * Because each row's checkbox is tied to its row index, a removal rebuilds the whole list, so
 * every checkbox is deactivated and then activated again at its new position.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableButtonCellEditor;
import com.norrolix.common.gui.table.TableComboBoxCellEditor;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.FilterConstraint;
import com.norrolix.manager.model.Property;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * 创建过滤条件与操作参数的表格对象
 */
class FilterConstraintTableViewer extends CommonTableViewer {
  /**
   * The column order here has to match the column indexes used by the cell editors, getColumnText
   * and modify.
   */
  private final String[] columnNames = {
      Messages.getMessage("manager.dialog.filter_dialog.filter_item"),
      Messages.getMessage("manager.dialog.filter_dialog.filter_condition"),
      Messages.getMessage("manager.dialog.filter_dialog.filter_value"),
      Messages.getMessage("manager.dialog.filter_dialog.case_sensitive"),
      Messages.getMessage("manager.dialog.filter_dialog.concat_logic")
  };

  // 过滤项目、过滤条件、区分大小写、关系等单元格编辑器
  private TableComboBoxCellEditor fiComboCellEditor;
  private TableComboBoxCellEditor ftComboCellEditor;
  private TableButtonCellEditor checkCellEditor;
  private TableComboBoxCellEditor clComboCellEditor;

  /**
   * 表格控件构造函数
   * @param parent 父级控件
   */
  public FilterConstraintTableViewer(Composite parent) {
    super(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
    initTableViewer();
  }

  /**
   * 初始化过滤条件与操作参数的表格对象
   */
  private void initTableViewer() {
    setElements(columnNames, null);

    // 过滤项目、过滤条件、区分大小写、关系等单元格编辑器
    fiComboCellEditor = new TableComboBoxCellEditor(getTable(), Property.FILTER_ITEMS, SWT.READ_ONLY);
    ftComboCellEditor = new TableComboBoxCellEditor(getTable(), Property.FILTER_TYPES, SWT.READ_ONLY);
    clComboCellEditor = new TableComboBoxCellEditor(getTable(), new String[] {"AND", "OR"}, SWT.READ_ONLY);
    // A per-row checkbox editor tied to this viewer, used to toggle case sensitivity in column 3.
    checkCellEditor = new TableButtonCellEditor(this, SWT.CHECK);

    setCellEditor(0, fiComboCellEditor);
    setCellEditor(1, ftComboCellEditor);
    setCellEditor(3, checkCellEditor);
    // Column 2 has no editor assigned here.
    setCellEditor(4, clComboCellEditor);

    // 给复选框添加选择事件监听器
    checkCellEditor.addSelectionListener(3, new FilterCellEditorListener(this, checkCellEditor));
  }

  /**
   * 添加过滤条件对象
   * @param cons 过滤条件对象
   */
  public void addElement(Object cons) {
    add(cons);
    // Must run after add, so that indexOf finds the new row and a checkbox control exists for it.
    activeCellEditor(3, indexOf(cons)); // 激活复选框编辑器
    Button btn = (Button)checkCellEditor.getControl(3, indexOf(cons));
    // Sets the checkbox to match the model, since getColumnText draws no text for column 3.
    btn.setSelection(((FilterConstraint)cons).isCaseSensitive());// 设置复选框选择状态
    selectElements(new Object[] {cons});
    reveal(cons);
  }

  /**
   * 移除选定的过滤条件对象
   */
  public void removeElement() {
    Object[] objs = getSelectionElements();
    if (MiscUtil.isEmpty(objs)) return;
    // Only the first selected element is removed; for example, removing index 1 of three rows
    // keeps rows 0 and 2, re-adds them in order and selects row 0.
    if (elements.length > 1) {
      int idx = indexOf(objs[0]);
      int j = 0;
      // Copies every element except the removed one, keeping their order, before clearElement
      // empties the table.
      Object[] leaveElements = new Object[elements.length - 1];
      for (int i = 0; i < elements.length; i++) {
        if (i != idx)
          leaveElements[j++] = elements[i];
      }
      // 清空后重新添加剩余的过滤条件
      clearElement();
      // Going back through addElement activates each checkbox again at its new row and restores
      // its state from the model.
      for (int i = 0; i < leaveElements.length; i++) {
        addElement(leaveElements[i]);
      }

      // Moves the selection to the row above the removed one, or to row 0 if the first row was
      // removed.
      if (idx <= 0)
        setSelection(0);
      else
        setSelection(idx - 1);
      return;
    }
    // When one element or none remains, removal is the same as clearing the table.
    clearElement();
  }

  /**
   * 清除所有的过滤条件对象
   */
  public void clearElement() {
    // Each row's checkbox is deactivated before the rows are removed, so no checkbox control is
    // left behind in the table.
    if (MiscUtil.isEmpty(elements)) return;
    for (int i = 0; i < elements.length; i++) {
      deactiveCellEditor(3, i);
    }
    remove(elements);
  }

  /**
   * 根据列号获取列对象内容
   * <p>根据指定的行号和列号到数据模型中获取对应的内容对象
   * @param element 对象
   * @param columnIndex 列号
   * @return 对象内容
   */
  protected Object getColumnText(Object element, int columnIndex) {
    String text = "";
    FilterConstraint model = (FilterConstraint)element;
    switch (columnIndex) {
    case 0: // 过滤项目
      // Item and type are stored as indexes into Property.FILTER_ITEMS and FILTER_TYPES, so they
      // must lie within those arrays' bounds.
      text = Property.FILTER_ITEMS[model.getFilterItem()];
      break;
    case 1: // 过滤条件
      text = Property.FILTER_TYPES[model.getFilterType()];
      break;
    case 2: // 过滤值
      text = model.getFilterValue();
      break;
    case 4: // 关系
      text = model.isOr() ? "OR" : "AND";
      break;
    }
    return text;
  }

  /**
   * 判断当前列单元格是否可编辑
   * <p>用于判断当前单元格是否允许编辑：如果允许则双击后直接激活当前的单元格编辑器，<br>
   * 否则返回不编辑
   * @param element 对象
   * @param columnIndex 列号
   * @return boolean true: 可编辑; false: 不可编辑
   */
  protected boolean canModify(Object element, int columnIndex) {
    // Column 3 is refused so that a double-click does not open an editor over the checkbox; its
    // state changes only through the selection listener.
    if (columnIndex == 3) return false;
    return true;
  }

  /**
   * 设置对象的内容值
   * @param element 对象
   * @param columnIndex 列号
   * @param newValue 修改的内容
   */
  protected void modify(Object element, int columnIndex, Object newValue) {
    String text = newValue.toString();
    FilterConstraint model = (FilterConstraint)element;
    switch (columnIndex) {
    case 0: // 编辑过滤项目
      // For combo columns the text and the index are taken from the combo's current selection, not
      // from newValue.
      text = fiComboCellEditor.getText();
      model.setFilterItem(fiComboCellEditor.getControl().getSelectionIndex());
      break;
    case 1: // 编辑过滤条件
      text = ftComboCellEditor.getText();
      model.setFilterType(ftComboCellEditor.getControl().getSelectionIndex());
      break;
    case 2: // 编辑过滤值
      model.setFilterValue(StringUtil.trimToEmpty(text));
      break;
    case 3: // 编辑区分大小写
      // Empty text keeps the base class from drawing a value under the checkbox.
      text = "";
      break;
    case 4: // 编辑关系
      text = clComboCellEditor.getText();
      // Any text equal to "OR", ignoring case, sets the OR flag; everything else means AND.
      model.setOr(StringUtil.equalsIgnoreCase(text, "OR"));
      break;
    }
    super.modify(element, columnIndex, text);
  }

  /**
   * 获取指定列号对应列头文字的显示格式
   * @param columnIndex 列号
   * @return int 列头文字显示格式
   */
  protected int getColumnStyle(int columnIndex) {
    // Every column header is centered, whatever the column.
    return SWT.CENTER;
  }

  /**
   * 设置表格是否显示行头
   * @return boolean true: 显示;false 不显示
   */
  public boolean isRowHeaderVisible() {
    return false;
  }
}
