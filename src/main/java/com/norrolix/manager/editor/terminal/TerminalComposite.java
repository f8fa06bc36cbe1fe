/*
 * SWT container that embeds the terminal. SWT.EMBEDDED lets TerminalFrameBase attach an AWT frame
 * to it through SWT_AWT, and closeEditor lets that frame's tab listener close the owning
 * TerminalEditor.
 */
package com.norrolix.manager.editor.terminal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class TerminalComposite extends Composite {
	private TerminalEditor terminalEditor;

	public TerminalComposite(Composite parent, TerminalEditor terminalEditor) {
		super(parent, SWT.EMBEDDED);
		this.terminalEditor = terminalEditor;
		GridData centerData = new GridData(GridData.FILL_BOTH);
		setLayoutData(centerData);
		// A single column with zero margins makes the embedded frame fill the whole editor area.
		GridLayout gl = new GridLayout(1, true);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		setLayout(gl);
		
	}

	public void closeEditor() {
		this.terminalEditor.close();
	}
}
