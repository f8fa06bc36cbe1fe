/*
 * Reads package and class catalog entries from SYSOBJECTS and SYSTEXTS, builds and runs the
 * create, replace, drop and compile statements for them, and parses stored package text into
 * variables, procedures, functions and types. Most listing methods are thin wrappers over the
 * central getPackages query, and they refresh model objects after DDL has run. Create and modify
 * first build an ordered list of statements. They then execute each one while a thread-bound
 * SQLContext collects server print messages, which getErrorLine reduces to line numbers. The text
 * helpers slice the stored source into declaration and body parts. extractPackageInfo feeds that
 * source to the dm Parser and walks the resulting definition list.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLContext;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IPackageDao;
import com.norrolix.manager.model.Class;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Package;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.SubFunction;
import com.norrolix.manager.model.SubParameter;
import com.norrolix.manager.model.SubProcedure;
import com.norrolix.manager.model.SubType;
import com.norrolix.manager.model.SubVariable;
import com.norrolix.tool.Globals;

import dm.Parser;
import dm.dm_lst_node_t;
import dm.dm_lst_t;
import dm.npar.npar_cpkg_def_proc_t;
import dm.npar.npar_cursor_decl_t;
import dm.npar.npar_decl_stmt_t;
import dm.npar.npar_decl_var_t;
import dm.npar.npar_param_def_t;
import dm.npar.npar_root_t;
import dm.npar.npar_stmt_t;

import java.io.IOException;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for packages and classes (including Java classes), built on ToolJdbcDao, whose select,
 * update, execute and log members it calls. A Class instance is a Package subtype, so the methods
 * below choose the class or package form of each statement with instanceof checks. For Java
 * classes they also check isJavaClass.
 */
@Service
public class PackageDao extends ToolJdbcDao implements IPackageDao {

	/**
	 * Looks up the packages or classes of one schema by passing the schema id as the schema symbol
	 * to the full query. It uses no paging and no ordering object, so the rows are ordered by
	 * NAME. With containType false, classes flagged as types are dropped. The name flag and symbol
	 * are passed through unchanged as the object-name filter.
	 */
	@Override
	public List<Package> getPackages(Schema schema, boolean isClass, String symbol, boolean name) {
		// The two false flags after the id mean the schema symbol is matched by its id form and
		// not with LIKE. The final null and false select the default NAME ordering and exclude
		// type-like classes.
		List<Package> pkgList =  getPackages(schema.getId(), false, false, symbol, name, false, 0, 0, isClass, null, false);
		// Each result gets the caller's Schema instance, which replaces the Schema built from the
		// row's SCHID and SCHNAME columns. All results therefore share one schema object.
		for(Package pkg : pkgList) {
			pkg.setSchema(schema);
		}
		return pkgList;
	}

	/**
	 * Returns only the names of the packages, or classes, in the schema with exactly this name
	 * (schName true, schLike false). No object-name filter is applied and no paging is used. The
	 * list keeps the NAME ordering of the query.
	 */
	@Override
	public List<String> getPackageNames(String schemaName, boolean isClass) {
		List<String> pkgNameList = new ArrayList<>();
		List<Package> pkgList = getPackages(schemaName, true, false, null, false, false, 0, 0, isClass, null, false);
		for(Package pkg : pkgList) {
			pkgNameList.add(pkg.getName());
		}
		return pkgNameList;
	}

