/*
 * Checks that a terminal session's start-up command keeps its #{key} placeholders through a save
 * and reload by TerminalService, that the key/value pairs come back as plain values, and that
 * open() puts each value in place of its placeholder. The second test checks that a value
 * containing $ and a backslash lands exactly as typed. A regular-expression replacement string
 * would treat those two characters specially.
 */
package com.norrolix.manager.editor.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.service.impl.TerminalService;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class TerminalSessionModelTest {

	@Test
	void savedStartUpCommandGetsItsSecretsWhenOpened() {
		// The service is created directly, so save followed by getTerminalSessionModels is a round
		// trip through its own storage.
		TerminalService service = new TerminalService();
		TerminalSessionModel saved = new TerminalSessionModel("7", "local disql",
				"cd #{home}/bin" + SystemUtil.LINE_SEPARATOR + "./disql SYSDBA/#{pwd}@localhost:5236 #{pwd}",
				true, TerminalType.BASH,
				new TerminalEncryptModel[] { new TerminalEncryptModel("home", "/opt/server"),
						new TerminalEncryptModel("pwd", "Secret_1") });
		service.saveTerminalSessions(Collections.singletonList(saved));

		// the secrets are stored encrypted and come back as they were given
		List<TerminalSessionModel> sessions = service.getTerminalSessionModels();
		assertEquals(1, sessions.size());
		TerminalSessionModel session = sessions.get(0);
		// Index 1 is the pwd pair, the second one in the array built above.
		assertEquals("Secret_1", session.getEnc()[1].getValue());
		assertEquals("cd #{home}/bin" + SystemUtil.LINE_SEPARATOR + "./disql SYSDBA/#{pwd}@localhost:5236 #{pwd}",
				session.getCmd());

		// no workbench runs here, so no editor opens; every #{key} of the command is replaced all the same
		assertNull(session.open());
		// Both occurrences of #{pwd} are replaced, not only the first, and the line separator
		// between the two commands survives.
		assertEquals("cd /opt/server/bin" + SystemUtil.LINE_SEPARATOR + "./disql SYSDBA/Secret_1@localhost:5236 Secret_1",
				session.getCmd());
	}

	@Test
	void secretWithDollarAndBackslashGoesInAsTyped() {
		TerminalSessionModel session = new TerminalSessionModel("8", "local disql", "./disql SYSDBA/#{pwd}@localhost:5236",
				false, TerminalType.BASH, new TerminalEncryptModel[] { new TerminalEncryptModel("pwd", "Pa$1w\\rd") });
		assertNull(session.open());
		// The Java literal holds a single backslash, so the expected command has exactly one
		// between w and rd.
		assertEquals("./disql SYSDBA/Pa$1w\\rd@localhost:5236", session.getCmd());
	}
}
