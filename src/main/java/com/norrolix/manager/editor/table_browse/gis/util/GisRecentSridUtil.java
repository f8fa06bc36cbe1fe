package com.norrolix.manager.editor.table_browse.gis.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The SRIDs chosen last in the GIS viewer, oldest first, at most MAX_RECENT_SRIDS after a cut.
 */
public class GisRecentSridUtil {

    public static final int MAX_RECENT_SRIDS = 5;

    /**
     * Shared by all viewers and held only in memory. Every access goes through the class lock.
     */
    private static final List<Integer> recentSridList = new ArrayList<>();

    /**
     * Puts the SRID at the end of the list, moving it there if it is in the list already.
     */
    public static synchronized void addRecentSrid(int srid) {
        // Removes by value, not by position, because the argument is an Integer object.
        recentSridList.remove(Integer.valueOf(srid));
        // The list can grow past MAX_RECENT_SRIDS until curRecentSridList is called.
        recentSridList.add(srid);
    }

    /**
     * Cuts the list down to the MAX_RECENT_SRIDS most recent entries.
     */
    public static synchronized void curRecentSridList() {
        while (recentSridList.size() > MAX_RECENT_SRIDS) {
            // The oldest entries go first. With 7 entries, the first 2 are removed.
            recentSridList.remove(0);
        }
    }

    public static synchronized List<Integer> getRecentSridList() {
        // A copy, so callers can iterate it without the lock.
        return new ArrayList<>(recentSridList);
    }
}
