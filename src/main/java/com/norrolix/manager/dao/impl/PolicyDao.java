/*
 * Reads and changes a database's mandatory access control setup: label policies and, per policy,
 * their levels, compartments (called ranges here), groups and labels, plus the policies attached
 * to tables, objects and users. Each read builds a select over a SYSMAC* catalog table joined to
 * SYSMACPLYS, binds its filters as parameters and maps rows into model objects in an anonymous
 * ResultSetProcessor. The paged reads share the top, appendName and appendOrder helpers. Each
 * change is a call to a MAC_ routine, and most changes pair a build method that returns the call
 * text with a method that runs that text through update or executes, so the same text can be shown
 * or run. Renames instead bind parameters and then rename the passed model in place, and the
 * modify methods compare edited and loaded values and produce nothing when nothing changed.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.model.Group;
import com.norrolix.manager.model.Label;
import com.norrolix.manager.model.Level;
import com.norrolix.manager.model.ObjectPolicy;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Policy;
import com.norrolix.manager.model.Range;
import com.norrolix.manager.model.RangeGroupPriv;
import com.norrolix.manager.model.TablePolicy;
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.UserPolicy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Mandatory access control: label policies with their levels, ranges (compartments), groups and
 * labels, and the policies applied to tables, objects and users. Read from the SYSMAC* catalog
 * tables, changed through the MAC_ routines.
 * @see com.norrolix.manager.dao.IPolicyDao
 */
@Service
public class PolicyDao extends ToolJdbcDao implements IPolicyDao {

	// ---------------------------------------------------------------- policies

	@Override
	public List<Policy> getPolicys() {
		// With no name filter, no row limit and no ordering object, every policy comes back
		// ordered by NAME.
		return getPolicys(null, false, false, 0, 0, null);
	}

	/**
	 * A zero rowCount makes top return a plain select. "where 1 = 1" lets appendName add its
	 * filter with a leading "and" whether or not a name is given. Example: name "sec", fuzzy, not
	 * case-sensitive, rowCount 0 gives "select ID, NAME from SYSMACPLYS where 1 = 1 and
	 * upper(NAME) like ? order by NAME" with "%SEC%" bound.
	 */
	@Override
	public List<Policy> getPolicys(String name, boolean fuzzy, boolean caseSensitive, long startRow, long rowCount,
			OrderByObject orderby) {
		StringBuilder sql = new StringBuilder(top(startRow, rowCount)).append(" ID, NAME from SYSMACPLYS where 1 = 1");
		List<Object> params = new ArrayList<Object>();
		appendName(sql, params, "NAME", name, fuzzy, caseSensitive);
		appendOrder(sql, orderby, new String[] { "NAME", "ID" }, "NAME");
		// Columns are read by position, so this mapping must follow the select list: 1 is ID, 2 is
		// NAME.
		return select(sql.toString(), params, new ResultSetProcessor<List<Policy>>() {
			@Override
			public List<Policy> process(ResultSet rs) throws SQLException {
				List<Policy> list = new ArrayList<Policy>();
				while (rs.next()) {
					Policy policy = new Policy();
					policy.setId(rs.getString(1));
					policy.setName(rs.getString(2));
					list.add(policy);
				}
				return list;
			}
		});
	}

