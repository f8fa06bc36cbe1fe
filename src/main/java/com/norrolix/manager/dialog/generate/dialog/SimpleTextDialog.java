/*
 * Shows one string in a read-only, wrapping text area inside a scrolled composite, with only an OK
 * button. The caller supplies the shell title and height; the width is fixed at 500.
 */
package com.norrolix.manager.dialog.generate.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SimpleTextDialog extends AbstractDialog {
	private String data;
	private String title;
	private int height;

	/**
	 * height is the shell height in pixels.
	 */
	public SimpleTextDialog(Shell parent,String textData,String title,int height) {
		super(parent);
		this.data = textData;
		this.title = title;
		this.height = height;
	}

	@Override
	protected void configureShell(Shell newShell) {
		// Title, size and layout are set before the superclass configures the shell.
		newShell.setText(title);
		newShell.setSize(500, height);
		newShell.setLayout(new FillLayout());
		super.configureShell(newShell);
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite)super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout)rootComposite.getLayout();
		gridLayout.numColumns = 1;
		// FillLayout makes the scrolled area take the whole dialog area.
		rootComposite.setLayout(new FillLayout());
		rootComposite.setSize(500, 280);
		
		//滚动面板
		ScrolledComposite scrolledArea = new ScrolledComposite(rootComposite, SWT.MULTI | SWT.WRAP);
		GridData gridData = new GridData(GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL);
		scrolledArea.setLayout(new FillLayout());
		//滚动面板之内有一个只读文本文件
		Text textArea = new Text(scrolledArea, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
		// SWT rejects a null string in setText, so callers must pass real text.
		textArea.setText(data);
		textArea.setEditable(false);
		textArea.setLayoutData(gridData);
		scrolledArea.setContent(textArea);
		// Expanding in both directions makes the text fill the visible scrolled area.
		scrolledArea.setExpandVertical(true);
		scrolledArea.setExpandHorizontal(true);
		return rootComposite;
	}

	@Override
	protected boolean hasCancelButton() {
		return false;
	}
	
	@Override
	protected void okPressed() {
		super.okPressed();
	}
}
