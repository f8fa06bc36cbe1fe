/*
 * Resolves a database object named by schema and name into a DebugDatabaseObject for a debug
 * session, and applies a list of breakpoints through a debug DAO. getDrapObject asks the DAOs in a
 * fixed order and returns the first match. The dispatching getDebugDatabaseObject then picks a
 * builder by the object's runtime type. Each builder fills a three-slot name array, optional DDL
 * text, call SQL and the object itself. getBreakPointsMap sets each breakpoint, drops enabled
 * duplicates, groups the rest by method full name and rewrites the caller's list in place.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDebugDao;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.dao.IProcedureDao;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.dao.ITypeDao;
import com.norrolix.manager.model.BreakPoint;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.DebugDatabaseObject;
import com.norrolix.manager.model.Function;
import com.norrolix.manager.model.Procedure;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.model.Type;
import com.norrolix.tool.Globals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调试工具类
 */
public class DebugFunctionsUtil {
	/**
	 * Map key under which getBreakPointsMap groups breakpoints whose method full name is null or
	 * empty.
	 */
	public static final String DEBUG_CALL_TAB_NAME = "DEBUG";

	/**
	 * Convenience entry point that looks the object up by name and always includes DDL; it returns
	 * null when either name is null or no DAO query finds a match.
	 */
	public static DebugDatabaseObject getDebugDatabaseObject(
                                                             String schName,
                                                             String objName,
                                                             String subObjName,
                                                             DebugDBDaos daos,
                                                             List<String> paramList) {
		DatabaseObject dbobj = getDrapObject(schName, objName, daos);
		if (dbobj == null) {
			return null;
		}
		return getDebugDatabaseObject(dbobj, subObjName, daos, true, paramList);
	}

	/**
	 * The first matching instanceof branch wins, so reordering changes which builder handles an
	 * object matching more than one type. Only the Class and Package builders use subObjName and
	 * paramList. Any other object type returns null.
	 */
	public static DebugDatabaseObject getDebugDatabaseObject(
                                                             DatabaseObject dbobj,
                                                             String subObjName,
                                                             DebugDBDaos daos,
                                                             boolean includeDDL,
                                                             List<String> paramList) {
		if (dbobj instanceof Function) {
			return getDebugDatabaseObject((Function) dbobj, daos.getProcDao(), includeDDL);
		} else if (dbobj instanceof Procedure) {
			return getDebugDatabaseObject((Procedure) dbobj, daos.getProcDao(), includeDDL);
		} else if (dbobj instanceof com.norrolix.manager.model.Class) {
			return getDebugDatabaseObject((com.norrolix.manager.model.Class) dbobj, daos.getPkgDao(),
					subObjName, includeDDL, paramList);
		} else if (dbobj instanceof com.norrolix.manager.model.Package) {
			return getDebugDatabaseObject((com.norrolix.manager.model.Package) dbobj, daos.getPkgDao(),
					subObjName, includeDDL, paramList);
		} else if (dbobj instanceof Trigger) {
			return getDebugDatabaseObject((Trigger) dbobj, daos.getTriDao(), includeDDL);
		} else if (dbobj instanceof Type) {
			return getDebugDatabaseObject((Type) dbobj, daos.getTypeDao(),
					includeDDL);
		}
		return null;
	}

