/*
 * Serves database completion proposals from one shared instance that caches up to 100000 lists.
 * The instance is created on the first getInstance call through a nested holder class.
 * createNewTask builds a task whose callable picks a DAO query from the key: columns from a
 * subquery or table, objects behind synonyms, package members, or schema-wide or global objects
 * plus synonyms. Each query helper sets the key's session as the SessionContext current session
 * before calling the DAO. For synonym and object queries without a schema, the result is also
 * split by parent name and cached under one key per parent. The task's cancle override invokes
 * reset on the session's connection.
 */
package com.norrolix.isql.editor.assistant.proposal;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.dao.ISqlAssistantDao;
import com.norrolix.isql.editor.assistant.QueryParams;
import com.norrolix.isql.editor.assistant.state.BaseState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import plsql.DBObjectType;

/**
 * 继承Cache实现的缓存类，实现了创建新的任务
 * 具体的任务是根据不同类型执行不同的查询并组装成ProposalInfo列表
 * Cache模板定义了查询获取值，以及更新缓存等相关操作
 * 
 */
public class DBProposalCache extends Cache<List<ProposalInfo>> {
	private Log log = LogFactory.getLog(this.getClass());
	private ISqlAssistantDao sqlAssistantDao;

	private DBProposalCache() {
		super("SQL-ASSISTANT-CACHE", 100000);
		sqlAssistantDao = DaoFactory.getDao(ISqlAssistantDao.class);
	}

	private static class SqlAssistantCacheHandle {
		/**
		 * The JVM initializes this holder class on first access inside getInstance, so
		 * construction happens once and lazily without explicit locking.
		 */
		private static final DBProposalCache cache = new DBProposalCache();
	}

	public static DBProposalCache getInstance() {
		DBProposalCache cache = DBProposalCache.SqlAssistantCacheHandle.cache;
		return cache;
	}

	/**
	 * 创建任务 DBProposalKey key 查询缓存key列表，详见具体类 DBProposalKey 重写了Cache抽象方法 创建CacheTask 任务
	 */
	@Override
	public CacheTask<List<ProposalInfo>> createNewTask(CacheKey key) {
		return new CacheTask<List<ProposalInfo>>(key, new Callable<List<ProposalInfo>>() {
			@Override
			public List<ProposalInfo> call() throws Exception {
				DBProposalKey pkey = (DBProposalKey) key;
				List<ProposalInfo> totalList = null;
				try {
					Session session = pkey.getSession();
					// Returns null when there is no live session; Cache.get then keeps the
					// previously cached value and stores nothing.
					if (session == null || !session.isConnect()) {
						return totalList;
					}
					// A count limit is set only when the key carries an editor; the column and
					// package queries never receive queryParams.
					QueryParams queryParams = new QueryParams();
					// 添加数据库对象的限制
					if (pkey.getSqlEditorSub() != null)
						queryParams.setCount(pkey.getSqlEditorSub().getQueryPromptsLimit());
					// 具体任务 查询列提示
					if (pkey.getProposalType() == DBObjectType.COLUMN) {
						// 有子查询时从子查询获取列，否则从表获取列
						totalList = StringUtil.isNotEmpty(pkey.getSubQuery())
								? getColumnsFromSubQuery(session, pkey.getSubQuery(), pkey.getAlias())
								: getColumns(session, pkey.getSchema(), pkey.getTable(), pkey.getAlias());
					}
					// 查询同义词具体对象
					else if (pkey.getProposalType() == DBObjectType.SYNONYM_OBJS) {
						totalList = getObjectsForSynonym(session, pkey.getSchema(), queryParams);
						// 当没有schema时，按父对象名拆分后分别缓存
						if (StringUtil.isEmpty(pkey.getSchema())) {
							// The full list is still returned and cached by Cache.get under the
							// schema-less key; splitting adds extra entries. For example, results
							// with parent names A, A and B produce two puts, keyed with schema A
							// (two items) and schema B (one item). Items with an empty parent name
							// go into no split list.
							spiltProposalInfoList(totalList, session, pkey);
						}
					}
					// 查询包的内容
					else {
						if (StringUtil.isNotEmpty(pkey.getPkg())) {
							totalList = getPackageObjects(session, pkey.getProposalType(), pkey.getSchema(),
									pkey.getPkg());
						}
						// 正常查询数据库对象
						else {
							totalList = getDBObjects(session, pkey.getSchema(), pkey.getProposalType(), queryParams);
							// 当没有schema时，按父对象名拆分后分别缓存
							if (StringUtil.isEmpty(pkey.getSchema())) {
								spiltProposalInfoList(totalList, session, pkey);
							}
						}
					}
				} catch (Throwable ignore) {
					log.error(ignore.getMessage(), ignore);
				}
				return totalList;
			}
		}) {
			/**
			 * 重写了取消方法，重置会话连接
			 */
			@Override
			public void cancle() {
				Session session = ((DBProposalKey) this.key).getSession();
				if (session != null && session.isConnect()) {
					// Invokes the connection method named reset by reflection, and only while the
					// session is still connected.
					ReflectUtil.executeMethod(session.getConnection(), "reset");
				}
			}
		};
	}

