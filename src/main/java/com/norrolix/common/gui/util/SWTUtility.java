package com.norrolix.common.gui.util;

import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Small SWT helpers: centering shells, busy cursor, scrolled composites, and saving/restoring the
 * enabled state of a composite's controls around a blocking run.
 */
public class SWTUtility {

	/** enabled state of each control, saved by {@link #saveUIState(Composite)} */
	private static final Map<Composite, Map<Control, Boolean>> UI_STATES = new IdentityHashMap<Composite, Map<Control, Boolean>>();

	private SWTUtility() {
	}

	/**
	 * Centers the shell over its parent shell, or over the primary monitor when it has none.
	 */
	public static void centerShell(Shell shell) {
		Rectangle area;
		// A parent that is not a visible shell falls back to the primary monitor.
		if (shell.getParent() instanceof Shell && ((Shell) shell.getParent()).isVisible()) {
			area = ((Shell) shell.getParent()).getBounds();
		} else {
			area = shell.getDisplay().getPrimaryMonitor().getClientArea();
		}
		Point size = shell.getSize();
		// Math.max keeps a shell larger than the area at its left or top edge. For example, an
		// area 800 wide and a shell 1000 wide give x = area.x.
		int x = area.x + Math.max(0, (area.width - size.x) / 2);
		int y = area.y + Math.max(0, (area.height - size.y) / 2);
		shell.setLocation(x, y);
	}

	/** Shows the wait cursor on every shell of the display. */
	public static void showBusyCursor() {
		setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT));
	}

	/** Restores the normal cursor on every shell of the display. */
	public static void showNormalCursor() {
		// A null cursor puts each shell back to its default cursor.
		setCursor(null);
	}

	/** Shows the wait cursor on the shell. */
	public static void showBusyCursor(Shell shell) {
		if (shell != null && !shell.isDisposed()) {
			shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
		}
	}

	/** Restores the normal cursor on the shell. */
	public static void showNormalCursor(Shell shell) {
		if (shell != null && !shell.isDisposed()) {
			shell.setCursor(null);
		}
	}

	private static void setCursor(Cursor cursor) {
		// Only shells that exist now are changed; a shell opened later keeps its own cursor.
		for (Shell shell : Display.getDefault().getShells()) {
			if (!shell.isDisposed()) {
				shell.setCursor(cursor);
			}
		}
	}

	/**
	 * Prepares a scrolled composite and returns its content composite (a one-column grid layout), which
	 * {@link #setScrolledCompositeContent(ScrolledComposite, Composite)} hands back when filled.
	 */
	public static Composite initScrolledComposite(ScrolledComposite scrolledComposite) {
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		Composite content = new Composite(scrolledComposite, SWT.NONE);
		content.setLayout(new GridLayout());
		return content;
	}

	/**
	 * Sets the filled composite as the scrolled composite's content and its minimum size, so scroll bars
	 * appear when the area is smaller.
	 */
	public static void setScrolledCompositeContent(ScrolledComposite scrolledComposite, Composite content) {
		scrolledComposite.setContent(content);
		// The preferred size is taken once, at this call. Content changed later needs this call
		// again to update the scroll range.
		Point size = content.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scrolledComposite.setMinSize(size);
	}

	/** Paints the composite and all its children with the list background color. */
	public static void setCompositeBackGround(Composite composite) {
		setCompositeBackGround(composite, composite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
	}

	/** Paints the composite and all its descendant composites and controls with the color. */
	public static void setCompositeBackGround(Composite composite, Color color) {
		composite.setBackground(color);
		// The recursion reaches composites at any depth.
		for (Control child : composite.getChildren()) {
			if (child instanceof Composite) {
				setCompositeBackGround((Composite) child, color);
			} else {
				child.setBackground(color);
			}
		}
	}

	/** Remembers the enabled state of the composite's controls, for {@link #restoreUI(Composite)}. */
	public static void saveUIState(Composite composite) {
		Map<Control, Boolean> states = new IdentityHashMap<Control, Boolean>();
		collectStates(composite, states);
		// The state is taken now, so call this before disableUI.
		UI_STATES.put(composite, states);
	}

	private static void collectStates(Control control, Map<Control, Boolean> states) {
		// The composite itself is recorded as well, so restoreUI gives it back its own state.
		states.put(control, control.getEnabled());
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collectStates(child, states);
			}
		}
	}

	/** Disables the composite and every control in it. */
	public static void disableUI(Composite composite) {
		setEnabled(composite, false);
	}

	private static void setEnabled(Control control, boolean enabled) {
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				setEnabled(child, enabled);
			}
		}
		control.setEnabled(enabled);
	}

	/** Gives every control the enabled state saved by {@link #saveUIState(Composite)}. */
	public static void restoreUI(Composite composite) {
		Map<Control, Boolean> states = UI_STATES.remove(composite);
		if (states == null) {
			// With nothing saved, everything is enabled, including controls that were disabled
			// before.
			setEnabled(composite, true);
			return;
		}
		// Controls created after the save are not in the map and keep their current state.
		// Disposed controls are skipped.
		for (Map.Entry<Control, Boolean> entry : states.entrySet()) {
			if (!entry.getKey().isDisposed()) {
				entry.getKey().setEnabled(entry.getValue());
			}
		}
	}
}
