/*
 * Extends Table with tableName, a WITH option and its column text, a purge option, the syn switch
 * and three purge expressions, all held as plain fields. reset copies only tableName beyond what
 * super.reset handles, so withOpt, withColumn, purgeOpt, syn, sexp, nexp and iexp keep the values
 * this object already held.
 */
package com.norrolix.manager.model;

public class MViewLog extends Table {
    private String tableName;

    /**
     * WITH_OPT_WITH_ROWID_PRIMARY_KEY (4) encodes ROWID and PRIMARY KEY together in one value, so
     * withOpt is read as one choice among five constants rather than as combinable bit flags.
     */
    public static final int WITH_OPT_DEFAULT = 0;
    /** WITH */
    public static final int WITH_OPT_WITH = 1;
    /** WITH ROWID */
    public static final int WITH_OPT_WITH_ROWID = 2;
    /** WITH PRIMARY KEY */
    public static final int WITH_OPT_WITH_PRIMARY_KEY = 3;
    /** WITH ROWID PRIMARY KEY */
    public static final int WITH_OPT_WITH_ROWID_PRIMARY_KEY = 4;
    private int withOpt = WITH_OPT_DEFAULT;
    private String withColumn;

    public static final int PURGE_OPT_DEFAULT = 0;
    public static final int PURGE_OPT_N = 1;
    /** PURGE REPLICATE */
    public static final int PURGE_OPT_R = 2;
    /** PURGE IMMEDIATE */
    public static final int PURGE_OPT_I = 3;
    /** PURGE START EXP */
    public static final int PURGE_OPT_S = 4;
    /** PURGE START EXP NEXT EXP */
    public static final int PURGE_OPT_SN = 5;
    /** PURGE START EXP REPLICATE */
    public static final int PURGE_OPT_SR = 6;
    private int purgeOpt = PURGE_OPT_DEFAULT;
    /**
     * syn starts as true, while withOpt and purgeOpt start at their DEFAULT value 0; a new object
     * reports true until setSyn(false) is called.
     */
    private boolean syn = true;
    /** purge time start exp */
    private String sexp;
    /** purge time next exp */
    private String nexp;
    /** purge time immediate exp */
    private String iexp;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getWithOpt() {
        return withOpt;
    }

    public void setWithOpt(int withOpt) {
        this.withOpt = withOpt;
    }

    public String getWithColumn() {
        return withColumn;
    }

    public void setWithColumn(String withColumn) {
        this.withColumn = withColumn;
    }

    public int getPurgeOpt() {
        return purgeOpt;
    }

    public void setPurgeOpt(int purgeOpt) {
        this.purgeOpt = purgeOpt;
    }

    public boolean isSyn() {
        return syn;
    }

    public void setSyn(boolean syn) {
        this.syn = syn;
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

    public void setNexp(String nexp) {
        this.nexp = nexp;
    }

    public String getIexp() {
        return iexp;
    }

    public void setIexp(String iexp) {
        this.iexp = iexp;
    }

    /**
     * dbobj must be an MViewLog, or the cast throws ClassCastException.
     */
    @Override
    public void reset(DatabaseObject dbobj) {
        super.reset(dbobj);

        MViewLog mvlog = (MViewLog) dbobj;
        setTableName(mvlog.getTableName());
    }
}
