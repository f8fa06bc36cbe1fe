package com.norrolix.tool.action;

import java.io.File;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.model.TransportMetaData;
import com.norrolix.tool.resource.image.Images;
import com.norrolix.tool.transport.support.CsvFormat;
import com.norrolix.tool.transport.support.TableDataTransfer;

/**
 * Exports the rows of query results or tables to CSV files through the session's connection: all
 * rows, not only those loaded in the viewer. One source goes to the file the user names, several
 * to one file each in the chosen directory.
 */
public class OpenExportDialogAction extends ActionBase {

	/**
	 * The order matters: run() pairs the i-th source with the i-th file returned by chooseFiles().
	 */
	private final List<Source> sources = new ArrayList<Source>();

	private Session session;

	private TransportMetaData.TransportSourceType exportSourceType = TransportMetaData.TransportSourceType.RESULTSET;

	/** One thing to export: a query (with its parameters) and the name of its file. */
	private static final class Source {
		final String sql;
		final List<Object> params;
		final String fileName;

		Source(String sql, List<Object> params, String fileName) {
			this.sql = sql;
			this.params = params;
			this.fileName = fileName;
		}
	}

	/** Exports the rows of a table of the current session, asking for the file. */
	public static void exportTable(String schema, String table) {
		OpenExportDialogAction action = new OpenExportDialogAction(Messages.getMessage("tool.export.action.tablenode")); //$NON-NLS-1$
		// With no condition, every row of the table is exported.
		action.addSourceTable(schema, table, null, null);
		action.setExportSourceType(TransportMetaData.TransportSourceType.TABLE);
		action.setSession(SessionContext.currentSession());
		action.run();
	}

	public OpenExportDialogAction(String text) {
		super(text);
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.EXPORT_DATA));
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public void setExportSourceType(TransportMetaData.TransportSourceType exportSourceType) {
		this.exportSourceType = exportSourceType;
	}

	/** Adds a table, its rows filtered by the condition (a WHERE clause, or null for all rows). */
	public void addSourceTable(String schema, String table, String condition, CommonTableViewer tv) {
		String sql = "SELECT * FROM " + TableDataTransfer.qualifiedName(schema, table); //$NON-NLS-1$
		// A blank condition counts as none, so no empty WHERE clause is built.
		if (condition != null && condition.trim().length() > 0) {
			sql += " WHERE " + condition; //$NON-NLS-1$
		}
		// Only the table name, without the schema, becomes the suggested file name.
		sources.add(new Source(sql, null, table));
	}

	/** Adds the query behind a result. */
	public void addsourceResultSet(SQLResultSet resultSet, CommonTableViewer tv) {
		// Unnamed results are numbered by position. Example: the third source added, with two
		// already present, becomes "result3".
		String name = resultSet.getTableName() != null ? resultSet.getTableName() : "result" + (sources.size() + 1); //$NON-NLS-1$
		sources.add(new Source(resultSet.getSql(), resultSet.getParamList(), name));
	}

	@Override
	public void run() {
		// Checked before any dialog, so the user is not asked for files that could not be written.
		if (sources.isEmpty() || session == null || session.getConnection() == null) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("tool.export.action.no_source")); //$NON-NLS-1$
			return;
		}
		final List<File> files = chooseFiles();
		if (files == null) {
			return;
		}
		final CsvFormat csv = new CsvFormat(',');
		// A one-element array, because the lambda cannot assign a captured local but can add to an
		// array element.
		final long[] rows = new long[1];
		ProgressMonitorDialog progress = new ProgressMonitorDialog(getShell());
		try {
			// Forked and cancellable: the export runs off the UI thread while the dialog shows one
			// unit of progress per source.
			progress.run(true, true, (IProgressMonitor monitor) -> {
				monitor.beginTask(getText(), sources.size());
				try {
					// A cancel stops the loop before the next source. It is also passed to
					// exportQuery, and files already written are kept.
					for (int i = 0; i < sources.size() && !monitor.isCanceled(); i++) {
						Source source = sources.get(i);
						monitor.subTask(files.get(i).getName());
						// Each file is created or truncated, written as UTF-8, and closed even
						// when the export fails.
						try (Writer writer = Files.newBufferedWriter(files.get(i).toPath(), StandardCharsets.UTF_8)) {
							rows[0] += TableDataTransfer.exportQuery(session.getConnection(), source.sql, source.params,
									writer, csv, monitor::isCanceled);
						}
						monitor.worked(1);
					}
				} catch (Exception e) {
					// Any failure ends the remaining sources. ProgressMonitorDialog rethrows it,
					// and it is caught below.
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			});
			// The directory shown is the first file's. With several sources, all files share that
			// directory.
			SimpleMessageDialog.openInformation(getShell(),
					Messages.getMessage("tool.export.action.finished", rows[0], files.get(0).getParent())); //$NON-NLS-1$
		} catch (InvocationTargetException e) {
			// The cause is the exception that was wrapped inside the runnable.
			ExceptionDialog.showException(getShell(), Messages.getMessage("tool.action.table_export_action.exportfail"), //$NON-NLS-1$
					e.getCause());
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that code further up the call stack can still see it.
			Thread.currentThread().interrupt();
		}
	}

	/** The file of each source; null when the user cancels. */
	private List<File> chooseFiles() {
		List<File> files = new ArrayList<File>();
		// With one source the user picks the file itself. With several, the user picks only a
		// directory.
		if (sources.size() == 1) {
			FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
			dialog.setFilterExtensions(new String[] { "*.csv" }); //$NON-NLS-1$
			dialog.setFileName(sources.get(0).fileName + ".csv"); //$NON-NLS-1$
			// Makes the dialog ask before replacing an existing file.
			dialog.setOverwrite(true);
			String path = dialog.open();
			if (path == null) {
				return null;
			}
			files.add(new File(path));
			return files;
		}
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setMessage(Messages.getMessage("tool.export.page.file_exp_info.file_dir")); //$NON-NLS-1$
		String directory = dialog.open();
		if (directory == null) {
			return null;
		}
		for (Source source : sources) {
			File file = new File(directory, source.fileName + ".csv"); //$NON-NLS-1$
			// Sources with the same name get distinct files, e.g. "orders.csv" and then
			// "orders_2.csv". Only names chosen in this loop are compared.
			for (int n = 2; files.contains(file); n++) {
				file = new File(directory, source.fileName + "_" + n + ".csv"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			files.add(file);
		}
		return files;
	}

}
