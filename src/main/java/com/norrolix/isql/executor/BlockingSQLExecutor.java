/*
 * Runs the execution worker directly on the calling thread, so once doExecute returns,
 * waitForFinish can hand back the first result at once, or null when there is no worker.
 */
package com.norrolix.isql.executor;

import com.norrolix.common.persistence.session.Session;

/**
 * 阻塞式执行器：执行完成SQL执行返回
 */
public class BlockingSQLExecutor extends SQLExecutor
{

    public BlockingSQLExecutor(Session session)
    {
        super(session);
    }

    @Override
    protected void doExecute()
    {
        worker.run();
    }

    @Override
    public ExecuteResult waitForFinish()
    {
        if (worker != null)
        {
            return worker.getFirstExecuteResult();
        }
        return null;
    }
}
