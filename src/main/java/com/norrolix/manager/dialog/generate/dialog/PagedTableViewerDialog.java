/*
 * Builds a resizable title-area dialog that lists candidate objects in a paged, filterable table
 * and lets the user pick a subset of them. createDialogArea lays out a search row above the table,
 * has the subclass fill totalObjects through initTotalElements, and then loads the paged elements
 * into the viewer. Checkbox clicks, double-clicks and the viewer's own row-check callback all
 * write into the shared selectedObjects set, and the click paths then recompute whether OK is
 * enabled. Subclasses supply titles, column text, images, widths and filter names, and apply is
 * called when OK is pressed, before the dialog closes.
 */
package com.norrolix.manager.dialog.generate.dialog;

import com.norrolix.common.gui.dialog.AbstractTitleAreaDialog;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.manager.dialog.generate.GenConfWidgetUtil;
import com.norrolix.tool.model.BaseTextFilter;
import com.norrolix.tool.model.PagedTableViewerFilter;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.view.PagedTableViewer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;

public abstract class PagedTableViewerDialog extends AbstractTitleAreaDialog {
    /**
     * Icons shared by all subclasses; being static, they are fetched from ImageFactory once, when
     * the class is initialised.
     */
    protected static final Image schemaImage = ImageFactory.getImage(Images.SCHEMA);
    protected static final Image tableImage = ImageFactory.getImage(Images.TABLE);
    protected static final Image columnImage = ImageFactory.getImage(Images.COLUMN);

    //选择块所用的changbale表  选择列

    protected static final int CHECK_COLUMN = 0;
 
    /**
     * Assigned only in createDialogArea through getSelectionTableViewer, so it is null until the
     * dialog area has been built.
     */
    protected PagedTableViewer selectionTableViewer;
    //选择块 选择数据集

    protected Set<Object> selectedObjects = new HashSet<>();
    //选择块 选填数据集

    protected List<Object> totalObjects = new ArrayList<>();

    public PagedTableViewerDialog(Shell parent) {
        super(parent);
    }

