package com.norrolix.isql.editor.assistant.state;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.assistant.RealYYStack;
import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.bison.BisonRule;
import com.norrolix.isql.editor.assistant.bison.BisonState;
import com.norrolix.isql.editor.assistant.bison.BisonUtil;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;
import com.norrolix.isql.editor.assistant.proposal.ProposalUtil;
import com.norrolix.isql.editor.assistant.state.model.NparTvObj;
import com.norrolix.isql.editor.assistant.state.model.ReqDataInfo;
import com.norrolix.isql.editor.assistant.state.model.UpdateOrInsertTvObj;

import dm.OMG;
import dm.dm_lst_node_t;
import dm.dm_lst_t;
import dm.npar.npar_alias_t;
import dm.npar.npar_full_tv_name_t;
import dm.npar.npar_joined_table_t;
import dm.npar.npar_normal_tv_t;
import dm.npar.npar_query_exp_t;
import dm.npar.npar_select_stmt_t;
import dm.parse.YYStack;
import dm.parse.assistant.triable_select_item_t;

import java.util.ArrayList;
import java.util.List;

import plsql.DBObjectType;
import plsql.ParseUtil;

/**
 * 抽象工作状态类，包含具体工作状态类的基本属性和方法定义。
 * @ClassName BaseState
 */
public abstract class BaseState extends ProposalUtil {
    /**
     * Placeholder text for triable select items; addCommaForTriableValue decides whether a comma
     * must follow it in the SQL handed to the parser.
     */
    public static final String TRIABLE_VALUE = "QWEASDZXC";

