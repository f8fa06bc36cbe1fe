package com.norrolix.manager.editor.table_browse.gis.crs;

/**
 * Filtering lowercases name, coordSystemName and projectionName, so none may be null.
 */
class CRSInfo {
    // srid
    public int code;
    // srs name
    public String name;
    // Coordinate system name
    public String coordSystemName;
    // Projection name
    public String projectionName;
}
