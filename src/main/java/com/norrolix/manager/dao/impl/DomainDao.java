/*
 * Reads, counts, creates and drops domain objects. getDomains builds one query joining three
 * parts: a schema subquery, a privilege-checked domain subquery left-joined to its check
 * constraint, and the domain's SYSCOLUMNS row for type, length, scale and default. It supports
 * optional schema and domain filters, paging and ordering. An anonymous processor maps each row to
 * a Domain with its own Schema. Counting and the read-back after creation reuse this query, and
 * DDL is built as text and run through the inherited update.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDomainDao;
import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Service
public class DomainDao extends ToolJdbcDao implements IDomainDao {

	@Override
	public List<Domain> getDomains(Schema schema) {
		// The schema id is passed as the schema symbol with name and like false. Each result's
		// per-row schema is then replaced by the caller's object.
		List<Domain> domainList = getDomains(schema.getId(), false, false, null, false, false, 0, 0, null);
		for (Domain domain : domainList) {
			domain.setSchema(schema);
		}
		return domainList;
	}

	@Override
	public List<Domain> getDomains(String schSymbol, boolean schName, boolean schLike, String symbol, boolean name, boolean like, long pageSize, long pageNum, OrderByObject obj) {
		ResultSetProcessor<List<Domain>> rsProcessor = new ResultSetProcessor<List<Domain>>() {

			@Override
			public List<Domain> process(ResultSet rs) throws SQLException {
				List<Domain> domainList = new ArrayList<>();
				String dataType = "";
				int size = -1;
				int scale = -1;
				int[] sizeScale = null;

				while (rs.next()) {
					Domain domain = new Domain();
					domain.setId(rs.getString(1));
					domain.setName(rs.getString(2));
					domain.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					String check = StringUtil.trimToEmpty(rs.getString(4));
					if (StringUtil.isEmpty(check)) {
						domain.setConstraintValue("");
					} else {
						domain.setConstraintValue(check);
					}
					dataType = StringUtil.trimToEmpty(rs.getString(5));
					domain.setDataType(dataType);
					size = rs.getInt(6);
					scale = rs.getInt(7);
					// Size and scale are derived from the type and the raw column values; index 0
					// is the size and index 1 the scale.
					sizeScale = SQLUtil.getSizeScale(dataType, size, scale);
					domain.setSize(String.valueOf(sizeScale[0]));
					domain.setScale(String.valueOf(sizeScale[1]));
					domain.setDefaultValue(StringUtil.trimToEmpty(rs.getString(8)));

					// 设置模式对象信息
					Schema schema = new Schema();
					schema.setId(rs.getString(9));
					schema.setName(rs.getString(10));
					domain.setSchema(schema);

					domainList.add(domain);
				}

				return domainList;
			}
		};

		StringBuilder sql = new StringBuilder(512);
		String hint = "/*+ ORDER(DOMAIN_OBJ_INNER, SCH_OBJ_INNER, USER_OBJ_INNER)*/";

		sql.append(new StringBuilder().append("select ").append(hint).toString());

		// Paging applies only when both values are positive: pageSize 10 and pageNum 2 give "top
		// 10, 10".
		if (pageSize > 0 && pageNum > 0) {
        	sql.append(" top ").append(pageSize * (pageNum - 1)).append(", ").append(pageSize);   
        }
		
		sql.append(" DOM.ID, DOM.NAME, DOM.CRTDATE, DOM.CHECKINFO, COL.TYPE$, SF_GET_COLUMN_SIZE(COL.TYPE$, CAST(COL.LENGTH$ AS INT), CAST(COL.SCALE AS INT)) LEN, COL.SCALE, COL.DEFVAL, SCH.ID, SCH.NAME from ")
				.append("(")
						.append("select ID, NAME from SYSOBJECTS where TYPE$='SCH'");
		if (StringUtil.isNotEmpty(schSymbol)) {
			sql.append(" and ");
			sql.append(getSymbolStr(schSymbol, schName, schLike));
		}
		sql.append(") SCH, ").append("(");
		sql.append("select * from "); 
		sql.append("(select DOMAIN_OBJ_INNER.ID, DOMAIN_OBJ_INNER.NAME, DOMAIN_OBJ_INNER.CRTDATE, DOMAIN_OBJ_INNER.SCHID");
		sql.append(" from SYSOBJECTS DOMAIN_OBJ_INNER");
		sql.append(getCheckPrivStrFrom());
		sql.append(" where DOMAIN_OBJ_INNER.subtype$='DOMAIN'");
		sql.append(" and DOMAIN_OBJ_INNER.type$='SCHOBJ'");
		if (StringUtil.isNotEmpty(symbol)) {
			sql.append(" and ");
			sql.append(getSymbolStr(symbol, name, like, "DOMAIN_OBJ_INNER.NAME", "DOMAIN_OBJ_INNER.ID"));
		}
		// The schema filter is applied twice, to the SCH subquery and to the domains' SCHID, so
		// both sides of the join are narrowed.
		if (StringUtil.isNotEmpty(schSymbol)) {
			sql.append(" and ");
			sql.append(getSchemaSymbolStr(schSymbol, schName, schLike, "DOMAIN_OBJ_INNER.SCHID"));
		}
		
		sql.append(new StringBuilder().append(" and ").append(getCheckPrivStrWhere("DOMAIN_OBJ_INNER.SCHID", "DOMAIN_OBJ_INNER.ID", "DOMAIN_OBJ_INNER.ID")).toString());
		
		sql.append(") OBJ");
		sql.append(" left join ");
		// The left join keeps domains without a constraint. Their CHECKINFO is null and is read
		// back as an empty string.
		sql.append("(select TABLEID, CHECKINFO from SYSCONS) CONS ");
		sql.append("on(OBJ.ID=CONS.TABLEID)");
		sql.append(") DOM, ");
		sql.append("(select ID, TYPE$, LENGTH$, SCALE, DEFVAL from SYSCOLUMNS) COL ");
		// Each domain is matched to its schema and to the SYSCOLUMNS row with the same id.
		sql.append("where DOM.SCHID=SCH.ID and COL.ID=DOM.ID");
		
		if (obj != null) {
			// A request for no order becomes name ascending, and obj itself is changed to record
			// that.
			if (obj.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER) {
				obj.setColIndex(1);
				obj.setOrderByType(OrderByObject.ORDER_TYPE_ASC);
			}
			
			sql.append(" ORDER BY ");
			
			// 1：名称，2：模式，3：类型，4：长度，5：小数位，6：默认值，7：约束，8：创建时间
			switch (obj.getColIndex()) {
			case 1:
				sql.append("DOM.NAME");
				break;
			case 2:
				sql.append("SCH.NAME");
				break;
			case 3:
				sql.append("COL.TYPE$");
				break;
			case 4:
				sql.append("COL.LENGTH$");
				break;
			case 5:
				sql.append("COL.SCALE");
				break;
			case 6:
				sql.append("COL.DEFVAL");
				break;
			case 7:
				sql.append("DOM.CHECKINFO");
				break;
			case 8:
				sql.append("DOM.CRTDATE");
				break;
			default:
				break;
			}
			
			switch (obj.getOrderByType()) {
			case OrderByObject.ORDER_TYPE_ASC:
				sql.append(" ASC");
				break;
			case OrderByObject.ORDER_TYPE_DESC:
				sql.append(" DESC");
				break;
			default:
				break;
			}
		} else {
			// Without an order object, results are sorted by domain name with no direction
			// keyword.
			sql.append(" ORDER BY DOM.NAME");
		}

		return select(sql.toString(), rsProcessor);
	}

	@Override
	public long getDomainsCount(String schSymbol, boolean schName, boolean schLike, String symbol, boolean name, boolean like) {
		// Counts by running the full unpaged, unordered query and taking the list size.
		return getDomains(schSymbol, schName, schLike, symbol, name, like, 0, 0, null).size();
	}

	@Override
	public void createDomain(Domain domain) {
		update(buildDomainCreateDDL(domain));
		// Re-reads by schema id and exact domain name. When a row is found its fields are copied
		// into domain; otherwise domain is left as passed.
		List<Domain> domainList = getDomains(domain.getSchema().getId(), false, false, domain.getName(), true, false, 0, 0, null);

		if (domainList != null && domainList.size() > 0) {
			Domain tdomain = domainList.get(0);
			domain.reset(tdomain);
		}
	}

	@Override
	public String buildDomainCreateDDL(Domain domain) {
		StringBuilder sql = new StringBuilder();

		sql.append("create domain ");
		sql.append(new StringBuilder().append(domain.getFullName()).append(" ").toString());
		sql.append(SQLUtil.getRealTypeName(domain.getDataType(), domain.getSize(), domain.getScale()));

		// Default and check clauses are added only when non-empty, each on its own line. The
		// constraint text is wrapped in check(...) as given.
		if (StringUtil.isNotEmpty(domain.getDefaultValue())) {
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append("default ");
			sql.append(domain.getDefaultValue());
		}
		
		if (StringUtil.isNotEmpty(domain.getConstraintValue())) {
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append(new StringBuilder().append("check(").append(domain.getConstraintValue()).append(")").toString());
		}

		return sql.toString();
	}

	@Override
	public void dropDomain(Domain domain, boolean cascade) {
		update(buildDomainDropDDL(domain, cascade));
	}

	@Override
	public String buildDomainDropDDL(Domain domain, boolean cascade) {
		StringBuilder sql = new StringBuilder(128);
		sql.append("drop domain ");
		sql.append(new StringBuilder().append(domain.getFullName()).append(" ").toString());
		// With cascade, dependent objects are dropped as well; with restrict, the drop fails while
		// other objects depend on the domain.
		sql.append(cascade ? "cascade" : "restrict");
		return sql.toString();
	}
}
