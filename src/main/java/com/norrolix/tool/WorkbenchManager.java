package com.norrolix.tool;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Access to the running workbench: active window, page, parts and shell; opening editors and
 * attaching context help.
 */
public class WorkbenchManager {

	private WorkbenchManager() {
	}

	public static IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	/** The active workbench window, or the first one when no window is active (e.g. a dialog has the focus). */
	public static IWorkbenchWindow getActiveWindow() {
		// Returns null before the workbench starts and after it stops, so every caller of this and
		// the getters below must handle null.
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbench workbench = getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null && workbench.getWorkbenchWindowCount() > 0) {
			// Falls back to the first window in the order the workbench returns them.
			window = workbench.getWorkbenchWindows()[0];
		}
		return window;
	}

	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getActiveWindow();
		return window == null ? null : window.getActivePage();
	}

	public static IWorkbenchPart getActivePart() {
		IWorkbenchPage page = getActivePage();
		return page == null ? null : page.getActivePart();
	}

	public static IEditorPart getActiveEditor() {
		IWorkbenchPage page = getActivePage();
		return page == null ? null : page.getActiveEditor();
	}

	/** The shell of the active workbench window; else the display's active shell. */
	public static Shell getActiveShell() {
		IWorkbenchWindow window = getActiveWindow();
		// A disposed window shell is skipped in favour of the display's shell.
		if (window != null && window.getShell() != null && !window.getShell().isDisposed()) {
			return window.getShell();
		}
		// Display.getCurrent is null off the UI thread, and getDefault then supplies a display.
		// The returned active shell may still be null when no shell has the focus.
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		return display.getActiveShell();
	}

	/** The view with the given id on the active page, or null when it is not open. */
	public static IViewPart getView(String viewId) {
		IWorkbenchPage page = getActivePage();
		return page == null ? null : page.findView(viewId);
	}

	public static IEditorPart openEditor(IEditorInput input, String editorId, boolean activate) throws PartInitException {
		IWorkbenchPage page = getActivePage();
		if (page == null) {
			// With no page, this throws instead of returning null, so callers handle a single
			// PartInitException.
			throw new PartInitException("No active workbench page to open " + editorId); //$NON-NLS-1$
		}
		return page.openEditor(input, editorId, activate);
	}

	/** Attaches the context help id to the control, when the workbench runs. */
	public static void setHelp(Control control, String helpContextId) {
		// In any of these cases the call does nothing and no error is reported.
		if (control == null || control.isDisposed() || helpContextId == null || !PlatformUI.isWorkbenchRunning()) {
			return;
		}
		getWorkbench().getHelpSystem().setHelp(control, helpContextId);
	}

}
