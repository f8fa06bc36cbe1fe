/*
 * Serves as a "more" entry that pages a ready list of model objects into its parent node. Each
 * property call builds nodes of the given class by reflection, adds up to pageSize of them that
 * pass the parent's filter, and then re-appends itself at the end if models remain. From the
 * second call on, it first detaches itself, and afterwards refreshes the parent and selects the
 * first new node. The idx, pageNum and modelList fields carry the paging state between calls.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.manager.model.More;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.resource.image.Images;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class MoreNode extends NavigatorTreeNode {
	private int pageSize = ManagerPreference.getNavigatorLoadBatchSize();
	private int pageNum = 1;
	private int idx = 0;
	private List<? extends Object> modelList;
	private Class<?> nodeClass;

	public MoreNode(ITreeNode parent, Class<?> nodeClass, List<? extends Object> modelList) {
		super(parent, new More());
		this.nodeClass = nodeClass;
		this.modelList = modelList;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getCollapseImage() {
		return Images.MORE;
	}

	@Override
	public String getExpandImage() {
		return getCollapseImage();
	}

	private void removeSelf() {
		Shell mainShell = getOwnerTreeViewer().getTree().getShell();
		// If the window is already gone, the node stays attached and the page is still appended.
		if (mainShell == null || mainShell.isDisposed()) {
			return;
		}
		ITreeNode parentNode = getParent();
		if (parentNode != null) {
			parentNode.removeChild(this);
			getOwnerTreeViewer().remove(parentNode, new Object[] { this });
		}
	}

	@Override
	public void property() {
		// On the first call, from the folder's paged load, this node is not yet a child, so it is
		// not removed.
		if (pageNum > 1) {
			removeSelf();
		}

		ITreeNode firstNode = null;
		NavigatorTreeNode parentNode = (NavigatorTreeNode) getParent();
		int count = 0;
		// Resumes at the larger of idx and the page start. Example with pageSize 50: page 2 starts
		// at 50, but if filtering skipped 13 models on page 1, idx is already 63 and loading
		// continues from 63.
		idx = idx > pageSize * (pageNum - 1) ? idx : pageSize * (pageNum - 1);
		while (idx < modelList.size()) {
			// The constructor is looked up with ITreeNode and the model's runtime class as
			// parameter types, so nodeClass needs a constructor of that shape.
			ITreeNode treeNode = (ITreeNode) ReflectUtil.newInstance(nodeClass,
					new Class[] { ITreeNode.class, modelList.get(idx).getClass() },
					new Object[] { parentNode, modelList.get(idx) });
			if (parentNode instanceof FilterableTreeNode) {
				// Filtered-out nodes advance idx but not count, so a page may scan more than
				// pageSize models.
				if (!((FilterableTreeNode) parentNode).shouldfilter(treeNode)) {
					((FilterableTreeNode) parentNode).addChild(treeNode, false);
					count++;
				}
			} else {
				parentNode.addChild(treeNode);
				count++;
			}

			idx++;
			// firstNode is the first node actually added on this page, which may not be the first
			// one built.
			if (count == 1 && firstNode == null) {
				firstNode = treeNode;
			}
			if (count == pageSize) {
				break;
			}
		}

		// The node re-appends itself only while models remain, so after the last page, or for an
		// empty list, no "more" entry stays.
		if (idx < modelList.size()) {
			if (parentNode instanceof FilterableTreeNode) {
				((FilterableTreeNode) parentNode).addChild(this, false);
			} else {
				parentNode.addChild(this);
			}
		}

		// Only later pages refresh and move the selection.
		if (pageNum > 1 && getRoot() != null && getRoot().getTree() != null) {
			getOwnerTreeViewer().refresh(parentNode);
			if (firstNode != null) {
				getOwnerTreeViewer().setSelectionNode(firstNode);
			}
		}
		pageNum++;
	}

	@Override
	public String getText() {
		return Messages.getMessage("manager.model.more");
	}
}
