/*
 * Creates an AuditSqlSequence through AuditSqlSequenceDialog and, once the dialog ends with OK,
 * adds an AuditSqlSequenceNode for it under the nearest AuditSqlSequencesNode.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.AuditSqlSequenceDialog;
import com.norrolix.manager.model.AuditSqlSequence;
import com.norrolix.manager.view.navigator.tree.node.AuditSqlSequenceNode;
import com.norrolix.manager.view.navigator.tree.node.AuditSqlSequencesNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

/**
 * 创建审计SQL序列动作
 */
public class AuditSqlSequenceCreateAction extends TreeNodeAction {

    public AuditSqlSequenceCreateAction(ITreeNode treeNode) {
        super(Messages.getMessage("manager.view.navigator.tree.action.audit_sql_sequnce_create_action"), treeNode);
        setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
    }

    @Override
    protected void doRun() throws Exception {
        // Reassigns the action's treeNode field while climbing; the selected node must be an
        // AuditSqlSequencesNode or lie below one.
        while (!(treeNode instanceof AuditSqlSequencesNode)) {
            treeNode = treeNode.getParent();
        }
        AuditSqlSequence sqlSeq = new AuditSqlSequence();
        AuditSqlSequenceDialog dialog = new AuditSqlSequenceDialog(sqlSeq);

        final int ret = dialog.open();
        // The node wraps the sqlSeq object filled in by the dialog; on cancel nothing is added.
        if (ret == Window.OK) {
            // 乐观假设
            AuditSqlSequenceNode node = new AuditSqlSequenceNode(treeNode, sqlSeq);
            ((AuditSqlSequencesNode) treeNode).getOwnerTreeViewer().addNode(node);
        }
    }

}
