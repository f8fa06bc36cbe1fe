/*
 * Editor part that shows a web page in an embedded browser instead of editable content. The URL
 * comes from the norrolix.ONLINE_URL system property, or else a built-in default. Saving does
 * nothing and the editor is never dirty.
 */
package com.norrolix.manager.editor.online;

import com.norrolix.tool.editor.EditorPartBase;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class OnlineEditor extends EditorPartBase {
	public static final String ID = "com.norrolix.manager.editor.online.OnlineEditor";
	private Browser browser;

	protected Control getControl() {
		return browser;
	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void createPartControl(Composite parent) {
		try {
			IEditorInput input = this.getEditorInput();
			if (input != null) {
				this.setPartName(input.getName());
			}
			browser = new Browser(parent, 32772);
			browser.setUrl(System.getProperty("norrolix.ONLINE_URL", "http://dds.example:7070/dds/DdsBase.html"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