	/**
	 * 获得调试的对象
	 * 
	 * @param schName 方法所在的模式
	 * @param objName 对象名称
	 * @param daos daos
	 * @return DatabaseObject
	 */
	public static DatabaseObject getDrapObject(
                                               String schName,
                                               String objName,
                                               DebugDBDaos daos) {
		// A null schema or object name returns null before any DAO is called.
		if (schName == null || objName == null) {
			return null;
		}
		// Lookups run in this order: procedures, packages, triggers, types. The first non-empty
		// list wins and only its first element is returned. A DAO that is null in the bundle is
		// skipped.
		if (daos.getProcDao() != null) {
			List<Procedure> procList =
					daos.getProcDao().getProcedures(schName, true, false, objName, true, false,
							0, 0, false, 0, null);
			if (procList.size() != 0) {
				return procList.get(0);
			}
		}
		// Repeats the procedure query with only the ninth argument changed from false to true; it
		// runs only when the first query found nothing.
		if (daos.getProcDao() != null) {
			List<Procedure> procList =
					daos.getProcDao().getProcedures(schName, true, false, objName, true, false,
							0, 0, true, 0, null);
			if (procList.size() != 0) {
				return procList.get(0);
			}
		}

		if (daos.getPkgDao() != null) {
			List<com.norrolix.manager.model.Package> pkgList =
					daos.getPkgDao()
							.getPackages(schName, true, false, objName, true, false, 0, 0, false,
									null, false);
			if (pkgList.size() != 0) {
				return pkgList.get(0);
			}
		}
		// Repeats the package query with only the ninth argument changed from false to true; it
		// runs only when the first package query found nothing.
		if (daos.getPkgDao() != null) {
			List<com.norrolix.manager.model.Package> pkgList =
					daos.getPkgDao()
							.getPackages(schName, true, false, objName, true, false, 0, 0, true,
									null, false);
			if (pkgList.size() != 0) {
				return pkgList.get(0);
			}
		}
		// The trigger query passes null and false for every filter except the schema and the
		// object name, and asks for all trigger types.
		if (daos.getTriDao() != null) {
			List<Trigger> triList =
					daos.getTriDao().getTriggers(schName, true, false, null, false, false, null,
							false, false, null, false, false, null, false, false, objName, true,
							false, 0, 0, Trigger.TRIG_TYPE_All, null);
			if (triList.size() != 0) {
				return triList.get(0);
			}
		}
		if (daos.getTypeDao() != null) {
			List<Type> typeList =
					daos.getTypeDao().getTypes(schName, true, false, objName, true, false, 0, 0,
							null);
			if (typeList.size() != 0) {
				return typeList.get(0);
			}
		}
		// Reached when no DAO is present or every query returned an empty list.
		return null;
	}

	/**
	 * Returns DDL text for an already resolved object. For Function, Procedure and Trigger the
	 * encrypted placeholder is returned without calling the DAO. For Class, Package and Type the
	 * text is element 1 of the DAO's text array. Any other type yields null.
	 */
	public static String getObjDDL(
                                   DatabaseObject dbobj,
                                   DebugDBDaos daos) {
		String text = null;
		if (dbobj instanceof Function) {
			if (((Function) dbobj).isEncrypted()) return Globals.ENCRYPTED_TEXT;
			text = daos.getProcDao().getDDL((Function) dbobj);
		} else if (dbobj instanceof Procedure) {
			if (((Procedure) dbobj).isEncrypted()) return Globals.ENCRYPTED_TEXT;
			text = daos.getProcDao().getDDL((Procedure) dbobj);
		} else if (dbobj instanceof com.norrolix.manager.model.Class) {
			text = daos.getPkgDao().getPackageText((com.norrolix.manager.model.Class) dbobj)[1];
		} else if (dbobj instanceof com.norrolix.manager.model.Package) {
			text = daos.getPkgDao().getPackageText((com.norrolix.manager.model.Package) dbobj)[1];
		} else if (dbobj instanceof Trigger) {
			if (((Trigger) dbobj).isEncrypted()) return Globals.ENCRYPTED_TEXT;
			text = daos.getTriDao().getDDL((Trigger) dbobj);
		} else if (dbobj instanceof Type) {
			text = daos.getTypeDao().getTypeText((Type) dbobj)[1];
		}
		return text;
	}

