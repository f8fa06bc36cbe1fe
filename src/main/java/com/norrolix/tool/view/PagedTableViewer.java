package com.norrolix.tool.view;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.model.BaseTextFilter;
import com.norrolix.tool.model.PagedTableViewerFilter;

/**
 * A table viewer that shows a long list (getTotalElements()) page by page, filtered by a text
 * filter (createFilterComposite), with optional buttons to check rows, refresh, move rows up and
 * down and turn pages (createButtons).
 */
public class PagedTableViewer extends CommonTableViewer {

	protected Button moveupBtn;

	protected Button movedownBtn;

	private final PageComposite pageComposite = new PageComposite();

	private PagedTableViewerFilter filter;

	private Label totalLabel;

	public PagedTableViewer(Composite parent, int style) {
		super(parent, style);
	}

	/** Rows a page. */
	protected int getPageSize() {
		return 100;
	}

	public boolean isHeaderVisible() {
		return true;
	}

	protected boolean canSort(int columnIndex) {
		return true;
	}

	/** The whole list to page through; null when the viewer shows only what setElements gives. */
	@SuppressWarnings("rawtypes")
	protected List getTotalElements() {
		return null;
	}

	/**
	 * Whether the filter hides the element: by default, when its first column does not contain the
	 * filter text (ignoring case). onlyPage asks to apply only the rules about the element itself.
	 */
	protected boolean isElementFiltered(Object element, PagedTableViewerFilter filter, boolean onlyPage) {
		// Without a text filter (createFilterComposite not called) no element is hidden.
		if (!(filter instanceof BaseTextFilter)) {
			return false;
		}
		Object text = getColumnText(element, 0);
		// A null column text is compared as an empty name.
		String name = text == null ? "" : String.valueOf(text); //$NON-NLS-1$
		return !name.toLowerCase().contains(((BaseTextFilter) filter).getNameFilter().toLowerCase());
	}

	/** Whether the element's row is shown checked. */
	protected boolean isElementChecked(Object element) {
		return getChecked(element);
	}

	@Override
	public void setElements(String[] columnNames, Object[] elements) {
		super.setElements(columnNames, elements);
		// The header is shown or hidden on whichever control backs the viewer, a Table or a Tree.
		if (getTable() instanceof Table) {
			((Table) getTable()).setHeaderVisible(isHeaderVisible());
		} else if (getTable() instanceof Tree) {
			((Tree) getTable()).setHeaderVisible(isHeaderVisible());
		}
		// Sorting is turned on when at least one column can be sorted.
		boolean sortable = false;
		for (int i = 0; i < getColumnCount(); i++) {
			sortable |= canSort(i);
		}
		setSortable(sortable);
	}

	public PageComposite getPageComposite() {
		return pageComposite;
	}

	/** Shows the current page of getTotalElements() again, with the rows' check states. */
	public void refreshDatas() {
		@SuppressWarnings("rawtypes")
		List total = getTotalElements();
		// Without a total list, the rows already set are kept; only their check states and the
		// page controls are refreshed, and filteredCount is not recomputed.
		if (total != null) {
			setElements(pageComposite.page(total.toArray()));
		}
		// Check states are set again for every shown row from isElementChecked, after the rows of
		// the page have been replaced.
		for (Object element : getElements()) {
			setChecked(element, isElementChecked(element));
		}
		pageComposite.updateControls();
		// The label exists only when createButtons was asked for it; it shows the count after the
		// filter, not the rows of the page.
		if (totalLabel != null && !totalLabel.isDisposed()) {
			totalLabel.setText(Messages.getMessage("tool.view.paged_table_viewer.total", pageComposite.filteredCount)); //$NON-NLS-1$
			totalLabel.getParent().layout();
		}
	}

	/** Called when a row is checked or unchecked through the viewer; update redraws the row. */
	protected void rowChecked(boolean checked, Object element, int elementIndex, boolean update) {
		setChecked(element, checked);
		if (update) {
			refresh(element);
		}
	}

	/** Checks the rows from startSelection to endSelection (inclusive) of the page. */
	protected void select(int startSelection, int endSelection) throws Exception {
		// Both ends are inclusive, and each row is redrawn as it is checked.
		for (int i = startSelection; i <= endSelection; i++) {
			rowChecked(true, getElement(i), i, true);
		}
	}

	protected void deselect(int startSelection, int endSelection) throws Exception {
		for (int i = startSelection; i <= endSelection; i++) {
			rowChecked(false, getElement(i), i, true);
		}
	}

	/** Unchecks every row of the page. */
	public void deselectAll() {
		for (int i = 0; i < getElementCount(); i++) {
			rowChecked(false, getElement(i), i, true);
		}
	}

