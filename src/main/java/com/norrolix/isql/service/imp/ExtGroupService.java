/*
 * Keeps extension groups in an XML file whose root element "groups" holds one "group" element per
 * entry, with "name" and "path" attributes. initEnv must run first, since it sets the file path
 * that every other method reads or writes. Each change is a read-modify-write of the whole file:
 * getExtGroups loads all entries into a list, the change is applied to that list, and
 * saveExtGroups rebuilds the document and overwrites the file. One group name can appear in
 * several entries, one per path.
 */
package com.norrolix.isql.service.imp;

import com.norrolix.common.service.Service;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLReader;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.isql.model.ExtGroup;
import com.norrolix.isql.service.IExtGroupsService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Service
public class ExtGroupService implements IExtGroupsService {
	
	/**
	 * Root element name, used both when the file is first created and when it is rewritten.
	 */
	private final String GROUPS_SYMBOL = "groups";
	
	private final String GROUP_SYMBOL = "group";

	private final String GROUP_NAME_SYMBOL = "name";
	
	private final String GROUP_PATH_SYMBOL = "path";
	
	/**
	 * Stays null until initEnv; any read or write before then builds a File from null, which
	 * throws NullPointerException.
	 */
	private String confFilePath = null;
	
	@Override
	public void initEnv(String confFilePath) {
		
		this.confFilePath = confFilePath;
		FileUtil.createXmlFile(confFilePath, GROUPS_SYMBOL);
	}

	@Override
	public List<ExtGroup> getExtGroups() {
		
		File configFile = new File(confFilePath);
		List<ExtGroup> groupList = new ArrayList<ExtGroup>();
		
		//解析配置文件
		XMLReader xmlReader = XMLHandlerFactory.getXMLReader();
		Object document = xmlReader.parse(configFile);
		//获取根节点元素信息
		Object rootElement= xmlReader.getRootElement(document);
		//获取所有组名集合
		List<Object> groupNodeList = xmlReader.getChildNodes(rootElement);
		// Every child of the root is read as a group, whatever its element name; entry order in
		// the file becomes list order.
		for (Object gNode : groupNodeList) {
			//获取组名
			String name = StringUtil.trimToEmpty(xmlReader.getAttributeValue(gNode, GROUP_NAME_SYMBOL));
			//获取路径
			String path = StringUtil.trimToEmpty(xmlReader.getAttributeValue(gNode, GROUP_PATH_SYMBOL));
			ExtGroup group = new ExtGroup();
			group.setName(name);
			group.setPath(path);
			groupList.add(group);
		}
		return groupList;
	}

	@Override
	public void createExtGroup(String name, String path) {
		
		List<ExtGroup> orgGroupList = getExtGroups();
		List<ExtGroup> curGroupList = new ArrayList<ExtGroup>();
		for (ExtGroup group : orgGroupList) {
			curGroupList.add(group);
		}
		// No duplicate check: adding an existing name and path pair writes a second identical
		// entry at the end.
		curGroupList.add(new ExtGroup(name, path));
		saveExtGroups(curGroupList);
	}

	@Override
	public void deleteExtGroup(String name, String path) {
		
		List<ExtGroup> orgGroupList = getExtGroups();
		List<ExtGroup> curGroupList = new ArrayList<ExtGroup>();
		
		for (ExtGroup group : orgGroupList) {
			// 若与删除的name及path都相同则跳过，做删除处理
			if (StringUtil.equals(name, group.getName()) && StringUtil.equals(path, group.getPath())) {
				continue;
			}
			curGroupList.add(group);
		}
		saveExtGroups(curGroupList);
	}

	@Override
	public void saveExtGroups(List<ExtGroup> extGroupList) {

		XMLWriter xmlWriter = XMLHandlerFactory.getXMLWriter();
		// A brand-new document is built each time, so the file ends up holding exactly the given
		// list; an empty list leaves only the root element.
		Object document = xmlWriter.createDocument();
		Object groupsElement = xmlWriter.addChildElement(document, GROUPS_SYMBOL);
		Object groupElement = null;
		for (ExtGroup group : extGroupList) {
			groupElement = xmlWriter.addChildElement(groupsElement, GROUP_SYMBOL);
			xmlWriter.addAttribute(groupElement, GROUP_NAME_SYMBOL, group.getName());
			xmlWriter.addAttribute(groupElement, GROUP_PATH_SYMBOL, group.getPath());
		}
		xmlWriter.write(document, new File(confFilePath));
	}
	
	

	@Override
	public void renameExtGroup(String orgName, String curName) {

		List<ExtGroup> groupList = getExtGroups();
		// Every entry with the old name is renamed, one for each path of the group.
		for (ExtGroup group : groupList) {
			// If curName is already used, the renamed entries join that group: renaming A to B
			// when B exists leaves every entry named B.
			if (StringUtil.equals(group.getName(), orgName)) {
				group.setName(curName);
			}
		}
		saveExtGroups(groupList);
	}

}