	/**
	 * Same lookup as the two-argument overload, but for classes it can leave out Java classes. A
	 * non-Java class is always included, and a Java class is included only when hasJavaClass is
	 * true. When isClass is false the flag has no effect. Example: for classes A (CLASS) and J
	 * (JCLASS) with hasJavaClass false, the result is just [A].
	 */
	@Override
	public List<String> getPackageNames(String schemaName, boolean isClass, boolean hasJavaClass) {
		List<String> pkgNameList = new ArrayList<>();
		List<Package> pkgList = getPackages(schemaName, true, false, null, false, false, 0, 0, isClass, null, false);
		for(Package pkg : pkgList) {
			if(isClass) {
				// The cast is safe only because the query built Class objects when isClass is
				// true.
				if(((Class)pkg).isJavaClass()) {
					if(hasJavaClass) {
						pkgNameList.add(pkg.getName());
					}
				} else {
					pkgNameList.add(pkg.getName());
				}
			} else {
				pkgNameList.add(pkg.getName());				
			}
		}
		return pkgNameList;
	}

	
	/**
	 * Central catalog query. schSymbol with schName and schLike filters schemas, and symbol with
	 * name and like filters objects; each filter is applied only when its symbol is non-empty.
	 * Paging is applied only when pageSize and pageNum are both positive. isClass selects CLASS
	 * and JCLASS rows and builds Class objects; otherwise PKG rows become Package objects. obj
	 * controls ordering. containType keeps classes that the catalog or their DDL marks as types,
	 * which are otherwise filtered out in Java after the query.
	 */
	@Override
	public List<Package> getPackages(String schSymbol, boolean schName, boolean schLike, String symbol, boolean name, boolean like, 
			long pageSize, long pageNum, final boolean isClass, OrderByObject obj, boolean containType) {		 
		// Maps rows by column position, so the positions must match the SELECT list built below.
		// Columns 1 to 7 are ID, NAME, CRTDATE, INFO1, SCHID, SCHNAME and VALID. For classes,
		// columns 8 to 11 are SUBTYPE$, INFO2, the parent name and the parent schema name, and
		// column 12 is the stored text. For packages the text lands in column 8 and is not read.
		ResultSetProcessor<List<Package>> rsProcessor = new ResultSetProcessor<List<Package>>() {
			@Override
			public List<Package> process(ResultSet rs) throws SQLException {
				List<Package> pkgList = new ArrayList<Package>();
				while(rs.next()) {
					// isClass is final so that this anonymous processor can capture it. Building
					// Class objects here is what makes the Class casts further down valid.
					Package pkg = isClass ? new Class() : new Package();
					pkg.setId(rs.getString(1));
					pkg.setName(rs.getString(2));
					// A null creation date becomes an empty string, so callers can display it
					// without a null check.
					pkg.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					// INFO1 is a bit set. Bit 0 marks an encrypted spec, bit 1 an encrypted body,
					// and bit 5 selects the AUTHID option. Example: INFO1 = 35 (binary 100011)
					// gives encrypt true, encryptBody true and AUTHID CURRENT_USER. INFO1 = 0
					// gives both flags false and AUTHID DEFINER.
					int info1 = rs.getInt(4);
					pkg.setEncrypt((info1 & 1) != 0);
					pkg.setEncryptBody((info1 & 2) != 0);
					pkg.setAuthIDOption((((info1 >> 5) & 1) != 0) ? Package.AUTHID_OPTION_CURRENT_USER : Package.AUTHID_OPTION_DEFINER);
							
					// Each row gets its own Schema built from SCHID and SCHNAME. The Schema-based
					// getPackages overload replaces it with the caller's instance.
					Schema schema = new Schema(); 
					schema.setId(rs.getString(5));
					schema.setName(rs.getString(6));
					pkg.setSchema(schema);
					
					// ddl, subType and classIsType keep their defaults for packages. With
					// classIsType false, every package row passes the filtering step at the end of
					// the loop.
					String ddl = null;
					String subType = null;
					boolean classIsType = false;
					// The object is valid only when the VALID column equals Y, compared without
					// regard to case.
					pkg.setValid(StringUtil.equalsIgnoreCase(rs.getString(7), "Y"));
					if(isClass) {
						// Bit 6 of INFO1 marks a class that the catalog records as a type. Such
						// rows are dropped below unless containType is set.
						classIsType = ((info1 >> 6) & 1) == 1;
						subType = rs.getString(8);
						((Class)pkg).setJavaClass(StringUtil.equals("JCLASS", 
								subType));
						
						// Column 9 is INFO2. A positive value means the class has a parent, which
						// the two left joins on p_pkg_obj resolve to the parent's name and schema
						// in columns 10 and 11.
						if(rs.getLong(9) > 0) {
							((Class)pkg).setUnderParent(true);
							((Class)pkg).setParentSchema(rs.getString(11));
							((Class)pkg).setParentName(rs.getString(10));
						} else {
							((Class)pkg).setUnderParent(false);
						}

						
						// Java and non-Java classes read bits 3 and 4 of INFO1 with different
						// meanings. For a Java class, bit 3 clear means final and bit 4 set means
						// abstract, and the public flag is read from the stored body text (SEQNO
						// 1) through an extra SYSTEXTS query for each such row. For other classes,
						// bit 3 set means not final and bit 4 set means not instantiable.
						if(((Class)pkg).isJavaClass()) {
							String[] defs = getPackageText(pkg);
							((Class)pkg).setPublic(isJclassPublic(defs[1]));
							((Class)pkg).setFinal(((info1 >> 3) & 1) == 0);
							((Class)pkg).setAbstract(((info1 >> 4) & 1) != 0);
						} else {
							((Class)pkg).setNotFinal(((info1 >> 3) & 1) != 0);
							((Class)pkg).setNotInstantiable(((info1 >> 4) & 1) != 0);
						}
						
						// Column 12 (the first text row) is read only for classes that bit 6 did
						// not mark and only when Globals.CLASS_IS_TYPE_BY_DDL is on. Otherwise ddl
						// stays null and is passed as null to SQLUtil.classIsType below.
						if(!classIsType) {
							if(Globals.CLASS_IS_TYPE_BY_DDL) {
								ddl = rs.getString(12);								
							}
						}
					}
					
					// Filtering. containType keeps every row. Otherwise rows marked by bit 6 are
					// dropped, and a CLASS row is also dropped when SQLUtil.classIsType judges its
					// DDL to be a type. JCLASS rows and package rows that pass the bit check are
					// kept. Example: a CLASS row with bit 6 clear whose DDL classIsType accepts is
					// left out, while the same row with containType true is returned.
					if(containType) {
						pkgList.add(pkg);
					} else {
						if(!classIsType) {
							if(isClass) {
								if(StringUtil.equalsIgnoreCase(subType, "CLASS")) {
									if(!SQLUtil.classIsType(ddl)) {
										pkgList.add(pkg);
									}
								} else {
									pkgList.add(pkg);
								}
							} else {
								pkgList.add(pkg);
							}
						}
					}
				}
				return pkgList;
			}
		};
		
		// The statement is assembled as the select list, then the SCH_OBJ and PKG_OBJ derived
		// tables, then the left joins for text and parent, then the schema join and ORDER BY.
		// Column order must stay in step with the processor above.
		StringBuilder sql = new StringBuilder(128);
		// The optimizer hint must come straight after select and before any top clause. It names
		// the inner aliases used in the PKG_OBJ derived table and the privilege fragment.
		String hint = "/*+ ORDER(PKG_OBJ_INNER, SCH_OBJ_INNER, USER_OBJ_INNER)*/";
		sql.append(new StringBuilder("select ").append(hint).toString());
		// The paging clause is "top offset, count", where offset = pageSize * (pageNum - 1).
		// Example: pageSize 20 and pageNum 3 give "top 40, 20", which returns rows 41 to 60. If
		// either value is zero or negative, the clause is left out and all rows come back.
		if(pageSize > 0 && pageNum > 0) {
			sql.append(" top ").append(pageSize * (pageNum-1)).append(", ").append(pageSize);
		}
		sql.append(" PKG_OBJ.ID ID, PKG_OBJ.NAME NAME, PKG_OBJ.CRTDATE CRTDATE, PKG_OBJ.INFO1 INFO1, SCH_OBJ.ID SCHID, SCH_OBJ.NAME SCHNAME");
		sql.append(", PKG_OBJ.VALID");
		// Class-only columns take positions 8 to 11. Because they are added before the text
		// column, the text moves from position 8 to position 12 for classes.
		if(isClass) {
			sql.append(", PKG_OBJ.SUBTYPE$, PKG_OBJ.INFO2 INFO2");
			sql.append(", p_pkg_obj.name p_pkg_name");
			sql.append(", p_pkg_sch_obj.name p_pkg_sch_name");
		}
		sql.append(", pkg_obj_txt.txt");
		sql.append(" from ");
		// SCH_OBJ lists every schema, narrowed by the schema symbol when one is given. The same
		// symbol is applied again to PKG_OBJ_INNER.SCHID below, so both derived tables are
		// filtered.
		sql.append("(select ID, NAME from SYSOBJECTS where TYPE$='SCH'");
        if(StringUtil.isNotEmpty(schSymbol)) {
            sql.append(" and ");
            sql.append(getSymbolStr(schSymbol, schName, schLike));
        }
        sql.append(") SCH_OBJ, ");
		// INFO2 and SUBTYPE$ are selected even for packages because the outer select and the
		// parent join refer to PKG_OBJ.INFO2 and PKG_OBJ.SUBTYPE$.
		sql.append("(select PKG_OBJ_INNER.ID, PKG_OBJ_INNER.NAME, PKG_OBJ_INNER.SCHID, PKG_OBJ_INNER.CRTDATE, PKG_OBJ_INNER.INFO1, PKG_OBJ_INNER.INFO2, PKG_OBJ_INNER.SUBTYPE$, PKG_OBJ_INNER.VALID");
		sql.append(" from SYSOBJECTS PKG_OBJ_INNER");
		// The privilege check has two parts. This FROM fragment is appended here, and the matching
		// WHERE fragment is appended after the filters, keyed on the inner schema and object id
		// columns. The two must be used as a pair.
		sql.append(getCheckPrivStrFrom());
		sql.append(" where PKG_OBJ_INNER.TYPE$='SCHOBJ' and ");
		// Chooses the object kind. Classes match both CLASS and JCLASS subtypes, and packages
		// match PKG only. TYPE objects are not selected here.
		if(isClass) {
		    sql.append("(PKG_OBJ_INNER.SUBTYPE$='CLASS' OR PKG_OBJ_INNER.SUBTYPE$='JCLASS')");
		} else {
		    sql.append("PKG_OBJ_INNER.SUBTYPE$='PKG'");
		}
		// The object filter can match either the name or the id column; which one, and how, is
		// decided by the name and like flags in getSymbolStr.
		if(StringUtil.isNotEmpty(symbol)) {
			sql.append(" and ");
			sql.append(getSymbolStr(symbol, name, like, "PKG_OBJ_INNER.NAME", "PKG_OBJ_INNER.ID"));
		}
        if(StringUtil.isNotEmpty(schSymbol)) {
            sql.append(" and ");
            sql.append(getSchemaSymbolStr(schSymbol, schName, schLike, "PKG_OBJ_INNER.SCHID"));
        }
		
		// The privilege condition ends the inner WHERE clause. Every filter before it is joined
		// with "and", so each appended fragment must be a complete boolean expression.
		sql.append(new StringBuilder(" and ").append(getCheckPrivStrWhere("PKG_OBJ_INNER.SCHID", "PKG_OBJ_INNER.ID", "PKG_OBJ_INNER.ID")).toString());
		sql.append(") PKG_OBJ ");
		// A left join on the SEQNO 0 text row keeps objects that have no stored text; their text
		// column comes back null.
		sql.append("left join (select id, txt from systexts where seqno = 0) pkg_obj_txt on pkg_obj.id = pkg_obj_txt.id ");
		// INFO2 holds the parent object's id. Two left joins resolve that object and then its
		// schema, so a class without a parent still appears, with null parent columns.
		if(isClass) {
		    sql.append("left join sysobjects p_pkg_obj on pkg_obj.info2 = p_pkg_obj.id ");
		    sql.append("left join sysobjects p_pkg_sch_obj on p_pkg_obj.schid = p_pkg_sch_obj.id ");
		}
		// Old-style join between the derived tables. It pairs each object with its schema row and
		// drops objects whose schema the SCH_OBJ filter excluded.
		sql.append("where PKG_OBJ.SCHID=SCH_OBJ.ID ");
		
        // A NOORDER request is normalized in place to column 1 ascending, so the caller's
        // OrderByObject is changed. Column indexes 1, 2 and 3 map to NAME, SCHNAME and CRTDATE.
        // ASC and DESC add a direction, and any other order type adds none. Example: colIndex 2
        // with DESC gives "ORDER BY SCHNAME DESC".
        if(obj != null) {
            if(obj.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER) {
                obj.setColIndex(1);
                obj.setOrderByType(OrderByObject.ORDER_TYPE_ASC);
            }
            sql.append(" ORDER BY ");
            switch(obj.getColIndex()) {
                case 1:
                    sql.append("NAME");
                    break;
                case 2:
                    sql.append("SCHNAME");
                    break;
                case 3:
                    sql.append("CRTDATE");
                    break;
            }
            switch(obj.getOrderByType()) {
                case OrderByObject.ORDER_TYPE_ASC:  
                    sql.append(" ASC");
                    break;
                case OrderByObject.ORDER_TYPE_DESC:  
                    sql.append(" DESC");
                    break;
            }     
        } else {
            // With no ordering object the rows are sorted by name.
            sql.append(" ORDER BY NAME");            
        }
		
		// Runs without bind parameters; every filter value is already part of the SQL text built
		// by the helper fragments.
		return super.select(sql.toString(), rsProcessor);
	}

		
	/**
	 * Counts by running the full unpaged query and taking the size of the filtered list. The count
	 * therefore matches getPackages with containType false, because type-like classes excluded in
	 * Java are not counted.
	 */
	@Override
	public int getPackagesCount(String schSymbol, boolean schName, boolean schLike, String symbol, boolean name, boolean like, boolean isClass) {
		return getPackages(schSymbol, schName, schLike, symbol, name, like, 0, 0, isClass, null,false).size();
	}

