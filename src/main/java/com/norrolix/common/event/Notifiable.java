package com.norrolix.common.event;

/**
 * Work handed to a worker thread whose caller waits for it to be done and then looks at the
 * failure, if any.
 */
public interface Notifiable extends Runnable {

	boolean isDone();

	Throwable getThrowable();
}
