/*
 * A leaf node that holds one SecurityReport. Opening its properties and choosing the report menu
 * entry both run the same ViewSecurityReportAction, which is created once per node.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.model.SecurityReport;
import com.norrolix.manager.view.navigator.tree.action.ViewSecurityReportAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class SecurityReportNode extends NavigatorTreeNode {

	private ViewSecurityReportAction reportAction = new ViewSecurityReportAction(this);

	public SecurityReportNode(ITreeNode parent, SecurityReport securityReport) {
		super(parent, securityReport);
	}

	/**
	 * security report node is a leaf node
	 */
	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getCollapseImage() {
		return Images.SECURITYREPORT;
	}
	
	@Override
	public String getExpandImage() {
		// The node uses the same icon whether it is expanded or collapsed.
		return getCollapseImage();
	}

	@Override
	public void property() {
		// Opening properties shows the report through the view action instead of a property
		// dialog.
		reportAction.run();
	}

	@Override
	public IAction[] getSingleActions() {
		return new IAction[] { this.reportAction, this.separatorAction, this.refreshAction };
	}
}
