/*
 * Tree viewer for the script navigator that attaches a help context to its control. It shows file
 * nodes with the icon ImageFactory picks for their File and leaves every other node to the
 * inherited image.
 */
package com.norrolix.isql.view.navigator;

import com.norrolix.common.gui.navigator.ResourceViewer;
import com.norrolix.common.gui.navigator.node.FileNode;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class SqlTreeViewer extends  ResourceViewer {
	
	public SqlTreeViewer(String viewerId, Composite parent, int style){
		super(viewerId, parent, style);
		WorkbenchManager.setHelp(getControl(), "com.norrolix.manager.ScriptManager");
	}

	@Override
	public Image getNodeImage(ITreeNode treeNode, boolean expand){
		// The cast relies on file nodes holding a File as their node object.
		if(treeNode instanceof FileNode) {
			return ImageFactory.getFileImage((File)treeNode.getNodeObject());
		} else {
			return super.getNodeImage(treeNode, expand);
		}
	}

}
