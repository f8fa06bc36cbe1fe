/*
 * Lists, counts, creates, alters and drops sequences, joining each SYSOBJECTS sequence row to its
 * schema row and to its settings in ALL_SEQUENCES. One row processor maps every list query, either
 * attaching a given schema object or building one per row. Create and modify strip the closing
 * semicolon from the DDL built here and run it. They then reload the sequence by schema and name,
 * so the caller's object carries the stored settings.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ISequenceDao;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Sequence;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sequences: SYSOBJECTS rows of subtype SEQ with their settings from the ALL_SEQUENCES view.
 */
@Service
public class SequenceDao extends ToolJdbcDao implements ISequenceDao {

	/**
	 * The inner join keeps only sequences whose SCHID points at a schema row; the left join keeps
	 * a sequence even without a matching ALL_SEQUENCES row, leaving its settings null.
	 */
	private static final String SEQUENCE_SELECT = "select Q.ID SEQ_ID, Q.NAME SEQ_NAME, Q.CRTDATE, S.ID SCH_ID, S.NAME SCH_NAME, A.MIN_VALUE, A.MAX_VALUE,"
			+ " A.INCREMENT_BY, A.CYCLE_FLAG, A.ORDER_FLAG, A.CACHE_SIZE, A.LAST_NUMBER, A.START_VALUE"
			+ " from SYSOBJECTS Q join SYSOBJECTS S on Q.SCHID = S.ID"
			+ " left join ALL_SEQUENCES A on A.SEQUENCE_OWNER = S.NAME and A.SEQUENCE_NAME = Q.NAME"
			+ " where Q.TYPE$ = 'SCHOBJ' and Q.SUBTYPE$ = 'SEQ' and S.TYPE$ = 'SCH'";

	private static final String[] ORDER_COLUMNS = { "Q.NAME", "S.NAME", "Q.CRTDATE" };

