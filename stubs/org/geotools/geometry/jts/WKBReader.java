/*
 * Stands in for GeoTools' WKBReader (GeoTools is not on the build's repositories): reads well-known binary,
 * in its extended form (SRID, Z and M flags) and its ISO form, including the curved types (circular string,
 * compound curve, curve polygon, multi curve, multi surface), into JTS geometries and the curved geometries
 * of this package. M values are read and dropped.
 */
package org.geotools.geometry.jts;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.ParseException;

public class WKBReader {

	private static final int POINT = 1;
	private static final int LINE_STRING = 2;
	private static final int POLYGON = 3;
	private static final int MULTI_POINT = 4;
	private static final int MULTI_LINE_STRING = 5;
	private static final int MULTI_POLYGON = 6;
	private static final int GEOMETRY_COLLECTION = 7;
	private static final int CIRCULAR_STRING = 8;
	private static final int COMPOUND_CURVE = 9;
	private static final int CURVE_POLYGON = 10;
	private static final int MULTI_CURVE = 11;
	private static final int MULTI_SURFACE = 12;

	private static final int EWKB_Z = 0x80000000;
	private static final int EWKB_M = 0x40000000;
	private static final int EWKB_SRID = 0x20000000;

	private final GeometryFactory factory;

	private ByteBuffer buffer;

	public WKBReader() {
		this(new GeometryFactory());
	}

	public WKBReader(GeometryFactory factory) {
		this.factory = factory;
	}

	public Geometry read(byte[] bytes) throws ParseException {
		buffer = ByteBuffer.wrap(bytes);
		try {
			return readGeometry(0);
		} catch (BufferUnderflowException e) {
			throw new ParseException("Unexpected end of WKB data (" + bytes.length + " bytes)");
		}
	}

	/** Reads a geometry with its byte order and type; a geometry without an SRID of its own takes the enclosing one. */
	private Geometry readGeometry(int enclosingSrid) throws ParseException {
		byte order = buffer.get();
		if (order == 0) {
			buffer.order(ByteOrder.BIG_ENDIAN);
		} else if (order == 1) {
			buffer.order(ByteOrder.LITTLE_ENDIAN);
		} else {
			throw new ParseException("Unknown WKB byte order " + order);
		}
		int typeWord = buffer.getInt();
		boolean hasZ = (typeWord & EWKB_Z) != 0;
		boolean hasM = (typeWord & EWKB_M) != 0;
		int srid = enclosingSrid;
		if ((typeWord & EWKB_SRID) != 0) {
			srid = buffer.getInt();
		}
		int type = typeWord & 0x0FFFFFFF;
		int isoDimensions = type / 1000;
		type %= 1000;
		hasZ |= isoDimensions == 1 || isoDimensions == 3;
		hasM |= isoDimensions == 2 || isoDimensions == 3;
		Geometry geometry;
		switch (type) {
		case POINT:
			Coordinate point = readCoordinate(hasZ, hasM);
			geometry = Double.isNaN(point.x) && Double.isNaN(point.y) ? factory.createPoint() : factory.createPoint(point);
			break;
		case LINE_STRING:
			geometry = factory.createLineString(readCoordinates(hasZ, hasM));
			break;
		case POLYGON:
			int ringCount = readCount();
			LinearRing[] rings = new LinearRing[ringCount];
			for (int i = 0; i < ringCount; i++) {
				rings[i] = factory.createLinearRing(readCoordinates(hasZ, hasM));
			}
			geometry = ringCount == 0 ? factory.createPolygon() : factory.createPolygon(rings[0], Arrays.copyOfRange(rings, 1, ringCount));
			break;
		case MULTI_POINT:
			geometry = factory.createMultiPoint(readParts(srid, Point.class).toArray(new Point[0]));
			break;
		case MULTI_LINE_STRING:
			geometry = factory.createMultiLineString(readParts(srid, LineString.class).toArray(new LineString[0]));
			break;
		case MULTI_POLYGON:
			geometry = factory.createMultiPolygon(readParts(srid, Polygon.class).toArray(new Polygon[0]));
			break;
		case GEOMETRY_COLLECTION:
			geometry = factory.createGeometryCollection(readParts(srid, Geometry.class).toArray(new Geometry[0]));
			break;
		case CIRCULAR_STRING:
			geometry = new CircularString(readCoordinates(hasZ, hasM), factory);
			break;
		case COMPOUND_CURVE:
			geometry = new CompoundCurve(readParts(srid, LineString.class), factory);
			break;
		case CURVE_POLYGON:
			List<LineString> curveRings = readParts(srid, LineString.class);
			geometry = curveRings.isEmpty() ? factory.createPolygon()
					: new CurvePolygon(curveRings.get(0), curveRings.subList(1, curveRings.size()).toArray(new LineString[0]), factory);
			break;
		case MULTI_CURVE:
			geometry = new MultiCurve(readParts(srid, LineString.class).toArray(new LineString[0]), factory);
			break;
		case MULTI_SURFACE:
			geometry = new MultiSurface(readParts(srid, Polygon.class).toArray(new Polygon[0]), factory);
			break;
		default:
			throw new ParseException("Unsupported WKB geometry type " + type);
		}
		geometry.setSRID(srid);
		return geometry;
	}

	private <T extends Geometry> List<T> readParts(int srid, Class<T> partType) throws ParseException {
		int count = readCount();
		ByteOrder order = buffer.order();
		List<T> parts = new ArrayList<T>(count);
		for (int i = 0; i < count; i++) {
			Geometry part = readGeometry(srid);
			if (!partType.isInstance(part)) {
				throw new ParseException("A " + part.getGeometryType() + " where a " + partType.getSimpleName() + " was expected");
			}
			parts.add(partType.cast(part));
			buffer.order(order);
		}
		return parts;
	}

	private int readCount() throws ParseException {
		int count = buffer.getInt();
		if (count < 0 || count > buffer.remaining()) {
			throw new ParseException("Invalid WKB element count " + count);
		}
		return count;
	}

	private Coordinate[] readCoordinates(boolean hasZ, boolean hasM) throws ParseException {
		int count = readCount();
		Coordinate[] coordinates = new Coordinate[count];
		for (int i = 0; i < count; i++) {
			coordinates[i] = readCoordinate(hasZ, hasM);
		}
		return coordinates;
	}

	private Coordinate readCoordinate(boolean hasZ, boolean hasM) {
		double x = buffer.getDouble();
		double y = buffer.getDouble();
		Coordinate coordinate = hasZ ? new Coordinate(x, y, buffer.getDouble()) : new Coordinate(x, y);
		if (hasM) {
			buffer.getDouble();
		}
		return coordinate;
	}
}
