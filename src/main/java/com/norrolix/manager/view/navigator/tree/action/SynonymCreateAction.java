/*
 * Creates a synonym from any node under a synonyms folder. It climbs to the nearest SynonymsNode
 * or PublicSynonymsNode and prepares a Synonym for that folder. On OK, it adds a SynonymNode for
 * the dialog's synonym under the folder.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.dialog.SynonymDialog;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Synonym;
import com.norrolix.manager.model.Synonyms;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.PublicSynonymsNode;
import com.norrolix.manager.view.navigator.tree.node.SynonymNode;
import com.norrolix.manager.view.navigator.tree.node.SynonymsNode;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;

public class SynonymCreateAction extends TreeNodeAction implements DiagramIncompatibleAction {

	public SynonymCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.synonym_create_action.new_synonym"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	public void doRun() {
		// The loop reassigns the action's treeNode field, so the folder it stops on becomes the
		// parent of the new node and stays the action's node afterwards.
		while (!(treeNode instanceof SynonymsNode || treeNode instanceof PublicSynonymsNode)) {
			treeNode = treeNode.getParent();
		}

		Schema schema = null;
		// A schema folder gives the synonym its schema, while the public folder leaves the schema
		// null.
		if (treeNode instanceof SynonymsNode) {
			schema = ((Synonyms) treeNode.getNodeObject()).getSchema();
		}
		Synonym synonym = new Synonym();
		synonym.setSchema(schema);
		// A null schema is what marks the synonym public: from the public folder, the schema stays
		// null and public becomes true.
		synonym.setPublic(schema == null);

		SynonymDialog dialog = new SynonymDialog(synonym, 1);

		if (dialog.open() == Window.OK) {
			Synonym newSynonym = dialog.getSynonym();
			SynonymNode synonymNode = new SynonymNode(treeNode, newSynonym);
			((NavigatorTreeNode) treeNode).getOwnerTreeViewer().addNode(synonymNode);
		}
	}

}