	private static ResultSetProcessor<List<Sequence>> sequenceProcessor(final Schema fixedSchema) {
		return new ResultSetProcessor<List<Sequence>>() {
			@Override
			public List<Sequence> process(ResultSet rs) throws SQLException {
				List<Sequence> sequences = new ArrayList<>();
				while (rs.next()) {
					Sequence sequence = new Sequence();
					sequence.setId(rs.getString(1));
					sequence.setName(rs.getString(2));
					sequence.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					// With a fixed schema, every row shares that one object; otherwise each row
					// gets a new Schema holding only the id and name.
					if (fixedSchema != null) {
						sequence.setSchema(fixedSchema);
					} else {
						Schema schema = new Schema();
						schema.setId(rs.getString(4));
						schema.setName(rs.getString(5));
						sequence.setSchema(schema);
					}
					sequence.setMinValue(StringUtil.trimToEmpty(rs.getString(6)));
					sequence.setMaxValue(StringUtil.trimToEmpty(rs.getString(7)));
					sequence.setIncrement(StringUtil.trimToEmpty(rs.getString(8)));
					// Only a flag of "Y", in any case, is true; null or any other value gives
					// false.
					sequence.setCycle("Y".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(9))));
					sequence.setOrder("Y".equalsIgnoreCase(StringUtil.trimToEmpty(rs.getString(10))));
					// getLong gives 0 for a null CACHE_SIZE, so a missing or zero size yields no
					// cache and an empty expression, while 20 yields a cache of "20".
					long cacheSize = rs.getLong(11);
					sequence.setCache(cacheSize > 0);
					sequence.setCacheExp(cacheSize > 0 ? String.valueOf(cacheSize) : "");
					sequence.setCurrentValue(StringUtil.trimToEmpty(rs.getString(12)));
					sequence.setStartValue(StringUtil.trimToEmpty(rs.getString(13)));
					sequences.add(sequence);
				}
				return sequences;
			}
		};
	}

	@Override
	public List<Sequence> getSequences(Schema schema) {
		StringBuilder sql = new StringBuilder(SEQUENCE_SELECT);
		List<Object> params = new ArrayList<>();
		// The schema id, when set, wins over the name and must parse as a long, or Long.valueOf
		// throws NumberFormatException.
		if (StringUtil.isNotEmpty(schema.getId())) {
			sql.append(" and S.ID = ?");
			params.add(Long.valueOf(schema.getId()));
		} else {
			sql.append(" and S.NAME = ?");
			params.add(schema.getName());
		}
		sql.append(" order by Q.NAME");
		return select(sql.toString(), params, sequenceProcessor(schema));
	}

	/** The schema symbol with its name and like flags, then the sequence symbol with its own. */
	@Override
	public List<Sequence> getSequences(String keyword, boolean isFullMatch, boolean isPartMatch, String schemaName,
			boolean showAllSchemas, boolean showOnlyMySchemas, long startRow, long endRow, OrderByObject orderByObject) {
		List<Object> params = new ArrayList<>();
		// The arguments map by position onto buildListSql, whose first three filter the schema and
		// last three the sequence; reload relies on this order when it passes the schema name
		// first.
		StringBuilder sql = new StringBuilder(buildListSql(params, keyword, isFullMatch, isPartMatch, schemaName,
				showAllSchemas, showOnlyMySchemas));
		CatalogFilter.order(sql, orderByObject, ORDER_COLUMNS, "Q.NAME");
		return select(CatalogFilter.page(sql.toString(), startRow, endRow), params, sequenceProcessor(null));
	}

	private static String buildListSql(List<Object> params, String schemaSymbol, boolean schName, boolean schLike,
			String symbol, boolean name, boolean like) {
		// The first symbol call filters the schema columns S.NAME and S.ID, the second the
		// sequence columns Q.NAME and Q.ID.
		StringBuilder sql = new StringBuilder(SEQUENCE_SELECT);
		CatalogFilter.symbol(sql, params, schemaSymbol, schName, schLike, "S.NAME", "S.ID");
		CatalogFilter.symbol(sql, params, symbol, name, like, "Q.NAME", "Q.ID");
		return sql.toString();
	}

	@Override
	public int getSequencesCount(String keyword, boolean isFullMatch, boolean isPartMatch, String schemaName,
			boolean showAllSchemas, boolean showOnlyMySchemas) {
		List<Object> params = new ArrayList<>();
		String sql = buildListSql(params, keyword, isFullMatch, isPartMatch, schemaName, showAllSchemas, showOnlyMySchemas);
		// Counting over the same query as a subquery keeps the filters and params identical to the
		// list, without ordering or paging.
		return select("select count(*) from (" + sql + ")", params, new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				return rs.next() ? rs.getInt(1) : 0;
			}
		});
	}

	@Override
	public Sequence createSequence(Sequence sequence) {
		// buildDDL ends with a semicolon, which strip removes before update runs the statement.
		update(strip(buildDDL(sequence)));
		return reload(sequence);
	}

	private Sequence reload(Sequence sequence) {
		// Full match on both the schema name and the sequence name, with no paging or order; the
		// first hit is passed to reset.
		List<Sequence> list = getSequences(sequence.getSchemaName(), true, false, sequence.getName(), true, false, 0, 0, null);
		if (!list.isEmpty()) {
			Schema schema = sequence.getSchema();
			sequence.reset(list.get(0));
			// The looked-up row carries a fresh Schema with only id and name, so the caller's own
			// schema object is put back after reset.
			if (schema != null) {
				sequence.setSchema(schema);
			}
		}
		return sequence;
	}

	private static String strip(String ddl) {
		String sql = ddl.trim();
		// For example, " DROP SEQUENCE S.Q; " becomes "DROP SEQUENCE S.Q"; text without a closing
		// semicolon is only trimmed.
		return sql.endsWith(";") ? sql.substring(0, sql.length() - 1) : sql;
	}

	@Override
	public void dropSequence(Sequence sequence) {
		update(strip(buildDropDDL(sequence)));
	}

	@Override
	public long getCurrentValue(Sequence sequence) {
		List<Object> params = new ArrayList<>();
		params.add(sequence.getSchemaName());
		params.add(sequence.getName());
		return select("select LAST_NUMBER from ALL_SEQUENCES where SEQUENCE_OWNER = ? and SEQUENCE_NAME = ?", params,
				AdminSql.firstLong());
	}

	@Override
	public String buildDDL(Sequence sequence) {
		StringBuilder sql = new StringBuilder("CREATE SEQUENCE ").append(sequence.getFullName());
		// An empty increment or start value leaves that clause out, while every other setting
		// always writes one. For example, increment "1", min "1", no max, no cycle, cache "20" and
		// no order give CREATE SEQUENCE name INCREMENT BY 1 NOMAXVALUE MINVALUE 1 NOCYCLE CACHE 20
		// NOORDER;
		if (StringUtil.isNotEmpty(sequence.getIncrement())) {
			sql.append(" INCREMENT BY ").append(sequence.getIncrement());
		}
		if (StringUtil.isNotEmpty(sequence.getStartValue())) {
			sql.append(" START WITH ").append(sequence.getStartValue());
		}
		sql.append(StringUtil.isNotEmpty(sequence.getMaxValue()) ? " MAXVALUE " + sequence.getMaxValue() : " NOMAXVALUE");
		sql.append(StringUtil.isNotEmpty(sequence.getMinValue()) ? " MINVALUE " + sequence.getMinValue() : " NOMINVALUE");
		sql.append(sequence.isCycle() ? " CYCLE" : " NOCYCLE");
		sql.append(cacheText(sequence));
		sql.append(sequence.isOrder() ? " ORDER" : " NOORDER");
		return sql.append(";").toString();
	}

	private static String cacheText(Sequence sequence) {
		if (!sequence.isCache()) {
			return " NOCACHE";
		}
		return StringUtil.isNotEmpty(sequence.getCacheExp()) ? " CACHE " + sequence.getCacheExp() : " CACHE";
	}

	@Override
	public String getDDL(Sequence sequence) {
		List<Object> params = new ArrayList<>();
		// The sequence name is bound before the schema name, matching the placeholders of
		// GET_DDL('SEQUENCE', ?, ?).
		params.add(sequence.getName());
		params.add(sequence.getSchemaName());
		return select("select DBMS_METADATA.GET_DDL('SEQUENCE', ?, ?)", params, new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				return rs.next() ? StringUtil.trimToEmpty(rs.getString(1)) : "";
			}
		});
	}

	@Override
	public Sequence modifySequence(Sequence sequence, Sequence oldSequence) {
		String ddl = buildModifyDDL(sequence, oldSequence);
		// With no setting changed the ALTER is skipped, but the sequence is still reloaded and
		// copied into oldSequence.
		if (StringUtil.isNotEmpty(ddl)) {
			update(strip(ddl));
		}
		oldSequence.reset(reload(sequence));
		return oldSequence;
	}

	/** ALTER SEQUENCE with the settings that differ from the loaded sequence; empty when none do. */
	@Override
	public String buildModifyDDL(Sequence newSequence, Sequence oldSequence) {
		StringBuilder options = new StringBuilder();
		// Increment, max and min are compared untrimmed, while the cache size is compared trimmed;
		// the start value is never compared.
		if (!StringUtil.equals(newSequence.getIncrement(), oldSequence.getIncrement())) {
			options.append(" INCREMENT BY ").append(newSequence.getIncrement());
		}
		if (!StringUtil.equals(newSequence.getMaxValue(), oldSequence.getMaxValue())) {
			options.append(StringUtil.isNotEmpty(newSequence.getMaxValue()) ? " MAXVALUE " + newSequence.getMaxValue()
					: " NOMAXVALUE");
		}
		if (!StringUtil.equals(newSequence.getMinValue(), oldSequence.getMinValue())) {
			options.append(StringUtil.isNotEmpty(newSequence.getMinValue()) ? " MINVALUE " + newSequence.getMinValue()
					: " NOMINVALUE");
		}
		if (newSequence.isCycle() != oldSequence.isCycle()) {
			options.append(newSequence.isCycle() ? " CYCLE" : " NOCYCLE");
		}
		if (newSequence.isCache() != oldSequence.isCache()
				|| !StringUtil.equals(StringUtil.trimToEmpty(newSequence.getCacheExp()), StringUtil.trimToEmpty(oldSequence.getCacheExp()))) {
			options.append(cacheText(newSequence));
		}
		if (newSequence.isOrder() != oldSequence.isOrder()) {
			options.append(newSequence.isOrder() ? " ORDER" : " NOORDER");
		}
		if (options.length() == 0) {
			return "";
		}
		// The old sequence supplies the name, so the statement targets the sequence as it was
		// loaded.
		return new StringBuilder("ALTER SEQUENCE ").append(oldSequence.getFullName()).append(options).append(";").toString();
	}

	@Override
	public String buildDropDDL(Sequence sequence) {
		return "DROP SEQUENCE " + sequence.getFullName() + ";";
	}
}
