/*
 * Declares reads and changes on the database as a whole: mode, status, checkpoints, log files,
 * archives, statistics and space use per table. Log file and archive changes take two lists,
 * iobjects and uobjects, and each has a build method with the same parameters that returns a list
 * of statement strings. Some reads, testConnect and buildLogFileModifyDDL carry the NO_TRANSACTION
 * TransactionType marker; none of the change methods does.
 */
package com.norrolix.manager.dao;

import com.norrolix.common.persistence.transaction.TransactionType;
import com.norrolix.manager.model.Archive;
import com.norrolix.manager.model.Database;
import com.norrolix.manager.model.DatabaseTs;
import com.norrolix.manager.model.LogFile;
import com.norrolix.manager.model.TableUseSpace;

import java.util.LinkedHashMap;
import java.util.List;

public interface IDatabaseDao
{
    @TransactionType(value = "NO_TRANSACTION")
    Database getDatabase(Long version);

    @TransactionType(value = "NO_TRANSACTION")
    Database getDatabase();

    List<Database> getDatabaseList();

    void changeMode(Database database, String newMode);

    void changeStatus(Database database, String newStatus);

    void runCheckPoint(Database database, int mode);

    @TransactionType(value = "NO_TRANSACTION")
    List<LogFile> getLogFiles();

    void modifyLogFile(Database database, List<LogFile> iobjects, List<LogFile> uobjects);

    @TransactionType(value = "NO_TRANSACTION")
    List<String> buildLogFileModifyDDL(Database database, List<LogFile> iobjects, List<LogFile> uobjects);

    void updateDatabaseStatistic();

    List<Archive> getArchives();

    void modifyArchive(Database database, boolean useDefaultPath, List<Archive> iobjects, List<Archive> uobjects);

    List<String> buildArchiveModifyDDL(Database database, boolean useDefaultPath, List<Archive> iobjects, List<Archive> uobjects);

    List<TableUseSpace> getTableUseSpace(boolean includeSysUser);

    @TransactionType(value = "NO_TRANSACTION")
    void testConnect();

    /**
     * Keys are Integer, and the LinkedHashMap return type keeps insertion order for callers that
     * iterate it.
     */
    LinkedHashMap<Integer, String> getDscEpInfoMap();

    List<DatabaseTs> getDatabaseTs();
}
