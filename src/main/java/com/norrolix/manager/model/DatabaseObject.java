package com.norrolix.manager.model;

/**
 * Base of the database object models: id, name, creation date, the enable and valid flags, the
 * folders the object is filed under, and whether the name is double-quoted in its full name.
 */
public class DatabaseObject {
	protected String id;
	protected String name;
	protected String createDate;
	protected boolean enable = true;
	protected boolean valid = true;
	/**
	 * Public as well as behind the accessors; the array is stored as given, not copied.
	 */
	public String[] folders;
	/**
	 * When set, getFullName wraps the name in double quotes, doubling any quote inside it. Set by
	 * default, since a name read from the server is exact; dialogs set it from the preference for
	 * names the user types.
	 */
	protected boolean isAddDoubleQuote = true;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String[] getFolders() {
		return folders;
	}

	public void setFolders(String[] folders) {
		this.folders = folders;
	}

	public boolean isAddDoubleQuote() {
		return isAddDoubleQuote;
	}

	public void setAddDoubleQuote(boolean isAddDoubleQuote) {
		this.isAddDoubleQuote = isAddDoubleQuote;
	}

	/**
	 * The name, double-quoted when isAddDoubleQuote is set; a null name gives "".
	 */
	public String getFullName() {
		// A null name becomes "", so with quoting the result is a pair of quotes.
		String objName = name != null ? name : "";
		if (isAddDoubleQuote) {
			// E.g. a"b gives "a""b".
			return new StringBuilder().append('"').append(processDoubleQuoteOfName(objName)).append('"').toString();
		}
		return objName;
	}

	/**
	 * Joins the non-empty parts with dots, each part double-quoted; e.g. {"S", "", "P"} gives
	 * "S"."P". Gives "" when no part is left.
	 */
	public static String getFullName(String[] names) {
		StringBuilder fullName = new StringBuilder();
		if (names == null) {
			return "";
		}
		for (String part : names) {
			// Null and empty parts are dropped, so no empty segment or doubled dot appears.
			if (isEmpty(part)) {
				continue;
			}
			if (fullName.length() > 0) {
				fullName.append('.');
			}
			// Static, so every part is quoted regardless of any object's isAddDoubleQuote.
			fullName.append('"').append(processDoubleQuoteOfName(part)).append('"');
		}
		return fullName.toString();
	}

	/**
	 * Doubles every double quote in the name so that it can stand inside a quoted identifier.
	 */
	public static String processDoubleQuoteOfName(String name) {
		if (name == null) {
			return "";
		}
		// E.g. a"b becomes a""b; a name without quotes comes back unchanged.
		return name.replace("\"", "\"\"");
	}

	/**
	 * Copies the base fields of another object into this one; subclasses copy their own fields
	 * after calling this.
	 */
	public void reset(DatabaseObject dbobj) {
		this.id = dbobj.id;
		this.name = dbobj.name;
		this.createDate = dbobj.createDate;
		this.enable = dbobj.enable;
		this.valid = dbobj.valid;
		// The folders array is shared with the source object, not copied.
		this.folders = dbobj.folders;
		this.isAddDoubleQuote = dbobj.isAddDoubleQuote;
	}

	/**
	 * Null-safe string equality: two nulls are equal.
	 */
	public boolean equals(String str1, String str2) {
		// An overload taking two strings; it does not override Object.equals.
		if (str1 == null) {
			return str2 == null;
		}
		return str1.equals(str2);
	}

	/**
	 * The string without leading and trailing blanks; null gives "".
	 */
	public String trim(String str) {
		return trimToEmpty(str);
	}

	/**
	 * The string trimmed, or "" for null.
	 */
	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim();
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	@Override
	public String toString() {
		// Null while no name is set.
		return name;
	}
}
