/*
 * Stores terminal session definitions in an XML file at a global path, as root/sessions/session
 * elements. Each session keeps its id, name and shell type as attributes. Its command text is
 * split into one cmd element per line, and optional key/value pairs are stored with the value
 * encrypted on save and decrypted on load. Add and modify load the full list, change it and pass
 * it to saveTerminalSessions, which replaces only the sessions section and writes the document
 * back.
 */
package com.norrolix.manager.service.impl;

import com.norrolix.common.service.Service;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLReader;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.manager.editor.terminal.TerminalEncryptModel;
import com.norrolix.manager.editor.terminal.TerminalSessionModel;
import com.norrolix.manager.editor.terminal.TerminalType;
import com.norrolix.manager.service.ITerminalService;
import com.norrolix.tool.Globals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

@Service
public class TerminalService implements ITerminalService {
	public static final String ENCODING = "utf-8";

	public static final String ROOT_SYMBOL = "root";
	public static final String SESSIONS_SYMBOL = "sessions";
	public static final String SESSION_SYMBOL = "session";
	public static final String NAME_SYMBOL = "name";
	public static final String TYPE_SYMBOL = "type";
	public static final String CMD_SYMBOL = "cmd";
	public static final String CMDS_SYMBOL = "cmds";
	public static final String ID_SYMBOL = "id";
	public static final String ENC_SYMBOL = "enc";
	public static final String ENCS_SYMBOL = "encs";
	public static final String KEY_SYMBOL = "key";
	public static final String VALUE_SYMBOL = "value";

	@Override
	public void addTerminalSession(TerminalSessionModel model) {
		// The model is appended after the stored sessions without checking its id.
		List<TerminalSessionModel> sessions = getTerminalSessionModels();
		sessions.add(model);
		saveTerminalSessions(sessions);
	}

	@Override
	public void modifyTerminalSession(TerminalSessionModel model) {
		List<TerminalSessionModel> sessions = getTerminalSessionModels();
		// idx follows the position of the current element, so the replacement takes the old
		// session's place in the list order.
		int idx = -1;
		for (TerminalSessionModel session : sessions) {
			++idx;
			if (StringUtil.equals(model.getId(), session.getId())) {
				// Removing and inserting changes the list during iteration, so the break right
				// after this step is needed to stop the loop before it advances. If no id matches,
				// the list is saved unchanged.
				sessions.remove(session);
				sessions.add(idx, model);
				break;
			}
		}
		saveTerminalSessions(sessions);
	}

	@Override
	public List<TerminalSessionModel> getTerminalSessionModels() {
		File configFile = new File(Globals.TERMINAL_SESSION_GROUP_FILE_PATH);
		// Creates the file with an empty root on first use so parsing does not fail.
		FileUtil.createXmlFile(configFile, ROOT_SYMBOL, ENCODING);

		XMLReader xmlReader = XMLHandlerFactory.getDom4jXMLReader();
		List<TerminalSessionModel> res = new ArrayList<>();

		Object document = xmlReader.parse(createReader(configFile));
		Object rootElement = xmlReader.getRootElement(document);
		List<Object> sessionNodes = xmlReader.getNodeList(rootElement, SESSIONS_SYMBOL + "/" + SESSION_SYMBOL);
		for(Object sNode : sessionNodes) {
			String id = StringUtil.trimToEmpty(xmlReader.getAttributeValue(sNode, ID_SYMBOL));
			String name = StringUtil.trimToEmpty(xmlReader.getAttributeValue(sNode, NAME_SYMBOL));
			String type = StringUtil.trimToEmpty(xmlReader.getAttributeValue(sNode, TYPE_SYMBOL));

			StringBuilder sb = new StringBuilder();
			List<TerminalEncryptModel> encList = new ArrayList<>();
			List<Object> sessionChildNodes = xmlReader.getChildNodes(sNode);
			for (Object cNode : sessionChildNodes) {
				String tmpName = StringUtil.trimToEmpty(xmlReader.getElementName(cNode));
				// cmds, cmd
				if (StringUtil.equals(tmpName, CMDS_SYMBOL)) {
					List<Object> cmdNodes = xmlReader.getChildNodes(cNode);
					int count = 0;
					for (Object cmd : cmdNodes) {
						++count;
						String tmpValue = StringUtil.trimToEmpty(xmlReader.getElementValue(cmd));
						// Lines are joined with the platform separator and none is added after the
						// last line; e.g. cmd values "a", "b", "c" become "a", separator, "b",
						// separator, "c". Each line is trimmed, so indentation is lost.
						sb.append(tmpValue).append(count == cmdNodes.size() ? "" : SystemUtil.LINE_SEPARATOR);
					}

				} else if (StringUtil.equals(tmpName, ENCS_SYMBOL)) {
					List<Object> encNodes = xmlReader.getChildNodes(cNode);
					for (Object enc : encNodes) {
						String key = StringUtil.trimToEmpty(xmlReader.getAttributeValue(enc, KEY_SYMBOL));
						// Values are stored encrypted by saveTerminalSessions and are decrypted
						// here.
						String value = StringUtil.decrypt(StringUtil.trimToEmpty(xmlReader.getAttributeValue(enc, VALUE_SYMBOL)));
						encList.add(new TerminalEncryptModel(key, value));
					}
				}
			}

			TerminalType terminalType = TerminalType.CMD; // 默认
			// The type attribute is compared with the names of POWERSHELL and BASH; any other or
			// empty value keeps CMD.
			if (StringUtil.equals(TerminalType.POWERSHELL.getName(), type)) {
				terminalType = TerminalType.POWERSHELL;
			} else if (StringUtil.equals(TerminalType.BASH.getName(), type)) {
				terminalType = TerminalType.BASH;
			}

			TerminalSessionModel session = new TerminalSessionModel(id,
					name,
					sb.toString(),
					true,
					terminalType,
					encList.toArray(new TerminalEncryptModel[0]));
			res.add(session);
		}
		return res;
	}

