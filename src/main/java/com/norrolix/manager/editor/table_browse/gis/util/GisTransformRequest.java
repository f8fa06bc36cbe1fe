package com.norrolix.manager.editor.table_browse.gis.util;

import org.locationtech.jts.geom.Geometry;

/**
 * A geometry to draw in another coordinate system, and after GisTransformUtil.transformGisData the
 * result: the transformed value as the map page reads it and whether it can be drawn on the base
 * map.
 */
public class GisTransformRequest {

    private final Geometry sourceData;
    private final int sourceSrid;
    private final int targetSrid;
    /**
     * Null until GisTransformUtil.transformGisData has run on this request.
     */
    private Object targetData;
    private boolean showMap;

    public GisTransformRequest(Geometry sourceData, int sourceSrid, int targetSrid) {
        this.sourceData = sourceData;
        this.sourceSrid = sourceSrid;
        this.targetSrid = targetSrid;
    }

    public Geometry getSourceData() {
        return sourceData;
    }

    public int getSourceSrid() {
        return sourceSrid;
    }

    public int getTargetSrid() {
        return targetSrid;
    }

    public Object getTargetData() {
        return targetData;
    }

    /**
     * The result setters are package-private, so only the util package fills them.
     */
    void setTargetData(Object targetData) {
        this.targetData = targetData;
    }

    /**
     * True when the result is in WGS 84 (4326), the coordinates of the base map.
     */
    public boolean isShowMap() {
        // False until the transform has run. Any target other than 4326 is drawn without the base
        // map.
        return showMap;
    }

    void setShowMap(boolean showMap) {
        this.showMap = showMap;
    }
}
