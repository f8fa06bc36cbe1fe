/*
 * Puts the two debug destinations under one Debug menu and sets their enabled states from the
 * active editor when the menu is built. The new-editor entry is always enabled. The current-editor
 * entry is enabled only when the active editor's site id is the debug editor id and, if that
 * editor is a DebugEditor, its debug form is not yet initialised.
 */
package com.norrolix.manager.view.navigator.tree.action;

import com.norrolix.common.gui.action.MenuAction;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.manager.editor.debug.DebugEditor;
import com.norrolix.manager.editor.debug.DebugForm;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.ui.IEditorPart;

public class DebugMenuAction extends MenuAction
{
	
	private DebugAction debugToNewEditorAction;
	
	private DebugAction debugToCurrentEditorAction;
	
	public DebugMenuAction(ITreeNode treeNode)
	{
		super(Messages.getMessage("manager.view.navigator.tree.action.debug_action.debug"));
		debugToNewEditorAction = new DebugAction(treeNode, DebugAction.TO_TYPE_NEW_EDITOR);
		debugToCurrentEditorAction = new DebugAction(treeNode, DebugAction.TO_TYPE_CURRENT_EDITOR);
		addAction(debugToNewEditorAction);
		addAction(debugToCurrentEditorAction);
		checkDebugActions();
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.DEBUG));
	}

	public void checkDebugActions()
	{
		IEditorPart editorPart = WorkbenchManager.getActiveEditor();
		
		// For example, no active editor gives false, so only the new-editor entry stays enabled; a
		// debug editor whose form reports inited also ends with the current-editor entry disabled.
		boolean hasDebugEditor = editorPart != null && 
				editorPart.getEditorSite().getId().equals("com.norrolix.manager.editor.debug.DebugEditor");
		
		debugToNewEditorAction.setEnabled(true);
		
		if (hasDebugEditor)
		{
			debugToCurrentEditorAction.setEnabled(true);
			if (editorPart instanceof DebugEditor)
			{
				DebugEditor debugEditor = (DebugEditor) editorPart;
				DebugForm debugForm = debugEditor.getDebugForm();
				if (debugForm.isInited())
				{
					debugToCurrentEditorAction.setEnabled(false);
				}
			}
		}
		else
		{
			debugToCurrentEditorAction.setEnabled(false);
		}
	}
}