	/**
	 * 按父对象名（schema或包）拆分查询结果，并分别放入缓存
	 * 
	 * @param totalList
	 *            总共的ProposalInfo
	 * 
	 * @param session
	 *            会话
	 * @param pkey
	 *            查询key
	 */
	private void spiltProposalInfoList(List<ProposalInfo> totalList, Session session, DBProposalKey pkey) {
		// 按父对象名分组
		Map<String, List<ProposalInfo>> map = new HashMap<>();
		for (int i = 0; i < totalList.size(); i++) {
			// 通过获得的具体查询出来的内容，获取父对象的名字
			ProposalInfo proposalInfo = totalList.get(i);
			String parentName = proposalInfo.getParentName();
			// Grouping keeps the query's order within each parent's list.
			if (StringUtil.isNotEmpty(parentName)) {
				List<ProposalInfo> tmpList = map.get(parentName);
				if (tmpList == null) {
					tmpList = new ArrayList<>();
					map.put(parentName, tmpList);
				}
				tmpList.add(proposalInfo);
			}
		}
		// 按照父对象名分别放入缓存
		for (String key : map.keySet()) {
			// The parent name takes the schema slot of the new key, so a later lookup for that
			// schema with the same type and session hits this entry without a query.
			DBProposalKey tmpKey = new DBProposalKey(session, pkey.getProposalType(), key, pkey.isCanQuery(),
					pkey.isAsync(), pkey.getSqlEditorSub());
			put(tmpKey, map.get(key));
		}
	}

	/**
	 * 通过dao到数据库中查询包的内容
	 * 
	 * @param session
	 *            会话
	 * 
	 * @param type
	 *            查询的类型
	 * 
	 * @param schemaName
	 *            查询的schema
	 * 
	 * @param pkgName
	 *            pkg名字
	 * 
	 * @return ProposalInfo 列表
	 */
	private List<ProposalInfo> getPackageObjects(Session session, DBObjectType type, String schemaName,
			String pkgName) {
		// Binding the session before the DAO call is the same order every helper here follows.
		SessionContext.setCurrentSession(session);
		return sqlAssistantDao.getPackageObjects(type, schemaName, pkgName);
	}

