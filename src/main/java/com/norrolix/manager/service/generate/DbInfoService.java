/*
 * Looks up schema, table, column, key and row-count metadata through the database connection of a
 * code-generation dialog, picked by its genDialogID. Each public query swaps the thread's current
 * session for that dialog's session with setNewSession. It then calls a DAO or runs a JDBC
 * statement, and restores the previous session in restoreSession from a finally block. The swap
 * and restore are bracketed by one lock held by the single shared instance, so the swapped regions
 * of different threads do not overlap. getColumns combines two such queries and maps each column's
 * type name to a java.sql.Types code.
 */
package com.norrolix.manager.service.generate;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.IJdbcDao;
import com.norrolix.common.persistence.jdbc.LazyResultSetProcessor;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.ISchemaDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

public class DbInfoService {
    /**
     * Session that was current before the latest setNewSession; a single field shared by all
     * callers, so it is only consistent while the lock is held between setNewSession and
     * restoreSession.
     */
    protected Session tempSession;
    /**
     * Acquired in setNewSession and released in restoreSession, so both calls must run on the same
     * thread, or unlock throws IllegalMonitorStateException.
     */
    protected ReentrantLock lock = new ReentrantLock();

    private DbInfoService() {

    }

    /**
     * INSTANCE is built when getInstance first touches this holder class, and class initialization
     * guarantees it is built once.
     */
    private static class DbInfoServiceHolder {
        private final static DbInfoService INSTANCE = new DbInfoService();
    }

    public static DbInfoService getInstance() {
        return DbInfoServiceHolder.INSTANCE;
    }

    /**
     * Reads whatever session is current, so inside a swapped region it reports the dialog
     * connection's user type, not the caller's.
     */
    public int getUserType() {
        return SessionContext.currentSession().getSessionMetaData().getUserType();
    }

    /**
     * The lock is taken before tempSession is written, so another thread cannot overwrite the
     * saved session mid-swap; every call must be followed by restoreSession, normally in a finally
     * block.
     */
    public void setNewSession(String genDialogID) {
        lock.lock();
        this.tempSession = SessionContext.currentSession();
        // The genDialogID selects which connection service supplies the session the DAOs will use.
        Session newSession = GenerateComponentContext.getConnectionService(genDialogID).getSession();
        SessionContext.setCurrentSession(newSession);
    }

    /**
     * The saved session is put back before unlocking, while this thread still owns tempSession.
     */
    public void restoreSession(String genDialogID) {
        SessionContext.setCurrentSession(tempSession);
        lock.unlock();
    }

    public List<Schema> getSchemas(String genDialogID) {
        setNewSession(genDialogID);
        try {
            ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
            List<Schema> result = schemaDao.getSchemas();
            return result;
        } finally {
            restoreSession(genDialogID);
        }
    }

    public List<String> getSchemaNames(String genDialogID) {
        setNewSession(genDialogID);
        try {
            ISchemaDao schemaDao = DaoFactory.getDao(ISchemaDao.class);
            List<String> result = schemaDao.getSchemaNames();
            return result;
        } finally {
            restoreSession(genDialogID);
        }
    }

    public List<Table> getTables(String genDialogID, Schema schema) {
        setNewSession(genDialogID);
        try {
            ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
            // The literal 2 and the boolean, true when the user type is 0 or 3, are passed to the
            // DAO as is; getUserType runs inside the swap, so it reads the dialog's session.
            List<Table> result = tableDao.getTables(schema, 2, getUserType() == 0 || getUserType() == 3);
            return result;
        } finally {
            restoreSession(genDialogID);
        }
    }

    public Table getTableByName(String genDialogID, String schema, String tableName) {
        setNewSession(genDialogID);
        try {
            ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
            Table result = tableDao.getTableByName(schema, tableName);
            return result;
        } finally {
            restoreSession(genDialogID);
        }
    }

    public List<Column> getColumnsByDao(String genDialogID, Table table) {
        setNewSession(genDialogID);
        try {
            ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
            // Same user-type flag as in getTables, again evaluated against the dialog's session.
            List<Column> result = tableDao.getColumns(table, this.getUserType() == 0 || getUserType() == 3);
            return result;
        } finally {
            restoreSession(genDialogID);
        }
    }

    //补充列所属表、SQL类型及主键标记
    public List<Column> getColumns(String genDialogID, Table table) {
        // Two separate swapped calls; the lock is released and retaken between them. Each column
        // then gets its table, a Types code from DTypeToSqlType, for example "VARCHAR2" becomes
        // Types.VARCHAR, and a primary-key flag when its name appears in pkList. That name match
        // uses List.contains, so it is case-sensitive.
        List<Column> columnList = getColumnsByDao(genDialogID, table);

        List<String> pkList = getPrimaryKeyColumns(genDialogID, table);
        // A null column list from the DAO is passed through unchanged.
        if (columnList != null) {
            for (Column column : columnList) {
                column.setTable(table);
                final SQLColumn sqlColumn = column.getSqlColumn();
                sqlColumn.setType(DTypeToSqlType(sqlColumn.getTypeName()));
                if (pkList.contains(sqlColumn.getName())) {
                    sqlColumn.setPrimaryKey(true);
                }
            }
            return columnList;
        }
        return columnList;
    }

