/*
 * Stores the settings of an MView as plain fields: column and subquery text, three int options
 * (build, query, refresh) each chosen from its own constants, a set of independent refresh
 * booleans, start and next expressions with their canSexp and canNexp switches, and three
 * last-refresh values kept as text. Getters and setters only store and return values, with no
 * checks, so the class enforces no rule between fields. reset is the one method with logic: it
 * overwrites this object's state from another MView.
 */
package com.norrolix.manager.model;

public class MView extends View {
    private String column;
    private String subquery;

    /**
     * Each option group uses 0 as its DEFAULT constant, and each option field starts at that
     * value; setBuildOpt, setQueryOpt and setRefreshOpt accept any int, so a value outside 0 to 2
     * is stored as given.
     */
    public static final int BUILD_OPT_DEFAULT = 0;
    /** BUILD IMMEDIATE */
    public static final int BUILD_OPT_IMMEDIATE = 1;
    /** BUILD DEFERRED */
    public static final int BUILD_OPT_DEFERRED = 2;
    private int buildOpt = BUILD_OPT_DEFAULT;

    public static final int QUERY_OPT_DEFAULT = 0;
    /** ENABLE QUERY REWRITE */
    public static final int QUERY_OPT_ENABLE_QRW = 1;
    /** DISABLE QUERY REWRITE */
    public static final int QUERY_OPT_DISABLE_QRW = 2;
    private int queryOpt = QUERY_OPT_DEFAULT;

    public static final int REFRESH_OPT_DEFAULT = 0;
    /** REFRESH */
    public static final int REFRESH_OPT_REFRESH = 1;
    /** NEVER REFRESH */
    public static final int REFRESH_OPT_NEVER_REFRESH = 2;
    /**
     * refreshOpt is a single int, but the flags that follow are separate booleans: setting one
     * never clears another, so FAST, COMPLETE and FORCE, or DELETE, TRUNCATE and DEFAULT, can all
     * be true at once unless the caller keeps them apart.
     */
    private int refreshOpt = REFRESH_OPT_DEFAULT;

    /** ON DEMAND */
    private boolean refreshDemand;
    /** ON COMMIT */
    private boolean refreshCommit;
    /** WITH PRIMARY KEY */
    private boolean refreshWithPrimarykey;
    /** WITH ROWID */
    private boolean refreshWithRowid;
    /** FAST */
    private boolean refreshFast;
    /** COMPLETE */
    private boolean refreshComplete;
    /** FORCE */
    private boolean refreshForce;
    /** ATOMIC_REFRESH: DELETE */
    private boolean refreshDelete;
    /** ATOMIC_REFRESH: TRUNCATE */
    private boolean refreshTruncate;
    /** ATOMIC_REFRESH: DEFAULT */
    private boolean refreshDefault;
    /** refresh time start exp */
    private String sexp;
    /** refresh time next exp */
    private String nexp;
    /**
     * The last-refresh values are stored as strings exactly as set; this class does no parsing or
     * date arithmetic on them.
     */
    private String lastRefreshType;
    private String lastRefreshTime;
    private String lastRefreshEndDate;
    /**
     * canSexp and canNexp are stored apart from sexp and nexp; changing an expression leaves its
     * flag as it was, and the other way round.
     */
    private boolean canSexp;
    private boolean canNexp;

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getSubquery() {
        return subquery;
    }

    public void setSubquery(String subquery) {
        this.subquery = subquery;
    }

    public int getBuildOpt() {
        return buildOpt;
    }

    public void setBuildOpt(int buildOpt) {
        this.buildOpt = buildOpt;
    }

    public int getQueryOpt() {
        return queryOpt;
    }

    public void setQueryOpt(int queryOpt) {
        this.queryOpt = queryOpt;
    }

    public int getRefreshOpt() {
        return refreshOpt;
    }

    public void setRefreshOpt(int refreshOpt) {
        this.refreshOpt = refreshOpt;
    }

    public boolean isRefreshDemand() {
        return refreshDemand;
    }

    public void setRefreshDemand(boolean refreshDemand) {
        this.refreshDemand = refreshDemand;
    }

    public boolean isRefreshCommit() {
        return refreshCommit;
    }

    public void setRefreshCommit(boolean refreshCommit) {
        this.refreshCommit = refreshCommit;
    }

    public boolean isRefreshWithPrimarykey() {
        return refreshWithPrimarykey;
    }

