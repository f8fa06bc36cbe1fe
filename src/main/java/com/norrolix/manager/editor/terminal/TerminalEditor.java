/*
 * Workbench editor that hosts one JediTerm session. createContentForm builds a TerminalComposite
 * and hands it to a TerminalFrame, which starts the shell, then types the input's initial command
 * into the new terminal. The frame's title listener calls setTitleAndStatus, which rewrites the
 * title and pushes it to the part name, the editor navigator and the status line on the UI thread.
 * myTitle is the shared state that the getters and TerminalEditorActionContributor read. dispose
 * closes the terminal widget before the base editor is disposed.
 */
package com.norrolix.manager.editor.terminal;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.manager.editor.BaseEditor;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.view.EditorNavigator;
import com.jediterm.terminal.ui.JediTermWidget;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;

public class TerminalEditor extends BaseEditor {
	public static final String ID = "com.norrolix.manager.editor.terminal.TerminalEditor"; //$NON-NLS-1$
	private String myTitle = "";
	private JediTermWidget widget;

	@Override
	protected void createContentForm(Composite parent) {

		TerminalComposite rootComposite = new TerminalComposite(parent, this);

		// The input is cast to TerminalEditorInput, so any other input type fails here with a
		// ClassCastException.
		String initCmd = ((TerminalEditorInput) input).getInitCmd();
		TerminalType terminalType = ((TerminalEditorInput) input).getTerminalType();
		TerminalFrame frame = new TerminalFrame(rootComposite, initCmd, this, terminalType);
		widget = frame.getTermWidget();
		myTitle = input.getName();

		// The command is followed by the platform line separator so the shell runs it as if Enter
		// were pressed. An empty command sends nothing.
		if (!StringUtil.isEmpty(initCmd)) {
			StringBuilder sb = new StringBuilder();
			sb.append(initCmd).append(TerminalFrameBase.LINE_SEPARATOR);
			widget.getTerminalStarter().sendString(sb.toString(), true);
		}
	}

	@Override
	public void dispose() {
		widget.close();
		super.dispose();
	}

	@Override
	public boolean isDirty() {
		// Always returns false, so the workbench never treats a terminal as having unsaved
		// changes.
		return false;
	}

	@Override
	protected void initContentForm(Composite parent) {

	}

	@Override
	protected String getHelp() {
		return null;
	}

	@Override
	protected boolean showPageIndex() {
		return false;
	}

	/**
	 * Returns false when there is no site or page. Otherwise it returns the page's result, with no
	 * save prompt.
	 */
	public boolean close() {
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			IWorkbenchPage page = site.getPage();
			if (page != null) {
				return page.closeEditor(this, false);
			}
		}
		return false;
	}

	public void setTitleAndStatus(String title) {
		if (SystemUtil.isWindows()) {
			// 把windows开启的产品为comspec而不是cmd.exe
			String comSpec = System.getenv("ComSpec");//$NON-NLS-1$
			if (StringUtil.containsIgnoreCase(title, comSpec)) {
				// Example: with ComSpec C:\Windows\system32\cmd.exe and title
				// "C:\WINDOWS\system32\cmd.exe - dir", the case-insensitive index finds the
				// original-case substring, and replacing it gives "CMD - dir".
				int i = title.toUpperCase().indexOf(comSpec.toUpperCase());
				title = title.replace(title.substring(i, i + comSpec.length()), "CMD");//$NON-NLS-1$
			} else {
				//是不是powershell
				String[] s = title.split(" ");//$NON-NLS-1$
				// Only the first space-separated token is checked. For example, "powershell.exe
				// -NoLogo" becomes "PowerShell -NoLogo".
				if (s != null && s.length > 0) {
					if (StringUtil.containsIgnoreCase(s[0], "powershell")) {//$NON-NLS-1$
						title = title.replace(title.substring(0, s[0].length()), "PowerShell");//$NON-NLS-1$	
					}
				}
			}
		}
		myTitle = title;
		TerminalEditor editor = this;
		// Widget and status-line updates are deferred to the display thread. The status line used
		// belongs to whichever editor is active when the runnable executes.
		Display.getDefault().asyncExec(() -> {
            // This section is executed in the UI thread
            super.setPartName(editor.myTitle);
            EditorNavigator.refresh();
            IStatusLineManager statusline = WorkbenchManager.getActiveEditor().getEditorSite().getActionBars().getStatusLineManager();
            statusline.setErrorMessage(null);
            statusline.setMessage(ImageFactory.getImage(Images.CONSOLE_VIEW), myTitle);

        });

	}

	public String getTitleToolTip() {
		return myTitle;
	}

	public String getMyTitle() {
		return myTitle;
	}

}
