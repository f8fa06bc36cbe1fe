/*
 * Builds SQL over the SYSOBJECTS catalog to list the database links the current session user may
 * see, and builds and runs DDL to create, drop and probe links. getDbLinks puts together a query
 * that unions public links (TYPE$ 'GDBLINK') with schema-owned links (SUBTYPE$ 'DBLINK'). Both
 * branches are filtered by privilege fragments from the inherited helpers and by optional name or
 * schema predicates. An anonymous ResultSetProcessor maps each row into a DBLink. The count
 * method, the no-argument overload and createDbLink's reread of the new link all go through that
 * one query.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDBLinkDao;
import com.norrolix.manager.model.DBLink;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** 数据库链数据库访问接口实现类
 * 
 */
@Service
public class DBLinkDao extends ToolJdbcDao implements IDBLinkDao
{
    
    /** {@inheritDoc} */
    @Override
    public List<DBLink> getDbLinks()
    {
        // No filters, linkType 0 so both public and user links, no paging, and a null order
        // object, so rows come back sorted by name ascending.
        return getDbLinks(null, false, false, null, false, false, 0, 0, 0, null);
    }
    
    /** {@inheritDoc} */
    @Override
    public List<DBLink> getDbLinks(String schSymbol, boolean schName, boolean schLike, String symbol, boolean name,
            boolean like, int linkType, long pageSize, long pageNum, OrderByObject obj)
    {
        // Columns are read by position: 1 id, 2 name, 3 schema id, 4 schema name, 5 login name, 6
        // connect string, 7 creation date, 8 type code. This order must match the select lists of
        // both union branches built below.
        ResultSetProcessor<List<DBLink>> rsp = new ResultSetProcessor<List<DBLink>>()
        {
            
            /** {@inheritDoc} */
            @Override
            public List<DBLink> process(ResultSet rs) throws SQLException
            {
                List<DBLink> dbLinkList = new ArrayList<DBLink>();
                while (rs.next())
                {
                    DBLink dbLink = new DBLink();
                    dbLink.setId(StringUtil.trimToEmpty(rs.getString(1)));
                    dbLink.setName(StringUtil.trimToEmpty(rs.getString(2)));
                    // A schema id of 0 marks a public link and leaves schema null. getLong returns
                    // 0 for SQL NULL, so a null SCHID is treated as public too.
                    if (rs.getLong(3) == 0)
                    {
                        dbLink.setPub(true);
                        dbLink.setSchema(null);
                    }
                    else
                    {
                        dbLink.setPub(false);
                        Schema schema = new Schema();
                        // Unlike the other string columns, the schema id and name are stored
                        // untrimmed.
                        schema.setId(rs.getString(3));
                        schema.setName(rs.getString(4));
                        dbLink.setSchema(schema);
                    }
                    dbLink.setUserName(StringUtil.trimToEmpty(rs.getString(5)));
                    dbLink.setConnStr(StringUtil.trimToEmpty(rs.getString(6)));
                    dbLink.setCreateDate(StringUtil.trimToEmpty(rs.getString(7)));
                    // The type code comes from the INFO1 column. A code outside 0 to 4 leaves
                    // dbType unset, and getInt returns 0 for SQL NULL, which maps to the first
                    // name.
                    int dbType = rs.getInt(8);
                    switch (dbType)
                    {
                        case 0:
                            dbLink.setDbType("NORROLIX");
                            break;
                        case 1:
                            dbLink.setDbType("ORACLE");
                            break;
                        case 2:
                            dbLink.setDbType("ODBC");
                            break;
                        case 3:
                            dbLink.setDbType("GATEWAY");
                            break;
                        case 4:
                            dbLink.setDbType("DPI");
                            break;
                        default:
                            break;
                    }
                    dbLinkList.add(dbLink);
                }
                return dbLinkList;
            }
        };
        // The session user name is concatenated into string literals in the public branch, so its
        // single quotes are processed by SQLUtil first.
        String userName = SQLUtil.processSingleQuoteOfName(SessionContext.currentSession().getUserName());
        StringBuilder sql = new StringBuilder();
        // The optimizer hint is placed directly after "select", before any paging clause.
        String hint = "/*+ ORDER(LINK_OBJ_INNER, SCH_OBJ_INNER, USER_OBJ_INNER)*/";
        sql.append(new StringBuilder("select ").append(hint).toString());
        // Paging is added only when both values are positive; otherwise every row is returned. The
        // first number is the count of rows before the page, e.g. pageSize 20 and pageNum 3 give "
        // top 40, 20".
        if (pageSize > 0 && pageNum > 0)
        {
            sql.append(" top ").append(pageSize * (pageNum - 1)).append(", ").append(pageSize);
        }
        sql.append(" * from ");
        //公共数据库链
        sql.append("(");
        // linkType 0 selects both branches joined by union, 1 selects only public links and 2
        // selects only user-created links.
        if (linkType != 2)
        {
            sql.append("(");
            sql.append(
                    new StringBuilder("select GLINK_OBJ_INNER.ID, GLINK_OBJ_INNER.NAME DBLINK_OBJ_NAME, GLINK_OBJ_INNER.SCHID, NULL SCH_NAME, SF_DBLINK_GET_LOGNAME('")
                            .append(userName)
                            .append("', GLINK_OBJ_INNER.NAME, 0) LOGNAME, SF_DBLINK_GET_CONSTR('")
                            .append(userName)
                            .append("', GLINK_OBJ_INNER.NAME, 0) CONSTR, GLINK_OBJ_INNER.CRTDATE, GLINK_OBJ_INNER.INFO1 from SYSOBJECTS GLINK_OBJ_INNER")
                            .toString());
            // The public branch uses the false variants of the inherited privilege helpers for
            // both the from fragment and the where condition.
            sql.append(getCheckPrivStrFrom(false));
            sql.append(" where GLINK_OBJ_INNER.TYPE$ = 'GDBLINK'");
            // The name/id filter is added only for a non-empty symbol; the name and like flags
            // decide how getSymbolStr matches it against the name or id column.
            if (StringUtil.isNotEmpty(symbol))
            {
                sql.append(" and ");
                sql.append(getSymbolStr(symbol,
                                        name,
                                        like,
                                        "GLINK_OBJ_INNER.NAME",
                                        "GLINK_OBJ_INNER.ID"));
            }
            // The privilege predicate is always appended, so the branch ends in "where TYPE$ ...
            // and <privilege>" whether or not a symbol filter was added.
            sql.append(new StringBuilder(" and ").append(getCheckPrivStrWhere("GLINK_OBJ_INNER.SCHID",
                                                                              "GLINK_OBJ_INNER.ID",
                                                                              "GLINK_OBJ_INNER.ID",
                                                                              false)).toString());
            sql.append(")");
        }
        if (linkType == 0)
        {
            // The union operator sits between the two parenthesised branches only when both are
            // emitted.
            sql.append(" union ");
        }
        //用户创建的数据库链
        if (linkType != 1)
        {
            sql.append("(");
            sql.append(
                    "select LINKS.ID, LINKS.NAME DBLINK_OBJ_NAME, LINKS.SCHID, SCHS.NAME SCH_NAME, SF_DBLINK_GET_LOGNAME(SCHS.NAME, LINKS.NAME, 1) LOGNAME, SF_DBLINK_GET_CONSTR(SCHS.NAME, LINKS.NAME, 1) CONSTR, CRTDATE, INFO1 from ");
            // distinct keeps one row per link even if the joined privilege fragments match it more
            // than once.
            sql.append("(select distinct LINK_OBJ_INNER.ID, LINK_OBJ_INNER.NAME, LINK_OBJ_INNER.SCHID, LINK_OBJ_INNER.CRTDATE, LINK_OBJ_INNER.INFO1 from SYSOBJECTS LINK_OBJ_INNER");
            sql.append(getCheckPrivStrFrom());
            sql.append(" where LINK_OBJ_INNER.SUBTYPE$ = 'DBLINK'");
            sql.append(" and LINK_OBJ_INNER.TYPE$ = 'SCHOBJ'");
            if (StringUtil.isNotEmpty(symbol))
            {
                sql.append(" and ");
                sql.append(getSymbolStr(symbol,
                                        name,
                                        like,
                                        "LINK_OBJ_INNER.NAME",
                                        "LINK_OBJ_INNER.ID"));
                
            }
            // The schema filter is applied only in this branch; public links ignore schSymbol.
            if (StringUtil.isNotEmpty(schSymbol))
            {
                sql.append(" and ");
                sql.append(getSchemaSymbolStr(schSymbol, schName, schLike, "LINK_OBJ_INNER.SCHID"));
            }
            sql.append(new StringBuilder(" and ").append(getCheckPrivStrWhere("LINK_OBJ_INNER.SCHID",
                                                                              "LINK_OBJ_INNER.ID",
                                                                              "LINK_OBJ_INNER.ID")).toString());
            // Schema names come from SYSOBJECTS rows of TYPE$ 'SCH' joined on SCHID. A link
            // without a matching schema row is dropped by this inner join.
            sql.append(") LINKS, ");
            sql.append("(select ID, NAME from SYSOBJECTS where TYPE$='SCH') SCHS ");
            sql.append("where LINKS.SCHID = SCHS.ID");
            sql.append(")");
        }
        sql.append(")");
        if (obj != null)
        {
            // NOORDER is replaced with column 1 ascending, and the caller's object is changed in
            // place, so it keeps these values after the call.
            if (obj.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER)
            {
                obj.setColIndex(1);
                obj.setOrderByType(OrderByObject.ORDER_TYPE_ASC);
            }
            sql.append(" ORDER BY ");
            // Index 1 to 5 maps to the aliases defined in both branch select lists: name, schema
            // id, schema name, login name and connect string.
            switch (obj.getColIndex())
            {
                //名称列
                case 1:
                    sql.append("DBLINK_OBJ_NAME");
                    break;
                //模式ID
                case 2:
                    sql.append("SCHID");
                    break;
                //模式名称
                case 3:
                    sql.append("SCH_NAME");
                    break;
                //登录用户名
                case 4:
                    sql.append("LOGNAME");
                    break;
                //连接串
                case 5:
                    sql.append("CONSTR");
                    break;
                default:
                    break;
            }
            switch (obj.getOrderByType())
            {
                //顺序
                case OrderByObject.ORDER_TYPE_ASC:
                    sql.append(" ASC");
                    break;
                //逆序
                case OrderByObject.ORDER_TYPE_DESC:
                    sql.append(" DESC");
                    break;
                default:
                    break;
            }
        }
        //默认按名称列顺序排序
        else
        {
            // With no order object, rows are sorted by link name in the database's default
            // ascending order.
            sql.append(" ORDER BY DBLINK_OBJ_NAME");
        }
        // The parent select runs the statement and hands the ResultSet to the processor defined
        // above.
        return super.select(sql.toString(), rsp);
    }
    
