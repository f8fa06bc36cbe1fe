/*
 * Keeps a copy of the server connections known at construction, one selected current connection,
 * and a session per connection that isConnected creates on first use. As ISessionProvider it hands
 * out the current connection's session, and close closes every session it holds. The selected
 * table list is only stored for callers to read and replace.
 */
package com.norrolix.manager.service.generate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.service.IServerConnectionService;
import com.norrolix.tool.model.ServerConnection;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionService implements ISessionProvider, Closeable {
	/**
	 * Filled once in the constructor; connections added to the service later do not appear here,
	 * and every index used by this class refers to this list.
	 */
	private List<ServerConnection> serverConnList = new ArrayList<>();
	/**
	 * One session per connection, keyed by the ServerConnection object itself.
	 */
	private Map<ServerConnection, Session> serverSessionMap = new HashMap<>();
	protected List<Table> selectedTableList;
	private ServerConnection currentConnection;

	public ConnectionService() {
		IServerConnectionService serverConnectionService = ServiceLocator
				.getService(IServerConnectionService.class);
		List<ServerConnection> connections = serverConnectionService.getConnections();
		serverConnList.addAll(connections);

		selectedTableList = new ArrayList<>();
	}

	public List<Table> getSelectedTableList() {
		return selectedTableList;
	}

	public void setSelectedTableList(List<Table> selectedTableList) {
		this.selectedTableList = selectedTableList;
	}

	/**
	 * 获得服务器连接条目字符串列表
	 * 
	 * @return 服务器连接条目字符串
	 */
	public String[] getServerConnList() {
		return serverConnList.stream().map(ServerConnection::getFullName).toArray(String[]::new);
	}

	public void setCurrentConnection(int connectionIndex) throws IllegalArgumentException {
		// 索引越界时保持当前连接不变
		if (connectionIndex >= 0 && connectionIndex < serverConnList.size()) {
			ServerConnection connection = serverConnList.get(connectionIndex);
			if (connection != null) {
				currentConnection = connection;
			}
		}
	}

	public void setCurrentConnectionByID(String connectionId) throws IllegalArgumentException {
		// An empty id clears the selection. Otherwise the first connection with that non-empty id
		// is selected, and an unknown id throws with a localized message.
		if (StringUtil.isEmpty(connectionId)) {
			currentConnection = null;
		} else {
			for (ServerConnection connection : serverConnList) {
				if (StringUtil.isNotEmpty(connection.id) && connection.id.equals(connectionId)){
					currentConnection = connection;
					return;
				}
			}
			throw new IllegalArgumentException(
					Messages.getMessage("manager.service.generate.connection.alert.unknown_conn"));
		}
	}

	/**
	 * 获得当前服务器连接
	 * 
	 * @return 当前服务器连接
	 */
	public ServerConnection getCurrentConnection() {
		return currentConnection;
	}

	/**
	 * 获得当前服务器连接的索引
	 * 
	 * @return 当前服务器连接的索引
	 */
	public int getCurrentConnectionIndex() {
		// -1 when no connection is selected or the current one is not in the list.
		return serverConnList.indexOf(currentConnection);
	}

	public int getConnectionIndex(String connectionID) {
		// Returns the list position of the first connection with this id, or -1 for an empty or
		// unknown id.
		if (!StringUtil.isEmpty(connectionID)) {
			for (int i = 0; i < serverConnList.size(); i++) {
				if (connectionID.equals(serverConnList.get(i).id)) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public Session getSession() {
		// Null until setSession or isConnected has stored a session for the current connection.
		return serverSessionMap.get(currentConnection);
	}

	public void setSession(Session session) {
		// Stores under whichever connection is current at the time, so the connection must be
		// selected first.
		serverSessionMap.put(currentConnection, session);
	}

	public boolean isConnected() {
		if (currentConnection == null)
			return false;
		// 首次检查时为当前连接创建会话
		if (!serverSessionMap.containsKey(currentConnection)) {
			// The first check for a connection only creates and stores its session and reports
			// false; later calls return that session's isConnect result.
			serverSessionMap.put(currentConnection, currentConnection.generateSession());
			return false;
		} else {
			return serverSessionMap.get(currentConnection).isConnect();
		}
	}

	@Override
	public void close() {
		// Closes the sessions of all connections ever checked or set, not only the current one;
		// the map itself is not cleared.
		serverSessionMap.forEach((key, value) -> MiscUtil.close(value));
	}

}
