/*
 * Deletes the objects of the selected tree nodes, with subclasses supplying deleteNode() and
 * optionally turning on the CASCADE, DEFER and FORCE check boxes. OK runs doService(), which calls
 * service() on a worker thread. service() walks the selection in order and records each node's
 * status and error in maps. The label provider reads those maps on the UI thread, and each row is
 * refreshed through syncExec. Nodes that were deleted are removed from their parent and viewer on
 * the UI thread before afterDeleted() runs. The dialog closes only once the count of deleted nodes
 * reaches the size of the selection.
 */
package com.norrolix.tool.dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;

/**
 * Deletes the selected tree nodes' objects one after the other, showing each one's status and
 * error; CASCADE, DEFER and FORCE are offered when the selection needs them. Deleted nodes leave
 * their tree. The dialog closes when every object is deleted.
 */
public abstract class DeleteDialog extends DatabaseObjectDialog {

	/**
	 * Each status number is appended to the message key "tool.dialog.delete_dialog.status_" in
	 * column 3, so STATUS_ERROR gives the key ending "status_3".
	 */
	private static final int STATUS_WAITING = 0;

	private static final int STATUS_RUNNING = 1;

	private static final int STATUS_DELETED = 2;

	private static final int STATUS_ERROR = 3;

	protected final ITreeNode[] selectedNodes;

	/**
	 * These three flags are only set here, by the option check boxes.
	 */
	protected boolean cascade = false;

	protected boolean defer = false;

	protected boolean force = false;

	/**
	 * Written on the worker thread in setStatus() and read on the UI thread when a row is
	 * refreshed.
	 */
	private final Map<ITreeNode, Integer> statusMap = new HashMap<ITreeNode, Integer>();

	private final Map<ITreeNode, String> messageMap = new HashMap<ITreeNode, String>();

	/**
	 * Accumulates across runs of OK, so okPressed() can compare the total with the selection.
	 */
	private final List<ITreeNode> deletedNodes = new ArrayList<ITreeNode>();

	private TableViewer nodeTableViewer;

	public DeleteDialog(ITreeNode[] selectedNodes) {
		this.selectedNodes = selectedNodes;
		for (ITreeNode node : selectedNodes) {
			// Seeds every row as waiting, so column 3 always finds a status number for its message
			// key.
			statusMap.put(node, STATUS_WAITING);
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getMessage("tool.dialog.delete_dialog.title")); //$NON-NLS-1$
	}

