/*
 * Read-only editor that shows audit records for the object behind a navigator tree node.
 * createPartControl takes the session from the input's tree node, or the current session if there
 * is none. It then names the part after the input and builds the browse form from the node's
 * object, the input's audit object type and that session. getControl and getArForm hand out that
 * form, so they have nothing to return before createPartControl runs. The save methods do nothing
 * and the editor never reports itself dirty.
 */
package com.norrolix.manager.editor.audit;

import com.norrolix.common.persistence.session.ISessionProvider;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.tool.editor.EditorPartBase;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class AuditRecordBrowseEditor extends EditorPartBase implements ISessionProvider
{

	public static final String ID = "com.norrolix.manager.editor.audit.AuditRecordBrowseEditor";
	/**审计日志浏览页*/
	private AuditRecordBrowseForm arForm;

	/**
	 * Set only in createPartControl, so getSession returns null before the part control exists.
	 */
	private Session session;
	@Override
	public Session getSession() {
		return session;
	}
	
	protected Control getControl() {
		return arForm.getContent();
	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void createPartControl(Composite parent) {
		AuditRecordBrowseEditorInput input = (AuditRecordBrowseEditorInput) getEditorInput();
		if(input != null && input.getTreeNode() != null) {
			session = input.getTreeNode().getSession();
		}
		// Fallback for a node that has no session of its own, so the form always gets a session.
		if (session == null) {
			session = SessionContext.currentSession();
		}
		this.setPartName(input.getName());
		ITreeNode treeNode = input.getTreeNode();
		arForm = new AuditRecordBrowseForm(parent, treeNode.getNodeObject(), input.getObjType(), session);
	}
	
	public AuditRecordBrowseForm getArForm() {
		return arForm;
	}

}
