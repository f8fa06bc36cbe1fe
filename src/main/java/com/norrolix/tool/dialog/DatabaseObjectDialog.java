package com.norrolix.tool.dialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.tool.WorkbenchManager;

/**
 * Dialog that creates, alters or shows a database object. Its pages are listed on the left
 * (selectionComposite) and shown on the right; an optional DDL page shows buildDDL(). The work
 * (service()) runs off the UI thread through doService(), with the controls disabled and a
 * progress bar shown meanwhile.
 */
public class DatabaseObjectDialog extends TrayDialog {

	/** The session the dialog works on. */
	protected Session session;

	/** Holds the list of page names. */
	protected Composite selectionComposite;

	private Table pageTable;

	private Composite pageContainer;

	private StackLayout pageLayout;

	private final List<Composite> pages = new ArrayList<Composite>();

	/**
	 * Stays -1 when no DDL page is added.
	 */
	private int ddlPageIndex = -1;

	private StyledText ddlText;

	private ProgressBar progressBar;

	private GridData progressBarData;

	/**
	 * Enabled state per control, filled by saveUIState and emptied by restoreUI.
	 */
	private final Map<Control, Boolean> uiState = new HashMap<Control, Boolean>();

	public DatabaseObjectDialog() {
		this(WorkbenchManager.getActiveShell());
	}

