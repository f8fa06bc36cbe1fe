/*
 * Stands in for GeoTools' MultiSurface (GeoTools is not on the build's repositories): polygons and curve
 * polygons together, acting as the polygons of their points.
 */
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;

public class MultiSurface extends MultiPolygon {

	private static final long serialVersionUID = 1L;

	public MultiSurface(Polygon[] surfaces, GeometryFactory factory) {
		super(surfaces, factory);
	}

	/** The plain polygons of the surfaces' points. */
	public MultiPolygon linearize() {
		Polygon[] polygons = new Polygon[getNumGeometries()];
		for (int i = 0; i < polygons.length; i++) {
			Polygon polygon = (Polygon) getGeometryN(i);
			polygons[i] = polygon instanceof CurvePolygon ? ((CurvePolygon) polygon).linearize() : (Polygon) polygon.copy();
		}
		return getFactory().createMultiPolygon(polygons);
	}

	@Override
	public String getGeometryType() {
		return "MultiSurface";
	}
}
