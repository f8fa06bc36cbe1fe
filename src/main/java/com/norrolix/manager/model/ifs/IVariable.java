/*
 * Declares a serializable name and value pair, with both parts held as strings.
 */
package com.norrolix.manager.model.ifs;

import java.io.Serializable;

public interface IVariable extends Serializable{

	public String getValue();
	public void setValue(String varValue);
	
	public String getName();
	public void setName(String varName);
	
}
