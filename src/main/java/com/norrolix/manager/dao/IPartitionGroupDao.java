/*
 * Declares partition group lookup by schema or by a filtered, paged search with a matching count.
 * Create, modify and drop are each paired with a build method. buildPartitionSql renders one
 * Partition, and getRaftAndBpGroups lists RaftAndBpGroup entries for a DBMS type string.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Partition;
import com.norrolix.manager.model.PartitionGroup;
import com.norrolix.manager.model.RaftAndBpGroup;
import com.norrolix.manager.model.Schema;

import java.util.List;

public interface IPartitionGroupDao
{
    List<PartitionGroup> getPartitionGroups(Schema schema, String name, boolean fuzzy);

    List<PartitionGroup> getPartitionGroups(String name, boolean fuzzy, boolean caseSensitive, String owner, boolean fuzzyOwner, boolean caseSensitiveOwner,
            long startRow, long rowCount, OrderByObject orderby);

    int getPartitionGroupsCount(String name, boolean fuzzy, boolean caseSensitive, String owner, boolean fuzzyOwner, boolean caseSensitiveOwner);

    List<String> getPartitionGroupNames(String user);

    /**
     * The drop and its build method, buildDropDDL, both take isForce; pass the same value to both
     * to keep the executed and the shown statement aligned.
     */
    void dropPartitionGroup(PartitionGroup ptGroup, boolean isForce);

    void createPartitionGroup(PartitionGroup ptGroup);

    String buildDropDDL(PartitionGroup ptGroup, boolean isForce);

    List<String> buildPartitionGroupCreateDDL(PartitionGroup ptGroup);

    void modifyPartitionGroup(PartitionGroup ptGroup, PartitionGroup newPtGroup);

    List<String> buildPartitionGroupModifyDDL(PartitionGroup ptGroup, PartitionGroup newPtGroup);

    String buildPartitionSql(Partition pt);

    List<RaftAndBpGroup> getRaftAndBpGroups(String dbmsType);
}
