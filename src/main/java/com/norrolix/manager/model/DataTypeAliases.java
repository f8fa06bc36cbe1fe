/*
 * Sets the object's display name to the localised text for data type aliases.
 */
package com.norrolix.manager.model;

import com.norrolix.common.i18n.Messages;

public class DataTypeAliases extends DatabaseObject{
	
	public DataTypeAliases() {
		setName(Messages.getMessage("manager.model.data_type_aliases.data_type_aliase"));
	}
}
