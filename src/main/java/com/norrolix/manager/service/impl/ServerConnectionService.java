/*
 * Stores database server connections and their working sets in one UTF-8 XML file, in a
 * "connections" section and a "workingSets" section under the root. Each read method first creates
 * the file with an empty root if it is missing. It then parses the file with the dom4j-backed
 * reader and maps the elements to model objects. Each save method parses the file again, removes
 * and rebuilds only its own section, and writes the whole document back, so the other section is
 * kept. Rename, move and import load the full list, change it in memory and save it again.
 */
package com.norrolix.manager.service.impl;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.JsonUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLReader;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.manager.service.IServerConnectionService;
import com.norrolix.tool.Globals;
import com.norrolix.tool.model.ConnectionWorkingSet;
import com.norrolix.tool.model.ServerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

@Service
public class ServerConnectionService implements IServerConnectionService {

	/**
	 * Charset used when reading, writing and creating the config file.
	 */
	public static final String ENCODING = "utf-8";

	/**
	 * Element and attribute names of the XML layout; changing any of them makes files written
	 * earlier unreadable.
	 */
	public static final String rootSymbol = "root";
	public static final String connectionsSymbol = "connections";
	public static final String connectionSymbol = "connection";
	public static final String idSymbol = "id";
	public static final String nameSymbol = "name";
	public static final String hostSymbol = "host";
	public static final String portSymbol = "port";
	public static final String userNameSymbol = "username";
	public static final String passwordSymbol = "password";
	public static final String sslDirectorySymbol = "sslDirectory";
	public static final String sslPasswordSymbol = "sslPassword";
	public static final String authTypeSymbol = "authtype";
	public static final String savePasswordSymbol = "savepassword";
	public static final String productEnvironment = "productenvironment";
	public static final String descSymbol = "description";
	public static final String driverFile = "driverFile";
	public static final String connProps = "connProps";

	/**
	 * Working sets are stored as root/workingSets/workingSet elements, each with id and name
	 * attributes.
	 */
	public static final String workingSetsSymbol = "workingSets";
	public static final String workingSetSymbol = "workingSet";
	public static final String workingSetSelectedSymbol = "selected";

	public static final String connectionTypesSymbol = "connectionTypes";
	public static final String connectionTypeSymbol = "connectionType";
	public static final String connectionTypeNameSymbol = "name";
	public static final String connectionTypeIdSymbol = "id";
	public static final String connectionTypeDescSymbol = "desc";
	public static final String connectionTypeColorSymbol = "color";

