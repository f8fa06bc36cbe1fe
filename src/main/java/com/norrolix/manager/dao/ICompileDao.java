/*
 * Declares a single call returning the compile object list, with no filter.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.CompileObject;

import java.util.List;

public interface ICompileDao {
	public List<CompileObject> getCompileObjectList();
}
