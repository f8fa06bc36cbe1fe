package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.manager.dao.IAssistDao;
import com.norrolix.manager.model.DatabaseObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The navigator folders of database objects. A folder path is kept per object id in the tool's
 * table SYSDBA.TOOL_OBJECT_FOLDERS, created the first time folders are set, in the text form
 * "[folder,sub folder]" of {@link #encodeFolders(String[])}.
 */
@Service
public class AssistDao extends ToolJdbcDao implements IAssistDao {

	private static final String FOLDER_TABLE = "SYSDBA.TOOL_OBJECT_FOLDERS";

	/**
	 * "[a,b]" for the path {"a", "b"}; a backslash escapes a comma, a bracket or a backslash inside
	 * a name. A null path gives "".
	 */
	public static String encodeFolders(String[] folders) {
		if (folders == null) {
			return "";
		}
		StringBuilder text = new StringBuilder("[");
		for (int i = 0; i < folders.length; i++) {
			if (i > 0) {
				text.append(',');
			}
			// A null name is written as empty, which decodeFolders refuses: {"a", null} gives
			// "[a,]". A single empty name gives "[]", which decodes to the empty path.
			String folder = folders[i] == null ? "" : folders[i];
			for (char c : folder.toCharArray()) {
				if (c == ',' || c == '[' || c == ']' || c == '\\') {
					text.append('\\');
				}
				text.append(c);
			}
		}
		return text.append(']').toString();
	}

	/**
	 * The path written as "[a,b]"; each name is trimmed, "[]" is the empty path. Text that is not
	 * enclosed in brackets, holds an unescaped bracket, ends in a lone backslash or names an empty
	 * folder between two others is refused with an IllegalArgumentException.
	 */
	public static String[] decodeFolders(String text) {
		// Null becomes "" and is refused, so the "" that encodeFolders(null) returns does not
		// decode.
		String value = text == null ? "" : text.trim();
		if (value.length() < 2 || value.charAt(0) != '[' || value.charAt(value.length() - 1) != ']') {
			throw new IllegalArgumentException("Folders must be written as [folder,sub folder]: " + text);
		}
		String inner = value.substring(1, value.length() - 1);
		List<String> folders = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		for (int i = 0; i < inner.length(); i++) {
			char c = inner.charAt(i);
			if (c == '\\') {
				if (i + 1 >= inner.length()) {
					throw new IllegalArgumentException("Dangling escape in folders: " + text);
				}
				// The character after a backslash is kept as it is, even one that encodeFolders
				// never escapes.
				current.append(inner.charAt(++i));
			} else if (c == ',') {
				// Names are trimmed, so spaces around a name are lost on a round trip.
				folders.add(current.toString().trim());
				current.setLength(0);
			} else if (c == '[' || c == ']') {
				throw new IllegalArgumentException("Unescaped bracket in folders: " + text);
			} else {
				current.append(c);
			}
		}
		// "[]" and "[  ]" give the empty path; without this test they would give {""} and be
		// refused.
		if (!folders.isEmpty() || current.toString().trim().length() > 0) {
			folders.add(current.toString().trim());
		}
		for (String folder : folders) {
			// Any empty name is refused, including a trailing one as in "[a,]".
			if (folder.isEmpty()) {
				throw new IllegalArgumentException("Empty folder name in: " + text);
			}
		}
		return folders.toArray(new String[0]);
	}

	/** Whether the folder table exists. */
	@Override
	public boolean enabled() {
		return select("select count(*) from SYSOBJECTS T join SYSOBJECTS S on T.SCHID = S.ID where S.TYPE$ = 'SCH'"
				+ " and S.NAME = 'SYSDBA' and T.NAME = 'TOOL_OBJECT_FOLDERS' and T.SUBTYPE$ = 'UTAB'", new ArrayList<Object>(),
				new ResultSetProcessor<Boolean>() {
					@Override
					public Boolean process(ResultSet rs) throws SQLException {
						return rs.next() && rs.getInt(1) > 0;
					}
				});
	}

	private void ensureTable() {
		if (!enabled()) {
			update("CREATE TABLE " + FOLDER_TABLE + " (OBJECT_ID BIGINT NOT NULL PRIMARY KEY, FOLDERS VARCHAR(4000))");
		}
	}

	private void store(String[] folders, DatabaseObject object) {
		List<Object> params = new ArrayList<>();
		params.add(Long.valueOf(object.getId()));
		// Deleting first lets the insert replace an earlier row for the same OBJECT_ID primary
		// key.
		update("DELETE FROM " + FOLDER_TABLE + " WHERE OBJECT_ID = ?", params);
		// The list is reused: the delete binds only the id, and the insert binds the id and then
		// the text.
		params.add(encodeFolders(folders));
		update("INSERT INTO " + FOLDER_TABLE + " (OBJECT_ID, FOLDERS) VALUES (?, ?)", params);
		object.setFolders(folders);
	}

	@Override
	public void setObjectFolder(String[] foldersName, DatabaseObject... databaseObjects) {
		ensureTable();
		for (DatabaseObject object : databaseObjects) {
			store(foldersName, object);
		}
	}

	/** Each object gets the path at its own position. */
	@Override
	public void setObjectFolder(String[][] foldersName, DatabaseObject... databaseObjects) {
		ensureTable();
		// foldersName needs an entry for every object, or this throws
		// ArrayIndexOutOfBoundsException after the earlier objects are stored.
		for (int i = 0; i < databaseObjects.length; i++) {
			store(foldersName[i], databaseObjects[i]);
		}
	}

	@Override
	public void removeObjectFolder(DatabaseObject... databaseObjects) {
		// Without the table there is nothing to delete, and only the folders held on each object
		// are cleared.
		boolean stored = enabled();
		for (DatabaseObject object : databaseObjects) {
			if (stored) {
				List<Object> params = new ArrayList<>();
				params.add(Long.valueOf(object.getId()));
				update("DELETE FROM " + FOLDER_TABLE + " WHERE OBJECT_ID = ?", params);
			}
			object.setFolders(null);
		}
	}
}
