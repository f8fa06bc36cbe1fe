/*
 * Stands in for GeoTools' CircularString (GeoTools is not on the build's repositories): a line of circular
 * arcs, each through three control points, that acts as the line of points along its arcs.
 */
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;

public class CircularString extends LineString {

	private static final long serialVersionUID = 1L;

	private final Coordinate[] controlPoints;

	public CircularString(Coordinate[] controlPoints, GeometryFactory factory) {
		super(factory.getCoordinateSequenceFactory().create(
				controlPoints.length == 0 ? controlPoints : CurvedGeometries.linearizeArcs(controlPoints)), factory);
		this.controlPoints = controlPoints;
	}

	/**
	 * Coordinates here, whereas GeoTools returns a flat array of doubles.
	 */
	public Coordinate[] getControlPoints() {
		return controlPoints;
	}

	/** The plain line of points along the arcs. */
	public LineString linearize() {
		return getFactory().createLineString(getCoordinateSequence().copy());
	}

	@Override
	public String getGeometryType() {
		return "CircularString";
	}
}
