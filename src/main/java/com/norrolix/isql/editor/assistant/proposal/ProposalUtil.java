/*
 * Builds code-completion proposal lists for a SQL editor from two sources: a shared DB proposal
 * cache looked up by DBProposalKey, and objects from the editor's background parse obtained from
 * SqlParseThread. Each public find method first asks the cache through findFromDB. When
 * SUPPORT_LOCAL_PROPOSAL is on, it also collects parsed objects through findFromLocal and merges
 * them with appendListDistinct, which drops local entries that duplicate cache entries. Column
 * lookups can also resolve parsed views and subqueries by expanding their select lists, where "*"
 * becomes the columns of the referenced tables. The only shared state is the lazily built
 * system-function list and the local-proposal flag.
 */
package com.norrolix.isql.editor.assistant.proposal;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.SqlParseThread;
import com.norrolix.isql.editor.assistant.ISqlEditorSub;
import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.model.DMFunction;
import com.norrolix.isql.model.FunItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import plsql.DBObjectType;
import plsql.ParseUtil;
import plsql.model.OMGBlock;
import plsql.model.OMGColumn;
import plsql.model.OMGObject;
import plsql.model.OMGPackage;
import plsql.model.OMGProcedure;
import plsql.model.OMGQuery;
import plsql.model.OMGSynonym;
import plsql.model.OMGTable;
import plsql.model.OMGView;

public class ProposalUtil {

	/**
	 * Holds the system-function proposals once findSystemFunctions has built them; every later
	 * call returns this same list instead of rebuilding it.
	 */
	private static List<ProposalInfo> SYSTEM_FUNCTION_PROPOSALINFO_LIST=null;
	

	

	/**
	 * 是否开启即时代码提示
	 */
	public static boolean SUPPORT_LOCAL_PROPOSAL = false;
	
	/**
	 * 获得系统预定义函数
	 */
	public static List<ProposalInfo> findSystemFunctions() {
		// After the first call the list is never rebuilt, so entries added to DMFunction
		// afterwards are not picked up.
		if(SYSTEM_FUNCTION_PROPOSALINFO_LIST!=null) {
			return SYSTEM_FUNCTION_PROPOSALINFO_LIST;
		}
		List<ProposalInfo> funProposalInfoList = new ArrayList<>();

		for (int i = 0; i < DMFunction.DM_FUNC_ALL_S.length; i++) {

			FunItem funItem = DMFunction.DM_FUNC_ALL_S[i];
			String funName = funItem.getName();

			// Only entries written with a parameter list produce a proposal, and the proposal
			// keeps just the text before the first "(", so "ABS(n)" becomes "ABS"; names without
			// "(" are skipped.
			int index = funName.indexOf("(");
			if (index != -1) {//包含参数括号
				funName= funName.substring(0, index);
				funProposalInfoList.add(getProposalInfo(funName, DBObjectType.SYSTEM_FUNCTION));
				
			}
		}
		
		//统计/分析函数
		String[] funcNames = {"COUNT","AVG","MAX","MIN","SUM","VAR_POP","VAR_SAMP","VARIANCE","STDDEV_POP","STDDEV_SAMP","STDDEV"
				,"COVAR_POP","COVAR_SAMP","CORR","FIRST_VALUE","LAST_VALUE","LAG","LEAD","NTILE","RANK","DENSE_RANK"
				,"ROW_NUMBER","PERCENT_RANK","CUME_DIST","RATIO_TO_REPORT","PERCENTILE_CONT","PERCENTILE_DISC",
				"LISTAGG","NTH_VALUE"};
		// The aggregate and analytic names are appended after the DMFunction names, without
		// checking whether a name is already in the list.
		for(String name:funcNames) {
			funProposalInfoList.add(getProposalInfo(name, DBObjectType.SYSTEM_FUNCTION));
		}
		
		SYSTEM_FUNCTION_PROPOSALINFO_LIST=funProposalInfoList;
		return SYSTEM_FUNCTION_PROPOSALINFO_LIST;
	}
	