	/**
	 * 获得断点列表
	 *
	 * @param debugDao IDebugDao
	 * @param breakPointList 断点列表
	 * @return Map ,key 方法全名 ，value：该方法下的断点列表
	 * @throws Exception 设置断点异常
	 */
	public static Map<String, List<BreakPoint>> getBreakPointsMap(
                                                                  IDebugDao debugDao,
                                                                  List<BreakPoint> breakPointList)
			throws Exception {
		// Collects the breakpoints that are kept; at the end it becomes the content of the
		// caller's list and the source of the map.
		List<BreakPoint> newList = new ArrayList<BreakPoint>();
		if (breakPointList != null && breakPointList.size() > 0) {
			for (int i = 0; i < breakPointList.size(); i++) {
				BreakPoint oldBp = breakPointList.get(i);
				// Each breakpoint is sent to the DAO in input order. A null result drops that
				// entry entirely, so it is absent from both the map and the rewritten list.
				BreakPoint returnBp = debugDao.setBreakPoint(oldBp);// 设置断点
				if (returnBp != null) {
					// Only enabled results go through the duplicate check; disabled results are
					// kept without it, so several may share one position.
					if (returnBp.isEnable()) {
						int j = 0;
						// Candidates for a duplicate are the enabled breakpoints already kept, so an
						// enabled breakpoint at the same method and line as an earlier kept one is
						// skipped and the first of them stays.
						List<BreakPoint> tmpList = new ArrayList<BreakPoint>();
						tmpList.addAll(newList);
						int len = tmpList.size();
						for (; j < len; j++) {
							BreakPoint tempBp = tmpList.get(j);
							// 如果有位置相同的断点，则退出循环，说明已经存在位置相同有效的断点
							if (tempBp != oldBp && tempBp.isEnable()
									&& returnBp.getMethodFullName().equalsIgnoreCase(
											tempBp.getMethodFullName())
									&& returnBp.getLineNum() == tempBp.getLineNum()) {
								break;
							}
						}
						// If the scan found no kept breakpoint at the same place, the enabled
						// result from the DAO is kept rather than the original entry.
						if (j == len) {// 如果为j==len，说明在已保留的有效断点中不存在相同位置的断点，应该保存为唯一的断点。
							newList.add(returnBp);
						}
					} else {
						// For a disabled result the original input breakpoint is kept, not the
						// object returned by the DAO.
						newList.add(oldBp);
					}
				}
			}
		} else {
			// 没有断点时，设置一个空断点并添加到断点列表中
			BreakPoint returnBp = debugDao.setBreakPoint(new BreakPoint());
			// With a null or empty input list, the DAO is asked to set one blank breakpoint and
			// its result is kept unchecked. It usually lands under the DEBUG key when its method
			// name is empty.
			newList.add(returnBp);
		}
		// Grouping keys are case-sensitive, although the duplicate check ignores case. Example:
		// kept names "P.A", "P.A" and "" give {"P.A": two entries, "DEBUG": one entry}.
		Map<String, List<BreakPoint>> map = new HashMap<String, List<BreakPoint>>();
		for (BreakPoint tmpBreakPoint : newList) {
			String methodFullName = tmpBreakPoint.getMethodFullName();
			if (StringUtil.isEmpty(methodFullName)) {
				methodFullName = DEBUG_CALL_TAB_NAME;
			}
			if (map.containsKey(methodFullName)) {
				map.get(methodFullName).add(tmpBreakPoint);
			} else {
				List<BreakPoint> list = new ArrayList<BreakPoint>();
				list.add(tmpBreakPoint);
				map.put(methodFullName, list);
			}
		}
		// The caller's list is replaced in place, so the caller sees the DAO's results and the
		// removed duplicates. A null input list leaves nothing to update.
		if (breakPointList != null) {
			breakPointList.clear();
			breakPointList.addAll(newList);
		}
		return map;
	}

