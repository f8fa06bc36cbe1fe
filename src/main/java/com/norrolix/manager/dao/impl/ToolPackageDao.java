package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IToolPackageDao;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.ToolPackage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Tool packages: the statements are the constants of {@link IToolPackageDao}; a package is enabled
 * when its check query returns a non-zero value.
 * @see com.norrolix.manager.dao.IToolPackageDao
 */
@Service
public class ToolPackageDao extends ToolJdbcDao implements IToolPackageDao {

	@Override
	public List<ToolPackage> getToolPackages() {
		return withStatus(TOOL_PACKAGES);
	}

	@Override
	public List<ToolPackage> getToolPackagesForSysdba() {
		return withStatus(TOOL_PACKAGES_SYSDBA);
	}

	@Override
	public List<ToolPackage> getToolPackagesForSysdbo() {
		return withStatus(TOOL_PACKAGES_SYSDBO);
	}

	/**
	 * Copies of the packages (the constants stay untouched) with their current status.
	 */
	private List<ToolPackage> withStatus(ToolPackage[] packages) {
		List<ToolPackage> list = new ArrayList<ToolPackage>();
		for (ToolPackage tp : packages) {
			// setEnable is called on a copy, so the shared constant arrays never carry one user's
			// status into another call.
			ToolPackage copy = new ToolPackage(tp.getName(), tp.getInitStr(), tp.getDeinitStr(), tp.getCheckStr());
			copy.setEnable(isEnable(copy));
			list.add(copy);
		}
		return list;
	}

	private boolean isEnable(ToolPackage tp) {
		Boolean enable = select(tp.getCheckStr(), new ResultSetProcessor<Boolean>() {
			@Override
			public Boolean process(ResultSet rs) throws SQLException {
				// An empty result or a first column of 0 means disabled; SQL NULL also reads as 0
				// through getInt.
				return rs.next() && rs.getInt(1) != 0;
			}
		});
		// A null result counts as disabled; unboxing it directly would throw NullPointerException.
		return enable != null && enable;
	}

	/**
	 * Runs the package's init or deinit statement, then reads its status again.
	 */
	@Override
	public void changeToolPackageStatus(ToolPackage tp, boolean enable) {
		update(enable ? tp.getInitStr() : tp.getDeinitStr());
		// The status is read back from the check query rather than set from enable, so it shows
		// the state the statement actually left.
		tp.setEnable(isEnable(tp));
	}

	/**
	 * The packages whose name contains pkgName (any for empty), only the enabled ones when
	 * isEnable is set, ordered by name (column 1) or status (column 2), limit rows from start.
	 */
	@Override
	public List<ToolPackage> getToolPackages(String pkgName, boolean isEnable, long start, long limit, OrderByObject orderByObj) {
		List<ToolPackage> matches = new ArrayList<ToolPackage>();
		// Every call runs the check query of each package; filtering, sorting and paging then
		// happen in memory.
		for (ToolPackage tp : getToolPackages()) {
			if (StringUtil.isNotEmpty(pkgName) && !StringUtil.containsIgnoreCase(tp.getName(), pkgName)) {
				continue;
			}
			if (isEnable && !tp.isEnable()) {
				continue;
			}
			matches.add(tp);
		}
		if (orderByObj != null && orderByObj.getOrderByType() != OrderByObject.ORDER_TYPE_NOORDER) {
			// Any column index other than 2 sorts by name. In ascending order disabled packages
			// (false) come before enabled ones.
			Comparator<ToolPackage> comparator = orderByObj.getColIndex() == 2
					? Comparator.comparing(ToolPackage::isEnable)
					: Comparator.comparing(ToolPackage::getName);
			matches.sort(orderByObj.getOrderByType() == OrderByObject.ORDER_TYPE_DESC ? comparator.reversed() : comparator);
		}
		// A limit of zero or less returns every match and ignores start.
		if (limit <= 0) {
			return matches;
		}
		// start is clamped into range. With 5 matches, start 3 and limit 10 give indexes 3 and 4;
		// start 9 gives an empty list.
		int from = (int) Math.min(Math.max(start, 0), matches.size());
		int to = (int) Math.min(from + limit, matches.size());
		return new ArrayList<ToolPackage>(matches.subList(from, to));
	}
}
