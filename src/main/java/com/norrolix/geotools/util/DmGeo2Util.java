package com.norrolix.geotools.util;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Conversions of the server's second geometry type (SYSGEO2), whose values are kept in the serialized form of
 * the PostGIS library (GSERIALIZED, versions 1 and 2: a size word, the SRID, flags, an optional bounding box
 * and the geometry in little-endian words and doubles).
 */
public final class DmGeo2Util {

	private static final int FLAG_Z = 0x01;
	private static final int FLAG_M = 0x02;
	private static final int FLAG_BBOX = 0x04;
	private static final int FLAG_GEODETIC = 0x08;
	/** Version 2 only: eight bytes of extended flags follow the header. */
	private static final int FLAG_EXTENDED = 0x10;
	/** Set in version 2. */
	private static final int FLAG_VERSION = 0x40;

	private static final int POINT = 1;
	private static final int LINE_STRING = 2;
	private static final int POLYGON = 3;
	private static final int CIRCULAR_STRING = 8;
	private static final int TRIANGLE = 14;

	private static final int EWKB_Z = 0x80000000;
	private static final int EWKB_M = 0x40000000;
	private static final int EWKB_SRID = 0x20000000;

	private DmGeo2Util() {
	}

	/**
	 * The extended well-known binary (with SRID, Z and M flags) of a serialized geometry.
	 *
	 * @param gserialized the serialized geometry
	 * @param byteOrder "XDR" for big-endian output, "NDR" for little-endian
	 */
	public static byte[] eWkbFromGser(byte[] gserialized, String byteOrder) {
		ByteOrder order;
		if ("XDR".equalsIgnoreCase(byteOrder)) {
			order = ByteOrder.BIG_ENDIAN;
		} else if ("NDR".equalsIgnoreCase(byteOrder)) {
			order = ByteOrder.LITTLE_ENDIAN;
		} else {
			throw new IllegalArgumentException("Byte order must be XDR or NDR: " + byteOrder);
		}
		// Fewer than 8 bytes cannot hold the size word, the SRID and the flags.
		if (gserialized == null || gserialized.length < 8) {
			throw new IllegalArgumentException("Not a serialized geometry");
		}
		ByteBuffer in = ByteBuffer.wrap(gserialized).order(ByteOrder.LITTLE_ENDIAN);
		// Skips the four-byte size word.
		in.position(4);
		// The SRID takes 21 bits: the low 5 bits of the first byte, then two bytes, high to low
		// whatever the buffer order. Bytes 0x00 0x01 0x02 give 258.
		int srid = ((in.get() & 0x1F) << 16) | ((in.get() & 0xFF) << 8) | (in.get() & 0xFF);
		// Shifting left then arithmetic right by 11 sign-extends the 21-bit value, so 0x1FFFFF
		// becomes -1.
		srid = (srid << 11) >> 11;
		int flags = in.get() & 0xFF;
		boolean hasZ = (flags & FLAG_Z) != 0;
		boolean hasM = (flags & FLAG_M) != 0;
		// The extended flag counts only when the version bit is set.
		if ((flags & FLAG_VERSION) != 0 && (flags & FLAG_EXTENDED) != 0) {
			in.position(in.position() + 8);
		}
		if ((flags & FLAG_BBOX) != 0) {
			// A geodetic box always has 3 dimensions, otherwise 2 plus Z and M. Each holds a float
			// minimum and maximum, so an XYZ box skips 2 * 3 * 4 = 24 bytes.
			int boxDimensions = (flags & FLAG_GEODETIC) != 0 ? 3 : 2 + (hasZ ? 1 : 0) + (hasM ? 1 : 0);
			in.position(in.position() + 2 * boxDimensions * Float.BYTES);
		}
		EwkbWriter writer = new EwkbWriter(order, hasZ, hasM);
		// Only the outermost geometry gets the SRID.
		writer.writeGeometry(in, srid, true);
		return writer.toByteArray();
	}

	/** Writes EWKB while reading the serialized geometry. */
	private static final class EwkbWriter {

		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		/**
		 * One scratch buffer in output order serves every int and double.
		 */
		private final ByteBuffer word = ByteBuffer.allocate(8);

		private final ByteOrder order;

		private final int dimensions;

		private final int dimensionFlags;

		EwkbWriter(ByteOrder order, boolean hasZ, boolean hasM) {
			this.order = order;
			word.order(order);
			// Nested geometries share the header's dimensions.
			dimensions = 2 + (hasZ ? 1 : 0) + (hasM ? 1 : 0);
			dimensionFlags = (hasZ ? EWKB_Z : 0) | (hasM ? EWKB_M : 0);
		}

		void writeGeometry(ByteBuffer in, int srid, boolean top) {
			// Each geometry starts with a little-endian type word and count word.
			int type = in.getInt();
			int count = in.getInt();
			// SRID 0 means no SRID, so neither the flag nor the word is written.
			boolean withSrid = top && srid != 0;
			// This is the EWKB byte-order marker: 0 for big-endian, 1 for little-endian.
			out.write(order == ByteOrder.BIG_ENDIAN ? 0 : 1);
			writeInt(type | dimensionFlags | (withSrid ? EWKB_SRID : 0));
			if (withSrid) {
				writeInt(srid);
			}
			switch (type) {
			case POINT:
				// A WKB point has no count, so an empty point is written as all-NaN coordinates.
				if (count == 0) {
					for (int i = 0; i < dimensions; i++) {
						writeDouble(Double.NaN);
					}
				} else {
					copyPoints(in, 1);
				}
				break;
			case LINE_STRING:
			case CIRCULAR_STRING:
				writeInt(count);
				copyPoints(in, count);
				break;
			case TRIANGLE:
				// A triangle is stored as one point list and written as a polygon with one ring,
				// or with no rings when empty.
				writeInt(count == 0 ? 0 : 1);
				if (count > 0) {
					writeInt(count);
					copyPoints(in, count);
				}
				break;
			case POLYGON:
				// All ring sizes come first, then the coordinates of each ring in turn.
				int[] ringSizes = new int[count];
				for (int i = 0; i < count; i++) {
					ringSizes[i] = in.getInt();
				}
				// With an odd ring count a four-byte pad follows, so the doubles stay 8-byte
				// aligned.
				if (count % 2 == 1) {
					in.getInt();
				}
				writeInt(count);
				for (int ringSize : ringSizes) {
					writeInt(ringSize);
					copyPoints(in, ringSize);
				}
				break;
			// Other types hold count sub-geometries, each with its own header and without the
			// SRID.
			default:
				writeInt(count);
				for (int i = 0; i < count; i++) {
					writeGeometry(in, srid, false);
				}
				break;
			}
		}

		private void copyPoints(ByteBuffer in, int count) {
			// For example, 3 XYZ points copy 9 doubles.
			for (int i = 0; i < count * dimensions; i++) {
				writeDouble(in.getDouble());
			}
		}

		private void writeInt(int value) {
			word.clear();
			word.putInt(value);
			out.write(word.array(), 0, 4);
		}

		private void writeDouble(double value) {
			word.clear();
			word.putDouble(value);
			out.write(word.array(), 0, 8);
		}

		byte[] toByteArray() {
			return out.toByteArray();
		}
	}
}
