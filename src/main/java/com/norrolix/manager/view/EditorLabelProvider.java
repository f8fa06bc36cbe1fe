package com.norrolix.manager.view;

import com.norrolix.common.gui.navigator.ResourceLabelProvider;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.view.EditorNode;

import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.IEditorPart;

public class EditorLabelProvider extends ResourceLabelProvider {
	
	/**
     * Returns the font to use when rendering the given element in the tree.
     *
     * @param element the tree element
     * @return the font for the element
     */
	@Override
    public Font getFont(Object element){
		IEditorPart activeEditor = WorkbenchManager.getActiveEditor();
		// The editor is not restored here, so a reference whose editor was never created gives
		// null and falls to the non-SQL branch.
		IEditorPart curEditor = ((EditorNode)element).editorRef.getEditor(false);
		if (curEditor instanceof SqlEditor) {
			boolean executing = ((SqlEditor)curEditor).isExecuting();
		    return curEditor == activeEditor ?
		            (executing ? FONT_BOLD_ITALIC : FONT_BOLD) : 
		            (executing ? FONT_ITALIC : FONT_NORMAL);
		} else {
			return curEditor == activeEditor ? FONT_BOLD : FONT_NORMAL;
		}
    }
}
