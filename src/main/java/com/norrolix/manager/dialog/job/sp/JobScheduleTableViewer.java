/*
 * Shows a job's schedules in a read-only table with a numbered row header. The four columns are
 * name, a timer summary built by Property.getTimerInfomation, an enabled flag and the description.
 * CommonTableViewer asks getColumnText, getColumnWidth and getColumnStyle for each column's text,
 * width and alignment. Every element given to the viewer must be a JobSchedule, because
 * getColumnText casts to it.
 */
package com.norrolix.manager.dialog.job.sp;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.JobSchedule;
import com.norrolix.manager.model.Property;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 计划表Viewer
 * <p>
 * <p>
 * 
 */
public class JobScheduleTableViewer extends CommonTableViewer {

    /** 列名 */
    private final String[] columnNames = {
        Messages.getMessage("manager.dialog.job_dialog.tv.name"), Messages.getMessage("manager.dialog.job_dialog.tv.info"),
        Messages.getMessage("manager.dialog.job_dialog.tv.enable"), Messages.getMessage("manager.dialog.job_dialog.tv.desc") };

    /**
     * Constructor
     * 
     * @param parent
     *            Composite
     */
    public JobScheduleTableViewer(Composite parent) {
        // Columns are installed right after the base table is created, so the viewer is usable as
        // soon as the constructor returns.
        super(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        initTableViewer();
    }

    /**
     * 初始化表格相关属性
     */
    private void initTableViewer() {
        setElements(columnNames, null);
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer
     *      #getColumnText(java.lang.Object, int)
     */
    protected Object getColumnText(Object element, int columnIndex) {
        String text = "";
        JobSchedule sche = (JobSchedule) element;
        // Indexes follow the order of columnNames; an unknown index yields an empty string.
        switch (columnIndex) {
            case 0:
                text = sche.getName();
                break;
            case 1:
                text = Property.getTimerInfomation(sche);
                break;
            case 2:
                // An enabled schedule shows strYN[0] and a disabled one shows strYN[1].
                text = StringUtil.strYN[sche.isEnable() ? 0 : 1];
                break;
            case 3:
                text = sche.getDescription();
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * 是否在行头显示序号
     * 
     * @return <code>true</code>在行头显示序号 <code>false</code>不显示序号
     */
    public boolean isRowHeaderVisible() {
        return true;
    }

    /**
     * 取得列宽
     * 
     * @param columnIndex
     *            int column index
     * @return column with index
     */
    protected int getColumnWidth(int columnIndex) {
        // The timer summary gets 660 because it is the longest text; any index past 3 falls back
        // to the base class width.
        switch (columnIndex) {
            case 0:
                return 110;
            case 1:
                return 660;
            case 2:
                return 50;
            case 3:
                return 150;
            default:
                return super.getColumnWidth(columnIndex);
        }
    }

    /**
     * @see com.norrolix.common.gui.table.CommonTableViewer
     *      #canModify(java.lang.Object, int)
     */
    protected boolean canModify(Object element, int columnIndex) {
        // No cell can be edited in place, so the table only displays schedules.
        return false;
    }

    /**
     * 取得列风格
     * 
     * @param columnIndex
     *            int
     * @return int
     */
    protected int getColumnStyle(int columnIndex) {
        // Only the enabled column (index 2) is centred; all others are left-aligned.
        if (columnIndex == 2) {
            return SWT.CENTER;
        }
        return SWT.LEFT;
    }
}
