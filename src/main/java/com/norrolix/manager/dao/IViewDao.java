/*
 * Contract for views: listing them by schema or filter, counting them, reading names, columns and
 * DDL, checking existence, and creating, modifying, compiling and dropping them. Each change is
 * paired with a build method that returns its statement text.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.View;

import java.util.List;

public interface IViewDao {

	public List<View> getViews(Schema schema, int param, String schemaName, boolean isSystemSchema, boolean isSystemObject);

	/**
	 * Owner and name each take a value with not-equal and like flags. isLower and the paging
	 * window appear only here, because getViewsCount takes the filters and param alone.
	 */
	public List<View> getViews(String object_owner,
            boolean isNotEqOwner,
            boolean isLikeOwner,
            String object_name,
            boolean isNotEqName,
            boolean isLikeName, 
			int param,
			boolean isLower,
			long start, long limit, OrderByObject orderByObj);
	
	public int getViewsCount(String object_owner,
            boolean isNotEqOwner,
            boolean isLikeOwner,
            String object_name,
            boolean isNotEqName,
            boolean isLikeName, int param);
	
	public List<String> getViewNames(String owner, int param);
	
	public void dropView(View view,boolean isCascade);

	public void createView(View view);

	public void modifyView(View oldView, View newView);

	public List<String> buildViewCreateDDL(View newView);

	public List<String> buildViewModifyDDL(View oldView, View newView);

	public boolean checkViewExist(View view);
	
	public String getViewDDL(View view);
	
	public List<Column> getViewColumns(View view, boolean isResetId);
	
	public List<String> getColumnNames(String objOwnerName, String objName);
	
	public void compileView(View view);
	
	/**
	 * Name comes before schema, as in the string overload of compileType.
	 */
	public void compileView(String name, String schema);

	public String buildCompileViewDDL(View view);

	public String buildCompileViewDDL(String name, String schema);

	String getViewCommentDDL(View view);
	
	public String buildDropDDL(View view,boolean isCascade);

}
