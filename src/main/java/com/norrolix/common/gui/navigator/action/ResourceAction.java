package com.norrolix.common.gui.navigator.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * An action of a resource navigator; it works on the navigator's selection through its
 * {@link #actionProvider}, which sets itself when the action is registered. It is enabled while
 * something is selected.
 */
public class ResourceAction extends Action implements ISelectionChangedListener {

	/** the provider the action is registered with */
	public ResourceActionProvider actionProvider;

	public ResourceAction() {
		super();
	}

	public ResourceAction(String text) {
		super(text);
	}

	/**
	 * Null without a provider or when the selection is not structured. The getters below turn this
	 * into null or an empty array.
	 */
	private IStructuredSelection getStructuredSelection() {
		ISelection selection = actionProvider == null ? null : actionProvider.getSelection();
		return selection instanceof IStructuredSelection ? (IStructuredSelection) selection : null;
	}

	/** the first selected element, or null */
	public Object getSelectionElement() {
		IStructuredSelection selection = getStructuredSelection();
		return selection == null ? null : selection.getFirstElement();
	}

	/** the selected elements */
	public Object[] getSelectionElements() {
		IStructuredSelection selection = getStructuredSelection();
		return selection == null ? new Object[0] : selection.toArray();
	}

	public Shell getShell() {
		// Needs a registered provider whose viewer exists.
		return actionProvider.getResourceViewer().getControl().getShell();
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Enabled only while something is selected.
		setEnabled(!event.getSelection().isEmpty());
	}
}
