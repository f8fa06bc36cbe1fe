package com.norrolix.isql.service;

import com.norrolix.isql.model.ExtGroup;

import java.util.List;

/**
 * Keeps the list of named groups with their paths; initEnv must be called before any other method.
 */
public interface IExtGroupsService {

	/**
	 * 初始化配置信息
	 * 
	 * @param confFilePath 配置文件路径
	 */
	void initEnv(String confFilePath);
	
	/**
	 * 获取所有分组
	 * 
	 * @return 分组路径集合
	 */
	List<ExtGroup> getExtGroups();
	
	/**
	 * 新增组
	 * 
	 * @param groupName 组名
	 * @param path 路径
	 */
	void createExtGroup(String groupName, String path);
	
	/**
	 * 删除组
	 * 
	 * @param groupName 组名
	 * @param path 路径
	 */
	void deleteExtGroup(String groupName, String path);
	
	/**
	 * 保存所有配置
	 * 
	 * @param groupList 组集合
	 */
	void saveExtGroups(List<ExtGroup> groupList);
	
	/**
	 * 重命名组名
	 * 
	 * @param orgName 原组名
	 * @param curName 新组名
	 */
	void renameExtGroup(String orgName, String curName);
}
