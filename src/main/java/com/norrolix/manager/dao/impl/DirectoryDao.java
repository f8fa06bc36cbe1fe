/*
 * Lists, creates and drops directory objects. The listing builds one query over sysobjects
 * restricted to type DIR. It is optionally filtered by a symbol, optionally paged,
 * privilege-checked through inherited helpers and ordered by name. Creation and dropping run
 * generated DDL through the inherited update, and creation then reads the new row back.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDirectoryDao;
import com.norrolix.manager.model.Directory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Service
public class DirectoryDao extends ToolJdbcDao implements IDirectoryDao {

	@Override
	public List<Directory> getDirectorys() {
		// No filter and no paging, so every directory that passes the privilege check is returned.
		return getDirectorys(null, false, false, 0, 0);
	}
	
	@Override
	public List<Directory> getDirectorys(String symbol, boolean name, boolean like, long pageSize, long pageNum) {
		ResultSetProcessor<List<Directory>> rsProcessor = new ResultSetProcessor<List<Directory>>() {

			@Override
			public List<Directory> process(ResultSet rs) throws SQLException {
				List<Directory> dirList = new ArrayList<>();
				while (rs.next()) {
					Directory dir = new Directory();
					dir.setId(rs.getString(1));
					dir.setName(rs.getString(2));
					dir.setCreateDate(StringUtil.trimToEmpty(rs.getString(3)));
					dir.setPath(StringUtil.trimToEmpty(rs.getString(4)));
					
					dirList.add(dir);
				}

				return dirList;
			}
		};
		
		StringBuilder sql = new StringBuilder();
		
		// Paging applies only when both values are positive. The first number is the count of rows
		// on earlier pages, so pageSize 20 and pageNum 3 give "top 40, 20".
		if (pageSize > 0 && pageNum > 0) {  // 分页
        	sql.append("select top ").append(pageSize * (pageNum - 1)).append(", ").append(pageSize);   
        } else {    // 非分页
        	sql.append("select ");
        }
		
		sql.append(" distinct DIR_OBJ_INNER.id, DIR_OBJ_INNER.name, DIR_OBJ_INNER.crtdate, bintochar(DIR_OBJ_INNER.info6) from sysobjects DIR_OBJ_INNER");
		sql.append(getCheckPrivStrFrom(false));
		sql.append(" where DIR_OBJ_INNER.type$='DIR'");
		if (StringUtil.isNotEmpty(symbol)) {
			sql.append(" and ");
			sql.append(getSymbolStr(symbol, name, like));
		}
		// The privilege condition is appended in every case, filtered or not.
		sql.append(new StringBuilder().append(" and ").append(getCheckPrivStrWhere("DIR_OBJ_INNER.SCHID", "DIR_OBJ_INNER.ID", "DIR_OBJ_INNER.ID", false)).toString());
		sql.append(" order by DIR_OBJ_INNER.name;");
		
		return super.select(sql.toString(), rsProcessor);
	}

	@Override
	public Directory createDirectory(Directory dir, boolean replace) {
		super.update(buildDirectoryCreateDDL(dir, replace));
		// Re-reads the directory by exact name (name true, like false) and copies the stored row
		// into dir. If no row comes back, get(0) throws IndexOutOfBoundsException.
		dir.reset(getDirectorys(dir.getName(), true, false, 0, 0).get(0));
		return dir;
	}

	@Override
	public String buildDirectoryCreateDDL(Directory dir, boolean replace) {
		StringBuilder sql = new StringBuilder(32);
		
		if (replace) {
			sql.append("create or replace directory ");
		} else {
			sql.append("create directory ");
		}
		
		sql.append(dir.getFullName());
		sql.append(" as '");
		// The path goes inside a single-quoted literal, so its single quotes are processed first.
		sql.append(SQLUtil.processSingleQuoteOfName(dir.getPath()));
		sql.append("';");
		
		return sql.toString();
	}

	@Override
	public void dropDirectory(Directory dir) {
		super.update(buildDirectoryDropDDL(dir));
	}

	@Override
	public String buildDirectoryDropDDL(Directory dir) {
		StringBuilder sql = new StringBuilder(32);
		// Drop uses only the double-quoted name, not the full name used on creation.
		sql.append("drop directory \"");
		sql.append(SQLUtil.processDoubleQuoteOfName(dir.getName()));
		sql.append("\";");
		return sql.toString();
	}
}
