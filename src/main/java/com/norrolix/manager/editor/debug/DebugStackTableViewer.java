/*
 * Shows the debugger call stack as a single-selection, two-column table with no header, row header
 * or grid lines, and tracks which stack entry is current. Column 0 is a narrow blank column, and
 * column 1 shows each StackItem's full name next to a stack icon. Whenever the rows are replaced
 * through setElements, the current item resets to the first row, or to null when the list is
 * empty. Callers reading getCurStackItem after a reload therefore get the top entry until they set
 * another.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.manager.model.StackItem;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * 调试控制台-堆栈标签下的表格查看器
 */
public class DebugStackTableViewer extends CommonTableViewer
{

    /**
     * Current stack entry. setElements overwrites it on every reload, so a value given through
     * setCurStackItem lasts only until the next reload.
     */
    private StackItem curStackItem;

    public StackItem getCurStackItem()
    {
        return curStackItem;
    }

    public void setCurStackItem(StackItem curStackItem)
    {
        this.curStackItem = curStackItem;
    }

    /**
     * 功能: 默认构造函数
     * 
     * @param parent 父容器
     */
    public DebugStackTableViewer(Composite parent)
    {
        super(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.FULL_SELECTION);
        initTableViewer();
    }
    
    @Override
    public void setElements(Object[] obj) {
        super.setElements(obj);
        // Row 0 becomes the current entry. For example, loading three frames makes the first frame
        // current, and loading none clears it to null.
        if(this.getElementCount()>0){
            this.curStackItem = (StackItem)this.getElement(0);
        }
        else{
            this.curStackItem = null;
        }
    }

    /**
     * 功能: 初始化堆栈表格
     */
    private void initTableViewer()
    {
        // Column titles: blank for column 0 and a localized label for column 1. The null second
        // argument is passed through to the base viewer unchanged.
        setElements(new String[] { "", Messages.getMessage("manager.editor.debug.debug_break_point_table_viewer.breakpoint") }, null);
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer#getColumnText(java.lang.Object,
     *      int)
     */
    @Override
    protected Object getColumnText(Object element, int columnIndex)
    {
        // Column 0 only holds spacing, so its text is empty. Any other index casts the element to
        // StackItem, so every row must be a StackItem.
        if (columnIndex == 0)
        {
            return "";
        }
        else
        {
            return ((StackItem) element).getFullName();
        }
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
        if (columnIndex == 0)
        {
            // Column 0 is 20 wide, and the name column is 1000 wide.
            return 20;
        }
        return 1000;
    }

    @Override
    protected int getColumnStyle(int columnIndex)
    {
        return SWT.LEFT;
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer#getColumnImage(java.lang.Object,
     *      int)
     */
    @Override
    protected Image getColumnImage(Object element, int columnIndex)
    {
        // Only the name column gets the stack icon; column 0 and any other index get no image.
        if (columnIndex == 1)
        {
            return ImageFactory.getImage(Images.STACK);
        }
        return null;
    }

    public boolean isHeaderVisible() {
        return false;
    }

    public boolean isRowHeaderVisible() {
        return false;
    }
    
    public boolean isLinesVisible() {
        return false;
    }

}
