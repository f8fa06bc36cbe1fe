/*
 * Adds one or more ranges under a ranges container node. doRun finds the RangesNode and opens
 * LevelRangeDialog in RANGE mode for the container's policy. On OK it adds a RangeNode for every
 * range the dialog returns.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.LevelRangeDialog;
import com.norrolix.manager.model.Range;
import com.norrolix.manager.model.Ranges;
import com.norrolix.manager.view.navigator.tree.node.RangeNode;
import com.norrolix.manager.view.navigator.tree.node.RangesNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.dialogs.IDialogConstants;

import java.util.List;

public class RangeCreateAction extends TreeNodeAction {

    public RangeCreateAction(ITreeNode treeNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.range_create_action.new_range"), treeNode);
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
    }

    @Override
    protected void doRun() {
        // This moves up only one level, so the action suits the container or a direct child. For
        // any deeper node, the Ranges cast on the next line throws ClassCastException.
        if (!(treeNode instanceof RangesNode)) {
            treeNode = treeNode.getParent();
        }
        Ranges ranges = (Ranges) treeNode.getNodeObject();
        LevelRangeDialog dialog = new LevelRangeDialog(ranges.getPolicy(), LevelRangeDialog.RANGE);
        if (dialog.open() == IDialogConstants.OK_ID) {
            List<Range> rangeList = dialog.getRangeList();
            for (Range range : rangeList) {
                ((RangesNode) treeNode).getOwnerTreeViewer().addNode(new RangeNode(treeNode, range));
            }
            // A full refresh of the container follows only when two or more ranges were added. A
            // single range relies on addNode alone.
            if (rangeList.size() > 1) {
                ((RangesNode) treeNode).refresh();
            }
        }
    }

}
