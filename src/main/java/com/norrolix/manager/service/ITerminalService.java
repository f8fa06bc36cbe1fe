/*
 * Declares persistence of terminal session models: a bulk save and load of the whole list, plus
 * adding or modifying a single session.
 */
package com.norrolix.manager.service;

import com.norrolix.manager.editor.terminal.TerminalSessionModel;

import java.util.List;

public interface ITerminalService 
{
	public void saveTerminalSessions(List<TerminalSessionModel> terminalSessions);
	public List<TerminalSessionModel> getTerminalSessionModels();
	public void addTerminalSession(TerminalSessionModel terminalSession);
	public void modifyTerminalSession(TerminalSessionModel terminalSession);
}
