/*
 * Stands in for GeoTools' CompoundCurve (GeoTools is not on the build's repositories): a line made of
 * connected lines and circular strings, acting as the line of all their points.
 */
package org.geotools.geometry.jts;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;

public class CompoundCurve extends LineString {

	private static final long serialVersionUID = 1L;

	private final List<LineString> components;

	public CompoundCurve(List<LineString> components, GeometryFactory factory) {
		super(factory.getCoordinateSequenceFactory().create(join(components)), factory);
		this.components = new ArrayList<LineString>(components);
	}

	/** The components' points, the shared point between two components once. */
	private static Coordinate[] join(List<LineString> components) {
		List<Coordinate> points = new ArrayList<Coordinate>();
		for (LineString component : components) {
			for (Coordinate point : component.getCoordinates()) {
				if (points.isEmpty() || !points.get(points.size() - 1).equals2D(point)) {
					points.add(point);
				}
			}
		}
		return points.toArray(new Coordinate[points.size()]);
	}

	public List<LineString> getComponents() {
		return components;
	}

	/** The plain line of all points. */
	public LineString linearize() {
		return getFactory().createLineString(getCoordinateSequence().copy());
	}

	@Override
	public String getGeometryType() {
		return "CompoundCurve";
	}
}
