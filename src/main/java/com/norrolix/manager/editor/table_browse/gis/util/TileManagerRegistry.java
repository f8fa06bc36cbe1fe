/*
 * Keeps the map tile layers offered by the GIS view: a fixed built-in set and the user's own
 * entries, each with a visible flag, plus the id of the chosen tile. Everything lives in three
 * preference strings: the labels of hidden built-in tiles, the user entries as JSON, and the
 * chosen id. load rebuilds both lists from the store. updateTileConfig writes new settings and
 * then calls load, so later reads reflect what it saved. getDefaultTile checks the stored id
 * against the currently visible tiles.
 */
package com.norrolix.manager.editor.table_browse.gis.util;

import com.norrolix.common.util.JsonUtil;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.manager.editor.table_browse.gis.model.LeafletTile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The base maps of the GIS viewer: the predefined ones, the user's own, which of them are offered
 * and which one is drawn. The choices are kept in the preference store.
 */
public class TileManagerRegistry {

    /**
     * Holds a JSON array of objects that carry only the label of each hidden built-in tile; load
     * matches these labels against the first element of each built-in entry.
     */
    private static final String HIDDEN_PREDEFINED_KEY = "gis.tiles.hiddenPredefined";
    /**
     * Holds a JSON array of user tile entries with label, definition and visible keys, in the
     * order updateTileConfig received them.
     */
    private static final String USER_DEFINED_KEY = "gis.tiles.userDefined";
    /**
     * Holds the id of the chosen tile, which getDefaultTile compares with the ids of the visible
     * tiles.
     */
    private static final String DEFAULT_TILE_KEY = "gis.tiles.default";

    private static TileManagerRegistry instance;

    private final IPreferenceStore store;
    /**
     * load replaces both lists whole, and the getters hand out copies, so callers cannot add or
     * remove entries here, though they share the tile objects.
     */
    private List<LeafletTile> predefinedTileList;
    private List<LeafletTile> userDefinedTileList;

    /**
     * Reads the store at once, so a new registry starts from the saved settings; this constructor
     * takes any store, while getInstance passes the application one.
     */
    TileManagerRegistry(IPreferenceStore store) {
        this.store = store;
        load();
    }

    public static synchronized TileManagerRegistry getInstance() {
        if (instance == null) {
            instance = new TileManagerRegistry(IsqlPreference.getPreferenceStore());
        }
        return instance;
    }

    public List<LeafletTile> getPredefinedTileList() {
        return new ArrayList<>(predefinedTileList);
    }

    public List<LeafletTile> getUserDefinedTileList() {
        return new ArrayList<>(userDefinedTileList);
    }

    /**
     * The visible tiles, predefined first.
     */
    public List<LeafletTile> getVisibleTileList() {
        List<LeafletTile> visible = new ArrayList<>();
        for (LeafletTile tile : predefinedTileList) {
            if (tile.isVisible()) {
                visible.add(tile);
            }
        }
        for (LeafletTile tile : userDefinedTileList) {
            if (tile.isVisible()) {
                visible.add(tile);
            }
        }
        return visible;
    }

    /**
     * The tile chosen to be drawn if it is still visible, else the first visible one; null when
     * none is visible.
     */
    public LeafletTile getDefaultTile() {
        List<LeafletTile> visible = getVisibleTileList();
        String defaultId = store.getString(DEFAULT_TILE_KEY);
        for (LeafletTile tile : visible) {
            if (tile.getId().equals(defaultId)) {
                return tile;
            }
        }
        // Example: with OpenStreetMap hidden and OpenTopoMap plus one user tile visible, a stored
        // id of OpenStreetMap matches nothing in the visible list, so OpenTopoMap is returned.
        return visible.isEmpty() ? null : visible.get(0);
    }

    public void setDefaultTile(LeafletTile tile) {
        // A null tile is stored as an empty string instead of an id.
        store.setValue(DEFAULT_TILE_KEY, tile == null ? "" : tile.getId());
    }

    /**
     * Keeps the visibility of the predefined tiles and the user's tiles as given.
     */
    public void updateTileConfig(List<LeafletTile> predefinedTiles, List<LeafletTile> userDefinedTiles) {
        List<Map<String, Object>> hidden = new ArrayList<>();
        // Only hidden built-in tiles are recorded, and only by label; their layer expressions
        // always come from PREDEFINED_TILES.
        for (LeafletTile tile : predefinedTiles) {
            if (!tile.isVisible()) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("label", tile.getLabel());
                hidden.add(entry);
            }
        }
        List<Map<String, Object>> userTiles = new ArrayList<>();
        // User tiles are saved whole, hidden or not, with their visible flag.
        for (LeafletTile tile : userDefinedTiles) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("label", tile.getLabel());
            entry.put("definition", tile.getLayersDefinition());
            entry.put("visible", tile.isVisible());
            userTiles.add(entry);
        }
        store.setValue(HIDDEN_PREDEFINED_KEY, JsonUtil.toJson(hidden));
        store.setValue(USER_DEFINED_KEY, JsonUtil.toJson(userTiles));
        // Rebuilds both lists from what was just written instead of keeping the lists passed in.
        load();
    }

    @SuppressWarnings("unchecked")
    private void load() {
        // A hidden label that matches no built-in tile has no effect.
        Set<String> hidden = new HashSet<>();
        for (Map<String, Object> entry : JsonUtil.arrayFromJson(store.getString(HIDDEN_PREDEFINED_KEY), HashMap.class)) {
            hidden.add(String.valueOf(entry.get("label")));
        }
        predefinedTileList = new ArrayList<>();
        for (String[] predefined : PREDEFINED_TILES) {
            // Example: if the stored hidden list holds only OpenTopoMap, OpenStreetMap is created
            // visible and OpenTopoMap hidden.
            predefinedTileList.add(LeafletTile.createPredefined(predefined[0], predefined[1], !hidden.contains(predefined[0])));
        }
        userDefinedTileList = new ArrayList<>();
        // A missing visible key becomes the text null, which parseBoolean reads as false, so such
        // an entry loads hidden.
        for (Map<String, Object> entry : JsonUtil.arrayFromJson(store.getString(USER_DEFINED_KEY), HashMap.class)) {
            // values come back as text
            userDefinedTileList.add(LeafletTile.createUserDefined(String.valueOf(entry.get("label")),
                    String.valueOf(entry.get("definition")), Boolean.parseBoolean(String.valueOf(entry.get("visible")))));
        }
    }

    /**
     * Label and Leaflet layer expression of the tiles that come with the tool.
     */
    private static final List<String[]> PREDEFINED_TILES = Arrays.asList(
            new String[] { "OpenStreetMap",
                    "L.tileLayer('https://tile.openstreetmap.org/{z}/{x}/{y}.png', {maxZoom: 19, "
                            + "attribution: '&copy; <a href=\"https://www.openstreetmap.org/copyright\">OpenStreetMap</a> contributors'})" },
            new String[] { "OpenTopoMap",
                    "L.tileLayer('https://{s}.tile.opentopomap.org/{z}/{x}/{y}.png', {maxZoom: 17, "
                            + "attribution: 'Map data: &copy; OpenStreetMap contributors, SRTM | Map style: &copy; OpenTopoMap (CC-BY-SA)'})" });
}
