/*
 * Runs the SQL given by setSql on the current session and shows one page of up to PAGE_SIZE rows
 * in a table, rebuilding its columns from each result. create() loads the first page, and Previous
 * and Next call showPage with an offset one page back or ahead. showPage keeps offset and
 * lastPage, which set the row label and which buttons are enabled. setSql has to come before the
 * dialog is created, since creating it already runs the query.
 */
package com.norrolix.tool.dialog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.jdbc.DefaultResultSetProcessor;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;

/**
 * Shows the rows of a query page by page (previous / next).
 */
public class BasePreviewDataDialog extends Dialog {

	/**
	 * Custom button ids above CLIENT_ID, so buttonPressed can tell them apart from the standard
	 * cancel id it passes on to close the dialog.
	 */
	private static final int PREVIOUS_ID = IDialogConstants.CLIENT_ID + 1;

	private static final int NEXT_ID = IDialogConstants.CLIENT_ID + 2;

	private static final int PAGE_SIZE = 100;

	private String sql;

	/**
	 * Zero-based index of the first shown row; it changes only when a page loads.
	 */
	private long offset = 0;

	private Table table;

	private Label pageLabel;

	/**
	 * True when the last page read held fewer than PAGE_SIZE rows. A page of exactly PAGE_SIZE
	 * rows leaves it false, so when the result has a multiple of PAGE_SIZE rows, Next stays
	 * enabled and the page after it holds no rows.
	 */
	private boolean lastPage = false;

	public BasePreviewDataDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getMessage("tool.dialog.base_preview_data_dialog.title")); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 640;
		data.heightHint = 360;
		table.setLayoutData(data);
		pageLabel = new Label(composite, SWT.NONE);
		pageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, PREVIOUS_ID, Messages.getMessage("tool.dialog.base_preview_data_dialog.previous"), false); //$NON-NLS-1$
		createButton(parent, NEXT_ID, Messages.getMessage("tool.dialog.base_preview_data_dialog.next"), false); //$NON-NLS-1$
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	public void create() {
		super.create();
		// super.create() builds the table, label and buttons first, and showPage needs all of
		// them.
		showPage(0);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == PREVIOUS_ID) {
			// Clamped at 0, so from offset 40 Previous shows rows from 0, not from -60.
			showPage(Math.max(0, offset - PAGE_SIZE));
		} else if (buttonId == NEXT_ID) {
			showPage(offset + PAGE_SIZE);
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/** Loads and shows the page starting at the given row. */
	private void showPage(long pageOffset) {
		SQLTable sqlTable = getSQLTable(SessionContext.currentSession(), new DefaultResultSetProcessor(), pageOffset,
				PAGE_SIZE);
		// On failure the table, offset, label and buttons keep showing the previous page.
		if (sqlTable == null) {
			return;
		}
		offset = pageOffset;
		lastPage = sqlTable.getRowCount() < PAGE_SIZE;
		table.setRedraw(false);
		try {
			// Columns are disposed and made again because each page comes from a new query result.
			// setRedraw(false) hides the rebuild, and the finally block turns drawing back on even
			// if filling throws.
			table.removeAll();
			for (TableColumn column : table.getColumns()) {
				column.dispose();
			}
			for (SQLColumn sqlColumn : sqlTable.getColumns()) {
				TableColumn column = new TableColumn(table, SWT.LEFT);
				column.setText(sqlColumn.getName());
				column.setWidth(120);
			}
			for (SQLRow row : sqlTable.getRows()) {
				TableItem item = new TableItem(table, SWT.NONE);
				for (int i = 0; i < row.getColumnCount(); i++) {
					Object value = row.getValue(i);
					item.setText(i, value == null ? "" : String.valueOf(value)); //$NON-NLS-1$
				}
			}
		} finally {
			table.setRedraw(true);
		}
		// Shows one-based bounds: offset 100 with 100 rows gives 101 to 200.
		pageLabel.setText(Messages.getMessage("tool.dialog.base_preview_data_dialog.rows", offset + 1, //$NON-NLS-1$
				offset + sqlTable.getRowCount()));
		Button previous = getButton(PREVIOUS_ID);
		Button next = getButton(NEXT_ID);
		previous.setEnabled(offset > 0);
		next.setEnabled(!lastPage);
	}

	/**
	 * Reads pageSize rows from row offset on, running the dialog's SQL on the session; null (after
	 * showing the error) when that fails.
	 */
	protected SQLTable getSQLTable(Session session, DefaultResultSetProcessor resultSetProcessor, long offset,
			int pageSize) {
		try (PreparedStatement statement = session.getConnection().prepareStatement(sql)) {
			// Limits the statement to the rows up to the end of the page: offset 200 with a page
			// of 100 gives 300. Math.min keeps the sum within int range before the cast.
			statement.setMaxRows((int) Math.min(Integer.MAX_VALUE, offset + pageSize));
			try (ResultSet rs = statement.executeQuery()) {
				// The processor gets the page's offset and size. The statement and result set are
				// closed when their try blocks end, also on failure.
				resultSetProcessor.setOffset(offset);
				resultSetProcessor.setMaxRows(pageSize);
				return resultSetProcessor.process(rs);
			}
		} catch (SQLException e) {
			ExceptionDialog.showException(getShell(), e.getMessage(), e, true);
			return null;
		}
	}

}
