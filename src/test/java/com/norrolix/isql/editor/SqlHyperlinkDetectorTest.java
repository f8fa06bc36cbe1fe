/*
 * Checks Ctrl-click links in the SQL editor against a live session. A lower-case schema-qualified
 * table name yields one link whose text is the quoted upper-case name and whose label is the table
 * image. An unknown name yields null rather than an empty array, and the DAO's definition of the
 * table mentions its name.
 */
package com.norrolix.isql.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.isql.dao.ISqlEditorDao;
import com.norrolix.isql.model.DBObject;
import com.norrolix.tool.resource.image.Images;

import java.sql.Statement;

import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.junit.jupiter.api.Test;

/** Ctrl-click on a name in the SQL editor: the objects it names, found on the stand-in, and the definition a link shows. */
class SqlHyperlinkDetectorTest {

	@Test
	void aTableNameLinksToTheTableWithItsDefinition() throws Exception {
		String password = System.getProperty("DM_STANDIN_PASSWORD", System.getenv("DM_STANDIN_PASSWORD"));
		Session session = new Session();
		session.setHost("localhost");
		session.setPort("5495");
		session.setUserName("SYSDBA");
		session.setPassword(password == null ? "SYSDBA" : password);
		session.connect();
		try {
			try (Statement statement = session.getConnection().createStatement()) {
				statement.execute("create table if not exists SYSDBA.LINK_T(ID int primary key)");
			}
			ISqlEditorDao dao = DaoFactory.getDao(ISqlEditorDao.class);

			// The region starts at 0 and its length 13 covers all of "sysdba.link_t".
			IHyperlink[] links = SqlHyperlinkDetector.getHyperlinks(session, dao, "sysdba.link_t", new Region(0, 13));
			assertEquals(1, links.length);
			SqlHyperlink link = (SqlHyperlink) links[0];
			assertEquals("\"SYSDBA\".\"LINK_T\"", link.getHyperlinkText());
			assertEquals(Images.TABLE, link.getTypeLabel());
			// Length 9 is the length of "NO_SUCH_T"; a name matching nothing gives null.
			assertNull(SqlHyperlinkDetector.getHyperlinks(session, dao, "NO_SUCH_T", new Region(0, 9)));

			DBObject table = dao.getDBObjects("LINK_T").get(0);
			String definition = dao.getDBObjectDefinition(table);
			assertTrue(definition.toUpperCase().contains("LINK_T"), definition);
		} finally {
			session.close();
			// The current session is cleared after closing so later tests do not see a closed
			// session.
			SessionContext.setCurrentSession(null);
		}
	}
}