	@Override
	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	/** The page listing the objects, with the CASCADE / DEFER / FORCE options. */
	protected void addGeneralPage() {
		Composite page = newPage(Messages.getMessage("tool.dialog.delete_dialog.general")); //$NON-NLS-1$
		((GridLayout) page.getLayout()).numColumns = 1;
		nodeTableViewer = new TableViewer(page, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		nodeTableViewer.getTable().setHeaderVisible(true);
		nodeTableViewer.getTable().setLinesVisible(true);
		nodeTableViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		String[] columnNames = getTableColumnNames();
		for (int i = 0; i < columnNames.length; i++) {
			TableColumn column = new TableColumn(nodeTableViewer.getTable(), SWT.LEFT);
			column.setText(columnNames[i]);
			// The first column is 24 pixels wide and has an empty header; doGetColumnText()
			// returns "" for index 0.
			column.setWidth(i == 0 ? 24 : 120);
		}
		nodeTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		nodeTableViewer.setLabelProvider(new NodeLabelProvider());
		nodeTableViewer.setInput(selectedNodes);

		Composite options = new Composite(page, SWT.NONE);
		// The grid has three columns, so any enabled options share one row.
		options.setLayout(new GridLayout(3, false));
		if (cascadeEnabled()) {
			newOption(options, "CASCADE", value -> cascade = value); //$NON-NLS-1$
		}
		if (deferEnabled()) {
			newOption(options, "DEFER", value -> defer = value); //$NON-NLS-1$
		}
		if (forceEnabled()) {
			newOption(options, "FORCE", value -> force = value); //$NON-NLS-1$
		}
	}

	private void newOption(Composite parent, String text, java.util.function.Consumer<Boolean> setter) {
		final Button button = new Button(parent, SWT.CHECK);
		button.setText(text);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Writes the field on each toggle, so the flags hold the boxes' current state when
				// service() runs.
				setter.accept(button.getSelection());
			}
		});
	}

	protected String[] getTableColumnNames() {
		return new String[] { "", Messages.getMessage("tool.dialog.delete_dialog.object_name"), //$NON-NLS-1$ //$NON-NLS-2$
				Messages.getMessage("tool.dialog.delete_dialog.object_type"), //$NON-NLS-1$
				Messages.getMessage("tool.dialog.delete_dialog.status"), //$NON-NLS-1$
				Messages.getMessage("tool.dialog.delete_dialog.message") }; //$NON-NLS-1$
	}

	/** Column texts: 1 name, 2 type, 3 status, 4 error message. */
	protected Object doGetColumnText(Object element, int columnIndex) {
		ITreeNode node = (ITreeNode) element;
		switch (columnIndex) {
		case 1:
			return node.getText();
		case 2:
			return getObjectType(node);
		case 3:
			return Messages.getMessage("tool.dialog.delete_dialog.status_" + statusMap.get(node)); //$NON-NLS-1$
		case 4:
			String message = messageMap.get(node);
			return message == null ? "" : message; //$NON-NLS-1$
		default:
			return ""; //$NON-NLS-1$
		}
	}

	/** The kind of object of the node: its parent's (folder's) text. */
	protected String getObjectType(ITreeNode node) {
		// A node without a parent gets an empty type.
		return node.getParent() == null ? "" : node.getParent().getText(); //$NON-NLS-1$
	}

	protected boolean cascadeEnabled() {
		return false;
	}

	protected boolean deferEnabled() {
		return false;
	}

	protected boolean forceEnabled() {
		return false;
	}

	/** Drops the object of the node; runs off the UI thread. */
	protected abstract void deleteNode(ITreeNode node);

	/** Called (off the UI thread) with the nodes deleted by one run, after they left their tree. */
	protected void afterDeleted(List<ITreeNode> deletedNodes) {
	}

	/** Deletes the objects not deleted yet; a failure is recorded on its row and the run goes on. */
	@Override
	protected void service() {
		List<ITreeNode> deletedNow = new ArrayList<ITreeNode>();
		for (ITreeNode node : selectedNodes) {
			// Rows already deleted are skipped, so a second OK after a partial failure retries
			// only the waiting and failed rows.
			if (statusMap.get(node) == STATUS_DELETED) {
				continue;
			}
			// setStatus() blocks on syncExec until the row is redrawn, so the user sees which
			// object is being dropped.
			setStatus(node, STATUS_RUNNING, null);
			try {
				deleteNode(node);
				setStatus(node, STATUS_DELETED, null);
				deletedNow.add(node);
			} catch (RuntimeException e) {
				// When the exception has no message, the class name is shown instead.
				setStatus(node, STATUS_ERROR, e.getMessage() == null ? e.getClass().getName() : e.getMessage());
			}
		}
		deletedNodes.addAll(deletedNow);
		// syncExec waits for the UI thread, so afterDeleted() sees the nodes already gone from
		// their trees.
		getShell().getDisplay().syncExec(() -> removeFromTree(deletedNow));
		afterDeleted(deletedNow);
	}

	private void removeFromTree(List<ITreeNode> nodes) {
		for (ITreeNode node : nodes) {
			ITreeNode parent = node.getParent();
			Object tree = node.getTree();
			if (parent != null) {
				parent.removeChild(node);
			}
			// The node is removed from the viewer only when the tree is a viewer whose control is
			// still alive.
			if (tree instanceof AbstractTreeViewer && !((AbstractTreeViewer) tree).getControl().isDisposed()) {
				((AbstractTreeViewer) tree).remove(node);
			}
		}
	}

	private void setStatus(ITreeNode node, int status, String message) {
		statusMap.put(node, status);
		messageMap.put(node, message);
		getShell().getDisplay().syncExec(() -> {
			if (nodeTableViewer != null && !nodeTableViewer.getControl().isDisposed()) {
				nodeTableViewer.refresh(node);
			}
		});
	}

	@Override
	protected void okPressed() {
		// Blocks while pumping UI events and returns whatever service() threw.
		Throwable t = doService();
		if (t != null) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("tool.dialog.delete_dialog.error"), t); //$NON-NLS-1$
			return;
		}
		// Example: with 3 objects selected, 2 deleted and 1 failed, the count is 2 against 3, so
		// the dialog stays open on the error row. A later OK that deletes the third raises the
		// count to 3 and closes the dialog.
		if (deletedNodes.size() == selectedNodes.length) {
			super.okPressed();
		}
	}

	private class NodeLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			Object text = doGetColumnText(element, columnIndex);
			// A null column text is shown as an empty cell.
			return text == null ? "" : String.valueOf(text); //$NON-NLS-1$
		}

	}

}
