package com.norrolix.common.gui.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog of named pages: the page names in a list on the left, the selected page on the right under
 * a section title. Subclasses create their pages in {@link #addPages()} with {@link #newPage(String)}.
 */
public abstract class AbstractPropertyDialog extends AbstractDialog {

	private final List<Composite> pages = new ArrayList<Composite>();

	private org.eclipse.swt.widgets.List pageList;

	private Composite pageContainer;

	private StackLayout pageLayout;

	private Label titleLabel;

	public AbstractPropertyDialog(Shell parentShell) {
		super(parentShell);
		if (!isModalDialog()) {
			// Called from the constructor, before subclass fields are set, so isModalDialog must
			// not read them.
			setShellStyle((getShellStyle() & ~SWT.APPLICATION_MODAL) | SWT.MODELESS);
		}
	}

	/** whether the dialog blocks the other windows while open */
	protected boolean isModalDialog() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		SashForm sash = new SashForm(area, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		pageList = new org.eclipse.swt.widgets.List(sash, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		pageList.addListener(SWT.Selection, e -> {
			int index = pageList.getSelectionIndex();
			// A click that leaves no selection gives -1 and changes nothing.
			if (index >= 0) {
				selectionPageChanged(index);
			}
		});

		Composite right = new Composite(sash, SWT.NONE);
		GridLayout rightLayout = new GridLayout();
		rightLayout.marginWidth = 0;
		rightLayout.marginHeight = 0;
		right.setLayout(rightLayout);
		titleLabel = new Label(right, SWT.NONE);
		titleLabel.setFont(JFaceResources.getBannerFont());
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		new Label(right, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		pageContainer = new Composite(right, SWT.NONE);
		pageContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		pageLayout = new StackLayout();
		pageContainer.setLayout(pageLayout);
		// The page list gets a fifth of the width and the page area four fifths.
		sash.setWeights(new int[] { 1, 4 });
		return area;
	}

	/** The pages are made once the button bar exists too, since a page may read its buttons. */
	@Override
	protected Control createContents(Composite parent) {
		// super.createContents makes both the dialog area and the button bar before initDialog
		// runs.
		Control contents = super.createContents(parent);
		initDialog();
		return contents;
	}

	/**
	 * Loads what the pages need, creates the pages and shows the first one. Subclasses that load data
	 * do so before calling this.
	 */
	protected void initDialog() {
		addPages();
		// A dialog with no pages shows an empty area and no title.
		if (!pages.isEmpty()) {
			selectPage(0);
		}
	}

	/** creates the pages with {@link #newPage(String)} */
	protected abstract void addPages();

	/** the title shown over every page, before the page's name */
	protected String getSectionTitle() {
		return "";
	}

	/**
	 * Adds a page under the name and returns its (empty, one-column grid) composite.
	 */
	protected Composite newPage(String name) {
		// Made in the stack container, so only the top page shows.
		Composite page = new Composite(pageContainer, SWT.NONE);
		page.setLayout(new GridLayout());
		// The name is kept as the page's data; the title reads it back from there.
		page.setData(name);
		pages.add(page);
		// Pages and list entries are added together, so a list index is also an index into pages.
		pageList.add(name);
		return page;
	}

	/** shows the page at the index, as if the user had chosen it */
	public void selectPage(int index) {
		pageList.setSelection(index);
		selectionPageChanged(index);
	}

	/** shows the page at the index; subclasses that build pages lazily do it before calling this */
	protected void selectionPageChanged(int index) {
		// The index must be within the pages added, or get throws.
		Composite page = pages.get(index);
		pageLayout.topControl = page;
		String sectionTitle = getSectionTitle();
		String name = String.valueOf(page.getData());
		// E.g. section "Options" and page "General" give "Options - General". A null or empty
		// section title shows the name alone.
		titleLabel.setText(sectionTitle == null || sectionTitle.isEmpty() ? name : sectionTitle + " - " + name);
		page.layout(true, true);
		pageContainer.layout(true, true);
	}
}