	/**
	 * <p>
	 * Description 根据模式查找该模式下所有对象(模式下所有对象/同义词指向所有对象)，若该模式为空，则查找所有模式
	 * 
	 * @param sqlEditor 正在编辑的窗口
	 * @param schema SCHEMA 模式为空，代表查找所有模式
	 */
	public static List<ProposalInfo> findAllObjects(SqlEditorSub sqlEditor, String schema) {
		// A non-empty schema asks for the objects of that schema and the objects its synonyms
		// point to (SYNONYM_OBJS); an empty schema asks for the SCHEMA type instead. Both boolean
		// flags are true unless the editor type is 1.
		List<ProposalInfo> dbProposalList = findFromDB(sqlEditor,new DBProposalKey(sqlEditor.getSession(), StringUtil.isNotEmpty(schema) ? DBObjectType.SYNONYM_OBJS : DBObjectType.SCHEMA, schema,sqlEditor.getType() != 1,sqlEditor.getType() != 1, sqlEditor));
		if (SUPPORT_LOCAL_PROPOSAL) {
			// Empty parent name and alias mean no parent filter. findFromLocal treats an empty
			// schema as matching every schema, so the local side searches all schemas in the same
			// case.
			List<ProposalInfo> localProposalList = findFromLocal(sqlEditor, schema, DBObjectType.SYNONYM_OBJS, "", "");
			return appendListDistinct(dbProposalList, localProposalList, sqlEditor.getSession() != null ? sqlEditor.getSession().getSchema() : null);
		}
		return dbProposalList;
	}
	

	/**
	 * <p>
	 * Description 根据模式和对象类型查找所有对象名称
	 * 
	 * @param type   所有对象类型:TABLE,COLUMN,PROCEDURE,FUNCTION,SYNONYM_OBJS,SCHEMA
	 * @param schema 指定模式
	 */
	public static List<ProposalInfo> findDBObjects(SqlEditorSub sqlEditor, DBObjectType type,String schema) {
		List<ProposalInfo> dbProposalList = findFromDB(sqlEditor,new DBProposalKey(sqlEditor.getSession(),type,schema,sqlEditor.getType() != 1,sqlEditor.getType() != 1, sqlEditor));
		if (SUPPORT_LOCAL_PROPOSAL) {
			List<ProposalInfo> localProposalList = findFromLocal(sqlEditor, schema, type, "", "");
			return appendListDistinct(dbProposalList, localProposalList, sqlEditor.getSession()!=null?sqlEditor.getSession().getSchema():null);
		}
		return dbProposalList;
	}


	/**
	 * 根据SCHEMA，包，查找过程
	 */
	public static List<ProposalInfo> findPackageObjects(SqlEditorSub sqlEditor, DBObjectType type, String schema,
                                                        String pkg) {
		// Only the cache key falls back to the session's current schema when none is given. The
		// local lookup further down still receives the original, possibly empty, schema and
		// therefore matches any schema.
		String schemaName = StringUtil.isEmpty(schema) && sqlEditor.getSession() != null
				? sqlEditor.getSession().getSchema()
				: schema;

		List<ProposalInfo> dbProposalList = findFromDB(sqlEditor,new DBProposalKey(sqlEditor.getSession(), type,
				schemaName, pkg));
		if (SUPPORT_LOCAL_PROPOSAL) {
			List<ProposalInfo> localProposalList = findFromLocal(sqlEditor, schema, type, pkg, "");
			return appendListDistinct(dbProposalList, localProposalList, sqlEditor.getSession() != null ? sqlEditor.getSession().getSchema() : null);
		}
		return dbProposalList;
	}

	/**
	 * 根据SCHEMA,表名，表别名查找列
	 */
	public static List<ProposalInfo> findColumns(SqlEditorSub sqlEditor, String schema, String tableName,
                                                 String tableAliasName) {
		// The cache key is built from schema, table name and alias; the alias is passed on so each
		// column proposal can carry the alias the user typed.
		List<ProposalInfo> dbProposalList = findFromDB(sqlEditor,new DBProposalKey(sqlEditor.getSession(), schema, tableName, tableAliasName));
		// 如果有列提示则直接返回数据库列提示
		if (dbProposalList != null && dbProposalList.size() > 0) {
			return dbProposalList;
		}
		if (SUPPORT_LOCAL_PROPOSAL) {
			String currentSchema = sqlEditor.getSession() != null ? sqlEditor.getSession().getSchema() : null;
			List<ProposalInfo> localProposalList = new ArrayList<>();

			// Columns come from parsed CREATE TABLE statements and then from parsed views of that
			// name. Both are merged into one list before a final merge against the (empty) cache
			// result.
			appendListDistinct(localProposalList, findFromLocal(sqlEditor, schema, DBObjectType.COLUMN, tableName, tableAliasName), currentSchema);
			appendListDistinct(localProposalList, findColumnsOfOMGView(sqlEditor, schema, tableName, tableAliasName), currentSchema);
			return appendListDistinct(dbProposalList, localProposalList, currentSchema);
		}
		return dbProposalList;
	}