    /**
     * Used as the shell text in configureShell.
     */
    protected abstract String getTitle();
    /**
     * Shown as the title-area message with no message icon.
     */
    protected abstract String getDescription();

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        newShell.setText(getTitle());
        // Fixed starting size; the RESIZE bit added in getShellStyle lets the user change it
        // afterwards.
        newShell.setSize(800, 600);
    }

    @Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}
    
    @Override
    protected Control createDialogArea(Composite parent) {
        //rootContainer
        Composite rootContainer =
                (Composite) super.createDialogArea(parent);
        // One column, so the containers below stack vertically.
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        rootContainer.setLayout(gridLayout);
        //设置头消息，这部分可以保证不变
        setMessage(getDescription(),IMessageProvider.NONE);

        //创建子容器，这里对每个对象按需替换就可以了
        Composite subContainer = GenConfWidgetUtil.getSubContainer(rootContainer, 1, 1);    //table容器，下面也是选择块容器，对于每个不同的页签，按照不同的需要对下面的容器相互设定位置即可，比如也可以设置上下
       // 表
        Composite tableContainer = GenConfWidgetUtil.getSubContainer(subContainer, 1, 1);    //表的容器

        // 搜索布局
        Composite optionsComposite = new Composite(tableContainer, SWT.NONE);
        // Nine columns for the search row that the viewer fills in createFilterComposite; zero
        // margins keep that row flush with the table edges.
        gridLayout = new GridLayout(9, false);
        gridLayout.horizontalSpacing = 6;
        gridLayout.verticalSpacing = 4;
        gridLayout.marginWidth = 0; // default margin is 5
        gridLayout.marginHeight = 0; // default margin is 5
        optionsComposite.setLayout(gridLayout);
        GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        optionsComposite.setLayoutData(gridData);
        // The table takes all remaining space in its container, growing in both directions.
        selectionTableViewer = getSelectionTableViewer(tableContainer);
        selectionTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        // Passing the titles with an empty element array creates the columns before any data is
        // loaded and before the filter row is attached.
        selectionTableViewer.setElements(getColumnTitles(), new Object[0]);
        // supportOnlySelected decides whether the filter row offers the only-selected option that
        // isElementFiltered reads.
        selectionTableViewer.createFilterComposite(optionsComposite,supportOnlySelected());
        // The button flags come from the support hooks; with the defaults, refresh and up/down
        // buttons are left out and select, page and selected buttons are requested.
        if(createToolButtonsBelow()){
            selectionTableViewer.createButtons(tableContainer,supportSelectButton(),supportRefresh(),supportUpAndDown(),supportPage(),supportSelected(),null);
        }
    // The subclass must append its candidates to totalObjects here; the list starts empty and is
    // not cleared first.
    initTotalElements();
    // The full candidate array is passed through the page composite before it reaches the viewer;
    // page size comes from getPageSize, which is 50 in this viewer.
    selectionTableViewer.setElements(selectionTableViewer.getPageComposite().page(totalObjects.toArray()));
    selectionTableViewer.refreshDatas();
    selectionTableViewer.refresh();
    return rootContainer;
    }
    /**
     * Runs after the button bar exists, so validatePage can reach the OK button; with nothing
     * selected OK starts disabled.
     */
    @Override
    protected void afterCreate() {
        super.afterCreate();
        this.validatePage();
    }

    /**
     * CHECK gives each row a checkbox; subclasses that override this without CHECK get a plain
     * selectable table.
     */
    protected int getTableViewerStyle(){
        return SWT.CHECK | SWT.FULL_SELECTION | SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL;
    }
    
    /**
     * Builds the viewer as an anonymous subclass that routes display callbacks to the abstract do*
     * hooks and check changes into selectedObjects, then attaches checkbox and double-click
     * listeners that keep the set and the OK button in step.
     */
    public PagedTableViewer getSelectionTableViewer(Composite parent) {
        PagedTableViewer selectionTableViewer = new PagedTableViewer(parent, getTableViewerStyle()) {

        @Override
		public Composite createButtons(Composite parent, boolean supportSelectButton, boolean supportRefresh, boolean supportUpDown, boolean supportPage,boolean supportSelected, Function<Composite, Boolean> createOtherButtonsFun) {
		    Composite composite = super.createButtons(parent, supportSelectButton, supportRefresh, supportUpDown, supportPage, supportSelected, createOtherButtonsFun);
        return composite;
		}

		// Fifty rows per page.
		protected int getPageSize() {
			return 50;
		}

		// Sorting and in-place editing are turned off for every column.
		protected boolean canSort(int columnIndex) {
			return false;
		}


		protected boolean canModify(Object element, int columnIndex) {
			return false;
		}

		protected int getColumnStyle(int column) {
			return SWT.LEFT;
		}

		@Override
		protected Image getColumnImage(Object element, int columnIndex) {
			// A non-null subclass image wins; null falls back to the viewer's default image.
			Image image = doGetColumnImage(element, columnIndex);
			if(image != null) {
				return image;
			}else{
				return super.getColumnImage(element, columnIndex);
			}
		}

		@Override
		protected int getColumnWidth(int column) {
			// A negative width means "no preference": for example the -1 returned for an unknown
			// column falls back to the viewer's default width.
			int width = doGetColumnWidth(column);
			if(width >= 0) {
				return width;
			}else{
				return super.getColumnWidth(column);
			}
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			return doGetColumnText(element, columnIndex);
		}

		// Returns the dialog's own list object, so the viewer and the dialog see the same
		// candidates.
		public List getTotalElements() {
			return totalObjects;
		}

        // A row's check state is read from selectedObjects rather than from the widget.
        protected boolean isElementChecked(Object element) {
        	return selectedObjects.contains(element);
        }

        @Override
        protected void select(int startSelection, int endSelection) throws Exception {
            // After a range select OK is enabled directly, without counting selectedObjects.
            super.select(startSelection, endSelection);
            doSetPageComplete(true);
        }
        
        @Override
        protected void deselect(int startSelection, int endSelection) throws Exception {
            // A deselect may empty the set, so OK is recomputed instead of set outright.
            super.deselect(startSelection, endSelection);
            validatePage();
        }

        @Override
        public void deselectAll() {
            super.deselectAll();
            validatePage();
        }

        @Override
        protected void rowChecked(boolean checked, Object element, int elementIndex, boolean update) {
            // The set is updated before the superclass handles the row, so selectedObjects already
            // reflects the new state by then.
            if(checked) {
            	selectedObjects.add(element);
            }else{
            	selectedObjects.remove(element);
            }
            super.rowChecked(checked, element, elementIndex, update);
        }
        
        // Returns true to hide an element. When onlyPage is false and the only-selected option is
        // on, unselected elements are hidden; otherwise an element is hidden when its filter name
        // lacks the name filter as a substring, e.g. name ORDERS with filter ORD is kept and with
        // CUST hidden. A non-null filter is cast to BaseTextFilter.
        @SuppressWarnings({ "rawtypes", "unchecked" })
        protected boolean isElementFiltered(Object element, PagedTableViewerFilter pageViewerFilter, boolean onlyPage) {
            //过滤only selected
        	if(!onlyPage && pageViewerFilter !=null &&((BaseTextFilter) pageViewerFilter).isOnlySelected() && !selectedObjects.contains(element)){
                return true;
            }

            //过滤名称
            if(pageViewerFilter == null){
                return false;
            }

            // indexOf is a case-sensitive substring test.
            return (getElementNameForFilter(element).indexOf(((BaseTextFilter) pageViewerFilter).getNameFilter()) == -1);
        }};
        // Checkbox clicks arrive with detail SWT.CHECK; any other selection event is ignored by
        // this listener.
        selectionTableViewer.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent event) {
                final Item tableItem =  (Item)event.item;
                switch (event.detail) {
                    case SWT.CHECK: {
                        boolean isChecked = selectionTableViewer.isChecked(tableItem);
                        Object element = tableItem.getData();
                        if(isChecked){
                        	selectedObjects.add(element);
                        }else{
                        	selectedObjects.remove(element);
                        }
                        // Recomputed after each click because unchecking the last row must disable
                        // OK again.
                        validatePage();
                    }
                }
            }
        });

        // A double-click on a row toggles its check; a click that hits no cell returns null and is
        // ignored.
        selectionTableViewer.getProxy().getControl().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent e) {
            	TableCell cell = selectionTableViewer.getTableCell(e.x, e.y);
            	if(cell == null) {
                    return;
                }
	            int rowIndex = cell.getRow();
				Object element = selectionTableViewer.getElement(rowIndex);
				if(element != null) {
					// The new state is the inverse of set membership, not of the widget's current
					// check.
					boolean checked = selectedObjects.contains(element);
					selectionTableViewer.setChecked(rowIndex, !checked);
					if(!checked) {
                    	selectedObjects.add(element);
                    }else{
                    	selectedObjects.remove(element);
                    }
	                validatePage();
				}
            }
        });

        return selectionTableViewer;
    }
    protected void validatePage(){
        // OK is enabled exactly when at least one object is selected.
        doSetPageComplete(selectedObjects.size() > 0 ? true : false);
    }

    /**
     * Called from validatePage and select; needs the OK button to exist, so it must not run before
     * the button bar is created.
     */
    protected void doSetPageComplete(boolean complete){
        //设置按钮状态
        getOkButton().setEnabled(complete);
    }

    @Override
	protected void okPressed() {
		// apply runs before the superclass closes the dialog, while its widgets are still
		// available.
		apply();
		super.okPressed();
	}

	/**
	 * Default feature flags, read while the dialog area is built and passed to
	 * createFilterComposite and createButtons; subclasses override them to hide features.
	 */
	protected boolean supportOnlySelected(){
        return true;
    } 
    protected boolean createToolButtonsBelow() {
        return true;
    }
    protected boolean supportSelectButton() {
        return true;
    }
	protected boolean supportRefresh() {
		return false;
	}
	protected boolean supportUpAndDown() {
		return false;
	}
	protected boolean supportPage() {
		return true;
	}
	protected boolean supportSelected() {
		return true;
	}

	/**
	 * The array length sets the column count; the indices here are the columnIndex values the do*
	 * hooks receive.
	 */
	protected abstract String[] getColumnTitles();
	
	/**
	 * Called once from createDialogArea; must add every candidate to totalObjects.
	 */
	protected abstract void initTotalElements();

	/**
	 * Return null to use the viewer's default image for that cell.
	 */
	protected abstract Image doGetColumnImage(Object element, int column);

	/**
	 * Return a negative value to use the viewer's default width.
	 */
	protected abstract int doGetColumnWidth(int column);

	protected abstract String  doGetColumnText(Object element, int columnIndex);

	/**
	 * The returned string is what the name filter is searched in.
	 */
	protected abstract String getElementNameForFilter(Object element);
	
	/**
	 * Called when OK is pressed, before the dialog closes.
	 */
	protected abstract void apply();
}
