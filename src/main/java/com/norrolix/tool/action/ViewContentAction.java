/*
 * Holds the settings for one content dialog and opens it. run builds the dialog through
 * createViewContentDialog, which subclasses can replace, then passes on the font and size limit
 * before opening the dialog.
 */
package com.norrolix.tool.action;

import org.eclipse.swt.graphics.Font;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.tool.dialog.AbstractViewContentDialog;
import com.norrolix.tool.dialog.TableViewContentDialog;
import com.norrolix.tool.dialog.TableViewContentOperator;
import com.norrolix.tool.resource.image.Images;

/**
 * Opens the content dialog of the value the operator holds (e.g. the focused table cell).
 */
public class ViewContentAction extends ActionBase {

	protected final String dialogTitle;

	protected final TableViewContentOperator operator;

	/**
	 * The base createViewContentDialog reads this; the dialog stays read-only unless
	 * setEditable(true) is called before run.
	 */
	protected boolean editable = false;

	private Font font;

	/**
	 * In kilobytes, as the preference gives them; -1 leaves the dialog without a limit.
	 */
	private int maxLobSize = -1;

	public ViewContentAction(String text, String dialogTitle, TableViewContentOperator operator) {
		super(text);
		this.dialogTitle = dialogTitle;
		this.operator = operator;
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.VIEW_CONTENT));
		setId("viewContent");
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setMaxLobSize(int maxLobSize) {
		this.maxLobSize = maxLobSize;
	}

	/** The dialog to open; subclasses give a dialog of their own. */
	protected AbstractViewContentDialog createViewContentDialog() {
		return new TableViewContentDialog(getShell(), dialogTitle, operator, editable);
	}

	@Override
	public void run() {
		AbstractViewContentDialog dialog = createViewContentDialog();
		// A null font leaves the dialog's text in its default font.
		dialog.setFont(font);
		dialog.setMaxLobSize(maxLobSize);
		dialog.open();
	}

}
