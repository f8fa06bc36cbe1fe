/*
 * Edits the mail accounts of an agent in a dialog with a general page and a DDL page. The table is
 * filled from clone() of each of the agent's mails, and MailDialog edits those table objects, so
 * the agent's own list is not touched while the dialog is open. checkField gathers the table rows
 * into tempAgent and rejects duplicate login names. The DAO then receives tempAgent together with
 * agent, and only after a successful OK does resetAgent hand the new list to agent. mailTvListener
 * keeps Edit and Delete enabled only while a row is selected, and every button handler calls it
 * after changing the table.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IAgentDao;
import com.norrolix.manager.model.Agent;
import com.norrolix.manager.model.AgentMail;
import com.norrolix.manager.model.Property;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.DatabaseObjectDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The agent's configure dialog<br>
 */
public class AgentConfigDialog extends DatabaseObjectDialog {

	private CommonTableViewer mailTv;
	private SelectionAdapter mailTvListener;
	private Button addMailButton;
	private Button editMailButton;
	private Button delMailButton;

	/**
	 * Fetched once per dialog; both service and buildDDL pass it tempAgent and agent.
	 */
	private IAgentDao agentDao = DaoFactory.getDao(IAgentDao.class);

	private Agent agent;
	/**
	 * Receives the mail list that checkField builds from the table, while agent keeps its old list
	 * until resetAgent runs.
	 */
	private Agent tempAgent;

	public AgentConfigDialog(Agent agent) {
		this.session = SessionContext.currentSession();
		this.agent = agent;

		tempAgent = new Agent();
		tempAgent.setName(Property.AGENT_NAME);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		StringBuilder title = new StringBuilder();

		title.append(Messages.getMessage("manager.dialog.agent_config_dialog.title.configure_agent_property"));

		newShell.setText(title.toString());
		newShell.setImage(ImageFactory.getImage(Images.AGENT));
		WorkbenchManager.setHelp(newShell, "com.norrolix.manager.AgentDialog");
	}

	protected void addPages() {
		addGeneralPage();
		addDDLPage();
	}

	private void addGeneralPage() {
		Composite comp = newPage(Messages.getMessage("manager.dialog.agent_config_dialog.page.general"));

		GridLayout gl = (GridLayout) comp.getLayout();

		gl.makeColumnsEqualWidth = false;
		gl.numColumns = 1;

		// Reads only; rows change through MailDialog and the buttons, since canModify returns
		// false for every cell.
		mailTv = new CommonTableViewer(comp, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL) {

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				String text = "";

				AgentMail mail = (AgentMail) element;

				switch (columnIndex) {
				case 0:
					text = mail.getLoginName();
					break;
				case 1:
					// Passwords show as six asterisks when set and as blank when empty, so the
					// stored value is never displayed.
					text = StringUtil.isNotEmpty(mail.getLoginPwd()) ? "******" : "";
					break;
				case 2:
					text = mail.getEmail();
					break;
				case 3:
					text = mail.getSmtpServer();
					break;
				case 4:
					// A true flag shows StringUtil.strYN[0] and a false one shows strYN[1].
					text = mail.isSmtpNeedAuth() ? StringUtil.strYN[0] : StringUtil.strYN[1];
					break;
				case 5:
					text = mail.getSmtpUserName();
					break;
				case 6:
					text = StringUtil.isNotEmpty(mail.getSmtpPwd()) ? "******" : "";
					break;
				}

				return text;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				return super.getColumnWidth(columnIndex);
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}

			public boolean isRowHeaderVisible() {
				return false;
			}

			protected boolean canModify(Object element, int columnIndex) {
				return false;
			}

		};

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		mailTv.getTable().setLayoutData(gd);

		Composite btnComp = new Composite(comp, SWT.NONE);

		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		btnComp.setLayoutData(gd);

