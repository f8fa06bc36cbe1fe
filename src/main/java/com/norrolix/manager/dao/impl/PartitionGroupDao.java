/*
 * Reads partition groups with their schema and definition text, and builds and runs the DDL that
 * creates, drops and replaces them. The list queries all start from SELECT and add CatalogFilter
 * conditions, sorting and paging; processor turns the rows into PartitionGroup objects. A change
 * is a drop followed by a create, emitted only when the body or storage differs. buildPartitionSql
 * borrows ITableDao's partition builder: it blanks each level's column list, then writes the key
 * types into the resulting text.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IPartitionGroupDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Partition;
import com.norrolix.manager.model.PartitionGroup;
import com.norrolix.manager.model.RaftAndBpGroup;
import com.norrolix.manager.model.Schema;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Partition groups: SYSOBJECTS rows of subtype PGROUP with their definition in SYSTEXTS; a group
 * holds a partition scheme that tables created "PARTITION GROUP" follow. The buffer pool and raft
 * groups its partitions may be placed on come from V$BUFFERPOOL and V$RAFT_INFO.
 */
@Service
public class PartitionGroupDao extends ToolJdbcDao implements IPartitionGroupDao {

	/**
	 * The inner join keeps only groups whose schema row exists. The left join keeps groups that
	 * have no text row, and their null text becomes an empty string in processor.
	 */
	private static final String SELECT = "select G.ID GROUP_ID, G.NAME GROUP_NAME, G.CRTDATE, S.ID SCH_ID, S.NAME SCH_NAME, X.TXT"
			+ " from SYSOBJECTS G join SYSOBJECTS S on G.SCHID = S.ID left join SYSTEXTS X on X.ID = G.ID and X.SEQNO = 0"
			+ " where G.TYPE$ = 'SCHOBJ' and G.SUBTYPE$ = 'PGROUP' and S.TYPE$ = 'SCH'";

	/**
	 * These are the columns a requested sort may use; G.NAME is the default passed at sorting
	 * time.
	 */
	private static final String[] ORDER_COLUMNS = { "G.NAME", "S.NAME", "G.CRTDATE" };

	/**
	 * When the caller already knows the schema, every group shares that one Schema object and
	 * columns 4 and 5 are not read; otherwise each row builds its own.
	 */
	private static ResultSetProcessor<List<PartitionGroup>> processor(final Schema fixedSchema) {
		return new ResultSetProcessor<List<PartitionGroup>>() {
			@Override
			public List<PartitionGroup> process(ResultSet rs) throws SQLException {
				List<PartitionGroup> list = new ArrayList<>();
				while (rs.next()) {
					PartitionGroup group = new PartitionGroup();
					group.setId(rs.getString(1));
					group.setName(rs.getString(2));
					group.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					Schema schema = fixedSchema;
					if (schema == null) {
						schema = new Schema();
						schema.setId(rs.getString(4));
						schema.setName(rs.getString(5));
					}
					group.setSchema(schema);
					group.setText(StringUtil.trimToEmpty(rs.getString(6)));
					list.add(group);
				}
				return list;
			}
		};
	}

	@Override
	public List<PartitionGroup> getPartitionGroups(Schema schema, String name, boolean fuzzy) {
		StringBuilder sql = new StringBuilder(SELECT).append(" and S.NAME = ?");
		List<Object> params = new ArrayList<>();
		// The schema name binds first because its placeholder comes before any that symbol
		// appends.
		params.add(schema.getName());
		CatalogFilter.symbol(sql, params, name, true, fuzzy, "G.NAME", "G.ID");
		sql.append(" order by G.NAME");
		return select(sql.toString(), params, processor(schema));
	}

