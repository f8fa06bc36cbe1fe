package com.norrolix.isql.saveDirtyEditor.action;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.isql.editor.SqlEditorInput;

import java.io.File;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.ui.IEditorPart;

/**
 * 与snapshot文件存储有关的动作的基类.
 */
abstract class BaseSnapshotAction implements ISafeRunnable {

    /**
     * Lets subclasses run through SafeRunner, which passes any exception from run to
     * handleException instead of the caller.
     */
    Log log = LogFactory.getLog(BaseSnapshotAction.class);
    /** SQL editor part. */
    protected final IEditorPart editorPart;

    /**
     * BaseSnapshotAction 构造方法.
     *
     * @param editorPart the editor part
     */
    BaseSnapshotAction(final IEditorPart editorPart) {
        this.editorPart = editorPart;
    }

    /**
     * 得到编辑器对应的临时文档对象.
     * 
     * @return the snapshot file
     */
    protected final File getSnapshotFile() {
        // Assumes the editor input is a SqlEditorInput; another input type throws
        // ClassCastException.
        SqlEditorInput input = (SqlEditorInput) editorPart.getEditorInput();
        return new File(input.getSnapshotFilePath());
    }

    /**
     * Handle exception.
     * 
     * @param exception the exception
     * 
     * @see org.eclipse.core.runtime.ISafeRunnable#
     *      handleException(java.lang.Throwable)
     */
    public final void handleException(final Throwable exception) {
        // Only logs, so a failed snapshot action never reaches the caller.
        log.error("", exception); //$NON-NLS-1$
    }

}
