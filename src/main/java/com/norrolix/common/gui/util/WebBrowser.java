package com.norrolix.common.gui.util;

import java.net.URL;

import org.eclipse.swt.program.Program;

/**
 * Opens addresses in the system's web browser.
 */
public class WebBrowser {

	private WebBrowser() {
	}

	/**
	 * @return false when no program could be launched for the address
	 */
	public static boolean openURL(URL url) {
		// A null url throws here, before any program is launched.
		return Program.launch(url.toExternalForm());
	}
}
