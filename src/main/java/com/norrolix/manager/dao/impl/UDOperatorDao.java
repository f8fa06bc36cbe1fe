/*
 * Reads and writes database user-defined operators by querying system catalog tables (SYSOBJECTS,
 * SYSOPARGS) and issuing CREATE and DROP OPERATOR statements through the inherited select and
 * update helpers. The main list query joins operator objects, their argument rows and their
 * schemas, then folds the rows into one UDOperator per operator id holding one UDOperatorOverride
 * per argument row. The function each override calls is decoded from a packed byte column. The DDL
 * builders turn overrides back into statements, and buildDDL first rewrites CLASS-prefixed
 * argument types to object names through a catalog lookup that changes the overrides in place.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.dao.IUDOperatorDao;
import com.norrolix.manager.model.DependObject;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.UDOperator;
import com.norrolix.manager.model.UDOperatorOverride;
import com.norrolix.tool.Globals;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Service
public class UDOperatorDao extends ToolJdbcDao implements IUDOperatorDao {

    @Override
    public List<UDOperator> getUDOperatorList(Schema schema, int type) {
        // A null schema passes a null schema symbol, so the schema subquery gets no extra
        // condition and operators from every schema can come back.
        String schSymbol = schema == null ? null : schema.getId();
        List<UDOperator> udopOperatorList = getUDOperatorList(schSymbol, false, false, null, false, false, 0, 0, type, null);
        // Each result gets the caller's Schema instance, replacing the Schema built from the row,
        // so all results share that one object.
        for (UDOperator udopOperator : udopOperatorList) {
            udopOperator.setSchema(schema);
        }
        return udopOperatorList;
    }

    @Override
    public List<UDOperator> getUDOperatorList(String schSymbol, boolean schName, boolean schLike, String symbol, boolean name, boolean like, long pageSize, long pageNum, int type, OrderByObject obj) {
        ResultSetProcessor<List<UDOperator>> rsp = new ResultSetProcessor<List<UDOperator>>() {
            @Override
            public List<UDOperator> process(ResultSet rs) throws SQLException {
                // The join yields one row per override, so several rows share an operator id. The
                // map merges them into one operator, and HashMap order is why the list is sorted
                // again at the end.
                Map<String, UDOperator> udOperatorMap = new HashMap<>();
                while (rs.next()) {
                    int index = 1;
                    String id = rs.getString(index++);
                    UDOperator udOperator = null;
                    // A repeat id bumps the override count; the first row for an id sets it to 1.
                    // Three argument rows for one operator therefore give a count of 3.
                    if (udOperatorMap.containsKey(id)) {
                        udOperator = udOperatorMap.get(id);
                        udOperator.setOverrideCount(udOperator.getOverrideCount() + 1);
                        // Skips the seven operator columns already read for this id, so the
                        // override fields start at column 8 of the select list.
                        index = 8;
                    } else {
                        udOperator = new UDOperator();
                        udOperator.setId(id);
                        udOperator.setName(rs.getString(index++));

                        Schema schema = new Schema();
                        schema.setId(rs.getString(index++));
                        schema.setName(rs.getString(index++));
                        udOperator.setSchema(schema);

                        udOperator.setVersion(rs.getInt(index++));
                        udOperator.setCreateDate(rs.getString(index++));
                        udOperator.setValid(StringUtil.equals(rs.getString(index++), "Y"));
                        udOperator.setOverrideCount(1);
                        udOperatorMap.put(id, udOperator);
                    }

                    UDOperatorOverride udOperatorOverride = new UDOperatorOverride();
                    udOperatorOverride.setId(rs.getString(index++));
                    udOperatorOverride.setLeftArgType(rs.getString(index++));
                    udOperatorOverride.setRightArgType(rs.getString(index++));
                    udOperatorOverride.setCreateDate(rs.getString(index++));
                    udOperatorOverride.setVersion(rs.getInt(index++));
                    udOperatorOverride.setValid(StringUtil.equals(rs.getString(index++), "Y"));
                    // The value from sf_get_unicode_flag() is only used as an index into
                    // Globals.CHARSET_NAME_ARR_JAVA to pick the charset for decoding info1.
                    int charset = rs.getInt(index++);
                    byte[] info1 = rs.getBytes(index++);
                    // Bit 0 of info2 set: type 1, otherwise type 2
                    udOperatorOverride.setType((rs.getInt(index++) & 1) == 0 ? 2 : 1);

                    // info1 holds a length byte at index 0 and a name from index 2. If the array
                    // is exactly 2 + length bytes long, that name is the function. Otherwise it is
                    // the function's schema, followed by a second length byte at 2 + length and
                    // the function name from 4 + length. Example: info1[0] = 3 puts the schema in
                    // bytes 2..4, reads the next length from byte 5 and the name from byte 7.
                    try {
                        int offset = 2;
                        int length = info1[0];
                        String value = new String(info1, offset, length, Globals.CHARSET_NAME_ARR_JAVA[charset]);

                        if (2 + length == info1.length) {
                            udOperatorOverride.setFunctionSchemaName("");
                            udOperatorOverride.setFunctionName(value);
                        } else {
                            udOperatorOverride.setFunctionSchemaName(value);
                            offset = 4 + length;
                            length = info1[2 + length];
                            value = new String(info1, offset, length, Globals.CHARSET_NAME_ARR_JAVA[charset]);
                            udOperatorOverride.setFunctionName(value);
                        }
                    } catch (Exception e) {
                        log.error("Decode operator fail!", e);
                    }
                    udOperator.getUdOperatorOverrideList().add(udOperatorOverride);
                }

                // Sorts by operator name because the map discards the SQL ordering. Overrides
                // inside each operator stay in row order.
                return udOperatorMap.values().stream().sorted(new Comparator<UDOperator>() {
                    @Override
                    public int compare(UDOperator o1, UDOperator o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                }).collect(Collectors.toList());
            }
        };

        StringBuilder sql = new StringBuilder(128);
        // Paging applies only when both values are positive. pageSize 20 and pageNum 3 yield
        // "select top 40, 20", read as skip 40 rows then take 20. The rows are join rows, one per
        // override, not operators.
        if (pageSize > 0 && pageNum > 0) {
            sql.append("select top ").append(pageSize * (pageNum - 1)).append(", ").append(pageSize);
        } else {
            sql.append("select ");
        }
        sql.append(" op_obj.id, op_obj.name, sch_obj.id, sch_obj.name,");
        sql.append(" op_obj.version, op_obj.crtdate, op_obj.valid,");
        sql.append(" op_arg.id, op_arg.leftarg_type, op_arg.rightarg_type, op_arg.crtdate,");
        sql.append(" op_arg.version, op_arg.valid, sf_get_unicode_flag(), op_arg.info1, op_arg.info2");
        sql.append(" from");
        sql.append(" (select * from SYSOBJECTS");
        sql.append(" where type$ = 'SCHOBJ' and subtype$ = 'OPERATOR'");
        if (StringUtil.isNotEmpty(symbol)) {
            sql.append(" and ");
            sql.append(getSymbolStr(symbol, name, like));
        }
        sql.append(") op_obj,");
        sql.append(" (select * from SYSOPARGS");
        // type 0 applies no filter. type 1 keeps rows with bit 0 of info2 set and any other value
        // keeps rows with it clear, matching how the processor maps that bit to override type.
        if (type != 0) {
            if (type == 1) {
                sql.append(" where info2&0x01=0x01");
            } else {
                sql.append(" where info2&0x01=0x00");
            }
        }
        sql.append(") op_arg,");
        sql.append(" (select id, name from SYSOBJECTS where type$='SCH'");
        // The schema condition is added only when the symbol is non-empty after trimming.
        if (StringUtil.isNotEmpty(StringUtil.trimToEmpty(schSymbol))) {
            sql.append(" and ");
            sql.append(getSymbolStr(schSymbol, schName, schLike));
        }
        sql.append(") sch_obj");
        sql.append(" where op_obj.id = op_arg.pid");
        sql.append(" and op_obj.schid = sch_obj.id");
        if (obj != null) {
            // An unordered request is turned into column 1 ascending. This mutates the caller's
            // OrderByObject, so the caller sees the new settings afterwards.
            if (obj.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER) {
                obj.setColIndex(1);
                obj.setOrderByType(OrderByObject.ORDER_TYPE_ASC);
            }
            sql.append(" ORDER BY ");
            switch (obj.getColIndex()) {
                case 1:
                    sql.append("op_obj.name");
                    break;
                case 2:
                    sql.append("sch_obj.name");
                    break;
                default: break;
            }
            switch (obj.getOrderByType()) {
                case OrderByObject.ORDER_TYPE_ASC:
                    sql.append(" ASC");
                    break;
                case OrderByObject.ORDER_TYPE_DESC:
                    sql.append(" DESC");
                    break;
                default: break;
            }
        } else {
            // Without an ordering object, rows come sorted by operator name and then override id.
            sql.append(" ORDER BY op_obj.name, op_arg.id");
        }

        return super.select(sql.toString(), rsp);
    }

    @Override
    public int getUDOperatorCount(String schSymbol, boolean schName, boolean schLike, String symbol, boolean name, boolean like, int type) {
        // Counts by running the full unpaged list query and taking its size, so the count is of
        // merged operators, not join rows.
        return getUDOperatorList(schSymbol, schName, schLike, symbol, name, like, 0, 0, type, null).size();
    }

    @Override
    public List<String> getSchemaFunctionList(String schemaName) {
        // Only column 1, the object name, is collected. The subtype$ column is selected solely for
        // the distinct and the final ordering.
        ResultSetProcessor<List<String>> rsp = new ResultSetProcessor<List<String>>() {
            @Override
            public List<String> process(ResultSet rs) throws SQLException {
                List<String> functionNameList = new ArrayList<>();
                while(rs.next()){
                    functionNameList.add(rs.getString(1));
                }
                return functionNameList;
            }
        };

        StringBuilder sql = new StringBuilder();
        sql.append("select distinct SCHOBJ_INNER.name, SCHOBJ_INNER.subtype$ from sysobjects SCHOBJ_INNER");
        sql.append(getCheckPrivStrFrom());
        // The schema name is embedded as a literal after SQLUtil.processSingleQuoteOfName, and the
        // schema id comes from a subquery on that name.
        sql.append(new StringBuilder(" where SCHOBJ_INNER.type$='SCHOBJ' and SCHOBJ_INNER.schid=(select id from sysobjects where type$='SCH' and name='").append(SQLUtil.processSingleQuoteOfName(schemaName)).append("') ").toString());

        sql.append(" and SCHOBJ_INNER.NAME not like 'CTI$%$_' and SCHOBJ_INNER.NAME not like '%$AUX' ");//系统临时表
        sql.append(" and SCHOBJ_INNER.SUBTYPE$='PROC'");//过程（type$  = SCHOBJ）
        sql.append(" and SCHOBJ_INNER.INFO1&0x01 = 0");//非临时表
        sql.append(" and (SCHOBJ_INNER.INFO1 & 0x80) = 0 and (SCHOBJ_INNER.INFO2 is null or (SCHOBJ_INNER.INFO2 <> ASCII('C') and SCHOBJ_INNER.INFO2 <> ASCII('J')))");//非 临时 过程/函数
        // Dividing by 4 and masking with 0x01 tests bit 2 of INFO1, so only objects with that bit
        // clear are listed.
        sql.append(" and (SCHOBJ_INNER.INFO1/4)&0x01=0");

        // getCheckPrivStrFrom and getCheckPrivStrWhere add the privilege join and condition on the
        // inner object's schema id and id. This fragment must follow the other WHERE conditions
        // because it starts with " and ".
        sql.append(" and " + getCheckPrivStrWhere("SCHOBJ_INNER.SCHID", "SCHOBJ_INNER.ID", "SCHOBJ_INNER.ID"));

        sql.append(" order by SCHOBJ_INNER.SUBTYPE$;");
        return select(sql.toString(), rsp);
    }

    @Override
    public void createUDOperator(UDOperator udOperator) {
        // The operator is created first, then re-read from its schema keeping only type 2
        // overrides. The first operator with the same name is copied into the passed object
        // through reset, so it picks up ids, dates and versions from the catalog.
        super.update(this.buildDDL(udOperator));
        List<UDOperator> udOperatorList = getUDOperatorList(udOperator.getSchema(), 2);
        for (UDOperator temp : udOperatorList) {
            if (temp.getName().equals(udOperator.getName())) {
                udOperator.reset(temp);
                break;
            }
        }
    }

    @Override
    public String buildDDL(UDOperator udOperator) {
        StringBuilder sql = new StringBuilder(64);
        // Each override becomes its own CREATE OPERATOR statement, followed by two line
        // separators. Unlike the drop builders, overrides of type 1 are not skipped here.
        for (UDOperatorOverride override: udOperator.getUdOperatorOverrideList()) {
            // A CLASS-prefixed argument type triggers a catalog query that replaces it with the
            // object name in the override itself. Calling buildDDL therefore changes the model and
            // needs a database connection.
            if ((override.getLeftArgType() != null && override.getLeftArgType().startsWith("CLASS"))
                    || (override.getRightArgType() != null && override.getRightArgType().startsWith("CLASS"))) {
                resetUDOperatorOverrideArgType(override);
            }

            sql.append("CREATE OPERATOR ");
            sql.append(udOperator.getFullName());
            sql.append(" (FUNCTION ");
            // Function schema and name are double-quoted with embedded quotes escaped. The schema
            // prefix is added only when non-empty, as after decoding a single-name info1.
            if (StringUtil.isNotEmpty(override.getFunctionSchemaName())) {
                sql.append("\"");
                sql.append(SQLUtil.processDoubleQuoteOfName(override.getFunctionSchemaName()));
                sql.append("\".");
            }
            sql.append("\"");
            sql.append(SQLUtil.processDoubleQuoteOfName(override.getFunctionName()));
            sql.append("\"");

            // An empty or null argument type is written as NULL, which is how a unary operator's
            // missing side is expressed.
            if (StringUtil.isEmpty(override.getLeftArgType())) {
                sql.append(", LEFTARG NULL");
            } else {
                sql.append(", LEFTARG ").append(override.getLeftArgType());
            }

            if (StringUtil.isEmpty(override.getRightArgType())) {
                sql.append(", RIGHTARG NULL");
            } else {
                sql.append(", RIGHTARG ").append(override.getRightArgType());
            }

            sql.append(");");
            sql.append(SystemUtil.LINE_SEPARATOR);
            sql.append(SystemUtil.LINE_SEPARATOR);
        }
        return sql.toString();
    }

    @Override
    public void dropUDOperator(UDOperator udOperator) {
        // Runs one DROP per override returned by buildDropDDL, in list order. An operator whose
        // overrides are all type 1 runs nothing.
        for (String sql : buildDropDDL(udOperator)) {
            super.update(sql);
        }
    }

    @Override
    public List<String> buildDropDDL(UDOperator udOperator) {
        List<String> sqlList = new ArrayList<>();
        StringBuilder sql = null;
        for (UDOperatorOverride override: udOperator.getUdOperatorOverrideList()) {
            // Type 1 overrides (bit 0 of info2 set) get no DROP statement.
            if (override.getType() == 1) {
                continue;
            }
            sql = new StringBuilder(64);
            sql.append("DROP ");
            sql.append("OPERATOR ");
            sql.append(udOperator.getFullName());
            sql.append("(");
            // Argument types are appended as stored, so a null type shows up as the text "null".
            // No CLASS name resolution happens here.
            sql.append(override.getLeftArgType()).append(", ").append(override.getRightArgType());
            sql.append(");");
            sqlList.add(sql.toString());
        }
        return sqlList;
    }

    @Override
    public void dropUDOperatorOverride(UDOperatorOverride udOperatorOverride) {
        super.update(this.buildDropOverrideDDL(udOperatorOverride));
    }

    @Override
    public String buildDropOverrideDDL(UDOperatorOverride udOperatorOverride) {
        // Type 1 overrides yield an empty string instead of a statement.
        if (udOperatorOverride.getType() == 1) {
            return "";
        }
        StringBuilder sql = new StringBuilder(64);
        sql.append("DROP ");
        sql.append("OPERATOR ");
        // The operator name comes from the override's parent, so the override must have its parent
        // set.
        sql.append(udOperatorOverride.getParent().getFullName());
        sql.append("(");
        sql.append(udOperatorOverride.getLeftArgType()).append(", ").append(udOperatorOverride.getRightArgType());
        sql.append(");");
        return sql.toString();
    }

    @Override
    public String getDDL(UDOperator udOperator) {
        // Builds the same text as buildDDL, including its in-place CLASS argument rewrite.
        return buildDDL(udOperator);
    }

    @Override
    public String getUDOperatorOverrideDDL(UDOperatorOverride udOperatorOverride) {
        // Builds a single CREATE statement like one iteration of buildDDL, but without CLASS
        // argument resolution and without trailing line separators.
        StringBuilder sql = new StringBuilder(64);
        sql.append("CREATE OPERATOR ");
        sql.append(udOperatorOverride.getParent().getFullName());
        sql.append(" (FUNCTION ");
        if (StringUtil.isNotEmpty(udOperatorOverride.getFunctionSchemaName())) {
            sql.append("\"");
            sql.append(SQLUtil.processDoubleQuoteOfName(udOperatorOverride.getFunctionSchemaName()));
            sql.append("\".");
        }
        sql.append("\"");
        sql.append(SQLUtil.processDoubleQuoteOfName(udOperatorOverride.getFunctionName()));
        sql.append("\"");

        if (StringUtil.isEmpty(udOperatorOverride.getLeftArgType())) {
            sql.append(", LEFTARG NULL");
        } else {
            sql.append(", LEFTARG ").append(udOperatorOverride.getLeftArgType());
        }

        if (StringUtil.isEmpty(udOperatorOverride.getRightArgType())) {
            sql.append(", RIGHTARG NULL");
        } else {
            sql.append(", RIGHTARG ").append(udOperatorOverride.getRightArgType());
        }

        sql.append(");");
        return sql.toString();
    }

    @Override
    public List<DependObject> getDependToObjectList(UDOperator udOperator) {
        ResultSetProcessor<List<DependObject>> rsp = new ResultSetProcessor<List<DependObject>>() {
            @Override
            public List<DependObject> process(ResultSet rs) throws SQLException {
                List<DependObject> dependList = new ArrayList<>();
                // The left joins can return rows with no matching object. Those have a null id and
                // are left out of the list, though the type checks below still run on them.
                while (rs.next()) {
                    DependObject dobj = new DependObject();

                    dobj.setType(rs.getString(1));
                    dobj.setId(rs.getString(2));
                    dobj.setName(rs.getString(3));
                    dobj.setSchId(rs.getString(4));
                    dobj.setSchName(rs.getString(5));

                    if (dobj.getId() != null) {
                        dependList.add(dobj);
                    }

                    // The object is already in the list, so retyping it here still changes the
                    // listed entry. A CLASS whose text SQLUtil.classIsType accepts is reported as
                    // TYPE.
                    if (StringUtil.equals(dobj.getType(), "CLASS")) {
                        String ddl = rs.getString(6);

                        if (SQLUtil.classIsType(ddl)) {
                            dobj.setType("TYPE");
                        }
                    }

                    if (StringUtil.equals(dobj.getType(), "TABLE")) {
                        long info3 = rs.getLong(7);

                        // Bit 6 of info3 marks a temporary table. info3 = 64 gives (64 >> 6) & 1 =
                        // 1, so the flag is set.
                        if (((info3 >> 6) & 0x01) != 0) {
                            dobj.setTempTable(true);
                        }
                    }
                }
                return dependList;
            }
        };
        StringBuilder sql = new StringBuilder();
        sql.append("select objs.subtype$, objs.id, objs.name, sobjs.id sch_id, sobjs.name sch_name, texts.txt, objs.info3");
        // Dependents are the sysobjinfos rows whose int_value equals the operator id. The id is
        // concatenated into the SQL directly.
        sql.append(new StringBuilder(" from (select * from sysobjinfos where int_value = ").append(udOperator.getId()).append(") dobjs").toString());
        sql.append(" left join sysobjects objs on dobjs.id = objs.id");
        sql.append(" left join sysobjects sobjs on objs.schid = sobjs.id and objs.schid != 0");
        sql.append(" left join systexts texts on texts.id = dobjs.id;");

        return select(sql.toString(), rsp);
    }

    @Override
    public UDOperatorOverride resetUDOperatorOverrideArgType(UDOperatorOverride udOperatorOverride) {
        ResultSetProcessor<UDOperatorOverride> rsp = new ResultSetProcessor<UDOperatorOverride>() {
            @Override
            public UDOperatorOverride process(ResultSet rs) throws SQLException {
                // Each returned row is matched back by checking whether an argument type's text
                // contains the row id. For example, "CLASS1234" is replaced by the name of object
                // 1234. The left and right sides are checked separately, so both can be resolved
                // from the same query.
                while (rs.next()) {
                    int id = rs.getInt(1);
                    String name = rs.getString(2);

                    // Set arg full name
                    if (udOperatorOverride.getLeftArgType() != null && udOperatorOverride.getLeftArgType().contains(String.valueOf(id))) {
                        udOperatorOverride.setLeftArgType(name);
                    }

                    if (udOperatorOverride.getRightArgType() != null && udOperatorOverride.getRightArgType().contains(String.valueOf(id))) {
                        udOperatorOverride.setRightArgType(name);
                    }
                }
                return udOperatorOverride;
            }
        };
        StringBuilder sql = new StringBuilder();
        sql.append("select id, name from sysobjects");
        boolean flag = false;
        sql.append(" where id in (");
        // The IN list holds the text after the CLASS prefix of each side that has one, joined by a
        // comma when both do. It is only built correctly when at least one side starts with CLASS,
        // as buildDDL ensures before calling.
        if (udOperatorOverride.getLeftArgType() != null && udOperatorOverride.getLeftArgType().startsWith("CLASS")) {
            flag = true;
            sql.append(udOperatorOverride.getLeftArgType().substring("CLASS".length()));
        }
        if (udOperatorOverride.getRightArgType() != null && udOperatorOverride.getRightArgType().startsWith("CLASS")) {
            if (flag) {
                sql.append(", ");
            }
            sql.append(udOperatorOverride.getRightArgType().substring("CLASS".length()));
        }
        sql.append(")");
        return select(sql.toString(), rsp);
    }
}