	/**
	 * 查找子查询的列信息
	 */
	public static List<ProposalInfo> findColumnsFromSubQuery(SqlEditorSub sqlEditor, String subQuery,
                                                             String subQueryAlias) {
		List<ProposalInfo> proposalList = new ArrayList<ProposalInfo>();

		// 1.查找缓存,当前是否已有该视图(用户已执行视图语句)
		if (sqlEditor.getSession() != null) {
			// The cache is looked up with the subquery text itself as part of the key, so a
			// subquery's columns are only found if that exact text was used to build an entry
			// before.
			appendList(proposalList,
					DBProposalCache.getInstance().get(new DBProposalKey(sqlEditor.getSession(), subQuery, subQueryAlias)));
		}

		Iterator<OMGObject> localList = SqlParseThread.getInstance().getObjList(sqlEditor);
		OMGQuery omgQuery = null;
		// Parsing the subquery text is attempted only when the cache gave nothing and the parse
		// thread has an object list for this editor. The columns are derived from the parsed
		// query's select list.
		if (proposalList.size() <= 0 && localList != null && (omgQuery = ParseUtil.getQueryObject(subQuery)) != null) {
			return appendList(proposalList, findColumnsOfOMGQuery(sqlEditor, omgQuery, subQueryAlias));
		}
		return proposalList;
	}

	/**
	 * 查找静态管理器中视图的列
	 */
	private static List<ProposalInfo> findColumnsOfOMGView(SqlEditorSub sqlEditor, String schema, String tableName,
                                                           String tableAliasName) {
		Iterator<OMGObject> localList = SqlParseThread.getInstance().getObjList(sqlEditor);
		if (localList == null) {
			// Returns null rather than an empty list when the editor has no parse result;
			// appendListDistinct and appendList both accept null.
			return null;
		}
		List<ProposalInfo> localProposalList = new ArrayList<ProposalInfo>();
		// 根据静态语法分析对象查找视图
		while (localList.hasNext()) {
			OMGObject omgObject = localList.next();
			// A view matches on exact name, and on schema only when a schema was given; several
			// parsed views with that name all contribute columns.
			if (omgObject instanceof OMGView && checkSchema(schema, omgObject)
					&& StringUtil.equals(omgObject.getName(), tableName)) {
				OMGView view = (OMGView) omgObject;
				if (view.getQueryObject() != null) {
					// The parent alias is the alias the user typed, or the view name when there is
					// none, so the proposals can still be matched against a reference to the view
					// by name.
					appendList(localProposalList,
							findColumnsOfOMGQuery(sqlEditor, view.getQueryObject(),
									StringUtil.isNotEmpty(tableAliasName) ? tableAliasName : view.getName()));
				}
			}
		}
		return localProposalList;
	}

