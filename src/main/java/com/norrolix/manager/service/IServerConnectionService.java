/*
 * Declares storage of saved server connections and of connection working sets. Each has a get and
 * save pair plus a rename. The getters also have file-import variants, and the connection one has
 * a keyword variant as well; the connection import also takes a password. exp writes chosen
 * connections and working sets to a file path, and move takes connections together with a
 * working-set id.
 */
package com.norrolix.manager.service;

import com.norrolix.tool.model.ConnectionWorkingSet;
import com.norrolix.tool.model.ServerConnection;

import java.io.File;
import java.util.List;

public interface IServerConnectionService
{
	public List<ServerConnection> getConnections();
        public List<ServerConnection> getConnections(String keyWord);
        public List<ServerConnection> getConnections(File imp, String password);
	public void saveConnections(List<ServerConnection> connections);
	public void renameConnection(ServerConnection connection, String connectName);

	public List<ConnectionWorkingSet> getConnectionWorkingSets();
        public List<ConnectionWorkingSet> getConnectionWorkingSets(File imp);
	public void saveConnectionWorkingSets(List<ConnectionWorkingSet> connectionWorkingSets);
	public void renameConnectionWorkingSet(ConnectionWorkingSet connectionWorkingSet, String name);

        public void exp(String filePath, List<ServerConnection> connections, List<ConnectionWorkingSet> workingsets);
        public void imp(List<ServerConnection> connections, List<ConnectionWorkingSet> workingsets);

	public void move(List<ServerConnection> connections, String workinsetId);
}
