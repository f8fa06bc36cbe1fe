package com.norrolix.common.persistence.session;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.StatementPool;
import com.norrolix.common.persistence.transaction.TransactionManager;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A login to a database server: where (host, port, URL properties, driver jar), who (user,
 * password, authentication type), the open JDBC connection, the server facts read after login,
 * and values the tool keeps for the session (for example the database model under "DATABASE").
 * <p>
 * The URL is {@code jdbc:dm://HOST:PORT}, followed by the URL properties as a query. The driver is
 * taken from the driver jar when one is set, else from the class path.
 */
public class Session {

	public static final String URL_PREFIX = "jdbc:dm://";

	public static final String DEFAULT_PORT = "5236";

	/** Authentication types by index; index 3 is operating-system authentication. */
	public static final String[] AUTH_TYPES = { Messages.getMessage("common.persistence.session.auth_password"),
			Messages.getMessage("common.persistence.session.auth_ssl"),
			Messages.getMessage("common.persistence.session.auth_password_ssl"),
			Messages.getMessage("common.persistence.session.auth_os"),
			Messages.getMessage("common.persistence.session.auth_kerberos") };

	/**
	 * Must stay the index of the operating-system entry in AUTH_TYPES.
	 */
	public static final int AUTH_TYPE_OS = 3;

	private static final String PARAMETER_SQL = "SELECT VALUE FROM V$PARAMETER WHERE NAME = ?";
	private static final String USER_TYPE_SQL = "SELECT CURRENT_USERTYPE()";
	/**
	 * Counts grants of the named role to the current user; above 0 means the user holds it.
	 */
	private static final String DBA_ROLE_SQL = "SELECT COUNT(*) FROM SYSGRANTS G, SYSOBJECTS R WHERE G.URID = UID() AND G.PRIVID = -1 AND G.OBJID = R.ID AND R.TYPE$ = 'UR' AND R.NAME = ?";
	private static final String SERIES_SQL = "SELECT SERIES_NO FROM V$LICENSE";

	/** The series of a server whose licence can not be read: none. */
	public static final int UNKNOWN_SERIES = 0;

	private static final Log log = LogFactory.getLog(Session.class);

	private String name;
	private String host;
	private String port;
	private String userName;
	private String password;
	private int authType;
	private int osAuthUserType;
	private boolean savePassword;
	private boolean productEnvironment;
	private String driverFile;
	private Properties connProps;
	private String jdbcURL;
	private String schema;
	private boolean anonymousNameWithUser;

	/**
	 * Volatile so unsynchronized getters see what connect and close last set.
	 */
	private volatile Connection connection;
	private volatile boolean connect;
	private long connectTime;
	private boolean transactionActive;
	private boolean suspend;
	private boolean mount;
	private TransactionManager transactionManager;
	private SessionMetaData sessionMetaData;
	private ServerInfo serverInfo;
	/**
	 * ConcurrentHashMap takes no null values, which is why set removes the key for null.
	 */
	private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

	/** The server facts that depend on the logged-in user; read again after a reset. */
	public class SessionMetaData {
		private Integer userType;
		private Integer pwdMinLen;
		private Boolean ddfs;
		private Boolean hasDbaRole;
		private Boolean privFlag;
		private Boolean svi;
		private String databaseVersion;

		/** 0 administrator, 1 auditor, 2 security officer, 3 object owner. */
		public int getUserType() {
			// Each fact is read on first use and kept until resetSessionMetaData. A failed read
			// throws DataAccessException and leaves the fact unread, so the next call asks again.
			if (userType == null) {
				userType = queryInt(USER_TYPE_SQL);
			}
			return userType;
		}

		public int getPwdMinLen() {
			if (pwdMinLen == null) {
				pwdMinLen = parameterInt("PWD_MIN_LEN");
			}
			return pwdMinLen;
		}

		public boolean isDdfs() {
			if (ddfs == null) {
				// A missing parameter reads as 0, so off; any nonzero value is on.
				ddfs = parameterInt("DFS_INI") != 0;
			}
			return ddfs;
		}

		public boolean isHasDbaRole() {
			if (hasDbaRole == null) {
				hasDbaRole = queryInt(DBA_ROLE_SQL, "DBA") > 0;
			}
			return hasDbaRole;
		}

		public boolean isPrivFlag() {
			if (privFlag == null) {
				privFlag = parameterInt("PRIV_FLAG") != 0;
			}
			return privFlag;
		}

		/** Whether the server runs with security-verified installation checks (parameter SVI). */
		public boolean isSvi() {
			if (svi == null) {
				svi = parameterInt("SVI") != 0;
			}
			return svi;
		}

		public String getDatabaseVersion() {
			return databaseVersion;
		}

		public void setDatabaseVersion(String databaseVersion) {
			this.databaseVersion = databaseVersion;
		}
	}

	/** The facts of the server itself, read once per connection. */
	private class ServerInfo {
		private Integer dpcMode;
		private Boolean mpp;
		private Integer serverSeries;
		private String[] excludeReservedWords;
	}

	public Session() {
	}

	/** A new, not yet connected session with the login of the given one; the given one itself when no new one is wanted. */
	public static Session getNewSession(Session session, boolean newSession) {
		if (!newSession) {
			return session;
		}
		Session copy = new Session();
		// The copy holds no connection and must connect itself.
		copy.reset(session, true);
		return copy;
	}

	public Session getNewSession(boolean newSession) {
		return getNewSession(this, newSession);
	}

	/** Takes over the login of the other session and, when withValues is set, the values kept for it. */
	public void reset(Session other, boolean withValues) {
		this.name = other.name;
		this.host = other.host;
		this.port = other.port;
		this.userName = other.userName;
		this.password = other.password;
		this.authType = other.authType;
		this.osAuthUserType = other.osAuthUserType;
		this.savePassword = other.savePassword;
		this.productEnvironment = other.productEnvironment;
		this.driverFile = other.driverFile;
		// An own copy, so changing the properties of one session does not change the other's URL.
		this.connProps = other.connProps == null ? null : (Properties) other.connProps.clone();
		this.jdbcURL = other.jdbcURL;
		this.schema = other.schema;
		this.anonymousNameWithUser = other.anonymousNameWithUser;
		this.suspend = other.suspend;
		this.mount = other.mount;
		if (withValues) {
			// Keys this session already has and the other lacks are kept. The value objects are
			// shared, not copied.
			this.values.putAll(other.values);
		}
	}

	/** The URL the session connects with. */
	public String getJdbcURL() {
		// A URL set explicitly wins, and host, port and properties are then not used.
		if (StringUtil.isNotEmpty(jdbcURL)) {
			return jdbcURL;
		}
		StringBuilder url = new StringBuilder(URL_PREFIX).append(StringUtil.trimToEmpty(host)).append(':')
				.append(StringUtil.isEmpty(port) ? DEFAULT_PORT : port.trim());
		if (connProps != null && !connProps.isEmpty()) {
			char separator = '?';
			for (String key : connProps.stringPropertyNames()) {
				url.append(separator).append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(connProps.getProperty(key), StandardCharsets.UTF_8));
				separator = '&';
			}
		}
		return url.toString();
	}

	public void setJdbcURL(String jdbcURL) {
		this.jdbcURL = jdbcURL;
	}

	/**
	 * Logs in. With operating-system authentication the user is the one running the tool and no
	 * password is sent. A failure comes back as a {@link DataAccessException} with the driver's error.
	 */
	public synchronized void connect() {
		if (connect) {
			// An open connection is closed first, so reconnecting does not leave the old one open.
			close();
		}
		String url = getJdbcURL();
		Properties info = new Properties();
		if (authType == AUTH_TYPE_OS) {
			// No password is sent; the server checks the operating-system user.
			info.setProperty("user", SystemUtil.getCurrentOSUserName());
		} else {
			info.setProperty("user", StringUtil.toEmpty(userName));
			info.setProperty("password", StringUtil.toEmpty(password));
		}
		try {
			Connection newConnection = openConnection(url, info);
			// The schema is set before the connection is kept. On failure the new connection is
			// closed and the session stays disconnected.
			if (StringUtil.isNotEmpty(schema)) {
				try {
					newConnection.setSchema(schema);
				} catch (SQLException e) {
					try {
						newConnection.close();
					} catch (SQLException closeError) {
						e.addSuppressed(closeError);
					}
					throw e;
				}
			}
			// State changes only once the connection is ready. Server and user facts are dropped,
			// the database version among them, as they may belong to another server or user.
			this.connection = newConnection;
			this.connect = true;
			this.connectTime = System.currentTimeMillis();
			this.transactionActive = false;
			this.serverInfo = null;
			this.sessionMetaData = null;
			getTransactionManager().reset();
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	private Connection openConnection(String url, Properties info) throws SQLException {
		if (StringUtil.isNotEmpty(driverFile)) {
			// With a driver jar, a driver from that jar must accept the URL; otherwise connect
			// fails with no fall-back to DriverManager.
			return findDriver(url, driverClassLoader()).connect(url, info);
		}
		// Without a jar, the service-loaded drivers of this class's loader are tried before
		// DriverManager.
		Driver driver = acceptingDriver(url, Session.class.getClassLoader());
		if (driver != null) {
			return driver.connect(url, info);
		}
		return DriverManager.getConnection(url, info);
	}

	/** The first driver the loader provides that accepts the URL; a provider that can not be loaded is passed over. */
	private static Driver acceptingDriver(String url, ClassLoader loader) throws SQLException {
		Iterator<Driver> drivers = ServiceLoader.load(Driver.class, loader).iterator();
		while (true) {
			Driver driver;
			try {
				if (!drivers.hasNext()) {
					return null;
				}
				driver = drivers.next();
			} catch (ServiceConfigurationError e) {
				// A provider that fails to load is passed over and the search goes on.
				continue;
			}
			if (driver.acceptsURL(url)) {
				return driver;
			}
		}
	}

	private ClassLoader driverClassLoader() throws SQLException {
		File file = new File(driverFile.trim());
		if (!file.isFile()) {
			// 08001 is the standard SQLState for a connection that could not be established.
			throw new SQLException(Messages.getMessage("common.persistence.session.driver_file_not_found", file.getPath()),
					"08001");
		}
		try {
			// Parented to this class's loader so the jar's driver finds the JDBC classes. Each
			// connect builds a new loader.
			return new URLClassLoader(new URL[] { file.toURI().toURL() }, Session.class.getClassLoader());
		} catch (MalformedURLException e) {
			throw new SQLException(e.getMessage(), "08001", e);
		}
	}

	private Driver findDriver(String url, ClassLoader loader) throws SQLException {
		Driver driver = acceptingDriver(url, loader);
		if (driver != null) {
			return driver;
		}
		throw new SQLException(Messages.getMessage("common.persistence.session.no_driver", driverFile, url), "08001");
	}

	/** Closes the connection; the login stays, so the session can connect again. */
	public synchronized void close() {
		Connection old = this.connection;
		// Fields are cleared before the close, so other threads see the session as disconnected at
		// once.
		this.connection = null;
		this.connect = false;
		this.transactionActive = false;
		if (transactionManager != null) {
			transactionManager.reset();
		}
		if (old != null) {
			StatementPool.removeConnection(old);
			try {
				old.close();
			} catch (SQLException e) {
				// the connection is given up either way
			}
		}
	}

	public Connection getConnection() {
		return connection;
	}

	public boolean isConnect() {
		return connect;
	}

	/**
	 * Only the flag changes; the connection is not opened or closed.
	 */
	public void setConnect(boolean connect) {
		this.connect = connect;
	}

	/** When the current connection was opened (milliseconds); 0 before the first. */
	public long getConnectTime() {
		return connectTime;
	}

	public synchronized TransactionManager getTransactionManager() {
		if (transactionManager == null) {
			transactionManager = new TransactionManager(this);
		}
		return transactionManager;
	}

	/** A status line text: who is connected where, and in which schema. */
	public String getStatusMsg() {
		// When connected this may ask the connection for its schema, and a failure there throws
		// DataAccessException.
		return getStatusMsg(host, port, getUserName(), authType, connect ? getSchema() : null, connect, getName());
	}

	/**
	 * A status line text for a login: "user@host:port", the schema when one is given, and whether
	 * it is connected (the name, when given, shown for one that is not).
	 */
	public static String getStatusMsg(String host, String port, String userName, int authType, String schema,
			boolean connected, String name) {
		String user = authType == AUTH_TYPE_OS ? SystemUtil.getCurrentOSUserName() : StringUtil.trimToEmpty(userName);
		// User "sa", host "h" and no port give "sa@h:5236".
		String address = user + "@" + StringUtil.trimToEmpty(host) + ":" + (StringUtil.isEmpty(port) ? DEFAULT_PORT : port);
		if (!connected) {
			return Messages.getMessage("common.persistence.session.status_not_connected",
					StringUtil.isEmpty(name) ? address : name);
		}
		if (StringUtil.isEmpty(schema)) {
			return Messages.getMessage("common.persistence.session.status_connected", address);
		}
		return Messages.getMessage("common.persistence.session.status_connected_schema", address, schema);
	}

	public SessionMetaData getSessionMetaData() {
		if (sessionMetaData == null) {
			sessionMetaData = new SessionMetaData();
		}
		return sessionMetaData;
	}

	/** Forgets the user's server facts, so they are read again on next use. */
	public void resetSessionMetaData() {
		// The version is set from outside and never read from the server here, so it survives the
		// reset.
		String databaseVersion = sessionMetaData == null ? null : sessionMetaData.getDatabaseVersion();
		sessionMetaData = new SessionMetaData();
		sessionMetaData.setDatabaseVersion(databaseVersion);
	}

	private ServerInfo serverInfo() {
		if (serverInfo == null) {
			serverInfo = new ServerInfo();
		}
		return serverInfo;
	}

	/** The server's cluster mode (parameter DPC_MODE); 0 for a single server. */
	public int getDpcMode() {
		ServerInfo info = serverInfo();
		if (info.dpcMode == null) {
			// Kept until the next connect; a failed read throws and is tried again on the next
			// call.
			info.dpcMode = parameterInt("DPC_MODE");
		}
		return info.dpcMode;
	}

	public boolean isDpc() {
		return getDpcMode() != 0;
	}

	/** Whether the server runs as a node of a massively parallel cluster (parameter MPP_INI). */
	public boolean isMpp() {
		ServerInfo info = serverInfo();
		if (info.mpp == null) {
			info.mpp = parameterInt("MPP_INI") != 0;
		}
		return info.mpp;
	}

	/**
	 * The product series number of the server's licence; {@link #UNKNOWN_SERIES} when the server
	 * has no licence to read, so no feature of a particular series shows.
	 */
	public int getServerSeries() {
		ServerInfo info = serverInfo();
		if (info.serverSeries == null) {
			try (PreparedStatement statement = requireConnection().prepareStatement(SERIES_SQL);
					ResultSet rs = statement.executeQuery()) {
				// No row counts as no licence. Only SQL errors are caught; without a connection
				// the DataAccessException from requireConnection passes through.
				info.serverSeries = rs.next() ? rs.getInt(1) : UNKNOWN_SERIES;
			} catch (SQLException e) {
				log.info("No licence series on " + getName() + ": " + e.getMessage());
				info.serverSeries = UNKNOWN_SERIES;
			}
		}
		return info.serverSeries;
	}

	/** Reserved words the server lets be used as names (parameter EXCLUDE_RESERVED_WORDS). */
	public String[] getExcludeReservedWords() {
		ServerInfo info = serverInfo();
		if (info.excludeReservedWords == null) {
			String words = StringUtil.trimToEmpty(parameter("EXCLUDE_RESERVED_WORDS"));
			// " a , b,c " gives A, B and C; an empty or missing parameter gives an empty array.
			info.excludeReservedWords = words.isEmpty() ? new String[0] : words.toUpperCase().split("\\s*,\\s*");
		}
		return info.excludeReservedWords;
	}

	/** Throws when the server is suspended, which refuses changes. */
	public void assertNotSuspend() {
		if (suspend) {
			throw new DataAccessException(Messages.getMessage("common.persistence.session.server_suspended"));
		}
	}

	private String parameter(String parameterName) {
		try (PreparedStatement statement = requireConnection().prepareStatement(PARAMETER_SQL)) {
			statement.setString(1, parameterName);
			try (ResultSet rs = statement.executeQuery()) {
				// Null when the server has no such parameter.
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	private int parameterInt(String parameterName) {
		String value = StringUtil.trimToEmpty(parameter(parameterName));
		if (value.isEmpty()) {
			return 0;
		}
		try {
			// Parsed as a double and truncated, so "2.9" gives 2. An empty or missing value counts
			// as 0.
			return (int) Double.parseDouble(value);
		} catch (NumberFormatException e) {
			throw new DataAccessException(parameterName + " is not a number: " + value);
		}
	}

	private int queryInt(String sql, Object... params) {
		try (PreparedStatement statement = requireConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = statement.executeQuery()) {
				// No row gives 0, as does SQL NULL through getInt.
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	private Connection requireConnection() {
		// Read once into a local, as close on another thread may set the field to null.
		Connection current = connection;
		if (current == null) {
			throw new DataAccessException(Messages.getMessage("common.persistence.session.status_not_connected", getName()));
		}
		return current;
	}

	/** A value kept for the session; null when there is none. */
	public Object get(String key) {
		return values.get(key);
	}

	/** Keeps a value for the session; a null value removes the key. */
	public void set(String key, Object value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public boolean getBoolean(String key) {
		Object value = values.get(key);
		// A missing key parses "null", which is false. Text is true only for "true" in any case.
		return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
	}

	/** The connection name; without one, "host:port" (with "user@" first when names show the user). */
	public String getName() {
		if (StringUtil.isNotEmpty(name)) {
			return name;
		}
		String address = StringUtil.trimToEmpty(host) + ":" + (StringUtil.isEmpty(port) ? DEFAULT_PORT : port);
		// Host "h", empty port and user "sa" give "sa@h:5236" when names show the user.
		return anonymousNameWithUser && StringUtil.isNotEmpty(userName) ? userName + "@" + address : address;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAnonymousNameWithUser(boolean anonymousNameWithUser) {
		this.anonymousNameWithUser = anonymousNameWithUser;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	/** The user logged in as; with operating-system authentication the user running the tool. */
	public String getUserName() {
		if (authType == AUTH_TYPE_OS) {
			return SystemUtil.getCurrentOSUserName();
		}
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getAuthType() {
		return authType;
	}

	public void setAuthType(int authType) {
		this.authType = authType;
	}

	public int getOsAuthUserType() {
		return osAuthUserType;
	}

	public void setOsAuthUserType(int osAuthUserType) {
		this.osAuthUserType = osAuthUserType;
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}

	public boolean isProductEnvironment() {
		return productEnvironment;
	}

	public void setProductEnvironment(boolean productEnvironment) {
		this.productEnvironment = productEnvironment;
	}

	public String getDriverFile() {
		return driverFile;
	}

	public void setDriverFile(String driverFile) {
		this.driverFile = driverFile;
	}

	public Properties getConnProps() {
		return connProps;
	}

	public void setConnProps(Properties connProps) {
		this.connProps = connProps;
	}

	/** The current schema: the one set, else the connection's, else (not connected) the login user's own. */
	public String getSchema() {
		if (StringUtil.isNotEmpty(schema)) {
			return schema;
		}
		Connection current = connection;
		if (current == null) {
			return authType == AUTH_TYPE_OS ? SystemUtil.getCurrentOSUserName() : userName;
		}
		try {
			return current.getSchema();
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	/** Sets the schema, and switches the open connection to it. */
	public void setSchema(String schema) {
		this.schema = schema;
		Connection current = connection;
		// An empty schema is stored, but the connection keeps its current one. Set while
		// disconnected, it is applied at the next connect.
		if (current != null && StringUtil.isNotEmpty(schema)) {
			try {
				current.setSchema(schema);
			} catch (SQLException e) {
				throw new DataAccessException(e.getMessage(), e);
			}
		}
	}

	public boolean isTransactionActive() {
		return transactionActive;
	}

	public void setTransactionActive(boolean transactionActive) {
		this.transactionActive = transactionActive;
	}

	public void setSuspend(boolean suspend) {
		this.suspend = suspend;
	}

	public boolean isMount() {
		return mount;
	}

	public void setMount(boolean mount) {
		this.mount = mount;
	}

	@Override
	public String toString() {
		return getName();
	}
}