		gl = new GridLayout(4, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		btnComp.setLayout(gl);

		// An empty label in the first of four columns grabs the spare width, pushing the three
		// buttons to the right.
		new Label(btnComp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		addMailButton = new Button(btnComp, SWT.PUSH);
		addMailButton.setText(Messages.getMessage("manager.dialog.agent_config_dialog.button.add"));

		editMailButton = new Button(btnComp, SWT.PUSH);
		editMailButton.setText(Messages.getMessage("manager.dialog.agent_config_dialog.button.edit"));

		delMailButton = new Button(btnComp, SWT.PUSH);
		delMailButton.setText(Messages.getMessage("manager.dialog.agent_config_dialog.button.delete"));

		addMailButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				AgentMail mail = new AgentMail();
				// The new mail reaches the table only when the dialog returns OK, so a cancelled
				// add leaves the table as it was.
				MailDialog dialog = new MailDialog(getShell(), mail, 1);

				if (dialog.open() == Dialog.OK) {
					mailTv.add(mail);
					mailTv.selectElement(mail);
					// mailTvListener is assigned at the end of addGeneralPage, and this handler
					// only runs on a later click, after that assignment.
					mailTvListener.widgetSelected(null);
				}
			}
		});

		final SelectionListener editMailListener = new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				Object[] selObjs = mailTv.getSelectionElements();
				if (selObjs == null || selObjs.length == 0) {
					return;
				}

				// Only the first selected row is edited, and it is changed in place, so refresh is
				// enough to redraw its new values.
				MailDialog dialog = new MailDialog(getShell(), (AgentMail) selObjs[0], 2);

				if (dialog.open() == Dialog.OK) {
					mailTv.refresh();
					mailTv.selectElement(selObjs[0]);
				}

				mailTvListener.widgetSelected(null);
			}
		};

		editMailButton.addSelectionListener(editMailListener);

		delMailButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				Object[] selObjs = mailTv.getSelectionElements();
				if (selObjs == null || selObjs.length == 0) {
					return;
				}

				// The index is taken before removal so the selection can move up one row. Removing
				// row 2 selects row 1, and removing row 0 selects the new first row.
				int index = mailTv.indexOf(selObjs[0]);
				mailTv.remove(selObjs[0]);
				if (index - 1 < 0) {
					mailTv.setSelection(0);
				} else {
					mailTv.setSelection(index - 1);
				}

				mailTvListener.widgetSelected(null);
			}
		});

		mailTvListener = new SelectionAdapter() {
			// A double-click or Enter on a row opens the same edit dialog as the Edit button.
			public void widgetDefaultSelected(SelectionEvent e) {
				Object[] objs = mailTv.getSelectionElements();
				if (objs == null || objs.length == 0) {
					return;
				}

				editMailListener.widgetSelected(null);
			}

			public void widgetSelected(SelectionEvent e) {
				Object[] objs = mailTv.getSelectionElements();
				if (objs == null || objs.length == 0) {
					editMailButton.setEnabled(false);
					delMailButton.setEnabled(false);
					return;
				}

				editMailButton.setEnabled(true);
				delMailButton.setEnabled(true);
			}
		};

		mailTv.addSelectionListener(mailTvListener);
	}

	protected void initDialog() {
		super.initDialog();

		initGeneralPage();
	}

	private void initGeneralPage() {
		// The header order must match the column indexes 0 to 6 used in getColumnText.
		mailTv.setElements(new String[] { Messages.getMessage("manager.dialog.agent_config_dialog.table.login_name"), Messages.getMessage("manager.dialog.agent_config_dialog.table.login_password"),
				Messages.getMessage("manager.dialog.agent_config_dialog.table.email_address"), Messages.getMessage("manager.dialog.agent_config_dialog.table.smtp_server"),
				Messages.getMessage("manager.dialog.agent_config_dialog.table.smtp_server_need_check_identity"), Messages.getMessage("manager.dialog.agent_config_dialog.table.user_name"),
				Messages.getMessage("manager.dialog.agent_config_dialog.table.password") }, null);

		if (agent.getMailList() != null && agent.getMailList().size() > 0) {
			List<AgentMail> mailList = agent.getMailList();
			for (AgentMail mail : mailList) {
				mailTv.add(mail.clone());
			}
		}

		// Sets the initial button state; with no mails, Edit and Delete start disabled.
		mailTvListener.widgetSelected(null);
	}

	protected void okPressed() {
		// On duplicate login names checkField returns false, so the dialog stays open and nothing
		// is saved.
		if (checkField(true)) {
			Throwable t = doService();

			// On failure the error is shown and the dialog stays open with agent unchanged.
			if (t != null) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("manager.dialog.agent_config_dialog.error.configure_agent_env_fail"), t);
				return;
			}

			// Runs only after the service succeeded, before the dialog closes.
			resetAgent();

			super.okPressed();
		}
	}

	protected void service() {
		beforeService();
		agentDao.configAgent(tempAgent, agent);
	}

	protected String buildDDL() {
		// The result is ignored. With duplicates an error is shown and tempAgent keeps its
		// previous list, so the DDL is built from that list.
		checkField(false);
		String sql = "";
		sql = agentDao.buildAgentConfigDDL(tempAgent, agent);
		return sql;
	}

	/**
	 * collect the mails of the table into the temporary agent, rejecting
	 * duplicate login names
	 * 
	 * @param check
	 *            not used
	 * @return if success
	 */
	private boolean checkField(boolean check) {
		List<AgentMail> mailList = new ArrayList<AgentMail>();

		boolean has = false;
		// Each row is compared with the rows already collected. For rows a, b, a the third row is
		// selected, the error is shown, and false is returned.
		Object[] elements = mailTv.getElements();
		if (elements != null && elements.length > 0) {
			for (Object element : elements) {
				has = false;
				for (AgentMail mail : mailList) {
					if (StringUtil.equals(mail.getLoginName(), ((AgentMail) element).getLoginName())) {
						has = true;
					}
				}
				if (has) {
					mailTv.selectElement(element);
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("manager.dialog.agent_config_dialog.error.same_operator_info"));
					return false;
				}

				mailList.add((AgentMail) element);
			}
		}

		// Reached only when all login names are distinct, or when the table is empty, which gives
		// an empty list.
		tempAgent.setMailList(mailList);
		return true;
	}

	private void resetAgent() {
		// agent receives the same list object that tempAgent holds.
		agent.setMailList(tempAgent.getMailList());
	}
}
