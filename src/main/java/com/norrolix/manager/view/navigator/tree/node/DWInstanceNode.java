/*
 * Leaf tree node for one data watch instance. Its label is the instance name, its status and the
 * values of getFlsn, getClsn and getSlsn, followed by a localized mode description. The system
 * mode and, for standby instances, the archive type pick both that description and the icon. The
 * menu offers drop, refresh and properties, with drop disabled for a primary instance.
 */
package com.norrolix.manager.view.navigator.tree.node;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dialog.DWInstancePropertyDialog;
import com.norrolix.manager.model.DWInstance;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IAction;

public class DWInstanceNode extends NavigatorTreeNode {
	public DWInstanceNode(final ITreeNode parent, final DWInstance nodeObject) {
		super(parent, nodeObject);
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	protected void doLoadChildren() {
		// Only defers to the superclass; hasChildren returns false, so this node is a leaf.
		super.doLoadChildren();
	}

	@Override
	public String getText() {
		final DWInstance inst = (DWInstance) nodeObject;
		// Example: name A, status OPEN, values 10, 20 and 30, and mode NORMAL give
		// "A(OPEN,10,20,30)-" followed by the normal message.
		final StringBuilder sql = new StringBuilder();
		sql.append(inst.getName());
		sql.append("("); //$NON-NLS-1$
		sql.append(inst.getStatus());
		sql.append(","); //$NON-NLS-1$
		sql.append(inst.getFlsn());
		sql.append(","); //$NON-NLS-1$
		sql.append(inst.getClsn());
		sql.append(","); //$NON-NLS-1$
		sql.append(inst.getSlsn());
		sql.append(")-"); //$NON-NLS-1$
		final String mode = inst.getSysMode();
		// Mode matching ignores case here. A standby instance whose archive type matches none of
		// the three known values gets nothing after the hyphen, while any other mode gets the
		// "other" message.
		if (StringUtil.equalsIgnoreCase("NORMAL", mode)) //$NON-NLS-1$
			sql.append(Messages.getMessage("manager.view.navigator.tree.node.d_w_instance_node.normal"));
		else if (StringUtil.equalsIgnoreCase("PRIMARY", mode)) //$NON-NLS-1$
			sql.append(Messages.getMessage("manager.view.navigator.tree.node.d_w_instance_node.primary"));
		else if (StringUtil.equalsIgnoreCase("STANDBY", mode)) {
			final String archType = inst.getArchType();
			if (StringUtil.equalsIgnoreCase("REALTIME", archType)) //$NON-NLS-1$
				sql.append(Messages.getMessage("manager.view.navigator.tree.node.d_w_instance_node.standby"));
			else if (StringUtil.equalsIgnoreCase("SYNC", archType)) //$NON-NLS-1$
				sql.append(Messages.getMessage("manager.view.navigator.tree.node.d_w_instance_node.sync_backup"));
			else if (StringUtil.equalsIgnoreCase("ASYNC", archType)) //$NON-NLS-1$
				sql.append(Messages.getMessage("manager.view.navigator.tree.node.d_w_instance_node.async_backup"));
		} else
			sql.append(Messages.getMessage("manager.view.navigator.tree.node.d_w_instance_node.other"));

		return sql.toString();
	}

	@Override
	public String getCollapseImage() {
		final DWInstance inst = (DWInstance) nodeObject;
		final String sysMode = inst.getSysMode();
		// The mode is compared with exact case here, while the archive type ignores case; anything
		// unmatched falls through to the generic instance icon.
		if (StringUtil.equals(sysMode, "PRIMARY")) //$NON-NLS-1$
			return Images.DATA_WATCH_INSTANCE_PRIMARY;
		else if (StringUtil.equals(sysMode, "STANDBY")) { //$NON-NLS-1$
			final String archType = inst.getArchType();
			if (StringUtil.equalsIgnoreCase(archType, "REALTIME")) //$NON-NLS-1$
				return Images.DATA_WATCH_INSTANCE_REALTIME;
			else if (StringUtil.equalsIgnoreCase(archType, "SYNC")) //$NON-NLS-1$
				return Images.DATA_WATCH_INSTANCE_SYNC;
			else if (StringUtil.equalsIgnoreCase(archType, "ASYNC")) //$NON-NLS-1$
				return Images.DATA_WATCH_INSTANCE_ASYNC;
		}
		return Images.DATA_WATCH_INSTANCE;
	}

	@Override
	public String getExpandImage() {
		return getCollapseImage();
	}

	@Override
	public void property() {
		new DWInstancePropertyDialog((DWInstance) nodeObject).open();
	}

	@Override
	public IAction[] getSingleActions() {
		final DWInstance inst = (DWInstance) nodeObject;
		// This only ever disables drop; nothing in this method enables it again.
		if (StringUtil.equalsIgnoreCase("PRIMARY", inst.getSysMode())) //$NON-NLS-1$
			dropAction.setEnabled(false);
		return new IAction[] { dropAction, separatorAction, refreshAction, propertyAction };
	}
}
