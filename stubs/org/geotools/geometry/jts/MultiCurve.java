/*
 * Stands in for GeoTools' MultiCurve (GeoTools is not on the build's repositories): lines, circular strings
 * and compound curves together, acting as the lines of their points.
 */
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;

public class MultiCurve extends MultiLineString {

	private static final long serialVersionUID = 1L;

	public MultiCurve(LineString[] curves, GeometryFactory factory) {
		super(curves, factory);
	}

	/** The plain lines of the curves' points. */
	public MultiLineString linearize() {
		LineString[] lines = new LineString[getNumGeometries()];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = getFactory().createLineString(((LineString) getGeometryN(i)).getCoordinateSequence().copy());
		}
		return getFactory().createMultiLineString(lines);
	}

	@Override
	public String getGeometryType() {
		return "MultiCurve";
	}
}
