/*
 * Drives the data generation service the way the generate wizard does, with everything keyed by
 * one dialog id. The steps are a connection service holding a Session, metadata with a batch size,
 * and a task config per table with a row count. Then a ConcurrentService runs its tasks on a
 * BaseGenerateExecutor and is polled until finished. Two tests check the rows written to tables
 * made anew through StandInDriver, including the count of failed rows when some values cannot be
 * converted; three check single generators for province choice, decimal format under another
 * locale and a missing image folder.
 */
package com.norrolix.manager.service.generate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.manager.model.Table;
import com.norrolix.manager.model.generate.IGeneratorConfig;
import com.norrolix.manager.model.generate.impl.GenerateTaskConfig;
import com.norrolix.manager.service.generate.concurrent.BaseGenerateExecutor;
import com.norrolix.manager.service.generate.generator.impl.AreaGenerator;
import com.norrolix.manager.service.generate.generator.impl.ImageGenerator;
import com.norrolix.manager.service.generate.generator.impl.NumericalGenerator;
import com.norrolix.manager.service.generate.generator.impl.RegexGenerator;
import com.norrolix.manager.service.generate.util.GeneratorFactory;
import com.norrolix.standin.StandInDriver;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GenerateDataTest {

	/**
	 * The key under which each service and config of these tests is registered and later cleared.
	 */
	private static final String DIALOG_ID = "GenerateDataTest";

	private final GenerateCommonService commonService = GenerateCommonService.getInstance();

	/** Closes the session of the test as well. */
	@AfterEach
	void clearServices() {
		commonService.clearGenerateServices(DIALOG_ID);
	}

	@Test
	void generatedRowsAreInsertedThroughTheDatabase() throws Exception {
		Session session = connect("GEN_ORDERS", "create table GEN_ORDERS(ID INT primary key, NAME VARCHAR(20),"
				+ " AMOUNT DECIMAL(10, 2), CREATED TIMESTAMP)");

		// as the wizard does: the connection page, the table page, the row count, the progress page
		commonService.initConnectionService(DIALOG_ID).setSession(session);
		commonService.initGenerateMetaData(DIALOG_ID).setPropertyValue("batchSize", "100");
		// The table is read through the connection service set just above, so the session must be
		// set first.
		Table table = DbInfoService.getInstance().getTableByName(DIALOG_ID, "SYSDBA", "GEN_ORDERS");
		commonService.createAllTaskInfo(DIALOG_ID, Collections.singletonList(table));
		GenerateTaskConfig taskConfig = commonService.getTaskConfig(DIALOG_ID, table.getFullName());
		// All four columns of GEN_ORDERS are selected for generation without any further setting.
		assertEquals(4, taskConfig.getSelectedColumns().size());
		taskConfig.setPropertyValue("generateRow", "250");
		// The totals are recomputed after generateRow is changed to 250.
		commonService.refreshGeneratorTotalRow(taskConfig);

		ConcurrentService concurrentService = commonService.initConcurrentService(DIALOG_ID);
		BaseGenerateExecutor executor = runTasks(concurrentService);
		// One table gives one task, so one task has finished; the executor's log is the failure
		// message.
		assertEquals(1, concurrentService.getFinishedCount(), executor.getLog());

		// 250 rows in batches of 100, with distinct keys
		try (Statement statement = session.getConnection().createStatement();
				ResultSet resultSet = statement.executeQuery("select count(*), count(distinct ID), count(NAME) from GEN_ORDERS")) {
			resultSet.next();
			// Two full batches and one of 50; all three counts must be 250, so no ID repeats and
			// no NAME is null.
			assertEquals(250, resultSet.getInt(1));
			assertEquals(250, resultSet.getInt(2));
			assertEquals(250, resultSet.getInt(3));
		}
		assertEquals(250, concurrentService.getDestRow(table.getFullName()));
	}

	/** With continue-on-error, a batch with a value that fails conversion is retried row by row, each good row once. */
	@Test
	void aValueThatFailsConversionLeavesEachGoodRowInsertedOnce() throws Exception {
		Session session = connect("GEN_AMOUNTS", "create table GEN_AMOUNTS(AMOUNT DECIMAL(10, 0))");
		commonService.initConnectionService(DIALOG_ID).setSession(session);
		commonService.initGenerateMetaData(DIALOG_ID).setPropertyValue("batchSize", "100");
		Table table = DbInfoService.getInstance().getTableByName(DIALOG_ID, "SYSDBA", "GEN_AMOUNTS");
		commonService.createAllTaskInfo(DIALOG_ID, Collections.singletonList(table));
		GenerateTaskConfig taskConfig = commonService.getTaskConfig(DIALOG_ID, table.getFullName());
		// about one value in four is "x", which is no number
		IGeneratorConfig regex = GeneratorService.getInstance().getNewGeneratorConfig(DIALOG_ID, GeneratorFactory.GEN_REG);
		regex.setPropertyValue(RegexGenerator.GEN_CONF_REG_PT, "[1-3x]");
		// GEN_AMOUNTS has the single column AMOUNT, which gets the regex generator in place of its
		// default one.
		taskConfig.setGeneratorConfig(taskConfig.getColumns().get(0).getFullName(), regex);
		taskConfig.setPropertyValue("generateRow", "250");
		commonService.refreshGeneratorTotalRow(taskConfig);

		ConcurrentService concurrentService = commonService.initConcurrentService(DIALOG_ID);
		runTasks(concurrentService);
		long imported = concurrentService.getDestRow(table.getFullName());
		long errors = concurrentService.getErrorRow(table.getFullName());
		assertTrue(errors > 0);
		// The imported and failed counts must add up to the 250 requested, so a row retried after
		// a failed batch is counted once, and the table holds exactly the imported rows.
		assertEquals(250, imported + errors);
		try (Statement statement = session.getConnection().createStatement();
				ResultSet resultSet = statement.executeQuery("select count(*) from GEN_AMOUNTS")) {
			resultSet.next();
			assertEquals(imported, resultSet.getLong(1));
		}
	}

	/** Each area column draws from its own province. */
	@Test
	void areaGeneratorsKeepTheirOwnProvinces() {
		AreaGenerator first = new AreaGenerator();
		AreaGenerator second = new AreaGenerator();
		// Indexes 1 and 2 of the province options give two different provinces; twenty draws each
		// check that setting the second generator did not change the first.
		String[] provinces = first.getOptions(first.getGeneratorConfig(), AreaGenerator.GEN_CONF_AREA_PROVINCE);
		first.setProperty(first.getGeneratorConfig(), AreaGenerator.GEN_CONF_AREA_PROVINCE, provinces[1]);
		second.setProperty(second.getGeneratorConfig(), AreaGenerator.GEN_CONF_AREA_PROVINCE, provinces[2]);
		for (int i = 0; i < 20; i++) {
			assertTrue(first.generate(first.getGeneratorConfig()).toString().startsWith(provinces[1]));
			assertTrue(second.generate(second.getGeneratorConfig()).toString().startsWith(provinces[2]));
		}
	}

	/** Decimal values are written with a point, as the import parses them, whatever the default locale. */
	@Test
	void decimalValuesUseAPointInEveryLocale() {
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma, which the pattern below would reject.
		Locale.setDefault(Locale.GERMANY);
		try {
			NumericalGenerator.DecimalGenerator generator = new NumericalGenerator.DecimalGenerator();
			for (int i = 0; i < 20; i++) {
				String value = generator.generate(generator.getGeneratorConfig()).toString();
				assertTrue(value.matches("\\d+\\.\\d{2}"), value);
			}
		} finally {
			Locale.setDefault(locale);
		}
	}

	/** Images from a folder that is not there stop the generation instead of giving no image. */
	@Test
	void imagesFromAMissingFolderFail() {
		ImageGenerator generator = new ImageGenerator();
		generator.setProperty(ImageGenerator.GEN_CONF_IMG_FROM_FOLDER, true);
		generator.setProperty(ImageGenerator.GEN_CONF_IMG_FOLDER_PATH, "no-such-folder");
		assertThrows(RuntimeException.class, () -> generator.generate(generator.getGeneratorConfig()));
	}

	/** Logs in to the database stand-in and makes the table anew. */
	private static Session connect(String table, String createTable) throws Exception {
		Session session = new Session();
		session.setHost("localhost");
		session.setPort("5241");
		session.setUserName("SYSDBA");
		// the database stand-in's password while its setting DM_STANDIN_PASSWORD is not given
		session.setPassword(StandInDriver.DEFAULT_PASSWORD);
		session.connect();
		try (Statement statement = session.getConnection().createStatement()) {
			// The table is dropped first, so it starts empty even when an earlier run left it
			// behind.
			statement.execute("drop table if exists " + table);
			statement.execute(createTable);
		}
		return session;
	}

	/** Runs the dialog's generate tasks and waits until they are finished. */
	private static BaseGenerateExecutor runTasks(ConcurrentService concurrentService) throws Exception {
		concurrentService.createTasks(DIALOG_ID);
		// The executor is sized by the service's parallel task count and handed to the service
		// before startExecute.
		BaseGenerateExecutor executor = new BaseGenerateExecutor(concurrentService.getParallelTaskCount());
		concurrentService.setGenerateTaskExecutor(executor);
		concurrentService.startExecute();
		// Polls every 100 ms for up to 60 000 ms; if the tasks are still running then, the
		// assertion fails with the executor's log.
		long deadline = System.currentTimeMillis() + 60000;
		while (!concurrentService.isFinished() && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertTrue(concurrentService.isFinished(), executor.getLog());
		return executor;
	}
}
