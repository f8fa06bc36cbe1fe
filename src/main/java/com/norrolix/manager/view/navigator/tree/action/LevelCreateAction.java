/*
 * Creates levels for the policy of the enclosing Levels object. LevelRangeDialog, opened in its
 * LEVEL mode, returns a list of Level objects, and each is added as a LevelNode under the
 * LevelsNode. The LevelsNode is refreshed as a whole only when more than one level was added.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.LevelRangeDialog;
import com.norrolix.manager.model.Level;
import com.norrolix.manager.model.Levels;
import com.norrolix.manager.view.navigator.tree.node.LevelNode;
import com.norrolix.manager.view.navigator.tree.node.LevelsNode;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.jface.window.Window;

public class LevelCreateAction extends TreeNodeAction {

	public LevelCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.level_create_action.new_level"), treeNode);

		this.setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	protected void doRun() {
		// Walks up to the nearest LevelsNode, which must lie on the path because the loop has no
		// other exit.
		while (true) {
			if (treeNode instanceof LevelsNode) {
				break;
			}

			treeNode = treeNode.getParent();
		}

		Levels levels = (Levels) treeNode.getNodeObject();
		LevelRangeDialog dialog = new LevelRangeDialog(levels.getPolicy(), LevelRangeDialog.LEVEL);
		if (dialog.open() == Window.OK) {
			List<Level> levelList = dialog.getLevelList();

			for (Level level : levelList) {
				((LevelsNode) treeNode).getOwnerTreeViewer().addNode(new LevelNode(treeNode, level));
			}

			// For example, one level is added by addNode alone, while three also trigger a
			// refresh; an empty list adds nothing and skips it.
			if (levelList.size() > 1) {
				((LevelsNode) treeNode).refresh();
			}
		}
	}
}