	/** Swaps two rows of the page. */
	public void swapTwoItem(int index1, int index2) {
		// The rows are swapped in a copy, which is then set as a whole.
		Object[] rows = getElements().clone();
		Object row = rows[index1];
		rows[index1] = rows[index2];
		rows[index2] = row;
		setElements(rows);
	}

	/** Moves the selected row one up. */
	public void moveup() {
		Object[] selection = getSelectionElements();
		if (selection.length > 0) {
			// Only the first selected row moves; a row not found gives a negative index and
			// nothing happens.
			int index = indexOf(selection[0]);
			if (index > 0) {
				swapTwoItem(index - 1, index);
				setSelection(index - 1);
			}
		}
	}

	/** Moves the selected row one down. */
	public void movedown() {
		Object[] selection = getSelectionElements();
		if (selection.length > 0) {
			int index = indexOf(selection[0]);
			// The last row cannot move down, and an index that was not found is ignored.
			if (index >= 0 && index < getElementCount() - 1) {
				swapTwoItem(index, index + 1);
				setSelection(index + 1);
			}
		}
	}

	public void addDropSupport(int operations, Transfer[] transferTypes, DropTargetListener listener) {
		DropTarget target = new DropTarget(getProxy().getControl(), operations);
		target.setTransfer(transferTypes);
		target.addDropListener(listener);
	}

