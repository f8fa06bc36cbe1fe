package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.manager.model.Class;
import com.norrolix.manager.model.Package;
import com.norrolix.manager.model.Schema;

import java.util.List;

import org.junit.jupiter.api.Test;

class PackageDaoTest {

	private static final String NL = System.lineSeparator();

	private static Schema sales() {
		Schema schema = new Schema();
		schema.setName("SALES");
		schema.setAddDoubleQuote(true);
		return schema;
	}

	/** Job 54: a package's specification then body; a changed body reissues both; a java class is one statement. */
	@Test
	void packageAndClassPreviews() {
		PackageDao dao = new PackageDao();
		Package pkg = new Package();
		pkg.setSchema(sales());
		pkg.setName("PKG_ORDERS");
		pkg.setAddDoubleQuote(true);
		pkg.setAuthIDOption(2);
		String spec = "PROCEDURE CLOSE_DAY;";
		String body = "PROCEDURE CLOSE_DAY AS BEGIN NULL; END;";
		List<String> create = dao.buildPackageCreateDDL(pkg, spec, body);
		assertEquals(2, create.size());
		assertEquals("create package \"SALES\".\"PKG_ORDERS\" AUTHID CURRENT_USER as" + NL + spec + NL + "end;", create.get(0));

		List<String> modify = dao.buildPackageModifyDDL(pkg, pkg, spec, spec, body.replace("NULL", "COMMIT"), body);
		assertEquals(2, modify.size());
		assertEquals(create.get(0).replace("create package", "create or replace package"), modify.get(0));
		assertEquals(true, modify.get(1).startsWith("create or replace package body \"SALES\".\"PKG_ORDERS\""), modify.get(1));
		assertEquals(0, dao.buildPackageModifyDDL(pkg, pkg, spec, spec, body, body).size());

		Class clazz = new Class();
		clazz.setSchema(sales());
		clazz.setName("Order");
		clazz.setAddDoubleQuote(true);
		clazz.setJavaClass(true);
		clazz.setPublic(true);
		assertEquals("create java public class \"SALES\".\"Order\"" + NL + "{" + NL + "int id;" + NL + "}",
				dao.buildPackageCreateDDL(clazz, null, "int id;").get(0));
	}
}