    //根据表名去获取列
    public List<Column> getColumnsByName(String genDialogID, String fullTableName) {
        // Empty names return null before any session swap or locking.
        if (StringUtil.isEmpty(fullTableName)) {
            return null;
        }

        SQLResultSet resultSet = null;
        setNewSession(genDialogID);
        try {
            //1.使用jdbc执行 SELECT * FROM schemaName.tableName WHERE 1 = 1;
            //2.执行结果resultSet跟对应的列：resultSet.getColumns()
            String queryColumnSql = new StringBuilder("SELECT * FROM ").append(fullTableName).append(" WHERE 1=1;").toString();
            IJdbcDao jdbcDao = DaoFactory.getDao(IJdbcDao.class);
            //执行QUERY_SQL, 返回结果集, 但不对其进行处理
            Object result = jdbcDao.execute2(queryColumnSql, null, (ResultSetProcessor) new LazyResultSetProcessor());
            if (result instanceof SQLResultSet) {
                resultSet = (SQLResultSet) result;
            }
            // Any result other than an SQLResultSet yields null rather than an empty list.
            if (resultSet == null) {
                return null;
            }
            // Columns come from the result set's column metadata, not from the rows. Each Column
            // carries only its name and SQLColumn, with no table, Types code or primary-key flag,
            // unlike getColumns.
            return Arrays.stream(resultSet.getColumns()).map(sqlColumn -> {
                Column column = new Column();
                column.setName(sqlColumn.getName());
                column.setSqlColumn(sqlColumn);
                return column;
            }).collect(Collectors.toList());
        } finally {
            restoreSession(genDialogID);
            // Runs on both normal return and exception; the session is restored and the lock
            // released before the result set is closed.
            if (resultSet != null) {
                resultSet.close();
            }
        }
    }

    /**
     * The second argument is always true here, whatever the user type.
     */
    public List<String> getPrimaryKeyColumns(String genDialogID, Table table) {
        setNewSession(genDialogID);
        try {
            ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
            List<String> result = tableDao.getPrimaryKeyColumns(table, true);
            return result;
        } finally {
            restoreSession(genDialogID);
        }
    }


    public List<ForeignKey> getForeignKeys(String genDialogID, Table table) {
        setNewSession(genDialogID);
        try {
            ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
            List<ForeignKey> result = tableDao.getForeignKey(table);
            return result;
        } finally {
            restoreSession(genDialogID);
        }
    }

    public List<String> getForeignKeyColumnList(String genDialogID, ForeignKey foreignKey) {
        setNewSession(genDialogID);
        try {
            ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
            List<String> result = tableDao.getForeignKeyColumnNames(foreignKey);
            return result;
        } finally {
            restoreSession(genDialogID);
        }
    }

    public List<String> getForeignKeyRefColumnList(String genDialogID, ForeignKey foreignKey) {
        setNewSession(genDialogID);
        try {
            ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
            List<String> result = tableDao.getForeignKeyRefColumnNames(foreignKey);
            return result;
        } finally {
            restoreSession(genDialogID);
        }
    }

    public Table getForeignKeyRefTable(String genDialogID, ForeignKey foreignKey) {
        setNewSession(genDialogID);
        try {
            ITableDao tableDao = DaoFactory.getDao(ITableDao.class);
            Table result = tableDao.getForeignKeyRefTable(foreignKey);
            return result;
        } finally {
            restoreSession(genDialogID);
        }
    }

    /**
     * An empty name returns 0 without swapping sessions.
     */
    public long getTableRowCount(String genDialogID, String fullTableName) {
        if (StringUtil.isEmpty(fullTableName)) {
            return 0;
        }

        SQLResultSet resultSet = null;
        setNewSession(genDialogID);

        try {
            //SELECT COUNT(*) FROM schemaName.tableName;
            String queryRowCountSql = new StringBuilder("SELECT COUNT(*) FROM ").append(fullTableName).append(";").toString();
            IJdbcDao jdbcDao = DaoFactory.getDao(IJdbcDao.class);
            //执行QUERY_SQL, 返回结果集, 但不对其进行处理
            Object result = jdbcDao.execute2(queryRowCountSql, null, (ResultSetProcessor) new LazyResultSetProcessor());
            if (result instanceof SQLResultSet) {
                resultSet = (SQLResultSet) result;
            }
            // No result set, or a result with no row, counts as 0.
            if (resultSet == null || !resultSet.hasNext()) {
                return 0;
            }
            // The count is the first value of the first row and must be a Long for this cast to
            // succeed.
            return (Long) resultSet.next().getValues()[0];
        } finally {
            // As in getColumnsByName, the lazily processed result set is closed on every path
            // after the session is restored.
            restoreSession(genDialogID);
            if (resultSet != null) {
                resultSet.close();
            }
        }
    }

