/*
 * Shows the workbench page's open editors and keeps the list current. A part listener, added in
 * createPartControl and removed in dispose, refreshes the viewer when an editor opens, closes, is
 * activated or gets new input. The viewer's input is the page itself, which ContentProvider turns
 * into one EditorNode per editor reference.
 */
package com.norrolix.tool.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

import com.norrolix.tool.WorkbenchManager;

/**
 * View listing the editors open on the page (as EditorNode elements); double-click activates the
 * editor. Its content provider is ContentProvider, bound in plugin.xml.
 */
public class EditorNavigator extends CommonNavigator {

	public static final String ID = "com.norrolix.tool.view.EditorNavigator"; //$NON-NLS-1$

	/**
	 * Each callback goes through refreshIfEditor, so events from views and other non-editor parts
	 * are ignored.
	 */
	private final IPartListener2 editorListener = new IPartListener2() {
		@Override
		public void partOpened(IWorkbenchPartReference partRef) {
			refreshIfEditor(partRef);
		}

		@Override
		public void partClosed(IWorkbenchPartReference partRef) {
			refreshIfEditor(partRef);
		}

		@Override
		public void partActivated(IWorkbenchPartReference partRef) {
			refreshIfEditor(partRef);
		}

		@Override
		public void partInputChanged(IWorkbenchPartReference partRef) {
			refreshIfEditor(partRef);
		}
	};

	private void refreshIfEditor(IWorkbenchPartReference partRef) {
		if (partRef instanceof IEditorReference) {
			refreshViewer();
		}
	}

	@Override
	protected Object getInitialInput() {
		// The page is the root element; ContentProvider.getElements expands it into the editor
		// nodes.
		return getSite().getPage();
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		// dispose removes this listener, so the page stops calling into the view once it is gone.
		getSite().getPage().addPartListener(editorListener);
	}

	@Override
	protected void handleDoubleClick(DoubleClickEvent event) {
		Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
		if (element instanceof EditorNode) {
			IWorkbenchPage page = getSite().getPage();
			// getPart(true) creates the editor part if it has not been restored yet, so it can
			// still be activated.
			page.activate(((EditorNode) element).editorRef.getPart(true));
		}
	}

	private void refreshViewer() {
		// Skips the refresh before the viewer exists or after its control is disposed, as when a
		// queued asyncExec runs after the view has closed.
		if (getCommonViewer() != null && !getCommonViewer().getControl().isDisposed()) {
			getCommonViewer().refresh();
		}
	}

	@Override
	public void dispose() {
		getSite().getPage().removePartListener(editorListener);
		super.dispose();
	}

	/** Refreshes the open editor navigator, if any; may be called from any thread. */
	public static void refresh() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		Display display = PlatformUI.getWorkbench().getDisplay();
		// asyncExec runs the refresh later on the UI thread, which is why other threads can call
		// this method. The view is looked up only when the refresh runs, since it may have closed
		// by then.
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				IViewPart view = WorkbenchManager.getView(ID);
				if (view instanceof EditorNavigator) {
					((EditorNavigator) view).refreshViewer();
				}
			}
		});
	}

	/** The open editors of the page given as input. */
	public static class ContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			if (!(inputElement instanceof IWorkbenchPage)) {
				return new Object[0];
			}
			List<EditorNode> nodes = new ArrayList<EditorNode>();
			for (IEditorReference reference : ((IWorkbenchPage) inputElement).getEditorReferences()) {
				// New nodes are built on every call. EditorNode compares by the identity of the
				// reference, so a new node equals the old one for the same editor.
				nodes.add(new EditorNode(reference));
			}
			return nodes.toArray();
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			// Only the page has children, so the tree is one level deep.
			return parentElement instanceof IWorkbenchPage ? getElements(parentElement) : new Object[0];
		}

		@Override
		public Object getParent(Object element) {
			return element instanceof EditorNode ? ((EditorNode) element).editorRef.getPage() : null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return element instanceof IWorkbenchPage;
		}

	}

}
