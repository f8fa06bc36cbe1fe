package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.manager.model.Context;
import com.norrolix.manager.model.ContextIndex;

import org.junit.jupiter.api.Test;

class ContextDaoTest {

	/** Job 60: a context is created, or replaced when modified; a full-text index is created and rebuilt. */
	@Test
	void contextAndContextIndexPreviews() {
		Context context = new Context();
		context.setName("CTX_SALES");
		context.setAddDoubleQuote(true);
		context.setObjSchemaName("SALES");
		context.setObjName("CTX_PKG");
		ContextDao contextDao = new ContextDao();
		assertEquals("CREATE CONTEXT \"CTX_SALES\" USING \"SALES\".\"CTX_PKG\"", contextDao.buildContextDDL(context, false));
		assertEquals("CREATE OR REPLACE CONTEXT \"CTX_SALES\" USING \"SALES\".\"CTX_PKG\"", contextDao.buildContextDDL(context, true));

		ContextIndex index = new ContextIndex();
		index.setName("CTI_NOTE");
		index.setAddDoubleQuote(true);
		index.setSchemaName("SALES");
		index.setTableName("ORDERS");
		index.setColumnName("NOTE");
		index.setStorageTSName("MAIN");
		index.setLexerName("CHINESE_LEXER");
		index.setSyncMode(ContextIndex.SYNC_MODE_SYNC_TRANSACTION);
		ContextIndexDao indexDao = new ContextIndexDao();
		assertEquals("CREATE CONTEXT INDEX \"CTI_NOTE\" ON \"SALES\".\"ORDERS\"(\"NOTE\") STORAGE ON \"MAIN\""
				+ " LEXER CHINESE_LEXER SYNC TRANSACTION", indexDao.buildDDL(index));
		assertEquals("ALTER CONTEXT INDEX \"CTI_NOTE\" ON \"SALES\".\"ORDERS\" INCREMENT;",
				indexDao.buildRebuildContextIndex(index, false));
	}
}