	/**
	 * Lists every package, or every class, visible under the privilege check across all schemas,
	 * as quoted "schema"."name" strings. For classes the TYPE subtype is also included here,
	 * unlike getPackages. The inner select is distinct, and there is no ORDER BY, so rows come in
	 * the order the database returns them.
	 */
	@Override
	public List<String> getAllPackageNames(boolean isClass) {
		ResultSetProcessor<List<String>> rsProcessor = new ResultSetProcessor<List<String>>() {
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> pkgList = new ArrayList<String>();						
				while(rs.next()) {
					// Column 2 is the schema name and column 1 the object name. Each passes
					// through processDoubleQuoteOfName before it is wrapped in double quotes.
					// Example: schema S and package P give "S"."P".
					pkgList.add(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(rs.getString(2))).append("\".\"").append(SQLUtil.processDoubleQuoteOfName(rs.getString(1))).append("\"").toString());
				}
				return pkgList;
			}
		};

		StringBuilder sql = new StringBuilder(128);
		sql.append("select PKG.NAME, SCH.NAME from ");
		sql.append("(select distinct PKG_INNER.ID, PKG_INNER.NAME, PKG_INNER.SCHID from SYSOBJECTS PKG_INNER");
		sql.append(getCheckPrivStrFrom());
		sql.append(" where PKG_INNER.TYPE$='SCHOBJ'");
		if(isClass) {
			sql.append(" and (PKG_INNER.SUBTYPE$='CLASS' or PKG_INNER.SUBTYPE$ ='JCLASS' or PKG_INNER.SUBTYPE$ ='TYPE')");
		} else {
			sql.append(" and PKG_INNER.SUBTYPE$='PKG'");
		}			
		sql.append(new StringBuilder(" and ").append(getCheckPrivStrWhere("PKG_INNER.SCHID", "PKG_INNER.ID", "PKG_INNER.ID")).toString());
		sql.append(") PKG,");
		sql.append("(select ID, NAME from SYSOBJECTS where TYPE$='SCH'");
		sql.append(") SCH");
		sql.append(" where PKG.SCHID = SCH.ID");

		return super.select(sql.toString(), rsProcessor);
	}

	/**
	 * Treats successive suffixes of name, starting at index 5, as object ids. The first suffix
	 * that matches a CLASS, JCLASS or TYPE object returns that object as a quoted "schema"."name".
	 * Example: "CLASS1234" tries "1234", then "234", "34" and "4", running one query per attempt.
	 * A name of five characters or fewer runs no query, and if no suffix matches, the input name
	 * is returned unchanged.
	 */
	@Override
	public String getClassName(String name) {
		String classId ="";
		for (int i = 5; i < name.length(); i++) {
				classId = name.substring(i);
			ResultSetProcessor<String> rsProcessor = new ResultSetProcessor<String>() {
				@Override
				public String process(ResultSet rs) throws SQLException {
					// If several rows match, the last one read becomes the result.
					String className = null;
					while (rs.next()) {
						className = new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(rs.getString(2)))
								.append("\".\"").append(SQLUtil.processDoubleQuoteOfName(rs.getString(1))).append("\"")
								.toString();
					}
					return className;
				}
			};
			StringBuilder sql = new StringBuilder(128);
			sql.append("select PKG.NAME, SCH.NAME from SYSOBJECTS PKG, SYSOBJECTS SCH where PKG.SCHID = SCH.ID ");
			sql.append(new StringBuilder("and PKG.TYPE$='SCHOBJ'"
					+ " and (PKG.SUBTYPE$ = 'CLASS' or PKG.SUBTYPE$ = 'JCLASS' or PKG.SUBTYPE$ = 'TYPE')"
					+ "" + " and PKG.ID=")
							.append("?").toString());
			// The candidate id is passed as a bind parameter. The processor returns null when no
			// row matches, so the loop goes on to the next shorter suffix.
			String className = select(sql.toString(), new Object[]{classId}, rsProcessor);
			if (StringUtil.isNotEmpty(className)) {
				return className;
			}
		}
		return name;
	}

	/**
	 * Creates a package or class and returns the print messages gathered from the server, or null
	 * if there were none. Whether the object existed beforehand is checked first. If any statement
	 * throws DataAccessException, an object that did not exist before is dropped, any failure of
	 * that drop is swallowed, and the exception is rethrown. Other exceptions are swallowed.
	 * Afterwards the model is refreshed from the catalog.
	 */
	@Override
	public String[] createPackage(Package pkg, String pkgDef, String pkgBodyDef) {
		boolean isExist = isPackageExist(pkg);
		String[] printMessages = null;
		try {
			// A fresh SQLContext is bound before any statement runs, so that execute can record
			// the print message of each statement. It is removed only after the whole loop
			// finishes.
			SQLContext.set(new SQLContext());
			List<String> sqls = buildPackageCreateDDL(pkg, pkgDef, pkgBodyDef);
			for (String sql : sqls) {
				execute(sql);
				SQLContext context = SQLContext.get();
				// Array layout: index 0 holds the error line from a message containing [-3327],
				// index 1 the line from a message containing [-3328], and index 2 the full text of
				// the last message that yielded a line. The array is created as soon as any
				// message appears, so it can come back with null entries.
				if (context != null && StringUtil.isNotEmpty(context.printMessage)) {
					if (printMessages == null) {
						printMessages = new String[3];
					}
					String errorLine = getErrorLine(context.printMessage);
					if (StringUtil.isEmpty(errorLine)) {
						// A message from which getErrorLine extracts no line number is skipped and
						// does not overwrite earlier entries.
						continue;
					}
					if (context.printMessage.contains("[-3328]")) {
						printMessages[1] = errorLine;
					} else if (context.printMessage.contains("[-3327]")) {
						printMessages[0] = errorLine;
					}
					printMessages[2] = context.printMessage;
				}
			}
			SQLContext.remove();
		} catch (DataAccessException de) {
			try {
				if (!isExist) {
					dropPackage(pkg, false);
				}
			} catch (Exception e) {
			}
			throw de;
		} catch (Exception e) {
		}
		// Reloads by name. The search may return more than one object, so the first exact name
		// match is used to reset pkg. If none matches, pkg keeps the state the caller gave it.
		List<Package> pkgList = getPackages(pkg.getSchema(), pkg instanceof Class, pkg.getName(), true);
		for (Package tpkg : pkgList) {
			if (StringUtil.equals(tpkg.getName(), pkg.getName())) {
				pkg.reset(tpkg);
				break;
			}
		}

		return printMessages;
	}

	@Override
	public String getErrorLine(String content) {
		String line = "";
		ParameterLexer lexer = new ParameterLexer(new StringReader(content));
		LVal lval = null;
		try {
			while ((lval = lexer.yylex()) != null) {
				switch (lval.type) {
				case ERROR_LINE_NUM_EN:
					int index = lval.value.lastIndexOf(" ");
					line = lval.value.substring(index).trim();
					break;
				case ERROR_LINE_NUM_CN:
					line = lval.value.substring(1,lval.value.length() -1).trim();
					break;
				default:
					break;
				}
			}
		} catch (IOException e) {
		}
		return line;
	}

	/**
	 * Builds the create statements without running them. A Java class gives one statement, "create
	 * java [public] [abstract] [final] class <full name> [extends parent]", with the body text
	 * wrapped in braces; pkgDef is ignored. Any other package or class gives a spec statement,
	 * "create package|class <full name> ... as <pkgDef> end;", and a body statement follows only
	 * when pkgBodyDef is non-empty. The spec always comes first.
	 */
	@Override
	public List<String> buildPackageCreateDDL(Package pkg, String pkgDef, String pkgBodyDef) {
		List<String> sqls = new ArrayList<>();
		StringBuilder sql = new StringBuilder();
		if(pkg instanceof Class && ((Class)pkg).isJavaClass()) {
			sql.append("create java");
			Class clazz = ((Class)pkg);
			if(clazz.isPublic()) {
				sql.append(" public");
			}
			if(clazz.isAbstract()) {
				sql.append(" abstract");
			}
			if(clazz.isFinal()) {
				sql.append(" final");
			}
			sql.append(new StringBuilder(" class ").append(clazz.getFullName()).toString());
			
			// The parent schema is quoted and followed by a dot only when it is non-empty, and the
			// parent name is added only when it is non-empty. Example: schema S and name B give
			// extends "S"."B"; an empty schema gives extends "B".
			if(clazz.isUnderParent()) {
				sql.append(" extends ");
				if(StringUtil.isNotEmpty(((Class)pkg).getParentSchema())) {
					sql.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(((Class)pkg).getParentSchema())).append("\"").toString());
					sql.append(".");
				}
				if(StringUtil.isNotEmpty(((Class)pkg).getParentName())) {
					sql.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(((Class)pkg).getParentName())).append("\"").toString());
				}
			}
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append(new StringBuilder("{").append(StringUtil.LINE_SEPARATOR).toString());
			sql.append(pkgBodyDef);
			sql.append(new StringBuilder(StringUtil.LINE_SEPARATOR).append("}").toString());
			sqls.add(sql.toString());
		} else {
			// The same keyword is used for both the spec statement and the body statement, so a
			// class body is created with "create class body".
			String type = pkg instanceof Class ? "class" : "package";
			sql.append(new StringBuilder("create ").append(type).append(" ").append(pkg.getFullName()).toString());
			if(pkg.isEncrypt()) {
				sql.append(" with encryption");
			}
			// For non-Java classes, finality and instantiability are always written out in one
			// form or the other. Example: notFinal false and notInstantiable true give "final not
			// instantiable".
			if(pkg instanceof Class) {
				if(((Class)pkg).isUnderParent()) {
					sql.append(" under ");
					if(StringUtil.isNotEmpty(((Class)pkg).getParentSchema())) {
						sql.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(((Class)pkg).getParentSchema())).append("\"").toString());
						sql.append(".");
					}
					if(StringUtil.isNotEmpty(((Class)pkg).getParentName())) {
						sql.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(((Class)pkg).getParentName())).append("\"").toString());
					}
				}
				if(((Class)pkg).isNotFinal()) {
					sql.append(" not final");
				} else {
					sql.append(" final");					
				}
				if(((Class)pkg).isNotInstantiable()) {
					sql.append(" not instantiable");
				} else {
					sql.append(" instantiable");					
				}
	        }
			// Only the two known AUTHID values add a clause. Any other value leaves it out, and
			// the server default then applies.
			switch(pkg.getAuthIDOption()) {
		        case Package.AUTHID_OPTION_CURRENT_USER:
		        	sql.append(" AUTHID CURRENT_USER");
					break;
		        case Package.AUTHID_OPTION_DEFINER:
		        	sql.append(" AUTHID DEFINER");
					break;
		    }
			// The definition goes between "as" and "end;", each on its own line. pkgDef must
			// therefore hold only the declarations, without the header or closing end;
			// getPackageDef produces text in this form.
			sql.append(new StringBuilder(" as").append(StringUtil.LINE_SEPARATOR).toString());
			sql.append(pkgDef);
			sql.append(new StringBuilder(StringUtil.LINE_SEPARATOR).append("end;").toString());
			sqls.add(sql.toString());
			
			// The body statement is built in a new builder and added after the spec, so the spec
			// always runs first when the list is executed in order.
			if(StringUtil.isNotEmpty(pkgBodyDef)) {
				sql = new StringBuilder();
				sql.append(new StringBuilder("create ").append(type).append(" body ").append(pkg.getFullName()).toString());
				
				if(pkg.isEncryptBody()) {
					sql.append(" with encryption");
				}			
				sql.append(new StringBuilder(" as").append(StringUtil.LINE_SEPARATOR).toString());
				sql.append(pkgBodyDef);
				sql.append(new StringBuilder(StringUtil.LINE_SEPARATOR).append("end;").toString());
				
				sqls.add(sql.toString());
			}
		}
		return sqls;
	}

	/**
	 * Returns the stored source as a two-element array indexed by SEQNO: element 0 is the spec
	 * text (or the only text) and element 1 is the body or Java class text. Elements with no row
	 * stay empty strings and text is trimmed. The array has room for SEQNO 0 and 1 only, and a
	 * repeated SEQNO keeps the last row read.
	 */
	@Override
	public String[] getPackageText(Package pkg) {
		ResultSetProcessor<String[]> rsp = new ResultSetProcessor<String[]>(){
			@Override
			public String[] process(ResultSet rs) throws SQLException {
				int seqno = 0;
				String[] defs = {"",""};
				while(rs.next()) {
					seqno = rs.getInt(1);
					defs[seqno] = StringUtil.trimToEmpty(rs.getString(2));
				}
				return defs;
			}		
		};
		
		String sql = "select SEQNO, TXT from SYSTEXTS where ID = ?";
		return select(sql, new Object[]{pkg.getId()}, rsp);
	}
	
	/**
	 * Checks whether any object with this name and subtype (JCLASS, CLASS or PKG, chosen from the
	 * model type) exists in any schema. Rows from other schemas count too, because no schema
	 * condition is applied.
	 */
	private boolean isPackageExist(Package pkg) {
		ResultSetProcessor<Boolean> rsp = new ResultSetProcessor<Boolean>(){
			@Override
			public Boolean process(ResultSet rs) throws SQLException {
				if(rs.next()) {
					return true;
				} else {
					return false;
				}
			}
		};
		
		String sql = "select 1 from sysobjects where name=? and SUBTYPE$=?";
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(pkg.getName());
		if(pkg instanceof Class) {
			if(((Class)pkg).isJavaClass()) {
				paramList.add("JCLASS");				
			} else {
				paramList.add("CLASS");				
			}
		} else {
			paramList.add("PKG");
		}
		return select(sql, paramList, rsp);
	}

	/**
	 * Returns the spec and body definitions stripped of their create header and closing end, in
	 * the form that buildPackageCreateDDL and buildPackageModifyDDL expect. For a Java class, the
	 * body is the text between the outer braces instead.
	 */
	@Override
	/**
	 * 获取包体的定义体
	 */
	public String[] getPackageDef(Package pkg) {
		String[] defs = getPackageText(pkg);
		defs[0] = getBody(StringUtil.trimToEmpty(defs[0]));
		if(pkg instanceof Class && ((Class)pkg).isJavaClass()) {
			defs[1] = getJclassBody(StringUtil.trimToEmpty(defs[1]));
		} else {
			defs[1] = getBody(StringUtil.trimToEmpty(defs[1]));
		}
		return defs;
	}
	
	/**
	 * Returns the text between the first "{" and the last "}", trimmed. Example: "create java
	 * class A {\n int x;\n}" gives "int x;". Empty input is returned as is, and input without
	 * either brace gives an empty string.
	 */
	private String getJclassBody(String fdef) {
		if(StringUtil.isEmpty(fdef)){
			return fdef;
		}
		if(fdef.indexOf("{") == -1 || fdef.lastIndexOf("}") == -1) {
			return "";
		}
		return fdef.substring(fdef.indexOf("{")+1,fdef.lastIndexOf("}")).trim();
	}
	
	/**
	 * Decides whether a Java class is public by looking, case-insensitively, at the text between
	 * the first "java" and the first "class". Example: "create java public final class A" gives
	 * "public final", which contains public, so the result is true. Empty text, text missing
	 * either word, or nothing between the two words gives false.
	 */
	private boolean isJclassPublic(String fdef) {
		if(StringUtil.isEmpty(fdef)){
			return false;
		}
		fdef = fdef.toLowerCase();
		if(fdef.indexOf("java")==-1||(fdef.indexOf("class")==-1)) {
			return false;
		} 
		String tmp = fdef.substring(fdef.indexOf("java")+"java".length(),fdef.indexOf("class")).trim();
		if(StringUtil.isEmpty(tmp)) {
			return false;
		}
		return tmp.contains("public"); 
	}

	/**
	 * Extracts the part between the header keyword and the closing end. The search runs on a
	 * lowercase copy, but the substring comes from the original text, so case is preserved.
	 * Example: "package p as\n x int;\nend;" has "as" at index 10, so the start is 12. The closing
	 * "end" is at 21, so the end becomes 20, and the result is "x int;". Text with no standalone
	 * as or is gives an empty string.
	 */
	private String getBody(String fdef) {
		if(StringUtil.isEmpty(fdef)){
			return fdef;
		}
		int idx1, idx2;
		String def = fdef.toLowerCase();
		idx1 = getAsIsIndex(def);
		if(idx1 == -1){
			return "";
		}

		// Skips the two letters of "as" or "is" itself; both keywords are two characters long.
		idx1 += 2;
		int length = def.length();
		// Walks backwards through the occurrences of "end" until one has a separator before it and
		// either a separator after it or nothing after it. Words such as "legend" or "ending" are
		// passed over.
		idx2 = def.lastIndexOf("end");
		while(idx2 != -1) {
			if(isSeparator(def.charAt(idx2-1))) {
				if (idx2 + 3 < length) {
					if (isSeparator(def.charAt(idx2 + 3))) {
						break;
					}
				} else {
					break;
				}
			}
			idx2 = def.lastIndexOf("end", idx2-1);
		}
		
		// A match also drops the separator just before "end". When none is found, the definition
		// runs to the end of the text.
		if(idx2 > 0){
			idx2 += -1;
		} else {
			idx2 = length;
		}

		return fdef.substring(idx1, idx2).trim();
	}

	/**
	 * Returns the first occurrence of symbol that has a separator character on both sides, so "as"
	 * inside "class" or "base" is ignored. Only space, CR, LF, tab and semicolon count as
	 * separators; a parenthesis does not. Returns -1 when there is no such occurrence.
	 */
	private int getSymbolIndex(String def, String symbol) {
		int index = -1;
		int fromIndex = 0;
		while(true) {
			index = def.indexOf(symbol, fromIndex);
			if(index == -1) {
				return -1;
			}
			
			if(isSeparator(def.charAt(index-1)) && isSeparator(def.charAt(index + symbol.length()))) {
				return index;
			}
			
			fromIndex = index + 1;
		}
	}

	/**
	 * Returns whichever standalone keyword, "as" or "is", comes first, or the one that exists if
	 * only one does, or -1 if neither does. Example: "create package p is x as int;" finds "is"
	 * first, so the header ends there.
	 */
	private int getAsIsIndex(String def) {
		int asIdx = getSymbolIndex(def, "as");
		int isIdx = getSymbolIndex(def, "is");
		if (asIdx == -1) {
			if (isIdx == -1) {
				return -1;
			} else {
				return isIdx;
			}
		}

		if (isIdx == -1) {
			return asIdx;
		}

		return asIdx < isIdx ? asIdx : isIdx;
	}

	/**
	 * Whitespace and the semicolon are treated as token boundaries when keywords are matched in
	 * stored source.
	 */
	private boolean isSeparator(char ch) {
		if (ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t' || ch == ';') {
			return true;
		}
		return false;
	}

	/**
	 * Concatenates every SYSTEXTS row of the object, each followed by the platform line separator.
	 * The id is written into the SQL text, not bound. There is no ORDER BY, so rows come in the
	 * order the database returns them.
	 */
	@Override
	public String getDDL(Package pkg) {
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				StringBuilder ddl = new StringBuilder();
				while (rs.next()) {
					ddl.append(rs.getString(1));
					ddl.append(StringUtil.LINE_SEPARATOR);
				}
				return ddl.toString();
			}
		};

		StringBuilder sql = new StringBuilder();
		sql.append(new StringBuilder("select TXT from SYSTEXTS where ID = ").append(pkg.getId()).toString());

		return select(sql.toString(), rsp);
	}

	/**
	 * Replaces a package or class and returns its print messages, following the same array layout
	 * as createPackage. Unlike create, it neither rolls back nor catches exceptions, so a failing
	 * statement propagates and leaves SQLContext bound. An empty statement list runs nothing and
	 * returns null. Afterwards the object is reloaded by its original name and only the two
	 * encryption flags are copied into orgPkg. The reload must find at least one row.
	 */
	@Override
	public String[] modifyPackage(Package pkg, Package orgPkg, String pkgDef, String orgPkgDef, String pkgBodyDef, String orgPkgBodyDef) {
		String[] printMessages = null;
		SQLContext.set(new SQLContext());
		List<String> sqls = buildPackageModifyDDL(pkg, orgPkg, pkgDef, orgPkgDef, pkgBodyDef, orgPkgBodyDef);
		for(String sql : sqls) {
			execute(sql);
			SQLContext context = SQLContext.get();
			if (context != null && StringUtil.isNotEmpty(context.printMessage)) {
				if (printMessages == null) {
					printMessages = new String[3];
				}
				String errorLine = getErrorLine(context.printMessage);
				if (StringUtil.isEmpty(errorLine)) {
					continue;
				}
				if (context.printMessage.contains("[-3328]")) {
					printMessages[1] = errorLine;
				} else if (context.printMessage.contains("[-3327]")) {
					printMessages[0] = errorLine;
				}
				printMessages[2] = context.printMessage;
			}
		}
		SQLContext.remove();

		// Only the encryption flags are taken from the reloaded copy, because the model keeps no
		// other derived state that a replace statement changes.
		List<Package> pkgList = getPackages(orgPkg.getSchema(), (orgPkg instanceof Class), orgPkg.getName(), true);
		Package newPkg = pkgList.get(0);
		orgPkg.setEncrypt(newPkg.isEncrypt());
		orgPkg.setEncryptBody(newPkg.isEncryptBody());
		return printMessages;
	}

	/**
	 * Builds replace statements only for what changed. A Java class gets one "create or replace
	 * java ... class" statement when its head differs (headUnModify false) or its body text
	 * differs. That statement names the class by its quoted simple name with no schema, and the
	 * braces wrap pkgBodyDef. Other objects compare spec text, AUTHID, spec encryption and, for
	 * classes, the head, to decide headModified; body text and body encryption decide
	 * bodyModified. With nothing changed, the list is empty.
	 */
	@Override
	public List<String> buildPackageModifyDDL(Package pkg, Package orgPkg,  String pkgDef, String orgPkgDef, String pkgBodyDef, String orgPkgBodyDef) {
		StringBuilder sql = null;
		List<String> sqlList = new ArrayList<String>();

		if(pkg instanceof Class && ((Class)pkg).isJavaClass()) {
			Class clazz = (Class)pkg;
			Class orgClazz = (Class)orgPkg;
			if(!clazz.headUnModify(orgClazz) || !StringUtil.equals(pkgBodyDef, orgPkgBodyDef)) {
				sql = new StringBuilder();
				sql.append("create or replace java");
				if(clazz.isPublic()) {
					sql.append(" public");
				}
				if(clazz.isAbstract()) {
					sql.append(" abstract");
				}
				if(clazz.isFinal()) {
					sql.append(" final");
				}
				sql.append(new StringBuilder(" class \"").append(SQLUtil.processDoubleQuoteOfName(clazz.getName())).append("\"").toString());
				
				if(clazz.isUnderParent()) {
					sql.append(" extends ");
					if(StringUtil.isNotEmpty(((Class)pkg).getParentSchema())) {
						sql.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(((Class)pkg).getParentSchema())).append("\"").toString());
						sql.append(".");
					}
					if(StringUtil.isNotEmpty(((Class)pkg).getParentName())) {
						sql.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(((Class)pkg).getParentName())).append("\"").toString());
					}
				}
				sql.append(StringUtil.LINE_SEPARATOR);
				sql.append(new StringBuilder("{").append(StringUtil.LINE_SEPARATOR).toString());
				sql.append(pkgBodyDef);
				sql.append(new StringBuilder(StringUtil.LINE_SEPARATOR).append("}").toString());
				
				sqlList.add(sql.toString());
			}
		} else {
			String type = pkg instanceof Class ? "class" : "package";
			// Example: if only the body encryption flag changed, bodyModified is true and
			// headModified false. The spec is still reissued first, followed by the body if one is
			// present.
			boolean headModified = !StringUtil.equals(pkgDef, orgPkgDef) || pkg.getAuthIDOption() != orgPkg.getAuthIDOption()
					|| pkg.isEncrypt() != orgPkg.isEncrypt() || (pkg instanceof Class && !((Class)pkg).headUnModify((Class)orgPkg));
			boolean bodyModified = !StringUtil.equals(pkgBodyDef, orgPkgBodyDef) || pkg.isEncryptBody() != orgPkg.isEncryptBody();
			// The spec is reissued whenever either one changed, and so is a non-empty body. The
			// spec always precedes the body.
			if(bodyModified || headModified) {
				sql = new StringBuilder();
				sql.append(new StringBuilder("create or replace ").append(type).append(" ").append(pkg.getFullName()).toString());
				if(pkg.isEncrypt()) {
					sql.append(" with encryption");
				}	
				if(pkg instanceof Class) {
					if(((Class)pkg).isUnderParent()) {
						sql.append(" under ");
						if(StringUtil.isNotEmpty(((Class)pkg).getParentSchema())) {
							sql.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(((Class)pkg).getParentSchema())).append("\"").toString());
							sql.append(".");
						}
						if(StringUtil.isNotEmpty(((Class)pkg).getParentName())) {
							sql.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(((Class)pkg).getParentName())).append("\"").toString());
						}
					}
					if(((Class)pkg).isNotFinal()) {
						sql.append(" not final");
					} else {
						sql.append(" final");					
					}
					if(((Class)pkg).isNotInstantiable()) {
						sql.append(" not instantiable");
					} else {
						sql.append(" instantiable");					
					}
		        }
				switch (pkg.getAuthIDOption()) {
				case Package.AUTHID_OPTION_CURRENT_USER:
					sql.append(" AUTHID CURRENT_USER");
					break;
				case Package.AUTHID_OPTION_DEFINER:
					sql.append(" AUTHID DEFINER");
					break;
				}
				sql.append(new StringBuilder(" as").append(StringUtil.LINE_SEPARATOR).toString());
				sql.append(pkgDef);
				sql.append(new StringBuilder(StringUtil.LINE_SEPARATOR).append("end;").toString());
	 
				sqlList.add(sql.toString());
			}
			
			// Uses the same condition as the spec statement plus a non-empty body check, so a body
			// statement is never emitted without the spec statement before it.
			if((bodyModified || headModified) && StringUtil.isNotEmpty(pkgBodyDef)) {
				sql = new StringBuilder();
				sql.append(new StringBuilder("create or replace ").append(type).append(" body ").append(pkg.getFullName()).toString());
			
				if(pkg.isEncryptBody()) {
					sql.append(" with encryption");
				}			
				sql.append(new StringBuilder(" as").append(StringUtil.LINE_SEPARATOR).toString());
				sql.append(pkgBodyDef);
				sql.append(new StringBuilder(StringUtil.LINE_SEPARATOR).append("end;").toString());
				
				sqlList.add(sql.toString());
			}
		}
		return sqlList;
	}
	
	/**
	 * Runs the drop statement through update. Without cascade, whether dependent objects block the
	 * drop is left to the server.
	 */
	@Override
	public void dropPackage(Package pkg, boolean cascade) {
		update(buildDropDDL(pkg, cascade));
	}

	/**
	 * Builds "drop class <full name>" for every Class, including Java classes, and "drop package
	 * <full name>" otherwise, adding " cascade" when requested.
	 */
	@Override
	public String buildDropDDL(Package pkg, boolean cascade) {
		StringBuilder sql = new StringBuilder();	
		if(pkg instanceof Class) {
			sql.append(new StringBuilder("drop class ").append(pkg.getFullName()).toString());
		} else {
			sql.append(new StringBuilder("drop package ").append(pkg.getFullName()).toString());
		}
		if(cascade) {
			sql.append(" cascade");				
		}		
		return sql.toString();
	}

	@Deprecated
	private String getQuerySubProcedureSQL_2() {
	    StringBuilder sb = new StringBuilder();
        sb.append("declare").append(SystemUtil.LINE_SEPARATOR);
        sb.append("type r1").append(SystemUtil.LINE_SEPARATOR);
        sb.append("is").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        record").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        (").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                id       varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                pid      varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                name     varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                type$    varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                io       varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                def      varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                nullable varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                rt_type  varchar);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("type tab_info").append(SystemUtil.LINE_SEPARATOR);
        sb.append("is").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        table of r1;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        --查询参数").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        v_usr      varchar := ?;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        v_name     varchar := ?;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        v_sch      varchar := ?;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        n_dep      int := ?;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        show_space int := ?;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        show_line  int := ?;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        --声明变量").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        last_row      int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        n_para        int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        schid         int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        nth_para      int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        para_name     varchar;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        para_type     varchar;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        para_io       varchar;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        para_default  varchar;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        para_nullable varchar;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        para_rt_type  varchar;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        comb_name     varchar;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        comb_type     varchar;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        comb_local    int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        comb_n_item   int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        comb_schid    int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        comb_no       int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        is_comb       int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        line_no       int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        is_exists     int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        has_priv      int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        obj_id        int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        user_id       int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        typestr       varchar(32);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        subtypestr    varchar(32);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        tab_arr tab_info := tab_info();").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        --嵌套表插入一条记录").append(SystemUtil.LINE_SEPARATOR);
        sb.append("procedure insert_one_row").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        (").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                tab_arr in out tab_info,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                id       varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                pid      varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                name     varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                type$    varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                io       varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                def      varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                nullable varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                rt_type  varchar)").append(SystemUtil.LINE_SEPARATOR);
        sb.append("as").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        rec_tmp r1;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        last_row int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("begin").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        rec_tmp.id       = id;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        rec_tmp.pid      = pid;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        rec_tmp.name     = name;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        rec_tmp.type$    = type$;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        rec_tmp.io       = io;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        rec_tmp.def      = def;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        rec_tmp.nullable = nullable;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        rec_tmp.rt_type  = rt_type;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        tab_arr.extend(1);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        last_row          = tab_arr.last;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        tab_arr(last_row) = rec_tmp;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("end;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("--初始化参数信息").append(SystemUtil.LINE_SEPARATOR);
        sb.append("procedure para_init").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        (").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                name     in out varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                type$    in out varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                io       in out varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                def      in out varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                nullable in out varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                rt_type  in out varchar)").append(SystemUtil.LINE_SEPARATOR);
        sb.append("as").append(SystemUtil.LINE_SEPARATOR);
        sb.append("begin").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        name     = '';").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        type$    = '';").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        io       = '';").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        def      = '';").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        nullable = '';").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        rt_type  = '';").append(SystemUtil.LINE_SEPARATOR);
        sb.append("end;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("--生成缩进空格").append(SystemUtil.LINE_SEPARATOR);
        sb.append("function gen_n_space").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        (").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                lev        int,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                show_space int)").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        return varchar").append(SystemUtil.LINE_SEPARATOR);
        sb.append("as").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        str varchar;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        i   int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        cnt int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("begin").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        if (show_space = 0) then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                return '';").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        i   = 0;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        cnt = 2 * lev;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        str = '';").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        loop").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                str   = str || ' ';").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                i     = i + 1;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                if (i = cnt) then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        exit;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        end loop;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        return str;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("end;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("--显示复合类型信息").append(SystemUtil.LINE_SEPARATOR);
        sb.append("procedure show_level_info").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        (").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                pid in out       int,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                lev              int,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                obj_name         varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                sid              int,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                typestr          varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                nth_para         int,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                comb_name  in out varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                comb_type  in out varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                comb_local in out int,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                comb_n_item       int,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                comb_schid in out int,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                comb_no    in out int,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                tab_arr    in out tab_info,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                n_dep      int,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                show_space int)").append(SystemUtil.LINE_SEPARATOR);
        sb.append("as").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        org_name      varchar;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        org_type      varchar;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        org_local     int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        org_schid     int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        org_no        int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        para_name     varchar;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        para_type     varchar;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        para_io       varchar;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        para_default  varchar;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        para_nullable varchar;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        para_rt_type  varchar;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        comb_name_1   varchar;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        comb_type_1   varchar;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        comb_local_1  int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        comb_n_item_1 int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        comb_schid_1  int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        comb_no_1     int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        is_comb       int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        n_para        int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        i             int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        line_no       int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("begin").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        n_para  = comb_n_item;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        line_no = pid;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        i       = 0;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        loop").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                if (i = n_para) then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        exit;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                para_init(para_name, para_type, para_io, para_default, para_nullable, para_rt_type);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                line_no = line_no + 1;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                --记录原始值,用于还原").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                org_name        = comb_name;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                org_type        = comb_type;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                org_local       = comb_local;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                org_schid       = comb_schid;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                org_no          = comb_no;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                if (comb_local  = 0) then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        is_comb = SF_GET_PARA_INFO(comb_name, comb_schid, comb_type, i, para_name, para_type, para_io, para_default, para_nullable, para_rt_type, comb_name_1, comb_type_1, comb_local_1, comb_n_item_1, comb_schid_1, comb_no_1);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                else").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        is_comb       = SF_GET_PARA_INFO(obj_name, sid, typestr, i, para_name, para_type, para_io, para_default, para_nullable, para_rt_type, comb_name, comb_type, comb_local, comb_n_item, comb_schid, comb_no);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        comb_name_1   = comb_name;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        comb_type_1   = comb_type;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        comb_local_1  = comb_local;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        comb_n_item_1 = comb_n_item;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        comb_schid_1  = comb_schid;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        comb_no_1     = comb_no;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                insert_one_row(tab_arr, cast(line_no as varchar), cast(pid as varchar), gen_n_space(lev, show_space) || para_name, para_type, para_io, para_default, para_nullable, para_rt_type);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                if (is_comb                      = 1) then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        if (n_dep                > lev) then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                if (comb_local_1 = 1) then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                        show_level_info(line_no, lev + 1, obj_name, sid, typestr, i, comb_name_1, comb_type_1, comb_local_1, comb_n_item_1, comb_schid_1, comb_no_1, tab_arr, n_dep, show_space);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                else").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                        show_level_info(line_no, lev + 1, comb_name_1, comb_schid_1, comb_type_1, i, comb_name_1, comb_type_1, comb_local_1, comb_n_item_1, comb_schid_1, comb_no_1, tab_arr, n_dep, show_space);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        --还原参数").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        comb_name   = org_name;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        comb_type   = org_type;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        comb_local  = org_local;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        comb_schid  = org_schid;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        comb_no     = org_no;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        comb_name_1 = '';").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                i = i + 1;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        end loop;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        pid = line_no;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("end;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("--判断对象是否存在").append(SystemUtil.LINE_SEPARATOR);
        sb.append("function obj_is_exists").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        (").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                sch_name       varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                obj_name       varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                typestr    in out varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                subtypestr in out varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                sch_id     in out int)").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        return int").append(SystemUtil.LINE_SEPARATOR);
        sb.append("as").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        v_cnt int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        v_tmp int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("begin").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        select").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                count(*)").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        into").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                v_cnt").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        from").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                sysobjects a,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                sysobjects b").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        where").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                a.name =obj_name").append(SystemUtil.LINE_SEPARATOR);
        sb.append("            and b.name =sch_name").append(SystemUtil.LINE_SEPARATOR);
        sb.append("            and b.type$='SCH'").append(SystemUtil.LINE_SEPARATOR);
        sb.append("            and a.schid=b.id;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        if (v_cnt      = 0) then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                select count(*) into v_tmp from sysobjects where name=obj_name and schid=0;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                if (v_tmp = 1) then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        select type$ into typestr from sysobjects where name=obj_name and schid=0;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        if (typestr   = 'DSYNOM') then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                v_cnt = 1;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        else").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                select").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        a.schid,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        a.type$,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        a.subtype$").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                into").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        sch_id ,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        typestr,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        subtypestr").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                from").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        sysobjects a,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        sysobjects b").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                where").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        a.schid=b.id").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                    and b.name =sch_name").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                    and b.type$='SCH'").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                    and a.name =obj_name;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        if (v_cnt                     = 0) then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                if (SF_GET_LOCAL_LANG = 0) then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        RAISE_APPLICATION_ERROR(-20001, '无效的对象名');").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                else").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        RAISE_APPLICATION_ERROR(-20001, 'INVALID OBJECT NAME');").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        return v_cnt;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("end;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("--判断用户是否有权限").append(SystemUtil.LINE_SEPARATOR);
        sb.append("function user_has_priv").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        (").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                user_name  varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                sch_name   varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                obj_name   varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                typestr    varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                subtypestr varchar)").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        return int").append(SystemUtil.LINE_SEPARATOR);
        sb.append("as").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        has_priv int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        user_id  int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        obj_id   int;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("begin").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        if (typestr      = 'DSYNOM' or subtypestr = 'SYNOM' or subtypestr = 'TYPE') then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                has_priv = 1;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        else").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                select").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        a.id").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                into").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        obj_id").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                from").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        sysobjects a,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        sysobjects b").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                where").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        a.schid=b.id").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                    and b.name =sch_name").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                    and b.type$='SCH'").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                    and a.name =obj_name;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                select").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        id").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                into").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        user_id").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                from").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        sysobjects").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                where").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        name    =user_name").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                    and subtype$='USER';").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                ").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                has_priv = SF_CHECK_PRIV(user_id, obj_id);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        if (has_priv                  = 0) then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                if (SF_GET_LOCAL_LANG = 0) then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        RAISE_APPLICATION_ERROR(-20002, '用户没有对象的查询权限');").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                else").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        RAISE_APPLICATION_ERROR(-20002, 'NO SELECT PRIVILEGE ON OBJECT');").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        return has_priv;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("end;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("--处理同义词情况").append(SystemUtil.LINE_SEPARATOR);
        sb.append("procedure get_real_obj").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        (").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                user_name       varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                sch_name   in out varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                obj_name   in out varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                typestr    in out varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                subtypestr in out varchar,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                sch_id     in out int)").append(SystemUtil.LINE_SEPARATOR);
        sb.append("as").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        v_info6 varbinary(2048);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("begin").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        loop").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                if (typestr = 'DSYNOM') then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        select").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                info6").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        into").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                v_info6").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        from").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                sysobjects").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        where").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                name =obj_name").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                            and schid=0").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                            and type$='DSYNOM';").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                elseif (subtypestr   = 'SYNOM') then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        select").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                b.id      ,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                a.type$   ,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                a.subtype$,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                a.info6").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        into").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                sch_id    ,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                typestr   ,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                subtypestr,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                v_info6").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        from").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                sysobjects a,").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                sysobjects b").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        where").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                a.name =obj_name").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                            and b.name =sch_name").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                            and b.type$='SCH'").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                            and a.schid=b.id;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                else").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        exit;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                sch_name = SF_SYNON_INFO6_GET_OBJ_NAME(v_info6, 1);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                obj_name = SF_SYNON_INFO6_GET_OBJ_NAME(v_info6, 2);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                obj_is_exists(sch_name, obj_name, typestr, subtypestr, sch_id);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                user_has_priv(user_name, sch_name, obj_name, typestr, subtypestr);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        end loop;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("end;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("begin").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        --判断对象是否存在").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        is_exists = obj_is_exists(v_sch, v_name, typestr, subtypestr, schid);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        --判断用户是否具有查询权限").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        has_priv = user_has_priv(v_usr, v_sch, v_name, typestr, subtypestr);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        --处理同义词的情况").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        get_real_obj(v_usr, v_sch, v_name, typestr, subtypestr, schid);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        --获取参数个数").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        n_para = SF_GET_PARA_CNT(v_name, schid, subtypestr);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        --获取参数信息").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        if (subtypestr   = 'PROC') then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                nth_para = -1;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        else").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                nth_para = 0;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        line_no    = 0;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        if (n_para > 0 or subtypestr = 'PROC') then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                loop").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        para_init(para_name, para_type, para_io, para_default, para_nullable, para_rt_type);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        line_no = line_no + 1;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        is_comb = SF_GET_PARA_INFO(v_name, schid, subtypestr, nth_para, para_name, para_type, para_io, para_default, para_nullable, para_rt_type, comb_name, comb_type, comb_local, comb_n_item, comb_schid, comb_no);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        insert_one_row(tab_arr, cast(line_no as varchar), '', para_name, para_type, para_io, para_default, para_nullable, para_rt_type);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        if (is_comb) then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                if (comb_local = 0) then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                        show_level_info(line_no, 1, comb_name, comb_schid, comb_type, nth_para, comb_name, comb_type, comb_local, comb_n_item, comb_schid, comb_no, tab_arr, n_dep, show_space);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                else").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                        show_level_info(line_no, 1, v_name, schid, subtypestr, nth_para, comb_name, comb_type, comb_local, comb_n_item, comb_schid, comb_no, tab_arr, n_dep, show_space);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                comb_name = '';").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        if (subtypestr = 'PROC') then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                exit;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        nth_para     = nth_para + 1;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        if (nth_para = n_para) then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                exit;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                end loop;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                if (subtypestr = 'UTAB' or subtypestr = 'STAB' or subtypestr = 'VIEW' or subtypestr = 'TYPE') then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        if (show_line) then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                select id, pid, name, type$, nullable from table(tab_arr);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        else").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                select name, type$, nullable from table(tab_arr);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                else").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        if (show_line) then").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                select id, pid, name, type$, io, def, rt_type from table(tab_arr);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        else").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                                select name, type$, io, def, rt_type from table(tab_arr);").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                        tab_arr.delete;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("                end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("        end if;").append(SystemUtil.LINE_SEPARATOR);
        sb.append("end;").append(SystemUtil.LINE_SEPARATOR);
        String sql = sb.toString();
        return sql;
	}

	/**
	 * Loads the stored source, using the spec text when present and the body text otherwise, and
	 * parses it into the given lists. When both are empty it returns without touching the lists.
	 * Any list argument may be null to skip that kind of member; getSubParameter passes null for
	 * variables and types.
	 */
	@Override
	public void extractPackageInfo(Package pkg, List<SubVariable> varList, List<SubProcedure> procList, List<SubFunction> funcList, List<SubType> typeList) {
		String[] defs =  getPackageText(pkg);
		String pkgDdl = "";
		if (StringUtil.isNotEmpty(defs[0])) {
			pkgDdl = defs[0];		
		} else if (StringUtil.isNotEmpty(defs[1])) {
			pkgDdl = defs[1];
		} else {
			return;
		}
		extractPackageInfo(pkg, pkgDdl, varList, procList, funcList, typeList);
	}

	/**
	 * Parses the given source. Empty text falls back to the catalog overload, which only calls
	 * back here with non-empty text, so the two cannot loop. Case sensitivity comes from the
	 * session's DATABASE entry: 1 when it is missing or case sensitive, 0 otherwise. A parse
	 * failure is logged as an error and leaves the lists unchanged. An extraction failure is
	 * logged at info level, and the lists may already hold some entries.
	 */
	@Override
	public void extractPackageInfo(Package pkg, String pkgDdl, List<SubVariable> varList, List<SubProcedure> procList, List<SubFunction> funcList, List<SubType> typeList) {
		if (StringUtil.isEmpty(pkgDdl)) {
			extractPackageInfo(pkg, varList, procList, funcList, typeList);
			return;
		}
		npar_root_t root = null;
		try {
			Parser parser = new Parser(pkgDdl);
			Session session = SessionContext.currentSession();
			Database db = (Database) session.get("DATABASE");
			parser.setIni_global_str_case_sensitive(db == null ? 1 : db.isCaseSensitive() ? 1 : 0);
			String[] words = session.getExcludeReservedWords();
			if (words != null) {
				parser.setExcludeReservedWords(words);
			}
			root = parser.parse();
		} catch (Exception e) {
			super.log.error("sql parse fail", e);
			return;
		}

		try {
			extractPackageInfo(root, pkg, varList, procList, funcList, typeList);
		} catch (Exception e) {
			super.log.info("sql extract fail", e);
		}
	}

	/**
	 * Walks the single parsed statement. It takes the definition list of the package spec when
	 * there is one, and otherwise that of the package body. Procedure and function definitions,
	 * whether bare or wrapped in a statement, go to extractSubPro. A PL/SQL type declaration
	 * becomes a SubType. A cursor declaration becomes one variable typed CURSOR, and any other
	 * declaration adds one variable per declared name. Null nodes are skipped, and a null list
	 * skips that kind of member.
	 */
	public static void extractPackageInfo(npar_root_t root, Package pkg, List<SubVariable> varList, List<SubProcedure> procList, List<SubFunction> funcList, List<SubType> typeList) throws Exception {
		npar_stmt_t stmt = (npar_stmt_t)root.single;
		dm_lst_t lst = stmt.info.create_package_stmt != null ? stmt.info.create_package_stmt.def_list : stmt.info.create_package_body_stmt.def_list;
		Object data; 
		for(dm_lst_node_t node = lst.start; node != null; node = node.next) {
			data = node.data;
			if(data == null) {
				continue;
			}
			if(data instanceof npar_cpkg_def_proc_t) {
				extractSubPro(pkg, procList, funcList, (npar_cpkg_def_proc_t)data);
			} else if (data instanceof npar_stmt_t) {
				npar_decl_stmt_t decl_stmt = ((npar_stmt_t)data).info.decl_stmt;
				if (decl_stmt != null && decl_stmt.decl_plsql_type != null) {
					if (typeList != null) {
						SubType type = new SubType();
						type.setPackage(pkg);
						type.setName(decl_stmt.decl_plsql_type.name);
						typeList.add(type);
					}
				} else if(((npar_stmt_t)data).info.cpkg_def_pro_stmt != null) {
					extractSubPro(pkg, procList,funcList, ((npar_stmt_t)data).info.cpkg_def_pro_stmt);
				} else if (varList != null) {
					// One declaration can name several variables that share a type. Example: "a, b
					// INT;" adds two entries, a and b, both typed by the same lvtype string.
					if (decl_stmt.cursor == null) {
						SubVariable var;
						for (npar_decl_var_t decl_var = (npar_decl_var_t) decl_stmt.var_name_lst.start; decl_var != null; decl_var = (npar_decl_var_t) decl_var.next) {
							var = new SubVariable();
							var.setPackage(pkg);
							var.setName(decl_var.name);
							var.setType(decl_stmt.lvtype.toString());
							varList.add(var);
						}
					} else {
						SubVariable var = new SubVariable();
						var.setPackage(pkg);
						var.setName(((npar_cursor_decl_t)decl_stmt.cursor).cursor_name);
						var.setType("CURSOR");
						varList.add(var);
					}
				}
			}
		}	
	}

	/**
	 * Turns one procedure or function definition into a model object with a parameter list in
	 * declaration order. A function's list begins with a parameter named RETURN, flagged as the
	 * return value and typed by the declared return datatype, or with an empty string when the
	 * parser gave none. Example: f(a INT) RETURN VARCHAR gives [RETURN VARCHAR, a INT]. A null
	 * target list skips the definition entirely.
	 */
	private static void extractSubPro(Package pkg, List<SubProcedure> procList, List<SubFunction> funcList, npar_cpkg_def_proc_t def_proc_t) {
		if(def_proc_t.is_proc) {
			if(procList != null) {
				SubProcedure proc = new SubProcedure();
				proc.setPackage(pkg);
				proc.setName(def_proc_t.name);
				procList.add(proc);
				List<SubParameter> paramList = new ArrayList<SubParameter>();
				proc.setParamList(paramList);
				dm_lst_t param_lst = def_proc_t.param_def_list;
				if(param_lst != null) {
					SubParameter param;
					for(dm_lst_node_t param_node = param_lst.start; param_node != null; param_node = param_node.next) {
						param = new SubParameter(); 
						param.setProcedure(proc);
						param.setName(((npar_param_def_t)param_node.data).param_name);
						param.setType(((npar_param_def_t)param_node.data).plsql_datatype.toString());
						paramList.add(param);
					}
				}
			} 
		} else { // function
			if(funcList != null) {
				SubFunction func = new SubFunction();
				func.setPackage(pkg);
				func.setName(def_proc_t.name);
				funcList.add(func);
				List<SubParameter> paramList = new ArrayList<SubParameter>();
				func.setParamList(paramList);
				SubParameter param = new SubParameter();
				param.setProcedure(func);
				param.setName("RETURN");
				param.setType(def_proc_t.plsql_datatype != null ? def_proc_t.plsql_datatype.toString() : "");
				param.setRet(true);
				paramList.add(param);
				dm_lst_t param_lst = def_proc_t.param_def_list;
				if(param_lst != null) {
					SubParameter param2;
					for(dm_lst_node_t param_node = param_lst.start; param_node != null; param_node = param_node.next) {
						param2 = new SubParameter(); 
						param2.setProcedure(func);
						param2.setName(((npar_param_def_t)param_node.data).param_name);
						param2.setType(((npar_param_def_t)param_node.data).plsql_datatype.toString());
						paramList.add(param2);
					}
				}
			}
		}
	}
	
	/**
	 * Recompiles the object and then reloads it by id (the name flag is false, so the symbol is
	 * matched as an id) to refresh pkg, including its validity. If the reload finds nothing, pkg
	 * is left unchanged.
	 */
	@Override
	public void compilePackage(Package pkg, boolean debug) {
		String sql = buildCompilePackageDDL(pkg, debug);
		update(sql);
		List<Package> pkgList = getPackages(pkg.getSchema(), pkg instanceof Class, pkg.getId(), false);
		if(pkgList.size() != 0) {
			pkg.reset(pkgList.get(0));
		}
	}
	
	/**
	 * Recompiles by schema and package name only. It always emits the package form, and no model
	 * object is refreshed.
	 */
	@Override
	public void compilePackage(String schName, String pkgName, boolean debug) {
		String sql = buildCompilePackageDDL(schName, pkgName, debug);
		update(sql);
	}

	/**
	 * Reuses the package statement and, for classes, replaces its "alter package " prefix with
	 * "alter class ". Example: alter package "S"."C" compile; becomes alter class "S"."C"
	 * compile;.
	 */
	@Override
	public String buildCompilePackageDDL(Package pkg, boolean debug) {
		String sql = buildCompilePackageDDL(pkg.getSchemaName(), pkg.getName(), debug);
		if(pkg instanceof Class) {
			sql = "alter class " + sql.substring("alter package ".length());
		}
		return sql;
	}

	/**
	 * Produces alter package "schema"."name" compile, ending in " debug;" when debug is set and
	 * ";" otherwise. Both names go through processDoubleQuoteOfName before quoting. Example: S, P
	 * with debug true give alter package "S"."P" compile debug;.
	 */
	@Override
	public String buildCompilePackageDDL(String schName, String pkgName, boolean debug) {
		StringBuilder sql = new StringBuilder();
		sql.append("alter package ");
		sql.append('"');
		sql.append(SQLUtil.processDoubleQuoteOfName(schName));
		sql.append('"');
		sql.append(".");
		sql.append('"');
		sql.append(SQLUtil.processDoubleQuoteOfName(pkgName));
		sql.append('"');
		sql.append(" compile");
		if(debug){
			sql.append(" debug;");
		} else {
			sql.append(";");
		}
		
		return sql.toString();
	}

	/**
	 * Builds a call statement with one named placeholder per parameter, in the form <full
	 * name>."f"(:"a", :"b");. An empty funName gives a template with a placeholder where the
	 * routine name goes, followed by "();".
	 */
	@Override
	public String getDebugCallSql(Package pkg, String funName, List<String> paramList) {
		StringBuilder buffer = new StringBuilder();
		if(!StringUtil.isEmpty(funName)){
			buffer.append(pkg.getFullName() + ".\"" + SQLUtil.processDoubleQuoteOfName(funName) + "\"(");
			// With no names given, the names are looked up from the package text. For a function
			// the RETURN entry is left out.
			if(paramList == null || paramList.size() == 0){ 
				// The lookup parses the stored package text. An unknown routine yields an empty
				// list, and the statement then ends with "();".
				paramList = this.getSubParameter(pkg, funName);
			}
			
			for(String param : paramList){
				buffer.append(":\"" + SQLUtil.processDoubleQuoteOfName(param) + "\", ");
			} 
			// Removes the trailing ", " left after the last placeholder. With no placeholders, the
			// character before the last is not a comma, so "(" is kept.
			if(buffer.charAt(buffer.length() - 2) == ','){
				buffer.delete(buffer.length() - 2, buffer.length());
			}
			buffer.append(");");
		} else{
			buffer.append(pkg.getFullName() + ".<PROCEDURE_NAME | FUNCTION_NAME>();");
		}
		
		return buffer.toString();
	}
	/**
	 * 通过包,过程名字获取对应过程的参数名
	 */
	private List<String> getSubParameter(Package pkg, String funName){
		// Parses only procedures and functions from the stored text. Procedures are searched
		// first, so a procedure and a function with the same name resolve to the procedure. The
		// name must match exactly, and with no match the result is an empty list.
		List<SubProcedure> subProcList = new ArrayList<SubProcedure>();
		List<SubFunction> subFuncList = new ArrayList<SubFunction>();
		this.extractPackageInfo(pkg, null, subProcList, subFuncList, null);
		
		List<String> res = new ArrayList<String>();
		for(SubProcedure subProc : subProcList){
			if(StringUtil.equals(funName, subProc.getName())){
				for(SubParameter sp : subProc.getParamList()){
					res.add(sp.getName());
				}
				return res;
			}
		}
		
		for(SubFunction subFunc : subFuncList){
			if(StringUtil.equals(funName, subFunc.getName())){
				for(SubParameter sp : subFunc.getParamList()){
					// The synthetic RETURN entry added by extractSubPro is skipped, so only the
					// declared arguments become placeholders.
					if(!StringUtil.equals("RETURN", sp.getName())) {
						res.add(sp.getName());
					}
				}
				return res;
			}
		}
		
		return res;
		
	}
}
