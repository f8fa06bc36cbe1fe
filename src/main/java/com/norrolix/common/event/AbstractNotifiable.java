package com.norrolix.common.event;

/**
 * Base of the worker jobs: {@link #run()} calls {@link #execute()}, keeps what it throws and marks
 * the job done. Subclasses override execute, or run when they report completion themselves.
 */
public abstract class AbstractNotifiable implements Notifiable {

	protected volatile boolean isDone = false;
	protected volatile Throwable throwable;

	@Override
	public void run() {
		reset();
		try {
			execute();
		} catch (Throwable t) {
			throwable = t;
		} finally {
			isDone = true;
		}
	}

	/** The work of the job; a subclass that overrides {@link #run()} instead never gets here. */
	protected void execute() throws Throwable {
		throw new UnsupportedOperationException(getClass().getName() + " overrides neither execute() nor run()");
	}

	@Override
	public boolean isDone() {
		return isDone;
	}

	@Override
	public Throwable getThrowable() {
		return throwable;
	}

	protected void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}

	/** Makes the job ready to run again. */
	public void reset() {
		isDone = false;
		throwable = null;
	}
}
