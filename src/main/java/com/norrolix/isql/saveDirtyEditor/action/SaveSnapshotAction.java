/*
 * When the editor is dirty, writes its full current text as UTF-8 to the snapshot file, creating
 * missing parent directories first. As an ISafeRunnable it is run through SafeRunner, so a failure
 * goes to handleException and is logged.
 */
package com.norrolix.isql.saveDirtyEditor.action;

import com.norrolix.common.util.FileUtil;
import com.norrolix.isql.saveDirtyEditor.SaveDirtyUtils;

import java.io.File;

import org.eclipse.ui.IEditorPart;

/**
 * 保存SqlEditor临时文件.
 */
public final class SaveSnapshotAction extends BaseSnapshotAction {

	/**
	 * SaveSnapshotAction 构造方法.
	 * 
	 * @param editorPart
	 *            the editor part
	 */
	public SaveSnapshotAction(final IEditorPart editorPart) {
		super(editorPart);
	}

	/**
	 * Run.
	 * 
	 * @throws Exception
	 *             the exception
	 * 
	 * @see org.eclipse.core.runtime.ISafeRunnable#run()
	 */
	public void run() throws Exception {
		// 如果文档改动过，才保存到相应的文件中.
		if (!editorPart.isDirty()) {
			return;
		}

		File snapshotFile = getSnapshotFile();
		if (!snapshotFile.getParentFile().exists()) {
			snapshotFile.getParentFile().mkdirs();
		}

		String text = SaveDirtyUtils.getDirtyContents(editorPart);
		FileUtil.writeText(snapshotFile, text, "UTF-8");//$NON-NLS-1$

	}

}
