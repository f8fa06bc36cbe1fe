/*
 * Declares the persistence contract for watch groups, their instances and their history rows.
 * Create, modify and drop calls each have a build twin with the same parameters that returns
 * statement text as a String or List<String> instead of running it. Lookups come in a plain form
 * and a paged form that adds a start row, a limit and an OrderByObject. The group lifecycle calls
 * (switchOver, applyConfig, startUp, shutDown, stop) take only a DWGroup and have no build twin.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.DWGroup;
import com.norrolix.manager.model.DWHistory;
import com.norrolix.manager.model.DWInstance;
import com.norrolix.manager.model.OrderByObject;

import java.util.List;

public interface IDataWatchDao
{
    boolean isDWEnable();

    void initDataWatch();

    void clearDataWatch();

    /**
     * getInitSqls and getClearSqls return arrays, unlike the List results of the group, instance
     * and history builders.
     */
    String[] getInitSqls();

    String[] getClearSqls();

    List<DWGroup> getGroup(String name, boolean fuzzy);

    List<DWGroup> getGroup(String name, boolean fuzzy, boolean realtime, long startrow, long limit, OrderByObject order);

    void createGroup(DWGroup group);

    List<String> buildGroupCreateDDL(DWGroup group);

    void modifyGroup(DWGroup group, DWGroup newgroup);

    List<String> buildGroupModifyDDL(DWGroup group, DWGroup newgroup);

    void dropGroup(DWGroup group);

    String buildGroupDropDDL(DWGroup group);

    void switchOver(DWGroup group);

    void applyConfig(DWGroup group);

    void startUp(DWGroup group);

    void shutDown(DWGroup group);

    void stop(DWGroup group);

    List<String> getConfigableInstance();

    List<DWInstance> getInstance(DWGroup group, String name);

    List<DWInstance> getInstance(DWGroup group, String name, long startrow, long limit, OrderByObject order);

    void createInstance(DWInstance instance);

    String buildInstanceCreateDDL(DWInstance instance);

    void dropInstance(DWInstance instance);

    String buildInstanceDropDDL(DWInstance instance);

    List<DWHistory> getDWHistory(DWGroup group, long startrow, long limit, OrderByObject order);

    long getDWHistoryCount(DWGroup group);

    void dropDWHistory(DWGroup group);

    String buildDWHistoryDropDDL(DWGroup group);

    void setOguid(long oguid);
}
