/*
 * Builds a registry on an in-memory PreferenceStore, hides the first predefined tile, adds one
 * user tile and makes the hidden tile the default. A second registry built on the same store then
 * reads those settings back. The last part hides every predefined tile, removes the user tiles and
 * expects no default tile at all.
 */
package com.norrolix.manager.editor.table_browse.gis.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norrolix.manager.editor.table_browse.gis.model.LeafletTile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;

class TileManagerRegistryTest {

	@Test
	void tileChoicesSurviveARestartAndTheDrawnTileFallsBackToAVisibleOne() {
		PreferenceStore store = new PreferenceStore();
		TileManagerRegistry registry = new TileManagerRegistry(store);
		List<LeafletTile> predefined = registry.getPredefinedTileList();
		LeafletTile first = predefined.get(0);
		List<LeafletTile> user = new ArrayList<>();
		user.add(LeafletTile.createUserDefined("Local", "L.tileLayer('http://tiles.local/{z}/{x}/{y}.png')", true));
		predefined.set(0, first.changeVisibility());
		registry.updateTileConfig(predefined, user);
		registry.setDefaultTile(first);

		// A new registry on the same store acts as a restart: everything asserted after this line
		// comes only from what updateTileConfig and setDefaultTile stored.
		TileManagerRegistry restarted = new TileManagerRegistry(store);

		assertFalse(restarted.getPredefinedTileList().get(0).isVisible());
		assertEquals(user, restarted.getUserDefinedTileList());
		// the chosen tile was hidden, so the first visible one is drawn
		assertEquals(predefined.get(1), restarted.getDefaultTile());

		List<LeafletTile> allHidden = new ArrayList<>();
		for (LeafletTile tile : restarted.getPredefinedTileList()) {
			// Only visible tiles are toggled; the first tile is already hidden and is added as it
			// is, so every entry in the list ends up hidden.
			allHidden.add(tile.isVisible() ? tile.changeVisibility() : tile);
		}
		restarted.updateTileConfig(allHidden, new ArrayList<>());
		assertNull(restarted.getDefaultTile());
	}
}