	public static DebugDatabaseObject getDebugDatabaseObject(
                                                             Function function,
                                                             IProcedureDao procedureDao,
                                                             boolean includeDDL) {
		// Name layout for functions: slot 0 is the schema, slot 1 stays null, slot 2 is the
		// function name. Call SQL is fetched from the DAO whether or not DDL is included.
		DebugDatabaseObject debugObject = new DebugDatabaseObject();
		debugObject.setDebugObjType(DebugDatabaseObject.DEBUG_OBJ_TYPE_FUNCTION);
		String[] debugObjectNames = new String[3];
		debugObjectNames[0] = function.getSchema().getName();
		debugObjectNames[2] = function.getName();
		debugObject.setDebugNames(debugObjectNames);
		if (includeDDL) {
			// Encrypted functions get the placeholder text instead of a DDL query.
			String ddl = function.isEncrypted() ? Globals.ENCRYPTED_TEXT : procedureDao.getDDL(function);
			debugObject.setDebugSql(ddl);
		}
		debugObject.setCallSql(procedureDao.getDebugCallSql(function));
		debugObject.setDatabaseObject(function);
		return debugObject;
	}

	public static DebugDatabaseObject getDebugDatabaseObject(
                                                             Procedure proc,
                                                             IProcedureDao procedureDao,
                                                             boolean includeDDL) {
		// Uses the same name layout as functions (schema, null, name) and the same encrypted
		// placeholder rule. The type constant marks the object as a procedure.
		DebugDatabaseObject debugObject = new DebugDatabaseObject();
		debugObject.setDebugObjType(DebugDatabaseObject.DEBUG_OBJ_TYPE_PROCEDURE);
		String[] debugObjectNames = new String[3];
		debugObjectNames[0] = proc.getSchema().getName();
		debugObjectNames[2] = proc.getName();
		if (includeDDL) {
			String ddl = proc.isEncrypted() ? Globals.ENCRYPTED_TEXT : procedureDao.getDDL(proc);
			debugObject.setDebugSql(ddl);
		}
		debugObject.setDebugNames(debugObjectNames);
		debugObject.setCallSql(procedureDao.getDebugCallSql(proc));
		debugObject.setDatabaseObject(proc);
		return debugObject;
	}

	public static DebugDatabaseObject getDebugDatabaseObject(
                                                             com.norrolix.manager.model.Package pkg,
                                                             IPackageDao packageDao,
                                                             String subObjName,
                                                             boolean includeDDL,
                                                             List<String> paramList) {
		// Name layout for packages: slot 0 is the schema, slot 1 is the package name, slot 2 stays
		// null. The sub-object name and parameters go only into building the call SQL.
		DebugDatabaseObject debugObject = new DebugDatabaseObject();
		String[] debugObjectNames = new String[3];
		debugObjectNames[0] = pkg.getSchema().getName();
		debugObjectNames[1] = pkg.getName();
		debugObject.setDebugObjType(DebugDatabaseObject.DEBUG_OBJ_TYPE_PACKAGE);
		if (includeDDL) {
			String[] ddls = packageDao.getPackageText(pkg);
			// DDL is set from element 1 only when the DAO returns at least two entries; otherwise
			// the debug SQL is left unset.
			if (ddls.length >= 2) {
				debugObject.setDebugSql(ddls[1]);
			}
		}
		debugObject.setDebugNames(debugObjectNames);
		debugObject.setCallSql(packageDao.getDebugCallSql(pkg, subObjName, paramList));
		debugObject.setDatabaseObject(pkg);
		return debugObject;
	}

	public static DebugDatabaseObject getDebugDatabaseObject(
                                                             com.norrolix.manager.model.Class cls,
                                                             IPackageDao packageDao,
                                                             String subObjName,
                                                             boolean includeDDL,
                                                             List<String> paramList) {
		// Mirrors the package builder: schema and class name fill slots 0 and 1, DDL comes from
		// element 1 of the package text, and the call SQL depends on subObjName and paramList.
		DebugDatabaseObject debugObject = new DebugDatabaseObject();
		String[] debugObjectNames = new String[3];
		debugObjectNames[0] = cls.getSchema().getName();
		debugObjectNames[1] = cls.getName();
		debugObject.setDebugObjType(DebugDatabaseObject.DEBUG_OBJ_TYPE_CLASS);
		if (includeDDL) {
			String[] ddls = packageDao.getPackageText(cls);
			if (ddls.length >= 2) {
				debugObject.setDebugSql(ddls[1]);
			}
		}
		debugObject.setDebugNames(debugObjectNames);
		debugObject.setCallSql(packageDao.getDebugCallSql(cls, subObjName, paramList));
		debugObject.setDatabaseObject(cls);
		return debugObject;
	}