	@Override
	public Policy getPolicy(String policyName) {
		// This is an exact, case-sensitive match with no row limit. The first row wins, and an
		// empty result gives null.
		List<Policy> list = getPolicys(policyName, false, true, 0, 0, null);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public void createPolicy(Policy policy) {
		// Runs the same text that buildPolicyCreateDDL returns, so shown and executed calls match.
		update(buildPolicyCreateDDL(policy));
	}

	@Override
	public String buildPolicyCreateDDL(Policy policy) {
		// The name goes into the call text through AdminSql.literal rather than as a bound
		// parameter, because the result is returned as a plain string.
		return "call MAC_CREATE_POLICY(" + AdminSql.literal(policy.getName()) + ");";
	}

	@Override
	public void dropPolicy(Policy policy) {
		update(buildPolicyDropDDL(policy));
	}

	@Override
	public String buildPolicyDropDDL(Policy policy) {
		return "call MAC_DROP_POLICY(" + AdminSql.literal(policy.getName()) + ");";
	}

	@Override
	public void renamePolicy(Policy policy, String newName) {
		// Unlike create and drop, rename binds the old and new names as parameters. The model is
		// renamed only after update returns, so callers holding this Policy then see the new name.
		update("call MAC_ALTER_POLICY(?, ?)", Arrays.<Object>asList(policy.getName(), newName));
		policy.setName(newName);
	}

	// ---------------------------------------------------------------- levels

	/**
	 * The levels of the policy; for enumerating (isEnumLevels) from the lowest number up,
	 * otherwise by name.
	 */
	@Override
	public List<Level> getLevels(final Policy policy, boolean isEnumLevels) {
		// The sort column is picked by the flag, never from caller text. For enumerating, rows
		// come back in L.ID order.
		String sql = "select L.ID, L.NAME from SYSMACLVLS L, SYSMACPLYS P where L.PID = P.ID and P.NAME = ? order by "
				+ (isEnumLevels ? "L.ID" : "L.NAME");
		// Every Level gets the same passed policy instance rather than one read from the row.
		return select(sql, new Object[] { policy.getName() }, new ResultSetProcessor<List<Level>>() {
			@Override
			public List<Level> process(ResultSet rs) throws SQLException {
				List<Level> list = new ArrayList<Level>();
				while (rs.next()) {
					Level level = new Level();
					level.setPolicy(policy);
					level.setId(rs.getString(1));
					level.setName(rs.getString(2));
					list.add(level);
				}
				return list;
			}
		});
	}

	@Override
	public List<Level> getLevels(String name, boolean fuzzy, boolean caseSensitive, long startRow, long rowCount,
			OrderByObject orderby) {
		// Joins the levels of every policy. Columns 3 and 4 carry the owning policy, which
		// policy() wraps per row. Without an ordering object, rows are grouped by policy name and
		// then by level id.
		StringBuilder sql = new StringBuilder(top(startRow, rowCount))
				.append(" L.ID, L.NAME, P.ID, P.NAME from SYSMACLVLS L, SYSMACPLYS P where L.PID = P.ID");
		List<Object> params = new ArrayList<Object>();
		appendName(sql, params, "L.NAME", name, fuzzy, caseSensitive);
		appendOrder(sql, orderby, new String[] { "L.NAME", "L.ID", "P.NAME" }, "P.NAME, L.ID");
		return select(sql.toString(), params, new ResultSetProcessor<List<Level>>() {
			@Override
			public List<Level> process(ResultSet rs) throws SQLException {
				List<Level> list = new ArrayList<Level>();
				while (rs.next()) {
					Level level = new Level();
					level.setId(rs.getString(1));
					level.setName(rs.getString(2));
					level.setPolicy(policy(rs.getString(3), rs.getString(4)));
					list.add(level);
				}
				return list;
			}
		});
	}

	@Override
	public void createLevel(Policy policy, List<Level> levelList) {
		// Runs one MAC_CREATE_LEVEL call per level, together through executes, in the order of
		// levelList.
		executes(buildLevelCreateDDL(policy, levelList));
	}

	@Override
	public List<String> buildLevelCreateDDL(Policy policy, List<Level> levelList) {
		List<String> sqls = new ArrayList<String>();
		for (Level level : levelList) {
			sqls.add(buildLevelCreateDDL(policy, level));
		}
		return sqls;
	}

	/**
	 * The level's id is its number: the higher the number, the more sensitive.
	 */
	@Override
	public String buildLevelCreateDDL(Policy policy, Level level) {
		// Arguments, in order: policy name, level id through AdminSql.number, level name.
		return "call MAC_CREATE_LEVEL(" + AdminSql.literal(policy.getName()) + ", " + AdminSql.number(level.getId()) + ", "
				+ AdminSql.literal(level.getName()) + ");";
	}

	@Override
	public void dropLevel(Level level) {
		// Drop and rename locate the level by its policy's name and its own name, so
		// level.getPolicy() must be set; levels from either getLevels variant have it.
		update(buildLevelDropDDL(level));
	}

	@Override
	public String buildLevelDropDDL(Level level) {
		return "call MAC_DROP_LEVEL(" + AdminSql.literal(level.getPolicy().getName()) + ", " + AdminSql.literal(level.getName()) + ");";
	}

	@Override
	public void renameLevel(Level level, String newName) {
		// Binds policy name, current name and new name in that order, then renames the model.
		update("call MAC_ALTER_LEVEL(?, ?, ?)", Arrays.<Object>asList(level.getPolicy().getName(), level.getName(), newName));
		level.setName(newName);
	}

	// ---------------------------------------------------------------- ranges (compartments)

	@Override
	public List<Range> getRanges(final Policy policy) {
		// Compartments of one policy, ordered by C.ID and each tied to the passed policy instance.
		String sql = "select C.ID, C.NAME from SYSMACCOMPS C, SYSMACPLYS P where C.PID = P.ID and P.NAME = ? order by C.ID";
		return select(sql, new Object[] { policy.getName() }, new ResultSetProcessor<List<Range>>() {
			@Override
			public List<Range> process(ResultSet rs) throws SQLException {
				List<Range> list = new ArrayList<Range>();
				while (rs.next()) {
					Range range = new Range();
					range.setPolicy(policy);
					range.setId(rs.getString(1));
					range.setName(rs.getString(2));
					list.add(range);
				}
				return list;
			}
		});
	}

	@Override
	public List<Range> getRanges(String name, boolean fuzzy, boolean caseSensitive, long startRow, long rowCount,
			OrderByObject orderby) {
		// Has the same shape as the level listing, over SYSMACCOMPS. Columns 3 and 4 carry the
		// owning policy.
		StringBuilder sql = new StringBuilder(top(startRow, rowCount))
				.append(" C.ID, C.NAME, P.ID, P.NAME from SYSMACCOMPS C, SYSMACPLYS P where C.PID = P.ID");
		List<Object> params = new ArrayList<Object>();
		appendName(sql, params, "C.NAME", name, fuzzy, caseSensitive);
		appendOrder(sql, orderby, new String[] { "C.NAME", "C.ID", "P.NAME" }, "P.NAME, C.ID");
		return select(sql.toString(), params, new ResultSetProcessor<List<Range>>() {
			@Override
			public List<Range> process(ResultSet rs) throws SQLException {
				List<Range> list = new ArrayList<Range>();
				while (rs.next()) {
					Range range = new Range();
					range.setId(rs.getString(1));
					range.setName(rs.getString(2));
					range.setPolicy(policy(rs.getString(3), rs.getString(4)));
					list.add(range);
				}
				return list;
			}
		});
	}

	@Override
	public void createRange(Policy policy, List<Range> rangeList) {
		// Runs one MAC_CREATE_COMPARTMENT call per range, together through executes.
		executes(buildRangeCreateDDL(policy, rangeList));
	}

	@Override
	public List<String> buildRangeCreateDDL(Policy policy, List<Range> rangeList) {
		List<String> sqls = new ArrayList<String>();
		for (Range range : rangeList) {
			sqls.add(buildRangeCreateDDL(policy, range));
		}
		return sqls;
	}

	@Override
	public String buildRangeCreateDDL(Policy policy, Range range) {
		// The range id goes in as the compartment's number and the range name as its name, as with
		// levels.
		return "call MAC_CREATE_COMPARTMENT(" + AdminSql.literal(policy.getName()) + ", " + AdminSql.number(range.getId()) + ", "
				+ AdminSql.literal(range.getName()) + ");";
	}

	@Override
	public void dropRange(Range range) {
		update(buildRangeDropDDL(range));
	}

	@Override
	public String buildRangeDropDDL(Range range) {
		// The compartment is located by policy name and range name, so the range's policy must be
		// set.
		return "call MAC_DROP_COMPARTMENT(" + AdminSql.literal(range.getPolicy().getName()) + ", " + AdminSql.literal(range.getName())
				+ ");";
	}

	@Override
	public void renameRange(Range range, String newName) {
		// Binds policy, old name and new name, then renames the Range object.
		update("call MAC_ALTER_COMPARTMENT(?, ?, ?)", Arrays.<Object>asList(range.getPolicy().getName(), range.getName(), newName));
		range.setName(newName);
	}

	// ---------------------------------------------------------------- groups

	@Override
	public List<Group> getGroups(final Policy policy) {
		// PARENTID is kept on each group as a string, so the hierarchy is held by id only;
		// getParentGroup resolves it to a Group.
		String sql = "select G.ID, G.NAME, G.PARENTID from SYSMACGRPS G, SYSMACPLYS P where G.PID = P.ID and P.NAME = ? order by G.ID";
		return select(sql, new Object[] { policy.getName() }, new ResultSetProcessor<List<Group>>() {
			@Override
			public List<Group> process(ResultSet rs) throws SQLException {
				List<Group> list = new ArrayList<Group>();
				while (rs.next()) {
					Group group = new Group();
					group.setPolicy(policy);
					group.setId(rs.getString(1));
					group.setName(rs.getString(2));
					group.setParentId(rs.getString(3));
					list.add(group);
				}
				return list;
			}
		});
	}

	@Override
	public List<Group> getGroups(String name, boolean fuzzy, boolean caseSensitive, long startRow, long rowCount,
			OrderByObject orderby) {
		// Lists the groups of every policy. Column 3 is the parent id, and columns 4 and 5 are the
		// policy.
		StringBuilder sql = new StringBuilder(top(startRow, rowCount))
				.append(" G.ID, G.NAME, G.PARENTID, P.ID, P.NAME from SYSMACGRPS G, SYSMACPLYS P where G.PID = P.ID");
		List<Object> params = new ArrayList<Object>();
		appendName(sql, params, "G.NAME", name, fuzzy, caseSensitive);
		appendOrder(sql, orderby, new String[] { "G.NAME", "G.ID", "P.NAME" }, "P.NAME, G.ID");
		return select(sql.toString(), params, new ResultSetProcessor<List<Group>>() {
			@Override
			public List<Group> process(ResultSet rs) throws SQLException {
				List<Group> list = new ArrayList<Group>();
				while (rs.next()) {
					Group group = new Group();
					group.setId(rs.getString(1));
					group.setName(rs.getString(2));
					group.setParentId(rs.getString(3));
					group.setPolicy(policy(rs.getString(4), rs.getString(5)));
					list.add(group);
				}
				return list;
			}
		});
	}

	/**
	 * The group of the policy with the given id (the property dialog passes the parent id); null
	 * when there is none.
	 */
	@Override
	public Group getParentGroup(Policy policy, String parentGroupId) {
		// A null or empty id returns before any query runs.
		if (StringUtil.isEmpty(parentGroupId)) {
			return null;
		}
		// Each call reads all groups of the policy again and scans them in id order. The id is
		// trimmed before comparing, so " 5" matches "5", and the first match is returned.
		for (Group group : getGroups(policy)) {
			if (StringUtil.equals(group.getId(), parentGroupId.trim())) {
				return group;
			}
		}
		return null;
	}

	@Override
	public void createGroup(Group group, String parentGroupName) {
		// The parent name may be absent; it goes through literalOrNull, so a group can be created
		// with no parent.
		update(buildGroupCreateDDL(group, parentGroupName));
	}

	@Override
	public String buildGroupCreateDDL(Group group, String parentGroupName) {
		// Arguments, in order: policy name, group id as a number, group name, parent name.
		return "call MAC_CREATE_GROUP(" + AdminSql.literal(group.getPolicy().getName()) + ", " + AdminSql.number(group.getId()) + ", "
				+ AdminSql.literal(group.getName()) + ", " + AdminSql.literalOrNull(parentGroupName) + ");";
	}

	/**
	 * The dialog passes the group, its new parent and its old parent.
	 */
	@Override
	public void modifyGroup(Group group, String newParentName, String oldParentName) {
		// An empty string from the builder means the parent did not change, and then no statement
		// runs.
		String ddl = buildGroupModifyDDL(group, newParentName, oldParentName);
		if (StringUtil.isNotEmpty(ddl)) {
			update(ddl);
		}
	}

	/**
	 * Moves the group under its new parent (none for empty); empty when the parent is unchanged.
	 */
	@Override
	public String buildGroupModifyDDL(Group group, String newParentName, String oldParentName) {
		// Both names are trimmed and null counts as empty, so null, "" and "  " are the same
		// parent, and "A" against " A " is also unchanged. Only a real change yields
		// MAC_ALTER_GROUP_PARENT.
		if (StringUtil.equals(StringUtil.trimToEmpty(newParentName), StringUtil.trimToEmpty(oldParentName))) {
			return "";
		}
		return "call MAC_ALTER_GROUP_PARENT(" + AdminSql.literal(group.getPolicy().getName()) + ", " + AdminSql.literal(group.getName())
				+ ", " + AdminSql.literalOrNull(newParentName) + ");";
	}

	@Override
	public void dropGroup(Group group) {
		// Drop and rename locate the group by policy name and group name.
		update(buildGroupDropDDL(group));
	}

	@Override
	public String buildGroupDropDDL(Group group) {
		return "call MAC_DROP_GROUP(" + AdminSql.literal(group.getPolicy().getName()) + ", " + AdminSql.literal(group.getName()) + ");";
	}

	@Override
	public void renameGroup(Group group, String newName) {
		// Binds policy, old name and new name, then renames the model.
		update("call MAC_ALTER_GROUP(?, ?, ?)", Arrays.<Object>asList(group.getPolicy().getName(), group.getName(), newName));
		group.setName(newName);
	}

	// ---------------------------------------------------------------- labels

	@Override
	public List<Label> getLabels(final Policy policy) {
		// Rows are ordered by TAG. Column 1 fills both the numeric tag and the string id, and
		// column 2 both the value and the name, so each pair of getters reads the same data.
		String sql = "select B.TAG, B.LABEL from SYSMACLABELS B, SYSMACPLYS P where B.PID = P.ID and P.NAME = ? order by B.TAG";
		return select(sql, new Object[] { policy.getName() }, new ResultSetProcessor<List<Label>>() {
			@Override
			public List<Label> process(ResultSet rs) throws SQLException {
				List<Label> list = new ArrayList<Label>();
				while (rs.next()) {
					Label label = new Label();
					label.setPolicy(policy);
					label.setLabel_tag(rs.getLong(1));
					label.setId(rs.getString(1));
					label.setLabel_value(rs.getString(2));
					label.setName(rs.getString(2));
					list.add(label);
				}
				return list;
			}
		});
	}

	@Override
	public List<Label> getLabels(String name, boolean fuzzy, boolean caseSensitive, long startRow, long rowCount,
			OrderByObject orderby) {
		// Filters on the label text B.LABEL; the default order groups rows by policy name, then
		// tag.
		StringBuilder sql = new StringBuilder(top(startRow, rowCount))
				.append(" B.TAG, B.LABEL, P.ID, P.NAME from SYSMACLABELS B, SYSMACPLYS P where B.PID = P.ID");
		List<Object> params = new ArrayList<Object>();
		appendName(sql, params, "B.LABEL", name, fuzzy, caseSensitive);
		appendOrder(sql, orderby, new String[] { "B.LABEL", "B.TAG", "P.NAME" }, "P.NAME, B.TAG");
		return select(sql.toString(), params, new ResultSetProcessor<List<Label>>() {
			@Override
			public List<Label> process(ResultSet rs) throws SQLException {
				List<Label> list = new ArrayList<Label>();
				while (rs.next()) {
					Label label = new Label();
					label.setLabel_tag(rs.getLong(1));
					label.setId(rs.getString(1));
					label.setLabel_value(rs.getString(2));
					label.setName(rs.getString(2));
					label.setPolicy(policy(rs.getString(3), rs.getString(4)));
					list.add(label);
				}
				return list;
			}
		});
	}

	/**
	 * The level of a label "LEVEL:COMPARTMENTS:GROUPS".
	 */
	@Override
	public String getLabelLevelName(String label) {
		// A null label gives null rather than an exception.
		if (label == null) {
			return null;
		}
		// Takes everything before the first colon, trimmed; with no colon, the whole label is
		// trimmed. Example: "S : C1 : G1" gives "S", and "TOP" gives "TOP".
		int index = label.indexOf(':');
		return (index < 0 ? label : label.substring(0, index)).trim();
	}

	@Override
	public void createLabel(Label label) {
		update(buildLabelCreateDDL(label));
	}

	@Override
	public String buildLabelCreateDDL(Label label) {
		// The tag is appended straight from getLabel_tag with no literal wrapping; the label text
		// follows as a literal.
		return "call MAC_CREATE_LABEL(" + AdminSql.literal(label.getPolicy().getName()) + ", " + label.getLabel_tag() + ", "
				+ AdminSql.literal(label.getLabel_value()) + ");";
	}

	/**
	 * The dialog passes the edited label first, then the loaded one; empty when the value is
	 * unchanged.
	 */
	@Override
	public void modifyLabel(Label label, Label originLabel) {
		// Nothing runs when the builder returns an empty string.
		String ddl = buildLabelModifyDDL(label, originLabel);
		if (StringUtil.isNotEmpty(ddl)) {
			update(ddl);
		}
	}

	@Override
	public String buildLabelModifyDDL(Label label, Label originLabel) {
		// Only the label value is compared; a changed tag or policy on the edited label is not
		// looked at.
		if (StringUtil.equals(label.getLabel_value(), originLabel.getLabel_value())) {
			return "";
		}
		// Policy and tag come from the loaded label and only the new value from the edited one, so
		// the call addresses the existing label by its stored tag.
		return "call MAC_ALTER_LABEL(" + AdminSql.literal(originLabel.getPolicy().getName()) + ", " + originLabel.getLabel_tag() + ", "
				+ AdminSql.literal(label.getLabel_value()) + ");";
	}

	@Override
	public void dropLabel(Label label) {
		update(buildLabelDropDDL(label));
	}

	@Override
	public String buildLabelDropDDL(Label label) {
		// Dropping needs only the policy name and the tag.
		return "call MAC_DROP_LABEL(" + AdminSql.literal(label.getPolicy().getName()) + ", " + label.getLabel_tag() + ");";
	}

	// ---------------------------------------------------------------- table and object policies

	private static final String TABLE_POLICY_COLUMNS = "T.ID, P.NAME, T.SCHNAME, T.TABNAME, T.COLNAME, T.LABEL, T.TYPE, T.HIDDEN";

	@Override
	public List<TablePolicy> getTablePolicy(long objectId) {
		return getTablePolicy(objectId, 0, 0, null, null);
	}

	/**
	 * The policies applied to the table (and its columns) with that id; rows limit from start.
	 */
	@Override
	public List<TablePolicy> getTablePolicy(long objectId, long limit, long start, String keyword, OrderByObject orderby) {
		// The table id is bound first. The row mapper reads TABLE_POLICY_COLUMNS by position, so
		// the order of that list matters.
		StringBuilder sql = new StringBuilder(top(start, limit)).append(" ").append(TABLE_POLICY_COLUMNS)
				.append(" from SYSMACTABPLYS T, SYSMACPLYS P where T.PID = P.ID and T.TABID = ?");
		List<Object> params = new ArrayList<Object>();
		params.add(objectId);
		// The keyword is a substring match on policy name or column name; the same pattern is
		// bound twice, once per placeholder.
		if (StringUtil.isNotEmpty(keyword)) {
			sql.append(" and (P.NAME like ? or T.COLNAME like ?)");
			params.add("%" + keyword + "%");
			params.add("%" + keyword + "%");
		}
		appendOrder(sql, orderby, new String[] { "P.NAME", "T.COLNAME", "T.LABEL" }, "P.NAME, T.COLNAME");
		return select(sql.toString(), params, new ResultSetProcessor<List<TablePolicy>>() {
			@Override
			public List<TablePolicy> process(ResultSet rs) throws SQLException {
				List<TablePolicy> list = new ArrayList<TablePolicy>();
				while (rs.next()) {
					// The policy name fills both policy_name and name, and the table name both
					// table_name and obj_name. obj_type is always "TABLE".
					TablePolicy tp = new TablePolicy();
					tp.setId(rs.getString(1));
					tp.setPolicy_name(rs.getString(2));
					tp.setName(rs.getString(2));
					tp.setObj_type("TABLE");
					tp.setSch_name(rs.getString(3));
					tp.setTable_name(rs.getString(4));
					tp.setObj_name(rs.getString(4));
					// A null column or label becomes an empty string, so a policy on the whole
					// table has an empty col_name. HIDDEN maps to true only for the value 1.
					tp.setCol_name(StringUtil.trimToEmpty(rs.getString(5)));
					tp.setLabel(StringUtil.trimToEmpty(rs.getString(6)));
					tp.setType(rs.getInt(7));
					tp.setColumnHidden(rs.getInt(8) == 1);
					list.add(tp);
				}
				return list;
			}
		});
	}

	@Override
	public void applyTablePolicy(TablePolicy tablePolicy) {
		update(buildApplyTablePolicyDDL(tablePolicy));
	}

	/**
	 * A row policy labels the rows in the label column named by the dialog, starting at its initial
	 * label (hiding the column when asked); a table or column policy labels the table or the column.
	 */
	@Override
	public String buildApplyTablePolicyDDL(TablePolicy tp) {
		// Arguments, in order: policy, schema, table, column or NULL, label, then the hide option.
		StringBuilder sql = new StringBuilder("call MAC_APPLY_TABLE_POLICY(").append(AdminSql.literal(tp.getPolicy_name())).append(", ")
				.append(AdminSql.literal(tp.getSch_name())).append(", ").append(AdminSql.literal(tableName(tp))).append(", ")
				.append(AdminSql.literalOrNull(tp.getCol_name())).append(", ").append(AdminSql.literal(tp.getLabel())).append(", ");
		// Only a row policy passes HIDE or NO HIDE from isColumnHidden; every other type passes
		// NULL.
		if (tp.getType() == TablePolicy.ROW_POLICY) {
			sql.append(AdminSql.literal(tp.isColumnHidden() ? "HIDE" : "NO HIDE"));
		} else {
			sql.append("NULL");
		}
		return sql.append(");").toString();
	}

	/**
	 * Uses table_name, falling back to obj_name when it is null or empty.
	 */
	private static String tableName(ObjectPolicy op) {
		return StringUtil.isNotEmpty(op.getTable_name()) ? op.getTable_name() : op.getObj_name();
	}

	/**
	 * With all, every policy applied to the table and its columns; otherwise this one.
	 */
	@Override
	public void dropTablePolicy(TablePolicy tablePolicy, boolean all) {
		update(buildTablePolicyDropDDL(tablePolicy, all));
	}

	@Override
	public String buildTablePolicyDropDDL(TablePolicy tp, boolean all) {
		// With all, the column argument is forced to NULL and the last argument comes from
		// AdminSql.flag(all). Without it, the policy's own column, or NULL, is sent.
		return "call MAC_DROP_TABLE_POLICY(" + AdminSql.literal(tp.getPolicy_name()) + ", " + AdminSql.literal(tp.getSch_name()) + ", "
				+ AdminSql.literal(tableName(tp)) + ", " + (all ? "NULL" : AdminSql.literalOrNull(tp.getCol_name())) + ", "
				+ AdminSql.flag(all) + ");";
	}

	/**
	 * The row mapper reads these seven columns by position, so their order must match the
	 * getString indexes below.
	 */
	private static final String OBJECT_POLICY_COLUMNS = "O.ID, P.NAME, O.OBJTYPE, O.SCHNAME, O.OBJNAME, O.COLNAME, O.LABEL";

	@Override
	public List<ObjectPolicy> getObjPolicy(long objectId, long columnId) {
		// Limit 0 means no top clause; there is no keyword and the default order applies.
		return getObjPolicy(objectId, columnId, 0, 0, null, null);
	}

	/**
	 * The labels of the object with that id (and of its column with that id; -1 or less for the
	 * object itself).
	 */
	@Override
	public List<ObjectPolicy> getObjPolicy(long objectId, long columnId, long limit, long start, String keyword,
			OrderByObject orderby) {
		// The object id is always the first parameter. Column and keyword conditions add their
		// parameters after it, in the order they appear.
		StringBuilder sql = new StringBuilder(top(start, limit)).append(" ").append(OBJECT_POLICY_COLUMNS)
				.append(" from SYSMACOBJPLYS O, SYSMACPLYS P where O.PID = P.ID and O.OBJID = ?");
		List<Object> params = new ArrayList<Object>();
		params.add(objectId);
		// A negative columnId adds no column condition, so rows for every column of the object
		// match. Zero or more filters to that one column.
		if (columnId >= 0) {
			sql.append(" and O.COLID = ?");
			params.add(columnId);
		}
		if (StringUtil.isNotEmpty(keyword)) {
			// The keyword is a substring match on the policy name or the label text.
			sql.append(" and (P.NAME like ? or O.LABEL like ?)");
			params.add("%" + keyword + "%");
			params.add("%" + keyword + "%");
		}
		appendOrder(sql, orderby, new String[] { "P.NAME", "O.LABEL", "O.COLNAME" }, "P.NAME");
		return select(sql.toString(), params, new ResultSetProcessor<List<ObjectPolicy>>() {
			@Override
			public List<ObjectPolicy> process(ResultSet rs) throws SQLException {
				List<ObjectPolicy> list = new ArrayList<ObjectPolicy>();
				while (rs.next()) {
					ObjectPolicy op = new ObjectPolicy();
					op.setId(rs.getString(1));
					op.setPolicy_name(rs.getString(2));
					op.setName(rs.getString(2));
					// Unlike table policies, obj_type comes from the row. Column and label are
					// trimmed to empty.
					op.setObj_type(rs.getString(3));
					op.setSch_name(rs.getString(4));
					op.setObj_name(rs.getString(5));
					op.setCol_name(StringUtil.trimToEmpty(rs.getString(6)));
					op.setLabel(StringUtil.trimToEmpty(rs.getString(7)));
					list.add(op);
				}
				return list;
			}
		});
	}

	@Override
	public void applyObjectPolicy(ObjectPolicy objplcy) {
		update(buildApplyObjectPolicyDDL(objplcy));
	}

	@Override
	public String buildApplyObjectPolicyDDL(ObjectPolicy op) {
		// Apply and alter share buildObjectPolicyCall and differ only in the routine name.
		return buildObjectPolicyCall("MAC_APPLY_OBJ_POLICY", op);
	}

	@Override
	public void AlterapplyObjectPolicy(ObjectPolicy objplcy) {
		update(buildAlterApplyObjectPolicyDDL(objplcy));
	}

	@Override
	public String buildAlterApplyObjectPolicyDDL(ObjectPolicy op) {
		return buildObjectPolicyCall("MAC_ALTER_OBJ_POLICY", op);
	}

	/**
	 * Arguments, in order: policy, object type, schema, object name, column or NULL, label.
	 */
	private static String buildObjectPolicyCall(String routine, ObjectPolicy op) {
		return new StringBuilder("call ").append(routine).append("(").append(AdminSql.literal(op.getPolicy_name())).append(", ")
				.append(AdminSql.literal(op.getObj_type())).append(", ")
				.append(AdminSql.literal(op.getSch_name())).append(", ")
				.append(AdminSql.literal(op.getObj_name())).append(", ")
				.append(AdminSql.literalOrNull(op.getCol_name())).append(", ")
				.append(AdminSql.literal(op.getLabel())).append(");").toString();
	}

	@Override
	public void dropObjectPolicy(ObjectPolicy objplcy) {
		update(buildObjectPolicyDropDDL(objplcy));
	}

	@Override
	public String buildObjectPolicyDropDDL(ObjectPolicy op) {
		// Sends the same arguments as the apply call, minus the label.
		return new StringBuilder("call MAC_DROP_OBJ_POLICY(").append(AdminSql.literal(op.getPolicy_name())).append(", ")
				.append(AdminSql.literal(op.getObj_type())).append(", ")
				.append(AdminSql.literal(op.getSch_name())).append(", ")
				.append(AdminSql.literal(op.getObj_name())).append(", ")
				.append(AdminSql.literalOrNull(op.getCol_name())).append(");").toString();
	}

	// ---------------------------------------------------------------- user policies

	private static final String USER_POLICY_COLUMNS = "P.ID, P.NAME, U.MAX_LEVEL, U.MIN_LEVEL, U.DEF_LEVEL, U.ROW_LEVEL, U.PRIV";

	@Override
	public List<UserPolicy> getUserPolicy(User user) {
		// No top clause and no keyword filter; rows are ordered by policy name.
		return getUserPolicy(user, 0, 0, null, null);
	}

	@Override
	public List<UserPolicy> getUserPolicy(final User user, long start, long limit, String keyword, OrderByObject orderby) {
		// The user is matched by name on U.USERNAME; the keyword filters policy names only.
		StringBuilder sql = new StringBuilder(top(start, limit)).append(" ").append(USER_POLICY_COLUMNS)
				.append(" from SYSMACUSRPLYS U, SYSMACPLYS P where U.PID = P.ID and U.USERNAME = ?");
		List<Object> params = new ArrayList<Object>();
		params.add(user.getName());
		if (StringUtil.isNotEmpty(keyword)) {
			sql.append(" and P.NAME like ?");
			params.add("%" + keyword + "%");
		}
		// Index 1 to 5 picks policy name or one of the four level columns. PRIV is not in the
		// list, so it cannot be sorted on.
		appendOrder(sql, orderby, new String[] { "P.NAME", "U.MAX_LEVEL", "U.MIN_LEVEL", "U.DEF_LEVEL", "U.ROW_LEVEL" }, "P.NAME");
		return select(sql.toString(), params, new ResultSetProcessor<List<UserPolicy>>() {
			@Override
			public List<UserPolicy> process(ResultSet rs) throws SQLException {
				List<UserPolicy> list = new ArrayList<UserPolicy>();
				while (rs.next()) {
					UserPolicy up = new UserPolicy();
					// Each row carries the passed User and its own Policy built from P.ID and
					// P.NAME. Levels are kept as strings and PRIV as an int.
					up.setUser(user);
					up.setPolicy(policy(rs.getString(1), rs.getString(2)));
					up.setName(rs.getString(2));
					up.setMaxLevel(rs.getString(3));
					up.setMinLevel(rs.getString(4));
					up.setDefLevel(rs.getString(5));
					up.setRowLevel(rs.getString(6));
					up.setPriv(rs.getInt(7));
					list.add(up);
				}
				return list;
			}
		});
	}

	/**
	 * The compartments (isRangePriv) or groups of the user in the policy, with the access they
	 * give: read, write, default, row.
	 */
	@Override
	public List<RangeGroupPriv> getRangeGroupPrivList(UserPolicy up, boolean isRangePriv) {
		// Compartment rows have no parent, so column 2 is selected as NULL. Group rows left join
		// SYSMACGRPS to itself within the same policy on the parent id, giving the parent's name,
		// or null for a top-level group.
		String sql = isRangePriv
				? "select C.NAME, NULL, U.RW, U.DEF, U.ROW_FLAG from SYSMACUSRCOMPS U, SYSMACCOMPS C, SYSMACPLYS P where U.PID = P.ID and C.PID = P.ID and U.COMPID = C.ID and P.NAME = ? and U.USERNAME = ? order by C.ID"
				: "select G.NAME, PG.NAME, U.RW, U.DEF, U.ROW_FLAG from SYSMACUSRGRPS U join SYSMACGRPS G on U.GRPID = G.ID join SYSMACPLYS P on U.PID = P.ID and G.PID = P.ID left join SYSMACGRPS PG on PG.PID = G.PID and PG.ID = G.PARENTID where P.NAME = ? and U.USERNAME = ? order by G.ID";
		return select(sql, new Object[] { up.getPolicy().getName(), up.getUser().getName() }, new ResultSetProcessor<List<RangeGroupPriv>>() {
			@Override
			public List<RangeGroupPriv> process(ResultSet rs) throws SQLException {
				List<RangeGroupPriv> list = new ArrayList<RangeGroupPriv>();
				while (rs.next()) {
					RangeGroupPriv priv = new RangeGroupPriv(rs.getString(1), rs.getString(2));
					// Every membership row counts as read access. RW, DEF and ROW_FLAG each set
					// their flag only for the value 1.
					priv.setRead(true);
					priv.setWrite(rs.getInt(3) == 1);
					priv.setDef(rs.getInt(4) == 1);
					priv.setRow(rs.getInt(5) == 1);
					list.add(priv);
				}
				return list;
			}
		});
	}

	@Override
	public void applyUserPolicy(UserPolicy up, List<RangeGroupPriv> ranges, List<RangeGroupPriv> groups) {
		executes(buildApplyUserPolicyDDL(up, ranges, groups));
	}

	/**
	 * The user's levels, compartments, groups and privileges in the policy.
	 */
	@Override
	public List<String> buildApplyUserPolicyDDL(UserPolicy up, List<RangeGroupPriv> ranges, List<RangeGroupPriv> groups) {
		// The levels call always comes first. Compartment and group calls are added only for
		// non-empty lists, and the privilege call only when getPriv() is not 0. Example: two
		// ranges, null groups and priv 0 give two calls, levels then compartments.
		List<String> sqls = new ArrayList<String>();
		sqls.add(buildUserLevels(up));
		if (ranges != null && !ranges.isEmpty()) {
			sqls.add(buildUserMembership("MAC_USER_SET_COMPARTMENTS", up, ranges));
		}
		if (groups != null && !groups.isEmpty()) {
			sqls.add(buildUserMembership("MAC_USER_SET_GROUPS", up, groups));
		}
		if (up.getPriv() != 0) {
			sqls.add(buildUserPrivs(up));
		}
		return sqls;
	}

	/**
	 * The dialog passes the policy as edited, the levels as loaded (max, min, default, row), the
	 * compartments and groups as edited and as loaded, and the privileges as loaded; only what
	 * changed is set again.
	 */
	@Override
	public void modifyUserPolicy(UserPolicy up, String maxLevel, String minLevel, String defLevel, String rowLevel,
			List<RangeGroupPriv> ranges, List<RangeGroupPriv> originRanges, List<RangeGroupPriv> groups,
			List<RangeGroupPriv> originGroups, int originPriv) {
		// No statement runs when nothing changed.
		List<String> sqls = buildModifyUserPolicyDDL(up, maxLevel, minLevel, defLevel, rowLevel, ranges, originRanges, groups,
				originGroups, originPriv);
		if (!sqls.isEmpty()) {
			executes(sqls);
		}
	}

	@Override
	public List<String> buildModifyUserPolicyDDL(UserPolicy up, String maxLevel, String minLevel, String defLevel,
			String rowLevel, List<RangeGroupPriv> ranges, List<RangeGroupPriv> originRanges, List<RangeGroupPriv> groups,
			List<RangeGroupPriv> originGroups, int originPriv) {
		List<String> sqls = new ArrayList<String>();
		// The passed level strings are the loaded ones, and the UserPolicy holds the edited ones.
		// Any difference among the four resends all four in one MAC_USER_SET_LEVELS call.
		if (!StringUtil.equals(up.getMaxLevel(), maxLevel) || !StringUtil.equals(up.getMinLevel(), minLevel)
				|| !StringUtil.equals(up.getDefLevel(), defLevel) || !StringUtil.equals(up.getRowLevel(), rowLevel)) {
			sqls.add(buildUserLevels(up));
		}
		// Lists are compared without regard to order. When they differ, the full edited list is
		// sent; an emptied list still yields a call.
		if (!samePrivs(ranges, originRanges)) {
			sqls.add(buildUserMembership("MAC_USER_SET_COMPARTMENTS", up, ranges));
		}
		if (!samePrivs(groups, originGroups)) {
			sqls.add(buildUserMembership("MAC_USER_SET_GROUPS", up, groups));
		}
		// Privileges are compared as one int and resent as a whole.
		if (up.getPriv() != originPriv) {
			sqls.add(buildUserPrivs(up));
		}
		return sqls;
	}

	/**
	 * Null counts as an empty list, and lists of different size differ. Otherwise each entry of a
	 * needs a partner in b with the same name and the same write, default and row flags; the read
	 * flag is not compared. Example: [A writable] against [A read-only] is false.
	 */
	private static boolean samePrivs(List<RangeGroupPriv> a, List<RangeGroupPriv> b) {
		List<RangeGroupPriv> x = a == null ? new ArrayList<RangeGroupPriv>() : a;
		List<RangeGroupPriv> y = b == null ? new ArrayList<RangeGroupPriv>() : b;
		if (x.size() != y.size()) {
			return false;
		}
		for (RangeGroupPriv p : x) {
			boolean found = false;
			for (RangeGroupPriv q : y) {
				if (StringUtil.equals(p.getName(), q.getName()) && p.isWrite() == q.isWrite() && p.isDef() == q.isDef()
						&& p.isRow() == q.isRow()) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Max and min levels always go in as literals; default and row levels go through
	 * literalOrNull.
	 */
	private static String buildUserLevels(UserPolicy up) {
		return "call MAC_USER_SET_LEVELS(" + AdminSql.literal(up.getPolicy().getName()) + ", " + AdminSql.literal(up.getUser().getName())
				+ ", " + AdminSql.literal(up.getMaxLevel()) + ", " + AdminSql.literal(up.getMinLevel()) + ", "
				+ AdminSql.literalOrNull(up.getDefLevel()) + ", " + AdminSql.literalOrNull(up.getRowLevel()) + ");";
	}

	/**
	 * call ROUTINE(policy, user, 'read names', 'write names', 'default names', 'row names'), the
	 * names comma separated.
	 */
	static String buildUserMembership(String routine, UserPolicy up, List<RangeGroupPriv> privs) {
		// One pass over privs fills four comma-separated name lists.
		StringBuilder read = new StringBuilder();
		StringBuilder write = new StringBuilder();
		StringBuilder def = new StringBuilder();
		StringBuilder row = new StringBuilder();
		if (privs != null) {
			for (RangeGroupPriv priv : privs) {
				// A name goes to the write list when writable and otherwise to the read list,
				// never both; the default and row lists take names on top of that. Example: A with
				// write and default, and B with row only, give read "B", write "A", default "A",
				// row "B".
				appendName(priv.isWrite() ? write : read, priv.getName());
				if (priv.isDef()) {
					appendName(def, priv.getName());
				}
				if (priv.isRow()) {
					appendName(row, priv.getName());
				}
			}
		}
		// Every list goes through literalOrNull; a null privs leaves all four empty.
		return "call " + routine + "(" + AdminSql.literal(up.getPolicy().getName()) + ", " + AdminSql.literal(up.getUser().getName()) + ", "
				+ AdminSql.literalOrNull(read.toString()) + ", " + AdminSql.literalOrNull(write.toString()) + ", "
				+ AdminSql.literalOrNull(def.toString()) + ", " + AdminSql.literalOrNull(row.toString()) + ");";
	}

	/**
	 * Names are joined with a comma and no space, and the first name gets no separator.
	 */
	private static void appendName(StringBuilder names, String name) {
		if (names.length() > 0) {
			names.append(",");
		}
		names.append(name);
	}

	private static String buildUserPrivs(UserPolicy up) {
		// UserPolicy.getPolicyPrivStr turns the int privileges into text, which is written as a
		// literal.
		return "call MAC_USER_SET_PRIVS(" + AdminSql.literal(up.getPolicy().getName()) + ", " + AdminSql.literal(up.getUser().getName())
				+ ", " + AdminSql.literal(UserPolicy.getPolicyPrivStr(up.getPriv())) + ");";
	}

	@Override
	public void dropUserPolicy(UserPolicy userplcy) {
		update(buildUserPolicyDropDDL(userplcy));
	}

	@Override
	public String buildUserPolicyDropDDL(UserPolicy up) {
		// Removing a user's policy needs only the policy and user names.
		return "call MAC_DROP_USER_POLICY(" + AdminSql.literal(up.getPolicy().getName()) + ", " + AdminSql.literal(up.getUser().getName())
				+ ");";
	}

	// ---------------------------------------------------------------- helpers

	private static Policy policy(String id, String name) {
		// Builds a Policy holding just the id and name of a joined row; each row gets its own
		// instance.
		Policy policy = new Policy();
		policy.setId(id);
		policy.setName(name);
		return policy;
	}

	private static String top(long start, long count) {
		// With a positive count, the select starts with "top start, count", and a negative start
		// is raised to 0. Otherwise it is a plain select with no limit. Example: start -5, count
		// 20 gives "select top 0, 20"; count 0 gives "select".
		return count > 0 ? "select top " + Math.max(start, 0) + ", " + count : "select";
	}

	/**
	 * The name filter: exact or (fuzzy) contained, case-sensitive or not.
	 */
	private static void appendName(StringBuilder sql, List<Object> params, String column, String name, boolean fuzzy,
			boolean caseSensitive) {
		// A null or empty name adds no condition and no parameter.
		if (StringUtil.isEmpty(name)) {
			return;
		}
		// For a case-insensitive match, both the column (through upper) and the value are
		// upper-cased. Example: column "L.NAME", name "Top", fuzzy, case-insensitive gives " and
		// upper(L.NAME) like ?" with "%TOP%".
		String value = fuzzy ? "%" + name + "%" : name;
		if (caseSensitive) {
			sql.append(" and ").append(column).append(fuzzy ? " like ?" : " = ?");
			params.add(value);
		} else {
			sql.append(" and upper(").append(column).append(")").append(fuzzy ? " like ?" : " = ?");
			params.add(value.toUpperCase());
		}
	}

	private static void appendOrder(StringBuilder sql, OrderByObject orderBy, String[] columns, String defaultColumns) {
		// Every query ends up with an order by clause, so callers must not add one of their own.
		sql.append(" order by ");
		// colIndex is 1-based into columns. A null object, the no-order type or an out-of-range
		// index falls back to defaultColumns. Example: columns {"NAME","ID"}, index 2, descending
		// give "order by ID desc"; any type other than descending sorts ascending.
		if (orderBy == null || orderBy.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER || orderBy.getColIndex() < 1
				|| orderBy.getColIndex() > columns.length) {
			sql.append(defaultColumns);
			return;
		}
		sql.append(columns[orderBy.getColIndex() - 1]).append(orderBy.getOrderByType() == OrderByObject.ORDER_TYPE_DESC ? " desc" : " asc");
	}
}
