/*
 * Exercises the script manager's root node together with the imported-group service. The first
 * test builds a scripts folder with a subfolder and a SQL file, and records two imported groups
 * through IExtGroupsService, one on an existing folder and one on a missing path. It then expects
 * the root's children to list the existing imported folder first, as an external folder node whose
 * object is that folder, followed by the subfolder and the file, and expects the missing group to
 * be gone from the service afterwards. The second test stores two paths under one group name and
 * checks that one rename changes both entries. Each test points the shared service at its own
 * import_groups.xml through initEnv before use.
 */
package com.norrolix.isql.view.navigator.node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.isql.editor.EditorsPluginWithoutWorkbench;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.isql.model.ExtGroup;
import com.norrolix.isql.service.IExtGroupsService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The script manager's tree: imported folders (kept in import_groups.xml) first, then the root's folders and SQL files. */
class SQLRootNodeTest {

	/** The editors' preference store the program-file suffixes live in, as the workbench would give it. */
	@BeforeAll
	static void preferencesWithoutWorkbench() {
		EditorsPluginWithoutWorkbench.preferences();
	}

	@Test
	void importedGroupsComeFirstAndGroupsWhoseFolderIsGoneAreDropped(@TempDir Path temp) throws Exception {
		Path root = Files.createDirectories(temp.resolve("scripts"));
		Files.createDirectories(root.resolve("reports"));
		Files.writeString(root.resolve("daily.sql"), "select 1;");
		Path shared = Files.createDirectories(temp.resolve("shared"));
		// as ImportAction records an imported folder (the navigator has read the file once before)
		IExtGroupsService groupService = ServiceLocator.getService(IExtGroupsService.class);
		groupService.initEnv(root.resolve("import_groups.xml").toString());
		groupService.createExtGroup("shared", shared.toString());
		groupService.createExtGroup("gone", temp.resolve("gone").toString());

		// No parent node is given; the root's folder is the scripts directory.
		SQLRootNode rootNode = new SQLRootNode(null, root.toFile());
		ITreeNode[] children = rootNode.getChildren();

		assertEquals(List.of("shared", "reports", "daily.sql"),
				Arrays.stream(children).map(ITreeNode::getText).collect(Collectors.toList()));
		assertTrue(((SQLFolderNode) children[0]).isExt());
		assertEquals(new File(shared.toString()), children[0].getNodeObject());
		// Reading the children also removed the "gone" group from the service's list.
		assertEquals(List.of("shared"), groupService.getExtGroups().stream().map(ExtGroup::getName).collect(Collectors.toList()));
	}

	@Test
	void renamingAGroupRenamesTheEntryOfEachOfItsPaths(@TempDir Path temp) {
		IExtGroupsService groupService = ServiceLocator.getService(IExtGroupsService.class);
		groupService.initEnv(temp.resolve("import_groups.xml").toString());
		groupService.createExtGroup("shared", temp.resolve("a").toString());
		// The same name twice with different paths makes two entries.
		groupService.createExtGroup("shared", temp.resolve("b").toString());

		groupService.renameExtGroup("shared", "team");

		assertEquals(List.of("team", "team"), groupService.getExtGroups().stream().map(ExtGroup::getName).collect(Collectors.toList()));
	}
}
