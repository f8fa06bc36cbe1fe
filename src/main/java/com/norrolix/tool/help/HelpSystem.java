package com.norrolix.tool.help;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * Context help for controls outside the workbench parts (e.g. in wizard dialogs).
 */
public class HelpSystem {

	private HelpSystem() {
	}

	/** Opens the help of the context id when the user asks for help (F1) on the control. */
	public static void setHelp(Control control, String contextId) {
		// A disposed control or no context id gets no listener at all.
		if (control == null || control.isDisposed() || contextId == null) {
			return;
		}
		control.addHelpListener(e -> {
			// Outside a running workbench, F1 on the control does nothing.
			if (PlatformUI.isWorkbenchRunning()) {
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(contextId);
			}
		});
	}

}
