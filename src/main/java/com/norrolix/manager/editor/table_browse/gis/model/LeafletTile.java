package com.norrolix.manager.editor.table_browse.gis.model;

import java.util.Objects;

/**
 * A base map the GIS viewer can draw under the geometries. The layers definition is the Leaflet
 * expression that builds the layer, e.g. L.tileLayer('https://.../{z}/{x}/{y}.png', {...}).
 * Predefined tiles come with the tool; user-defined ones are added in the tile manager. A tile is
 * a value: changing it gives a new tile.
 */
public class LeafletTile {

    private final String id;
    private final String label;
    private final String layersDefinition;
    private final boolean predefined;
    private final boolean visible;

    /**
     * Ids come only from the factories, with a "predefined:" or "user:" prefix. A user tile named
     * like a predefined one therefore still has an id of its own.
     */
    LeafletTile(String id, String label, String layersDefinition, boolean predefined, boolean visible) {
        this.id = id;
        this.label = label;
        this.layersDefinition = layersDefinition;
        this.predefined = predefined;
        this.visible = visible;
    }

    public static LeafletTile createPredefined(String label, String layersDefinition, boolean visible) {
        return new LeafletTile("predefined:" + label, label, layersDefinition, true, visible);
    }

    public static LeafletTile createUserDefined(String label, String layersDefinition, boolean visible) {
        return new LeafletTile("user:" + label, label, layersDefinition, false, visible);
    }

    /**
     * The same tile shown or hidden the other way round.
     */
    public LeafletTile changeVisibility() {
        // Keeps the id, so the stored default choice still finds the tile after its visibility
        // changes.
        return new LeafletTile(id, label, layersDefinition, predefined, !visible);
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getLayersDefinition() {
        return layersDefinition;
    }

    public boolean isPredefined() {
        return predefined;
    }

    /**
     * Whether the tile is offered in the viewer's tile menu.
     */
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LeafletTile)) {
            return false;
        }
        LeafletTile other = (LeafletTile) obj;
        // The label is not compared, but factory-made ids already contain it. Visibility is
        // compared, so a shown and a hidden copy of one tile are not equal.
        return id.equals(other.id) && Objects.equals(layersDefinition, other.layersDefinition)
                && predefined == other.predefined && visible == other.visible;
    }

    @Override
    public int hashCode() {
        // Hashing by id alone agrees with equals, because equal tiles always share an id.
        return id.hashCode();
    }

    @Override
    public String toString() {
        return label;
    }
}
