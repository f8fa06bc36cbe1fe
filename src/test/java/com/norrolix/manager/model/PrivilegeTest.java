/*
 * Checks how Privilege sorts a privilege by its name: user, profile and dictionary privileges are
 * told apart from table ones, a whole-name match is needed rather than a contained word, and a
 * null name answers false.
 */
package com.norrolix.manager.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PrivilegeTest {

	/**
	 * Builds a privilege with nothing set but its name.
	 */
	private static Privilege priv(String name) {
		Privilege privilege = new Privilege();
		privilege.setPrivName(name);
		return privilege;
	}

	@Test
	void classifiesSystemPrivilegesByTheirObjectWord() {
		assertTrue(priv("CREATE USER").isUserOrProfileOrDictionary());
		assertTrue(priv("DROP PROFILE").isUserOrProfileOrDictionary());
		assertTrue(priv("SELECT ANY DICTIONARY").isUserOrProfileOrDictionary());
		assertFalse(priv("CREATE TABLE").isUserOrProfileOrDictionary());
		// Containing USER is not enough; with TABLE after it, the name no longer counts.
		assertFalse(priv("CREATE USER TABLE").isUserOrProfileOrDictionary());
		assertTrue(priv("GRANT ANY ROLE").isRole());
		assertTrue(priv("ADMIN JOB").isJob());
		// A null name gives false rather than an exception.
		assertFalse(priv(null).isJob());
	}
}
