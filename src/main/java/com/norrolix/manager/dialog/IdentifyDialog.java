/*
 * Renames one navigator node object (a connection working set, a server connection, or a database
 * object such as a table, column, index, key, trigger, tablespace, job or policy element) through
 * a one-field dialog. The constructor reads the node's object and captures its current name, which
 * pre-fills and selects the text field. On OK, checkField trims and validates the input into
 * identifyContent, and the result of doService then decides whether an error dialog is shown or
 * the dialog closes. service picks the DAO or connection service by the object's runtime type,
 * sends it either the raw or a double-quoted name, and then writes the raw name back into the
 * model object.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.CaseTextViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.dao.ITableSpaceDao;
import com.norrolix.manager.dao.ITriggerDao;
import com.norrolix.manager.model.Column;
import com.norrolix.manager.model.Constraint;
import com.norrolix.manager.model.DatabaseObject;
import com.norrolix.manager.model.ForeignKey;
import com.norrolix.manager.model.Group;
import com.norrolix.manager.model.Index;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.Key;
import com.norrolix.manager.model.Level;
import com.norrolix.manager.model.Policy;
import com.norrolix.manager.model.Range;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TableSpace;
import com.norrolix.manager.model.Trigger;
import com.norrolix.manager.preference.ManagerPreference;
import com.norrolix.manager.service.IServerConnectionService;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.model.ConnectionWorkingSet;
import com.norrolix.tool.model.ServerConnection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * @function Object(表、索引、字段...)名称重命名
 */
public class IdentifyDialog extends AbstractDialog {

	private Text identifyText;

	/**
	 * Trimmed user input set by checkField; within this file it stays null until checkField runs,
	 * and it is what getNewName returns.
	 */
	protected String identifyContent;

	private NavigatorTreeNode treeNode;

	/**
	 * The tree node's object; getObjName, getObjFullName and service all branch on its runtime
	 * type.
	 */
	protected Object obj;

	/**
	 * Name captured at construction; service compares the new input against it to skip a rename
	 * that changes nothing.
	 */
	protected String orgName;

	/**
	 * Captured when the dialog object is created, so service can reinstall this same session as
	 * current before any DAO call.
	 */
	protected Session session = SessionContext.currentSession();

	public IdentifyDialog(Shell parent, NavigatorTreeNode treeNode) {
		super(parent);
		this.treeNode = treeNode;
		this.obj = treeNode.getNodeObject();
		// Must run after obj is set, because getObjName reads it; obj has to be a
		// ConnectionWorkingSet, a ServerConnection or a DatabaseObject, or the final cast fails.
		this.orgName = getObjName();
	}

	protected String getObjName() {
		if (obj instanceof ConnectionWorkingSet) {
			return ((ConnectionWorkingSet) obj).name;
		} else if (obj instanceof ServerConnection) {
			return ((ServerConnection) obj).name;
		} else {
			return ((DatabaseObject) obj).getName();
		}
	}

	/**
	 * Name for the shell title; unlike getObjName, connections and database objects give their
	 * full name, while a working set has only its plain name.
	 */
	protected String getObjFullName() {
		if (obj instanceof ConnectionWorkingSet) {
			return ((ConnectionWorkingSet) obj).name;
		} else if (obj instanceof ServerConnection) {
			return ((ServerConnection) obj).getFullName();
		} else {
			return ((DatabaseObject) obj).getFullName();
		}
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// The title is the localized label plus the object's full name, so the user can see which
		// object is being renamed.
		newShell.setText(Messages.getMessage("manager.dialog.identify_dialog.title.object_name") + " - " + getObjFullName());
		newShell.setImage(ImageFactory.getImage(treeNode.getCollapseImage()));
		SWTUtility.centerShell(newShell);
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.RenameDialog");
	}

