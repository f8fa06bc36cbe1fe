/*
 * Adds six string properties to DatabaseObject, each with a plain getter and setter and no checks;
 * the ports are held as strings, so nothing here verifies that they are numeric.
 */
package com.norrolix.manager.model;

public class Mal extends DatabaseObject {
    private String malType;
    private String instName;
    private String ip;
    private String malPort;

    /**
     * instIp and instPort are fields of their own, separate from ip and malPort; setting one pair
     * leaves the other unchanged.
     */
    private String instIp;
    private String instPort;

    public String getMalType() {
        return malType;
    }

    public void setMalType(String malType) {
        this.malType = malType;
    }

    public String getInstName() {
        return instName;
    }

    public void setInstName(String instName) {
        this.instName = instName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMalPort() {
        return malPort;
    }

    public void setMalPort(String malPort) {
        this.malPort = malPort;
    }

    public void setInstIp(String instIp) {
        this.instIp = instIp;
    }

    public String getInstIp() {
        return instIp;
    }

    public void setInstPort(String instPort) {
        this.instPort = instPort;
    }

    public String getInstPort() {
        return instPort;
    }

}
