/*
 * Shows one range as a leaf node that uses the RANGE image whether collapsed or expanded and opens
 * RangePropertyDialog for its properties. Its menu is the same for every user: create, rename,
 * drop, refresh and properties.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.RangePropertyDialog;
import com.norrolix.manager.model.Range;
import com.norrolix.manager.view.navigator.tree.action.RangeCreateAction;
import com.norrolix.manager.view.navigator.tree.action.RenameAction;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

/**
 * 分区节点
 */
public class RangeNode extends NavigatorTreeNode {

    public RangeNode(ITreeNode parent, Range range) {
        super(parent, range);
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public String getCollapseImage() {
        return Images.RANGE;
    }

    @Override
    public String getExpandImage() {
        // Reuses the collapsed image, so changing getCollapseImage also changes the expanded look.
        return getCollapseImage();
    }

    @Override
    public void property() {
        new RangePropertyDialog((Range) nodeObject).open();
    }

    @Override
    public IAction[] getSingleActions() {
        // RangeCreateAction is given this leaf, so a new range can be started from an existing
        // range as well as from the RangesNode folder.
        return new IAction[]{
                new RangeCreateAction(this),
                separatorAction,
                new RenameAction(this),
                dropAction,
                separatorAction,
                refreshAction,
                propertyAction
        };
    }
}
