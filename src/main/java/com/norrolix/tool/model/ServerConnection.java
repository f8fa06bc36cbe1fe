package com.norrolix.tool.model;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;

import java.util.Properties;
import java.util.UUID;

/**
 * A registered server connection: where and how to log in, which working set it belongs to, and
 * whether it is only temporary (not saved).
 */
public class ServerConnection implements Cloneable {

	/**
	 * Each new connection gets its own random id. clone and reset keep an existing id; resetId
	 * replaces it.
	 */
	public String id = newId();
	public String name;
	public String desc;
	public String host;
	public String port;
	public String userName;
	public String password;
	public int authType;
	public int osAuthUserType;
	public boolean savePassword;
	public boolean productEnvironment;
	public String driverFile;
	public Properties connProps;
	/**
	 * Connections start in the default working set until moved.
	 */
	public String workingSetId = ConnectionWorkingSet.WORKING_SET_DEFAULT.id;
	public boolean tempory;

	public ServerConnection() {
	}

	/**
	 * @deprecated the operating-system user type is not among the arguments; set
	 *             {@link #osAuthUserType} after construction when it is not the first type
	 */
	@Deprecated
	public ServerConnection(String name, String desc, String host, String port, String userName, String password,
			int authType, boolean savePassword, boolean productEnvironment, String driverFile, Properties connProps) {
		this.name = name;
		this.desc = desc;
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.password = password;
		this.authType = authType;
		this.savePassword = savePassword;
		this.productEnvironment = productEnvironment;
		this.driverFile = driverFile;
		this.connProps = connProps;
	}

	private static String newId() {
		return UUID.randomUUID().toString();
	}

	/** Gives the connection a new id, so it is saved as another connection; returns it. */
	public String resetId() {
		id = newId();
		return id;
	}

	/** The name, and the login it stands for: "name (user@host:port)". */
	public String getFullName() {
		String address = StringUtil.trimToEmpty(userName) + "@" + StringUtil.trimToEmpty(host) + ":"
				+ StringUtil.trimToEmpty(port);
		// With name "prod", user "sys", host "db1" and port "5236", the result is "prod
		// (sys@db1:5236)"; an empty name leaves only "sys@db1:5236".
		return StringUtil.isEmpty(name) ? address : name + " (" + address + ")";
	}

	/** A session, not yet connected, with this connection's login. */
	public Session generateSession() {
		// The session takes the login values only; id, desc, working set and the temporary flag
		// are not passed on.
		Session session = new Session();
		session.setName(name);
		session.setHost(host);
		session.setPort(port);
		session.setUserName(userName);
		session.setPassword(password);
		session.setAuthType(authType);
		session.setOsAuthUserType(osAuthUserType);
		session.setSavePassword(savePassword);
		session.setProductEnvironment(productEnvironment);
		session.setDriverFile(driverFile);
		// A copy of the properties, so changes made through the session do not reach this
		// connection.
		session.setConnProps(connProps == null ? null : (Properties) connProps.clone());
		return session;
	}

	/** Takes over every value of the other connection, its id included. */
	public void reset(ServerConnection other) {
		this.id = other.id;
		this.name = other.name;
		this.desc = other.desc;
		this.host = other.host;
		this.port = other.port;
		this.userName = other.userName;
		this.password = other.password;
		this.authType = other.authType;
		this.osAuthUserType = other.osAuthUserType;
		this.savePassword = other.savePassword;
		this.productEnvironment = other.productEnvironment;
		this.driverFile = other.driverFile;
		// Copied for the same reason: the two connections must not share one Properties table.
		this.connProps = other.connProps == null ? null : (Properties) other.connProps.clone();
		this.workingSetId = other.workingSetId;
		this.tempory = other.tempory;
	}

	@Override
	public ServerConnection clone() {
		// Built through reset rather than Object.clone, so every field, id included, is taken
		// over. Call resetId to save the copy as another connection.
		ServerConnection copy = new ServerConnection();
		copy.reset(this);
		return copy;
	}

	@Override
	public String toString() {
		return getFullName();
	}
}
