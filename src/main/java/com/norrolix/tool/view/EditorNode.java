/*
 * Wraps one editor reference and labels it with the editor's title. Equality and hash use the
 * reference's identity, so two nodes built for the same editor count as equal.
 */
package com.norrolix.tool.view;

import org.eclipse.ui.IEditorReference;

/**
 * An open editor, as an element of the editor navigator.
 */
public class EditorNode {

	public final IEditorReference editorRef;

	public EditorNode(IEditorReference editorRef) {
		this.editorRef = editorRef;
	}

	public String getText() {
		return editorRef.getTitle();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof EditorNode && ((EditorNode) obj).editorRef == editorRef;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(editorRef);
	}

	@Override
	public String toString() {
		return getText();
	}

}
