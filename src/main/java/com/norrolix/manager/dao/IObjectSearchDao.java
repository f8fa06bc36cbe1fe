/*
 * Searches objects by keyword with fuzzy and case options. The count takes the same filter as the
 * paged getObjects, which adds a start row and row count.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.SearchObject;
import com.norrolix.manager.model.SearchObjectOption;

import java.util.List;

public interface IObjectSearchDao
{
    long getObjectsCount(String keyword, boolean fuzzy, boolean caseSensitive, SearchObjectOption opts);

    List<SearchObject> getObjects(String keyword, boolean fuzzy, boolean caseSensitive, SearchObjectOption opts, long startRow, long rowCount);
}