	@Override
	public void saveTerminalSessions(List<TerminalSessionModel> sessions) {
		File configFile = new File(Globals.TERMINAL_SESSION_GROUP_FILE_PATH);
		FileUtil.createXmlFile(configFile, ROOT_SYMBOL, ENCODING);

		XMLReader xmlReader = XMLHandlerFactory.getDom4jXMLReader();
		XMLWriter xmlWriter = XMLHandlerFactory.getDom4jXMLWriter();

		Object document = xmlReader.parse(createReader(configFile));
		Object rootElement = xmlReader.getRootElement(document);
		// The old section is removed first, so saving replaces the stored sessions instead of
		// adding to them.
		Object sessionsElement = xmlReader.getNode(rootElement, SESSIONS_SYMBOL);
		if (sessionsElement != null) {
			xmlWriter.removeNode(sessionsElement);
		}
		sessionsElement = xmlWriter.addChildElement(rootElement, SESSIONS_SYMBOL);

		Object sessionElement = null, cmdsElement = null, encsElement = null;
		Object tmpElement = null;
		for(TerminalSessionModel session : sessions) {
			sessionElement = xmlWriter.addChildElement(sessionsElement, SESSION_SYMBOL);
			xmlWriter.addAttribute(sessionElement, ID_SYMBOL, session.getId());
			xmlWriter.addAttribute(sessionElement, NAME_SYMBOL, session.getName());
			xmlWriter.addAttribute(sessionElement, TYPE_SYMBOL, session.getType().getName());
			String cmd = session.getCmd();
			// Reverses the join done in getTerminalSessionModels, with one cmd element per line;
			// String.split drops trailing empty lines, and an empty command still yields one empty
			// cmd element.
			String[] lines = cmd.split(SystemUtil.LINE_SEPARATOR);
			cmdsElement = xmlWriter.addChildElement(sessionElement, CMDS_SYMBOL);
			for (int i = 0; i < lines.length; ++i) {
				tmpElement = xmlWriter.addChildElement(cmdsElement, CMD_SYMBOL);
				xmlWriter.setElementValue(tmpElement, lines[i]);
			}
			TerminalEncryptModel[] enc = session.getEnc();
			// The encs section is written only when pairs exist; on load, a missing section gives
			// an empty array.
			if (enc != null && enc.length > 0) {
				encsElement = xmlWriter.addChildElement(sessionElement, ENCS_SYMBOL);
				for (TerminalEncryptModel e : enc) {
					tmpElement = xmlWriter.addChildElement(encsElement, ENC_SYMBOL);
					xmlWriter.addAttribute(tmpElement, KEY_SYMBOL, e.getKey());
					xmlWriter.addAttribute(tmpElement, VALUE_SYMBOL, StringUtil.encrypt(e.getValue()));
				}
			}
		}

		// Writes the whole document, including any other content under the root.
		xmlWriter.write(document, new File(Globals.TERMINAL_SESSION_GROUP_FILE_PATH), ENCODING);
	}

	/**
	 * Wraps the checked exceptions in RuntimeException; callers create the file before opening it.
	 */
	private Reader createReader(File file) {
		try {
			return new InputStreamReader(new FileInputStream(file), ENCODING);
		} catch (UnsupportedEncodingException | FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
