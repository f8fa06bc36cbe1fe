package com.norrolix.common.gui.wizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A wizard page whose contents are created when the page is first shown
 * ({@link #lazyCreateControl(Composite)}), with hooks around page changes that a
 * {@link CommonWizardDialog} calls, and a "needs refresh" flag for pages that reload their data when
 * an earlier page changed.
 */
public abstract class AbstractWizardPage extends WizardPage {

	private Composite container;

	private boolean created;

	/**
	 * Starts true, so the first show of the page loads its data.
	 */
	private boolean needRefresh = true;

	protected AbstractWizardPage(String pageName) {
		super(pageName);
	}

	protected AbstractWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	@Override
	public void createControl(Composite parent) {
		// The container starts empty; its contents wait for the first show.
		container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		setControl(container);
	}

	@Override
	public void setVisible(boolean visible) {
		// Contents are built only once, before super.setVisible, so the page is filled when it
		// appears.
		if (visible && !created) {
			created = true;
			lazyCreateControl(container);
			// The contents were added after the container was laid out, so it is laid out again,
			// children included, to size them.
			container.layout(true, true);
		}
		super.setVisible(visible);
	}

	/** creates the page's contents in the parent, when the page is first shown */
	protected abstract void lazyCreateControl(Composite parent);

	/** called after the page has been shown by Next */
	public void afterCurrentPageShow() {
		if (getControl() != null) {
			getControl().setFocus();
		}
	}

	/**
	 * Called when Next is pressed on this page.
	 * @return false to stay on the page
	 */
	public boolean beforeNextPageShow() {
		// By default, Next leaves the page only when the page is complete.
		return isPageComplete();
	}

	/**
	 * Called when Back is pressed on this page.
	 * @return false to stay on the page
	 */
	public boolean beforePreviousPageShow() {
		return true;
	}

	/** checks the page's fields and sets whether the page is complete */
	protected void validatePage() {
		// By default a page is complete; pages with fields override this.
		setPageComplete(true);
	}

	/** makes a change of the control re-check the page */
	public void setModifyListener(Control control) {
		// A Text changes only by typing. Combos also change by picking from the list, so they get
		// both listeners. Other controls, such as buttons, re-check on selection.
		if (control instanceof Text) {
			((Text) control).addModifyListener(e -> validatePage());
		} else if (control instanceof Combo) {
			((Combo) control).addModifyListener(e -> validatePage());
			control.addListener(SWT.Selection, e -> validatePage());
		} else if (control instanceof CCombo) {
			((CCombo) control).addModifyListener(e -> validatePage());
			control.addListener(SWT.Selection, e -> validatePage());
		} else {
			control.addListener(SWT.Selection, e -> validatePage());
		}
	}

	/** whether the page must reload its data when shown next */
	public boolean isNeedRefresh() {
		return needRefresh;
	}

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}
}
