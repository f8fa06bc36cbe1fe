package com.norrolix.isql.saveDirtyEditor.scheduler;

import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.saveDirtyEditor.SaveDirtyUtils;
import com.norrolix.isql.saveDirtyEditor.action.SaveSnapshotAction;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

/**
 * The timer of one SQL editor: every save interval of the preferences it writes the editor's
 * unsaved text to its snapshot file, from which the editor is restored after a restart. It starts
 * when made, sleeps while the editor is not active and ends with {@link #complete()} when the
 * editor closes.
 */
public class SaveSnapshotJob extends Job {

	/** the family of the snapshot jobs, by which the editors' listener finds them */
	public static final String FAMILY = "com.norrolix.manager:Jobs"; //$NON-NLS-1$

	private final IEditorPart editorPart;

	/**
	 * Volatile because complete() and the job's worker thread and UI runnable each touch it from
	 * different threads.
	 */
	private volatile boolean completed;

	public SaveSnapshotJob(IEditorPart editorPart) {
		super("Save snapshot of " + editorPart.getTitle()); //$NON-NLS-1$
		this.editorPart = editorPart;
		// A system job at the lowest priority: it is hidden from the progress views and yields to
		// other work.
		setSystem(true);
		setPriority(DECORATE);
		// Schedules itself. The first snapshot comes one save interval, read as milliseconds,
		// after construction.
		schedule(IsqlPreference.getSaveInterval());
	}

	@Override
	public boolean belongsTo(Object family) {
		return FAMILY.equals(family);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if (completed || monitor.isCanceled()) {
			return Status.CANCEL_STATUS;
		}
		Display display = SaveDirtyUtils.getDisplay(editorPart);
		// Once the display is gone the job ends without rescheduling.
		if (display == null || display.isDisposed()) {
			return Status.CANCEL_STATUS;
		}
		// The editor's document is read on the UI thread.
		display.syncExec(() -> {
			// Checked again on the UI thread because the editor may have closed while this call
			// waited for it.
			if (!completed) {
				SaveDirtyUtils.run(new SaveSnapshotAction(editorPart));
			}
		});
		if (!completed) {
			// Rescheduling from run keeps at most one pending run. The interval is reread each
			// time, so a changed preference applies from the next round.
			schedule(IsqlPreference.getSaveInterval());
		}
		return Status.OK_STATUS;
	}

	/** ends the timer: no snapshot is taken any more */
	public void complete() {
		completed = true;
		// A run already past its first check sees the flag and skips both the snapshot and the
		// rescheduling.
		cancel();
	}

	/** whether this is the timer of the editor */
	public boolean isForInput(IEditorPart part) {
		return part == editorPart;
	}
}
