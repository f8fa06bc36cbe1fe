package com.norrolix.manager.dao;

import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.HugeTableSpacePath;
import com.norrolix.manager.model.HugeTableSpaceTable;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.TableSpaceFile;
import com.norrolix.manager.model.TableSpaceIndex;
import com.norrolix.manager.model.TableSpacePath;
import com.norrolix.manager.model.TableSpaceTable;
import com.norrolix.manager.model.TableSpaceUser;

import java.util.List;

/**
 * 表空间功能的数据库操作接口
 */
public interface ITableSpaceDao {
	/**
	 * 获取系统所有表空间信息
	 */
	public List<TableSpace> getTableSpaces(String schemaName, boolean containSystem);

	/**
	 * 获取系统所有表空间信息
	 */
	public List<TableSpace> getTableSpaces(String schemaName, boolean containSystem, int tableSpaceId);

	/**
	 * 获取系统所有表空间信息
	 */
	public List<TableSpace> getTableSpaces(String schemaName, boolean highOrder, boolean sortStatus, int onlyVisible,
			long offset, long limit, OrderByObject orderBy);

	/**
	 * 获取表空间个数
	 */
	public int getTableSpaceCount(String schemaName, boolean highOrder, boolean sortStatus, int onlyVisible);

	/**
	 * 数据库创建表空间的功能
	 * 
	 * @param tableSpace
	 * @param tableSapceFileList
	 * @param tableSpacePathList
	 */
	public void createTableSpace(TableSpace tableSpace, List<TableSpaceFile> tableSapceFileList,
			List<TableSpacePath> tableSpacePathList);

	/**
	 * 创建表空间建表SQL拼接
	 * 
	 * @param tableSpace
	 * @param tableSapceFileList
	 * @param tableSpacePathList
	 * @param onlySql
	 * @return
	 */
	public List<String> buildTableSpaceCreateDDL(TableSpace tableSpace, List<TableSpaceFile> tableSapceFileList,
			List<TableSpacePath> tableSpacePathList, boolean onlySql);

	/**
	 * 获取表空间文件信息
	 * 
	 * @param tableSpace
	 * @return
	 */
	public List<TableSpaceFile> getTableSpaceFiles(TableSpace tableSpace);

	/**
	 * 修改表空间，如扩充文件， 添加文件等
	 * 
	 * @param oldTableSpace
	 * @param newTableSpace
	 * @param addTableSapceFileList
	 * @param modifyTableSapceFileList
	 * @param tableSpacePathList
	 */
	public void modifyTableSpace(TableSpace oldTableSpace, TableSpace newTableSpace,
			List<TableSpaceFile> addTableSapceFileList, List<TableSpaceFile> modifyTableSapceFileList,
			List<TableSpacePath> tableSpacePathList);

	/**
	 * 数据库修改表空间
	 * 
	 * @param oldTableSpace
	 * @param newTableSpace
	 * @param addTableSapceFileList
	 * @param modifyTableSapceFileList
	 * @param tableSpacePathList
	 */
	public List<String> buildTableSpaceModifyDDL(TableSpace oldTableSpace, TableSpace newTableSpace,
			List<TableSpaceFile> addTableSapceFileList, List<TableSpaceFile> modifyTableSapceFileList,
			List<TableSpacePath> tableSpacePathList);

	/**
	 * 表空间搬移
	 * 
	 * @param tableSapce
	 * @param tableSpaceFileList
	 */
	public void moveOnlineTableSpace(TableSpace tableSapce, List<TableSpaceFile> tableSpaceFileList);

	/**
	 * 数据库表空间搬移
	 * 
	 * @param tableSpace
	 * @param tableSpaceFileList
	 */
	public List<String> buildTableSpaceMoveOnlineDDL(TableSpace tableSpace, List<TableSpaceFile> tableSpaceFileList);

	/**
	 * 表空间重命名
	 * 
	 * @param space
	 * @param newName
	 */
	public void renameTableSpace(TableSpace space, String newName);

	/**
	 * 表空间状态切换
	 * 
	 * @param space
	 */
	public void switchTableSpace(TableSpace space);

	/**
	 * Brings the tablespace online. switchTableSpace toggles the state instead of setting it.
	 */
	public void onlineTableSpace(TableSpace space);

	/**
	 * Takes the tablespace offline, the opposite of onlineTableSpace.
	 */
	public void offlineTableSpace(TableSpace space);

	/**
	 * Executes the drop. buildTableSpaceDropDDL returns the statement as text only.
	 */
	public void dropTableSpace(TableSpace space);

