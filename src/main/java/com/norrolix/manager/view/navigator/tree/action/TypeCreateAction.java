/*
 * Creates a new database type in the schema of the nearest types folder in the navigator tree. The
 * run climbs from the clicked node to that folder and builds an empty Type bound to the folder's
 * schema. Globals.ENABLE_PROGRAM_EDITOR then picks one of two paths. One opens the type editor
 * with a session derived from the node's session, and the tree is not touched. The other shows a
 * modal TypeDialog and adds a tree node when it closes with OK.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.manager.dialog.TypeDialog;
import com.norrolix.manager.editor.database_object.type.TypeEditorInput;
import com.norrolix.manager.erd.action.context_menu.DiagramIncompatibleAction;
import com.norrolix.manager.model.Type;
import com.norrolix.manager.model.Types;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.manager.view.navigator.tree.node.TypeNode;
import com.norrolix.manager.view.navigator.tree.node.TypesNode;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.window.Window;
import org.eclipse.ui.PartInitException;

public class TypeCreateAction extends TreeNodeAction implements DiagramIncompatibleAction {
	public TypeCreateAction(ITreeNode treeNode) {
		super(Messages.getMessage("manager.view.navigator.tree.action.type_create_action.new_type"), treeNode);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEW));
	}

	@Override
	protected void doRun() throws Exception {
		// Climbs ancestors until a TypesNode is reached, so the action works from the folder or
		// from a node inside it. Because treeNode itself is reassigned, every later step uses the
		// folder.
		while (!(treeNode instanceof TypesNode)) {
			treeNode = treeNode.getParent();
		}
		Type type = new Type();
		type.setSchema(((Types) treeNode.getNodeObject()).getSchema());
		if (Globals.ENABLE_PROGRAM_EDITOR) {
			NavigatorTreeNode navigatorTreeNode = (NavigatorTreeNode) treeNode;
			// The multi-session preference is passed to getNewSession. The same flag decides below
			// whether this session is closed when the editor cannot be opened.
			Session session = Session.getNewSession(navigatorTreeNode.getSession(), IsqlPreference.isMultiSession());
			try {
				// 1 = create mode
				final TypeEditorInput input = new TypeEditorInput(navigatorTreeNode, session, type, null, 1);
				WorkbenchManager.openEditor(input, "com.norrolix.manager.editor.database_object.type.TypeEditor", true);
			} catch (PartInitException e) {
				if (IsqlPreference.isMultiSession()) {
					MiscUtil.close(session);
				}
				// Only a PartInitException from opening the editor is reported here. Any other
				// exception leaves doRun.
				ExceptionDialog.showException(getShell(),
						Messages.getMessage("manager.view.navigator.tree.action.type_create_action.failed_to_open_editor"),
						e);
			}
		} else {
			TypeDialog dialog = new TypeDialog(type, 1);
			// Only a dialog confirmed with OK adds a node, and the new TypeNode is parented to the
			// types folder found above.
			if (dialog.open() == Window.OK) {
				TypeNode newTreeNode = new TypeNode(treeNode, type);
				((TypesNode) treeNode).getOwnerTreeViewer().addNode(newTreeNode);
			}
		}
	}
}
