package com.norrolix.manager.model;

/**
 * An item declared in a package or class (procedure, function, type, variable), or the folder of such items; items sort by name.
 */
public class PackageItem extends DatabaseObject implements Comparable<PackageItem> {
	/**
	 * Named pkg because package is a Java keyword.
	 */
	private Package pkg;

	/**
	 * Orders by name, ignoring case; an item without name comes first.
	 */
	@Override
	public int compareTo(PackageItem other) {
		// A null name counts as empty, so it sorts before any named item and never throws.
		String name1 = getName() != null ? getName() : "";
		String name2 = other.getName() != null ? other.getName() : "";
		// Case is ignored, so "abc" and "ABC" compare as equal.
		return name1.compareToIgnoreCase(name2);
	}

	public Package getPackage() {
		return pkg;
	}

	public void setPackage(Package pkg) {
		this.pkg = pkg;
	}
}
