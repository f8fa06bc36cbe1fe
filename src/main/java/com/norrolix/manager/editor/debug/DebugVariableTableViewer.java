/*
 * Shows debug variables in a read-only, three-column table of name, value and type, with a visible
 * header. Values longer than 100 characters are shortened in the table. A default selection on a
 * row, such as a double-click or Enter, opens VarValueViewDialog with the full value of the first
 * selected variable. Rows must be Variable objects, because both the text lookup and the dialog
 * cast to that type.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Variable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * 调试控制台-调试变量表格查看器
 */
public class DebugVariableTableViewer extends CommonTableViewer
{

    /**
     * 参数变量table的列名
     */
    private final String[] columnNames = { Messages.getMessage("manager.editor.debug.debug_variable_table_viewer.var_name"),
                                            Messages.getMessage("manager.editor.debug.debug_variable_table_viewer.var_value"),
                                            Messages.getMessage("manager.editor.debug.debug_variable_table_viewer.var_type") };

    /**
     * 功能: 默认构造函数
     * 
     * @param parent 父容器
     */
    public DebugVariableTableViewer(Composite parent)
    {
        super(parent, SWT.V_SCROLL | SWT.FULL_SELECTION);
        initTableViewer();
    }

    /**
     * 功能: 初始化参数变量表格
     */
    private void initTableViewer()
    {
        setElements(columnNames, null);
        this.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                Object[] elements = getSelectionElements();
                // With nothing selected there is nothing to show, so the event is ignored.
                if(elements==null || elements.length==0){
                    return;
                }
                // The dialog gets a null parent shell and the full trimmed value, not the
                // shortened table text.
                VarValueViewDialog dialog = new VarValueViewDialog(null, StringUtil.trimToEmpty(((Variable) elements[0]).getValue()));
                dialog.open();
            }
        });
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer#getColumnText(java.lang.Object,
     *      int)
     */
    @Override
    protected Object getColumnText(Object element, int columnIndex)
    {
        String text = "";
        Variable model = (Variable) element;
        // 根据列编号来设置显示值
        switch (columnIndex)
        {
         // 参数名称
        case 0:
            text = model.getName();
            break;
        // 参数值
        case 1:
            text = model.getValue();
            // Null or empty values become "" before the length check, so substring is never
            // reached with a null.
            if(StringUtil.isEmpty(text)) {
                text = "";
            }
            // For example, a 250-character value shows its first 100 characters followed by "...",
            // 103 characters in all. Values of 100 characters or fewer are shown whole.
            if (text.length() > 100) {
                text = text.substring(0, 100) + "...";
            }
            break;
        // 参数类型
        case 2:
            text = model.getType();
            break;
        default:
            break;
        }
        // Every column's text, including a shortened value, passes through StringUtil.trimToEmpty.
        // An unknown column index keeps the initial empty string.
        return StringUtil.trimToEmpty(text);
    }

    protected boolean canModify(Object element, int columnIndex)
    {
        return false;
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer#getColumnWidth(int)
     */
    @Override
    protected int getColumnWidth(int columnIndex)
    {
        // Every column is 200 wide, whatever its index.
        return 200;
    }

    @Override
    protected int getColumnStyle(int columnIndex)
    {
        return SWT.LEFT;
    }

    public boolean isRowHeaderVisible()
    {
        return false;
    }

    public boolean isHeaderVisible() {
        return true;
    }

    public boolean isLinesVisible() {
        return false;
    }

}
