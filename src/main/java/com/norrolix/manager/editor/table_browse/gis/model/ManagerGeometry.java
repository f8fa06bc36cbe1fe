/*
 * Wraps a JTS geometry from a result cell together with a properties map, and renders it as
 * GeoJSON text for the map page. flipCoordinates and force2D leave the wrapped geometry as it is.
 * Each copies it, rewrites its coordinates through a CoordinateSequenceFilter, and passes the copy
 * to withProperties, which restores the SRID and shares the same properties map. toGeoJson
 * recurses through plain collections, and appendCoordinates, appendPositions and appendPosition
 * write the nested coordinate arrays with x and y only.
 */
package com.norrolix.manager.editor.table_browse.gis.model;

import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

/**
 * A geometry value of a result cell with the properties the map shows for it (column, colour,
 * the row's other values, cell location).
 */
public class ManagerGeometry {

    /**
     * May be null. getSRID then gives 0, isNull gives true and getRawValue gives null.
     */
    private final Geometry geometry;
    /**
     * Null until setProperties is called. Copies made by withProperties hold this same map object.
     */
    private Map<String, Object> properties;

    public ManagerGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public int getSRID() {
        return geometry == null ? 0 : geometry.getSRID();
    }

    public boolean isNull() {
        // An empty geometry also counts as null here, although getRawValue still renders it.
        return geometry == null || geometry.isEmpty();
    }

    /**
     * The value as the map page reads it: a GeoJSON geometry.
     */
    public Object getRawValue() {
        // The GeoJSON is returned as a String, not as a parsed structure.
        return geometry == null ? null : toGeoJson(geometry);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * A copy with x and y swapped, for data stored latitude first.
     */
    public ManagerGeometry flipCoordinates() {
        // The copy is needed because apply rewrites the sequences in place; without it the cell's
        // own geometry would be flipped.
        Geometry flipped = geometry.copy();
        flipped.apply(new CoordinateSequenceFilter() {
            @Override
            public void filter(CoordinateSequence sequence, int i) {
                // x is saved before y overwrites it. Example: (10, 50) becomes (50, 10).
                double x = sequence.getX(i);
                sequence.setOrdinate(i, CoordinateSequence.X, sequence.getY(i));
                sequence.setOrdinate(i, CoordinateSequence.Y, x);
            }

            @Override
            public boolean isDone() {
                // The filter never stops early, so every coordinate of every sequence is visited.
                return false;
            }

            @Override
            public boolean isGeometryChanged() {
                // Returning true makes JTS treat the copy as changed, so its cached envelope is
                // recomputed.
                return true;
            }
        });
        return withProperties(flipped);
    }

    /**
     * A copy without z (and m) values.
     */
    public ManagerGeometry force2D() {
        Geometry flat = geometry.copy();
        flat.apply(new CoordinateSequenceFilter() {
            @Override
            public void filter(CoordinateSequence sequence, int i) {
                // Sequences without a Z ordinate are left alone. Where one exists, Z becomes NaN,
                // which the GeoJSON writer never outputs anyway.
                if (sequence.hasZ()) {
                    sequence.setOrdinate(i, CoordinateSequence.Z, Coordinate.NULL_ORDINATE);
                }
            }

            @Override
            public boolean isDone() {
                return false;
            }

            @Override
            public boolean isGeometryChanged() {
                return true;
            }
        });
        return withProperties(flat);
    }

    private ManagerGeometry withProperties(Geometry changed) {
        // The changed copy gets the source's SRID before it is wrapped, so getSRID gives the same
        // value on the copy.
        changed.setSRID(geometry.getSRID());
        ManagerGeometry copy = new ManagerGeometry(changed);
        copy.setProperties(properties);
        return copy;
    }

    /**
     * The geometry as GeoJSON, x and y only.
     */
    public static String toGeoJson(Geometry geometry) {
        StringBuilder json = new StringBuilder();
        // Only a plain GeometryCollection gets a "geometries" array. The Multi types are
        // collections in JTS too, but they are written with "coordinates" like the simple types.
        if (geometry instanceof GeometryCollection && !(geometry instanceof MultiPoint
                || geometry instanceof MultiLineString || geometry instanceof MultiPolygon)) {
            json.append("{\"type\":\"GeometryCollection\",\"geometries\":[");
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                if (i > 0) {
                    json.append(',');
                }
                json.append(toGeoJson(geometry.getGeometryN(i)));
            }
            return json.append("]}").toString();
        }
        // The type is JTS's geometry type name, e.g. "Point" or "MultiPolygon", which are also the
        // GeoJSON type names.
        json.append("{\"type\":\"").append(geometry.getGeometryType()).append("\",\"coordinates\":");
        appendCoordinates(json, geometry);
        return json.append('}').toString();
    }

    private static void appendCoordinates(StringBuilder json, Geometry geometry) {
        if (geometry instanceof Point) {
            appendPosition(json, geometry.getCoordinate());
        } else if (geometry instanceof LineString) {
            appendPositions(json, geometry.getCoordinates());
        } else if (geometry instanceof Polygon) {
            Polygon polygon = (Polygon) geometry;
            json.append('[');
            appendPositions(json, polygon.getExteriorRing().getCoordinates());
            for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
                json.append(',');
                appendPositions(json, polygon.getInteriorRingN(i).getCoordinates());
            }
            json.append(']');
        } else {
            // Multi types get one nested array per member, written by recursing into this method.
            // A MultiPoint of two points gives [[x,y],[x,y]].
            json.append('[');
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                if (i > 0) {
                    json.append(',');
                }
                appendCoordinates(json, geometry.getGeometryN(i));
            }
            json.append(']');
        }
    }

    private static void appendPositions(StringBuilder json, Coordinate[] coordinates) {
        json.append('[');
        for (int i = 0; i < coordinates.length; i++) {
            if (i > 0) {
                json.append(',');
            }
            appendPosition(json, coordinates[i]);
        }
        json.append(']');
    }

    private static void appendPosition(StringBuilder json, Coordinate coordinate) {
        // The doubles use Java's default formatting, e.g. 1.0 or 1.0E-5.
        json.append('[').append(coordinate.x).append(',').append(coordinate.y).append(']');
    }
}
