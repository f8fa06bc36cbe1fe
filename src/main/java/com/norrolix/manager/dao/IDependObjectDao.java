/*
 * Looks up DependObject lists related to a named object by dependency, in both directions.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.DependObject;

import java.util.List;

public interface IDependObjectDao
{
    List<DependObject> getDependToObjectList(String objectname);
    List<DependObject> getDependOnObjectList(String objectname);
}
