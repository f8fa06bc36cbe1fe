package com.norrolix.common.gui.navigator.action;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;

import com.norrolix.common.gui.navigator.ResourceViewer;

/**
 * The actions of a resource navigator. Subclasses create and register their actions in
 * {@link #buildActions()} and name the ids that are the view's global action handlers in
 * {@link #declareGlobalActionKeys()}; {@link #fillActionBars(IActionBars)} installs those handlers
 * and updates the actions' enablement from the selection.
 */
public abstract class ResourceActionProvider extends CommonActionProvider {

	/**
	 * Created during field setup with this provider, so registered resource actions are connected
	 * from the start.
	 */
	protected ActionRegistry actionRegistry = new ActionRegistry(this);

	/** ids of the registered actions that handle the view's global actions */
	protected List<String> globalActionKeys = new ArrayList<String>();

	private IViewSite viewSite;

	private boolean initialized;

	/** creates the actions and registers them in {@link #actionRegistry} */
	protected abstract void buildActions();

	/** adds the ids of global action handlers to {@link #globalActionKeys} */
	protected abstract void declareGlobalActionKeys();

	@Override
	public void init(ICommonActionExtensionSite site) {
		super.init(site);
		// The navigator's site wraps the part site. viewSite stays null unless that part is a
		// view.
		if (site.getViewSite() instanceof org.eclipse.ui.navigator.ICommonViewerWorkbenchSite) {
			org.eclipse.ui.IWorkbenchPartSite partSite = ((org.eclipse.ui.navigator.ICommonViewerWorkbenchSite) site
					.getViewSite()).getSite();
			if (partSite instanceof IViewSite) {
				viewSite = (IViewSite) partSite;
			}
		}
		initActions();
	}

	/** sets the provider up for a view outside the Common Navigator's extensions */
	public void init(IViewSite site) {
		this.viewSite = site;
		initActions();
	}

	/**
	 * Runs only once, so calling both init methods does not build the actions twice. Actions are
	 * built before the keys are declared.
	 */
	private void initActions() {
		if (initialized) {
			return;
		}
		initialized = true;
		buildActions();
		declareGlobalActionKeys();
	}

	/** the view the provider works for */
	public IViewSite getViewSite() {
		return viewSite;
	}

	/** the navigator's tree */
	public ResourceViewer getResourceViewer() {
		// Null until the provider has an action site, i.e. after init(ICommonActionExtensionSite).
		return getActionSite() == null ? null : (ResourceViewer) getActionSite().getStructuredViewer();
	}

	public ISelectionProvider getSelectionProvider() {
		return getResourceViewer();
	}

	/** the selection the actions work on: the context's, otherwise the viewer's */
	public ISelection getSelection() {
		// The context's selection comes first, then the viewer's. With neither, the selection is
		// empty, never null.
		if (getContext() != null && getContext().getSelection() != null) {
			return getContext().getSelection();
		}
		ISelectionProvider provider = getSelectionProvider();
		return provider == null ? StructuredSelection.EMPTY : provider.getSelection();
	}

	@Override
	public void fillActionBars(IActionBars actionBars) {
		ISelectionProvider provider = getSelectionProvider();
		if (provider != null) {
			// Every listening action gets one event with the current selection, so enablement is
			// up to date when the handlers are installed.
			SelectionChangedEvent event = new SelectionChangedEvent(provider, getSelection());
			for (IAction action : actionRegistry.getActions()) {
				if (action instanceof ISelectionChangedListener) {
					((ISelectionChangedListener) action).selectionChanged(event);
				}
			}
		}
		for (String key : globalActionKeys) {
			IAction action = actionRegistry.getAction(key);
			// Keys without a registered action are skipped.
			if (action != null) {
				actionBars.setGlobalActionHandler(key, action);
			}
		}
		// Makes the new handlers and enablement take effect in the view.
		actionBars.updateActionBars();
	}
}
