/*
 * Lists database objects from the SYSOBJECTS catalog for an export screen, filtered by owner, by
 * name text and by the object kinds chosen in a SearchObjectOption. getObjects first asks
 * buildTypeFilter for a condition over SUBTYPE$ and TYPE$. buildSql then wraps that condition in
 * one query that joins schema, parent, user, constraint and ALL_OBJECTS rows, and it may add a
 * per-object privilege check. The anonymous ResultSetProcessor passed to the inherited select
 * reads each row by column position. It picks an OBJTYPE constant and an image key from the
 * subtype plus bit fields of INFO1, INFO2 and INFO3, and drops rows whose finer kind was not
 * requested.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IExportUserObjectDao;
import com.norrolix.manager.model.ExportUserObjectModel;
import com.norrolix.manager.model.SearchObjectOption;
import com.norrolix.tool.Globals;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Service
public class ExportUserObjectDao extends ToolJdbcDao implements IExportUserObjectDao {
    @Override
    public List<ExportUserObjectModel> getObjects(String owner, SearchObjectOption option) {
        // A null option is replaced by a default SearchObjectOption, so the getter calls below
        // never run on null.
        if (null == option) {
            option = new SearchObjectOption();
        }

        String typeOptionSql = buildTypeFilter(option);
        // The anonymous processor can only capture effectively final locals, and option is
        // reassigned above, so the four flags it checks per row are copied into final locals here.
        final boolean classType = option.isClassType();
        final boolean typeType = option.isTypeType();
        final boolean constraintType = option.isConstraintType();
        final boolean keyType = option.isKeyType();
        ResultSetProcessor<List<ExportUserObjectModel>> rsProcessor = new ResultSetProcessor<List<ExportUserObjectModel>>() {
            @Override
            public List<ExportUserObjectModel> process(ResultSet rs) throws SQLException {
                List<ExportUserObjectModel> objList = new ArrayList<ExportUserObjectModel>();
                while(rs.next()) {
                    String type = rs.getString(3);
                    String subType = rs.getString(4);
                    int info1 = rs.getInt(8);
                    int info2 = rs.getInt(9);
                    long info3 = rs.getLong(10);
                    ExportUserObjectModel obj = new ExportUserObjectModel();
                    obj.setId(rs.getString(1));
                    obj.setName(rs.getString(2));
                    obj.setSchema(rs.getString(5));
                    obj.setCreateDate(rs.getString(6));
                    // Valid is true only for the exact string Y. Null or any other value gives
                    // false, which later selects the _INVALID or _DISABLED image variants.
                    obj.setValid(StringUtil.equals(rs.getString(7), "Y"));
                    // Column 15 is the lowest-seqno systexts row for the object; it is used only
                    // to tell classes that declare a type from other classes.
                    String ddl = rs.getString(15);
                    // Subtype is tested first and TYPE$ only in the later fallbacks (SCH, DIR,
                    // DSYNOM, PROFILE, GDBLINK), so a row whose subtype matches an earlier branch
                    // never reaches them.
                    if (StringUtil.equals(subType, "UTAB") || StringUtil.equals(subType, "STAB")) {
                        // The low six bits of INFO3 pick out external tables before the UTAB/STAB
                        // split; INFO3 = 77 gives 77 & 0x3F = 13, so the row is an external table
                        // for either subtype.
                        if ((info3&0x3F) == 13) {
                            obj.setType(ExportUserObjectModel.OBJTYPE_EXTERNAL_TABLE);
                            obj.setImage("TABLE_EXTERNAL");
                        }
                        else if (StringUtil.equals(subType, "UTAB")) {
                            obj.setType(ExportUserObjectModel.OBJTYPE_USER_TABLE);
                            obj.setImage("TABLE");
                        }
                        else {
                            obj.setType(ExportUserObjectModel.OBJTYPE_SYSTEM_TABLE);
                            obj.setImage("TABLE");
                        }
                    }
                    else if (StringUtil.equals(subType, "VIEW")) {
                        // Any of bits 5 through 20 of INFO1 marks a materialized view: INFO1 =
                        // 0x20 gives a non-zero mask and MATERIALIZED_VIEW, while 0x1F gives zero
                        // and a plain view. buildTypeFilter applies the same mask in SQL.
                        if ((info1 & 0x001FFFE0) == 0) {
                            obj.setType(ExportUserObjectModel.OBJTYPE_VIEW);
                            obj.setImage(obj.isValid() ? "VIEW" : "VIEW_INVALID");
                        }
                        else {
                            obj.setType(ExportUserObjectModel.OBJTYPE_MATERIALIZED_VIEW);
                            obj.setImage("MATERIALIZED_VIEW");
                        }
                    }
                    else if (StringUtil.equals(subType, "PROC")) {
                        // Bit 0 of INFO1 separates procedures from functions, matching the
                        // (OBJ.INFO1&0x01) tests in buildTypeFilter.
                        if ((info1&1) == 1) {
                            obj.setType(ExportUserObjectModel.OBJTYPE_PROCEDURE);
                            obj.setImage(obj.isValid() ? "PROCEDURE" : "PROCEDURE_INVALID");
                        }
                        else if ((info1&0x80)!=0 || info2==67 || info2==74) {
                            obj.setType(ExportUserObjectModel.OBJTYPE_EXTERNAL_FUNCTION);
                            obj.setImage(info2 == 67 ? "FUNCTION_EXTERNAL_C" : info2 == 74 ? "FUNCTION_EXTERNAL_JAVA" : "FUNCTION_EXTERNAL_CS");
                        }
                        else {
                            obj.setType(ExportUserObjectModel.OBJTYPE_FUNCTION);
                            obj.setImage(obj.isValid() ? "FUNCTION" : "FUNCTION_INVALID");
                        }
                    }
                    else if (StringUtil.equals(subType, "TRIG")) {
                        // With bit 1 of INFO1 clear, bits 6 and 7 choose the trigger scope: INFO1
                        // = 0x40 gives (0x40 >> 6) & 3 = 1, a database trigger, while zero there
                        // gives a schema trigger.
                        if((info1&2)==0) {
                            obj.setType(((info1 >> 6) & 0x03) == 0 ? ExportUserObjectModel.OBJTYPE_SCHEMA_TRIGGER : ExportUserObjectModel.OBJTYPE_DATABASE_TRIGGER);
                        }
                        else { //目标对象为 VIEW / TABLE
                            // The parent subtype comes from the PARENT_OBJ join, which buildSql
                            // fills only for TRIG, SCH, INDEX and CNTIND rows.
                            obj.setType(rs.getString(11).equals("VIEW")?ExportUserObjectModel.OBJTYPE_VIEW_TRIGGER:ExportUserObjectModel.OBJTYPE_TABLE_TRIGGER);
                        }

                        // Bits 12 to 15 of INFO1 mark a disabled trigger and take precedence over
                        // validity: INFO1 = 0x1000 gives 1 and TRIGGER_DISABLED even when VALID is
                        // Y.
                        obj.setImage(((info1 >> 12) & 0x0F) == 0 ? (obj.isValid() ? "TRIGGER" : "TRIGGER_INVALID") : "TRIGGER_DISABLED");
                    }
                    else if (StringUtil.equals(subType, "SEQ")) {
                        obj.setType(ExportUserObjectModel.OBJTYPE_SEQUENCE);
                        obj.setImage("SEQUENCE");
                    }
                    else if (StringUtil.equals(subType, "PKG")) {
                        obj.setType(ExportUserObjectModel.OBJTYPE_PACKAGE);
                        obj.setImage(obj.isValid() ? "PACKAGE" : "PACKAGE_INVALID");
                    }
                    else if (StringUtil.equals(subType, "CLASS") || StringUtil.equals(subType, "JCLASS")) {
                        // A CLASS or JCLASS row is reported as a TYPE when its first text row
                        // satisfies SQLUtil.classIsType; an empty or null text keeps it a class.
                        if (!CStringUtil.isEmpty(ddl)
                                && SQLUtil.classIsType(ddl)) {
                            // continue skips the add at the bottom of the loop, so the row is
                            // dropped. The SQL filter fetches CLASS rows only when classType is
                            // set, and this removes the ones that turn out to be types when
                            // typeType is off.
                            if (!typeType) continue;

                            //类转换为类型
                            obj.setType(ExportUserObjectModel.OBJTYPE_TYPE);
                            obj.setImage("TYPE");
                        }
                        else {
                            if (!classType) continue;
                            obj.setType(ExportUserObjectModel.OBJTYPE_CLASS);
                            obj.setImage(StringUtil.equals(subType, "JCLASS") ? "CLASS_JAVA" : (obj.isValid() ? "CLASS" : "CLASS_INVALID"));
                        }
                    }
                    else if (StringUtil.equals(subType, "TYPE")) {
                        obj.setType(ExportUserObjectModel.OBJTYPE_TYPE);
                        obj.setImage("TYPE");
                    }
                    else if (StringUtil.equals(subType, "SYNOM")) {
                        obj.setType(ExportUserObjectModel.OBJTYPE_SYNONYM);
                        obj.setImage("SYNONYM");
                    }
                    else if (StringUtil.equals(subType, "DOMAIN")) {
                        obj.setType(ExportUserObjectModel.OBJTYPE_DOMAIN);
                        obj.setImage("DOMAIN");
                    }
                    else if (StringUtil.equals(subType, "CONTEXT")) {
                        obj.setType(ExportUserObjectModel.OBJTYPE_CONTEXT);
                        obj.setImage("CONTEXT");
                    }
                    else if (StringUtil.equals(subType, "ROLE")) {
                        obj.setType(ExportUserObjectModel.OBJTYPE_ROLE);
                        obj.setImage(obj.isValid() ? "ROLE" : "ROLE_DISABLED");
                    }
                    else if (StringUtil.equals(subType, "USER")) {
                        obj.setType(ExportUserObjectModel.OBJTYPE_USER);
                        // LOCKED_STATUS comes from the SYSUSERS join, and a value of 1 selects the
                        // locked-user image.
                        obj.setImage(rs.getInt(12) == 1 ? "USER_LOCKED" : "USER");
                    }
                    else if(StringUtil.equals(type, "SCH")) {
                        obj.setType(ExportUserObjectModel.OBJTYPE_SCHEMA);
                        obj.setImage("SCHEMA");
                    }
                    else if (StringUtil.equals(type, "DIR")) {
                        obj.setType(ExportUserObjectModel.OBJTYPE_DIRECTORY);
                        obj.setImage("DIRECTORY");
                    }
                    else if (StringUtil.equals(type, "DSYNOM")) {
                        obj.setType(ExportUserObjectModel.OBJTYPE_PUBLIC_SYNONYM);
                        obj.setImage("SYNONYM");
                    }
                    else if (StringUtil.equals(type, "PROFILE")) {
                        obj.setType(ExportUserObjectModel.OBJTYPE_PROFILE);
                        obj.setImage("PROFILE");
                    }
                    else if (StringUtil.equals(type, "GDBLINK")) {
                        obj.setType(ExportUserObjectModel.OBJTYPE_DBLINK);
                        // For global links INFO1 picks the image: 0 gives DBLINK_NORROLIX_PUB, 1
                        // gives DBLINK_ORACLE_PUB, and anything else gives DBLINK_PUB. The
                        // private-link branch below uses the same values without the _PUB suffix.
                        obj.setImage(info1 == 0 ? "DBLINK_NORROLIX_PUB" : (info1 == 1 ? "DBLINK_ORACLE_PUB" : "DBLINK_PUB"));
                    }
                    else if (StringUtil.equals(subType, "DBLINK")) {
                        obj.setType(ExportUserObjectModel.OBJTYPE_DBLINK);
                        obj.setImage(info1 == 0 ? "DBLINK_NORROLIX" : (info1 == 1 ? "DBLINK_ORACLE" : "DBLINK"));
                    }
                    else if (StringUtil.equals(subType, "INDEX")) {
                        obj.setType(ExportUserObjectModel.OBJTYPE_INDEX);
                        obj.setImage(obj.isValid() ? "INDEX" : "INDEX_DISABLED");
                    }
                    else if (StringUtil.equals(subType, "CNTIND")) {
                        obj.setType(ExportUserObjectModel.OBJTYPE_CONTEXT_INDEX);
                        obj.setImage("CONTEXT_INDEX");
                    }
                    else if (StringUtil.equals(subType, "CONS")) {
                        // The constraint letter comes from the SYSCONS join. CONS rows are fetched
                        // when either keyType or constraintType is set, so P and F rows are
                        // dropped here when keyType is off, and C and U rows when constraintType
                        // is off. A letter outside these four leaves type and image unset, but the
                        // row is still added.
                        String consType = rs.getString(13);
                        if (StringUtil.equals(consType, "P")) {
                            if (!keyType) continue;

                            obj.setType(ExportUserObjectModel.OBJTYPE_PRIMARY_KEY);
                            obj.setImage(obj.isValid() ? "PRIMARY_KEY" : "PRIMARY_KEY_DISABLED");
                        }
                        else if (StringUtil.equals(consType, "F")) {
                            if (!keyType) continue;

                            obj.setType(ExportUserObjectModel.OBJTYPE_FOREIGN_KEY);
                            obj.setImage(obj.isValid() ? "FOREIGN_KEY" : "FOREIGN_KEY_DISABLED");
                        }
                        else if (StringUtil.equals(consType, "C")) {
                            if (!constraintType) continue;

                            obj.setType(ExportUserObjectModel.OBJTYPE_CHECK_CONSTRAINT);
                            obj.setImage(obj.isValid() ? "CHECK_CONSTRAINT" : "CHECK_CONSTRAINT_DISABLED");
                        }
                        else if (StringUtil.equals(consType, "U")) {
                            if (!constraintType) continue;

                            obj.setType(ExportUserObjectModel.OBJTYPE_UNIQUE_CONSTRAINT);
                            obj.setImage(obj.isValid() ? "UNIQUE_CONSTRAINT" : "UNIQUE_CONSTRAINT_DISABLED");
                        }
                    }
                    else if (StringUtil.equals(subType, "OPERATOR")) {
                        obj.setType(ExportUserObjectModel.OBJTYPE_OPERATOR);
                        obj.setImage("OPERATOR");
                    }
                    // The owner comes from the ALL_OBJECTS left join and is null when that join
                    // finds no row.
                    String owner = rs.getString(14);
                    obj.setOwner(owner);
                    objList.add(obj);
                }
                return objList;
            }
        };
        // The processor above only runs when the inherited select executes this query. When no
        // object kind was chosen, buildSql returns an empty string, and that empty string is what
        // select receives.
        String sql = buildSql(owner,option,typeOptionSql);
        return super.select(sql, rsProcessor);
    }

    /**
     * Builds the full query text in order: the fixed select list and joins, an optional privilege
     * filter, the owner and name conditions, then the type filter and ordering. It returns an
     * empty string instead of a query when typeOptionSql is empty, discarding everything built so
     * far.
     */
    private String buildSql(String owner, SearchObjectOption option,String typeOptionSql) {
        StringBuilder sb = new StringBuilder();
        sb.append("select ");
        // This column order is the contract with the processor in getObjects, which reads by
        // position; adding or moving a column shifts every index after it.
        sb.append("OBJ.ID, OBJ.NAME, OBJ.TYPE$, OBJ.SUBTYPE$, SCH.NAME SCH_NAME, TO_CHAR(OBJ.CRTDATE, 'YYYY-MM-DD HH24:MI:SS'), OBJ.VALID, OBJ.INFO1, OBJ.INFO2, OBJ.INFO3, PARENT_OBJ.SUBTYPE$ P_SUBTYPE$, USER_OBJ.LOCKED_STATUS, CONS_OBJ.TYPE$ P_TYPE$, ALL_OBJ.OWNER OWNER, (select top 1 txt from systexts where id = OBJ.ID order by seqno asc) ");
        sb.append("from SYSOBJECTS OBJ ");
        sb.append("left join SYSOBJECTS SCH on SCH.TYPE$ = 'SCH' and OBJ.SCHID = SCH.ID ");
        sb.append("left join SYSOBJECTS PARENT_OBJ on OBJ.SUBTYPE$ in ('TRIG', 'SCH', 'INDEX', 'CNTIND') and OBJ.PID = PARENT_OBJ.ID ");
        sb.append("left join SYSUSERS USER_OBJ on OBJ.SUBTYPE$ = 'USER' and OBJ.ID = USER_OBJ.ID ");
        sb.append("left join SYSCONS CONS_OBJ on OBJ.SUBTYPE$ = 'CONS' and OBJ.ID = CONS_OBJ.ID ");
        sb.append("left join SYS.ALL_OBJECTS ALL_OBJ on OBJ.ID = ALL_OBJ.OBJECT_ID and ALL_OBJ.OBJECT_TYPE != 'PACKAGE BODY'");
        Session session = SessionContext.currentSession();
        Session.SessionMetaData sessionMetaData = session.getSessionMetaData();
        // When Globals.OPT_CHECK is on and the session is not svi, objects are kept only if
        // SF_CHECK_PRIV_OPT returns 1 for the current user. Schemas, global links, public
        // synonyms, directories, users, roles and contexts skip that check. The two extra joins
        // find the user that owns the object's schema, for use in the call.
        if (Globals.OPT_CHECK && !sessionMetaData.isSvi()) {
            sb.append(" left join SYSOBJECTS SCH_OBJ_INNER on SCH_OBJ_INNER.ID = OBJ.SCHID ");
            sb.append(" left join SYSOBJECTS USER_OBJ_INNER on USER_OBJ_INNER.SUBTYPE$ = 'USER' and SCH_OBJ_INNER.PID = USER_OBJ_INNER.ID ");
            sb.append(" where ");
            sb.append(" (OBJ.TYPE$ in ('SCH', 'GDBLINK', 'DSYNOM', 'DIR') or OBJ.SUBTYPE$ in ('USER', 'ROLE', 'CONTEXT') or SF_CHECK_PRIV_OPT(UID(), CURRENT_USERTYPE(), OBJ.PID, USER_OBJ_INNER.ID, USER_OBJ_INNER.INFO1, OBJ.ID) = 1) ");
        }
        else {
            // where true lets every later condition start with "and" whichever branch ran.
            sb.append(" where true ");
        }
        // Because ALL_OBJ is a left join, objects with no ALL_OBJECTS match have a null owner and
        // are excluded once an owner is given.
        if (!StringUtil.isEmpty(owner)) {
            sb.append("and ALL_OBJ.OWNER='").append(SQLUtil.processSingleQuoteOfName(owner)).append("'");
        }
        String name = option.getSearchText();
        if (StringUtil.isNotEmpty(option.getSearchText())) {
            // Whole-word matching compares the name for equality; otherwise the text is wrapped as
            // '%text%' for a substring match. In both cases single quotes in the text go through
            // SQLUtil.processSingleQuoteOfName.
            if (option.isMatchWholeWord()) {
                sb.append(new StringBuilder(" and obj.name = '").append(SQLUtil.processSingleQuoteOfName(name)).append("'").toString());
            }
            else {
                sb.append(new StringBuilder(" and obj.name like '%").append(SQLUtil.processSingleQuoteOfName(name)).append("%'").toString());
            }
        }
        if (StringUtil.isEmpty(typeOptionSql)) {
            return "";
        }
        // typeOptionSql arrives wrapped in parentheses, so its "or" alternatives stay grouped
        // under this "and" and do not bypass the owner and name conditions.
        sb.append(" and ").append(typeOptionSql);
        sb.append(" order by OBJ.CRTDATE, OBJ.SUBTYPE$, SCH.NAME, OBJ.NAME");
        return sb.toString();
    }

    /**
     * Builds the object-kind condition as a parenthesized OR of an IN list over SUBTYPE$ and extra
     * SUBTYPE$ or TYPE$ clauses, or returns an empty string when no kind is chosen. For example,
     * tables, plus views without materialized views, plus synonyms gives " (OBJ.SUBTYPE$ in
     * ('STAB','UTAB','SYNOM') or OBJ.SUBTYPE$ = 'VIEW' and (OBJ.INFO1 & 0x001FFFE0)=0 or OBJ.TYPE$
     * = 'DSYNOM')".
     */
    private String buildTypeFilter(SearchObjectOption option) {
        // isTypeEmpty records whether any clause has been written yet. It decides whether an " or"
        // joiner is needed and whether the final wrapping happens.
        boolean isTypeEmpty = true;
        StringBuilder typeSql = new StringBuilder();
        //系统表与用户表
        if (option.isTableType()) {
            isTypeEmpty = false;
            typeSql.append("'STAB','UTAB',");
        }
        if (option.isSeqType()) {
            isTypeEmpty = false;
            typeSql.append("'SEQ',");
        }
        if (option.isTrigType()) {
            isTypeEmpty = false;
            typeSql.append("'TRIG',");
        }
        if (option.isPkgType()) {
            isTypeEmpty = false;
            typeSql.append("'PKG',");
        }
        if (option.isClassType()) {
            isTypeEmpty = false;
            typeSql.append("'CLASS','JCLASS',");
        }
        if (option.isTypeType()) {
            isTypeEmpty = false;
            typeSql.append("'TYPE',");
        }
        if (option.isSynonymType()) {
            isTypeEmpty = false;
            typeSql.append("'SYNOM',");
        }
        if (option.isDomainType()) {
            isTypeEmpty = false;
            typeSql.append("'DOMAIN',");
        }
        if (option.isContextType()) {
            isTypeEmpty = false;
            typeSql.append("'CONTEXT',");
        }
        if (option.isRoleType()) {
            isTypeEmpty = false;
            typeSql.append("'ROLE',");
        }
        if (option.isUserType()) {
            isTypeEmpty = false;
            typeSql.append("'USER',");
        }
        if (option.isDbLinkType()) {
            isTypeEmpty = false;
            typeSql.append("'DBLINK',");
        }
        if (option.isIndexType()) {
            isTypeEmpty = false;
            typeSql.append("'INDEX','CNTIND',");
        }
        if (option.isOperatorType()) {
            isTypeEmpty = false;
            typeSql.append("'OPERATOR',");
        }
        if (option.isKeyType() || option.isConstraintType()) {
            isTypeEmpty = false;
            typeSql.append("'CONS',");
        }
        // VIEW goes into the IN list only when both plain and materialized views are wanted.
        // Either one alone is handled below with the INFO1 mask, and PROC is handled the same way
        // with bit 0.
        if (option.isViewType() && option.isMViewType()) {
            isTypeEmpty = false;
            typeSql.append("'VIEW',");
        }
        if (option.isProcType() && option.isFuncType()) {
            isTypeEmpty = false;
            typeSql.append("'PROC',");
        }

        // Every list entry ends with a comma, so the last comma is removed before the list is
        // wrapped as an IN clause.
        if (!isTypeEmpty) {
            typeSql.deleteCharAt(typeSql.length()-1);
            typeSql.insert(0, " OBJ.SUBTYPE$ in (");
            typeSql.append(")");
        }
        if (option.isViewType() && !option.isMViewType()) {
            if(!isTypeEmpty) {
                typeSql.append(" or");
            }
            // AND binds tighter than OR in SQL, so this clause acts as one alternative without its
            // own parentheses.
            typeSql.append(" OBJ.SUBTYPE$ = 'VIEW' and (OBJ.INFO1 & 0x001FFFE0)=0");
            isTypeEmpty = false;
        }
        else if (option.isMViewType() && !option.isViewType()) {
            if(!isTypeEmpty) {
                typeSql.append(" or");
            }
            typeSql.append(" OBJ.SUBTYPE$ = 'VIEW' and (OBJ.INFO1 & 0x001FFFE0)!=0");
            isTypeEmpty = false;
        }
        if (option.isProcType() && !option.isFuncType()) {
            if(!isTypeEmpty) {
                typeSql.append(" or");
            }
            typeSql.append(" OBJ.SUBTYPE$ = 'PROC' and (OBJ.INFO1&0x01)=1");
            isTypeEmpty = false;
        }
        else if (option.isFuncType() && !option.isProcType()) {
            if(!isTypeEmpty) {
                typeSql.append(" or");
            }
            typeSql.append(" OBJ.SUBTYPE$ = 'PROC' and (OBJ.INFO1&0x01)=0");
            isTypeEmpty = false;
        }
        if (option.isSchemaType()) {
            if(!isTypeEmpty) {
                typeSql.append(" or");
            }
            typeSql.append(" OBJ.TYPE$ = 'SCH'");
            isTypeEmpty = false;
        }
        if (option.isDirectoryType()) {
            if(!isTypeEmpty) {
                typeSql.append(" or");
            }
            typeSql.append(" OBJ.TYPE$ = 'DIR'");
            isTypeEmpty = false;
        }
        // No isTypeEmpty check is needed here: the synonym option has already added 'SYNOM' to the
        // IN list, and the dblink option below has likewise already added 'DBLINK'.
        if (option.isSynonymType()) {
            typeSql.append(" or");
            typeSql.append(" OBJ.TYPE$ = 'DSYNOM'");
        }
        if (option.isDbLinkType()) {
            typeSql.append(" or");
            typeSql.append(" OBJ.TYPE$ ='GDBLINK'");
        }

        if(!isTypeEmpty) {
            // Every fragment starts with a space, so inserting at index 1 puts the opening
            // parenthesis just after it, wrapping the whole OR chain.
            typeSql.insert(1, "(");
            typeSql.append(")");
        }
        return typeSql.toString();
    }
}