	/**
	 * 根据视图的查询语句，分析出具体列信息
	 */
	private static List<ProposalInfo> findColumnsOfOMGQuery(SqlEditorSub sqlEditor, OMGQuery omgQuery,
                                                            String subQueryAlias) {
		// The iterator is used only to check that a parse result exists; it returns null
		// otherwise, as findColumnsOfOMGView does.
		Iterator<OMGObject> localList = SqlParseThread.getInstance().getObjList(sqlEditor);
		if (localList == null) {
			return null;
		}
		List<ProposalInfo> proposalList = new ArrayList<ProposalInfo>();

		List<OMGColumn> colList = omgQuery.getColumnList();
		List<OMGTable> tableList = omgQuery.getTableList();

		for (OMGColumn col : colList) {
			// A "*" column is expanded into the parsed columns of tables in the FROM list instead
			// of being offered as a name itself.
			if (StringUtil.equals("*", col.getName())) {
				for (OMGTable table : tableList) {
					// An unqualified "*" expands every table in the FROM list. A qualified one
					// such as "t.*" expands only the first table whose name and schema match, or
					// whose alias matches, and then stops.
					if (col.getTable() == null) {
						appendList(proposalList, findFromLocal(sqlEditor, table.getSchema(), DBObjectType.COLUMN,
								table.getName(), subQueryAlias));
					} else if ((StringUtil.equals(col.getTable(), table.getName()) && checkSchema(col.getSchema(), table))
							|| StringUtil.equals(col.getAlias(), table.getAlias())) {
						appendList(proposalList, findFromLocal(sqlEditor, table.getSchema(), DBObjectType.COLUMN,
								table.getName(), subQueryAlias));
						break;
					}

				}
			} else {
				String tableName = col.getTable();
				// An unqualified column in a query with exactly one table is attributed to that
				// table, preferring its alias, for example "a" in "SELECT a FROM emp e" gets
				// parent "e". With two or more tables the parent stays empty.
				if (StringUtil.isEmpty(tableName) && tableList.size() == 1) {
					OMGTable table = tableList.get(0);
					tableName = table.getAlias() != null ? table.getAlias() : table.getName();
				}
				// The column alias wins over the column name, so "SELECT sal AS pay" proposes
				// "pay", which is the name visible from outside the query.
				proposalList.add(getProposalInfoForColumn(col.getAlias() != null ? col.getAlias() : col.getName(),
						tableName, subQueryAlias, col.getDataType()));
			}
		}
		return proposalList;
	}

	/**
	 * 合并 list
	 */
	public static <T> List<T> appendList(List<T> allList, List<T> partList) {
		// Mutates and returns allList; a null or empty partList leaves it unchanged, but allList
		// itself must not be null.
		if (partList != null && partList.size() > 0) {
			allList.addAll(partList);
		}
		return allList;
	}

	/**
	 * 合并 ProposalInfo list
	 */
	public static List<ProposalInfo> appendListDistinct(List<ProposalInfo> dbProposalList,
                                                        List<ProposalInfo> localProposalList, String currentSchema) {
		// With no local entries the cache list is returned as is, which may be null. Otherwise a
		// null cache list is replaced by a new list so the additions have somewhere to go.
		if (localProposalList == null || localProposalList.size() == 0) {
			return dbProposalList;
		}
		if (dbProposalList == null) {
			dbProposalList = new ArrayList<ProposalInfo>();
		}
		List<ProposalInfo> addList = new ArrayList<ProposalInfo>();
		for (ProposalInfo localInfo : localProposalList) {
			boolean add = true;
			for (ProposalInfo dbInfo : dbProposalList) {
				// Because && binds tighter than ||, a local entry is skipped when it equals a
				// cache entry, or when it has no parent and shares name and type with a cache
				// entry whose parent is the current schema. Example: unqualified local "EMP" TABLE
				// is dropped if the cache holds "EMP" TABLE under the session schema.
				if (localInfo.equals(dbInfo)
						|| (StringUtil.equals(localInfo.getName(), dbInfo.getName())
						&& localInfo.getParentName() == null && localInfo.getType() == dbInfo.getType())
						&& StringUtil.equals(dbInfo.getParentName(), currentSchema)) {
					add = false;
					break;
				}
			}
			if (add) {
				addList.add(localInfo);
			}
		}
		// Additions are collected separately and appended after the scan, so local entries are
		// compared only with cache entries, never with each other; two identical local entries are
		// both kept.
		dbProposalList.addAll(addList);
		return dbProposalList;
	}

	/**
	 * 根据参数，创建 ProposalInfo
	 */
	public static ProposalInfo getProposalInfo(String name, DBObjectType type) {
		ProposalInfo proposalInfo = new ProposalInfo(name, type);
		return proposalInfo;
	}

	/**
	 * 根据参数，创建 ProposalInfo
	 */
	public static ProposalInfo getProposalInfo(String name, String parentName, DBObjectType type) {
		ProposalInfo proposalInfo = new ProposalInfo(name, type);
		proposalInfo.setParentName(parentName);
		return proposalInfo;
	}

