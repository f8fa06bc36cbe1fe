/*
 * Returns the export models of objects owned by the given owner, filtered by a SearchObjectOption.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.ExportUserObjectModel;
import com.norrolix.manager.model.SearchObjectOption;

import java.util.List;

public interface IExportUserObjectDao
{
    List<ExportUserObjectModel> getObjects(final String owner, final SearchObjectOption opt);
}
