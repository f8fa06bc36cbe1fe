/*
 * Stands in for GeoTools' CurvePolygon (GeoTools is not on the build's repositories): a polygon whose rings
 * may be curves, acting as the polygon of the rings' points.
 */
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Polygon;

public class CurvePolygon extends Polygon {

	private static final long serialVersionUID = 1L;

	public CurvePolygon(LineString shell, LineString[] holes, GeometryFactory factory) {
		super(toRing(shell, factory), toRings(holes, factory), factory);
	}

	private static LinearRing toRing(LineString ring, GeometryFactory factory) {
		return ring == null ? null : factory.createLinearRing(ring.getCoordinateSequence().copy());
	}

	private static LinearRing[] toRings(LineString[] rings, GeometryFactory factory) {
		LinearRing[] linearRings = new LinearRing[rings.length];
		for (int i = 0; i < rings.length; i++) {
			linearRings[i] = toRing(rings[i], factory);
		}
		return linearRings;
	}

	/** The plain polygon of the rings' points. */
	public Polygon linearize() {
		LinearRing[] holes = new LinearRing[getNumInteriorRing()];
		for (int i = 0; i < holes.length; i++) {
			holes[i] = (LinearRing) getInteriorRingN(i).copy();
		}
		return getFactory().createPolygon((LinearRing) getExteriorRing().copy(), holes);
	}

	@Override
	public String getGeometryType() {
		return "CurvePolygon";
	}
}