	/**
	 * 根据参数，创建 ProposalInfo列表
	 */
	public static List<ProposalInfo> getProposalInfoList(List<String> names, String parentName, DBObjectType type) {
		List<ProposalInfo> proposalInfoList = new ArrayList<ProposalInfo>();
		if (names == null || names.size() == 0) {
			return proposalInfoList;
		}
		for (String name : names) {
			proposalInfoList.add(ProposalUtil.getProposalInfo(name, parentName, type));
		}
		return proposalInfoList;
	}

	/**
	 * 根据参数，创建 ProposalInfo列表
	 */
	public static List<ProposalInfo> getProposalInfoList(List<String[]> fullNames, DBObjectType type) {
		List<ProposalInfo> proposalInfoList = new ArrayList<ProposalInfo>();
		if (fullNames == null || fullNames.size() == 0) {
			return proposalInfoList;
		}
		for (String[] fullName : fullNames) {
			// Each array is read as parent at index 0 and name at index 1, so every array must
			// have at least two elements.
			proposalInfoList.add(ProposalUtil.getProposalInfo(fullName[1], fullName[0], type));

		}
		return proposalInfoList;
	}

	/**
	 * 创建列的 ProposalInfo
	 */
	public static ProposalInfo getProposalInfoForColumn(String columnName, String tableName, String tableAliasName,
                                                        String colDataType) {
		ProposalInfo proposalInfo = new ProposalInfo(columnName, DBObjectType.COLUMN);
		proposalInfo.setParentName(tableName);
		proposalInfo.setParentAlias(tableAliasName);
		proposalInfo.setDesc(colDataType);
		return proposalInfo;
	}

	/**
	 * OMG对象是否符合schema
	 */
	private static boolean checkSchema(String schema, OMGObject omgObject) {
		boolean schemaValid = StringUtil.isNotEmpty(schema);

		// An empty or null schema matches every object. Otherwise the object's schema must equal
		// it exactly, so checkSchema("HR", object in "SCOTT") is false.
		if (schemaValid && (schemaValid && !StringUtil.equals(omgObject.getSchema(), schema))) {
			return false;
		} else {
            return true;
		}
	}

	/**
	 * 查找DB提示信息
	 */
	private static List<ProposalInfo> findFromDB(SqlEditorSub sqlEditor,
                                                 DBProposalKey key) {
		// Without a session the cache is not consulted at all and an empty list is returned. A
		// cache miss is likewise turned into an empty list, so callers never get null here.
		if (sqlEditor.getSession() == null) {
			return new ArrayList<ProposalInfo>();
		}
		List<ProposalInfo> list = DBProposalCache.getInstance().get(key);
		if (list == null) {
			list = new ArrayList<ProposalInfo>();
		}
		return list;
	}

