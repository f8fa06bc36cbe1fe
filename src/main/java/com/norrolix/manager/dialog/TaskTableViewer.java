/*
 * Shows tasks as rows in a read-only, multi-select table. Each row shows a status icon, the task's
 * SQL, a localized status word, a blank column and the elapsed time. The overridden callbacks
 * receive each row element and cast it to Task, so every element must be a Task. Width and
 * alignment come from fixed per-column values. Any column index not handled here falls back to
 * CommonTableViewer.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.util.BaseUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * 任务的展示面板。
 */
class TaskTableViewer extends CommonTableViewer {
    /**
     * Icons are loaded once per class and shared by every row; getColumnImage picks one of these
     * five by task status.
     */
    private static final Image waitingImage = ImageFactory.getImage(Images.WAITING);
    private static final Image executingImage = ImageFactory.getImage(Images.EXECUTING);
    private static final Image finishImage = ImageFactory.getImage(Images.FINISH);
    private static final Image cancelImage = ImageFactory.getImage(Images.CANCEL);
    private static final Image errorImage = ImageFactory.getImage(Images.ERROR);

    /**
     * Bordered, multi-select, full-row selection, with both vertical and horizontal scroll bars.
     */
    public TaskTableViewer(Composite parent) {
        super(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.FULL_SELECTION
                | SWT.H_SCROLL);
    }

    /**
     * Pixel widths for five columns: 21 for the status icon, 260 for SQL, 64 for status text, then
     * 100 and 100; other indexes use the superclass width.
     */
    @Override
    protected int getColumnWidth(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return 21;
            case 1:
                return 260;
            case 2:
                return 64;
            case 3:
                return 100;
            case 4:
                return 100;
            default:
                return super.getColumnWidth(columnIndex);
        }
    }

    /**
     * Column 4 has no case here, so its alignment comes from the superclass.
     */
    @Override
    protected int getColumnStyle(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return SWT.CENTER;
            case 1:
                return SWT.LEFT;
            case 2:
                return SWT.CENTER;
            case 3:
                return SWT.LEFT;
            default:
                return super.getColumnStyle(columnIndex);
        }
    }

    @Override
    protected Object getColumnText(Object element, int columnIndex) {
        Task task = (Task) element;
        if (columnIndex == 1) {
            return task.getSql();
        } else if (columnIndex == 2) {
            // Each status maps to a localized message key; a status not listed breaks out and ends
            // at the empty-string return.
            switch (task.getStatus()) {
                case WAITING:
                    return Messages.getMessage(
                            "manager.dialog.duplicate_object_wizard_page3.wait");
                case RUNNING:
                    return Messages.getMessage(
                            "manager.dialog.duplicate_object_wizard_page3.execute");
                case ERROR:
                    return Messages.getMessage(
                            "manager.dialog.duplicate_object_wizard_page3.fail");
                case CANCELED:
                    return Messages.getMessage(
                            "manager.dialog.duplicate_object_wizard_page3.cancle");
                case FINISHED:
                    return Messages.getMessage(
                            "manager.dialog.duplicate_object_wizard_page3.success");
                default:
                    break;
            }
        } else if (columnIndex == 3) {
            // Column 3 always shows blank text; column 0 also gets blank text because it only
            // carries an icon.
            return "";
        } else if (columnIndex == 4) {
            // Finished tasks show a fixed end minus start. Running tasks use the current clock, so
            // the value grows each time the cell is asked again. Other statuses show nothing. For
            // example, start 1000 and end 4500 pass 3500 ms to getTimeUsedStr.
            if (task.getStatus() == TaskStatus.FINISHED) {
                return BaseUtil.getTimeUsedStr(task.getEndTime() - task.getStartTime());
            } else if (task.getStatus() == TaskStatus.RUNNING) {
                return BaseUtil.getTimeUsedStr(System.currentTimeMillis() - task.getStartTime());
            }
        }
        return "";
    }


    /**
     * Only column 0 gets an image; null for other columns, or for an unlisted status, means no
     * image.
     */
    @Override
    protected Image getColumnImage(Object element, int columnIndex) {
        if (columnIndex == 0) {
            Task task = (Task) element;
            switch (task.getStatus()) {
                case WAITING:
                    return waitingImage;
                case RUNNING:
                    return executingImage;
                case ERROR:
                    return errorImage;
                case CANCELED:
                    return cancelImage;
                case FINISHED:
                    return finishImage;
                default:
                    break;
            }
        }
        return null;
    }

}
