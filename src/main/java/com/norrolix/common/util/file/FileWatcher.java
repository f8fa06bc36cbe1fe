package com.norrolix.common.util.file;

import java.io.File;

/**
 * Watches one file: {@link #check()} compares it with what was last seen and calls
 * {@link #fileModified()} or {@link #fileDeleted()}.
 */
public abstract class FileWatcher {

	private final File file;
	private boolean exist;
	private long lastModified;

	public FileWatcher(File file) {
		this.file = file;
		// The state starts from the file as it is now, so a file present at construction raises
		// nothing until it changes.
		this.exist = file.exists();
		this.lastModified = file.lastModified();
	}

	public File getFile() {
		return file;
	}

	/**
	 * These setters let a caller record a new state without an event.
	 */
	public void setExist(boolean exist) {
		this.exist = exist;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	/** Reports a removal or a change since the last check, once. */
	public void check() {
		boolean nowExist = file.exists();
		long nowModified = file.lastModified();
		// A deletion leaves lastModified as it was. A file that comes back is then always
		// reported, through !exist, even with the same time.
		if (exist && !nowExist) {
			exist = false;
			fileDeleted();
		} else if (nowExist && (!exist || nowModified != lastModified)) {
			exist = true;
			lastModified = nowModified;
			fileModified();
		}
	}

	/** Called when the file was changed (or came back). */
	public abstract void fileModified();

	/** Called when the file was removed. */
	public abstract void fileDeleted();
}