	/** The schema symbol with its name and like flags, then the group symbol with its own. */
	@Override
	public List<PartitionGroup> getPartitionGroups(String name, boolean fuzzy, boolean caseSensitive, String owner,
			boolean fuzzyOwner, boolean caseSensitiveOwner, long startRow, long rowCount, OrderByObject orderby) {
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(SELECT);
		CatalogFilter.symbol(sql, params, name, fuzzy, caseSensitive, "S.NAME", "S.ID");
		CatalogFilter.symbol(sql, params, owner, fuzzyOwner, caseSensitiveOwner, "G.NAME", "G.ID");
		CatalogFilter.order(sql, orderby, ORDER_COLUMNS, "G.NAME");
		// Paging is applied to the already sorted text, so pages follow the chosen order.
		return select(CatalogFilter.page(sql.toString(), startRow, rowCount), params, processor(null));
	}

	@Override
	public int getPartitionGroupsCount(String name, boolean fuzzy, boolean caseSensitive, String owner,
			boolean fuzzyOwner, boolean caseSensitiveOwner) {
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(SELECT);
		CatalogFilter.symbol(sql, params, name, fuzzy, caseSensitive, "S.NAME", "S.ID");
		CatalogFilter.symbol(sql, params, owner, fuzzyOwner, caseSensitiveOwner, "G.NAME", "G.ID");
		return select("select count(*) from (" + sql + ")", params, new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				// An empty result gives 0 rather than failing.
				return rs.next() ? rs.getInt(1) : 0;
			}
		});
	}

	@Override
	public List<String> getPartitionGroupNames(String user) {
		List<Object> params = new ArrayList<>();
		params.add(user);
		// Returns the names of the groups in the schema with the given name, sorted, without
		// reading their text.
		return select("select G.NAME from SYSOBJECTS G join SYSOBJECTS S on G.SCHID = S.ID where G.SUBTYPE$ = 'PGROUP'"
				+ " and S.TYPE$ = 'SCH' and S.NAME = ? order by G.NAME", params, new ResultSetProcessor<List<String>>() {
					@Override
					public List<String> process(ResultSet rs) throws SQLException {
						List<String> names = new ArrayList<>();
						while (rs.next()) {
							names.add(rs.getString(1));
						}
						return names;
					}
				});
	}

	@Override
	public void dropPartitionGroup(PartitionGroup ptGroup, boolean isForce) {
		String sql = buildDropDDL(ptGroup, isForce);
		// The DDL ends with ';', which is removed before it runs; for example "DROP PARTITION
		// GROUP X CASCADE;" runs without the final character.
		update(sql.substring(0, sql.length() - 1));
	}

	@Override
	public void createPartitionGroup(PartitionGroup ptGroup) {
		executes(buildPartitionGroupCreateDDL(ptGroup));
	}

	@Override
	public String buildDropDDL(PartitionGroup ptGroup, boolean isForce) {
		return "DROP PARTITION GROUP " + ptGroup.getFullName() + (isForce ? " CASCADE;" : ";");
	}

	/** CREATE PARTITION GROUP with the partition scheme the dialog built and its storage text. */
	@Override
	public List<String> buildPartitionGroupCreateDDL(PartitionGroup ptGroup) {
		StringBuilder sql = new StringBuilder("CREATE PARTITION GROUP ").append(ptGroup.getFullName());
		// The body and the storage each go on their own line, and only when non-empty; with
		// neither, the statement is only the header.
		if (StringUtil.isNotEmpty(ptGroup.getBody())) {
			sql.append(StringUtil.LINE_SEPARATOR).append(ptGroup.getBody());
		}
		if (StringUtil.isNotEmpty(ptGroup.getStorageStr())) {
			sql.append(StringUtil.LINE_SEPARATOR).append("STORAGE(").append(ptGroup.getStorageStr()).append(")");
		}
		List<String> sqlList = new ArrayList<>();
		sqlList.add(sql.toString());
		return sqlList;
	}

	@Override
	public void modifyPartitionGroup(PartitionGroup ptGroup, PartitionGroup newPtGroup) {
		executes(buildPartitionGroupModifyDDL(ptGroup, newPtGroup));
	}

	/** A group is changed by replacing its scheme: it is dropped and created from the new definition. */
	@Override
	public List<String> buildPartitionGroupModifyDDL(PartitionGroup ptGroup, PartitionGroup newPtGroup) {
		List<String> sqlList = new ArrayList<>();
		// Only the trimmed body and storage are compared, so a difference in whitespace alone
		// produces no statements.
		if (StringUtil.equals(StringUtil.trimToEmpty(ptGroup.getBody()), StringUtil.trimToEmpty(newPtGroup.getBody()))
				&& StringUtil.equals(StringUtil.trimToEmpty(ptGroup.getStorageStr()),
						StringUtil.trimToEmpty(newPtGroup.getStorageStr()))) {
			return sqlList;
		}
		// The old group is dropped without CASCADE, with its semicolon removed, before the new one
		// is created.
		String drop = buildDropDDL(ptGroup, false);
		sqlList.add(drop.substring(0, drop.length() - 1));
		sqlList.addAll(buildPartitionGroupCreateDDL(newPtGroup));
		return sqlList;
	}

	/**
	 * The partition scheme is written as for a table, but a group's keys are the data types the key
	 * dialog lists ("INT;VARCHAR(10);"), written as they are instead of as quoted column names.
	 */
	@Override
	public String buildPartitionSql(Partition pt) {
		List<Partition> levels = new ArrayList<>();
		List<String> keyTypes = new ArrayList<>();
		// Walks the subpartition chain, saving each level's key list and blanking it on the
		// caller's objects; the finally block restores every level even if the table builder
		// throws.
		for (Partition level = pt; level != null; level = level.getSubPartition()) {
			levels.add(level);
			keyTypes.add(level.getColumnList());
			level.setColumnList("");
		}
		String sql;
		try {
			sql = DaoFactory.getDao(ITableDao.class).buildPartitionSql(0, pt);
		} finally {
			for (int i = 0; i < levels.size(); i++) {
				levels.get(i).setColumnList(keyTypes.get(i));
			}
		}
		int from = 0;
		// Levels are handled in chain order, and from moves past each inserted head, so a
		// subpartition's "BY ...(" is searched only after its parent's.
		for (int i = 0; i < levels.size(); i++) {
			String head = "BY " + Partition.getTypeSqlText(levels.get(i).getType()) + "(";
			from = sql.indexOf(head, from) + head.length();
			// For example, "INT;VARCHAR(10);" splits into INT and VARCHAR(10), since the trailing
			// empty piece is dropped, and is inserted as "INT, VARCHAR(10)".
			String types = String.join(", ", StringUtil.trimToEmpty(keyTypes.get(i)).split("\\s*;\\s*"));
			sql = sql.substring(0, from) + types + sql.substring(from);
		}
		return sql;
	}

	/** Buffer pool groups (BP) or raft groups (RAFT) the partitions can be placed on. */
	@Override
	public List<RaftAndBpGroup> getRaftAndBpGroups(final String dbmsType) {
		// Any dbmsType other than TYPE_RAFT reads buffer pools.
		String sql = RaftAndBpGroup.TYPE_RAFT.equals(dbmsType)
				? "select distinct RAFT_ID, RAFT_NAME from V$RAFT_INFO order by RAFT_ID"
				: "select distinct ID, NAME from V$BUFFERPOOL order by ID";
		return select(sql, new ArrayList<Object>(), new ResultSetProcessor<List<RaftAndBpGroup>>() {
			@Override
			public List<RaftAndBpGroup> process(ResultSet rs) throws SQLException {
				List<RaftAndBpGroup> list = new ArrayList<>();
				while (rs.next()) {
					RaftAndBpGroup group = new RaftAndBpGroup();
					group.setType(dbmsType);
					group.setGroupId(rs.getString(1));
					group.setName(rs.getString(2));
					if (RaftAndBpGroup.TYPE_RAFT.equals(dbmsType)) {
						// Raft groups also carry their id in the raft id field.
						group.setRaftId(rs.getString(1));
					}
					list.add(group);
				}
				return list;
			}
		});
	}
}
