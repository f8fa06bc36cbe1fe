/*
 * Reads, creates, alters and drops database resource profiles, and turns them into DDL text and
 * label/value rows for display. Every read goes through the paged getProfiles query, which joins
 * the profile entries in SYSOBJECTS with their limit columns in SYSPROFILES and maps each row into
 * a Profile. createProfile and modifyProfile each run a statement built by the matching build
 * method and then read the profile back by exact name, so the caller's object ends up holding what
 * the database stored. The build methods only produce text, so a caller can show the statement
 * before it is run.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IProfileDao;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Profile;
import com.norrolix.tool.Globals;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Service
public class ProfileDao extends ToolJdbcDao implements IProfileDao {

    /**
     * Returns every profile, unfiltered and unpaged, sorted by name, because the null ordering
     * object selects the ORDER BY PROFILE_OBJ.NAME branch.
     */
    @Override
    public List<Profile> getProfiles() {
        return getProfiles(null, false, false, 0, 0, null);
    }

    /**
     * Builds one query and maps every row into a Profile. symbol, name and like are passed only to
     * getSymbolStr to filter the SYSOBJECTS subquery, and only when symbol is not empty. Paging is
     * used only when pageSize and pageNum are both positive. A null obj sorts by name ascending.
     */
    @Override
    public List<Profile> getProfiles(String symbol, boolean name, boolean like, long pageSize, long pageNum,
            OrderByObject obj) {
        ResultSetProcessor<List<Profile>> rsp = new ResultSetProcessor<List<Profile>>() {
            @Override
            public List<Profile> process(ResultSet rs) throws SQLException {
                List<Profile> profileList = new ArrayList<Profile>();
                while (rs.next()) {
                    // The reads below advance index once per column, so their order must match the
                    // outer select list built further down: the four PROFILE_OBJ columns, then
                    // SESS_PER_USER, CONN_IDLE_TIME, CONNECT_TIME, INFO1 and the rest in the
                    // listed order. The inner subquery's own column order does not matter.
                    int index = 1;
                    Profile profile = new Profile();
                    profile.setId(rs.getString(index++));
                    profile.setName(rs.getString(index++));
                    profile.setEnable(rs.getString(index++).equals("Y"));
                    profile.setCreateDate(StringUtil.trimToEmpty(rs.getString(index++)));
                    // low 16 bits: session limit per user, high bits: global session limit per user
                    String rsc = rs.getString(index++);
                    // Example: a stored value of 131075 is 2 * 65536 + 3, so sessionPerUser
                    // becomes "3" and globalSessionPerUser becomes "2". A null or non-digit value
                    // leaves both as empty strings instead.
                    if (StringUtil.isDigit(rsc)) {
                        Integer session = Integer.valueOf(rsc);
                        profile.setSessionPerUser(String.valueOf(session & 0xffff));
                        profile.setGlobalSessionPerUser(String.valueOf(session >> 16));
                    } else {
                        profile.setSessionPerUser("");
                        profile.setGlobalSessionPerUser("");
                    }
                    profile.setConnectIdleTime(rs.getString(index++));
                    profile.setConnectTime(rs.getString(index++));
                    // INFO1 is copied only when it is all digits. Otherwise inactiveAccountTime is
                    // not set here and keeps whatever the new Profile holds.
                    String info1 = rs.getString(index++);
                    if (StringUtil.isDigit(info1)) {
                        profile.setInactiveAccountTime(info1);
                    }

                    profile.setCpuPerCall(rs.getString(index++));
                    profile.setCpuPerSession(rs.getString(index++));
                    profile.setMemSpace(rs.getString(index++));
                    profile.setReadPerCall(rs.getString(index++));
                    profile.setReadPerSession(rs.getString(index++));
                    profile.setFailedLoginAttemps(rs.getString(index++));
                    profile.setPasswordLifeTime(rs.getString(index++));
                    profile.setPasswordReuseTime(rs.getString(index++));
                    profile.setPasswordReuseMax(rs.getString(index++));
                    profile.setPasswordLockTime(rs.getString(index++));
                    profile.setPasswordGraceTime(rs.getString(index++));
                    profileList.add(profile);
                }
                return profileList;
            }
        };
        StringBuilder sql = new StringBuilder(128);
        // When paging, the top clause gets the number of rows to skip followed by the page size.
        // Example: pageSize 20 and pageNum 3 give "top 40, 20".
        if (pageSize > 0 && pageNum > 0) {
            sql.append("select top ").append(pageSize * (pageNum - 1)).append(", ").append(pageSize);
        } else {
            sql.append("select ");
        }
        sql.append("PROFILE_OBJ.ID, PROFILE_OBJ.NAME, PROFILE_OBJ.VALID, PROFILE_OBJ.CRTDATE, ");
        sql.append(
                "PROFILE.SESS_PER_USER, PROFILE.CONN_IDLE_TIME, PROFILE.CONNECT_TIME, PROFILE.INFO1, PROFILE.CPU_PER_CALL, PROFILE.CPU_PER_SESSION, ");
        sql.append("PROFILE.MEM_SPACE, PROFILE.READ_PER_CALL, PROFILE.READ_PER_SESSION, ");
        sql.append("PROFILE.FAILED_NUM, PROFILE.LIFE_TIME, PROFILE.REUSE_TIME, PROFILE.REUSE_MAX, PROFILE.LOCK_TIME, PROFILE.GRACE_TIME ");
        sql.append("from ");
        sql.append(
                "(select ID, NAME, VALID, CRTDATE from SYSOBJECTS where TYPE$='PROFILE' and SUBTYPE$='PROFILE'");
        // Without a symbol, the subquery keeps every profile-type object.
        if (StringUtil.isNotEmpty(symbol)) {
            sql.append(" and ");
            sql.append(getSymbolStr(symbol, name, like));
        }
        sql.append(") PROFILE_OBJ,");
        sql.append(
                " (select ID, SESS_PER_USER , CONN_IDLE_TIME, CONNECT_TIME, CPU_PER_CALL, CPU_PER_SESSION, ");
        sql.append("MEM_SPACE, READ_PER_CALL, READ_PER_SESSION, ");
        sql.append("FAILED_NUM, LIFE_TIME, REUSE_TIME, REUSE_MAX, LOCK_TIME, GRACE_TIME, INFO1 from SYSPROFILES");
        sql.append(") PROFILE");
        // Inner join on ID, so a SYSOBJECTS profile entry with no SYSPROFILES row is left out of
        // the result.
        sql.append(" where PROFILE_OBJ.ID = PROFILE.ID");

        if (obj != null) {
            // The caller's OrderByObject is changed in place. An unordered request is rewritten to
            // column 1 ascending, and the caller sees that after the call returns.
            if (obj.getOrderByType() == OrderByObject.ORDER_TYPE_NOORDER) {
                obj.setColIndex(1);
                obj.setOrderByType(OrderByObject.ORDER_TYPE_ASC);
            }
            sql.append(" ORDER BY ");
            // Column index 1, 2 or 3 maps to name, valid flag or creation date.
            switch (obj.getColIndex()) {
                case 1:
                    sql.append("PROFILE_OBJ.NAME");
                    break;
                case 2:
                    sql.append("PROFILE_OBJ.VALID");
                    break;
                case 3:
                    sql.append("PROFILE_OBJ.CRTDATE");
                    break;
                default:
                    break;
            }
            switch (obj.getOrderByType()) {
                case OrderByObject.ORDER_TYPE_ASC:
                    sql.append(" ASC");
                    break;
                case OrderByObject.ORDER_TYPE_DESC:
                    sql.append(" DESC");
                    break;
                default:
                    break;
            }
        } else {
            sql.append(" ORDER BY PROFILE_OBJ.NAME");
        }
        return super.select(sql.toString(), rsp);
    }

    /**
     * Counts by running the full unpaged query and taking the list size, so every matching row is
     * fetched and mapped just to be counted.
     */
    @Override
    public int getProfilesCount(String symbol, boolean name, boolean like) {
        return getProfiles(symbol, name, like, 0, 0, null).size();
    }

    /**
     * Returns only the names, ordered by creation date instead of by name as getProfiles does.
     */
    @Override
    public List<String> getProfileNames() {
        ResultSetProcessor<List<String>> rsProcessor = new ResultSetProcessor<List<String>>() {
            @Override
            public List<String> process(ResultSet rs) throws SQLException {
                List<String> nameList = new ArrayList<String>();
                while (rs.next()) {
                    String name = rs.getString(1);
                    nameList.add(name);
                }
                return nameList;
            }
        };
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT NAME FROM SYSOBJECTS");
        sql.append(" WHERE TYPE$='PROFILE' AND SUBTYPE$='PROFILE' ");
        sql.append("ORDER BY CRTDATE;");
        return select(sql.toString(), rsProcessor);
    }

    @Override
    public String getProfileDDL(final Profile profile) {
        ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
            @Override
            public String process(ResultSet rs) throws SQLException {
                // An empty string, not null, is returned when the metadata call yields no row.
                String ddl = "";
                if (rs.next()) {
                    ddl = StringUtil.trimToEmpty(rs.getString(1));
                }
                return ddl;
            }
        };
        // The profile name is placed inside a quoted SQL literal, so it goes through
        // SQLUtil.processSingleQuoteOfName first to handle single quotes in it.
        String sql = new StringBuilder("SELECT DBMS_METADATA.GET_DDL('PROFILE', '")
                .append(SQLUtil.processSingleQuoteOfName(profile.getName())).append("');").toString();
        return super.select(sql, rsp);
    }

    /**
     * The DDL runs first. The lookup passes name=true and like=false to getSymbolStr, and each
     * matching row is copied into the caller's profile through reset, so with several matches the
     * last one wins. With no match the profile is left as given.
     */
    @Override
    public void createProfile(Profile profile) {
        super.update(buildCreateProfileDDL(profile));
        List<Profile> profileList = getProfiles(profile.getName(), true, false, 0, 0, null);
        for (Profile tempProfile : profileList) {
            profile.reset(tempProfile);
        }
    }

    /**
     * buildModifyProfileDDL returns an empty string when no limit differs, and in that case
     * nothing is run and the profile is not refreshed.
     */
    @Override
    public void modifyProfile(Profile newProfile, Profile oldProfile) {
        String sql = buildModifyProfileDDL(newProfile, oldProfile);
        if (StringUtil.isEmpty(sql)) {
            return;
        }
        super.update(sql);
        List<Profile> profileList = getProfiles(newProfile.getName(), true, false, 0, 0, null);
        for (Profile tempProfile : profileList) {
            newProfile.reset(tempProfile);
        }
    }

    /**
     * Runs the statement from buildDropProfileDDL. cascade only decides whether CASCADE is
     * appended.
     */
    @Override
    public void dropProfile(Profile profile, boolean cascade) {
        super.update(buildDropProfileDDL(profile, cascade));
    }

    /**
     * Each of the sixteen limits follows one rule. An empty or null value is left out, "0" is
     * written as UNLIMITED, and any other value is appended as given, with no quoting or checking.
     * Example: only connectTime "0" and passwordLifeTime "90" set on profile P give "CREATE
     * PROFILE P LIMIT CONNECT_TIME UNLIMITED PASSWORD_LIFE_TIME 90;".
     */
    @Override
    public String buildCreateProfileDDL(Profile profile) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE PROFILE ");
        // getFullName supplies the profile identifier as it should appear in the statement. No
        // quoting is added here.
        sql.append(profile.getFullName());
        sql.append(" LIMIT");

        // Both session values go out as separate clauses, not packed back into the one number that
        // getProfiles splits apart.
        String value = profile.getSessionPerUser();
        if (StringUtil.isNotEmpty(value)) {
            if (StringUtil.equals("0", value)) {
                sql.append(" SESSION_PER_USER UNLIMITED");
            } else {
                sql.append(new StringBuilder(" SESSION_PER_USER ").append(value).toString());
            }
        }

        value = profile.getGlobalSessionPerUser();
        if (StringUtil.isNotEmpty(value)) {
            if (StringUtil.equals("0", value)) {
                sql.append(" GLOBAL_SESSION_PER_USER UNLIMITED");
            } else {
                sql.append(new StringBuilder(" GLOBAL_SESSION_PER_USER ").append(value).toString());
            }
        }

        value = profile.getConnectIdleTime();
        if (StringUtil.isNotEmpty(value)) {
            if (StringUtil.equals("0", value)) {
                sql.append(" CONNECT_IDLE_TIME UNLIMITED");
            } else {
                sql.append(new StringBuilder(" CONNECT_IDLE_TIME ").append(value).toString());
            }
        }

        value = profile.getConnectTime();
        if (StringUtil.isNotEmpty(value)) {
            if (StringUtil.equals("0", value)) {
                sql.append(" CONNECT_TIME UNLIMITED");
            } else {
                sql.append(new StringBuilder(" CONNECT_TIME ").append(value).toString());
            }
        }

        value = profile.getInactiveAccountTime();
        if (StringUtil.isNotEmpty(value)) {
            if (StringUtil.equals("0", value)) {
                sql.append(" INACTIVE_ACCOUNT_TIME UNLIMITED");
            } else {
                sql.append(new StringBuilder(" INACTIVE_ACCOUNT_TIME ").append(value).toString());
            }
        }

        value = profile.getCpuPerCall();
        if (StringUtil.isNotEmpty(value)) {
            if (StringUtil.equals("0", value)) {
                sql.append(" CPU_PER_CALL UNLIMITED");
            } else {
                sql.append(new StringBuilder(" CPU_PER_CALL ").append(value).toString());
            }
        }

        value = profile.getCpuPerSession();
        if (StringUtil.isNotEmpty(value)) {
            if (StringUtil.equals("0", value)) {
                sql.append(" CPU_PER_SESSION UNLIMITED");
            } else {
                sql.append(new StringBuilder(" CPU_PER_SESSION ").append(value).toString());
            }
        }

        value = profile.getMemSpace();
        if (StringUtil.isNotEmpty(value)) {
            if (StringUtil.equals("0", value)) {
                sql.append(" MEM_SPACE UNLIMITED");
            } else {
                sql.append(new StringBuilder(" MEM_SPACE ").append(value).toString());
            }
        }

        value = profile.getReadPerCall();
        if (StringUtil.isNotEmpty(value)) {
            if (StringUtil.equals("0", value)) {
                sql.append(" READ_PER_CALL UNLIMITED");
            } else {
                sql.append(new StringBuilder(" READ_PER_CALL ").append(value).toString());
            }
        }

        value = profile.getReadPerSession();
        if (StringUtil.isNotEmpty(value)) {
            if (StringUtil.equals("0", value)) {
                sql.append(" READ_PER_SESSION UNLIMITED");
            } else {
                sql.append(new StringBuilder(" READ_PER_SESSION ").append(value).toString());
            }
        }

        value = profile.getFailedLoginAttemps();
        if (StringUtil.isNotEmpty(value)) {
            if (StringUtil.equals("0", value)) {
                sql.append(" FAILED_LOGIN_ATTEMPS UNLIMITED");
            } else {
                sql.append(new StringBuilder(" FAILED_LOGIN_ATTEMPS ").append(value).toString());
            }
        }

        value = profile.getPasswordLifeTime();
        if (StringUtil.isNotEmpty(value)) {
            if (StringUtil.equals("0", value)) {
                sql.append(" PASSWORD_LIFE_TIME UNLIMITED");
            } else {
                sql.append(new StringBuilder(" PASSWORD_LIFE_TIME ").append(value).toString());
            }
        }

        value = profile.getPasswordReuseTime();
        if (StringUtil.isNotEmpty(value)) {
            if (StringUtil.equals("0", value)) {
                sql.append(" PASSWORD_REUSE_TIME UNLIMITED");
            } else {
                sql.append(new StringBuilder(" PASSWORD_REUSE_TIME ").append(value).toString());
            }
        }

        value = profile.getPasswordReuseMax();
        if (StringUtil.isNotEmpty(value)) {
            if (StringUtil.equals("0", value)) {
                sql.append(" PASSWORD_REUSE_MAX UNLIMITED");
            } else {
                sql.append(new StringBuilder(" PASSWORD_REUSE_MAX ").append(value).toString());
            }
        }
        value = profile.getPasswordLockTime();
        if (StringUtil.isNotEmpty(value)) {
            if (StringUtil.equals("0", value)) {
                sql.append(" PASSWORD_LOCK_TIME UNLIMITED");
            } else {
                sql.append(new StringBuilder(" PASSWORD_LOCK_TIME ").append(value).toString());
            }
        }

        value = profile.getPasswordGraceTime();
        if (StringUtil.isNotEmpty(value)) {
            if (StringUtil.equals("0", value)) {
                sql.append(" PASSWORD_GRACE_TIME UNLIMITED");
            } else {
                sql.append(new StringBuilder(" PASSWORD_GRACE_TIME ").append(value).toString());
            }
        }

        // If no limit was appended, the bare " LIMIT" is removed. Example: a profile Q with every
        // value empty gives "CREATE PROFILE Q;".
        sql.append(";");
        return sql.toString().endsWith(" LIMIT;") ? sql.toString().replace(" LIMIT;", ";") : sql.toString();
    }

    /**
     * A limit is emitted only when the new value is not empty and differs from the old one, and
     * the comparison is done on the strings. When Globals.BMJ is true, a new value of "0" is
     * skipped entirely, so no UNLIMITED clause can be produced in that mode. Example: old
     * connectTime "30" and new "0" give " CONNECT_TIME UNLIMITED" when Globals.BMJ is false and
     * nothing when it is true.
     */
    @Override
    public String buildModifyProfileDDL(Profile newProfile, Profile oldProfile) {
        StringBuilder sql = new StringBuilder();
        sql.append("ALTER PROFILE ");
        sql.append(newProfile.getFullName());
        sql.append(" LIMIT");

        String value = newProfile.getSessionPerUser();
        // Clearing a field to empty never produces a clause, so an emptied value cannot take a
        // limit back to its default through this method.
        if (StringUtil.isNotEmpty(value) && (!StringUtil.equals(value, oldProfile.getSessionPerUser()))
                && !(Globals.BMJ && StringUtil.equals(value, "0"))) {
            if (StringUtil.equals("0", value)) {
                sql.append(" SESSION_PER_USER UNLIMITED");
            } else {
                sql.append(new StringBuilder(" SESSION_PER_USER ").append(value).toString());
            }
        }

        value = newProfile.getGlobalSessionPerUser();
        if (StringUtil.isNotEmpty(value) && (!StringUtil.equals(value, oldProfile.getGlobalSessionPerUser()))
                && !(Globals.BMJ && StringUtil.equals(value, "0"))) {
            if (StringUtil.equals("0", value)) {
                sql.append(" GLOBAL_SESSION_PER_USER UNLIMITED");
            } else {
                sql.append(new StringBuilder(" GLOBAL_SESSION_PER_USER ").append(value).toString());
            }
        }

        value = newProfile.getConnectIdleTime();
        if (StringUtil.isNotEmpty(value) && (!StringUtil.equals(value, oldProfile.getConnectIdleTime()))
                && !(Globals.BMJ && StringUtil.equals(value, "0"))) {
            if (StringUtil.equals("0", value)) {
                sql.append(" CONNECT_IDLE_TIME UNLIMITED");
            } else {
                sql.append(new StringBuilder(" CONNECT_IDLE_TIME ").append(value).toString());
            }
        }

        value = newProfile.getConnectTime();
        if (StringUtil.isNotEmpty(value) && (!StringUtil.equals(value, oldProfile.getConnectTime()))
                && !(Globals.BMJ && StringUtil.equals(value, "0"))) {
            if (StringUtil.equals("0", value)) {
                sql.append(" CONNECT_TIME UNLIMITED");
            } else {
                sql.append(new StringBuilder(" CONNECT_TIME ").append(value).toString());
            }
        }

        value = newProfile.getInactiveAccountTime();
        if (StringUtil.isNotEmpty(value) && (!StringUtil.equals(value, oldProfile.getInactiveAccountTime()))
                && !(Globals.BMJ && StringUtil.equals(value, "0"))) {
            if (StringUtil.equals("0", value)) {
                sql.append(" INACTIVE_ACCOUNT_TIME UNLIMITED");
            } else {
                sql.append(new StringBuilder(" INACTIVE_ACCOUNT_TIME ").append(value).toString());
            }
        }

        value = newProfile.getCpuPerCall();
        if (StringUtil.isNotEmpty(value) && (!StringUtil.equals(value, oldProfile.getCpuPerCall()))
                && !(Globals.BMJ && StringUtil.equals(value, "0"))) {
            if (StringUtil.equals("0", value)) {
                sql.append(" CPU_PER_CALL UNLIMITED");
            } else {
                sql.append(new StringBuilder(" CPU_PER_CALL ").append(value).toString());
            }
        }

        value = newProfile.getCpuPerSession();
        if (StringUtil.isNotEmpty(value) && (!StringUtil.equals(value, oldProfile.getCpuPerSession()))
                && !(Globals.BMJ && StringUtil.equals(value, "0"))) {
            if (StringUtil.equals("0", value)) {
                sql.append(" CPU_PER_SESSION UNLIMITED");
            } else {
                sql.append(new StringBuilder(" CPU_PER_SESSION ").append(value).toString());
            }
        }

        value = newProfile.getMemSpace();
        if (StringUtil.isNotEmpty(value) && (!StringUtil.equals(value, oldProfile.getMemSpace()))
                && !(Globals.BMJ && StringUtil.equals(value, "0"))) {
            if (StringUtil.equals("0", value)) {
                sql.append(" MEM_SPACE UNLIMITED");
            } else {
                sql.append(new StringBuilder(" MEM_SPACE ").append(value).toString());
            }
        }

        value = newProfile.getReadPerCall();
        if (StringUtil.isNotEmpty(value) && (!StringUtil.equals(value, oldProfile.getReadPerCall()))
                && !(Globals.BMJ && StringUtil.equals(value, "0"))) {
            if (StringUtil.equals("0", value)) {
                sql.append(" READ_PER_CALL UNLIMITED");
            } else {
                sql.append(new StringBuilder(" READ_PER_CALL ").append(value).toString());
            }
        }

        value = newProfile.getReadPerSession();
        if (StringUtil.isNotEmpty(value) && (!StringUtil.equals(value, oldProfile.getReadPerSession()))
                && !(Globals.BMJ && StringUtil.equals(value, "0"))) {
            if (StringUtil.equals("0", value)) {
                sql.append(" READ_PER_SESSION UNLIMITED");
            } else {
                sql.append(new StringBuilder(" READ_PER_SESSION ").append(value).toString());
            }
        }

        value = newProfile.getFailedLoginAttemps();
        if (StringUtil.isNotEmpty(value) && (!StringUtil.equals(value, oldProfile.getFailedLoginAttemps()))
                && !(Globals.BMJ && StringUtil.equals(value, "0"))) {
            if (StringUtil.equals("0", value)) {
                sql.append(" FAILED_LOGIN_ATTEMPS UNLIMITED");
            } else {
                sql.append(new StringBuilder(" FAILED_LOGIN_ATTEMPS ").append(value).toString());
            }
        }

        value = newProfile.getPasswordLifeTime();
        if (StringUtil.isNotEmpty(value) && (!StringUtil.equals(value, oldProfile.getPasswordLifeTime()))
                && !(Globals.BMJ && StringUtil.equals(value, "0"))) {
            if (StringUtil.equals("0", value)) {
                sql.append(" PASSWORD_LIFE_TIME UNLIMITED");
            } else {
                sql.append(new StringBuilder(" PASSWORD_LIFE_TIME ").append(value).toString());
            }
        }

        value = newProfile.getPasswordReuseTime();
        if (StringUtil.isNotEmpty(value) && (!StringUtil.equals(value, oldProfile.getPasswordReuseTime()))
                && !(Globals.BMJ && StringUtil.equals(value, "0"))) {
            if (StringUtil.equals("0", value)) {
                sql.append(" PASSWORD_REUSE_TIME UNLIMITED");
            } else {
                sql.append(new StringBuilder(" PASSWORD_REUSE_TIME ").append(value).toString());
            }
        }

        value = newProfile.getPasswordReuseMax();
        if (StringUtil.isNotEmpty(value) && (!StringUtil.equals(value, oldProfile.getPasswordReuseMax()))
                && !(Globals.BMJ && StringUtil.equals(value, "0"))) {
            if (StringUtil.equals("0", value)) {
                sql.append(" PASSWORD_REUSE_MAX UNLIMITED");
            } else {
                sql.append(new StringBuilder(" PASSWORD_REUSE_MAX ").append(value).toString());
            }
        }
        value = newProfile.getPasswordLockTime();
        if (StringUtil.isNotEmpty(value) && (!StringUtil.equals(value, oldProfile.getPasswordLockTime()))
                && !(Globals.BMJ && StringUtil.equals(value, "0"))) {
            if (StringUtil.equals("0", value)) {
                sql.append(" PASSWORD_LOCK_TIME UNLIMITED");
            } else {
                sql.append(new StringBuilder(" PASSWORD_LOCK_TIME ").append(value).toString());
            }
        }

        value = newProfile.getPasswordGraceTime();
        if (StringUtil.isNotEmpty(value) && (!StringUtil.equals(value, oldProfile.getPasswordGraceTime()))
                && !(Globals.BMJ && StringUtil.equals(value, "0"))) {
            if (StringUtil.equals("0", value)) {
                sql.append(" PASSWORD_GRACE_TIME UNLIMITED");
            } else {
                sql.append(new StringBuilder(" PASSWORD_GRACE_TIME ").append(value).toString());
            }
        }
        // The empty-string result here is the signal that modifyProfile checks before running
        // anything.
        sql.append(";");
        // nothing changed: no statement to run
        return sql.toString().endsWith("LIMIT;") ? "" : sql.toString();
    }

    /**
     * Example: profile P with cascade=true gives "DROP PROFILE P CASCADE;".
     */
    @Override
    public String buildDropProfileDDL(Profile profile, boolean cascade) {
        StringBuilder sql = new StringBuilder();
        sql.append("DROP PROFILE ");
        sql.append(profile.getFullName());
        if (cascade) {
            sql.append(" CASCADE");
        }
        sql.append(";");
        return sql.toString();
    }

    /**
     * Looks the profile up by passing its id as the symbol with name=false, then produces sixteen
     * [label, value] rows for each match. The labels come from Messages. An empty list comes back
     * when nothing matches.
     */
    @Override
    public List<String[]> getProfileResourceLimit(Profile profile) {
        List<Profile> profiles = getProfiles(profile.getId(), false, false, 0, 0, null);
        List<String[]> result = new ArrayList<String[]>();
        for (Profile profileTemp : profiles) {
            // Each row gets a fresh array, because the list keeps references and reusing one array
            // would make every entry show the last values.
            String[] temp = new String[2];

            // The row order is fixed here: session limits, connection times, inactive time,
            // password settings, then CPU, read and memory limits. It does not follow the query's
            // column order, and any display built on these rows depends on it.
            temp[0] = Messages.getMessage("manager.dialog.profile_property_dialog.sessionperuser");
            temp[1] = profileTemp.getSessionPerUser();
            result.add(temp);

            temp = new String[2];
            temp[0] = Messages.getMessage("manager.dialog.profile_property_dialog.globalsessionperuser");
            temp[1] = profileTemp.getGlobalSessionPerUser();
            result.add(temp);

            temp = new String[2];
            temp[0] = Messages.getMessage("manager.dialog.profile_property_dialog.connectidletime");
            temp[1] = profileTemp.getConnectIdleTime();
            result.add(temp);

            temp = new String[2];
            temp[0] = Messages.getMessage("manager.dialog.profile_property_dialog.connecttime");
            temp[1] = profileTemp.getConnectTime();
            result.add(temp);

            temp = new String[2];
            temp[0] = Messages.getMessage("manager.dialog.profile_property_dialog.inactiveaccounttime");
            temp[1] = profileTemp.getInactiveAccountTime();
            // This value can be whatever Profile held by default, because getProfiles sets it only
            // when INFO1 is all digits.
            result.add(temp);

            temp = new String[2];
            temp[0] = Messages.getMessage("manager.dialog.profile_property_dialog.failedloginattemps");
            temp[1] = profileTemp.getFailedLoginAttemps();
            result.add(temp);

            temp = new String[2];
            temp[0] = Messages.getMessage("manager.dialog.profile_property_dialog.passwordlifetime");
            temp[1] = profileTemp.getPasswordLifeTime();
            result.add(temp);

            temp = new String[2];
            temp[0] = Messages.getMessage("manager.dialog.profile_property_dialog.passwordresuetime");
            temp[1] = profileTemp.getPasswordReuseTime();
            result.add(temp);

            temp = new String[2];
            temp[0] = Messages.getMessage("manager.dialog.profile_property_dialog.passwordresuemax");
            temp[1] = profileTemp.getPasswordReuseMax();
            result.add(temp);

            temp = new String[2];
            temp[0] = Messages.getMessage("manager.dialog.profile_property_dialog.passwordlocktime");
            temp[1] = profileTemp.getPasswordLockTime();
            result.add(temp);

            temp = new String[2];
            temp[0] = Messages.getMessage("manager.dialog.profile_property_dialog.passwordgracetime");
            temp[1] = profileTemp.getPasswordGraceTime();
            result.add(temp);

            temp = new String[2];
            temp[0] = Messages.getMessage("manager.dialog.profile_property_dialog.cpupersession");
            temp[1] = profileTemp.getCpuPerSession();
            result.add(temp);

            temp = new String[2];
            temp[0] = Messages.getMessage("manager.dialog.profile_property_dialog.cpupercall");
            temp[1] = profileTemp.getCpuPerCall();
            result.add(temp);

            temp = new String[2];
            temp[0] = Messages.getMessage("manager.dialog.profile_property_dialog.readpersession");
            temp[1] = profileTemp.getReadPerSession();
            result.add(temp);

            temp = new String[2];
            temp[0] = Messages.getMessage("manager.dialog.profile_property_dialog.readpercall");
            temp[1] = profileTemp.getReadPerCall();
            result.add(temp);

            temp = new String[2];
            temp[0] = Messages.getMessage("manager.dialog.profile_property_dialog.memspace");
            temp[1] = profileTemp.getMemSpace();
            result.add(temp);

        }
        // Values are passed through as mapped, so an entry can be an empty string or null where
        // the column was empty.
        return result;
    }

}
