/*
 * Round-trips server connections and connection working sets through ServerConnectionService,
 * which keeps both in the one file at Globals.SERVER_CONNECTION_FILE_PATH. Every test shares one
 * temporary data directory and starts with that file deleted, so reads see only what the test
 * itself saved. The tests check the stored text, what reads give back, and that renaming, moving
 * or importing one kind of entry keeps the other kind in the file.
 */
package com.norrolix.manager.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.tool.Globals;
import com.norrolix.tool.model.ConnectionWorkingSet;
import com.norrolix.tool.model.ServerConnection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerConnectionServiceTest {

	@TempDir
	static Path dataDir;

	private final ServerConnectionService service = new ServerConnectionService();

	@BeforeAll
	static void useTemporaryDataDirectory() {
		// A data directory already given from outside is kept; only an unset property is pointed
		// at the temporary directory.
		if (System.getProperty(Globals.DATA_DIR_PROPERTY) == null) {
			System.setProperty(Globals.DATA_DIR_PROPERTY, dataDir.toString());
		}
	}

	@BeforeEach
	void removeConnectionFile() throws Exception {
		// Guards the delete below: if the file path was resolved against another directory, the
		// test stops instead of removing that file.
		assertTrue(Globals.SERVER_CONNECTION_FILE_PATH.startsWith(System.getProperty(Globals.DATA_DIR_PROPERTY)),
				"the connection file must lie in the test data directory");
		Files.deleteIfExists(Path.of(Globals.SERVER_CONNECTION_FILE_PATH));
	}

	@SuppressWarnings("deprecation")
	private static ServerConnection connection(String name, String password, boolean savePassword) {
		Properties props = new Properties();
		props.setProperty("loginTimeout", "5");
		// The true after savePassword is the production-environment flag that the read-back check
		// expects set.
		return new ServerConnection(name, "desc of " + name, "localhost", "5236", "sysdba", password, 0, savePassword,
				true, "", props);
	}

	@Test
	void savedConnectionsReadBackWithPasswordOnlyWhenSaved() throws Exception {
		ServerConnection saved = connection("one", "Secret_1", true);
		ServerConnection unsaved = connection("two", "Secret_2", false);
		service.saveConnections(Arrays.asList(saved, unsaved));

		String file = Files.readString(Path.of(Globals.SERVER_CONNECTION_FILE_PATH), StandardCharsets.UTF_8);
		// Reads the raw file rather than the service, so a password kept as plain text would show
		// here even though reads decrypt it.
		assertFalse(file.contains("Secret_1"), "a saved password is stored encrypted");
		assertFalse(file.contains("Secret_2"), "an unsaved password is not stored");

		List<ServerConnection> read = service.getConnections();
		assertEquals(2, read.size());
		ServerConnection first = read.get(0);
		assertEquals(saved.id, first.id);
		assertEquals("one", first.name);
		// The user name was given lower-case and comes back upper-cased.
		assertEquals("SYSDBA", first.userName);
		assertEquals("Secret_1", first.password);
		assertEquals("5", first.connProps.getProperty("loginTimeout"));
		assertTrue(first.productEnvironment);
		// An unsaved password reads back as an empty string, not null.
		assertEquals("", read.get(1).password);
		// No working set was given, so the connection belongs to the default set.
		assertEquals(ConnectionWorkingSet.WORKING_SET_DEFAULT.id, first.workingSetId);
	}

	@Test
	void renamesAndWorkingSetsKeepTheOtherSection() {
		ConnectionWorkingSet workingSet = new ConnectionWorkingSet();
		workingSet.name = "test servers";
		service.saveConnectionWorkingSets(Arrays.asList(workingSet));
		ServerConnection connection = connection("old", "pw", false);
		service.saveConnections(Arrays.asList(connection));

		service.renameConnection(connection, "new");
		service.renameConnectionWorkingSet(workingSet, "renamed servers");
		service.move(Arrays.asList(connection), workingSet.id);

		List<ConnectionWorkingSet> sets = service.getConnectionWorkingSets();
		// Only one set was saved, yet the default set is listed too, after the stored one.
		assertEquals(2, sets.size(), "the stored set and the default one");
		assertEquals("renamed servers", sets.get(0).name);
		assertTrue(sets.get(1).isDefault());
		assertEquals("new", service.getConnections().get(0).name);
		assertEquals(1, service.getConnections(workingSet.id).size());
		assertEquals(0, service.getConnections(ConnectionWorkingSet.WORKING_SET_DEFAULT.id).size());
	}

	@Test
	void exportedConnectionsImportWithNewIdsAndTheirWorkingSets() throws Exception {
		ConnectionWorkingSet workingSet = new ConnectionWorkingSet();
		workingSet.name = "exported set";
		ServerConnection inSet = connection("in set", "pw", true);
		inSet.workingSetId = workingSet.id;
		ServerConnection orphan = connection("orphan", "pw", true);
		orphan.workingSetId = "no such set";
		File exportFile = dataDir.resolve("export.xml").toFile();
		service.exp(exportFile.getPath(), Arrays.asList(inSet, orphan),
				Arrays.asList(workingSet, ConnectionWorkingSet.WORKING_SET_DEFAULT));

		List<ServerConnection> exported = service.getConnections(exportFile, null);
		List<ConnectionWorkingSet> exportedSets = service.getConnectionWorkingSets(exportFile);
		assertEquals(2, exported.size());
		assertEquals("pw", exported.get(0).password);
		service.imp(exported, exportedSets);

		List<ConnectionWorkingSet> sets = service.getConnectionWorkingSets();
		assertEquals(2, sets.size(), "the imported set and the default one, once");
		// The test does not rely on the order of the two sets; the one that is not the default is
		// the imported one.
		ConnectionWorkingSet importedSet = sets.get(0).isDefault() ? sets.get(1) : sets.get(0);
		assertEquals("exported set", importedSet.name);
		assertNotEquals(workingSet.id, importedSet.id);
		List<ServerConnection> connections = service.getConnections();
		assertEquals(2, connections.size());
		assertNotEquals(inSet.id, connections.get(0).id);
		assertEquals(importedSet.id, connections.get(0).workingSetId);
		// The orphan named a set id that exists nowhere, so it lands in the default set; the
		// exported default set is merged with the existing one, which keeps the count at two.
		assertEquals(ConnectionWorkingSet.WORKING_SET_DEFAULT.id, connections.get(1).workingSetId);
	}
}