	public static DebugDatabaseObject getDebugDatabaseObject(
                                                             Type type,
                                                             ITypeDao typeDao,
                                                             boolean includeDDL) {
		DebugDatabaseObject debugObject = new DebugDatabaseObject();
		String[] debugObjectNames = new String[3];
		// A type without a schema leaves slot 0 null rather than failing.
		if (type.getSchema() != null) {
			debugObjectNames[0] = type.getSchema().getName();
		}
		debugObjectNames[1] = type.getName();
		debugObject.setDebugObjType(DebugDatabaseObject.DEBUG_OBJ_TYPE_TYPE);
		// The condition is true exactly when includeDDL is; DDL is taken from element 1 of the
		// type text when at least two entries exist.
		if (includeDDL && includeDDL) {
			String[] ddls = typeDao.getTypeText(type);
			if (ddls.length >= 2) {
				debugObject.setDebugSql(ddls[1]);
			}
		}
		debugObject.setDebugNames(debugObjectNames);
		debugObject.setCallSql(typeDao.getDebugCallSql(type));
		debugObject.setDatabaseObject(type);
		return debugObject;
	}

	public static DebugDatabaseObject getDebugDatabaseObject(
                                                             Trigger trigger,
                                                             ITriggerDao triggerDao,
                                                             boolean includeDDL) {
		// Name layout for triggers: slot 0 is the owner schema when present, slot 2 is the trigger
		// name, slot 1 stays null.
		DebugDatabaseObject debugObject = new DebugDatabaseObject();
		String[] debugObjectNames = new String[3];
		StringBuilder buffer = new StringBuilder();
		buffer.append("");
		if (trigger.getOwnerSchema() != null) {
			debugObjectNames[0] = trigger.getOwnerSchema().getName();
		}
		debugObjectNames[2] = trigger.getName();
		debugObject.setDebugObjType(DebugDatabaseObject.DEBUG_OBJ_TYPE_TRIGGER);
		if (includeDDL) {
			String ddl = trigger.isEncrypted() ? Globals.ENCRYPTED_TEXT : triggerDao.getDDL(trigger);
			debugObject.setDebugSql(ddl);
		}
		debugObject.setDebugNames(debugObjectNames);
		// The buffer only ever holds the empty string, so triggers always get empty call SQL and
		// no DAO call is made for it.
		debugObject.setCallSql(buffer.toString());
		debugObject.setDatabaseObject(trigger);
		return debugObject;
	}

	/**
	 * A serializable bundle of the four DAOs passed around as one argument. getDrapObject
	 * tolerates null members, while the dispatching builder calls whichever DAO matches the
	 * object's type.
	 */
	public static class DebugDBDaos implements Serializable {
		private static final long serialVersionUID = 8968218128081606498L;
		private IProcedureDao procDao;
		private IPackageDao pkgDao;
		private ITriggerDao triDao;
		private ITypeDao typeDao;

		public DebugDBDaos(
                           IProcedureDao procDao,
                           IPackageDao pkgDao,
                           ITriggerDao triDao,
                           ITypeDao typeDao) {
			this.procDao = procDao;
			this.pkgDao = pkgDao;
			this.triDao = triDao;
			this.typeDao = typeDao;
		}

		public IProcedureDao getProcDao() {
			return procDao;
		}

		public IPackageDao getPkgDao() {
			return pkgDao;
		}

		public ITriggerDao getTriDao() {
			return triDao;
		}

		public ITypeDao getTypeDao() {
			return typeDao;
		}
	}
}