	/**
	 * Creates the filter field (and, if supported, an "only selected" check box) in the parent;
	 * changing them goes back to the first page.
	 */
	public Composite createFilterComposite(Composite parent, boolean supportOnlySelected) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Columns: the label and the text field, plus the check box when it is offered.
		GridLayout layout = new GridLayout(supportOnlySelected ? 3 : 2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Label label = new Label(composite, SWT.NONE);
		label.setText(Messages.getMessage("tool.view.paged_table_viewer.filter")); //$NON-NLS-1$
		final Text filterText = new Text(composite, SWT.BORDER | SWT.SEARCH);
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final BaseTextFilter textFilter = new BaseTextFilter();
		// This text filter becomes the viewer's filter; a second call replaces the first one.
		filter = textFilter;
		filterText.addModifyListener(e -> {
			textFilter.setNameFilter(filterText.getText().trim());
			// Back to the first page, so a new filter text starts its results from the top.
			pageComposite.pageIndex = 0;
			refreshDatas();
		});
		if (supportOnlySelected) {
			final Button onlySelectedButton = new Button(composite, SWT.CHECK);
			onlySelectedButton.setText(Messages.getMessage("tool.view.paged_table_viewer.only_selected")); //$NON-NLS-1$
			onlySelectedButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					textFilter.setOnlySelected(onlySelectedButton.getSelection());
					// Same as for the filter text: a changed choice starts again from the first
					// page.
					pageComposite.pageIndex = 0;
					refreshDatas();
				}
			});
		}
		return composite;
	}

	public Composite createButtons(Composite parent, boolean supportSelectButton, boolean supportRefresh,
			boolean supportUpDown, boolean supportPage, boolean supportSelected,
			Function<Composite, Boolean> createOtherButtonsFun) {
		return createButtons(parent, supportSelectButton, supportRefresh, supportUpDown, supportPage, supportSelected,
				createOtherButtonsFun, false);
	}

	/**
	 * Creates the button row: check all / uncheck all, refresh, up / down, page turning, the
	 * buttons createOtherButtonsFun adds, and the count of rows.
	 *
	 * @param supportSelected whether "check all" is offered besides "uncheck all"
	 */
	public Composite createButtons(Composite parent, boolean supportSelectButton, boolean supportRefresh,
			boolean supportUpDown, boolean supportPage, boolean supportSelected,
			Function<Composite, Boolean> createOtherButtonsFun, boolean showTotalLabel) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (supportSelectButton) {
			if (supportSelected) {
				newButton(composite, "tool.view.paged_table_viewer.select_all", () -> { //$NON-NLS-1$
					// Only the rows of the current page are checked.
					if (getElementCount() > 0) {
						select(0, getElementCount() - 1);
					}
				});
			}
			newButton(composite, "tool.view.paged_table_viewer.deselect_all", this::deselectAll); //$NON-NLS-1$
		}
		if (supportRefresh) {
			newButton(composite, "tool.view.paged_table_viewer.refresh", this::refreshDatas); //$NON-NLS-1$
		}
		if (supportUpDown) {
			moveupBtn = newButton(composite, "tool.view.paged_table_viewer.up", this::moveup); //$NON-NLS-1$
			movedownBtn = newButton(composite, "tool.view.paged_table_viewer.down", this::movedown); //$NON-NLS-1$
		}
		if (supportPage) {
			// Without these controls the viewer still shows only one page of getTotalElements(),
			// the first one, since pageIndex stays 0.
			pageComposite.createControls(composite);
		}
		if (createOtherButtonsFun != null) {
			createOtherButtonsFun.apply(composite);
		}
		if (showTotalLabel) {
			totalLabel = new Label(composite, SWT.NONE);
			incrementColumns(composite);
		}
		// The first page is shown right away, so the page label and total label get their text.
		refreshDatas();
		return composite;
	}

	private interface ButtonWork {
		void run() throws Exception;
	}

	private Button newButton(Composite parent, String key, ButtonWork work) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(Messages.getMessage(key));
		incrementColumns(parent);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					work.run();
				} catch (Exception ex) {
					// widgetSelected cannot throw checked exceptions, so any exception from the
					// work is rethrown as an IllegalStateException.
					throw new IllegalStateException(ex);
				}
			}
		});
		return button;
	}

	private static void incrementColumns(Composite composite) {
		GridLayout layout = (GridLayout) composite.getLayout();
		// Called after each control is added, this grows the column count to the number of
		// children so every control stays on one row; it never shrinks.
		if (composite.getChildren().length > layout.numColumns) {
			layout.numColumns = composite.getChildren().length;
		}
	}

	/** The page state: which page of the filtered list is shown, and the page buttons. */
	public class PageComposite {

		/**
		 * pageIndex counts from 0; pageCount is never below 1 once page() has run.
		 */
		int pageIndex = 0;

		int pageCount = 1;

		int filteredCount = 0;

		private Button firstButton;

		private Button previousButton;

		private Button nextButton;

		private Button lastButton;

		private Label pageLabel;

		/** The elements of the current page, after the filter. */
		public Object[] page(Object[] all) {
			List<Object> shown = new ArrayList<Object>();
			if (all != null) {
				for (Object element : all) {
					if (!isElementFiltered(element, filter, false)) {
						shown.add(element);
					}
				}
			}
			filteredCount = shown.size();
			// A page size below 1 is read as 1, which keeps the division above defined.
			int pageSize = Math.max(getPageSize(), 1);
			// Ceiling division, never below one page: 250 rows at 100 a page give (250 + 99) / 100
			// = 3 pages, and 0 rows still give 1 page.
			pageCount = Math.max(1, (filteredCount + pageSize - 1) / pageSize);
			// Clamps the index into 0..pageCount - 1, so a turn past either end, or a filter that
			// shortens the list, lands on a valid page: index 4 with 3 pages becomes 2.
			pageIndex = Math.min(Math.max(pageIndex, 0), pageCount - 1);
			int from = pageIndex * pageSize;
			// The end is capped at filteredCount, so the last page may be short: with 250 rows,
			// page 2 holds rows 200 to 249.
			return shown.subList(from, Math.min(from + pageSize, filteredCount)).toArray();
		}

		public int getPageIndex() {
			return pageIndex;
		}

		public int getPageCount() {
			return pageCount;
		}

		void createControls(Composite parent) {
			firstButton = newButton(parent, "tool.view.paged_table_viewer.first_page", () -> turnTo(0)); //$NON-NLS-1$
			// previous and next may ask for -1 or pageCount; page() clamps the index, and
			// updateControls disables these buttons at the ends.
			previousButton = newButton(parent, "tool.view.paged_table_viewer.previous_page", () -> turnTo(pageIndex - 1)); //$NON-NLS-1$
			pageLabel = new Label(parent, SWT.NONE);
			incrementColumns(parent);
			nextButton = newButton(parent, "tool.view.paged_table_viewer.next_page", () -> turnTo(pageIndex + 1)); //$NON-NLS-1$
			// The last page is taken from the pageCount of the latest refresh.
			lastButton = newButton(parent, "tool.view.paged_table_viewer.last_page", () -> turnTo(pageCount - 1)); //$NON-NLS-1$
		}

		private void turnTo(int index) {
			pageIndex = index;
			refreshDatas();
		}

		void updateControls() {
			if (pageLabel == null || pageLabel.isDisposed()) {
				return;
			}
			// Pages are shown counting from 1, as "current / count".
			pageLabel.setText((pageIndex + 1) + " / " + pageCount); //$NON-NLS-1$
			firstButton.setEnabled(pageIndex > 0);
			previousButton.setEnabled(pageIndex > 0);
			nextButton.setEnabled(pageIndex < pageCount - 1);
			lastButton.setEnabled(pageIndex < pageCount - 1);
			pageLabel.getParent().layout();
		}

	}

}
