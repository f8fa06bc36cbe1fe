/*
 * Mirrors the active terminal editor's title into the status line whenever the workbench switches
 * editors. It uses the same console icon that TerminalEditor.setTitleAndStatus shows.
 */
package com.norrolix.manager.editor.terminal;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorActionBarContributor;

public class TerminalEditorActionContributor extends EditorActionBarContributor {
	private IEditorPart targetEditor;
	
	@Override
	public void setActiveEditor(IEditorPart part) {
		targetEditor =part;
		contributeToStatusLine(getActionBars().getStatusLineManager());
	}

	public void contributeToStatusLine(IStatusLineManager statusLineManager) {
		// The cast requires that this contributor is bound only to TerminalEditor. A null part
		// leaves the status line unchanged.
		TerminalEditor editor = (TerminalEditor) targetEditor;
		if(editor!=null) {
			String title = editor.getMyTitle();
			statusLineManager.setErrorMessage(null);
			statusLineManager.setMessage(ImageFactory.getImage(Images.CONSOLE_VIEW), title);	
		}
		
	}
}
