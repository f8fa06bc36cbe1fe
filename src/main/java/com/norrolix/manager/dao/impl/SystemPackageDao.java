/*
 * Lists the system packages with their enabled state and switches a package on or off through a
 * stored procedure. A package counts as enabled when a PKG object with its name exists in
 * SYSOBJECTS. That lookup also stores the object's id on the package.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.manager.dao.ISystemPackageDao;
import com.norrolix.manager.model.SystemPackage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Service
public class SystemPackageDao extends ToolJdbcDao implements ISystemPackageDao{

	@Override
	public List<SystemPackage> getSystemPackages() {
		List<SystemPackage> spList = new ArrayList<>();
		// Sorts SYSTEM_PACKAGES in place by name, so every call updates and returns the same
		// instances in that order.
		Arrays.sort(SYSTEM_PACKAGES, (c1, c2) -> c1.getName().compareTo(c2.getName()));
		for(SystemPackage sp : SYSTEM_PACKAGES) {
			sp.setEnable(isEnable(sp));
			spList.add(sp);
		}
		return spList;
	}
	
	private boolean isEnable(SystemPackage sp) {
		String sql = "SELECT id FROM SYSOBJECTS WHERE NAME=? AND SUBTYPE$='PKG';";
		ResultSetProcessor<Boolean> rsp = new ResultSetProcessor<Boolean>() {
			@Override
			public Boolean process(ResultSet rs) throws SQLException {
				if(rs.next()) {
					sp.setId(rs.getString(1));
					return true;
				}
				else {
					return false;
				}
			}
			
		};
		// The name is bound as a parameter, not embedded in the SQL text.
		return select(sql, new Object[] {sp.getName()}, rsp);
	}

	@Override
	public SystemPackage changeSystemPackageStatus(SystemPackage sp, boolean enable) {
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("call SP_CREATE_SYSTEM_PACKAGES(");
			sql.append(enable ? 1 : 0);
			sql.append(new StringBuilder(",'").append(SQLUtil.processSingleQuoteOfName(sp.getName())).append("')").toString());
			update(sql.toString());
			// Re-reads the state from SYSOBJECTS rather than copying the enable argument, so the
			// result shows the catalog after the call.
			sp.setEnable(isEnable(sp));
			return sp;
		}
		catch(Exception e) {
			// Any failure, including one from the re-read, is rethrown as DataAccessException with
			// its message and cause.
			throw new DataAccessException(e.getMessage(), e);
		}
	}

}
