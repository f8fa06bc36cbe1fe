package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Sequence;

import org.junit.jupiter.api.Test;

class SequenceDaoTest {

	@Test
	void createAndModifyPreviews() {
		SequenceDao dao = new SequenceDao();
		Schema schema = new Schema();
		schema.setName("SALES");
		schema.setAddDoubleQuote(true);
		Sequence sequence = new Sequence();
		sequence.setSchema(schema);
		sequence.setName("ORDER_SEQ");
		sequence.setAddDoubleQuote(true);
		sequence.setStartValue("1");
		sequence.setIncrement("1");
		sequence.setMaxValue("9999");
		sequence.setCache(true);
		sequence.setCacheExp("20");
		assertEquals("CREATE SEQUENCE \"SALES\".\"ORDER_SEQ\" INCREMENT BY 1 START WITH 1 MAXVALUE 9999 NOMINVALUE"
				+ " NOCYCLE CACHE 20 NOORDER;", dao.buildDDL(sequence));

		Sequence edited = new Sequence();
		edited.reset(sequence);
		edited.setIncrement("5");
		edited.setCycle(true);
		assertEquals("ALTER SEQUENCE \"SALES\".\"ORDER_SEQ\" INCREMENT BY 5 CYCLE;", dao.buildModifyDDL(edited, sequence));
		assertEquals("", dao.buildModifyDDL(sequence, sequence));
	}
}
