/*
 * Tests the functional and multi-valued dependency parts of inference control against a database
 * reached through StandInDriver. It covers column grants checked and revoked through ITableDao,
 * the level adjustment of FDAdjust, and the FDResultPage of an FDWizard whose pages are overridden
 * with fixed columns, privileges, table and user. It also covers row policies and record levels
 * through IPolicyDao and ITableDao. Each test starts from a fresh data directory holding
 * SYSDBA.STAFF with two rows, and the SWT tests dispose their own Shell in a finally block.
 */
package com.norrolix.manager.inferControl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.gui.Controls;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.IPolicyDao;
import com.norrolix.manager.dao.ITableDao;
import com.norrolix.manager.inferControl.fd.FD;
import com.norrolix.manager.inferControl.fd.FDAdjust;
import com.norrolix.manager.inferControl.fd.FDColumnPage;
import com.norrolix.manager.inferControl.fd.FDResultPage;
import com.norrolix.manager.inferControl.fd.FDTablePage;
import com.norrolix.manager.inferControl.fd.FDWizard;
import com.norrolix.manager.model.Level;
import com.norrolix.manager.model.Policy;
import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.TablePolicy;
import com.norrolix.manager.model.User;
import com.norrolix.standin.StandInDriver;

import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The inference control wizards' rules and DAO calls, as their pages make them, against the stand-in. */
class InferControlTest {

	@TempDir
	Path dataDirectory;

	private Properties previousProperties;

	private Session session;

	private ITableDao dao;

	@BeforeEach
	void connect() {
		previousProperties = (Properties) System.getProperties().clone();
		System.setProperty(StandInDriver.DATA_DIR_PROPERTY, dataDirectory.toString());
		System.setProperty(StandInDriver.PASSWORD_SETTING, "Secret_1");
		session = new Session();
		session.setHost("localhost");
		session.setPort("5530");
		session.setUserName("SYSDBA");
		session.setPassword("Secret_1");
		session.connect();
		SessionContext.setCurrentSession(session);
		dao = DaoFactory.getDao(ITableDao.class);
		// Two rows, ANN in D1 with pay 10 and BOB in D2 with pay 20, both at LVL 1; they are the
		// records the last test reads.
		dao.executeSql("CREATE TABLE SYSDBA.STAFF(NAME VARCHAR(20), DEPT VARCHAR(20), PAY INT, LVL INT)");
		dao.executeSql("INSERT INTO SYSDBA.STAFF VALUES('ANN', 'D1', 10, 1), ('BOB', 'D2', 20, 1)");
	}

	@AfterEach
	void close() {
		SessionContext.setCurrentSession(null);
		session.close();
		System.setProperties(previousProperties);
	}

	/** FDTablePage's column check, FDResultPage's adjustment (levels 1/2, weights 1/2) and its revoke. */
	@Test
	void functionalDependencyWizardFindsInferableColumnsAndRevokesSelect() {
		dao.executeSql("CREATE USER CLERK PASSWORD 'Clerk_123'");
		dao.executeSql("GRANT SELECT(\"DEPT\") ON SYSDBA.STAFF TO CLERK");
		assertTrue(dao.checkUserToColumn("SYSDBA", "STAFF", "DEPT", "CLERK", 0));
		assertFalse(dao.checkUserToColumn("SYSDBA", "STAFF", "PAY", "CLERK", 0));

		// DEPT is readable (level 1), PAY is not (level 2); DEPT -> PAY lets PAY be inferred, so DEPT must rise to level 2.
		Attribute dept = new Attribute("DEPT");
		Attribute pay = new Attribute("PAY");
		MySet in = new MySet();
		in.addElement(new PartitionBlock(new MySet(dept), 1));
		in.addElement(new PartitionBlock(new MySet(pay), 2));
		Hashtable<Integer, Integer> weight = new Hashtable<>();
		weight.put(1, 1);
		weight.put(2, 2);
		MySet rules = new MySet(new FD(new MySet(dept), new MySet(pay)));
		// CLA is given a clone of the rule set. The result holds one block at level 2 containing
		// DEPT, so DEPT has been lifted from level 1 to the level of the PAY it determines.
		MySet out = new FDAdjust().CLA((MySet) rules.clone(), in, weight);
		assertEquals(1, out.getElements().size());
		PartitionBlock block = (PartitionBlock) out.getElements().elementAt(0);
		assertEquals(2, block.level);
		assertTrue(block.attrSet.isContainElem(dept));

		// A null column is passed; afterwards CLERK can no longer read DEPT.
		dao.revokeSelectFromUser("SYSDBA", "STAFF", null, "CLERK");
		assertFalse(dao.checkUserToColumn("SYSDBA", "STAFF", "DEPT", "CLERK", 0));
	}

