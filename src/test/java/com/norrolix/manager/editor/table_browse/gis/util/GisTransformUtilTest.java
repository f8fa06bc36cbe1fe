package com.norrolix.manager.editor.table_browse.gis.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;

class GisTransformUtilTest {

	@Test
	void webMercatorPolygonIsDrawnAsLongitudeLatitudeGeoJson() throws Exception {
		GeometryFactory factory = new GeometryFactory();
		double tenDegrees = 1113194.9079327357;
		Polygon square = factory.createPolygon(new Coordinate[] { new Coordinate(0, 0), new Coordinate(tenDegrees, 0),
				new Coordinate(tenDegrees, tenDegrees), new Coordinate(0, 0) });
		GisTransformRequest request = new GisTransformRequest(square, 3857, 4326);

		GisTransformUtil.transformGisData(request);

		assertTrue(request.isShowMap());
		String json = (String) request.getTargetData();
		assertTrue(json.startsWith("{\"type\":\"Polygon\",\"coordinates\":[[[0.0,0.0],[10.0"), json);
		// y of ten degrees of longitude in web mercator is about 9.9496 degrees of latitude
		String thirdPoint = json.split("\\],\\[")[2];
		assertEquals(10.0, Double.parseDouble(thirdPoint.split(",")[0]), 1e-6);
		assertEquals(9.9496, Double.parseDouble(thirdPoint.split(",")[1]), 0.001);
	}
}
