/*
 * Builds a two-list picker in a grid of three or four columns: the left list, a column of move
 * buttons, the right list and an optional column of up and down buttons for the right list. The
 * four move buttons and a double click on either list all go through move(). It appends the chosen
 * texts at the end of the target list, selects them there and removes them from the source. The
 * texts live only in the SWT lists, so setItems, getItems and removeAll work on those lists
 * directly.
 */
package com.norrolix.common.gui.item_choose;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Chooses texts by moving them between two lists: the available texts on the left, the chosen ones
 * on the right, optionally with buttons to order the chosen ones. Sides are named by a boolean: true
 * the left, false the right.
 */
public class ItemChooseComposite extends Composite {

	private org.eclipse.swt.widgets.List leftList;

	private org.eclipse.swt.widgets.List rightList;

	/**
	 * Holds just the four left and right move buttons, so setEnableLR can switch them without
	 * touching the up and down buttons.
	 */
	private final List<Button> moveButtons = new ArrayList<Button>();

	/** with buttons to order the chosen texts */
	public ItemChooseComposite(Composite parent, int style) {
		this(parent, style, true);
	}

	/**
	 * @param style the lists' selection style: SWT.SINGLE, otherwise several texts can be selected
	 * @param upAndDown whether the chosen texts can be moved up and down
	 */
	public ItemChooseComposite(Composite parent, int style, boolean upAndDown) {
		super(parent, SWT.NONE);
		// Four columns with the order buttons (left list, move buttons, right list, order
		// buttons), otherwise three.
		GridLayout layout = new GridLayout(upAndDown ? 4 : 3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		// Any style without SWT.SINGLE gives multi-selection. No other bit of style is used, and
		// the composite itself is always created with SWT.NONE.
		int listStyle = SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | ((style & SWT.SINGLE) != 0 ? SWT.SINGLE : SWT.MULTI);

		leftList = new org.eclipse.swt.widgets.List(this, listStyle);
		leftList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Composite buttons = buttonColumn();
		// Widgets fill the grid in creation order, so the button column must be created between
		// the two lists. These lambdas read rightList only when pressed, after it has been
		// assigned below.
		moveButtons.add(button(buttons, ">", () -> move(leftList, rightList, leftList.getSelectionIndices())));
		moveButtons.add(button(buttons, ">>", () -> move(leftList, rightList, all(leftList))));
		moveButtons.add(button(buttons, "<", () -> move(rightList, leftList, rightList.getSelectionIndices())));
		moveButtons.add(button(buttons, "<<", () -> move(rightList, leftList, all(rightList))));
		rightList = new org.eclipse.swt.widgets.List(this, listStyle);
		rightList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// DefaultSelection fires on a double click or Enter in a list. It moves the selected texts
		// just like the arrow buttons.
		leftList.addListener(SWT.DefaultSelection, e -> move(leftList, rightList, leftList.getSelectionIndices()));
		rightList.addListener(SWT.DefaultSelection, e -> move(rightList, leftList, rightList.getSelectionIndices()));
		if (upAndDown) {
			Composite order = buttonColumn();
			button(order, "\u2191", () -> moveChosen(true));
			button(order, "\u2193", () -> moveChosen(false));
		}
	}

	private Composite buttonColumn() {
		Composite column = new Composite(this, SWT.NONE);
		column.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true));
		column.setLayout(new GridLayout());
		return column;
	}

	private static Button button(Composite parent, String text, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 40;
		button.setLayoutData(data);
		button.addListener(SWT.Selection, e -> action.run());
		return button;
	}

	/**
	 * Returns the indices 0 to n-1, so a list of three texts gives {0, 1, 2}. The ">>" and "<<"
	 * buttons use these indices.
	 */
	private static int[] all(org.eclipse.swt.widgets.List list) {
		int[] indices = new int[list.getItemCount()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = i;
		}
		return indices;
	}

	private static void move(org.eclipse.swt.widgets.List from, org.eclipse.swt.widgets.List to, int[] indices) {
		if (indices.length == 0) {
			return;
		}
		// Sorting keeps the moved texts in source order. For example, selected indices {2, 0} in
		// [a, b, c] append a and then c. Removing all indices in one call afterwards keeps them
		// valid while the loop reads them.
		Arrays.sort(indices);
		// Clearing the target's selection first leaves only the just-moved texts selected.
		to.deselectAll();
		for (int index : indices) {
			to.add(from.getItem(index));
			to.select(to.getItemCount() - 1);
		}
		from.remove(indices);
	}

	private void moveChosen(boolean up) {
		int index = rightList.getSelectionIndex();
		int target = up ? index - 1 : index + 1;
		// Stops when nothing is selected (index -1) or when the target falls outside the list. For
		// example, moving the first text up gives target -1, and moving the last text down gives
		// target equal to the count.
		if (index < 0 || target < 0 || target >= rightList.getItemCount()) {
			return;
		}
		String item = rightList.getItem(index);
		rightList.remove(index);
		// Removing and then inserting shifts the neighbour: in [a, b, c] with b moved up, the list
		// becomes [a, c] and then [b, a, c].
		rightList.add(item, target);
		rightList.setSelection(target);
	}

	private org.eclipse.swt.widgets.List list(boolean left) {
		return left ? leftList : rightList;
	}

	public void setItems(String[] items, boolean left) {
		list(left).setItems(items);
	}

	public String[] getItems(boolean left) {
		return list(left).getItems();
	}

	public void removeAll(boolean left) {
		list(left).removeAll();
	}

	/** whether texts can be moved between the lists */
	public void setEnableLR(boolean enabled) {
		for (Button button : moveButtons) {
			button.setEnabled(enabled);
		}
		// The lists are disabled as well, so a double click cannot move texts while the buttons
		// are off.
		leftList.setEnabled(enabled);
		rightList.setEnabled(enabled);
	}

	@Override
	public boolean setFocus() {
		return leftList.setFocus();
	}
}
