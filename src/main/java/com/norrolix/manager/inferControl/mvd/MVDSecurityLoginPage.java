/*
 * Takes a second login on the current session's host and port, uses it once to read the selected
 * table's column policies, and then filters the table's columns by those policies.
 * beforeNextPageShow validates the fields and calls getTablePolicys, which connects, swaps the
 * session context for the query and restores the page's original session afterwards; the move is
 * blocked when connecting fails or no policy exists. getColumns, used by the later pages, drops
 * every column named in tablePolicys, so it depends on that lookup having run.
 */
package com.norrolix.manager.inferControl.mvd;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.model.TablePolicy;
import com.norrolix.tool.dialog.ConnectComposite;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 安全用户登陆
 *
 */
public class MVDSecurityLoginPage extends AbstractWizardPage {

	private ConnectComposite connectComp;
	private MVDWizard wizard;
	/**
	 * The session current when the page is built; it is put back as current after every policy
	 * lookup.
	 */
	private Session session;

	/**
	 * Starts empty, so getColumns called before any lookup returns every column.
	 */
	List<TablePolicy> tablePolicys = new ArrayList<TablePolicy>();
	private IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);

	public MVDSecurityLoginPage(MVDWizard wizard) {
        super("LEVEL", Messages.getMessage("manager.infer_control.mvd.m_v_d_security_login_page.security_user_login"), null);
        this.wizard = wizard;
        this.session = SessionContext.currentSession();
    }

	public void lazyCreateControl(Composite parent) {
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		parent.setLayout(gl);
		// 数据库连接
		connectComp = new ConnectComposite(parent, SWT.NONE,false);
		GridData gd = new GridData(GridData.FILL_BOTH);
		connectComp.setLayoutData(gd);
		setModifyListener(connectComp.getHostCombo());
		setModifyListener(connectComp.getPortText());
		setModifyListener(connectComp.getAuthTypeCombo());
		setModifyListener(connectComp.getUserNameTv().getControl());
		setModifyListener(connectComp.getPasswordText());

	}

	@Override
	public void afterCurrentPageShow() {
		super.afterCurrentPageShow();
		connectComp.getHostCombo().setEnabled(false);
		connectComp.getPortText().setEnabled(false);
		connectComp.getHostCombo().setText(session.getHost());
		connectComp.getPortText().setText(session.getPort());
		connectComp.getAuthTypeCombo().select(0);
		// select() does not fire a Selection event in SWT, so listeners are notified by hand to
		// let the form react to the chosen authentication type.
		connectComp.getAuthTypeCombo().notifyListeners(SWT.Selection, null);
		connectComp.getUserNameTv().getControl().setText("SYSSSO");

		validatePage();
	}

	@Override
	public boolean beforeNextPageShow() {
		super.beforeNextPageShow();
		checkFields(true);
		tablePolicys = getTablePolicys();
		if (tablePolicys == null) return false;
		return true;
	}

	/**
	 * 验证页面信息
	 */
	protected void validatePage() {
		setPageComplete(checkFields(false));
	}

	/**
	 * 验证各字段输入是否合法
	 */
	private boolean checkFields(boolean focus) {
		if (StringUtil.isNotEmpty(connectComp.checkFields(focus))) {
			return false;
		}
		return true;
	}

	/**
	 * 根据用户输入的信息，组成TablePolicy列表
	 */
	public List<TablePolicy> getTablePolicys() {
		Session securitySession = createSession();
		if (securitySession == null) {
			return null;
		}

		SessionContext.setCurrentSession(securitySession);
		// The finally block closes the security session and restores the original one even when
		// the query throws.
		try {
			tablePolicys = policyDao.getTablePolicy(Long.parseLong(wizard.getTablePage().getSelectedTable().getId()));
		} finally {
			securitySession.close();
			SessionContext.setCurrentSession(session);
		}
		// A null or empty result shows a notice and returns null, which makes beforeNextPageShow
		// refuse to advance.
		if (tablePolicys == null || tablePolicys.size() == 0) {
			SimpleMessageDialog.openInformation(
							getShell(),
							Messages.getMessage("manager.infer_control.mvd.m_v_d_security_login_page.no_table_policy_info_no_infer_control"));
			return null;
		}
		return tablePolicys;
	}

	private Session createSession() {
		Session session = new Session();
		try {
			connectComp.resetSession(session);
			session.connect();
			return session;
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(), e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * 获取此表中有效（非敏感）的列名列表
	 * @return String[]
	 */
	public String[] getColumns() {
		List<String> columns = new ArrayList<String>();
		String[] dbColumns = wizard.getTablePage().getColumns();
		
		for (int i = 0; i < dbColumns.length; i++) {
			boolean sensitive = false;
			for(TablePolicy tablePolicy:tablePolicys){
				// Matching ignores case: with columns {ID, NAME, SALARY} and a policy on "salary",
				// the result is {ID, NAME}.
				if(tablePolicy.getCol_name().equalsIgnoreCase(dbColumns[i])){
					sensitive = true;
					break;
				}
			}
			if (!sensitive) {
				columns.add(dbColumns[i]);
			}
			
		}
		return columns.toArray(new String[columns.size()]);
	}
}
