/*
 * Declares management of policies and, under each policy, its levels, ranges, groups and labels,
 * plus applying a policy to tables, users and objects. Every create, apply, modify and drop has a
 * build method that returns statement text; drops are built by separate build...DropDDL methods,
 * and the four rename methods have no builder. Lookups come either scoped to one Policy or as name
 * searches with fuzzy, case, start row, row count and OrderByObject arguments.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.Group;
import com.norrolix.manager.model.Label;
import com.norrolix.manager.model.Level;
import com.norrolix.manager.model.ObjectPolicy;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Policy;
import com.norrolix.manager.model.Range;
import com.norrolix.manager.model.RangeGroupPriv;
import com.norrolix.manager.model.TablePolicy;
import com.norrolix.manager.model.User;
import com.norrolix.manager.model.UserPolicy;

import java.util.List;

public interface IPolicyDao
{
    List<Policy> getPolicys(String name, boolean fuzzy, boolean caseSensitive, long startRow, long rowCount, OrderByObject orderby);

    Policy getPolicy(String policyName);

    void dropPolicy(Policy fm_policy);

    void createPolicy(Policy fm_policy);

    String buildPolicyCreateDDL(Policy fm_policy);

    void renamePolicy(Policy fm_policy, String newName);

    List<Level> getLevels(Policy fm_policy, boolean isEnumLevels);

    void createLevel(Policy fm_policy, List<Level> levelList);

    /**
     * Level and range creation each have a list form and a single-item build overload. The list
     * builder returns List<String>, and the single-item one returns a String.
     */
    List<String> buildLevelCreateDDL(Policy fm_policy, List<Level> levelList);

    String buildLevelCreateDDL(Policy fm_policy, Level level);

    void dropLevel(Level fm_level);

    void renameLevel(Level fm_level, String newName);

    List<Range> getRanges(Policy fm_policy);

    void createRange(Policy fm_policy, List<Range> rangeList);

    List<String> buildRangeCreateDDL(Policy fm_policy, List<Range> rangeList);

    String buildRangeCreateDDL(Policy fm_policy, Range range);
    
    void dropRange(Range fm_range);

    void renameRange(Range fm_range, String newName);

    List<Group> getGroups(Policy fm_policy);

    Group getParentGroup(Policy fm_policy, String parentGroupName);

    /**
     * Groups refer to their parent group by name rather than as an object; getParentGroup looks
     * such a name up within a Policy.
     */
    void createGroup(Group fm_group, String parentGroupName);

    String buildGroupCreateDDL(Group fm_group, String parentGroupName);

    /**
     * The group change is expressed through old and new parent names, the only inputs besides the
     * Group itself.
     */
    void modifyGroup(Group fm_old_group, String oldParentName, String newParentName);

    String buildGroupModifyDDL(Group fm_new_group, String oldParentName, String newParentName);
    
    void dropGroup(Group fm_group);

    void renameGroup(Group fm_group, String newName);

    List<TablePolicy> getTablePolicy(long objectId);

    void applyTablePolicy(TablePolicy tbplcy);

    String buildApplyTablePolicyDDL(TablePolicy tbplcy);

    /**
     * dropTablePolicy and buildTablePolicyDropDDL both take the all flag.
     */
    void dropTablePolicy(TablePolicy tbplcy, boolean all);

    /**
     * The paged user policy lookup takes start before limit.
     */
    List<UserPolicy> getUserPolicy(User user, long start, long limit, String keyword, OrderByObject orderby);
    
    List<UserPolicy> getUserPolicy(User user);

    void applyUserPolicy(UserPolicy userplcy, List<RangeGroupPriv> ruList, List<RangeGroupPriv> rgList);

    List<String> buildApplyUserPolicyDDL(UserPolicy userplcy, List<RangeGroupPriv> ruList, List<RangeGroupPriv> rgList);

    /**
     * This method and its builder take level, compartment and group strings, four RangeGroupPriv
     * lists (added and removed, for user ranges and user groups), and an int type.
     */
    void modifyUserPolicy(UserPolicy userplcy, String userLevel, String progLevel, String compartms, String groups,
            List<RangeGroupPriv> addUrangePrivList, List<RangeGroupPriv> delUrangePrivList, List<RangeGroupPriv> addUgroupPrivList, List<RangeGroupPriv> delUgroupPrivList, int type);
    
    List<String> buildModifyUserPolicyDDL(UserPolicy userplcy, String userLevel, String progLevel, String compartms, String groups,
            List<RangeGroupPriv> addUrangePrivList, List<RangeGroupPriv> delUrangePrivList, List<RangeGroupPriv> addUgroupPrivList, List<RangeGroupPriv> delUgroupPrivList, int type);

    void dropUserPolicy(UserPolicy userplcy);

    String getLabelLevelName(String label);

    List<RangeGroupPriv> getRangeGroupPrivList(UserPolicy fm_user_plcy, boolean isRangePriv);

    String buildLabelCreateDDL(Label label);

    String buildLabelModifyDDL(Label oldLabel, Label newLabel);

    void createLabel(Label label);

    void modifyLabel(Label oldLabel, Label newLabel);

    List<Label> getLabels(Policy policy);

    void dropLabel(Label label);

    String buildApplyObjectPolicyDDL(ObjectPolicy objplcy);

    String buildAlterApplyObjectPolicyDDL(ObjectPolicy objplcy);

    void applyObjectPolicy(ObjectPolicy objplcy);

    /**
     * AlterapplyObjectPolicy keeps this capitalisation. It pairs with
     * buildAlterApplyObjectPolicyDDL, just as applyObjectPolicy pairs with
     * buildApplyObjectPolicyDDL.
     */
    void AlterapplyObjectPolicy(ObjectPolicy objplcy);

    List<ObjectPolicy> getObjPolicy(long objectId, long policyId);
    
    /**
     * The paged object and table policy lookups take limit before start, the reverse of
     * getUserPolicy, so check the argument order when calling them.
     */
    List<ObjectPolicy> getObjPolicy(long objectId, long policyId, long limit, long start, String keyword, OrderByObject orderby);

    void dropObjectPolicy(ObjectPolicy objplcy);

    List<Policy> getPolicys();

    List<Level> getLevels(String name, boolean fuzzy, boolean caseSensitive, long startRow, long rowCount, OrderByObject orderby);

    List<Range> getRanges(String name, boolean fuzzy, boolean caseSensitive, long startRow, long rowCount, OrderByObject orderby);

    List<Group> getGroups(String name, boolean fuzzy, boolean caseSensitive, long startRow, long rowCount, OrderByObject orderby);

    List<Label> getLabels(String name, boolean fuzzy, boolean caseSensitive, long startRow, long rowCount, OrderByObject orderby);

    List<TablePolicy> getTablePolicy(long objectId, long limit, long start, String keyword, OrderByObject orderby);

    String buildPolicyDropDDL(Policy policy);

    String buildLabelDropDDL(Label label);

    String buildLevelDropDDL(Level level);

    String buildRangeDropDDL(Range range);

    String buildGroupDropDDL(Group group);

    String buildTablePolicyDropDDL(TablePolicy tablePolicy, boolean all);

    String buildUserPolicyDropDDL(UserPolicy userPolicy);

    String buildObjectPolicyDropDDL(ObjectPolicy objplcy);

}
