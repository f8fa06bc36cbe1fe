/*
 * Producer side of a producer/consumer pipeline: each task builds rows from per-column generators,
 * fills BufItems and puts them on a shared BlockingQueue for the import tasks to take. Row quotas
 * come from the supervise task's counters. getNewBufItem reserves up to batchSize of the rows
 * still unassigned, so together the tasks assign at most targetRow rows. beforeRun has to run
 * before doRun to set up generators and configs. Generator resources are closed when the task
 * ends, fails or is canceled.
 */
package com.norrolix.manager.service.generate.concurrent.task;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.Task;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.manager.model.generate.IGeneratorConfig;
import com.norrolix.manager.model.generate.impl.GenerateMetaConfig;
import com.norrolix.manager.model.generate.impl.GenerateTaskConfig;
import com.norrolix.manager.service.generate.GeneratorService;
import com.norrolix.manager.service.generate.generator.impl.NumericalGenerator;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;
import com.norrolix.sdk.generate.IGenerator;
import com.norrolix.tool.transport.support.BufItem;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 生成数据任务
 */
public class BaseSubGenerateTask extends Task {

	protected static final Log log = LogFactory.getLog(BaseSubGenerateTask.class);

	public static final int TYPE_GEN_BASE = 10000;

	protected GenerateTaskConfig taskInfo;

	protected BlockingQueue<BufItem> buffer;

	protected int batchSize;

	protected Session session;

	protected IGenerator[] generators;

	protected IGeneratorConfig[] generatorConfigs;

	protected List<Object> row = new ArrayList<>();

	protected GenerateSuperviseTask superviseTask;

	public BaseSubGenerateTask(GenerateMetaConfig generateMetaConfig, GenerateTaskConfig taskInfo,
			BlockingQueue<BufItem> buffer, Session session, GenerateSuperviseTask regulatorTask) {
		this.taskInfo = taskInfo;
		this.buffer = buffer;
		// A missing value fails here with a NullPointerException, and a non-numeric one with a
		// NumberFormatException, so the task is never built.
		this.batchSize = Integer.parseInt(generateMetaConfig.getPropertyValue("batchSize").toString());
		this.session = session;
		this.superviseTask = regulatorTask;
	}

	public int getTaskType() {
		return 10000;
	}

	public boolean isAsync() {
		return true;
	}

	@Override
	protected void beforeRun() {
		GeneratorService generatorService = GenerateComponentContext.getGeneratorService();
		generators = generatorService.prepareSelectedGeneratorList(taskInfo);
		// getRow pairs generators[i] with generatorConfigs[i], so this filter must yield the same
		// columns in the same order as prepareSelectedGeneratorList.
		generatorConfigs = taskInfo.getColumns().stream().filter(
				c -> !generatorService.isSpecialNullColumn(c) && taskInfo.getSelectedColumns().containsKey(c.getFullName()))
				.map(c -> taskInfo.getGeneratorConfig(c.getFullName())).toArray(IGeneratorConfig[]::new);
		// 特殊处理SEQ计数器
		int seqIdx = 0;
		// seqIdx counts only GEN_SEQ configs, so the k-th sequence column gets the AtomicLong
		// stored at index k for its genDialogID.
		for (int i = 0; i < generatorConfigs.length; i++) {
			IGeneratorConfig cfg = generatorConfigs[i];
			if ("GEN_SEQ".equals(cfg.getConfigName())) {
				AtomicLong currAtomicLong = (AtomicLong) GenerateComponentContext
						.getConcurrentobject(cfg.getPropertyValue("genDialogID").toString(), seqIdx);// 得到第seqIdx个AtomicLong对象
				seqIdx += 1;// 下个SEQ生成器，seqIdx+1
				((NumericalGenerator.SequenceMultiThreadGenerator) generators[i]).setCurrent(currAtomicLong);
			}
		}
	}

	protected void doRun() throws Throwable {
		Exception exceptionToThrow = null;
		BufItem bufItem = getNewBufItem();
		// The loop runs until another task clears the normal flag or the supervisor stops it. When
		// the quota is exhausted, getNewBufItem returns null and the loop keeps polling instead of
		// exiting.
		while (superviseTask.getNormalFlag().get() && superviseTask.canGoOn()) {
			try {
				if (bufItem == null) {
					bufItem = getNewBufItem();
					if (bufItem == null) {
						continue;
					}
				}
				bufItem.putItem(getRow());
				// generatedRow counts rows as soon as they are built, before their unit is queued.
				superviseTask.getGeneratedRow().addAndGet(1);
				if (bufItem.isFull()) {
					buffer.put(bufItem);
					bufItem = getNewBufItem();
				}
			} catch (Exception e) {
				// Clearing the shared flag stops this loop and the loops of the other tasks that
				// check it; the exception is kept and thrown after the partial unit is flushed.
				taskStatus = TaskStatus.ERROR;
				superviseTask.getNormalFlag().set(false);
				exceptionToThrow = e;
			}
		}
		// A partly filled unit is queued even after an error, so rows already counted in
		// bufferAssignedRow still reach the queue.
		if (bufItem != null && bufItem.getRowCount() != 0) {
			buffer.put(bufItem);
		}
		if ((!superviseTask.getNormalFlag().get()) && exceptionToThrow != null) {
			if (taskStatus == TaskStatus.RUNNING) {
				taskStatus = TaskStatus.CANCELED;
			}
			throw exceptionToThrow;
		}
	}

	protected Object[] getRow() {
		row.clear();
		for (int i = 0; i < generators.length; i++) {
			row.add(generators[i].generate(generatorConfigs[i].getAllConfig()));
		}
		return row.toArray(new Object[row.size()]);
	}

	/**
	 * Reserves the next unit's rows under the class-wide lock. Example: target 10000, assigned
	 * 9000, batchSize 4096 gives bufSize 1000 and assigned 10000; the next call computes 0 and
	 * returns null.
	 */
	protected BufItem getNewBufItem() {
		// The lock is the runtime Class object, so all instances of the same concrete class
		// serialize here, but subclasses of different classes do not exclude each other.
		synchronized (this.getClass()) {
			long rowsLeft = superviseTask.getTargetRow().get() - superviseTask.getBufferAssignedRow().get();
			int bufSize = (int) (rowsLeft > batchSize ? batchSize : rowsLeft);// 缓冲区要分配的数据行数只能取结果集剩余最多容纳的数据行数和缓冲区原来默认设置的较小值
			if (bufSize > 0) {
				superviseTask.getBufferAssignedRow().addAndGet(bufSize);
				return new BufItem(bufSize);
			}
			return null;
		}
	}

	protected void closeGeneartorResource() {
		try {
			// One try covers the whole loop, so the first close that throws is logged and the
			// generators after it are not closed.
			for (IGenerator generator : generators) {
				if (generator instanceof Closeable) {
					((Closeable) generator).close();
				}
			}
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Each of the three terminal callbacks lets the superclass record the outcome first, then
	 * closes the generators.
	 */
	public void taskEnded() {
		super.taskEnded();
		closeGeneartorResource();
	}

	public void taskFailed(Throwable cause) {
		super.taskFailed(cause);
		closeGeneartorResource();
	}

	public void taskCanceled(String cause) {
		super.taskCanceled(cause);
		closeGeneartorResource();
	}

}
