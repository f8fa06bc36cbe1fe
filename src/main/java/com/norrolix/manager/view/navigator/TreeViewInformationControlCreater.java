/*
 * Builds the tree hover popups: it passes each control this creator and the manager field,
 * minimizes it, and gives it a 200 by 80 minimum size.
 */
package com.norrolix.manager.view.navigator;

import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInputChangedListener;
import org.eclipse.swt.widgets.Shell;

public class TreeViewInformationControlCreater implements IInformationControlCreator {
	/**
	 * Must be set before controls are created, because every new control receives it for closing
	 * the popup after a link is clicked.
	 */
	public TreeViewHoverInformationControlManager manager;
	@Override
	public IInformationControl createInformationControl(Shell parent) {
		TreeViewInformationControl control = new TreeViewInformationControl(parent);

		control.setCreator(this);

		control.setManager(manager);

		control.setMinimized(true);
		control.setMinimumSize(200, 80);

		control.addInputChangeListener(new IInputChangedListener() {
			@Override
			public void inputChanged(Object newInput) {
			}
		});
		return control;
	}

}