    /**
     * Maps a database type name to a java.sql.Types constant by exact, case-sensitive string
     * match, so "varchar" falls through to the default. Several aliases share one code; for
     * example "INT", "INTEGER" and "PLS_INTEGER" all give Types.INTEGER.
     */
    private int DTypeToSqlType(String typeName) {
        switch (typeName) {
            case "DOUBLE":
            case "DOUBLE PRECISION":
                return Types.DOUBLE;
            case "FLOAT":
                return Types.FLOAT;
            case "REAL":
                return Types.REAL;
            case "TINYINT":
            case "BYTE":
                return Types.TINYINT;
            case "SMALLINT":
            case "SHORT":
                return Types.SMALLINT;
            case "INT":
            case "INTEGER":
            case "BINARY_INTEGER":
            case "PLS_INTEGER":
                return Types.INTEGER;
            case "BIGINT":
                return Types.BIGINT;
            case "DECIMAL":
            case "DEC":
            case "NUMBER":
            case "NUMERIC":
            case "MONEY":
                // MONEY and NUMBER are both treated as DECIMAL.
                return Types.DECIMAL;
            case "CHARACTER VARYING":
            case "CHAR VARYING":
            case "NCHARACTER VARYING":
            case "NCHAR VARYING":
            case "NATIONAL CHAR VARYING":
            case "NATIONAL CHARACTER VARYING":
            case "VARCHAR":
            case "VARCHAR2":
            case "NVARCHAR":
            case "NVARCHAR2":
            case "STRING":
            case "BFILE":
            case "UNKNOWN DATATYPE":
                // BFILE and "UNKNOWN DATATYPE" are grouped with the character-varying names as
                // VARCHAR.
                return Types.VARCHAR;
            case "CHAR":
            case "CHARACTER":
            case "NCHAR":
                return Types.CHAR;
            case "TIMESTAMP":
            case "DATETIME":
            case "TIMESTAMP WITH LOCAL TIME ZONE":
                return Types.TIMESTAMP;
            case "BLOB":
                return Types.BLOB;
            case "CLOB":
                return Types.CLOB;
            case "DATE":
                return Types.DATE;
            case "TIME":
                return Types.TIME;
            case "ARR":
            case "SARR":
                // The names ARR and SARR both map to Types.ARRAY.
                return Types.ARRAY;
            case "CLASS":
            case "RECORD":
                // CLASS and RECORD map to Types.STRUCT.
                return Types.STRUCT;
            case "TIME WITH TIME ZONE":
                return Types.TIME_WITH_TIMEZONE;
            case "DATETIME WITH TIME ZONE":
            case "TIMESTAMP WITH TIME ZONE":
                return Types.TIMESTAMP_WITH_TIMEZONE;
            case "INTERVAL HOUR":
            case "INTERVAL HOUR() TO MINUTE":
            case "INTERVAL HOUR() TO SECOND":
            case "INTERVAL HOUR TO MINUTE":
            case "INTERVAL HOUR TO SECOND":
            case "INTERVAL YEAR":
            case "INTERVAL YEAR() TO MONTH":
            case "INTERVAL YEAR TO MONTH":
            case "INTERVAL MONTH":
            case "INTERVAL MINUTE":
            case "INTERVAL MINUTE() TO SECOND":
            case "INTERVAL MINUTE TO SECOND":
            case "INTERVAL DAY":
            case "INTERVAL DAY() TO HOUR":
            case "INTERVAL DAY() TO MINUTE":
            case "INTERVAL DAY() TO SECOND":
            case "INTERVAL DAY TO HOUR":
            case "INTERVAL DAY TO MINUTE":
            case "INTERVAL DAY TO SECOND":
            case "INTERVAL SECOND":
                // Every listed interval form, with or without "()" after the leading field, maps
                // to JAVA_OBJECT.
                return Types.JAVA_OBJECT;
            case "TEXT":
            case "LONGVARCHAR":
                return Types.LONGVARCHAR;
            case "VARBINARY":
                return Types.VARBINARY;
            case "LONGVARBINARY":
            case "IMAGE":
            case "SOUND":
                // IMAGE and SOUND are treated as long binary data.
                return Types.LONGVARBINARY;
            case "BIT":
                return Types.BIT;
            case "BOOL":
            case "BOOLEAN":
                return Types.BOOLEAN;
            case "BINARY":
                return Types.BINARY;
            default:
                // Unrecognized names give 0, which is the value of Types.NULL.
                return 0;
        }
    }
}
