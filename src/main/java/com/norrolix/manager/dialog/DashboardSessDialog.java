/*
 * Shows read-only details of one server session, identified by sessId, in a resizable dialog with
 * only an OK button. createDialogArea builds an eight-column grid of label and field pairs. It
 * then makes the given Session current, fetches a SessInfo once through the DAO and copies its
 * values into the widgets. If the DAO returns null, every field stays empty and the checkbox stays
 * unchecked. Nothing typed or changed here is written back.
 */
package com.norrolix.manager.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDashboardDao;
import com.norrolix.manager.model.dashboard.SessInfo;
import com.norrolix.tool.text.SqlTextViewer;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DashboardSessDialog extends AbstractDialog {
	/**
	 * Used both in the window title and as the key passed to getSessInfo.
	 */
	private long sessId;
	private Session session;
	private IDashboardDao dashboardDao = DaoFactory.getDao(IDashboardDao.class);
	public DashboardSessDialog(Shell parentShell,Session session, long sessId) {
		super(parentShell, SWT.DIALOG_TRIM|SWT.RESIZE|SWT.MAX|SWT.MIN);
		this.session = session;
		this.sessId = sessId;
	}
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(MessageFormat.format(Messages.getMessage("homeEditor.dashboard.property_sess_arg"), String.valueOf(sessId)));
		newShell.setSize(810, 660);
		SWTUtility.centerShell(newShell);
	}
	
	public boolean isHelpAvailable() {
        return false;
    }
	
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Eight columns fit two pairs per row, each being a one-column label plus a three-column
		// field. The order is id/status, user/create time, client IP/client kind, then last
		// receive/last send. The autocommit and SQL rows span the full width instead.
		composite.setLayout(new GridLayout(8, false));
		GridData lableGridData = new GridData(SWT.FILL, SWT.CENTER, false,false, 1, 1);
		// One GridData instance with a 130-pixel width hint is applied to every label, so all
		// label columns line up.
		lableGridData.widthHint = 130;
		GridData textGridData = new GridData(SWT.FILL, SWT.CENTER, true,false, 3, 1);
		Text idText;
		{
			Label idLabel = new Label(composite, SWT.LEFT | SWT.FLAT);
			idLabel.setText(new StringBuilder(String.valueOf(Messages.getMessage("homeEditor.dashboard.sess_id"))).append(":")
					.toString());
			idLabel.setLayoutData(lableGridData);
			idText = new Text(composite, SWT.LEFT | SWT.BORDER);
			idText.setLayoutData(textGridData);
			// Every text field is non-editable because the dialog only displays session state.
			idText.setEditable(false);
		}
		Text statusText;
		{
			Label statusLabel = new Label(composite, SWT.LEFT | SWT.FLAT);
			statusLabel.setText(new StringBuilder(String.valueOf(Messages.getMessage("homeEditor.dashboard.sess_status"))).append(":")
					.toString());
			statusLabel.setLayoutData(lableGridData);
			statusText = new Text(composite, SWT.LEFT | SWT.BORDER);
			statusText.setLayoutData(textGridData);
			statusText.setEditable(false);
		}
		Text userText;
		{
			Label userLabel = new Label(composite, SWT.LEFT | SWT.FLAT);
			userLabel.setText(new StringBuilder(String.valueOf(Messages.getMessage("homeEditor.dashboard.sess_user"))).append(":")
					.toString());
			userLabel.setLayoutData(lableGridData);
			userText = new Text(composite, SWT.LEFT | SWT.BORDER);
			userText.setLayoutData(textGridData);
			userText.setEditable(false);
		}
		Text createtimeText;
		{
			Label createtimeLabel = new Label(composite, SWT.LEFT | SWT.FLAT);
			createtimeLabel.setText(new StringBuilder(String.valueOf(Messages.getMessage("homeEditor.dashboard.sess_gmt_create"))).append(":")
					.toString());
			createtimeLabel.setLayoutData(lableGridData);
			createtimeText = new Text(composite, SWT.LEFT | SWT.BORDER);
			createtimeText.setLayoutData(textGridData);
			createtimeText.setEditable(false);
		}
		Text clientIpText;
		{
			Label clientIpLabel = new Label(composite, SWT.LEFT | SWT.FLAT);
			clientIpLabel.setText(new StringBuilder(String.valueOf(Messages.getMessage("homeEditor.dashboard.client_ip"))).append(":")
					.toString());
			clientIpLabel.setLayoutData(lableGridData);
			clientIpText = new Text(composite, SWT.LEFT | SWT.BORDER);
			clientIpText.setLayoutData(textGridData);
			clientIpText.setEditable(false);
		}
		Text clientTypeText;
		{
			Label clientTypeLabel = new Label(composite, SWT.LEFT | SWT.FLAT);
			clientTypeLabel.setText(new StringBuilder(String.valueOf(Messages.getMessage("homeEditor.dashboard.client_kind"))).append(":")
					.toString());
			clientTypeLabel.setLayoutData(lableGridData);
			clientTypeText = new Text(composite, SWT.LEFT | SWT.BORDER);
			clientTypeText.setLayoutData(textGridData);
			clientTypeText.setEditable(false);
		}
		Text recieveText;
		{
			Label recieveLabel = new Label(composite, SWT.LEFT | SWT.FLAT);
			recieveLabel.setText(new StringBuilder(String.valueOf(Messages.getMessage("homeEditor.dashboard.gmt_last_recieve_msg"))).append(":")
					.toString());
			recieveLabel.setLayoutData(lableGridData);
			recieveText = new Text(composite, SWT.LEFT | SWT.BORDER);
			recieveText.setLayoutData(textGridData);
			recieveText.setEditable(false);
		}
		Text sendText;
		{
			Label sendLabel = new Label(composite, SWT.LEFT | SWT.FLAT);
			sendLabel.setText(new StringBuilder(String.valueOf(Messages.getMessage("homeEditor.dashboard.gmt_last_send_msg"))).append(":")
					.toString());
			sendLabel.setLayoutData(lableGridData);
			sendText = new Text(composite, SWT.LEFT | SWT.BORDER);
			sendText.setLayoutData(textGridData);
			sendText.setEditable(false);
		}
		Button autoCommitButton;
		{
			// This label has no text; it fills the label column so the checkbox starts under the
			// field columns.
			Label autoCommitLabel = new Label(composite, SWT.LEFT | SWT.FLAT);
			autoCommitLabel.setLayoutData(lableGridData);
			autoCommitButton = new Button(composite, SWT.CHECK);
			// A span of 7 plus the empty label makes the checkbox take a whole row.
			autoCommitButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,false, 7, 1));
			autoCommitButton.setText(Messages.getMessage("homeEditor.dashboard.autocommit"));
			// Disabled so the checkbox shows the autocommit flag without letting the user toggle
			// it.
			autoCommitButton.setEnabled(false);
		}
		SqlTextViewer sqlTextViewer;
		{
			Label sqlLabel = new Label(composite, SWT.LEFT | SWT.FLAT);
			sqlLabel.setText(new StringBuilder(String.valueOf(Messages.getMessage("homeEditor.dashboard.last_sql")))
					.append(":").toString());
			sqlLabel.setLayoutData(lableGridData);
			sqlTextViewer = new SqlTextViewer(composite);
			// The SQL viewer grabs both directions and spans seven columns, so it takes all
			// remaining space below the fields.
			sqlTextViewer.getTextWidget().setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true, 7, 1));
			sqlTextViewer.setEditable(false);
		}
		
		// The session is made current right before the fetch, so the lookup runs after all widgets
		// exist and can fill them directly.
		SessionContext.setCurrentSession(session);
		SessInfo sessInfo = dashboardDao.getSessInfo(sessId);
		// When no info comes back, the widgets keep their empty initial state rather than showing
		// an error.
		if(sessInfo != null){
			// trimToEmpty is applied to each string, so values are shown without surrounding
			// whitespace.
			idText.setText(StringUtil.trimToEmpty(String.valueOf(sessInfo.getId())));
			statusText.setText(StringUtil.trimToEmpty(sessInfo.getState()));
			userText.setText(StringUtil.trimToEmpty(sessInfo.getUserName()));
			createtimeText.setText(StringUtil.trimToEmpty(sessInfo.getCreateTime()));
			clientIpText.setText(StringUtil.trimToEmpty(sessInfo.getClientIp()));
			clientTypeText.setText(StringUtil.trimToEmpty(sessInfo.getClientType()));
			recieveText.setText(StringUtil.trimToEmpty(sessInfo.getLastRecieveTime()));
			sendText.setText(StringUtil.trimToEmpty(sessInfo.getLastSendTime()));
			autoCommitButton.setSelection(sessInfo.isAutoCommit());
			sqlTextViewer.setText(StringUtil.trimToEmpty(sessInfo.getSqlText()));
		}

		return composite;
	}
	
	/**
	 * Only OK is offered, since there is nothing to cancel in a view-only dialog.
	 */
	protected boolean hasCancelButton() {
		return false;
	}
	
}
