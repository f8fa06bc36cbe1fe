package com.norrolix.tool.dialog;

import java.sql.Types;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;

/**
 * Content dialog of a table cell, described by its column. Spatial columns get a GIS tab: a tool
 * bar and a browser that renderGisViewer() fills.
 */
public class TableViewContentDialog extends AbstractViewContentDialog {

	/** The GIS viewer; null when no browser is available. */
	protected Browser gisBrowser;

	protected ToolBarManager toolBarManager;

	public TableViewContentDialog(Shell parentShell, String title, TableViewContentOperator operator, boolean editable) {
		super(parentShell, title, operator, editable);
	}

	protected SQLColumn getSqlColumn() {
		return ((TableViewContentOperator) operator).getSqlColumn();
	}

	@Override
	public String[][] getElements() {
		SQLColumn column = getSqlColumn();
		if (column == null) {
			// Without a column, the property table is empty, and isImage and isGis are false.
			return new String[0][];
		}
		return new String[][] {
				{ Messages.getMessage("tool.dialog.view_content_dialog.column_name"), column.getName() }, //$NON-NLS-1$
				{ Messages.getMessage("tool.dialog.view_content_dialog.column_type"), column.getTypeName() } }; //$NON-NLS-1$
	}

	@Override
	public String[] getColumnNamesOfElement() {
		return new String[] { Messages.getMessage("tool.dialog.view_content_dialog.name"), //$NON-NLS-1$
				Messages.getMessage("tool.dialog.view_content_dialog.value") }; //$NON-NLS-1$
	}

	@Override
	public boolean isImage() {
		SQLColumn column = getSqlColumn();
		if (column == null) {
			return false;
		}
		// Only these binary JDBC types are shown as images; character types such as CLOB are not.
		switch (column.getType()) {
		case Types.BLOB:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean isGis() {
		return isGis(getSqlColumn());
	}

	/** Whether the column holds spatial values (the SYSGEO and SYSGEO2 types). */
	public boolean isGis(SQLColumn column) {
		String typeName = column == null ? null : column.getTypeName();
		// The match is on a case-sensitive prefix that includes the dot, so "SYSGEO.X" matches
		// while a bare "SYSGEO" does not.
		return typeName != null && (typeName.startsWith("SYSGEO.") || typeName.startsWith("SYSGEO2.")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean isNullOperatorSrc() {
		// Null data is treated as SQL NULL.
		return operator.getData() == null;
	}

	@Override
	protected String getNullStr() {
		return "NULL"; //$NON-NLS-1$
	}

	/** The cells of the source table to render in the GIS viewer; none for a single value. */
	protected Point[] getSelectedCells() {
		return new Point[0];
	}

	@Override
	protected void createGisArea(Composite parent) {
		// The tool bar is created before the browser so it sits above it.
		ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		toolBarManager = new ToolBarManager(toolBar);
		// The Browser constructor throws SWTError when no browser engine is available; a label
		// then states why and gisBrowser stays null.
		try {
			gisBrowser = new Browser(parent, SWT.NONE);
			gisBrowser.setLayoutData(new GridData(GridData.FILL_BOTH));
		} catch (SWTError e) {
			gisBrowser = null;
			Label label = new Label(parent, SWT.WRAP);
			label.setText(Messages.getMessage("tool.dialog.view_content_dialog.no_gis_viewer") + " " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// This is called even without a browser, because renderGisViewer returns early then.
		renderGisViewer();
	}

	/** Shows the value in the GIS viewer; the base shows its text. */
	protected void renderGisViewer() {
		if (gisBrowser == null) {
			return;
		}
		Object data = operator.getData();
		String text = data == null ? getNullStr() : String.valueOf(data);
		// & is escaped first so the entities added next are not escaped again; the value then
		// shows as literal text, for example "a<b" stays "a<b".
		gisBrowser.setText("<html><body><pre>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				+ "</pre></body></html>"); //$NON-NLS-1$
	}

	@Override
	public boolean close() {
		// The field is cleared so that a second close does not dispose the manager again.
		if (toolBarManager != null) {
			toolBarManager.dispose();
			toolBarManager = null;
		}
		return super.close();
	}

}