	/**
	 * Wraps the checked I/O exceptions in RuntimeException so callers need not declare them;
	 * callers create the file first, so a missing file does not occur in the normal path.
	 */
	private Reader createReader(File file) {
		try {
			return new InputStreamReader(new FileInputStream(file), ENCODING);
		} catch (UnsupportedEncodingException | FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<ServerConnection> getConnections() {
		// A null working set id disables filtering, so every stored connection is returned.
		return getConnections((String) null);
	}

	@Override
	public List<ServerConnection> getConnections(String workingSetId) {
		return getConnections(new File(Globals.SERVER_CONNECTION_FILE_PATH), workingSetId);
	}

	@Override
	public List<ServerConnection> getConnections(File configFile, String workingSetId) {
		// Makes sure the file exists with an empty root, so parsing on first use finds a valid
		// document.
		FileUtil.createXmlFile(configFile, rootSymbol, ENCODING);

		XMLReader xmlReader = XMLHandlerFactory.getDom4jXMLReader();
		List<ServerConnection> connections = new ArrayList<ServerConnection>();

		Object document = xmlReader.parse(createReader(configFile));
		Object rootElement = xmlReader.getRootElement(document);
		String rootName = xmlReader.getElementName(rootElement);
		String expression = "";
		// Two layouts are read: a root named "connections" holding connection elements directly,
		// or a root holding a connections child, which is the layout the savers write.
		if (rootName.equals(connectionsSymbol)) {
			expression = connectionSymbol;
		} else {
			expression = connectionsSymbol + "/" + connectionSymbol;
		}

		List<Object> connectionNodes = xmlReader.getNodeList(rootElement, expression);

		for (Object cNode : connectionNodes) {

			// A missing workingSet attribute becomes "", and the filter compares the trimmed value
			// exactly.
			String workingSet = StringUtil.trimToEmpty(xmlReader.getAttributeValue(cNode, "workingSet"));
			if (workingSetId != null && !StringUtil.equals(workingSet, workingSetId)) {
				continue;
			}

			String id = StringUtil.trimToEmpty(xmlReader.getAttributeValue(cNode, idSymbol));
			String name = StringUtil.trimToEmpty(xmlReader.getAttributeValue(cNode, nameSymbol));

			// Child elements that are absent leave these defaults: null strings, auth type 0 and
			// false flags.
			String desc = null;
			String host = null;
			String port = null;
			String userName = null;
			String password = null;
			int authType = 0;
			boolean savePassword = false;
			boolean productEnvironment = false;

			String driverFile = null;
			Properties connProps = null;

			List<Object> connectionChildNodes = xmlReader.getChildNodes(cNode);
			for (Object pNode : connectionChildNodes) {
				String tmpName = StringUtil.trimToEmpty(xmlReader.getElementName(pNode));
				String tmpVal = StringUtil.trimToEmpty(xmlReader.getElementValue(pNode));
				if (ServerConnectionService.descSymbol.equals(tmpName)) {
					desc = tmpVal;
				} else if (ServerConnectionService.hostSymbol.equals(tmpName)) {
					host = tmpVal;
				} else if (ServerConnectionService.portSymbol.equals(tmpName)) {
					port = tmpVal;
				} else if (ServerConnectionService.userNameSymbol.equals(tmpName)) {
					userName = tmpVal;
				} else if (ServerConnectionService.passwordSymbol.equals(tmpName)) {
					password = tmpVal;
				} else if (ServerConnectionService.authTypeSymbol.equals(tmpName)) {
					// A non-numeric value throws NumberFormatException out of this method; an
					// out-of-range index falls back to 0, e.g. with three auth types the value 3
					// or -1 becomes 0.
					authType = Integer.valueOf(tmpVal);
					if (authType >= Session.AUTH_TYPES.length || authType < 0)
						authType = 0;
				} else if (ServerConnectionService.savePasswordSymbol.equals(tmpName)) {
					// Only "true", in any letter case, sets the flag; any other text, including
					// empty, gives false.
					savePassword = StringUtil.equalsIgnoreCase("true", tmpVal);
				} else if (ServerConnectionService.productEnvironment.equals(tmpName)) {
					productEnvironment = StringUtil.equalsIgnoreCase("true", tmpVal);
				} else if (ServerConnectionService.driverFile.equals(tmpName)) {
					driverFile = StringUtil.trimToEmpty(tmpVal);
				} else if (ServerConnectionService.connProps.equals(tmpName)) {
					// The element text is a JSON object that is turned into Properties.
					connProps = JsonUtil.fromJson(tmpVal, Properties.class);
				}
			}

			// Saved passwords are AES-encrypted by saveConnections; an empty element, written when
			// the password was not saved, skips decryption and stays "".
			if (StringUtil.isNotEmpty(password)) {
				password = StringUtil.decryptAes(password);
			}

			// The user name is upper-cased on every load, so a mixed-case name comes back
			// upper-case, and a missing one becomes "".
			ServerConnection connection = new ServerConnection(name, desc, host, port,
					StringUtil.trimToEmpty(userName).toUpperCase(), password, authType, savePassword, productEnvironment,
					driverFile, connProps);
			// id and workingSetId are set after construction because the constructor does not take
			// them.
			connection.id = id;
			connection.workingSetId = workingSet;
			connection.tempory = false;

			connections.add(connection);
		}

		return connections;
	}

	@Override
	public void saveConnections(List<ServerConnection> connections) {
		saveConnections(connections, Globals.SERVER_CONNECTION_FILE_PATH);
	}

	/**
	 * Rewrites only the connections section of the given file and keeps everything else in the
	 * document.
	 */
	private void saveConnections(List<ServerConnection> connections, String fileName) {
		File configFile = new File(fileName);
		FileUtil.createXmlFile(configFile, rootSymbol, ENCODING);

		XMLReader xmlReader = XMLHandlerFactory.getDom4jXMLReader();
		XMLWriter xmlWriter = XMLHandlerFactory.getDom4jXMLWriter();

		Object document = xmlReader.parse(createReader(configFile));
		Object rootElement = xmlReader.getRootElement(document);
		Object connectionsElement = xmlReader.getNode(rootElement, connectionsSymbol);
		// The old section is removed first, so each save replaces the stored list instead of
		// adding to it.
		if (connectionsElement != null) {
			xmlWriter.removeNode(connectionsElement);
		}
		connectionsElement = xmlWriter.addChildElement(rootElement, connectionsSymbol);

		Object connectionElement = null;
		Object tmpElement = null;

		for (ServerConnection conn : connections) {
			connectionElement = xmlWriter.addChildElement(connectionsElement, connectionSymbol);
			xmlWriter.addAttribute(connectionElement, idSymbol, conn.id);
			xmlWriter.addAttribute(connectionElement, nameSymbol, conn.name);

			// This attribute is what getConnections filters on when a working set id is given.
			xmlWriter.addAttribute(connectionElement, "workingSet", conn.workingSetId);

			tmpElement = xmlWriter.addChildElement(connectionElement, hostSymbol);
			xmlWriter.setElementValue(tmpElement, conn.host);

			tmpElement = xmlWriter.addChildElement(connectionElement, portSymbol);
			xmlWriter.setElementValue(tmpElement, conn.port);

			tmpElement = xmlWriter.addChildElement(connectionElement, authTypeSymbol);
			xmlWriter.setElementValue(tmpElement, String.valueOf(conn.authType));

			tmpElement = xmlWriter.addChildElement(connectionElement, userNameSymbol);
			xmlWriter.setElementValue(tmpElement, conn.userName);

			// The password element is always written but is filled only when savePassword is true,
			// so an unsaved password reloads as "".
			tmpElement = xmlWriter.addChildElement(connectionElement, passwordSymbol);
			if (conn.savePassword) {
				xmlWriter.setElementValue(tmpElement, StringUtil.encryptAes(conn.password));
			}

			tmpElement = xmlWriter.addChildElement(connectionElement, savePasswordSymbol);
			xmlWriter.setElementValue(tmpElement, String.valueOf(conn.savePassword));

			tmpElement = xmlWriter.addChildElement(connectionElement, productEnvironment);
			xmlWriter.setElementValue(tmpElement, String.valueOf(conn.productEnvironment));

			tmpElement = xmlWriter.addChildElement(connectionElement, driverFile);
			xmlWriter.setElementValue(tmpElement, StringUtil.trimToEmpty(conn.driverFile));

			tmpElement = xmlWriter.addChildElement(connectionElement, connProps);
			xmlWriter.setElementValue(tmpElement, JsonUtil.toJson(conn.connProps));

			tmpElement = xmlWriter.addChildElement(connectionElement, descSymbol);
			xmlWriter.setElementValue(tmpElement, conn.desc);
		}

		// Writes the whole parsed document, so a workingSets section already in the file is
		// written back unchanged.
		xmlWriter.write(document, new File(fileName), ENCODING);
	}

	@Override
	public void renameConnection(ServerConnection connection, String newName) {
		// Reloads from the default file and matches only on id; if no id matches, the list is
		// saved back unchanged.
		List<ServerConnection> connList = getConnections();
		for (ServerConnection conn : connList) {
			if (StringUtil.equals(conn.id, connection.id)) {
				conn.name = newName;
				break;
			}
		}

		saveConnections(connList);
	}

	@Override
	public List<ConnectionWorkingSet> getConnectionWorkingSets() {
		return getConnectionWorkingSets(new File(Globals.SERVER_CONNECTION_FILE_PATH));
	}

	@Override
	public List<ConnectionWorkingSet> getConnectionWorkingSets(File configFile) {
		FileUtil.createXmlFile(Globals.SERVER_CONNECTION_FILE_PATH, rootSymbol, ENCODING);

		XMLReader xmlReader = XMLHandlerFactory.getDom4jXMLReader();
		List<ConnectionWorkingSet> workingSets = new ArrayList<ConnectionWorkingSet>();

		Object document = xmlReader.parse(createReader(configFile));
		Object rootElement = xmlReader.getRootElement(document);
		List<Object> workingSetNodes = xmlReader.getNodeList(rootElement, workingSetsSymbol + "/" + workingSetSymbol);

		boolean hasDefault = false;

		for (Object workingSetNode : workingSetNodes) {

			ConnectionWorkingSet workingSet = new ConnectionWorkingSet(
					StringUtil.trimToEmpty(xmlReader.getAttributeValue(workingSetNode, idSymbol)),
					StringUtil.trimToEmpty(xmlReader.getAttributeValue(workingSetNode, nameSymbol)));

			workingSets.add(workingSet);

			hasDefault = hasDefault || workingSet.isDefault();
		}

		// Guarantees the default set is in the result, appended last when the file does not list
		// it.
		if (!hasDefault) {
			workingSets.add(ConnectionWorkingSet.WORKING_SET_DEFAULT);
		}

		return workingSets;
	}

	@Override
	public void saveConnectionWorkingSets(List<ConnectionWorkingSet> workingSets) {
		saveConnectionWorkingSets(workingSets, Globals.SERVER_CONNECTION_FILE_PATH);
	}

	private void saveConnectionWorkingSets(List<ConnectionWorkingSet> workingSets, String fileName) {
		File configFile = new File(fileName);
		FileUtil.createXmlFile(configFile, rootSymbol, ENCODING);

		XMLReader xmlReader = XMLHandlerFactory.getDom4jXMLReader();
		XMLWriter xmlWriter = XMLHandlerFactory.getDom4jXMLWriter();

		Object document = xmlReader.parse(createReader(configFile));
		Object rootElement = xmlReader.getRootElement(document);
		Object workingSetsElement = xmlReader.getNode(rootElement, workingSetsSymbol);
		if (workingSetsElement != null) {
			xmlWriter.removeNode(workingSetsElement);
		}
		workingSetsElement = xmlWriter.addChildElement(rootElement, workingSetsSymbol);

		Object workingSetElement = null;

		for (ConnectionWorkingSet workingSet : workingSets) {
			workingSetElement = xmlWriter.addChildElement(workingSetsElement, workingSetSymbol);
			xmlWriter.addAttribute(workingSetElement, nameSymbol, workingSet.name);
			xmlWriter.addAttribute(workingSetElement, idSymbol, workingSet.id);
		}

		xmlWriter.write(document, new File(fileName), ENCODING);
	}

	@Override
	public void renameConnectionWorkingSet(ConnectionWorkingSet workingSet, String newName) {
		boolean modify = false;

		List<ConnectionWorkingSet> workingSetList = getConnectionWorkingSets();
		for (ConnectionWorkingSet ws : workingSetList) {
			if (StringUtil.equals(workingSet.id, ws.id)) {
				ws.name = newName;
				modify = true;
				break;
			}
		}

		// An unknown id leaves the file untouched.
		if (!modify) {
			return;
		}

		// The list may contain the default set that the reader added, so saving writes it into the
		// file as well.
		saveConnectionWorkingSets(workingSetList);
	}

	@Override
	public void exp(String filePath, List<ServerConnection> connectionList, List<ConnectionWorkingSet> workingSetList) {
		// Each saver parses filePath again before writing, so the second call keeps the section
		// written by the first and both end up in one file.
		saveConnections(connectionList, filePath);
		saveConnectionWorkingSets(workingSetList, filePath);
	}

	@Override
	public void imp(List<ServerConnection> connections, List<ConnectionWorkingSet> workingSets) {

		List<ServerConnection> connectionList = getConnections();
		List<ConnectionWorkingSet> workingSetList = getConnectionWorkingSets();

		// Maps each imported working set's old id to the new id returned by resetId, so imported
		// connections follow their set.
		Map<String, String> idMap = new HashMap<String, String>();
		for (ConnectionWorkingSet workingSet : workingSets) {
			// The default set is skipped because the local list always contains it already.
			if (workingSet.isDefault()) {
				continue;
			}

			idMap.put(workingSet.id, workingSet.resetId());
			workingSetList.add(workingSet);
		}
		for (ServerConnection connection : connections) {
			connection.resetId();
			// Connections in the default set keep it; the others get their set's new id, or the
			// default id if their set was not imported. For example, if set "a" is reset to "x", a
			// connection in "a" moves to "x" and one in an unlisted "b" moves to the default.
			if (!StringUtil.equals(connection.workingSetId, ConnectionWorkingSet.WORKING_SET_DEFAULT.id)) {
				connection.workingSetId = idMap.getOrDefault(connection.workingSetId,
						ConnectionWorkingSet.WORKING_SET_DEFAULT.id);
			}
			connectionList.add(connection);
		}

		// Connections are saved first and working sets second; each call rewrites only its own
		// section of the same file.
		saveConnections(connectionList);
		saveConnectionWorkingSets(workingSetList);
	}

	@Override
	public void move(List<ServerConnection> connections, String workingSetId) {
		// Only stored connections whose id appears in the given list are moved; given connections
		// that are not stored are ignored.
		List<ServerConnection> connectionList = getConnections();
		for (ServerConnection connection : connectionList) {
			for (ServerConnection conn : connections) {
				if (StringUtil.equals(connection.id, conn.id)) {
					connection.workingSetId = workingSetId;
					break;
				}
			}
		}
		saveConnections(connectionList);
	}
}
