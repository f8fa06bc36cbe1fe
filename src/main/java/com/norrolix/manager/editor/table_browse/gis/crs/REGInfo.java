/*
 * Pairs a region name with its CRSInfo entries, used as the node object of CrsSelectDialog's
 * region rows.
 */
package com.norrolix.manager.editor.table_browse.gis.crs;

import java.io.Serializable;
import java.util.List;

class REGInfo implements Serializable {
    private static final long serialVersionUID = -5267154029924414611L;
    // Region name
    public String regName;
    // CRS info
    public List<CRSInfo> crsInfoList;
}
