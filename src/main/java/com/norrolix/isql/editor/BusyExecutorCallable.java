/*
 * Runs the busy executor's worker, then wakes its display so a sleeping UI event loop notices
 * completion; returns null.
 */
package com.norrolix.isql.editor;

import java.util.concurrent.Callable;

class BusyExecutorCallable implements Callable<Object> {
	final ResultTableViewer.ThreadPoolBusyExecutor executor;
	BusyExecutorCallable(ResultTableViewer.ThreadPoolBusyExecutor e) {
		executor = e;
	}
	@Override
	public Object call() throws Exception {
		executor.worker.run();
		executor.display.wake();
		return null;
	}
}
