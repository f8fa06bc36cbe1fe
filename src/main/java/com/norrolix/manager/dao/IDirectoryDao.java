/*
 * Declares directory listing, plain or filtered and paged. Create and drop are each paired with a
 * build method that returns the statement text as a String.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.Directory;

import java.util.List;

public interface IDirectoryDao
{
    List<Directory> getDirectorys();

    List<Directory> getDirectorys(String name, boolean fuzzy, boolean caseSensitive, long startRow, long rowCount);

    Directory createDirectory(Directory directory, boolean replace);

    String buildDirectoryCreateDDL(Directory directory, boolean replace);

    void dropDirectory(Directory directory);

    String buildDirectoryDropDDL(Directory directory);
}
