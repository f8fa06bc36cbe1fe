/*
 * Runs a CSV import for one table: the target comes from addSourceTable or importTable, the
 * session from getSession, and run asks for the file and does the work. run first checks for a
 * table and a connected session, then opens a file dialog. It then reads the file as UTF-8 on a
 * worker thread under a cancelable progress dialog, passing TableDataTransfer the connection, a
 * comma format and the monitor's cancel state. On success the inserted row count is reported; a
 * failure inside the worker reaches the user through an exception dialog.
 */
package com.norrolix.tool.action;

import java.io.BufferedReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchPart;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.transport.support.CsvFormat;
import com.norrolix.tool.transport.support.TableDataTransfer;

/**
 * Imports the rows of a CSV file (first record: column names) into a table through the current
 * session's connection (the active part's), in one transaction.
 */
public class OpenImportDialogAction extends ActionBase {

	/**
	 * Schema and table stay null until addSourceTable is called; run refuses to start while the
	 * table is null.
	 */
	private String schema;

	private String table;

	/**
	 * Set only by importTable; while it is null, getSession looks at the active part and then at
	 * the current session.
	 */
	private Session session;

	/** Imports a CSV file the user chooses into a table of the current session. */
	public static void importTable(String schema, String table) {
		OpenImportDialogAction action = new OpenImportDialogAction(Messages.getMessage("tool.import.action.title")); //$NON-NLS-1$
		action.addSourceTable(schema, table);
		// Setting the field makes getSession return this session without looking at the active
		// part; if currentSession gives null, getSession still tries the active part.
		action.session = SessionContext.currentSession();
		action.run();
	}

	public OpenImportDialogAction(String text) {
		super(text);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.IMPORT_DATA));
	}

	public void addSourceTable(String schema, String table) {
		this.schema = schema;
		this.table = table;
	}

	/** The session given, else the active part's (e.g. the table browser's), else the current one. */
	private Session getSession() {
		if (session != null) {
			return session;
		}
		IWorkbenchPart part = WorkbenchManager.getActivePart();
		if (part instanceof ISessionProvider && ((ISessionProvider) part).getSession() != null) {
			return ((ISessionProvider) part).getSession();
		}
		return SessionContext.currentSession();
	}

	@Override
	public void run() {
		final Session session = getSession();
		// All three are checked before the file dialog opens, so a missing table or connection is
		// reported without the user having to choose a file.
		if (table == null || session == null || session.getConnection() == null) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("tool.import.action.no_table")); //$NON-NLS-1$
			return;
		}
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setFilterExtensions(new String[] { "*.csv", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
		final String path = dialog.open();
		if (path == null) {
			return;
		}
		// A one-element array, because the lambda can only capture effectively final locals and
		// must still hand the row count back.
		final long[] rows = new long[1];
		try {
			// fork=true runs the import off the UI thread, and cancelable=true lets the monitor's
			// cancel state reach importRows through monitor::isCanceled.
			new ProgressMonitorDialog(getShell()).run(true, true, (IProgressMonitor monitor) -> {
				monitor.beginTask(getText(), IProgressMonitor.UNKNOWN);
				try (BufferedReader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
					rows[0] = TableDataTransfer.importRows(session.getConnection(), schema, table, reader,
							new CsvFormat(','), monitor::isCanceled);
				} catch (Exception e) {
					// The runnable may only throw InvocationTargetException or
					// InterruptedException, so any other failure is wrapped here and unwrapped
					// with getCause below.
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			});
			SimpleMessageDialog.openInformation(getShell(),
					Messages.getMessage("tool.import.page.progress.task_hint.inserted", rows[0])); //$NON-NLS-1$
		} catch (InvocationTargetException e) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("tool.import.action.fail"), e.getCause()); //$NON-NLS-1$
		} catch (InterruptedException e) {
			// Restores the interrupt flag that the exception cleared.
			Thread.currentThread().interrupt();
		}
	}

}