    public void setRefreshWithPrimarykey(boolean refreshWithPrimarykey) {
        this.refreshWithPrimarykey = refreshWithPrimarykey;
    }

    public boolean isRefreshWithRowid() {
        return refreshWithRowid;
    }

    public void setRefreshWithRowid(boolean refreshWithRowid) {
        this.refreshWithRowid = refreshWithRowid;
    }

    public boolean isRefreshFast() {
        return refreshFast;
    }

    public void setRefreshFast(boolean refreshFast) {
        this.refreshFast = refreshFast;
    }

    public boolean isRefreshComplete() {
        return refreshComplete;
    }

    public void setRefreshComplete(boolean refreshComplete) {
        this.refreshComplete = refreshComplete;
    }

    public boolean isRefreshForce() {
        return refreshForce;
    }

    public void setRefreshForce(boolean refreshForce) {
        this.refreshForce = refreshForce;
    }

    public boolean isRefreshDelete() {
        return refreshDelete;
    }

    public void setRefreshDelete(boolean refreshDelete) {
        this.refreshDelete = refreshDelete;
    }

    public boolean isRefreshTruncate() {
        return refreshTruncate;
    }

    public void setRefreshTruncate(boolean refreshTruncate) {
        this.refreshTruncate = refreshTruncate;
    }

    public boolean isRefreshDefault() {
        return refreshDefault;
    }

    public void setRefreshDefault(boolean refreshDefault) {
        this.refreshDefault = refreshDefault;
    }

    public String getSexp() {
        return sexp;
    }

    public void setSexp(String sexp) {
        this.sexp = sexp;
    }

    public String getNexp() {
        return nexp;
    }

    public boolean isCanSexp() {
        return canSexp;
    }

    public void setCanSexp(boolean canSexp) {
        this.canSexp = canSexp;
    }

    public boolean isCanNexp() {
        return canNexp;
    }

    public void setCanNexp(boolean canNexp) {
        this.canNexp = canNexp;
    }

    public void setNexp(String nexp) {
        this.nexp = nexp;
    }

    public String getLastRefreshType() {
        return lastRefreshType;
    }

    public void setLastRefreshType(String lastRefreshType) {
        this.lastRefreshType = lastRefreshType;
    }

    public String getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setLastRefreshTime(String lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public String getLastRefreshEndDate() {
        return lastRefreshEndDate;
    }

    public void setLastRefreshEndDate(String lastRefreshEndDate) {
        this.lastRefreshEndDate = lastRefreshEndDate;
    }

    /**
     * Runs super.reset(dbobj) first, then copies the base id, name, comment, body, definition and
     * create date through their setters, then every field declared in MView. dbobj must be a
     * non-null MView: any other type throws ClassCastException at the cast, and null fails no
     * later than mview.getId(). The fields are ints, booleans and immutable strings, so afterwards
     * the two objects share no mutable state through this class's fields.
     */
    @Override
    public void reset(DatabaseObject dbobj) {
        super.reset(dbobj);

        MView mview = (MView) dbobj;
        setId(mview.getId());
        setName(mview.getName());
        setComment(mview.getComment());
        setBody(mview.getBody());
        setDefinition(mview.getDefinition());
        setCreateDate(mview.getCreateDate());
        // The order of the setter calls below carries no meaning, because each setter only assigns
        // its own field.
        setBuildOpt(mview.getBuildOpt());
        setColumn(mview.getColumn());
        setLastRefreshTime(mview.getLastRefreshTime());
        setLastRefreshType(mview.getLastRefreshType());
        setLastRefreshEndDate(mview.getLastRefreshEndDate());
        setCanSexp(mview.isCanSexp());
        setCanNexp(mview.isCanNexp());
        setNexp(mview.getNexp());
        setQueryOpt(mview.getQueryOpt());
        setRefreshCommit(mview.isRefreshCommit());
        setRefreshComplete(mview.isRefreshComplete());
        setRefreshDemand(mview.isRefreshDemand());
        setRefreshFast(mview.isRefreshFast());
        setRefreshForce(mview.isRefreshForce());
        setRefreshDelete(mview.isRefreshDelete());
        setRefreshTruncate(mview.isRefreshTruncate());
        setRefreshDefault(mview.isRefreshDefault());
        setRefreshOpt(mview.getRefreshOpt());
        setRefreshWithPrimarykey(mview.isRefreshWithPrimarykey());
        setRefreshWithRowid(mview.isRefreshWithRowid());
        setSexp(mview.getSexp());
        setSubquery(mview.getSubquery());
    }
}
