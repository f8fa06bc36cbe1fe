package com.norrolix.common.gui.item_choose;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Chooses items by moving them between two tables: the available items on the left, the chosen ones
 * on the right, with buttons to move the selected or all items either way and (optionally) to move
 * chosen items up and down. Sides are named by a boolean: true the left, false the right.
 */
public class ItemChooseTableComposite extends Composite {

	private final ItemChooseTableViewer leftViewer;

	private final ItemChooseTableViewer rightViewer;

	public ItemChooseTableComposite(Composite parent, int style) {
		super(parent, style);
		// Called from the constructor, so an override runs before the subclass's own fields are
		// set and must not rely on them.
		boolean upAndDown = showUpAndDown();
		GridLayout layout = new GridLayout(upAndDown ? 4 : 3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);

		// Same as showUpAndDown: a subclass's viewer factory runs before its fields are set.
		leftViewer = initLeftTableViewer(this);
		leftViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Column order follows creation order: left table, move buttons, right table and, if
		// shown, the order buttons.
		Composite moveButtons = buttonColumn();
		Button addButton = button(moveButtons, ">");
		Button addAllButton = button(moveButtons, ">>");
		Button removeButton = button(moveButtons, "<");
		Button removeAllButton = button(moveButtons, "<<");

		rightViewer = initRightTableViewer(this);
		rightViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		addButton.addListener(SWT.Selection, e -> move(leftViewer, rightViewer, leftViewer.getSelectionElements()));
		// The side's element array is copied before it is handed over, because that same side is
		// then changed by the removal.
		addAllButton.addListener(SWT.Selection, e -> move(leftViewer, rightViewer, leftViewer.getElements().clone()));
		removeButton.addListener(SWT.Selection, e -> move(rightViewer, leftViewer, rightViewer.getSelectionElements()));
		removeAllButton.addListener(SWT.Selection, e -> move(rightViewer, leftViewer, rightViewer.getElements().clone()));
		leftViewer.addDoubleClickListener(e -> move(leftViewer, rightViewer, leftViewer.getSelectionElements()));
		rightViewer.addDoubleClickListener(e -> move(rightViewer, leftViewer, rightViewer.getSelectionElements()));

		if (upAndDown) {
			Composite orderButtons = buttonColumn();
			// Ordering works only on the chosen side.
			button(orderButtons, "\u2191").addListener(SWT.Selection, e -> rightViewer.upAndDown(true));
			button(orderButtons, "\u2193").addListener(SWT.Selection, e -> rightViewer.upAndDown(false));
		}
	}

	private Composite buttonColumn() {
		Composite column = new Composite(this, SWT.NONE);
		column.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true));
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		column.setLayout(layout);
		return column;
	}

	private static Button button(Composite parent, String text) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 40;
		button.setLayoutData(data);
		return button;
	}

	/**
	 * Removes the items from one side, adds them to the other and selects them there. No items
	 * does nothing.
	 */
	private static void move(ItemChooseTableViewer from, ItemChooseTableViewer to, Object[] items) {
		if (items.length == 0) {
			return;
		}
		from.removeElements(items);
		to.addElements(items);
		to.selectElements(items);
	}

	/** creates the table of available items */
	protected ItemChooseTableViewer initLeftTableViewer(Composite parent) {
		return new ItemChooseTableViewer(parent);
	}

	/** creates the table of chosen items */
	protected ItemChooseTableViewer initRightTableViewer(Composite parent) {
		return new ItemChooseTableViewer(parent);
	}

	/** whether chosen items can be moved up and down */
	protected boolean showUpAndDown() {
		return true;
	}

	public ItemChooseTableViewer getTableViewer(boolean left) {
		return left ? leftViewer : rightViewer;
	}

	public void setElements(Object[] elements, boolean left) {
		getTableViewer(left).setElements(elements);
	}

	public Object[] getElements(boolean left) {
		return getTableViewer(left).getElements();
	}

	public int getElementsCount(boolean left) {
		return getTableViewer(left).getElementCount();
	}

	/** removes all items of one side */
	public void clearTableViewer(boolean left) {
		ItemChooseTableViewer viewer = getTableViewer(left);
		// Copied for the same reason as the move-all buttons.
		viewer.removeElements(viewer.getElements().clone());
	}
}