	/**
	 * 通过dao获取数据库中的对象，包括对象本身以及同义词
	 * 
	 * @param session
	 *            会话
	 * 
	 * @param schemaName
	 *            查询的schema
	 * 
	 * @param type
	 *            查询的类型
	 * 
	 * @param queryParams
	 *            查询参数
	 * 
	 * @return ProposalInfo 列表
	 */
	private List<ProposalInfo> getDBObjects(Session session, String schemaName, DBObjectType type,
			QueryParams queryParams) {
		SessionContext.setCurrentSession(session);
		List<ProposalInfo> totalList = new ArrayList<ProposalInfo>();
		// With a schema, results are that schema's objects plus its synonyms; without one, they
		// are the global objects plus synonyms. Synonym name rows are always wrapped as
		// SCH_SYNONYM proposals.
		List<String[]> nameList = null;
		// 查询指定schema
		if (StringUtil.isNotEmpty(schemaName)) {
			// dao正常查询
			BaseState.appendList(totalList, sqlAssistantDao.getSchemaObjectNames(schemaName, type, queryParams));
			nameList = sqlAssistantDao.getSynonymNames(schemaName, type, queryParams);
			BaseState.appendList(totalList, BaseState.getProposalInfoList(nameList, DBObjectType.SCH_SYNONYM));
		}
		// 查询全局
		else {
			BaseState.appendList(totalList, sqlAssistantDao.getDBObjectNames(type, queryParams));
			nameList = sqlAssistantDao.getSynonymNames(type, queryParams);
			BaseState.appendList(totalList, BaseState.getProposalInfoList(nameList, DBObjectType.SCH_SYNONYM));
		}
		return totalList;
	}

	/**
	 * 通过dao获取数据库中列的内容
	 * 
	 * @param session
	 *            会话
	 * 
	 * @param schemaName
	 *            schema名字
	 * 
	 * @param tableName
	 *            查询表名
	 * @param tableAliasName
	 *            表的别名
	 * @return ProposalInfo 列表
	 */
	private List<ProposalInfo> getColumns(Session session, String schemaName, String tableName,
			String tableAliasName) {
		List<ProposalInfo> totalList = new ArrayList<>();
		// Any exception yields the rows converted so far, possibly an empty list, without logging.
		try {
			SessionContext.setCurrentSession(session);
			// 通过dao到数据库中查询列的内容
			List<String[]> columnList = sqlAssistantDao.getColumnNames(schemaName, tableName);
			// The first three elements of each row are passed in order, with the table alias
			// inserted as the third argument.
			if (columnList != null && columnList.size() > 0) {
				for (int i = 0; i < columnList.size(); i++) {
					String[] columnArr = columnList.get(i);
					// 获取内容组装成列ProposalInfo
					ProposalInfo proposalInfo = ProposalUtil.getProposalInfoForColumn(columnArr[0], columnArr[1],
							tableAliasName, columnArr[2]);
					// 列表中存ProposalInfo
					totalList.add(proposalInfo);
				}
			}
		} catch (Exception e) {
		}
		return totalList;
	}

	/**
	 * 通过dao查询子查询的列的内容
	 * 
	 * @param session
	 *            会话
	 * @param subQuery
	 *            子查询语句
	 * @param aliasName
	 *            查询的别名
	 * @return ProposalInfo 列表
	 */
	private List<ProposalInfo> getColumnsFromSubQuery(Session session, String subQuery, String aliasName) {
		SessionContext.setCurrentSession(session);
		List<String[]> totalList = sqlAssistantDao.getColumnNamesFromSuquery(subQuery);
		List<ProposalInfo> proposalInfoList = new ArrayList<>();
		// Rows are converted the same way as in getColumns, using the subquery alias.
		for (int i = 0; i < totalList.size(); i++) {
			String[] strArr = totalList.get(i);
			// 获取内容组装成列
			ProposalInfo proposalInfo = ProposalUtil.getProposalInfoForColumn(strArr[0], strArr[1], aliasName,
					strArr[2]);
			proposalInfoList.add(proposalInfo);
		}
		return proposalInfoList;
	}

	/**
	 * 通过dao查询同义词具体内容，比如schema，同义词所指向的对象作为提示
	 * 
	 * @param session
	 *            会话
	 * @param schemaName
	 *            schema名字
	 * @param queryParams
	 *            查询限制
	 * @return ProposalInfo 列表
	 */
	private List<ProposalInfo> getObjectsForSynonym(Session session, String schemaName, QueryParams queryParams) {
		SessionContext.setCurrentSession(session);
		List<ProposalInfo> totalList = sqlAssistantDao.getSynonymSchemaObjects(schemaName, queryParams);
		return totalList;
	}
}
