/*
 * Transforms geometries between EPSG coordinate systems with the CTS library. A single CRSFactory
 * holding the EPSG registry is built lazily and shared by all lookups. transformGisData resolves
 * both SRIDs, picks the most precise operation between them and runs it over a copy of the
 * geometry through TransformFilter. It then writes the GeoJSON and the base-map flag into the
 * request. Each check that fails throws before the request is filled.
 */
package com.norrolix.manager.editor.table_browse.gis.util;

import com.norrolix.manager.editor.table_browse.gis.model.ManagerGeometry;

import java.util.Set;

import org.cts.CRSFactory;
import org.cts.IllegalCoordinateException;
import org.cts.crs.CoordinateReferenceSystem;
import org.cts.crs.GeodeticCRS;
import org.cts.op.CoordinateOperation;
import org.cts.op.CoordinateOperationException;
import org.cts.op.CoordinateOperationFactory;
import org.cts.registry.EPSGRegistry;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;

/**
 * Coordinate system lookups (EPSG codes) and transforms of geometries between them.
 */
public class GisTransformUtil {

    /**
     * Null until first use. It is read and written only under the class lock taken by
     * getCRSFactory.
     */
    private static CRSFactory crsFactory;

    /**
     * The factory knowing the EPSG codes; made on first use.
     */
    public static synchronized CRSFactory getCRSFactory() {
        if (crsFactory == null) {
            CRSFactory factory = new CRSFactory();
            factory.getRegistryManager().addRegistry(new EPSGRegistry());
            // Assigned only after the EPSG registry is added, so a caller never gets a factory
            // without the EPSG codes.
            crsFactory = factory;
        }
        return crsFactory;
    }

    /**
     * Transforms the request's geometry from its source to its target SRID and stores the result in
     * the request as GeoJSON.
     */
    public static void transformGisData(GisTransformRequest request) throws Exception {
        // Each SRID is looked up as "EPSG:" followed by the number, e.g. 2154 becomes "EPSG:2154".
        CoordinateReferenceSystem source = getCRSFactory().getCRS("EPSG:" + request.getSourceSrid());
        CoordinateReferenceSystem target = getCRSFactory().getCRS("EPSG:" + request.getTargetSrid());
        // Operations are built only between geodetic systems. Any other kind of system, or a null
        // lookup result, stops here with an IllegalArgumentException.
        if (!(source instanceof GeodeticCRS) || !(target instanceof GeodeticCRS)) {
            throw new IllegalArgumentException("Cannot transform from EPSG:" + request.getSourceSrid()
                    + " to EPSG:" + request.getTargetSrid());
        }
        Set<CoordinateOperation> operations = CoordinateOperationFactory
                .createCoordinateOperations((GeodeticCRS) source, (GeodeticCRS) target);
        if (operations.isEmpty()) {
            throw new IllegalArgumentException("No transformation from EPSG:" + request.getSourceSrid()
                    + " to EPSG:" + request.getTargetSrid());
        }
        // Several operations may connect the two systems. The library chooses the most precise of
        // the set.
        CoordinateOperation operation = CoordinateOperationFactory.getMostPrecise(operations);
        // The geometry is copied so the request's source geometry keeps its coordinates.
        Geometry transformed = request.getSourceData().copy();
        TransformFilter filter = new TransformFilter(operation);
        transformed.apply(filter);
        // filter cannot throw checked exceptions, so a coordinate failure is kept in the filter
        // and rethrown here. The request then gets no target data.
        if (filter.failure != null) {
            throw filter.failure;
        }
        transformed.setSRID(request.getTargetSrid());
        request.setTargetData(ManagerGeometry.toGeoJson(transformed));
        // Only a 4326 target is flagged for the base map. A 3857 target, for example, is
        // transformed but drawn without one.
        request.setShowMap(request.getTargetSrid() == 4326);
    }

    /**
     * Transforms each x, y pair; stops at the first coordinate that cannot be transformed.
     */
    private static class TransformFilter implements CoordinateSequenceFilter {
        private final CoordinateOperation operation;
        private Exception failure;

        TransformFilter(CoordinateOperation operation) {
            this.operation = operation;
        }

        @Override
        public void filter(CoordinateSequence sequence, int i) {
            try {
                // Only x and y are passed through the operation, so any z keeps its source value.
                double[] point = operation.transform(new double[] { sequence.getX(i), sequence.getY(i) });
                sequence.setOrdinate(i, CoordinateSequence.X, point[0]);
                sequence.setOrdinate(i, CoordinateSequence.Y, point[1]);
            } catch (IllegalCoordinateException | CoordinateOperationException e) {
                failure = e;
            }
        }

        @Override
        public boolean isDone() {
            // Once a failure is stored, JTS stops visiting the remaining coordinates.
            return failure != null;
        }

        @Override
        public boolean isGeometryChanged() {
            // Also true after a failure; the partly transformed copy is then dropped when
            // transformGisData throws.
            return true;
        }
    }
}