	/**
	 * Builds a label and a text field that is pre-filled with the current name and fully selected,
	 * so typing replaces the whole name at once.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite rootContainer = (Composite) super.createDialogArea(parent);
		Label label = new Label(rootContainer, SWT.NONE);
		label.setText(Messages.getMessage("manager.dialog.identify_dialog.label.input_object_name"));

		// 双引号处理特殊字符
		CaseTextViewer idenetifyCaseText = new CaseTextViewer(rootContainer, SWT.BORDER, ManagerPreference.isAddDoubleQuoteForObjectName() ? 0 : 1);
		identifyText = idenetifyCaseText.getControl();
		identifyText.setText(orgName);
		identifyText.selectAll();
		identifyText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		return rootContainer;
	}

	/**
	 * The dialog stays open when the field is empty (checkField shows its own error) or when
	 * doService returns a Throwable; only a null result lets the base class close it.
	 */
	protected void okPressed() {
		if (checkField()) {
			Throwable t = doService();
			if (t != null) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.identify_dialog.error.rename_fail"), t);
			} else {
				super.okPressed();
			}
		}
	}

	/**
	 * Performs the rename against the database or the connection store, then updates the in-memory
	 * model with the unquoted name.
	 */
	protected void service() {
		// The comparison uses the trimmed input, so adding only leading or trailing spaces counts
		// as no change and nothing is sent.
		if (StringUtil.equals(orgName, identifyContent)) {// 名字未更改
			return;
		}
		// Makes the DAO layer run in the session captured at construction rather than in whatever
		// session is current when this runs.
		SessionContext.setCurrentSession(session);
		// 构造添加双引号的Name
		String identifyContentForDao = identifyContent;
		// Quoting applies when the preference asks for it, when the name has special characters,
		// or when it is not only upper-case letters and digits; with the preference off, EMP1
		// stays EMP1, while emp1 becomes the result of processDoubleQuoteOfName wrapped in double
		// quotes.
		if (ManagerPreference.isAddDoubleQuoteForObjectName() || CStringUtil.containSpecialChar(identifyContentForDao) || !CStringUtil.containOnlyUpperCaseAndDigit(identifyContentForDao)) {
			identifyContentForDao = "\"" + SQLUtil.processDoubleQuoteOfName(identifyContentForDao) + "\"";
		}
		
		// Policy, level, range and group renames, like the job, working set and connection renames
		// below, receive the raw name; only the tablespace, table, column, index, constraint, key
		// and trigger DAOs get the quoted form.
		if (obj instanceof Policy) {
			Policy policy = (Policy) obj;
			IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
			policyDao.renamePolicy(policy, identifyContent);
			// The model takes the new name only after the DAO call returns, so a call that throws
			// leaves the old name in place.
			policy.setName(identifyContent);
		} else if (obj instanceof Level) {
			Level level =(Level) obj;
			IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
			policyDao.renameLevel(level, identifyContent);
			level.setName(identifyContent);
		} else if (obj instanceof Range) {
			Range range = (Range) obj;
			IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
			policyDao.renameRange(range, identifyContent);
			range.setName(identifyContent);
		} else if (obj instanceof Group) {
			Group group = (Group) obj;
			IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
			policyDao.renameGroup(group, identifyContent);
			group.setName(identifyContent);
		} else if (obj instanceof TableSpace) {
			TableSpace ts = (TableSpace) obj;
			ITableSpaceDao tsDao = DaoFactory.getDao(ITableSpaceDao.class);
			tsDao.renameTableSpace(ts, identifyContentForDao);
			ts.setName(identifyContent);
		} else if (obj instanceof Table) {
			Table tab = (Table) obj;
			ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
			tabDao.renameTable(tab, identifyContentForDao);
			tab.setName(identifyContent);
		} else if (obj instanceof Column) {
			Column column = (Column) obj;
			ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
			tabDao.renameColumn(column, identifyContentForDao);
			column.setName(identifyContent);
		} else if (obj instanceof Index) {
			Index index = (Index) obj;
			ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
			tabDao.renameIndex(index, identifyContentForDao);
			index.setName(identifyContent);
		} else if (obj instanceof Constraint) {
			Constraint constraint = (Constraint) obj;
			ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
			tabDao.renameConstraint(constraint, identifyContentForDao);
			constraint.setName(identifyContent);
		} else if (obj instanceof Key || obj instanceof ForeignKey) {
			Key key = (Key) obj;
			ITableDao tabDao = DaoFactory.getDao(ITableDao.class);
			tabDao.renameKey(key, identifyContentForDao);
			key.setName(identifyContent);
		} else if (obj instanceof Job) {
			Job job = (Job) obj;
			IAgentDao jobDao = DaoFactory.getDao(IAgentDao.class);
			jobDao.renameJob(job, identifyContent);
			job.setName(identifyContent);
		} else if (obj instanceof Trigger) {
			Trigger trigger = (Trigger) obj;
			ITriggerDao triggerDao = DaoFactory.getDao(ITriggerDao.class);
			triggerDao.renameTrigger(trigger, identifyContentForDao);
			trigger.setName(identifyContent);
		} else if (obj instanceof ConnectionWorkingSet) {
			ConnectionWorkingSet workingSet=(ConnectionWorkingSet) obj;
			IServerConnectionService service = ServiceLocator.getService(IServerConnectionService.class);
			service.renameConnectionWorkingSet(workingSet,identifyContent);
			workingSet.name =identifyContent;
		} else if (obj instanceof ServerConnection) {
			ServerConnection connection= (ServerConnection) obj;
			// A temporary connection is renamed only in memory; the connection service is not
			// called for it.
			if(!connection.tempory){
				IServerConnectionService scService = ServiceLocator.getService(IServerConnectionService.class);
				scService.renameConnection(connection, identifyContent);
			}
			connection.name=identifyContent;
		}
	}

	/**
	 * Trims the field into identifyContent; an empty result shows an error, puts focus back in the
	 * field and returns false so okPressed does nothing further.
	 */
	private boolean checkField() {
		identifyContent = StringUtil.trimToEmpty(identifyText.getText());
		if (StringUtil.isEmpty(identifyContent)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.identify_dialog.error.invalid_object_name"));
			identifyText.setFocus();
			return false;
		}
		return true;
	}

	/**
	 * Gives callers the trimmed new name; it is null if checkField has not run yet.
	 */
	public String getNewName() {
		return identifyContent;
	}
}
