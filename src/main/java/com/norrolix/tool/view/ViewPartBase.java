package com.norrolix.tool.view;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

import com.norrolix.tool.part.ActionBarContributor;
import com.norrolix.tool.part.ActionRegistry;

/**
 * Base of the tool's views: the view's actions (createActions(), run when the view is
 * initialised) are kept in an ActionRegistry and contributed to the view's action bars by the
 * view's ActionBarContributor.
 */
public abstract class ViewPartBase extends ViewPart {

	private final ActionRegistry actionRegistry = new ActionRegistry();

	private ActionBarContributor actionBarContributor;

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		// Actions are created before the contributor is made and initialised, so they are already
		// in the registry by then.
		createActions();
		actionBarContributor = createActionBarContributor();
		if (actionBarContributor != null) {
			actionBarContributor.init(site.getActionBars(), site.getPage());
			actionBarContributor.setActivePart(this);
		}
	}

	/** Creates the view's actions and registers them in getActionRegistry(). */
	protected void createActions() {
	}

	/** The contributor of the view's actions; none by default. */
	protected ActionBarContributor createActionBarContributor() {
		return null;
	}

	public ActionRegistry getActionRegistry() {
		return actionRegistry;
	}

	/** The control that takes the focus. */
	protected abstract Control getControl();

	@Override
	public void setFocus() {
		Control control = getControl();
		// The control may be null before it is created, or disposed after; the focus is then left
		// alone.
		if (control != null && !control.isDisposed()) {
			control.setFocus();
		}
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// Callers that hold only the part can reach its action registry through getAdapter.
		if (adapter == ActionRegistry.class) {
			return adapter.cast(actionRegistry);
		}
		return super.getAdapter(adapter);
	}

	@Override
	public void dispose() {
		// The contributor is disposed before the registry, the reverse of the order in which init
		// sets them up.
		if (actionBarContributor != null) {
			actionBarContributor.dispose();
		}
		actionRegistry.dispose();
		super.dispose();
	}

}