	/**
	 * 查找OMG静态分析提示信息
	 */
	private static List<ProposalInfo> findFromLocal(SqlEditorSub sqlEditor, String schema,
                                                    DBObjectType proposalType, String parentName, String parentAlias) {
		List<ProposalInfo> localProposalList = new ArrayList<ProposalInfo>();
		Iterator<OMGObject> localList = SqlParseThread.getInstance().getObjList(sqlEditor);
		if (localList == null) {
			return localProposalList;
		}
		// 根据静态语法分析对象查找
		while (localList.hasNext()) {
			OMGObject omgObject = localList.next();
			// 如果proposalType为PROCEDURE,FUNCTION,SYNONYM_OBJS，则需要特殊处理
			switch (proposalType) {
				// Every parsed object in the schema is offered whatever its type, with its schema
				// as parent.
				case SYNONYM_OBJS:
					if (checkSchema(schema, omgObject)) {
						localProposalList.add(getProposalInfo(omgObject.getName(), omgObject.getSchema(), omgObject.getType()));
					}

					break;
				case PROCEDURE:
				case FUNCTION:
					// A procedure or function is offered directly, or through a synonym that
					// resolves to one of the requested type. Otherwise, when parentName names a
					// parsed package, the package's members of that type are offered with the
					// package as parent.
					if ((omgObject.getType() == proposalType || checkSynonymType(sqlEditor, omgObject, proposalType))
							&& checkSchema(schema, omgObject)) {
						localProposalList.add(getProposalInfo(omgObject.getName(), omgObject.getSchema(), omgObject.getType()));
					} else if (omgObject instanceof OMGPackage && checkSchema(schema, omgObject)
							&& StringUtil.equals(omgObject.getName(), parentName)) {
						List<OMGProcedure> procList = ((OMGBlock) omgObject).getProcList();
						for (OMGProcedure proc : procList) {
							if (proc.getType() == proposalType) {
								localProposalList.add(getProposalInfo(proc.getName(), parentName, proposalType));
							}
						}

					}
					break;
				case COLUMN:
					// Only parsed tables whose name equals parentName contribute columns; each
					// column keeps its data type as description and the caller's alias as parent
					// alias.
					if (omgObject instanceof OMGTable && checkSchema(schema, omgObject)
							&& StringUtil.equals(omgObject.getName(), parentName)) {
						for (OMGColumn col : ((OMGTable) omgObject).getColumnList()) {
							localProposalList.add(
									getProposalInfoForColumn(col.getName(), parentName, parentAlias, col.getDataType()));
						}
					}
					break;
				default:
					// All other types match by exact type, or through a synonym whose target is a
					// parsed object of that type.
					if ((omgObject.getType() == proposalType
							|| checkSynonymType(sqlEditor, omgObject, proposalType))
							&& checkSchema(schema, omgObject)) {
						localProposalList.add(getProposalInfo(omgObject.getName(), omgObject.getSchema(), omgObject.getType()));
					}
					break;
			}
		}
		return localProposalList;
	}

	/**
	 * 检查同义词与给定的数据库对象类型是否匹配
	 */
	private static boolean checkSynonymType(SqlEditorSub sqlEditor, OMGObject synonym, DBObjectType proposalType) {
		// A synonym counts only if its target object was parsed as well: a parsed object of the
		// requested type whose name equals the synonym's related object name. An empty related
		// schema matches any schema.
		if (!(synonym instanceof OMGSynonym)) {
			return false;
		}
		Iterator<OMGObject> localList = SqlParseThread.getInstance().getObjList(sqlEditor);
		if (localList == null) {
			return false;
		}
		while (localList.hasNext()) {
			OMGObject tempObject = localList.next();
			if (tempObject.getType() == proposalType
					&& checkSchema(((OMGSynonym) synonym).getRelatedSchemaName(), tempObject)
					&& StringUtil.equals(((OMGSynonym) synonym).getRelatedObjectName(), tempObject.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a key with no schema and flags true and false, then calls get and discards the
	 * result, so the call is made only for what the cache does when it is asked for this key.
	 */
	public static void updateCache(Session session,DBObjectType proposalType,ISqlEditorSub sqlEditorSub) {
		DBProposalKey key;
		key=new DBProposalKey(session,proposalType,null,true,false, sqlEditorSub);
		DBProposalCache.getInstance().get(key);
	}

	/**
	 * Returns a new array on each call, so callers may modify it without affecting later calls.
	 */
	public static DBObjectType[] getDBTypes() {
		return new DBObjectType[] { DBObjectType.CIPHER, DBObjectType.USER, DBObjectType.ROLE,
				DBObjectType.TABLESPACE, DBObjectType.HUGE_TABLESPACE, DBObjectType.PUBLIC_SYNONYM,
				DBObjectType.DIRECTORY, DBObjectType.PUBLIC_DBLINK,DBObjectType.SYSTEM_FUNCTION,DBObjectType.SCHEMA };
	}

	/**
	 * Also a new array on each call; VIEW and TABLE come last in the order.
	 */
	public static DBObjectType[] getSchemaTypes() {
		return new DBObjectType[] {DBObjectType.MATERIALIZED_VIEW, DBObjectType.PROCEDURE,
				DBObjectType.FUNCTION, DBObjectType.SEQUENCE, DBObjectType.TRIGGER, DBObjectType.PACKAGE,
				DBObjectType.CLASS, DBObjectType.TYPE, DBObjectType.DOMAIN, DBObjectType.CONTEXT,
				DBObjectType.SCH_DBLINK, DBObjectType.SCH_SYNONYM,DBObjectType.VIEW,DBObjectType.TABLE };
	}

}
