package com.norrolix.manager.editor.table_browse.gis.util;

import org.eclipse.swt.graphics.Color;

/**
 * Colours of the geometry columns on the map, one per column in turn.
 */
public class GisColorUtil {

    private static final int[][] PALETTE = {
            { 31, 119, 180 }, { 255, 127, 14 }, { 44, 160, 44 }, { 214, 39, 40 }, { 148, 103, 189 },
            { 140, 86, 75 }, { 227, 119, 194 }, { 127, 127, 127 }, { 188, 189, 34 }, { 23, 190, 207 } };

    /**
     * The colour of the index-th geometry column; the palette repeats after ten columns.
     */
    public static Color getColor(int index) {
        // The index must not be negative. For example, index 12 gives the third colour, (44, 160,
        // 44).
        int[] rgb = PALETTE[index % PALETTE.length];
        return new Color(rgb[0], rgb[1], rgb[2]);
    }
}
