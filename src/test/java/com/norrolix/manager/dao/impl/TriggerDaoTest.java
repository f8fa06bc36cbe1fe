package com.norrolix.manager.dao.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.manager.model.Schema;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.Trigger;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TriggerDaoTest {

	private static final String NL = System.lineSeparator();

	@Test
	void tableAndSchemaTriggerPreviews() {
		TriggerDao dao = new TriggerDao();
		Schema schema = new Schema();
		schema.setName("SALES");
		schema.setAddDoubleQuote(true);
		Table table = new Table();
		table.setSchema(schema);
		table.setName("ORDERS");
		table.setAddDoubleQuote(true);

		Trigger trigger = new Trigger();
		trigger.setOwnerSchema(schema);
		trigger.setName("TRG_ORDERS");
		trigger.setAddDoubleQuote(true);
		trigger.setTrigType(Trigger.TRIG_TYPE_TABLE);
		trigger.setExecType(Trigger.EXEC_AFTER);
		trigger.setInsert(true);
		trigger.setUpdate(true);
		trigger.setColumnNames(Arrays.asList("AMOUNT"));
		trigger.setTriggerObject(table);
		trigger.setRsType(Trigger.RS_TYPE_ROW);
		trigger.setAliasOld("O");
		trigger.setAliasNew("N");
		trigger.setCondition("N.AMOUNT > 0");
		trigger.setBody("BEGIN NULL; END;");
		assertEquals("CREATE TRIGGER \"SALES\".\"TRG_ORDERS\"" + NL
				+ "AFTER INSERT OR UPDATE OF \"AMOUNT\" ON \"SALES\".\"ORDERS\"" + NL
				+ "REFERENCING OLD ROW AS O NEW ROW AS N" + NL + "FOR EACH ROW" + NL + "WHEN (N.AMOUNT > 0)" + NL
				+ "BEGIN NULL; END;", dao.buildDDL(trigger, 1));

		Trigger ddlTrigger = new Trigger();
		ddlTrigger.setOwnerSchema(schema);
		ddlTrigger.setName("TRG_DDL");
		ddlTrigger.setAddDoubleQuote(true);
		ddlTrigger.setTrigType(Trigger.TRIG_TYPE_SCHEMA);
		ddlTrigger.setExecType(Trigger.EXEC_BEFORE);
		ddlTrigger.setEvents(new String[] { "CREATE", "DROP" });
		ddlTrigger.setTriggerObject(schema);
		ddlTrigger.setBody("BEGIN NULL; END;");
		assertEquals("CREATE OR REPLACE TRIGGER \"SALES\".\"TRG_DDL\"" + NL + "BEFORE CREATE OR DROP ON SCHEMA \"SALES\"" + NL
				+ "BEGIN NULL; END;", dao.buildDDL(ddlTrigger, 2));
	}
}
