/*
 * Hosts the SQL debugger as an Eclipse text editor whose visible content is a DebugForm built in
 * place of the standard text widget. The session comes from the DebugEditorInput when the part
 * control is created. The editor is read-only from the workbench's view: it is never dirty and
 * saving does nothing. Find/replace is its only registered action, and it is retargeted to
 * whichever debug SQL viewer is current through getAdapter and changeFindReplaceTarget. On dispose
 * it closes debug statements, shuts down this form's debugger in DebugEngine, and then closes the
 * session.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.event.AbstractNotifiable;
import com.norrolix.common.gui.busy.BusyExecutor;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.isql.editor.SqlDocumentProvider;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.tool.WorkbenchManager;

import java.util.ResourceBundle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.FindReplaceAction;
import org.eclipse.ui.texteditor.IAbstractTextEditorHelpContextIds;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.ResourceAction;

public class DebugEditor extends TextEditor implements ISessionProvider {
	/**
	 * Stays null until createPartControl runs, so getControl and getSqlTextViewer depend on that
	 * call having happened.
	 */
	private DebugForm debugForm = null;
	private Session session;
	/**
	 * Captured in createPartControl and reused in dispose to run the session close as a busy task.
	 */
	private Shell shell;
	private DebugEditorInput input;

	public Session getSession() {
		return session;
	}

	public static final String ID = "com.norrolix.manager.editor.debug.DebugEditor";

	protected Control getControl() {
		return debugForm.getContent();
	}

	/**
	 * Always false, so the workbench never prompts to save this editor.
	 */
	public boolean isDirty() {
		return false;
	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void createPartControl(Composite parent) {
		this.shell = parent.getShell();
		// Assumes the editor was opened with a DebugEditorInput; any other input type fails this
		// cast.
		input = (DebugEditorInput) getEditorInput();
		this.session = input.getSession();
		setPartName(Messages.getMessage("manager.editor.debug.debug_editor.sql_debug"));
		// The superclass builds its standard text viewer first; the loop below disposes every
		// child of parent so that only the DebugForm remains.
		super.createPartControl(parent);

		parent.getChildren();

		for (Control control : parent.getChildren()) {
			control.dispose();
		}

		debugForm = new DebugForm(parent, this);
		WorkbenchManager.setHelp(parent, "com.norrolix.manager.SqlDebugger");
		// A production-environment session paints the form with the preference-defined background
		// colour; a null session falls back to the default background.
		if (session != null && session.isProductEnvironment()) {
			SWTUtility.setCompositeBackGround(parent,
					new Color(parent.getDisplay(), ManagerPreference.getProductiveEnvironmentBackGround()));
		} else {
			SWTUtility.setCompositeBackGround(parent);
		}
	}

	/**
	 * Left empty so that no navigation actions are registered for this editor.
	 */
	protected void createNavigationActions() {
	}

	/**
	 * Left empty so that no undo/redo actions are registered.
	 */
	protected void createUndoRedoActions() {
	}

	/**
	 * Replaces the inherited action set so that only find/replace is registered, using the
	 * platform's constructed-editor message bundle for its labels.
	 */
	protected void createActions() {
		ResourceBundle fgBundleForConstructedKeys = ResourceBundle.getBundle(
				"org.eclipse.ui.texteditor.ConstructedEditorMessages");
		ResourceAction action = null;

		action = new FindReplaceAction(fgBundleForConstructedKeys, "Editor.FindReplace.", this);
		action.setHelpContextId(IAbstractTextEditorHelpContextIds.FIND_ACTION);
		action.setActionDefinitionId("org.eclipse.ui.edit.findReplace");
		setAction(ITextEditorActionConstants.FIND, action);

		// Marking the action content- and state-dependent lets the editor refresh its enablement
		// when the text or editor state changes.
		markAsContentDependentAction(ITextEditorActionConstants.FIND, true);
		markAsStateDependentAction(ITextEditorActionConstants.FIND, true);
	}

	/**
	 * Call this when the current debug SQL viewer changes so that the find action and any open
	 * find dialog act on the new viewer.
	 */
	public void changeFindReplaceTarget() {
		IAction findAction = getAction(ITextEditorActionConstants.FIND);
		// Sets the action's private fShell field to null before update() and restores it
		// afterwards, so the update runs without a shell.
		Shell shell = (Shell) ReflectUtil.getFieldValue(findAction, "fShell");
		ReflectUtil.setFieldValue(findAction, "fShell", null);
		((IUpdate) findAction).update();
		ReflectUtil.setFieldValue(findAction, "fShell", shell);

		// A non-null static dialog stub means a find dialog exists; its updateTarget is invoked
		// with the target from getAdapter, that target's editability, and false.
		Object stub = ReflectUtil.getFieldValue(findAction, "fgFindReplaceDialogStub");
		if (stub != null) {
			IFindReplaceTarget findReplaceTarget = (IFindReplaceTarget) this.getAdapter(IFindReplaceTarget.class);

			Object findDialog = ReflectUtil.executeMethod(stub, "getDialog");
			ReflectUtil.executeMethod(findDialog, "updateTarget",
					new Class[] { IFindReplaceTarget.class, boolean.class, boolean.class }, new Object[] {
							findReplaceTarget, Boolean.valueOf(findReplaceTarget.isEditable()), Boolean.valueOf(false) });
		}

	}

	public void dispose() {
		// 关闭调试语句
		try {
			// Any failure while closing debug statements is swallowed so the engine shutdown and
			// session close below still run.
			debugForm.getDebugDao().closeDebugStmts();
		} catch (Throwable t) {

		}
		// 停止运行线程
		DebugEngine.shutdown(debugForm);
		// 关闭session
		AbstractNotifiable worker = new AbstractNotifiable() {
			protected void execute() throws Throwable {
				MiscUtil.close(session);
				session = null;
			}
		};

		// The session is closed only after the statements and the debugger thread are finished
		// with it, and super.dispose runs last.
		BusyExecutor.execute(shell, worker);

		super.dispose();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);

		// Activating this context while the editor is active enables the key bindings and commands
		// scoped to the debug context.
		IContextService contextService = this.getSite().getService(IContextService.class);
		contextService.activateContext("com.norrolix.contexts.debug");
	}

	protected void initializeEditor() {
		super.initializeEditor();
		setDocumentProvider(new SqlDocumentProvider(this));
	}

	public Object getAdapter(Class adapter) {
		// Uses the current debug SQL viewer only when the form, tab folder and viewer all exist
		// and the viewer accepts focus; as a side effect focus moves to that viewer.
		if (adapter == IFindReplaceTarget.class) {
			if (getDebugForm() != null && getDebugForm().getTabFolder() != null
					&& getDebugForm().getCurDebugSqlTextViewer() != null
					&& getDebugForm().getCurDebugSqlTextViewer().setFocus())
				return getDebugForm().getCurDebugSqlTextViewer().getFindReplaceTarget();

			return super.getAdapter(adapter);
		}

		// Returns the widget of the currently selected debug SQL viewer, not the disposed default
		// editor text.
		if (adapter == StyledText.class)
			return getSqlTextViewer().getTextWidget();

		return super.getAdapter(adapter);
	}

	public DebugEditor getDebugEditor() {
		return this;
	}

	public DebugEditorInput getDebugEditorInput() {
		return input;
	}

	public DebugForm getDebugForm() {
		return debugForm;
	}

	public DebugSqlTextViewer getSqlTextViewer() {
		return debugForm.getCurDebugSqlTextViewer();
	}

	public IAction getFindRepaceAction() {
		return this.getAction(ITextEditorActionConstants.FIND);
	}
}
