package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Type;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class TypeDaoTest {

	private static final String NL = System.lineSeparator();

	private static Type point() {
		Schema schema = new Schema();
		schema.setName("SALES");
		schema.setAddDoubleQuote(true);
		Type type = new Type();
		type.setSchema(schema);
		type.setName("POINT_T");
		type.setAddDoubleQuote(true);
		return type;
	}

	/** Job 55: create gives the specification and body; modify replaces only the body that changed, or drops it. */
	@Test
	void createAndModifyPreviews() {
		TypeDao dao = new TypeDao();
		Type type = point();
		type.setAuthIDOption(2);
		String spec = "AS OBJECT(X INT, MEMBER FUNCTION NORM RETURN INT);";
		String body = "AS MEMBER FUNCTION NORM RETURN INT IS BEGIN RETURN X; END; END;";
		assertEquals(Arrays.asList("CREATE TYPE \"SALES\".\"POINT_T\" AUTHID CURRENT_USER" + NL + spec,
				"CREATE TYPE BODY \"SALES\".\"POINT_T\"" + NL + body), dao.buildTypeCreateDDL(type, new String[] { spec, body }));

		Type loaded = point();
		loaded.setAuthIDOption(2);
		String newBody = body.replace("RETURN X", "RETURN ABS(X)");
		assertEquals(Collections.singletonList("CREATE OR REPLACE TYPE BODY \"SALES\".\"POINT_T\"" + NL + newBody),
				dao.buildTypeModifyDDL(type, new String[] { spec, newBody }, loaded, new String[] { spec, body }));
		assertEquals(Collections.singletonList("DROP TYPE BODY \"SALES\".\"POINT_T\""),
				dao.buildTypeModifyDDL(type, new String[] { spec, "" }, loaded, new String[] { spec, body }));
	}
}
