package com.norrolix.isql.saveDirtyEditor.action;

import com.norrolix.common.util.FileUtil;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorPart;

/**
 * 删除editor临时文件.
 */
public final class DeleteSnapshotAction extends BaseSnapshotAction {

    /**
     * DeleteSnapshotAction 构造方法.
     *
     * @param editorPart the editor part
     */
    public DeleteSnapshotAction(final IEditorPart editorPart) {
        super(editorPart);

    }

    /**
     * Run.
     * 
     * @throws CoreException the core exception
     * 
     * @see org.eclipse.core.runtime.ISafeRunnable#run()
     */
    public void run() throws CoreException {
        // A missing snapshot is not an error, so deleting twice is harmless.
        File snapshotFile = getSnapshotFile();
        if (!snapshotFile.exists()) {
            return;
        }
        FileUtil.delete(snapshotFile);
    }

}