    /**
     * 获取当前状态的SQL补全候选信息。
     * @param sqlEditor - 模型类，提供记录语句补全的上下文解析内容。
     * @param yystack - yy解析器堆栈，可通过此获取所有需要的语法规则。
     * @return 补全候选列表，通过此集合设置候选值。
     */
    public abstract List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack);

    /**
     * 通过一系列ID组成的数据获取当前状态的SQL补全候选信息。
     * @param sqlEditor
     * @param yystack
     */
    public List<ProposalInfo> getSqlAssistantForId(SqlEditorSub sqlEditor, YYStack yystack, String[] parentArr) {
        // The base class has no id-chain completion and returns null, not an empty list, so
        // callers must check for null.
        return null;
    }

    /**
     * 获取当前状态的SQL补全候选信息。
     * @param sqlEditor - 模型类，提供记录语句补全的上下文解析内容。
     * @param yystack - yy解析器堆栈，可通过此获取所有需要的语法规则。
     * @param fullSql yy解析后的完整sql
     * @param startPartSql 传给yy解析的sql前半部分
     * @param endPartSql 传给yy解析的sql后半部分
     * @return 补全候选列表，通过此集合设置候选值。
     */
    public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack, String fullSql, String startPartSql, String endPartSql) {
        // By default the full, start and end SQL parts are ignored; only subclasses that need the
        // surrounding text override this.
        return getSqlAssistant(sqlEditor, yystack);
    }

    /**
     * 获取当前登录账号的所有模式和对象。
     * @param schema 方案名
     * @return 所有模式和对象
     */
    public List<ProposalInfo> getAllObjects(SqlEditorSub sqlEditor, String schema) {
        return findAllObjects(sqlEditor, schema);
    }


    /**
     * 获取当前登录账号的所有架构和对象。
     *
     * @return 所有架构和对象
     */
    public List<ProposalInfo> getAllObjects(SqlEditorSub sqlEditor) {
        return findAllObjects(sqlEditor, null);
    }


    /**
     * 获取制定DBObject候选
     * @param proposalType
     * @return
     */
    public List<ProposalInfo> getDBObjects(SqlEditorSub sqlEditor, DBObjectType proposalType) {
        return findDBObjects(sqlEditor, proposalType, null);
    }


    /**
     * 获取制定DBObject候选
     * @param proposalType
     * @return
     */
    public List<ProposalInfo> getDBObjects(SqlEditorSub sqlEditor, DBObjectType proposalType, String schema) {
        return findDBObjects(sqlEditor, proposalType, schema);
    }


    /**
     * 获取制定DBObject候选
     * @param lexerKWtype
     * @return 返回对应的补全信息，可递归的层次调用
     */
    public List<ProposalInfo> getDBObjects(SqlEditorSub sqlEditor, int lexerKWtype) {
        List<ProposalInfo> proposalList = new ArrayList<ProposalInfo>();

        // These codes match the ones changeToLexerKWtype returns. For 663 and 788 this method
        // merges the public and schema lists, while getSchemaObjects returns only the schema
        // variant.
        switch (lexerKWtype) {
            case 573:
                proposalList = getDBObjects(sqlEditor, DBObjectType.USER);
                break;
            case 537:
                proposalList = getDBObjects(sqlEditor, DBObjectType.ROLE);
                break;
            case 555:
                proposalList = getDBObjects(sqlEditor, DBObjectType.TABLESPACE);
                break;
            case 544:
                proposalList = getDBObjects(sqlEditor, DBObjectType.SCHEMA);
                break;
            case 663:
                proposalList.addAll(getDBObjects(sqlEditor, DBObjectType.PUBLIC_DBLINK)); // public DBLink
                proposalList.addAll(getDBObjects(sqlEditor, DBObjectType.SCH_DBLINK)); // 方案DBLink
                break;
            case 788:
                proposalList.addAll(getDBObjects(sqlEditor, DBObjectType.PUBLIC_SYNONYM)); // public同义词
                proposalList.addAll(getDBObjects(sqlEditor, DBObjectType.SCH_SYNONYM)); // 方案同义词
                break;
            case 933:
                proposalList = getDBObjects(sqlEditor, DBObjectType.DIRECTORY);
                break;
            // 以下都是方案内容的补全
            default:
                // Any other code is treated as a schema object type with no schema filter; a code
                // unknown there too yields an empty list.
                proposalList = getSchemaObjects(sqlEditor, null, lexerKWtype);
                break;
        }

        return proposalList;
    }
    /**
     * 返回键字中类型对应的补全信息。
     * @param dbObjTypeName
     * @return 键字对应的补全信息，可递归调用其他信息。
     */
    public List<ProposalInfo> getDBObjects(SqlEditorSub sqlEditor, String dbObjTypeName) {
        int lexerKWtype = changeToLexerKWtype(dbObjTypeName);
        // -1 means the name is not a single lexer keyword, so the multi-word names below are
        // tried. "dictionary" maps to 806, which neither switch handles, so it ends in an empty
        // list.
        if (lexerKWtype != -1)
            return getDBObjects(sqlEditor, lexerKWtype);

        // 以下对应的都是DBObjectType
        if (StringUtil.equalsIgnoreCase("huge tablespace", dbObjTypeName)) {
            return getDBObjects(sqlEditor, DBObjectType.HUGE_TABLESPACE);
        } else if (StringUtil.equalsIgnoreCase("public synonym", dbObjTypeName)) {
            return getDBObjects(sqlEditor, DBObjectType.PUBLIC_SYNONYM);
        } else if (StringUtil.equalsIgnoreCase("public link", dbObjTypeName)) {
            return getDBObjects(sqlEditor, DBObjectType.PUBLIC_DBLINK);
        } else if (StringUtil.equalsIgnoreCase("context index", dbObjTypeName)) {
            return getDBObjects(sqlEditor, DBObjectType.CONTEXT_INDEX);
        }

        return new ArrayList<ProposalInfo>();
    }

    /**
     * Only schema-scoped types are listed here; user, role, tablespace and directory codes fall to
     * the default and give an empty list.
     */
    public List<ProposalInfo> getSchemaObjects(SqlEditorSub sqlEditor, String schemas, int lexerKWtype) {
        // 以下对应的都是DBObjectType
        switch (lexerKWtype) {
            case 370:
                return getDBObjects(sqlEditor, DBObjectType.DOMAIN, schemas); // 域
            case 405:
                return getDBObjects(sqlEditor, DBObjectType.FUNCTION, schemas); // 函数
            case 427:
                return getDBObjects(sqlEditor, DBObjectType.INDEX, schemas); // 索引
            case 463:
                return getDBObjects(sqlEditor, DBObjectType.MATERIALIZED_VIEW, schemas); // 物化视图
            case 517:
                return getDBObjects(sqlEditor, DBObjectType.PROCEDURE, schemas); // 过程
            case 554:
                return getDBObjects(sqlEditor, DBObjectType.TABLE, schemas);
            case 560:
                return getDBObjects(sqlEditor, DBObjectType.TRIGGER, schemas); //触发器
            case 579:
                return getDBObjects(sqlEditor, DBObjectType.VIEW, schemas); //视图
            case 636:
                return getDBObjects(sqlEditor, DBObjectType.SEQUENCE, schemas); //序列
            case 663:
                return getDBObjects(sqlEditor, DBObjectType.SCH_DBLINK, schemas);
            case 723:
            case 724:
                return getDBObjects(sqlEditor, DBObjectType.PACKAGE, schemas); // 包
            case 788:
                return getDBObjects(sqlEditor, DBObjectType.SCH_SYNONYM, schemas); //同义词
            case 784:
            case 787:
                return getDBObjects(sqlEditor, DBObjectType.TYPE, schemas);
            case 1059:
            case 1060:
                return getDBObjects(sqlEditor, DBObjectType.CLASS, schemas); // 类
            case 805:
                return getDBObjects(sqlEditor, DBObjectType.CONTEXT, schemas);
            default:
                return new ArrayList<ProposalInfo>();
        }
    }

    /**
     * 返回schemas方案里的键字中类型对应的补全信息。
     * @param dbObjTypeName
     * @param schemas
     * @return 键字对应的补全信息，可递归调用其他信息。
     */
    public List<ProposalInfo> getSchemaObjects(SqlEditorSub sqlEditor, String schemas, String dbObjTypeName) {
        int lexerKWtype = changeToLexerKWtype(dbObjTypeName);
        if (lexerKWtype != -1)
            return getSchemaObjects(sqlEditor, schemas, lexerKWtype);

        // 以下对应的都是DBObjectType
        if (StringUtil.equalsIgnoreCase("context index", dbObjTypeName)) {
            return getDBObjects(sqlEditor, DBObjectType.CONTEXT_INDEX, schemas);
        } else if (StringUtil.equalsIgnoreCase("materialized view", dbObjTypeName)) {
            return getDBObjects(sqlEditor, DBObjectType.MATERIALIZED_VIEW, schemas);
        }

        return new ArrayList<ProposalInfo>();
    }

    /**
     * 获取指定表对应的字段信息。
     * @param schema - 表所在的方案名。
     * @param tableName - 表名。
     * @return 表对应的字段信息。
     */
    public List<ProposalInfo> getColumns(SqlEditorSub sqlEditor, String schema, String tableName) {
        return findColumns(sqlEditor, schema, tableName, "");
    }

    public List<ProposalInfo> getColumns(SqlEditorSub sqlEditor, String schema, String tableName, String alias) {
        return findColumns(sqlEditor, schema, tableName, alias);
    }

    public List<ProposalInfo> getColumnsFromSubQuery(SqlEditorSub sqlEditor, String subQuery, String subQueryAlias) {
        return findColumnsFromSubQuery(sqlEditor, subQuery, subQueryAlias);
    }

    /**
     * 获取可用的函数、包等。
     * @param parentArr 用于判断首个父选项的候选。
     * @return 函数或包等
     */
    public List<ProposalInfo> getFunctions(SqlEditorSub sqlEditor, String[] parentArr) {
        List<ProposalInfo> totalList = new ArrayList<ProposalInfo>();
        // With one parent part, the part is used both as a schema (its packages and functions) and
        // as a package name with no schema (that package's functions), because either reading is
        // possible. With two parts it is schema plus package.
        if (parentArr != null && parentArr.length == 1) {
            // 获取方案内的包、函数和指定包中的函数。
            appendList(totalList, getDBObjects(sqlEditor, DBObjectType.PACKAGE, parentArr[0]));
            appendList(totalList, getDBObjects(sqlEditor, DBObjectType.FUNCTION, parentArr[0]));
            appendList(totalList, getPackageObjects(sqlEditor, DBObjectType.FUNCTION, null, parentArr[0]));
        }
        else if (parentArr != null && parentArr.length == 2) {
            // 获取指定包中的函数名
            appendList(totalList, getPackageObjects(sqlEditor, DBObjectType.FUNCTION, parentArr[0], parentArr[1]));
        }
        else {
            // System functions are offered only when no qualifier was typed.
            appendList(totalList, findSystemFunctions()); // 系统函数
            appendList(totalList, getDBObjects(sqlEditor, DBObjectType.PACKAGE)); // 库内包
            appendList(totalList, getDBObjects(sqlEditor, DBObjectType.FUNCTION)); // 库内函数
        }

        return totalList;
    }

    /**
     * 获取存储过程
     */
    public List<ProposalInfo> getProcedures(SqlEditorSub sqlEditor, String[] parentArr) {
        List<ProposalInfo> totalList = new ArrayList<ProposalInfo>();
        // Same parent rules as getFunctions, except that no system list is added when the name is
        // unqualified.
        if (parentArr != null && parentArr.length == 2) {
            // 获取指定包中的存储过程
            appendList(totalList, getPackageObjects(sqlEditor, DBObjectType.PROCEDURE, parentArr[0], parentArr[1]));
        }
        else if (parentArr != null && parentArr.length == 1) {
            // 获取方案内的包、存储过程和指定包中的存储过程
            appendList(totalList, getDBObjects(sqlEditor, DBObjectType.PACKAGE, parentArr[0]));
            appendList(totalList, getDBObjects(sqlEditor, DBObjectType.PROCEDURE, parentArr[0]));
            appendList(totalList, getPackageObjects(sqlEditor, DBObjectType.PROCEDURE, null, parentArr[0]));
        }
        else {
            appendList(totalList, getDBObjects(sqlEditor, DBObjectType.PACKAGE)); // 库内包
            appendList(totalList, getDBObjects(sqlEditor, DBObjectType.PROCEDURE)); // 库内存储过程
        }
        return totalList;
    }

    /**
     * 获取指定包下的对象，尤其是存储过程和函数
     * @param type
     * @param schema
     * @param pkg
     * @return
     */
    public List<ProposalInfo> getPackageObjects(SqlEditorSub sqlEditor, DBObjectType type, String schema, String pkg) {
        return findPackageObjects(sqlEditor, type, schema, pkg);
    }

    /**
     * Returns -1 for any name not listed, including null. Matching ignores case, so "Table" and
     * "TABLE" both give 554.
     */
    private int changeToLexerKWtype(String dbObjTypeName) {
        if (StringUtil.equalsIgnoreCase("user", dbObjTypeName)) {
            return 573;
        } else if (StringUtil.equalsIgnoreCase("role", dbObjTypeName)) {
            return 537;
        } else if (StringUtil.equalsIgnoreCase("tablespace", dbObjTypeName)) {
            return 555;
        } else if (StringUtil.equalsIgnoreCase("schema", dbObjTypeName)) {
            return 544;
        } else if (StringUtil.equalsIgnoreCase("dictionary", dbObjTypeName)) {
            return 806;
        } else if (StringUtil.equalsIgnoreCase("link", dbObjTypeName)) {
            return 663;
        } else if (StringUtil.equalsIgnoreCase("context", dbObjTypeName)) {
            return 805;
        } else if (StringUtil.equalsIgnoreCase("directory", dbObjTypeName)) {
            return 933;
        } else if (StringUtil.equalsIgnoreCase("table", dbObjTypeName)) {
            return 554;
        } else if (StringUtil.equalsIgnoreCase("index", dbObjTypeName)) {
            return 427;
        } else if (StringUtil.equalsIgnoreCase("view", dbObjTypeName)) {
            return 579;
        } else if (StringUtil.equalsIgnoreCase("MATERIALIZED VIEW", dbObjTypeName)) {
            return 463;
        } else if (StringUtil.equalsIgnoreCase("procedure", dbObjTypeName)) {
            return 517;
        } else if (StringUtil.equalsIgnoreCase("function", dbObjTypeName)) {
            return 405;
        } else if (StringUtil.equalsIgnoreCase("package", dbObjTypeName)) {
            return 723;
        } else if (StringUtil.equalsIgnoreCase("package body", dbObjTypeName)) {
            return 724;
        } else if (StringUtil.equalsIgnoreCase("class", dbObjTypeName)) {
            return 1059;
        } else if (StringUtil.equalsIgnoreCase("class body", dbObjTypeName)) {
            return 1060;
        } else if (StringUtil.equalsIgnoreCase("synonym", dbObjTypeName)) {
            return 788;
        } else if (StringUtil.equalsIgnoreCase("type", dbObjTypeName)) {
            return 784;
        } else if (StringUtil.equalsIgnoreCase("type body", dbObjTypeName)) {
            return 787;
        } else if (StringUtil.equalsIgnoreCase("domain", dbObjTypeName)) {
            return 370;
        } else if (StringUtil.equalsIgnoreCase("trigger", dbObjTypeName)) {
            return 560;
        } else if (StringUtil.equalsIgnoreCase("sequence", dbObjTypeName)) {
            return 636;
        }
        return -1;
    }

    /**
     * 根据表名和表别名获取补全信息
     * @param tableName
     * @param tableAliasName
     * @param schemaName
     * @return List<ProposalInfo>
     */
    protected List<ProposalInfo> getProposalInfoForTable(String tableName, String tableAliasName, String schemaName) {
        // The alias entry is added before the table entry, so it is listed first. The alias entry
        // carries the schema name as its parent.
        List<ProposalInfo> list = new ArrayList<ProposalInfo>();
        // 添加别名
        if (StringUtil.isNotEmpty(tableAliasName)) {
            ProposalInfo proposalInfo = new ProposalInfo(tableAliasName, DBObjectType.ALIAS);
            proposalInfo.setParentName(schemaName);
            list.add(proposalInfo);
        }

        if (StringUtil.isNotEmpty(tableName)) {
            ProposalInfo proposalInfo = new ProposalInfo(tableName, DBObjectType.TABLE);
            proposalInfo.setName(tableName);
            proposalInfo.setParentName(schemaName);
            list.add(proposalInfo);
        }
        return list;
    }

    /**
     * 通过npar_normal_tv_t对象获取候选
     * @param sqlEditor
     * @param nparTvObj
     * @param addTable  是否补全表的候选（用于字段）
     * @return
     */
    protected List<ProposalInfo> getProposalInfoList(SqlEditorSub sqlEditor, NparTvObj nparTvObj, boolean addTable) {
        return getProposalInfoList(sqlEditor, nparTvObj, addTable, "");
    }

    /**
     * for . 字段
     * @param sqlEditor
     * @param nparTvObj
     * @param addTable
     * @param tvName
     * @return
     */
    protected List<ProposalInfo> getProposalInfoList(SqlEditorSub sqlEditor, NparTvObj nparTvObj, boolean addTable, String tvName) {
        List<ProposalInfo> totalList=new ArrayList<ProposalInfo>();
        String[] nameArr;
        // A leading double quote means the typed name is quoted. It is then also compared in
        // quoted form through equalsWithDoubleQuote.
        boolean isUseDoubleQuote = StringUtil.isNotEmpty(tvName) && tvName.charAt(0) == '"';//查找使用双引号
        // Type 1 is a single table or derived table, type 2 a joined table, and type 5 an update
        // or insert target. Any other type yields an empty list.
        if (nparTvObj.getType() == 1) {
            npar_normal_tv_t normalTv = (npar_normal_tv_t)nparTvObj.getTvObj();
            if (normalTv.alias_name != null) {
                String alias = normalTv.alias_name.toString();
                // An empty tvName matches every table, so all columns are offered. Otherwise only
                // the alias is compared, not the table name.
                if (StringUtil.isEmpty(tvName) || alias.equalsIgnoreCase(tvName) || equalsWithDoubleQuote(isUseDoubleQuote, alias, tvName)) {
                    if (normalTv.full_tv_name != null) {
                        nameArr = ParseUtil.extractFullName(normalTv.full_tv_name.qualified_name);
                        appendList(totalList, getColumns(sqlEditor, nameArr[0], nameArr[1], alias));
                        if (addTable) {
                            appendList(totalList, getProposalInfoForTable(nameArr[1], alias, nameArr[0]));
                        }
                    } else {
                        // An aliased source with no table name is a derived table, so its columns
                        // come from the subquery text.
                        appendList(totalList, getColumnsFromSubQuery(sqlEditor, normalTv.derived_table.toString(), alias));
                        if (addTable) {
                            appendList(totalList, getProposalInfoForTable("", alias, ""));
                        }
                    }
                }
            } else if (normalTv.full_tv_name != null) {
                nameArr = ParseUtil.extractFullName(normalTv.full_tv_name.qualified_name);
                // With no alias, only the last part of the qualified name is compared with tvName,
                // not the schema.
                if (StringUtil.isEmpty(tvName) || StringUtil.equalsIgnoreCase(nameArr[1], tvName) || equalsWithDoubleQuote(isUseDoubleQuote, nameArr[1], tvName)) {
                    appendList(totalList, getColumns(sqlEditor, nameArr[0], nameArr[1], ""));
                    if (addTable) {
                        appendList(totalList, getProposalInfoForTable(nameArr[1], "", nameArr[0]));
                    }
                }
            }
        } else if (nparTvObj.getType() == 2) {
            Object tmpTv = nparTvObj.getTvObj();
            List<npar_normal_tv_t> list = new ArrayList<npar_normal_tv_t>();
            // Flattens the join chain. Each level adds from_tv2 and normal_tv, then moves down
            // into from_tv. The innermost plain table is added last, so the list runs from outer
            // joins to inner. from_tv2 data is assumed to be a plain table.
            while (tmpTv instanceof npar_joined_table_t) {
                npar_joined_table_t joinedTable = (npar_joined_table_t)tmpTv;
                if (joinedTable.from_tv2 != null) {
                    list.add((npar_normal_tv_t)joinedTable.from_tv2.data);
                }
                if (joinedTable.normal_tv != null) {
                    list.add(joinedTable.normal_tv);
                }
                tmpTv = joinedTable.from_tv != null ? joinedTable.from_tv.data : null;
            }
            // The chain ends on a plain table or on null; only a plain table is added.
            if (tmpTv instanceof npar_normal_tv_t) {
                list.add((npar_normal_tv_t)tmpTv);
            }

            for (int i = 0; i < list.size(); i ++) {
                npar_normal_tv_t normalTv = list.get(i);
                if (normalTv.alias_name != null) {
                    String name = normalTv.alias_name.toString();
                    if (StringUtil.isEmpty(tvName) || name.equalsIgnoreCase(tvName) || equalsWithDoubleQuote(isUseDoubleQuote, name, tvName)) {
                        if (normalTv.full_tv_name != null) {
                            nameArr = ParseUtil.extractFullName(normalTv.full_tv_name.qualified_name);
                            appendList(totalList, getColumns(sqlEditor, nameArr[0], nameArr[1], name));
                            if (addTable) {
                                appendList(totalList, getProposalInfoForTable(nameArr[1], name, nameArr[0]));
                            }
                        } else {
                            appendList(totalList, getColumnsFromSubQuery(sqlEditor, normalTv.derived_table.toString(), name));
                            if (addTable) {
                                appendList(totalList, getProposalInfoForTable("", name, ""));
                            }
                        }
                    }
                } else if (normalTv.full_tv_name != null) {
                    // The last node of the qualified name holds the bare table name, so "s.t" is
                    // matched by typing "t".
                    if (StringUtil.isEmpty(tvName) || normalTv.full_tv_name.qualified_name.end.data.toString().equalsIgnoreCase(tvName)
                            || equalsWithDoubleQuote(isUseDoubleQuote, normalTv.full_tv_name.qualified_name.end.data.toString(), tvName) ) {
                        nameArr = ParseUtil.extractFullName(normalTv.full_tv_name.qualified_name);
                        // Uses the overload with an empty alias, the same as the type 1 path.
                        appendList(totalList, getColumns(sqlEditor, nameArr[0], nameArr[1]));
                        if (addTable) {
                            appendList(totalList, getProposalInfoForTable(nameArr[1], "", nameArr[0]));
                        }
                    }
                }
            }
        } else if (nparTvObj.getType() == 5) {
//			update,insert
            UpdateOrInsertTvObj insertTvObj = (UpdateOrInsertTvObj)nparTvObj.getTvObj();
            if (insertTvObj.getAliasObj() != null) {
                String name = insertTvObj.getAliasObj().toString();
                // Unlike equalsWithDoubleQuote, the normalized name is compared directly with
                // tvName, without quotes added around it.
                if (StringUtil.isEmpty(tvName) || name.equalsIgnoreCase(tvName) ||
                        (isUseDoubleQuote &&SQLUtil.processDoubleQuoteOfName(name).equalsIgnoreCase(tvName))) {
                    if (insertTvObj.getTvNameObj() != null) {
                        String[] fullTvNameArr = ParseUtil.extractFullName(insertTvObj.getTvNameObj().qualified_name);
                        appendList(totalList, getColumns(sqlEditor, fullTvNameArr[0], fullTvNameArr[1], name));
                        if (addTable) {
                            appendList(totalList, getProposalInfoForTable(fullTvNameArr[1], name, fullTvNameArr[0]));
                        }
                    } else {
                        appendList(totalList, getColumnsFromSubQuery(sqlEditor, insertTvObj.getSubQuery().toString(), name));
                        if (addTable) {
                            appendList(totalList, getProposalInfoForTable("", name, ""));
                        }
                    }
                }
            } else if (insertTvObj.getTvNameObj() != null) {
                if (StringUtil.isEmpty(tvName) || insertTvObj.getTvNameObj().qualified_name.end.data.toString().equalsIgnoreCase(tvName)
                    || (isUseDoubleQuote &&
                        SQLUtil.processDoubleQuoteOfName(insertTvObj.getTvNameObj().qualified_name.end.data.toString()).equalsIgnoreCase(tvName))){
                    String[] fullTvNameArr = ParseUtil.extractFullName(insertTvObj.getTvNameObj().qualified_name);
                    appendList(totalList, getColumns(sqlEditor, fullTvNameArr[0], fullTvNameArr[1]));
                    if (addTable) {
                        appendList(totalList, getProposalInfoForTable(fullTvNameArr[1], "", fullTvNameArr[0]));
                    }
                }
            } else {
                // With neither alias nor table name, the target is a subquery, and its columns are
                // offered with no alias.
                appendList(totalList, getColumnsFromSubQuery(sqlEditor, insertTvObj.getSubQuery().toString(), ""));
            }
        }
        return totalList;
    }


    /**
     * 通过dm_lst_t对象获取候选
     * @param sqlEditor
     * @param fromTvListObj
     * @return
     */
    protected List<ProposalInfo> getProposalInfoFromFromClause(SqlEditorSub sqlEditor,dm_lst_t fromTvListObj){
        List<ProposalInfo> totalList=new ArrayList<ProposalInfo>();

        List<NparTvObj> nparTvObjTvList = new ArrayList<NparTvObj>();
        // Each from-list entry contributes both its columns and its table and alias entries,
        // because addTable is true.
        nparTvObjTvList.addAll(getFromTvList(fromTvListObj));

        for (int i = 0 ;i < nparTvObjTvList.size();i++) {
            totalList.addAll(getProposalInfoList(sqlEditor,nparTvObjTvList.get(i), true));
        }
        return totalList;
    }

    protected int getState(String bisonRuleConstant) {
        List<Integer> stateList = BisonUtil.getStateFromFullSymbolStr(bisonRuleConstant);
        if (stateList == null || stateList.size() == 0) {
            // Integer.MIN_VALUE is the "no state" sentinel when the rule string maps to no parser
            // state.
            return Integer.MIN_VALUE;
        }
        // 不校验其他状态，直接将第一个状态返回
        return stateList.get(0).intValue();
    }

    public boolean stateEquals(int state, String bisonRuleConstant) {
        List<Integer> stateList = BisonUtil.getStateFromFullSymbolStr(bisonRuleConstant);
        if (stateList == null || stateList.size() == 0) {
            return false;
        }

        for (Integer temp : stateList) {
            if (temp.intValue() == state) {
                return true;
            }
        }
        return false;
    }

    public boolean stateContains(YYStack yystack, String bisonRuleConstant) {
        // Checks entries 0 to height-1. getRealYYStack copies height+1 entries, so the two differ
        // by one slot.
        for (int i = 0; i < yystack.height; i ++) {
            if (stateEquals(yystack.stateAt(i), bisonRuleConstant)) {
                return true;
            }
        }
        return false;
    }

    protected RealYYStack getRealYYStack(YYStack yystack) {
        RealYYStack realYYStack = new RealYYStack();
        // Holds height+1 entries. Example: height 3 gives size 4, and stateAt(0) lands at index 3,
        // so the order is reversed.
        realYYStack.setSize(yystack.height + 1);
        int[] stateStack = new int[realYYStack.getSize()];
        for (int i = 0; i < realYYStack.getSize(); i ++) {
            stateStack[realYYStack.getSize() - 1 - i] = yystack.stateAt(i);
        }
        realYYStack.setStateStack(stateStack);

        Object[] valueStack = new Object[realYYStack.getSize()];
        for (int i = 0; i < realYYStack.getSize(); i ++) {
            valueStack[realYYStack.getSize() - 1 - i] = yystack.valueAt(i);
        }
        realYYStack.setValueStack(valueStack);

        return realYYStack;
    }

    protected int findNotNullValueIndex(YYStack yystack, int startIndex) {
        Object value = null;
        // Scans up to and including height. Returns -1 if every value is null, or if startIndex is
        // already past height.
        for (; startIndex <= yystack.height; startIndex ++) {
            value = yystack.valueAt(startIndex);
            if (value != null) {
                break;
            }
        }
        if (value == null) {
            return -1;
        } else {
            return startIndex;
        }
    }

    protected List<NparTvObj> getFromTvList(dm_lst_t fromTvList) {
        List<NparTvObj> tvList = new ArrayList<NparTvObj>();
        // fromTvList must not be null. Every node is wrapped as it is, in list order, with no type
        // filtering.
        dm_lst_node_t dm_lst_node = fromTvList.start;
        while (dm_lst_node != null) {
            NparTvObj nparTvObj = new NparTvObj(dm_lst_node.data);
            tvList.add(nparTvObj);
            dm_lst_node = dm_lst_node.next;
        }
        return tvList;
    }

    protected List<npar_normal_tv_t> getJoinConditionTvList(RealYYStack realYYStack, int index) {
        List<npar_normal_tv_t> tvList = new ArrayList<npar_normal_tv_t>();
        Object tmpObj = null;
        // Walks down from index and keeps at most two plain tables, nearest first. Nulls, strings
        // and other values are skipped.
        for (int i = index; i >= 0; i --) {
            tmpObj = realYYStack.getValueStack()[i];
            if (tmpObj == null || tmpObj instanceof String) {
            } else if (tmpObj instanceof dm_lst_node_t) {
                if (((dm_lst_node_t) tmpObj).data instanceof npar_normal_tv_t) {
                    tvList.add((npar_normal_tv_t) ((dm_lst_node_t) tmpObj).data);
                    if (tvList.size() == 2) {
                        break;
                    }
                }
            }
        }
        return tvList;
    }

    protected UpdateOrInsertTvObj getUpdateOrInsertTvObj(RealYYStack realYYStack, int index) {
        UpdateOrInsertTvObj updateOrInsertTvObj = new UpdateOrInsertTvObj();

        // The table or subquery is read at index-1 and the alias at index, so index must be at
        // least 1 and inside the value stack.
        Object tmpObj = realYYStack.getValueStack()[index - 1];
        if (tmpObj instanceof npar_full_tv_name_t) {
            updateOrInsertTvObj.setTvNameObj((npar_full_tv_name_t) tmpObj);
        } else if (tmpObj instanceof npar_select_stmt_t) {
            updateOrInsertTvObj.setSubQuery((npar_select_stmt_t)tmpObj);
        } else if (tmpObj instanceof dm_lst_t) {
            // A list value can supply both table and alias. A later alias at index replaces one
            // taken from this list.
            initUpdateOrInsertTvObj((dm_lst_t)tmpObj, updateOrInsertTvObj);
        }

        if (realYYStack.getValueStack()[index] instanceof npar_alias_t) {
            updateOrInsertTvObj.setAliasObj((npar_alias_t)realYYStack.getValueStack()[index]);
        } else if (realYYStack.getValueStack()[index] instanceof dm_lst_t) {
            dm_lst_t lst_t = (dm_lst_t)realYYStack.getValueStack()[index];
            initUpdateOrInsertTvObj(lst_t, updateOrInsertTvObj);
        }
        return updateOrInsertTvObj;
    }

    private void initUpdateOrInsertTvObj(dm_lst_t lst_t, UpdateOrInsertTvObj updateOrInsertTvObj) {
        // Only the first list element is used. A plain string alias is turned into an npar_alias_t
        // with type 0 so callers get a single alias type.
        if (lst_t.size() > 0) {
            dm_lst_node_t node = lst_t.get(0);
            if (node.data instanceof npar_normal_tv_t) {
                if (node.data != null && ((npar_normal_tv_t)node.data).full_tv_name != null) {
                    updateOrInsertTvObj.setTvNameObj(((npar_normal_tv_t)node.data).full_tv_name);
                    Object aliasNameObj = ((npar_normal_tv_t)node.data).alias_name;
                    if (aliasNameObj instanceof npar_alias_t) {
                        updateOrInsertTvObj.setAliasObj((npar_alias_t)aliasNameObj);
                    } else if (aliasNameObj instanceof String) {
                        npar_alias_t alias = new npar_alias_t();
                        alias.type = 0;
                        alias.par_LT_IDENTIFIER = aliasNameObj.toString();
                        updateOrInsertTvObj.setAliasObj(alias);
                    }
                }
            }
        }
    }

    /**
     * 获取实时栈数据中的下一个非终结符信息
     * @param realYYStack
     * @return
     */
    protected ReqDataInfo getReqDataNextNonTerminalSymbol(RealYYStack realYYStack) {
        ReqDataInfo info = null;
        // Scans from the last index down to 0 and returns the first state whose rule has a wanted
        // nonterminal just after the dot. It returns null when none is found.
        for (int i = realYYStack.getSize() - 1; i >= 0; i --) {
            int nextNonTerminalSymbolState = realYYStack.getStateStack()[i];
            try {
                // An error on one state, such as a missing map entry, is printed and the scan goes
                // on with the next state.
                BisonState bisonState = BisonUtil.getBisonStateMap().get(nextNonTerminalSymbolState);
                for (int j = 0; j < bisonState.getRuleList().size(); j ++) {
                    BisonRule bisonRule = bisonState.getRuleList().get(j);
                    for (int m = 0; m < bisonRule.getFullSymbolStrList().size(); m ++) {
                        String fullSymbolStr = bisonRule.getFullSymbolStrList().get(m);
                        List<String> allSymbolList = bisonRule.getAllSymbolMap().get(fullSymbolStr);
                        int index = bisonRule.getCurSymbolIndexMap().get(fullSymbolStr);
                        // Requires a symbol after the current position; a rule with the dot at its
                        // end is skipped.
                        if (index < allSymbolList.size() - 1) {
                            String nextNonTerminal = allSymbolList.get(index + 1);
                            if (nextNonTerminal.equals("search_condition") || nextNonTerminal.equals("join_condition")
                                    || nextNonTerminal.equals("select_clause") || nextNonTerminal.equals("sel_clause_app") || nextNonTerminal.equals("group_null")
                                    || nextNonTerminal.equals("order_by") || nextNonTerminal.equals("select_item_list") || nextNonTerminal.equals("insert_tail") || nextNonTerminal.equals("full_column_list")
                                    || nextNonTerminal.equals("from_tv_list") || nextNonTerminal.equals("from_tv")
                                    || nextNonTerminal.equals("update_stmt_body") || nextNonTerminal.equals("raw_call_proc_stmt")
                                    || nextNonTerminal.equals("drop_stmt_body_1")

                                    || nextNonTerminal.equals("full_fun_name")
                                    || nextNonTerminal.equals("full_index_name")
                                    || nextNonTerminal.equals("full_obj_name")
                                    || nextNonTerminal.equals("full_proc_name")
                                    || nextNonTerminal.equals("full_synonym_name")
                                    || nextNonTerminal.equals("full_table_name")
                                    || nextNonTerminal.equals("full_trigger_name")
                                    || nextNonTerminal.equals("full_tv_name")
                                    || nextNonTerminal.equals("full_view_name")
                            ) {
                                info = new ReqDataInfo();
                                info.setNonTerminalSymbol(nextNonTerminal);
                                info.setState(nextNonTerminalSymbolState);
                                info.setStateIndex(i);
                                return info;
                            } else if (fullSymbolStr.equals("merge_hint KW_INTO full_tv_name alias_option KW_USING from_tv KW_ON . bool_exp merge_into_sub_clause")) {
                                info = new ReqDataInfo();
                                info.setNonTerminalSymbol("merge_into_on_bool_exp");
                                info.setState(nextNonTerminalSymbolState);
                                info.setStateIndex(i);
                                return info;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    protected void addDmLstT(List<Object> dmLstTList, Object obj) {
        if (obj instanceof dm_lst_t) {
            dmLstTList.add(obj);
        } else if (obj instanceof dm_lst_node_t) {
            dm_lst_t lst = new dm_lst_t();
            // A single node is wrapped in a new one-element list, so the target list holds only
            // dm_lst_t values. Other objects are logged and dropped.
            lst.addFirst(((dm_lst_node_t)obj).data, false);
            dmLstTList.add(lst);
        } else {
            System.err.println(obj + " is error");
        }
    }


    /**
     * 查询triable_select_item.select_item引用的子句
     * 直到最顶层的子句为止。
     * @param triable_select_item
     * @return
     */
    protected Object getFromTvListForTriableSelectItem(triable_select_item_t triable_select_item,
                                                       List<Object> fromTvListObjList) {
        Object subObj = null; // 子对象
        Object parentObj = null;
        if (triable_select_item == null || triable_select_item.select_item == null) {
            return subObj;
        }
        parentObj = subObj = triable_select_item.select_item;
        // Climbs the parent links from the select item and collects each query's from clause,
        // innermost first. It returns the topmost object reached, or the first object that is
        // neither OMG nor a list type.
        while (parentObj != null) {
            subObj = parentObj; // 上一级对象

            if (subObj instanceof OMG) {
                if (subObj instanceof npar_query_exp_t) {
                    npar_query_exp_t query_exp_t = (npar_query_exp_t)subObj;
                    if (query_exp_t.from_clause_null != null) {
                        fromTvListObjList.add(query_exp_t.from_clause_null);
                    }
                }

                parentObj = ((OMG) subObj).getParentObj();
            } else if (subObj instanceof dm_lst_t) {
                parentObj = ((dm_lst_t) subObj).getParentObj();
            } else if (subObj instanceof dm_lst_node_t) {
                parentObj = ((dm_lst_node_t) subObj).getParentObj();
            } else {
                return subObj;
            }
        }
        return subObj;
    }

    /**
     * @param isUseDoubleQuote 使用了双引号
     * @param match 要匹配的
     * @param tvName tvname
     * @return 是否相同
     */
    private boolean equalsWithDoubleQuote(boolean isUseDoubleQuote, String match, String tvName) {
        if (isUseDoubleQuote) {
            // The normalized name is wrapped in quotes and compared ignoring case. For example, if
            // match normalizes to ABC and tvName is "abc" with quotes, the result is true.
            return new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(match)).append("\"").toString()
                    .equalsIgnoreCase(tvName);
        }
        return false;
    }


    /**
     * Returns true when a comma should follow the placeholder. It returns false for empty trailing
     * text, for text starting with ")" or ",", and when the first word is "from". A bare "from"
     * with no following space still returns true.
     */
    protected boolean addCommaForTriableValue(String endPartSql) {
        endPartSql = StringUtil.trimToEmpty(endPartSql);
        if (StringUtil.isEmpty(endPartSql)) return false; // 结尾无内容时不再添加
        if (endPartSql.charAt(0) == ')' || endPartSql.charAt(0) == ',') {
            return false;
        }

        int index = endPartSql.indexOf(' ');
        if (index != -1) {
            String tmpStr = StringUtil.trimToEmpty(endPartSql.substring(0, index));
            if (tmpStr.equalsIgnoreCase("from")) {
                return false;
            }
        }

        return true;
    }


}
