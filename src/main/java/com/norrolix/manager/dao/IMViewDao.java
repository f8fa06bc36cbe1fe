/*
 * Declares lookups and changes for MViews, their tables and their logs. Lookups come in a
 * schema-scoped form and a filtered, paged form with an OrderByObject, and each paged form has a
 * count. Create, modify, drop, refresh and compile each pair an action with a build method that
 * takes the same arguments and returns the statement text. purgeMViewLog has no build twin.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.MViewLog;
import com.norrolix.manager.model.MViewTable;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;

import java.util.List;

public interface IMViewDao
{
    List<MView> getMViews(Schema schema, String name, boolean caseSensitive);

    List<MView> getMViews(String name, boolean fuzzy, boolean caseSensitive, String owner, boolean fuzzyOwner, boolean caseSensitiveOwner, boolean bSystem,
            long startRow, long rowCount, OrderByObject orderby);

    /**
     * Returns int, while the paged list methods take long startRow and rowCount.
     */
    int getMViewsCount(String name, boolean fuzzy, boolean caseSensitive, String owner, boolean fuzzyOwner, boolean caseSensitiveOwner);

    List<Table> getMViewTables(Schema schema, String name, boolean fuzzy, boolean caseSensitive);

    List<Table> getMViewTables(String name, boolean fuzzy, boolean caseSensitive, String owner, boolean fuzzyOwner, boolean caseSensitiveOwner,
            boolean bSystem, long startRow, long rowCount, OrderByObject orderby);

    int getMViewTablesCount(String name, boolean fuzzy, boolean caseSensitive, String owner, boolean fuzzyOwner, boolean caseSensitiveOwner, boolean bSystem);

    MViewTable getMViewTable(MView mView);

    // 物化视图日志
    void createMViewLog(MViewLog mViewLog);

    List<String> buildMViewLogCreateDDL(MViewLog mViewLog);

    void dropMViewLog(MViewLog mViewLog);

    String buildMViewLogDropDDL(MViewLog mViewLog);

    void createMView(MView mView);

    List<String> buildMViewCreateDDL(MView mView);

    void modifyMView(MView mView, MView newMView);

    List<String> buildMViewModifyDDL(MView mView, MView newMView);

    void dropMView(MView mView, boolean force);

    String buildMViewDropDDL(MView mView, boolean force);

    /**
     * refreshMView and buildMViewRefreshDDL take six boolean flags in the same order: force,
     * simulate, atomic, fullcomplete, purge, cont. Swapping two of them still compiles without any
     * error.
     */
    void refreshMView(MView mView, boolean force, boolean simulate, boolean atomic, boolean fullcomplete, boolean purge, boolean cont);

    String buildMViewRefreshDDL(MView mView, boolean force, boolean simulate, boolean atomic, boolean fullcomplete, boolean purge, boolean cont);

    void purgeMViewLog(MViewLog mViewLog);
    
    /**
     * Compile and its build method each accept either an MView or an owner and name pair.
     */
    void compileMView(MView mView);
    void compileMView(String owner, String name);
    String buildCompileMViewDDL(MView mView);
    String buildCompileMViewDDL(String owner, String name);
}
