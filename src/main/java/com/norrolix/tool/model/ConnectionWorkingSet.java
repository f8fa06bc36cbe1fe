package com.norrolix.tool.model;

import com.norrolix.common.i18n.Messages;

import java.util.UUID;

/**
 * A named group of server connections in the navigator. Every connection belongs to one; those
 * not put elsewhere belong to the default set.
 */
public class ConnectionWorkingSet {

	public static final String DEFAULT_ID = "default";

	/**
	 * Shared instance; its id is the one every new ServerConnection starts with.
	 */
	public static final ConnectionWorkingSet WORKING_SET_DEFAULT = new ConnectionWorkingSet(DEFAULT_ID,
			Messages.getMessage("tool.model.connection_working_set.default_name"));

	public String id;
	public String name;

	/**
	 * A new set gets a fresh random id and no name, so toString gives null until a name is set.
	 */
	public ConnectionWorkingSet() {
		this.id = UUID.randomUUID().toString();
	}

	public ConnectionWorkingSet(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public boolean isDefault() {
		return DEFAULT_ID.equals(id);
	}

	/** Gives the set a new id; returns it. */
	public String resetId() {
		id = UUID.randomUUID().toString();
		return id;
	}

	public void reset(ConnectionWorkingSet other) {
		// The id is copied too, so this becomes the same set, and isDefault follows the other set.
		this.id = other.id;
		this.name = other.name;
	}

	@Override
	public String toString() {
		return name;
	}
}
