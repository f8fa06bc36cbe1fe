/*
 * Sets the object's display name to the localised DataWatch text.
 */
package com.norrolix.manager.model;

import com.norrolix.common.i18n.Messages;

public class DataWatch extends DatabaseObject{
	
	public DataWatch() {
		setName(Messages.getMessage("manager.model.data_watch.datawatch"));
	}
}
