/*
 * Describes the parameters of a SQL statement by preparing it and copying its JDBC
 * ParameterMetaData into Parameter objects. It also maps the connection's type names to type codes
 * through DatabaseMetaData.getTypeInfo. A parameter's name comes from a getParameterName method
 * called by reflection, or else from a localized numbered label. Type names starting with CLASS
 * are resolved through SYSOBJECTS to a quoted schema.object name before SQLUtil.getSizeScale
 * derives size and scale.
 */
package com.norrolix.isql.dao.impl;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.dao.IParameterDao;
import com.norrolix.isql.model.Parameter;
import com.norrolix.manager.dao.impl.ToolJdbcDao;

import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Service
public class ParameterDao extends ToolJdbcDao implements IParameterDao{
	
	@Override
	public List<Parameter> getParameter(String sql) throws SQLException {
		PreparedStatement ps = null;
		List<Parameter> parameters = new ArrayList<>();
		try {
			// The statement is only prepared, never executed. The finally block closes it even
			// when reading the metadata throws.
			ps = getConnection().prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ParameterMetaData meta = ps.getParameterMetaData();
			// Metadata positions are 1-based, so each i + 1 below refers to the parameter at list
			// index i.
			for (int i = 0; i < meta.getParameterCount(); i++) {
				// The default name is a localized message built from the 1-based position. It
				// stays in use unless the reflective call below returns a non-empty name.
				String name = Messages.getMessage("com.norrolix.isql.dao.parameterDao.parameterName", new Object[] { (i + 1) });
				try {
					// getParameterName is not part of java.sql.ParameterMetaData, so it is looked
					// up by reflection. Any exception, including a missing method, is ignored and
					// the default name is kept.
					String ret = (String) ReflectUtil.executeMethod(meta, "getParameterName", new Class[] { int.class },
							new Object[] { i + 1 });
					if (StringUtil.isNotEmpty(ret)) {
						name = ret;
					}
				} catch (Exception e) {
				}
				int type = meta.getParameterType(i + 1);

				Parameter parameter = new Parameter();
				parameter.setName(name);
				parameter.setNullable(meta.isNullable(i + 1));
				parameter.setSigned(meta.isSigned(i + 1));
				int precision = meta.getPrecision(i + 1);
				int scale = meta.getScale(i + 1);
				parameter.setParameterType(type);
				parameter.setParameterTypeName(meta.getParameterTypeName(i + 1));
				// A case-insensitive CLASS prefix, as in "CLASS1234", forces the scale to 0 and
				// replaces the type name with the resolved schema and object name.
				if(parameter.getParameterTypeName().toUpperCase().startsWith("CLASS")){
					scale = 0;
					parameter.setParameterTypeName(getClassName(parameter.getParameterTypeName()));
				}
				// Size and scale are derived from the possibly rewritten type name, so
				// getSizeScale sees the resolved class name rather than the CLASS form.
				int[] sizeScale = SQLUtil.getSizeScale(parameter.getParameterTypeName(), precision, scale);
				parameter.setPrecision(sizeScale[0]);
				parameter.setScale(sizeScale[1]);
				parameter.setParameterClassName(meta.getParameterClassName(i + 1));
				parameter.setParameterMode(meta.getParameterMode(i + 1));
				parameters.add(parameter);
			}
		}finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return parameters;
	}

	/**
	 * Returns "SCH"."OBJ", with embedded double quotes escaped, for the CLASS, JCLASS or TYPE
	 * object whose ID follows the prefix. When the lookup yields an empty name, the original name
	 * is returned.
	 */
	private String getClassName(String name) {
		String classId = "";
		// Drops the five characters of the CLASS prefix; "CLASS1234" leaves "1234", which is
		// appended to the query as PKG.ID.
		classId = name.substring(5);
		ResultSetProcessor<String> rsProcessor = new ResultSetProcessor<String>() {

			@Override
			public String process(ResultSet rs) throws SQLException {
				String className = null;
				// If several rows match, each overwrites the previous one and the last row wins.
				while (rs.next()) {
					className = new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(rs.getString(2))).append("\"")
							.append(".").append("\"").append(SQLUtil.processDoubleQuoteOfName(rs.getString(1))).append("\"").toString();
				}
				return className;
			}
		};
		StringBuilder sql = new StringBuilder(128);
		sql.append("select PKG.NAME, SCH.NAME from SYSOBJECTS PKG, SYSOBJECTS SCH where PKG.SCHID = SCH.ID ");
		sql.append(new StringBuilder("and PKG.TYPE$='SCHOBJ' and (PKG.SUBTYPE$ = 'CLASS' or PKG.SUBTYPE$ = 'JCLASS' or PKG.SUBTYPE$ = 'TYPE') and PKG.ID=").append(classId).toString());
		String className = select(sql.toString(), rsProcessor);
		if(StringUtil.isNotEmpty(className)){
			return className;
		}
		return name;
	}

	@Override
	public Map<String, Integer> getParameterTypes() {
		ResultSet rs = null;
		Map<String, Integer> parameterTypeMap = new HashMap<String, Integer>();
		try {
			rs = getConnection().getMetaData().getTypeInfo();
			while (rs.next()) {
				parameterTypeMap.put(rs.getString(1).toUpperCase(), rs.getInt(2));
			}
		} catch (Exception e) {
		}
		return parameterTypeMap;
	}

}
