/*
 * Part of the stand-in for GeoTools' curved geometries (GeoTools is not on the build's repositories): turns
 * circular arcs into line segments.
 */
package org.geotools.geometry.jts;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;

final class CurvedGeometries {

	/** Segments a full circle is cut into; an arc gets its share of them. */
	static final int SEGMENTS_PER_CIRCLE = 64;

	private CurvedGeometries() {
	}

	/**
	 * The points along the circular arcs through control points p0, p1, p2, then p2, p3, p4 and so on
	 * (an odd number of at least three control points), starting at p0 and ending at the last control point.
	 */
	static Coordinate[] linearizeArcs(Coordinate[] controlPoints) {
		if (controlPoints.length < 3 || controlPoints.length % 2 == 0) {
			throw new IllegalArgumentException("A circular string needs an odd number of at least 3 control points, got "
					+ controlPoints.length);
		}
		List<Coordinate> points = new ArrayList<Coordinate>();
		points.add(new Coordinate(controlPoints[0]));
		for (int i = 0; i + 2 < controlPoints.length; i += 2) {
			addArc(points, controlPoints[i], controlPoints[i + 1], controlPoints[i + 2]);
		}
		return points.toArray(new Coordinate[points.size()]);
	}

	/** Adds the points after p0 of the arc from p0 through p1 to p2. */
	private static void addArc(List<Coordinate> points, Coordinate p0, Coordinate p1, Coordinate p2) {
		if (p0.equals2D(p2)) {
			// a full circle, p1 opposite p0
			double centerX = (p0.x + p1.x) / 2;
			double centerY = (p0.y + p1.y) / 2;
			double radius = Math.hypot(p0.x - centerX, p0.y - centerY);
			double start = Math.atan2(p0.y - centerY, p0.x - centerX);
			addPoints(points, centerX, centerY, radius, start, 2 * Math.PI);
			points.add(new Coordinate(p2));
			return;
		}
		double determinant = 2 * ((p0.x - p2.x) * (p1.y - p2.y) - (p1.x - p2.x) * (p0.y - p2.y));
		if (Math.abs(determinant) < 1e-12) {
			// collinear control points: straight segments
			points.add(new Coordinate(p1));
			points.add(new Coordinate(p2));
			return;
		}
		double a = (p0.x - p2.x) * (p0.x + p2.x) + (p0.y - p2.y) * (p0.y + p2.y);
		double b = (p1.x - p2.x) * (p1.x + p2.x) + (p1.y - p2.y) * (p1.y + p2.y);
		double centerX = (a * (p1.y - p2.y) - b * (p0.y - p2.y)) / determinant;
		double centerY = (b * (p0.x - p2.x) - a * (p1.x - p2.x)) / determinant;
		double radius = Math.hypot(p0.x - centerX, p0.y - centerY);
		double angle0 = Math.atan2(p0.y - centerY, p0.x - centerX);
		double angle1 = Math.atan2(p1.y - centerY, p1.x - centerX);
		double angle2 = Math.atan2(p2.y - centerY, p2.x - centerX);
		double counterClockwiseTo1 = normalize(angle1 - angle0);
		double counterClockwiseTo2 = normalize(angle2 - angle0);
		double sweep = counterClockwiseTo1 <= counterClockwiseTo2 ? counterClockwiseTo2 : counterClockwiseTo2 - 2 * Math.PI;
		addPoints(points, centerX, centerY, radius, angle0, sweep);
		points.add(new Coordinate(p2));
	}

	/** Adds the inner points of an arc of the given sweep (negative: clockwise). */
	private static void addPoints(List<Coordinate> points, double centerX, double centerY, double radius, double start,
			double sweep) {
		// A fixed share of 64 segments per full circle whatever the radius, unlike GeoTools, which
		// picks the segment count from a linearization tolerance.
		int segments = Math.max(2, (int) Math.ceil(Math.abs(sweep) / (2 * Math.PI) * SEGMENTS_PER_CIRCLE));
		for (int i = 1; i < segments; i++) {
			double angle = start + sweep * i / segments;
			points.add(new Coordinate(centerX + radius * Math.cos(angle), centerY + radius * Math.sin(angle)));
		}
	}

	private static double normalize(double angle) {
		double result = angle % (2 * Math.PI);
		return result < 0 ? result + 2 * Math.PI : result;
	}
}