	/**
	 * Takes no argument, so it acts on the temporary tablespace as a whole rather than on one
	 * chosen tablespace.
	 */
	public void resetTempTableSpace();

	/**
	 * 获取表空间相关的索引
	 * 
	 * @param tableSpace
	 * @return
	 */
	public List<TableSpaceIndex> getTableSpaceIndexs(TableSpace tableSpace);

	/**
	 * 获取表空间下用户
	 * 
	 * @param tableSpace
	 * @return
	 */
	public List<TableSpaceUser> getTableSpaceUsers(TableSpace tableSpace);

	/**
	 * 获取表空间下的表
	 * 
	 * @param tableSpace
	 * @return
	 */
	public List<TableSpaceTable> getTableSpaceTables(TableSpace tableSpace);

	/**
	 * 获取表空间的路径信息
	 * 
	 * @param tableSpace
	 * @return
	 */
	public List<TableSpacePath> getTableSpacePathList(TableSpace tableSpace);

	/**
	 * 获取所有大表空间信息
	 * 
	 * @return
	 */
	public List<HugeTableSpace> getHugeTableSpaces();

	/**
	 * 获取大表空间信息(根据大表空间名 和大表空间 用户名 过滤)
	 * 
	 * @param tableSpaceName
	 * @param allowEqual
	 * @param searchUpper
	 * @param offset
	 * @param limit
	 * @param orderBy
	 * @return
	 */
	public List<HugeTableSpace> getHugeTableSpaces(String tableSpaceName, boolean allowEqual, boolean searchUpper,
			long offset, long limit, OrderByObject orderBy);

	/**
	 * 获取大表空间个数
	 * 
	 * @param tableSpaceName
	 * @param allowEqual
	 * @param searchUpper
	 * @param offset
	 * @param limit
	 * @return
	 */
	public int getHugeTableSpaceCount(String tableSpaceName, boolean allowEqual, boolean searchUpper, long offset,
			long limit);

	/**
	 * 创建大表空间
	 * 
	 * @param model
	 * @param pathInfo
	 * @return
	 */
	public HugeTableSpace createHugeTableSpace(HugeTableSpace model, List<HugeTableSpacePath> pathInfo);

	/**
	 * 创建大表空间sql拼接
	 * 
	 * @param model
	 * @param pathInfo
	 * @return
	 */
	public List<String> buildHugeTableSpaceCreateDDL(HugeTableSpace model, List<HugeTableSpacePath> pathInfo);

	/**
	 * 删除大表空间
	 * 
	 * @param newData
	 */
	public void dropHugeTableSpace(HugeTableSpace newData);

	/**
	 * 修改大表空间
	 * 
	 * @param newData
	 * @param pathInfo
	 */
	public void modifyHugeTableSpace(HugeTableSpace newData, List<HugeTableSpacePath> pathInfo);

	/**
	 * 修改大表空间的sql拼接
	 * 
	 * @param newData
	 * @param pathInfo
	 * @return
	 */
	public List<String> buildHugeTableSpaceModifyDDL(HugeTableSpace newData, List<HugeTableSpacePath> pathInfo);

	/**
	 * 获取大表空间路径信息
	 * 
	 * @param newData
	 * @return
	 */
	public List<HugeTableSpacePath> getHugeTableSpacePaths(HugeTableSpace newData);

	/**
	 * 获取大表空间的表信息
	 * 
	 * @param newData
	 * @return
	 */
	public List<HugeTableSpaceTable> getHugeTableSpaceTables(HugeTableSpace newData);

	/**
	 * @Title:buildTableSpaceDropDDL
	 * @Description: 获取表空间删除的ddl
	 * @param tableSpace
	 * @return String
	 */
	public String buildTableSpaceDropDDL(TableSpace tableSpace);

	/**
	 * @Title:buildHugeTableSpaceDropDDL
	 * @Description: 获取大表空间删除的ddl
	 * @param hugeTableSpace
	 * @return String
	 */
	public String buildHugeTableSpaceDropDDL(HugeTableSpace hugeTableSpace);

	/**
	 * 获取ra参数
	 * 
	 * @return
	 */
	public List<String> getBpRafts();

	/**
	 * 获取掩码表空间组名
	 * 
	 * @return
	 */
	public List<String> getBpGroup();

	/**
	 * Reports whether the connected instance supports control nodes. Callers can use it to hide
	 * functions that depend on them.
	 */
	public boolean isSupportControlNode();

	/**
	 * @Title:getTableSpaceGroupList
	 * @Description: 获得当前实例注册的表空间组
	 * @return List<String>
	 */
	public List<String> getTableSpaceGroupList();

}
