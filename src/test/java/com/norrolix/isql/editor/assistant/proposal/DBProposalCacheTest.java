/*
 * Checks content-assist proposals against a live session in two ways. The first asks the shared
 * DBProposalCache for a schema's tables and for a table's columns under an alias; each column
 * carries the alias given in its key. The second starts the assistant's background prompt update
 * for the session and polls until it records an update time. It then asks for prompts after FROM
 * and after a schema name with a dot. Each test creates its table before asking and clears the
 * current session when done.
 */
package com.norrolix.isql.editor.assistant.proposal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.assistant.SQLAssistantUtil;
import com.norrolix.common.sql.assistant.prompt.PromptUtil;
import com.norrolix.common.sql.assistant.prompt.config.QueryConfig;
import com.norrolix.common.sql.assistant.prompt.result.Prompt;

import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import plsql.DBObjectType;

/** Content assist's database proposals: the cache's task asks ISqlAssistantDao on the stand-in. */
class DBProposalCacheTest {

	@Test
	void tablesOfASchemaAndColumnsOfATableComeFromTheServer() throws Exception {
		String password = System.getProperty("DM_STANDIN_PASSWORD", System.getenv("DM_STANDIN_PASSWORD"));
		Session session = new Session();
		session.setHost("localhost");
		session.setPort("5492");
		session.setUserName("SYSDBA");
		session.setPassword(password == null ? "SYSDBA" : password);
		session.connect();
		try {
			try (Statement statement = session.getConnection().createStatement()) {
				statement.execute("create table if not exists SYSDBA.ASSIST_T(ORDER_ID int, CUSTOMER varchar(30))");
			}
			DBProposalCache cache = DBProposalCache.getInstance();

			// Only membership of ASSIST_T is asserted, since the schema may hold other tables.
			List<ProposalInfo> tables = cache.get(new DBProposalKey(session, DBObjectType.TABLE, "SYSDBA", true, false, null));
			List<String> tableNames = tables.stream().map(ProposalInfo::getName).collect(Collectors.toList());
			assertTrue(tableNames.contains("ASSIST_T"), tableNames.toString());

			// A column key names schema, table and alias; every column returned must report "A" as
			// its parent alias.
			List<ProposalInfo> columns = cache.get(new DBProposalKey(session, "SYSDBA", "ASSIST_T", "A"));
			List<String> columnNames = columns.stream().map(ProposalInfo::getName).collect(Collectors.toList());
			assertTrue(columnNames.containsAll(List.of("ORDER_ID", "CUSTOMER")), columnNames.toString());
			assertTrue(columns.stream().allMatch(c -> "A".equals(c.getParentAlias())), columnNames.toString());
		} finally {
			session.close();
			SessionContext.setCurrentSession(null);
		}
	}

	/**
	 * An editor that gets its session fills its proposals cache in the background, without waiting for a paste; then
	 * its assist proposes the tables after FROM and after "schema.".
	 */
	@Test
	void theCacheOfAnEditorsSessionIsFilledOnceTheEditorHasIt() throws Exception {
		String password = System.getProperty("DM_STANDIN_PASSWORD", System.getenv("DM_STANDIN_PASSWORD"));
		Session session = new Session();
		session.setHost("localhost");
		session.setPort("5851");
		session.setUserName("SYSDBA");
		session.setPassword(password == null ? "SYSDBA" : password);
		session.connect();
		try {
			try (Statement statement = session.getConnection().createStatement()) {
				statement.execute("create table if not exists SYSDBA.FROM_T(ID int)");
			}
			QueryConfig queryConfig = QueryConfig.getQueryConfig(PromptUtil.getDefualtPromptConfig(0), session);
			SQLAssistantUtil.addUpdatePromptThread(queryConfig);
			// Polls every 100 ms for up to 20 s; zero means no update yet, and the assertion after
			// the loop fails if the deadline came first.
			long deadline = System.currentTimeMillis() + 20000;
			while (SQLAssistantUtil.getLastPromptsUpdateTime(session) == 0 && System.currentTimeMillis() < deadline) {
				Thread.sleep(100);
			}
			assertTrue(SQLAssistantUtil.getLastPromptsUpdateTime(session) > 0);
			// Each text ends where a table name is due, and the offset text.length() puts the
			// cursor at its end; the first text also holds an earlier statement ended by ";", the
			// delimiter passed alongside.
			for (String text : List.of("select 1 from dual;\nselect * from ", "select * from SYSDBA.")) {
				List<String> names = SQLAssistantUtil.doPrompts(queryConfig, text, ";", text.length(), null).getPrompts().stream()
						.map(Prompt::getName).collect(Collectors.toList());
				assertTrue(names.contains("FROM_T"), text + names);
			}
		} finally {
			SQLAssistantUtil.updatePromptThreads(List.of());
			session.close();
			SessionContext.setCurrentSession(null);
		}
	}
}
