/*
 * Loads the dependency relations of one database object from sysdependencies in both directions:
 * the objects it refers to and the objects that refer to it. Both queries join sysobjects for the
 * object and its schema and systexts for its definition text. They return the same seven columns
 * and share one stateless row processor that turns each row into a DependObject.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDependObjectDao;
import com.norrolix.manager.model.DependObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Service
public class DependObjectDao extends ToolJdbcDao implements IDependObjectDao {

    /** 搜索依赖对象的处理器 */
    private static final ResultSetProcessor<List<DependObject>> rsp = new ResultSetProcessor<List<DependObject>>() {

        @Override
        public List<DependObject> process(ResultSet rs) throws SQLException {
            DependObject dobj = null;
            List<DependObject> dependList = new ArrayList<DependObject>();

            while (rs.next()) {
                dobj = new DependObject();
                dobj.setType(rs.getString(1));
                dobj.setId(rs.getString(2));
                dobj.setName(rs.getString(3));
                dobj.setSchId(rs.getString(4));
                dobj.setSchName(rs.getString(5));

                // 如果CLASS对象的定义实际是TYPE，则类型设置为TYPE
                if (StringUtil.equals(dobj.getType(), "CLASS")) {
                    String ddl = rs.getString(6);
                    if (SQLUtil.classIsType(ddl)) {
                        dobj.setType("TYPE");
                    }
                }
                // 如果依赖对象是临时表，标记为临时表
                if (StringUtil.equals(dobj.getType(), "TABLE")) {
                    long info3 = rs.getLong(7);
                    // Tests bit 6 of INFO3: 64 gives (64 >> 6) & 1 = 1, so the table is marked
                    // temporary; 63 gives 0.
                    if (((info3 >> 6) & 1) != 0) {
                        dobj.setTempTable(true);
                    }
                }

                // The left join yields a null id when the related object has no sysobjects row;
                // such rows are dropped.
                if (dobj.getId() != null) {
                    dependList.add(dobj);
                }
            }

            return dependList;
        }
    };

    @Override
    public List<DependObject> getDependToObjectList(String objId) {
        // Objects this object refers to: rows whose id is objId, typed by refed_type$ and joined
        // on refed_id.
        StringBuilder sql = new StringBuilder().append("select dobjs.refed_type$, objs.id, objs.name, sobjs.id sch_id, sobjs.name sch_name, texts.txt, objs.INFO3\r\n")
                .append("from\r\n").append("(select * from sysdependencies where id = ").append(toIdLiteral(objId)).append(") dobjs \r\n")
                .append("left join sysobjects objs on dobjs.refed_id = objs.id\r\n")
                .append("left join sysobjects sobjs on objs.schid = sobjs.id and objs.schid != 0\r\n")
                .append("left join systexts texts on objs.id = texts.id and texts.seqno = 0;");

        return super.select(sql.toString(), rsp);
    }

    @Override
    public List<DependObject> getDependOnObjectList(String objId) {
        // Reverse direction: rows whose refed_id is objId, that is the objects depending on it,
        // typed by type$.
        StringBuilder sql = new StringBuilder().append("select dobjs.type$, objs.id, objs.name, sobjs.id sch_id, sobjs.name sch_name, texts.txt,objs.INFO3\r\n").append("from\r\n").append("(select * from sysdependencies where refed_id = ")
                .append(toIdLiteral(objId)).append(") dobjs \r\n").append("left join sysobjects objs on dobjs.id = objs.id\r\n").append("left join sysobjects sobjs on objs.schid = sobjs.id and objs.schid != 0\r\n")
                .append("left join systexts texts on objs.id = texts.id and texts.seqno = 0;");

        return super.select(sql.toString(), rsp);
    }

    /** 将对象ID转换为数值字面量 */
    private static String toIdLiteral(String objId) {
        // A null id becomes the SQL literal null, which matches no rows, so an empty list comes
        // back. Otherwise the trimmed id must parse as a long, so " 1024 " becomes 1024 and
        // non-numeric text throws NumberFormatException.
        if (objId == null) {
            return "null";
        }
        return String.valueOf(Long.parseLong(objId.trim()));
    }

}
