/*
 * Runs a producer that fills batches of generated rows and puts them on the blocking queue shared
 * with the import tasks. beforeRun picks one generator and one config per selected column, and
 * links sequence generators to shared counters so that parallel producers draw from one sequence.
 * getNewBufItem reserves rows against the supervise task's target under a class-wide lock, so
 * together the producers never reserve more rows than the target. When no rows remain it returns
 * an item marked "EMPTY". doRun forwards that item and asks again, so the producer keeps polling
 * while the supervisor lets it go on.
 */
package com.norrolix.manager.service.generate.concurrent.task;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.manager.model.generate.IGeneratorConfig;
import com.norrolix.manager.model.generate.impl.GenerateMetaConfig;
import com.norrolix.manager.model.generate.impl.GenerateTaskConfig;
import com.norrolix.manager.service.generate.concurrent.FldrBufItem;
import com.norrolix.manager.service.generate.generator.impl.NumericalGenerator;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;
import com.norrolix.tool.transport.support.BufItem;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class FldrSubGenerateTask extends BaseSubGenerateTask{

    public FldrSubGenerateTask(GenerateMetaConfig generateMetaConfig,
            GenerateTaskConfig taskInfo, BlockingQueue<BufItem> buffer,
            Session session, GenerateSuperviseTask parentTask) {
        super(generateMetaConfig, taskInfo, buffer, session, parentTask);
    }
    
    @Override
    protected void beforeRun() {
        generators = GenerateComponentContext.getGeneratorService().prepareFldrGeneratorList(taskInfo);
        // getRow pairs generatorConfigs[i] with generators[i] and loops over generators.length, so
        // this array must follow the generator list in order and be at least as long.
        generatorConfigs = taskInfo.getColumns().stream().filter(c -> taskInfo.getSelectedColumns().containsKey(c.getFullName())).map(c -> taskInfo.getGeneratorConfig(c.getFullName())).toArray(size->new IGeneratorConfig[size]);
        
        int seqIdx = 0;
        for (int i = 0; i < generatorConfigs.length; i++) {
            IGeneratorConfig generatorConfig = generatorConfigs[i];
            // seqIdx counts only sequence columns, so the n-th such column gets the n-th shared
            // counter registered under its genDialogID; the cast assumes the generator at the same
            // index is the multi-thread sequence generator.
            if(generatorConfig != null && "GEN_SEQ".equals(generatorConfig.getConfigName())){
                AtomicLong currAtomicLong = (AtomicLong) GenerateComponentContext.getConcurrentobject(generatorConfig.getPropertyValue("genDialogID").toString(), seqIdx);
                seqIdx++;
                ((NumericalGenerator.SequenceMultiThreadGenerator)generators[i]).setCurrent(currAtomicLong);
            }
        }
    }
    
    @Override
    protected void doRun() throws Throwable {
        Exception exceptionToThrow = null;
        BufItem buf = getNewBufItem();
            while (superviseTask.getNormalFlag().get() && superviseTask.canGoOn()) {
                try {
                    // A marker item carries no rows; it is passed on so consumers can poll
                    // progress, and a fresh reservation is tried because the target may have grown
                    // meanwhile.
                    if(buf.getMessage() != null && buf.getMessage().equals("EMPTY")){
                        buffer.put(buf);
                        buf = getNewBufItem();
                    }else{
                        buf.putItem(getRow());
                        // Each row counts toward the generated total as soon as it is added,
                        // before its batch is queued.
                        superviseTask.getGeneratedRow().addAndGet(1L);
                        if(buf.isFull()) {
                            buffer.put(buf);
                            buf = getNewBufItem();
                        }
                    }
                }catch (Exception e) {
                    taskStatus = TaskStatus.ERROR;
                    superviseTask.getNormalFlag().set(false);
                    exceptionToThrow = e;
                }
            } //end while
        // The exception is rethrown only if this task caught it, which also cleared the shared
        // flag and stopped every other loop.
        if (!superviseTask.getNormalFlag().get() && exceptionToThrow != null) {
            if (taskStatus == TaskStatus.RUNNING) {
                taskStatus = TaskStatus.CANCELED;
            }
            throw exceptionToThrow;
        }
    }

    @Override
    protected Object[] getRow() {
        Object[] row = new Object[generators.length];
        for (int i = 0; i < generators.length; i++) {
            // A column without a config yields a null value in that position.
            row[i] = (generatorConfigs[i] == null ? null : generators[i].generate(generatorConfigs[i].getAllConfig()));
        }
        return row;
    }

    @Override
    protected BufItem getNewBufItem() {
        // The lock is the runtime class object, so all producers of this class share it, and each
        // read-then-add on the assigned count happens as one step.
        synchronized(getClass()) {
            // Example: target 1000, assigned 950, batchSize 100 gives remaining 50, so size 50 and
            // assigned becomes 1000; the next call finds 0 remaining and returns a marker.
            long remaining = this.superviseTask.getTargetRow().get() - this.superviseTask.getBufferAssignedRow().get(); 
            int size = (int) (remaining > this.batchSize ? this.batchSize : remaining );
            if(size > 0){
               this.superviseTask.getBufferAssignedRow().addAndGet(size);
               return new FldrBufItem(size, generators.length);
           }else{
               //返回一个空的bufItem标记
               BufItem bufItem = new FldrBufItem(65535, generators.length);
               bufItem.setMessage("EMPTY");
               return bufItem;
           }
       }
    }
    
}
