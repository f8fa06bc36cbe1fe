package com.norrolix.tool.action;

import java.util.Map;

import org.eclipse.swt.graphics.RGB;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;

/**
 * Removes the colour of the rows whose value in a column equals the value of the chosen cell (see
 * AddRowColorAction); disabled when those rows have none.
 */
public class RemoveRowColorAction extends ActionBase {

	private final CommonTableViewer tv;

	private final String key;

	public RemoveRowColorAction(Object row, int column, CommonTableViewer tv) {
		super(Messages.getMessage("tool.action.remove_row_color")); //$NON-NLS-1$
		this.tv = tv;
		// The key is taken from the cell once, here, so later changes to the cell do not change
		// which colour is removed.
		this.key = AddRowColorAction.rowColorKey(column, tv.getColumnTextPublic(row, column));
		Map<String, RGB> rowColors = AddRowColorAction.getRowColors(tv);
		setEnabled(rowColors != null && rowColors.containsKey(key));
	}

	@Override
	public void run() {
		Map<String, RGB> rowColors = AddRowColorAction.getRowColors(tv);
		// Refreshes only when a colour was actually removed.
		if (rowColors != null && rowColors.remove(key) != null) {
			tv.refresh();
		}
	}

}
