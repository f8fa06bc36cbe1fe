/*
 * Checks, with no connection, the DDL text ViewDao builds for creating and modifying a view.
 * bodyOf cuts a stored definition down to the part after the name. The create and modify builders
 * join the qualified name, a line break and that body.
 */
package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.View;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class ViewDaoTest {

	/**
	 * The expected text uses the platform line separator between name and body, so it matches on
	 * any platform.
	 */
	private static final String NL = System.lineSeparator();

	@Test
	void createAndModifyPreviewsUseTheBodyAfterTheName() {
		ViewDao dao = new ViewDao();
		Schema schema = new Schema();
		schema.setName("SALES");
		schema.setAddDoubleQuote(true);
		View loaded = new View();
		loaded.setSchema(schema);
		loaded.setName("BIG_ORDERS");
		loaded.setAddDoubleQuote(true);
		String definition = "CREATE OR REPLACE VIEW \"SALES\".\"BIG_ORDERS\" AS SELECT * FROM ORDERS WHERE AMOUNT > 100";
		loaded.setBody(ViewDao.bodyOf(definition));
		assertEquals("AS SELECT * FROM ORDERS WHERE AMOUNT > 100", loaded.getBody());

		View created = new View();
		created.setSchema(schema);
		created.setName("BIG_ORDERS");
		created.setAddDoubleQuote(true);
		created.setBody(loaded.getBody());
		created.setComment("large");
		assertEquals(Arrays.asList("CREATE VIEW \"SALES\".\"BIG_ORDERS\"" + NL + "AS SELECT * FROM ORDERS WHERE AMOUNT > 100",
				"COMMENT ON VIEW \"SALES\".\"BIG_ORDERS\" IS 'large'"), dao.buildViewCreateDDL(created));

		// Modify: the edited view first, the loaded one second; only what changed is emitted.
		View edited = new View();
		edited.setSchema(schema);
		edited.setName("BIG_ORDERS");
		edited.setBody("AS SELECT * FROM ORDERS WHERE AMOUNT > 500");
		// The loaded view's comment is emptied, the edited one sets none, and only the body
		// differs, so the expected list holds just the CREATE OR REPLACE.
		loaded.setComment("");
		assertEquals(Collections.singletonList("CREATE OR REPLACE VIEW \"SALES\".\"BIG_ORDERS\"" + NL
				+ "AS SELECT * FROM ORDERS WHERE AMOUNT > 500"), dao.buildViewModifyDDL(edited, loaded));
	}
}
