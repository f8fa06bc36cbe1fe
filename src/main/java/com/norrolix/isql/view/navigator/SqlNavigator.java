/*
 * Gives the script navigator view one root node backed by the script manager folder named in
 * preferences, plus a tree viewer that draws file icons. refreshRootNode re-reads that path and
 * asks the root to refresh.
 */
package com.norrolix.isql.view.navigator;

import com.norrolix.common.gui.navigator.ResourceNavigator;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.view.navigator.node.SQLRootNode;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonViewer;

public class SqlNavigator extends ResourceNavigator {
	public static final String ID ="com.norrolix.isql.view.navigator.SqlNavigator";
	/**
	 * Static, so every instance of this view shares one root, built when the class loads.
	 */
	private static final SQLRootNode rootNode = new SQLRootNode(null, getRootNodeObject());

	protected ITreeNode getRoot() {
		return rootNode;
	}


	protected CommonViewer createCommonViewerObject(Composite aParent) {
		SqlTreeViewer sqlTv = new SqlTreeViewer(getViewSite().getId(), aParent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		return sqlTv;
	}

	/**
	 * Creates the folder if it is missing, so the root always wraps an existing directory unless
	 * mkdirs fails.
	 */
	private static File getRootNodeObject(){
		File file = new File(IsqlPreference.getScriptManagerPath());
		if(!file.exists()){
			file.mkdirs();
		}
		return file;
	}

	public void refreshRootNode(){
		if(null == rootNode){
			return;
		}
		try{
			// Re-reading the preference lets a changed path move the root to a new folder before
			// the refresh.
			rootNode.setNodeObject(getRootNodeObject());
			rootNode.refresh();
		} catch(Throwable e) {
			//nothing to do
		}
	}
}
