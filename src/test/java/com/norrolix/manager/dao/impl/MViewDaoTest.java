package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.manager.model.MView;
import com.norrolix.manager.model.MViewLog;
import com.norrolix.manager.model.Schema;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class MViewDaoTest {

	private static final String NL = System.lineSeparator();

	private final MViewDao dao = new MViewDao();

	private static Schema sales() {
		Schema schema = new Schema();
		schema.setName("SALES");
		schema.setAddDoubleQuote(true);
		return schema;
	}

	/** Job 46: the dialog's combo indexes give the build, refresh and rewrite clauses; modify alters what changed; refresh. */
	@Test
	void createModifyAndRefreshPreviews() {
		MView mView = new MView();
		mView.setSchema(sales());
		mView.setName("MV_ORDERS");
		mView.setAddDoubleQuote(true);
		mView.setSubquery("SELECT ID FROM SALES.ORDERS");
		mView.setBuildOpt(1);
		mView.setRefreshOpt(1);
		mView.setRefreshFast(true);
		mView.setRefreshDemand(true);
		mView.setQueryOpt(2);
		mView.setComment("nightly");
		assertEquals(Arrays.asList("CREATE MATERIALIZED VIEW \"SALES\".\"MV_ORDERS\" BUILD IMMEDIATE REFRESH FAST ON DEMAND"
				+ " DISABLE QUERY REWRITE" + NL + "AS SELECT ID FROM SALES.ORDERS",
				"COMMENT ON MATERIALIZED VIEW \"SALES\".\"MV_ORDERS\" IS 'nightly'"), dao.buildMViewCreateDDL(mView));

		MView edited = new MView();
		edited.setSchema(sales());
		edited.setName("MV_ORDERS");
		edited.setAddDoubleQuote(true);
		edited.setRefreshOpt(1);
		edited.setRefreshComplete(true);
		edited.setRefreshCommit(true);
		edited.setQueryOpt(2);
		edited.setComment("nightly");
		assertEquals(Collections.singletonList("ALTER MATERIALIZED VIEW \"SALES\".\"MV_ORDERS\" REFRESH COMPLETE ON COMMIT"),
				dao.buildMViewModifyDDL(edited, mView));

		// The refresh dialog: fast, complete, force, default, with truncate, with delete.
		assertEquals("REFRESH MATERIALIZED VIEW \"SALES\".\"MV_ORDERS\" COMPLETE WITH TRUNCATE;",
				dao.buildMViewRefreshDDL(mView, false, true, false, false, true, false));
	}

	/** Job 47: a log on the table with rowid and columns and a purge schedule. */
	@Test
	void logPreview() {
		MViewLog log = new MViewLog();
		log.setSchema(sales());
		log.setTableName("ORDERS");
		log.setWithOpt(2);
		log.setWithColumn("AMOUNT");
		log.setPurgeOpt(MViewLog.PURGE_OPT_SN);
		log.setSexp("SYSDATE");
		log.setNexp("SYSDATE + 1");
		assertEquals(Collections.singletonList("CREATE MATERIALIZED VIEW LOG ON \"SALES\".\"ORDERS\" WITH ROWID (AMOUNT)"
				+ " PURGE START WITH SYSDATE NEXT SYSDATE + 1"), dao.buildMViewLogCreateDDL(log));
	}
}
