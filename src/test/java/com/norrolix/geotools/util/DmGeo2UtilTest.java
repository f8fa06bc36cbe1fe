/*
 * Builds serialized geometries byte by byte and checks that DmGeo2Util.eWkbFromGser turns them
 * into extended WKB that the GeoTools WKBReader reads back with the right shape, SRID and byte
 * order. The helper writes, little-endian, a zero size word, the SRID in three bytes, a flags byte
 * and an optional four-float box, then the body values in order. The polygon case covers XDR
 * output with an SRID and a box; the arc case covers NDR output of a circular string with no SRID.
 */
package com.norrolix.geotools.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.geotools.geometry.jts.CircularString;
import org.geotools.geometry.jts.WKBReader;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Polygon;

class DmGeo2UtilTest {

	/** A serialized geometry: size word, 3-byte SRID, flags, optional 2D box, then the given words and doubles. */
	private static byte[] gserialized(int srid, boolean withBox, Object... body) {
		// 256 bytes hold the bodies used here, and only the written bytes are copied out.
		ByteBuffer buffer = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(0);
		// The SRID is split high byte first over three bytes, the top one masked to 5 bits: 4326
		// gives 0x00, 0x10, 0xE6.
		buffer.put((byte) ((srid >> 16) & 0x1F)).put((byte) (srid >> 8)).put((byte) srid);
		// Flag 0x04 marks that a box follows.
		buffer.put((byte) (withBox ? 0x04 : 0));
		if (withBox) {
			for (int i = 0; i < 4; i++) {
				buffer.putFloat(0);
			}
		}
		for (Object value : body) {
			// Integers go in as 4-byte words and any other value as an 8-byte double, so body
			// values must be Integer or Double.
			if (value instanceof Integer) {
				buffer.putInt((Integer) value);
			} else {
				buffer.putDouble((Double) value);
			}
		}
		byte[] bytes = new byte[buffer.position()];
		buffer.flip();
		buffer.get(bytes);
		return bytes;
	}

	@Test
	void serializedGeometriesBecomeReadableExtendedWkb() throws Exception {
		// polygon, one ring of 5 points (odd ring count: padding word), SRID 4326, with a box
		byte[] polygon = gserialized(4326, true, 3, 1, 5, 0, 0.0, 0.0, 4.0, 0.0, 4.0, 3.0, 0.0, 3.0, 0.0, 0.0);
		// After the leading word come the ring count 1, the point count 5 and the pad 0; the
		// points trace a 4 by 3 rectangle, so the area is 12.
		byte[] ewkb = DmGeo2Util.eWkbFromGser(polygon, "XDR");
		// In WKB the first byte is the byte-order mark, 0 for big-endian XDR.
		assertEquals(0, ewkb[0]);
		Geometry read = new WKBReader().read(ewkb);
		assertTrue(read instanceof Polygon);
		assertEquals(12.0, read.getArea(), 1e-9);
		assertEquals(4326, read.getSRID());

		// half circle of radius 1 from (1,0) through (0,1) to (-1,0), no SRID, little-endian output
		byte[] arc = gserialized(0, false, 8, 3, 1.0, 0.0, 0.0, 1.0, -1.0, 0.0);
		// The 3 before the coordinates is the count of the three points that follow.
		Geometry curve = new WKBReader().read(DmGeo2Util.eWkbFromGser(arc, "NDR"));
		assertTrue(curve instanceof CircularString);
		// Linearizing gives many points, and each must lie on the unit circle above the x axis.
		LineString line = ((CircularString) curve).linearize();
		assertEquals(new Coordinate(1, 0), line.getCoordinateN(0));
		assertEquals(new Coordinate(-1, 0), line.getCoordinateN(line.getNumPoints() - 1));
		for (Coordinate point : line.getCoordinates()) {
			assertEquals(1.0, Math.hypot(point.x, point.y), 1e-9);
			// The small negative tolerance lets the end points at y = 0 pass despite rounding.
			assertTrue(point.y >= -1e-9, "the arc passes through (0,1), above the x axis");
		}
	}
}
