/*
 * Creates a table with a geometry column and stores one triangle in SRID 3857. It reads the
 * triangle back through the browse DAO and reprojects it to SRID 4326 as GeoJSON. The browsed
 * value is a Struct whose first attribute is the SRID and whose second is a WKB Blob, which JTS
 * decodes into the Geometry that the request takes. The assertions check the JSON's opening and
 * the third vertex after reprojection.
 */
package com.norrolix.manager.editor.table_browse.gis.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.ITvBrowseDao;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;

import java.sql.Blob;
import java.sql.Statement;
import java.sql.Struct;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKBReader;

/** A geometry column browsed on the stand-in, as the map tab of the view dialog reads and draws it. */
class GisTransformUtilTest {

	@Test
	void webMercatorPolygonIsDrawnAsLongitudeLatitudeGeoJson() throws Exception {
		String password = System.getProperty("DM_STANDIN_PASSWORD", System.getenv("DM_STANDIN_PASSWORD"));
		Session session = new Session();
		session.setHost("localhost");
		session.setPort("5474");
		session.setUserName("SYSDBA");
		session.setPassword(password == null ? "SYSDBA" : password);
		session.connect();
		try {
			double tenDegrees = 1113194.9079327357;
			try (Statement statement = session.getConnection().createStatement()) {
				// Dropping the table first keeps a table left from an earlier run from making the
				// create fail.
				statement.execute("drop table if exists SYSDBA.GIS_T");
				statement.execute("create table SYSDBA.GIS_T(ID int, G GEOMETRY)");
				statement.execute("insert into SYSDBA.GIS_T values(1, 'SRID=3857;POLYGON((0 0, " + tenDegrees + " 0, "
						+ tenDegrees + " " + tenDegrees + ", 0 0))')");
			}
			SessionContext.setCurrentSession(session);
			Schema schema = new Schema();
			schema.setName("SYSDBA");
			Table table = new Table();
			table.setName("GIS_T");
			table.setSchema(schema);
			SQLTable page = DaoFactory.getDao(ITvBrowseDao.class).selectBrowseData(table, null, 10, 1);

			// the view dialog offers its map tab for the server's spatial type; the value is {SRID, WKB}
			assertTrue(page.getColumns()[1].getTypeName().startsWith("SYSGEO."), page.getColumns()[1].getTypeName());
			Object[] attributes = ((Struct) page.getRow(0).getValue(1)).getAttributes();
			Blob wkb = (Blob) attributes[1];
			// Blob positions start at 1, so getBytes(1, length) reads the whole value; the int
			// cast limits a read to 2^31-1 bytes.
			Geometry square = new WKBReader().read(wkb.getBytes(1, (int) wkb.length()));
			// The cast unboxes attributes[0], so the SRID must arrive as an Integer; the request
			// converts from that SRID to 4326.
			GisTransformRequest request = new GisTransformRequest(square, (int) attributes[0], 4326);

			GisTransformUtil.transformGisData(request);

			assertTrue(request.isShowMap());
			String json = (String) request.getTargetData();
			assertTrue(json.startsWith("{\"type\":\"Polygon\",\"coordinates\":[[[0.0,0.0],[10.0"), json);
			// y of ten degrees of longitude in web mercator is about 9.9496 degrees of latitude
			String thirdPoint = json.split("\\],\\[")[2];
			// Splitting on "],[" keeps the vertices in order, so piece 2 is the third vertex,
			// stored as (tenDegrees, tenDegrees). Its longitude must equal 10 within 1e-6, while
			// its latitude gets the looser 0.001 tolerance.
			assertEquals(10.0, Double.parseDouble(thirdPoint.split(",")[0]), 1e-6);
			assertEquals(9.9496, Double.parseDouble(thirdPoint.split(",")[1]), 0.001);
		} finally {
			session.close();
			SessionContext.setCurrentSession(null);
		}
	}
}
