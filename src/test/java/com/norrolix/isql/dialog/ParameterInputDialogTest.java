package com.norrolix.isql.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.isql.dao.IParameterDao;
import com.norrolix.isql.executor.ExecuteItem;
import com.norrolix.isql.model.Parameter;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** A statement with a '?' gets its input page when the editor asks for the parameter values. */
class ParameterInputDialogTest {

	@Test
	void theParameterPageIsBuiltWithTheButtonBar() throws Exception {
		String password = System.getProperty("DM_STANDIN_PASSWORD", System.getenv("DM_STANDIN_PASSWORD"));
		Session session = new Session();
		session.setHost("localhost");
		session.setPort("5850");
		session.setUserName("SYSDBA");
		session.setPassword(password == null ? "SYSDBA" : password);
		session.connect();
		Shell shell = new Shell(Display.getDefault());
		try {
			SessionContext.setCurrentSession(session);
			ExecuteItem item = new ExecuteItem();
			item.sql = "select 1 from dual where 1 = ?";
			item.index = 1;
			// The statement has one '?', so exactly one parameter is expected.
			List<Parameter> parameters = DaoFactory.getDao(IParameterDao.class).getParameter(item.sql);
			assertEquals(1, parameters.size());

			// The two lists pair by position: the item at index 0 takes the parameter list at
			// index 0.
			ParameterInputDialog dialog = new ParameterInputDialog(shell, session, List.of(item), List.of(parameters), false);
			// the first page is selected while the dialog is made; it reads the "use same value" button
			dialog.create();
			// Nothing else is asserted; the test fails only if making the dialog throws.
			dialog.close();
		} finally {
			shell.dispose();
			session.close();
			SessionContext.setCurrentSession(null);
		}
	}
}