	/** Going back, changing the columns' privileges and showing FDResultPage again groups the columns anew. */
	@Test
	void functionalDependencyResultFollowsChangedPrivileges() {
		// A one-element array, so the anonymous column page, which can only capture an effectively
		// final variable, reads whatever privileges the test stores in it later.
		String[][] auths = new String[1][];
		Shell shell = new Shell(Display.getDefault());
		// The wizard's field is built with the wizard as its argument and is returned from
		// getColumnPage, so FDResultPage sees the two fixed columns DEPT and PAY.
		FDWizard wizard = new FDWizard() {
			private final FDColumnPage columns = new FDColumnPage(this) {
				@Override
				public String[] getColumns() {
					return new String[] { "DEPT", "PAY" };
				}

				@Override
				public String[] getAuths() {
					return auths[0];
				}
			};

			@Override
			public FDColumnPage getColumnPage() {
				return columns;
			}
		};
		wizard.getRulePage().getRules().addElement(new FD(new MySet(new Attribute("DEPT")), new MySet(new Attribute("PAY"))));
		try {
			FDResultPage page = wizard.getResultPage();
			page.createControl(shell);
			page.setVisible(true);
			// First DEPT has the first privilege name and PAY the second; then both have the
			// second, and after that second show the result must put DEPT and PAY in one group at
			// that privilege.
			auths[0] = new String[] { wizard.authNames[0], wizard.authNames[1] };
			page.afterCurrentPageShow();
			auths[0] = new String[] { wizard.authNames[1], wizard.authNames[1] };
			page.afterCurrentPageShow();
			// The second Text found under the shell holds the groups, one line per group in the
			// form {columns}-privilege.
			List<Text> texts = Controls.find(shell, Text.class);
			assertEquals("{DEPT,PAY}-" + wizard.authNames[1] + "\n", texts.get(1).getText());
		} finally {
			shell.dispose();
		}
	}

	/** The adjust button of FDResultPage revokes select on the confirmed columns only. */
	@Test
	void functionalDependencyRevokeKeepsTheOtherColumns() {
		dao.executeSql("CREATE USER CLERK PASSWORD 'Clerk_123'");
		// CLERK can read DEPT and NAME; PAY is in the rule but not granted, and NAME is in no
		// rule.
		dao.executeSql("GRANT SELECT(\"DEPT\", \"NAME\") ON SYSDBA.STAFF TO CLERK");
		Shell shell = new Shell(Display.getDefault());
		FDWizard wizard = new FDWizard() {
			private final FDColumnPage columns = new FDColumnPage(this) {
				@Override
				public String[] getColumns() {
					return new String[] { "DEPT", "PAY" };
				}

				@Override
				public String[] getAuths() {
					return new String[] { authNames[0], authNames[1] };
				}
			};

			// The table page names SYSDBA.STAFF and the user CLERK, which the adjust button's
			// revoke acts on.
			private final FDTablePage table = new FDTablePage(this) {
				@Override
				public Schema getSelectedSchema() {
					Schema schema = new Schema();
					schema.setName("SYSDBA");
					return schema;
				}

				@Override
				public Table getSelectedTable() {
					Table staff = new Table();
					staff.setName("STAFF");
					return staff;
				}

				@Override
				public User getSelectedUser() {
					User user = new User();
					user.setName("CLERK");
					return user;
				}
			};

			@Override
			public FDColumnPage getColumnPage() {
				return columns;
			}

			@Override
			public FDTablePage getTablePage() {
				return table;
			}
		};
		wizard.getRulePage().getRules().addElement(new FD(new MySet(new Attribute("DEPT")), new MySet(new Attribute("PAY"))));
		// every message the button opens is answered with its default button
		Listener answer = event -> {
			if (event.widget instanceof Shell && event.widget != shell) {
				Shell dialog = (Shell) event.widget;
				event.display.asyncExec(() -> {
					if (!dialog.isDisposed() && dialog.getDefaultButton() != null) {
						dialog.getDefaultButton().notifyListeners(SWT.Selection, new Event());
					} else if (!dialog.isDisposed()) {
						dialog.close();
					}
				});
			}
		};
		Display.getDefault().addFilter(SWT.Show, answer);
		try {
			FDResultPage page = wizard.getResultPage();
			page.createControl(shell);
			page.setVisible(true);
			page.afterCurrentPageShow();
			Controls.find(shell, Button.class).get(0).notifyListeners(SWT.Selection, new Event());
		} finally {
			// The filter is removed in finally, so the display does not keep answering dialogs in
			// later tests.
			Display.getDefault().removeFilter(SWT.Show, answer);
			shell.dispose();
		}
		// DEPT was in the rule and is revoked; NAME was granted too but is in no rule, so it stays
		// readable.
		assertFalse(dao.checkUserToColumn("SYSDBA", "STAFF", "DEPT", "CLERK", 0));
		assertTrue(dao.checkUserToColumn("SYSDBA", "STAFF", "NAME", "CLERK", 0));
	}