	public DatabaseObjectDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
		// The dialog works on the session current when it is made: the navigator action that opens it
		// has just made its node's session current; a subclass may set another one.
		session = SessionContext.currentSession();
	}

	public Session getSession() {
		return session;
	}

	@Override
	public void create() {
		// initDialog and afterCreate run after super.create(), so the dialog area and the buttons
		// already exist.
		super.create();
		initDialog();
		afterCreate();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) composite.getLayout();
		// Two columns: the page list and the page area. The session link and the progress bar span
		// both.
		layout.numColumns = 2;

		selectionComposite = new Composite(composite, SWT.NONE);
		GridData selectionData = new GridData(SWT.FILL, SWT.FILL, false, true);
		selectionData.widthHint = 130;
		selectionComposite.setLayoutData(selectionData);
		GridLayout selectionLayout = new GridLayout();
		selectionLayout.marginWidth = 0;
		selectionLayout.marginHeight = 0;
		selectionComposite.setLayout(selectionLayout);
		pageTable = new Table(selectionComposite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		pageTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		pageTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showPage(pageTable.getSelectionIndex());
			}
		});

		pageContainer = new Composite(composite, SWT.NONE);
		GridData pageData = new GridData(GridData.FILL_BOTH);
		// DLUs scale with the dialog font.
		pageData.widthHint = convertHorizontalDLUsToPixels(320);
		pageData.heightHint = convertVerticalDLUsToPixels(220);
		pageContainer.setLayoutData(pageData);
		pageLayout = new StackLayout();
		pageContainer.setLayout(pageLayout);

		addPages();
		// With zero or one page the list is excluded from the layout and hidden; newPage shows it
		// again if a second page comes later.
		if (pages.size() <= 1) {
			selectionData.exclude = true;
			selectionComposite.setVisible(false);
		}

		if (isShowSessionProperty()) {
			Link sessionLink = new Link(composite, SWT.NONE);
			sessionLink.setText("<a>" + Messages.getMessage("tool.dialog.database_object_dialog.session_property") + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			sessionLink.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			sessionLink.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					showSessionProperty(getSession());
				}
			});
		}

		progressBar = createProgressBar(composite);
		progressBarData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		progressBar.setLayoutData(progressBarData);
		// Excluded as well as hidden, so the idle bar takes no space.
		progressBarData.exclude = true;
		progressBar.setVisible(false);
		return composite;
	}

	/** Adds the pages through newPage(); subclasses add theirs. */
	protected void addPages() {
	}

	/** Adds a page with the given name and returns its composite (a two-column grid). */
	protected Composite newPage(String name) {
		Composite page = new Composite(pageContainer, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		page.setLayout(layout);
		pages.add(page);
		TableItem item = new TableItem(pageTable, SWT.NONE);
		item.setText(name);
		if (pages.size() > 1 && selectionComposite.getLayoutData() instanceof GridData) {
			((GridData) selectionComposite.getLayoutData()).exclude = false;
			selectionComposite.setVisible(true);
		}
		return page;
	}

	/** Adds the page that shows the DDL of the dialog's current input, with a button to save it. */
	protected void addDDLPage() {
		Composite page = newPage("DDL"); //$NON-NLS-1$
		// The DDL page is the one newPage has just appended.
		ddlPageIndex = pages.size() - 1;
		GridLayout layout = (GridLayout) page.getLayout();
		layout.numColumns = 1;
		ddlText = new StyledText(page, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
		ddlText.setLayoutData(new GridData(GridData.FILL_BOTH));
		Button saveButton = new Button(page, SWT.PUSH);
		saveButton.setText(Messages.getMessage("tool.dialog.database_object_dialog.save1")); //$NON-NLS-1$
		saveButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		saveButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveDDL();
			}
		});
	}

	/** Writes the DDL text to a file the user chooses, asking before overwriting one. */
	private void saveDDL() {
		FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
		fileDialog.setText(Messages.getMessage("tool.dialog.database_object_dialog.save2")); //$NON-NLS-1$
		fileDialog.setFilterExtensions(new String[] { "*.sql", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
		String path = fileDialog.open();
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			MessageDialog confirm = new MessageDialog(getShell(), getShell().getText(), null,
					Messages.getMessage("tool.dialog.database_object_dialog.exist", path), MessageDialog.QUESTION, //$NON-NLS-1$
					new String[] { Messages.getMessage("tool.dialog.database_object_dialog.yes"), //$NON-NLS-1$
							Messages.getMessage("tool.dialog.database_object_dialog.no") }, //$NON-NLS-1$
					1);
			// The default button is 1 ("no"); anything but 0, closing the box included, leaves the
			// file alone.
			if (confirm.open() != 0) {
				return;
			}
		}
		try {
			// Written as UTF-8, replacing the file's whole content.
			Files.write(file.toPath(), ddlText.getText().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("tool.dialog.database_object_dialog.saveerror"), e); //$NON-NLS-1$
		}
	}

	/** The DDL the dialog would run; shown on the DDL page. */
	protected String buildDDL() {
		return ""; //$NON-NLS-1$
	}

	/** Fills the pages once they exist; the base shows the first page. */
	protected void initDialog() {
		// Only when no page is on top yet, so a page chosen earlier is kept.
		if (!pages.isEmpty() && pageLayout.topControl == null) {
			selectPage(0);
		}
	}

	/** Called after the dialog is created and initialised. */
	protected void afterCreate() {
	}

	/** Shows the page with the given index. */
	protected void selectPage(int pageIndex) {
		// Out-of-range indices are ignored, e.g. -1 when the list has no selection.
		if (pageIndex < 0 || pageIndex >= pages.size()) {
			return;
		}
		pageTable.setSelection(pageIndex);
		showPage(pageIndex);
	}

	private void showPage(int pageIndex) {
		if (pageIndex < 0 || pageIndex >= pages.size()) {
			return;
		}
		pageLayout.topControl = pages.get(pageIndex);
		pageContainer.layout();
		selectionPageChanged(pageIndex);
	}

	/** Called when a page is shown; the DDL page rebuilds its text. */
	protected void selectionPageChanged(int pageIndex) {
		// Rebuilt each time the DDL page is shown, so it follows the current input; null shows as
		// empty.
		if (pageIndex == ddlPageIndex && ddlText != null) {
			String ddl = buildDDL();
			ddlText.setText(ddl == null ? "" : ddl); //$NON-NLS-1$
		}
	}

	/** Whether a link to the session's properties is shown. */
	protected boolean isShowSessionProperty() {
		return false;
	}

	protected void showSessionProperty(Session session) {
		new SessionPropertyDialog(getShell(), session).open();
	}

	protected ProgressBar createProgressBar(Composite parent) {
		return new ProgressBar(parent, SWT.HORIZONTAL | SWT.INDETERMINATE);
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	protected boolean isShowProgressBar() {
		return progressBar != null && !progressBar.isDisposed() && progressBar.getVisible();
	}

	public void showProgressBar() {
		setProgressBarVisible(true);
	}

	public void hideProgressBar() {
		setProgressBarVisible(false);
	}

	private void setProgressBarVisible(boolean visible) {
		if (progressBar == null || progressBar.isDisposed()) {
			return;
		}
		progressBarData.exclude = !visible;
		progressBar.setVisible(visible);
		progressBar.getParent().layout();
	}

	/** Makes the current thread work on the dialog's session; service() calls it first. */
	protected void beforeService() {
		SessionContext.setCurrentSession(getSession());
	}

	/** The dialog's work; runs off the UI thread, so widgets are reached through syncExec. */
	protected void service() {
	}

	/**
	 * Runs service() on a background thread with the controls disabled and the progress bar shown,
	 * keeping the UI responsive. Returns what service() threw, or null.
	 */
	protected Throwable doService() {
		final Shell shell = getShell();
		final Display display = shell.getDisplay();
		final Throwable[] error = new Throwable[1];
		final boolean[] done = new boolean[1];
		// A bar already shown is left showing afterwards; only a bar shown here is hidden again.
		boolean progressShown = isShowProgressBar();
		// Saved before disabling, so restoreUI brings back the earlier states, not all-false.
		saveUIState(shell);
		disableUI(shell);
		if (!progressShown) {
			showProgressBar();
		}
		shell.setCursor(display.getSystemCursor(SWT.CURSOR_APPSTARTING));
		// Every Throwable is caught and handed back to the caller. done is set in finally and
		// wake() rouses the loop below from sleep().
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					service();
				} catch (Throwable t) {
					error[0] = t;
				} finally {
					done[0] = true;
					display.wake();
				}
			}
		}, getClass().getSimpleName() + "-service"); //$NON-NLS-1$
		// Daemon, so a still-running service does not keep the JVM alive at exit.
		worker.setDaemon(true);
		worker.start();
		try {
			// Nested event loop: the UI keeps dispatching events, a cancel among them, until
			// service() ends.
			while (!done[0]) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} finally {
			// The shell may be disposed while the loop ran; then there is nothing to restore.
			if (!shell.isDisposed()) {
				shell.setCursor(null);
				if (!progressShown) {
					hideProgressBar();
				}
				restoreUI(shell);
			}
		}
		// Null when service() ended normally.
		return error[0];
	}

	/** Records the enabled state of every control under the shell. */
	public void saveUIState(Shell shell) {
		// Cleared first, so controls from an earlier run do not linger.
		uiState.clear();
		saveState(shell);
	}

	private void saveState(Control control) {
		uiState.put(control, control.getEnabled());
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				saveState(child);
			}
		}
	}

	/** Disables the controls under the shell that shouldDisableIt() names. */
	public void disableUI(Shell shell) {
		disable(shell);
	}

	private void disable(Control control) {
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				disable(child);
			}
		}
		// Only leaves are disabled. A disabled composite would make all its children unusable, the
		// progress bar too, which is itself skipped. Empty composites count as leaves.
		if (!(control instanceof Shell) && control != progressBar && shouldDisableIt(control)
				&& !(control instanceof Composite && ((Composite) control).getChildren().length > 0)) {
			control.setEnabled(false);
		}
	}

	/** Puts back the enabled states saved by saveUIState(). */
	public void restoreUI(Shell shell) {
		// Controls disposed meanwhile are skipped.
		for (Map.Entry<Control, Boolean> entry : uiState.entrySet()) {
			if (!entry.getKey().isDisposed()) {
				entry.getKey().setEnabled(entry.getValue());
			}
		}
		uiState.clear();
	}

	/** Whether the control is disabled while the service runs. */
	protected boolean shouldDisableIt(Control control) {
		return true;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		if (hasCancelButton()) {
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}
	}

	protected boolean hasCancelButton() {
		return true;
	}

	protected Button getOkButton() {
		return getButton(IDialogConstants.OK_ID);
	}

	/** Null-safe string equality. */
	protected boolean equals(String s1, String s2) {
		// An overload taking two strings, not Object.equals; two nulls are equal.
		return s1 == null ? s2 == null : s1.equals(s2);
	}

}
