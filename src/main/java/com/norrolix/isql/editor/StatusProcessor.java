/*
 * Adapts the executor's status callbacks to an SqlEditor by forwarding clock start and stop to its
 * result tab folder.
 */
package com.norrolix.isql.editor;

import com.norrolix.isql.executor.IStatusProcessor;

public class StatusProcessor implements IStatusProcessor {

	private SqlEditor sqlEditor;
	
	public StatusProcessor(SqlEditor sqlEditor) {
		this.sqlEditor = sqlEditor;
	}
	
	@Override
	public void startClock() {
		sqlEditor.getResultTabFolder().startClock();
	}

	@Override
	public void stopClock() {
		sqlEditor.getResultTabFolder().stopClock();
	}

}
