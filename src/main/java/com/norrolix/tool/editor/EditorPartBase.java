package com.norrolix.tool.editor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.tool.part.ActionRegistry;

/**
 * Base of the tool's editors: keeps the editor's actions in an ActionRegistry (created by
 * createActions() when the editor is initialised, before its controls) for its
 * ActionBarContributor, and gives the focus to getControl().
 */
public abstract class EditorPartBase extends EditorPart {

	private final ActionRegistry actionRegistry = new ActionRegistry();

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Site and input are set before createActions so the actions can use them; the editor's
		// controls do not exist yet.
		setSite(site);
		setInput(input);
		createActions();
	}

	/** Creates the editor's actions and registers them in getActionRegistry(). */
	protected void createActions() {
	}

	public ActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	/** The control that takes the focus. */
	protected abstract Control getControl();

	/** The session of the editor: the input's, when it provides one, else the current one. */
	public Session getSession() {
		IEditorInput input = getEditorInput();
		if (input instanceof ISessionProvider) {
			return ((ISessionProvider) input).getSession();
		}
		// Without a session from the input, this follows whatever session is current at the time
		// of the call.
		return SessionContext.currentSession();
	}

	/** Tells the workbench that the dirty state changed. */
	public void setDirtySymbol(boolean dirty) {
		// The event fires whatever the argument is; listeners then ask isDirty.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	@Override
	public void setFocus() {
		Control control = getControl();
		// setFocus may be called before the controls exist or after they are disposed.
		if (control != null && !control.isDisposed()) {
			control.setFocus();
		}
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	/** Nothing to save unless a subclass keeps changes; the monitor is marked done. */
	@Override
	public void doSave(IProgressMonitor monitor) {
		if (monitor != null) {
			monitor.done();
		}
	}

	@Override
	public void doSaveAs() {
		doSave(null);
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// The ActionBarContributor gets the registry through getAdapter.
		if (adapter == ActionRegistry.class) {
			return adapter.cast(actionRegistry);
		}
		return super.getAdapter(adapter);
	}

	@Override
	public void dispose() {
		// The registry is disposed before the part itself.
		actionRegistry.dispose();
		super.dispose();
	}

}