    /** {@inheritDoc} */
    @Override
    public int getDbLinksCount(String schSymbol, boolean schName, boolean schLike, String symbol, boolean name,
            boolean like, int linkType)
    {
        // The count runs the full unpaged, name-ordered query and counts the mapped list, so its
        // cost grows with the number of visible links.
        return getDbLinks(schSymbol, schName, schLike, symbol, name, like, linkType, 0, 0, null).size();
    }
    
    /** {@inheritDoc} */
    @Override
    public void createDbLink(DBLink link)
    {
        // The lookup below starts only after this update returns.
        super.update(buildDbLinkCreateDDL(link));
        // The link is looked up again by name, public flag and schema after creation, so that fields the database assigns
        // (id, date, schema) are copied into the caller's object through reset. If no name
        // matches, the object is left as it was.
        List<DBLink> linkList = getDbLinks();
        for (DBLink tlink : linkList)
        {
            // A match needs an equal name and public flag. For public links the schema is not
            // compared; otherwise both schemas must be non-null with equal names. The first match
            // wins.
            if (StringUtil.equals(tlink.getName(), link.getName()) && tlink.isPub() == link.isPub()
                    && (link.isPub() || (tlink.getSchema() != null && link.getSchema() != null
                            && StringUtil.equals(tlink.getSchema().getName(), link.getSchema().getName()))))
            {
                link.reset(tlink);
                break;
            }
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public String buildDbLinkCreateDDL(DBLink link)
    {
        // Produces, for example, create or replace public link FULL connect 'ORACLE' with "u"
        // identified by "p" using 'cs'. String.valueOf turns a null full name into the text
        // "null".
        StringBuilder sql = new StringBuilder();
        sql.append("create or replace ");
        if (link.isPub())
        {
            sql.append("public ");
        }
        sql.append("link ");
        sql.append(new StringBuilder(String.valueOf(link.getFullName())).append(" ").toString());
        sql.append("connect ");
        // When dbType is empty the type literal is left out, giving "connect  with".
        if (StringUtil.isNotEmpty(link.getDbType()))
        {
            sql.append(new StringBuilder("'").append(link.getDbType()).append("'").toString());
        }
        sql.append(" with ");
        // The user name and password are wrapped in double quotes after double-quote processing.
        // The connect string below is wrapped in single quotes after single-quote processing.
        sql.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(link.getUserName())).append("\" ").toString());
        sql.append("identified by ");
        sql.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(link.getPassword())).append("\" ").toString());
        sql.append("using ");
        sql.append(new StringBuilder("'").append(SQLUtil.processSingleQuoteOfName(link.getConnStr())).append("'").toString());
        return sql.toString();
    }
    
    /** {@inheritDoc} */
    @Override
    public void dropDbLink(DBLink link)
    {
        super.update(buildDbLinkDropDDL(link));
    }
    
    /** {@inheritDoc} */
    @Override
    public String buildDbLinkDropDDL(DBLink link)
    {
        StringBuilder sql = new StringBuilder();
        // Yields "drop public link X" or "drop link X", with the full name appended exactly as
        // getFullName returns it, without quoting.
        sql.append(new StringBuilder("drop ").append(link.isPub() ? "public link " : "link ").toString());
        sql.append(link.getFullName());
        return sql.toString();
    }
    
    /** {@inheritDoc} */
    @Override
    public void testDbLink(DBLink link)
    {
        try
        {
            StringBuilder sql = new StringBuilder();
            // The probe uses the plain link name, not the full name, and discards the result.
            // Success is simply the absence of an exception.
            sql.append(new StringBuilder("select 1 from dual @ \"").append(SQLUtil.processDoubleQuoteOfName(link.getName())).append("\"").toString());
            super.select(sql.toString());
        }
        catch (DataAccessException e)
        {
            // 错误码 -2007 时改用 link 语法重试
            if (e.getCause() instanceof SQLException && ((SQLException)e.getCause()).getErrorCode() == -2007)
            {
                StringBuilder sql = new StringBuilder();
                sql.append(new StringBuilder("select 1 from dual link \"").append(SQLUtil.processDoubleQuoteOfName(link.getName())).append("\"").toString());
                // If the retry also fails, its exception leaves the catch block and reaches the
                // caller.
                super.select(sql.toString());
            }
            else
            {
                // Any other failure is rethrown unchanged.
                throw e;
            }
        }
    }
    
}
