package com.norrolix.tool.action;

import java.util.Map;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;

/**
 * Colours the rows whose value in a column equals the value of the chosen cell. The viewer keeps
 * its row colours (key: rowColorKey(column, cell text)) in a Map&lt;String, RGB&gt; stored as the
 * table widget's data under ROW_COLOR_DATA; the action is disabled when there is none.
 */
public class AddRowColorAction extends ActionBase {

	/** Name of the table widget data holding the viewer's Map&lt;String, RGB&gt; of row colours. */
	public static final String ROW_COLOR_DATA = "rowColor"; //$NON-NLS-1$

	private final Object row;

	private final int column;

	private final CommonTableViewer tv;

	public AddRowColorAction(Object row, int column, CommonTableViewer tv) {
		super(Messages.getMessage("tool.action.add_row_color")); //$NON-NLS-1$
		this.row = row;
		this.column = column;
		this.tv = tv;
		// The enabled state is fixed here; if the table has no colour map, the action stays
		// disabled.
		setEnabled(getRowColors(tv) != null);
	}

	/** The key of the rows whose column holds the text. */
	public static String rowColorKey(int column, Object cellText) {
		// Example: column 2 with the text "Oslo" gives "2:Oslo". A null cell gives "2:".
		return column + ":" + (cellText == null ? "" : String.valueOf(cellText)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@SuppressWarnings("unchecked")
	static Map<String, RGB> getRowColors(CommonTableViewer tv) {
		Object data = tv.getTable().getData(ROW_COLOR_DATA);
		// Any other data, or none, gives null, which disables the action and makes run() do
		// nothing.
		return data instanceof Map ? (Map<String, RGB>) data : null;
	}

	@Override
	public void run() {
		// The map is fetched again because the table's data may have changed since construction.
		Map<String, RGB> rowColors = getRowColors(tv);
		if (rowColors == null) {
			return;
		}
		String key = rowColorKey(column, tv.getColumnTextPublic(row, column));
		ColorDialog dialog = new ColorDialog(tv.getShell());
		// Pre-selects the colour already stored for this key, if there is one.
		dialog.setRGB(rowColors.get(key));
		RGB rgb = dialog.open();
		// Null means the dialog was cancelled, and the map is then left unchanged.
		if (rgb != null) {
			rowColors.put(key, rgb);
			// Refreshes so the rows are repainted from the updated map.
			tv.refresh();
		}
	}

}
