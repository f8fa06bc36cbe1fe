/*
 * Shows one huge tablespace, labelled with its raft name or its ep name. It always has two fixed
 * children, a paths node and a tables node, each wrapping a model that points back to this
 * tablespace. When the session is mounted, it reports no children and disables create, modify and
 * drop in its menu. The property action opens HugeTableSpacePropertyDialog on the tablespace.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.HugeTableSpacePropertyDialog;
import com.norrolix.manager.model.HugeTableSpace;
import com.norrolix.manager.model.HugeTableSpacePaths;
import com.norrolix.manager.model.HugeTableSpaceTables;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.view.navigator.tree.action.HugeTableSpaceCreateAction;
import com.norrolix.manager.view.navigator.tree.action.HugeTableSpaceModifyAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class HugeTableSpaceNode extends NavigatorTreeNode {

	public HugeTableSpaceNode(ITreeNode parent, HugeTableSpace nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public String getText() {
		// For example, raft name "r1" gives "base(r1)". With no raft name and ep name "e1" it
		// gives "base(e1)". With neither, or a null nodeObject, the base text is returned alone.
		String name = null;
		if (nodeObject != null) {
			// The getters used here are read through a TableSpace cast, so nodeObject must be a
			// TableSpace.
			if (StringUtil.isNotEmpty(((TableSpace) nodeObject).getRaftName())) {
				name = ((TableSpace) nodeObject).getRaftName();
			} else {
				name = ((TableSpace) nodeObject).getEpName();
			}
		}
		return StringUtil.isEmpty(name) ? super.getText() : super.getText() + "(" + name + ")";
	}

	public boolean hasChildren() {
		// A mounted session hides the children regardless of what the superclass would report.
		if (getSession().isMount()) {
			return false;
		}
		return super.hasChildren();
	}

	@Override
	protected void doLoadChildren() {
		// No DAO call here. Each of the two child nodes fetches its own list from ITableSpaceDao
		// when it loads.
		HugeTableSpace hugeTs = (HugeTableSpace) nodeObject;
		HugeTableSpacePaths hugeTsPaths = new HugeTableSpacePaths();
		hugeTsPaths.setHugeTs(hugeTs);
		addChild(new HugeTableSpacePathsNode(this, hugeTsPaths));

		HugeTableSpaceTables hugeTsTables = new HugeTableSpaceTables();
		hugeTsTables.setHugeTs(hugeTs);
		addChild(new HugeTableSpaceTablesNode(this, hugeTsTables));
	}

	@Override
	public String getCollapseImage() {
		return Images.TABLE_SPACE;
	}

	@Override
	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public void property() {
		new HugeTableSpacePropertyDialog((HugeTableSpace) nodeObject).open();
	}

	@Override
	public IAction[] getSingleActions() {
		// Create and modify are built fresh on each call, so disabling them affects only this
		// menu. dropAction is the inherited instance, so disabling it changes shared state.
		HugeTableSpaceCreateAction createAction = new HugeTableSpaceCreateAction(this);
		HugeTableSpaceModifyAction modifyAction = new HugeTableSpaceModifyAction(this);
		if (getSession().isMount()) {
			createAction.setEnabled(false);
			modifyAction.setEnabled(false);
			dropAction.setEnabled(false);
		}
		return new IAction[] { createAction, modifyAction, separatorAction, dropAction, separatorAction, refreshAction, propertyAction };
	}
}
