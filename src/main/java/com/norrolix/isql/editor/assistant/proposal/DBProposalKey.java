/*
 * Holds the parameters of one proposal lookup and turns them into the cache's string key. Every
 * constructor chains to the private one that sets session, type and schema. Overloads add query
 * and async flags with an editor, a table and alias for columns, a subquery, or a package.
 * generateKey joins the session's host, port and user name with the type, then appends schema,
 * table, alias and pkg, each with "_" only when non-empty. The subquery, flags and editor never
 * enter the key.
 */
package com.norrolix.isql.editor.assistant.proposal;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.assistant.ISqlEditorSub;

import plsql.DBObjectType;

/**
 * 
 * 继承自抽象类CacheKey,CacheKey是提议key的抽象类定义方法
 * 
 * DBProposalKey中包含的是具体的对象
 * 
 */
public class DBProposalKey extends CacheKey {

	// 会话
	private Session session;
	// 查询类型
	private DBObjectType proposalType;
	// 查询schema
	private String schema;
	// 查询目标表
	private String table;
	// 表别名
	private String alias;
	// 子查询
	private String subQuery;
	private String pkg;

	private boolean canQuery = true;// true则从数据库查存到缓存， 或者仅仅从缓存取
	private boolean async = false;// true，则异步显示代码助手信息，否则需等待从数据库获取到代码信息后显示
	/**
	 * Consulted by DBProposalCache only for the prompt count limit; null leaves the count unset.
	 */
	private ISqlEditorSub sqlEditorSub;

	/**
	 * 构造函数，获取查询的属性
	 * 
	 * @param session
	 *            会话
	 * @param proposalType
	 *            提示的类型
	 * @param schema
	 *            schema的名字
	 */
	private DBProposalKey(Session session, DBObjectType proposalType, String schema) {
		this.session = session;
		this.proposalType = proposalType;
		this.schema = schema;
	}

	/**
	 * 构造函数，添加从数据库更新缓存的参数
	 * 
	 * @param session
	 * @param proposalType
	 * @param schema
	 * @param canQuery
	 *            是否查询数据库并更新缓存
	 * @param async
	 *            是否异步更新缓存，如果是同步就需要等待，否则直接返回缓存中的值
	 * @param sqlEditorSub
	 *            查询显示的限制
	 */
	public DBProposalKey(Session session, DBObjectType proposalType, String schema, boolean canQuery, boolean async,
			ISqlEditorSub sqlEditorSub) {
		this(session, proposalType, schema);
		this.canQuery = canQuery;
		this.async = async;
		this.sqlEditorSub = sqlEditorSub;
	}

	/**
	 * 查询列的时候，需要table以及table的别名
	 * 
	 * @param session
	 *            会话
	 * @param schema
	 *            schema名字
	 * @param table
	 *            table名字
	 * @param alias
	 *            表别名
	 */
	public DBProposalKey(Session session, String schema, String table, String alias) {
		this(session, DBObjectType.COLUMN, null);
		this.schema = schema;
		this.table = table;
		this.alias = alias;
	}

	/**
	 * 查询子查询的列
	 * 
	 * @param session
	 * @param subQuery
	 * @param alias
	 */
	public DBProposalKey(Session session, String subQuery, String alias) {
		// Schema and table stay null and the subquery text is not part of the key, so subqueries
		// sharing an alias on one session map to the same cache entry.
		this(session, DBObjectType.COLUMN, null);
		this.alias = alias;
		this.setSubQuery(subQuery);
	}

	/**
	 * 构造函数添加pkg的属性
	 * 
	 * @param session
	 * @param proposalType
	 * @param schema
	 * @param pkg
	 */
	public DBProposalKey(Session session, DBObjectType proposalType, String schema, String pkg) {
		// canQuery and async keep their defaults, true and false, so lookups with this key query
		// synchronously.
		this(session, proposalType, schema);
		this.pkg = pkg;
	}

	/**
	 * 重要方法，将查询的属性转化为在缓存中检索的字符串，这是定义的规则
	 */
	@Override
	public String generateKey() {
		// session must be non-null. For example, host h, port 1521, user u, schema S, table T and
		// no alias or pkg give "h_1521_u_" plus the type's string form plus "_S_T".
		return new StringBuilder(String.valueOf(session.getHost())).append("_").append(session.getPort()).append("_")
				.append(session.getUserName()).append("_").append(proposalType)
				.append(StringUtil.isNotEmpty(schema) ? "_" + schema : "")
				.append(StringUtil.isNotEmpty(table) ? "_" + table : "")
				.append(StringUtil.isNotEmpty(alias) ? "_" + alias : "")
				.append(StringUtil.isNotEmpty(pkg) ? "_" + pkg : "").toString();
	}

	public Session getSession() {
		return session;
	}

	public void setProposalType(DBObjectType proposalType) {
		this.proposalType = proposalType;
	}

	public DBObjectType getProposalType() {
		return proposalType;
	}

	/**
	 * Changing schema, table, alias or pkg after a put changes generateKey, so the same key object
	 * then addresses a different entry.
	 */
	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getSchema() {
		return schema;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public void setSubQuery(String subQuery) {
		this.subQuery = subQuery;
	}

	public String getSubQuery() {
		return subQuery;
	}

	/**
	 * When false, Cache.get returns only what is cached, possibly null, and never starts a task.
	 */
	@Override
	public boolean isCanQuery() {
		return canQuery;
	}

	public void setCanQuery(boolean canQuery) {
		this.canQuery = canQuery;
	}

	/**
	 * When true, Cache.get waits only getTimeout, 200 ms by default, before returning the cached
	 * value and finishing in the background.
	 */
	@Override
	public boolean isAsync() {
		return async;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

	public ISqlEditorSub getSqlEditorSub() {
		return sqlEditorSub;
	}

}
