/*
 * Ties each SQL editor's life to a snapshot timer job, but only while the dirty-editor saving
 * preference is on. Opening an editor creates its job; activating it saves the editor and wakes
 * the job; deactivating it takes a snapshot and puts the job to sleep; closing it saves (unless
 * the workbench itself is shutting down) and completes the job. The job objects are never stored
 * here; each is found again by family lookup plus isForInput, so every callback after partOpened
 * depends on that lookup succeeding.
 */
package com.norrolix.isql.saveDirtyEditor.listener;

import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.saveDirtyEditor.SaveDirtyUtils;
import com.norrolix.isql.saveDirtyEditor.action.SaveSnapshotAction;
import com.norrolix.isql.saveDirtyEditor.scheduler.SaveSnapshotJob;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public final class SaveDirtyEditorPartListener implements IPartListener {

	@Override
	public void partOpened(IWorkbenchPart part) {
		if(!canProcess(part))
			return;
		
		// 注册定时任务
		new SaveSnapshotJob((IEditorPart)part);
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
		
		if(!canProcess(part))
			return;
		
		// When the whole workbench is shutting down, the close-time save is skipped; the job is
		// still completed below.
		if(!PlatformUI.getWorkbench().isClosing()) {
			save((IEditorPart)part);
		}

		// 定时任务完成
		SaveSnapshotJob job = findJobFor((IEditorPart)part);
		if(job != null) {
			job.complete();
		}
		
	}

	@Override
	public void partActivated(IWorkbenchPart part) {
		
		if(!canProcess(part))
			return;
		
		// The save runs before the job is woken, so the timer resumes from an already saved state.
		save((IEditorPart)part);
		
		// 唤醒定时任务
		SaveSnapshotJob job = findJobFor((IEditorPart)part);
		if(job != null) {
			job.wakeUp();
		}
		
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
		if(!canProcess(part))
			return;
		
		// the text typed while it was active is kept before its timer sleeps
		SaveDirtyUtils.run(new SaveSnapshotAction((IEditorPart) part));

		// 休眠定时任务
		SaveSnapshotJob job = findJobFor((IEditorPart)part);
		if(job != null) {
			job.sleep();
		}
		
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
	}
	
	
	/** 
	 * 查找匹配的JOB
	 */
	private SaveSnapshotJob findJobFor(IEditorPart part) {
		
		// Every job in this family is cast to SaveSnapshotJob, so only that type may use this
		// family name; the first job whose input matches wins, and null means no job was
		// registered for the editor.
		Job[] jobs = Job.getJobManager().find("com.norrolix.manager:Jobs");
		for (int i = 0; i < jobs.length; i++) {
			SaveSnapshotJob job = (SaveSnapshotJob) jobs[i];
			if (job.isForInput(part)) {
				return job;
			}
		}

		return null;
	}
	
	/**
	 * 是否可以处理保存
	 */
	private boolean canProcess(IWorkbenchPart part) {
		// Both conditions must hold; the casts to IEditorPart in the callbacks rely on a SqlEditor
		// being an editor part.
		if(IsqlPreference.isEnableSaveDirtyEditor() && part instanceof SqlEditor) {
			return true;
		}
		
		return false;
	}
	
	private void save(IEditorPart editorPart) {
		try {
			// The "saving" flag brackets the whole save and is reset in finally, so it returns to
			// false even when saving throws.
			PlatformUI.getPreferenceStore().setValue("saving", true);
			SaveDirtyUtils.saveDirtyEditor(editorPart);
			// the snapshot is written as the record lists the editor, so every editor listed has its text
			SaveDirtyUtils.run(new SaveSnapshotAction(editorPart));
		} catch (Exception e) {
			// Failures are printed and swallowed, so the caller still goes on to wake or complete
			// the job.
			e.printStackTrace();
		} finally {
			PlatformUI.getPreferenceStore().setValue("saving", false);
		}
		
	}
	
}
