package com.norrolix.manager.view.navigator;

import org.eclipse.jface.internal.text.InformationControlReplacer;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * Replaces a navigator hover with its enriched, focusable form when the user moves into it. When
 * the enriched form closes while it has the focus, the focus goes back to the navigator tree.
 */
public class TreeViewInformationControlReplacer extends InformationControlReplacer {

	private final CommonViewer viewer;

	public TreeViewInformationControlReplacer(IInformationControlCreator creator, CommonViewer viewer) {
		super(creator);
		this.viewer = viewer;
	}

	@Override
	public void hideInformationControl() {
		// The focus must be read before the base class hides the control; once it is hidden, the
		// hover can no longer report focus and the tree would never get it back.
		boolean hadFocus = getCurrentInformationControl2() != null
				&& getCurrentInformationControl2().isFocusControl();
		super.hideInformationControl();
		Control tree = viewer.getControl();
		// The tree is refocused only when the hover held the focus, so a hover closed by moving
		// the mouse away does not steal focus from another part.
		if (hadFocus && tree != null && !tree.isDisposed()) {
			tree.setFocus();
		}
	}
}
