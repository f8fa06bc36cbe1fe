/*
 * Extends Sess with SQL text and last receive and send times, each kept as given through plain
 * accessors with no parsing or checks.
 */
package com.norrolix.manager.model.dashboard;

public class SessInfo extends Sess {
    private String sqlText;
    /**
     * Times are Strings, so their format rests on whoever sets them.
     */
    private String lastRecieveTime;
    private String lastSendTime;

    public String getSqlText() {
        return sqlText;
    }

    public void setSqlText(String sqlText) {
        this.sqlText = sqlText;
    }

    public String getLastRecieveTime() {
        return lastRecieveTime;
    }

    public void setLastRecieveTime(String lastRecieveTime) {
        this.lastRecieveTime = lastRecieveTime;
    }

    public String getLastSendTime() {
        return lastSendTime;
    }

    public void setLastSendTime(String lastSendTime) {
        this.lastSendTime = lastSendTime;
    }
}
