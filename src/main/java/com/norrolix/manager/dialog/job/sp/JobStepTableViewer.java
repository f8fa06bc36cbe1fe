/*
 * Shows a job's steps in a read-only table: name, step type, and the action taken on success and
 * on failure. For SQL steps the type column also shows up to 100 characters of the command. Both
 * action columns read their labels from the shared Property.ACTION_OPTIONS array at different
 * offsets, and add the target step in parentheses when one is set. Elements must be JobStep
 * objects, because getColumnText casts to that type.
 */
package com.norrolix.manager.dialog.job.sp;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.JobStep;
import com.norrolix.manager.model.Property;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 步骤表Viewer
 * <p>
 * <p>
 * 
 */
public class JobStepTableViewer extends CommonTableViewer {

    /** 列名 */
    private final String[] columnNames = { Messages.getMessage("manager.dialog.job_dialog.tv.name"),
        Messages.getMessage("manager.dialog.job_dialog.tv.type"), Messages.getMessage("manager.dialog.job_dialog.tv.success"),
        Messages.getMessage("manager.dialog.job_dialog.tv.fail") };

    /**
     * Constructor
     * 
     * @param parent
     *            Composite
     */
    public JobStepTableViewer(Composite parent) {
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
        JobStep step = (JobStep) element;
        switch (columnIndex) {
            case 0:
                text = step.getName();
                break;
            case 1:
                // The type label comes first; for SQL steps the trimmed command is appended,
                // giving the form "label: (sql)".
                text = Property.getStepTypeOptions(step.getType());
                if (step.getType() == JobStep.TYPE_SQL) {
                    String sql = StringUtil.trimToEmpty(step.getCommand());
                    // A 150-character command shows its first 100 characters followed by "...",
                    // 103 characters in all; a command of 100 characters or fewer is shown whole.
                    if (sql.length() > 100) { // 最多显示前100个字符
                        sql = sql.subSequence(0, 100) + "...";
                    }
                    text += ": (" + sql + ")";
                }
                break;
            case 2:
                // Success labels start at offset 1 in ACTION_OPTIONS and failure labels at offset
                // 5. So succAction 0 reads entry 1 and failAction 0 reads entry 5, and each action
                // value must keep its index inside the array.
                text = Property.ACTION_OPTIONS[step.getSuccAction() + 1];
                // The next-step name is appended only when it is non-empty, for example
                // "label(Step 2)".
                if (StringUtil.isNotEmpty(step.getSuccNextStep())) {
                    text += "(" + step.getSuccNextStep() + ")";
                }
                break;
            case 3:
                text = Property.ACTION_OPTIONS[step.getFailAction() + 5];
                if (StringUtil.isNotEmpty(step.getFailNextStep())) {
                    text += "(" + step.getFailNextStep() + ")";
                }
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
     * @see com.norrolix.common.gui.table.CommonTableViewer
     *      #canModify(java.lang.Object, int)
     */
    protected boolean canModify(Object element, int columnIndex) {
        return false;
    }

    /**
     * 取得列宽
     * 
     * @param columnIndex
     *            columnIndex
     * @return columnWidth
     */
    protected int getColumnWidth(int columnIndex) {
        // Name gets 110 and type 250; both action columns, and any other index, get 300.
        if (columnIndex == 0) {
            return 110;
        }
        if (columnIndex == 1) {
            return 250;
        }
        return 300;
    }

    /**
     * 取得列风格
     * 
     * @param columnIndex
     *            int
     * @return int
     */
    protected int getColumnStyle(int columnIndex) {
        return SWT.LEFT;
    }
}