	/**
	 * MVDSecurityLoginPage reads the table's row policy, MVDRecordPage the rows with its label column,
	 * MVDResultPage writes the adjusted levels back.
	 */
	@Test
	void multiValuedDependencyWizardReadsRecordsAndAdjustsTheirLevels() throws Exception {
		IPolicyDao policyDao = DaoFactory.getDao(IPolicyDao.class);
		Policy policy = new Policy();
		policy.setName("SECRECY");
		policyDao.createPolicy(policy);
		Level level = new Level();
		level.setId("1");
		level.setName("LOW");
		policyDao.createLevel(policy, List.of(level));
		// A row policy on STAFF with label column SECLVL and label LOW::, made after the policy
		// SECRECY and its single level LOW with id 1.
		TablePolicy rows = new TablePolicy();
		rows.setPolicy_name("SECRECY");
		rows.setSch_name("SYSDBA");
		rows.setTable_name("STAFF");
		rows.setType(TablePolicy.ROW_POLICY);
		rows.setCol_name("SECLVL");
		rows.setLabel("LOW::");
		policyDao.applyTablePolicy(rows);
		long tableId;
		// getTablePolicy takes the table's object id, which is read with the STANDIN_OBJECT_ID
		// function; the label column's name is then read back from the first policy found rather
		// than written in.
		try (ResultSet rs = session.getConnection().createStatement().executeQuery("select STANDIN_OBJECT_ID('TAB', 'SYSDBA', 'STAFF')")) {
			rs.next();
			tableId = rs.getLong(1);
		}
		String label = policyDao.getTablePolicy(tableId).get(0).getCol_name();

		Schema schema = new Schema();
		schema.setName("SYSDBA");
		Table table = new Table();
		table.setName("STAFF");
		table.setSchema(schema);
		String[] columns = { "NAME", "DEPT" };
		List<String[]> records = dao.getRecords(table, columns, label);
		assertEquals(2, records.size());
		// Each record holds the chosen columns followed by the label column's value; ANN's label
		// value is 1.
		assertEquals("[ANN, D1, 1]", java.util.Arrays.toString(records.get(0)));

		List<SQLRow> adjusted = new ArrayList<>();
		// The row has two values ahead of the column values, so its width is columns.length + 2 =
		// 4. After adjustRecordLevel the second record (BOB) reads 3, the value at index 1, while
		// the first record keeps 1.
		SQLRow row = new SQLRow(columns.length + 2);
		row.setValue(0, "2");
		row.setValue(1, "3");
		row.setValue(2, "BOB");
		row.setValue(3, "D2");
		adjusted.add(row);
		dao.adjustRecordLevel("SYSDBA", "STAFF", columns, label, adjusted);
		records = dao.getRecords(table, columns, label);
		assertEquals("1", records.get(0)[2]);
		assertEquals("3", records.get(1)[2]);
	}
}
