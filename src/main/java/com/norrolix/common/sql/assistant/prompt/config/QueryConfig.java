/*
 * Pairs one editor's content-assist settings with its session; the factory stores both references
 * as given, and only the session can be replaced afterwards.
 */
package com.norrolix.common.sql.assistant.prompt.config;

import com.norrolix.common.persistence.session.Session;

/**
 * What one editor's content assist works with: the settings and the editor's session.
 */
public class QueryConfig {
	private PromptConfig promptConfig;
	private Session editorSession;

	/**
	 * No copy is made, so later changes to promptConfig, such as a reset, show through here.
	 */
	public static QueryConfig getQueryConfig(PromptConfig promptConfig, Session session) {
		QueryConfig config = new QueryConfig();
		config.promptConfig = promptConfig;
		config.editorSession = session;
		return config;
	}

	public PromptConfig getPromptConfig() {
		return promptConfig;
	}

	public Session getEditorSession() {
		return editorSession;
	}

	public void setEditorSession(Session editorSession) {
		this.editorSession = editorSession;
	}
}
