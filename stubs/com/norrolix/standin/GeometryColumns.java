/*
 * Stands in for the server's spatial type SYSGEO.ST_GEOMETRY, which H2 has not: the result sets of the stand-in's
 * statements report H2's GEOMETRY columns with that type name (JDBC type STRUCT) and give their values as the
 * server's driver does, a Struct of the SRID and a Blob of the geometry's (E)WKB, both read from H2's value.
 */
package com.norrolix.standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class GeometryColumns {

	/** The server's type name of a geometry column. */
	public static final String TYPE_NAME = "SYSGEO.ST_GEOMETRY";

	/** The EWKB flag of a geometry type that is followed by its SRID. */
	private static final int EWKB_SRID_FLAG = 0x20000000;

	private interface Call {
		Object on(Method method, Object[] args) throws Throwable;
	}

	private GeometryColumns() {
	}

	/** The statement, whose result sets report their geometry columns as the server's type. */
	@SuppressWarnings("unchecked")
	static <T extends Statement> T reporting(T statement) {
		Class<?> type = statement instanceof CallableStatement ? CallableStatement.class
				: statement instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
		return (T) proxy(type, (method, args) -> {
			Object result = invoke(statement, method, args);
			return result instanceof ResultSet ? reporting((ResultSet) result) : result;
		});
	}

	/** The result set as the server's driver gives it: unchanged when it has no geometry column. */
	static ResultSet reporting(ResultSet resultSet) throws SQLException {
		ResultSetMetaData metaData = resultSet.getMetaData();
		Set<Integer> geometries = new HashSet<Integer>();
		for (int i = 1; metaData != null && i <= metaData.getColumnCount(); i++) {
			if (metaData.getColumnTypeName(i).startsWith("GEOMETRY")) {
				geometries.add(i);
			}
		}
		if (geometries.isEmpty()) {
			return resultSet;
		}
		ResultSetMetaData reported = (ResultSetMetaData) proxy(ResultSetMetaData.class, (method, args) -> {
			if (args != null && args.length == 1 && geometries.contains(args[0])) {
				switch (method.getName()) {
				case "getColumnTypeName":
					return TYPE_NAME;
				case "getColumnType":
					return Types.STRUCT;
				case "getColumnClassName":
					return Struct.class.getName();
				default:
				}
			}
			return invoke(metaData, method, args);
		});
		return (ResultSet) proxy(ResultSet.class, (method, args) -> {
			if (method.getName().equals("getMetaData")) {
				return reported;
			}
			// Only getObject with one argument gives the Struct. getObject with a type or a map,
			// getBytes and getString still give H2's own value of the column.
			if (method.getName().equals("getObject") && args.length == 1) {
				int column = args[0] instanceof Integer ? (Integer) args[0] : resultSet.findColumn((String) args[0]);
				if (geometries.contains(column)) {
					byte[] ewkb = resultSet.getBytes(column);
					return ewkb == null ? null : struct(ewkb, resultSet.getString(column));
				}
			}
			return invoke(resultSet, method, args);
		});
	}

	/** The server's value: {SRID, Blob of the bytes}; the Blob's text is the geometry's text. */
	private static Struct struct(byte[] ewkb, String text) {
		ByteBuffer header = ByteBuffer.wrap(ewkb).order(ewkb[0] == 1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		int srid = (header.getInt(1) & EWKB_SRID_FLAG) != 0 ? header.getInt(5) : 0;
		Blob blob = (Blob) proxy(Blob.class, (method, args) -> {
			switch (method.getName()) {
			case "length":
				return (long) ewkb.length;
			case "getBytes":
				int from = (int) ((Long) args[0] - 1);
				return Arrays.copyOfRange(ewkb, from, Math.min(ewkb.length, from + (Integer) args[1]));
			case "toString":
				return text;
			default:
				throw new SQLException(method.getName() + " of a geometry's bytes", "0A000");
			}
		});
		return (Struct) proxy(Struct.class, (method, args) -> {
			switch (method.getName()) {
			case "getSQLTypeName":
				return TYPE_NAME;
			case "getAttributes":
				return new Object[] { srid, blob };
			case "toString":
				return text;
			default:
				throw new SQLException(method.getName() + " of a geometry", "0A000");
			}
		});
	}

	private static Object proxy(Class<?> type, Call call) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			default:
				return call.on(method, args);
			}
		});
	}

	private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
