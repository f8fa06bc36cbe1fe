/*
 * Works out which Job the history editor shows from the navigator node it was opened on, and
 * decides when two inputs count as the same. The job built here is what the editor's type branches
 * read.
 */
package com.norrolix.manager.editor.agent;

import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.editor.BaseEditorInput;
import com.norrolix.manager.model.Agent;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.view.navigator.tree.node.JobsNode;
import com.norrolix.manager.view.navigator.tree.node.NavigatorTreeNode;

public class JobHistoryBrowseEditorInput extends BaseEditorInput
{

    private Job job = null;

    public JobHistoryBrowseEditorInput(NavigatorTreeNode treeNode)
    {
        super(treeNode);

        // A JobsNode yields a new Job carrying only a type mapped from the node's agent type (SP,
        // DBMS scheduler or DBMS job); any other agent type leaves setType uncalled. Any other
        // node must carry a Job as its node object, or the cast fails.
        if (treeNode instanceof JobsNode)
        {
            JobsNode node = (JobsNode) treeNode;

            job = new Job();

            /* 按代理类型确定作业类型 */
            if (node.getAgentType() == Agent.AGENT_TYPE_SP)
            {
                job.setType(Job.TYPE_SP_JOB);
            }
            else if (node.getAgentType() == Agent.AGENT_TYPE_DBMS_SCHEDULER)
            {
                job.setType(Job.TYPE_DBMS_SCHEDULER);
            }
            else if (node.getAgentType() == Agent.AGENT_TYPE_DBMS_JOB)
            {
                job.setType(Job.TYPE_DBMS_JOB);
            }
        }
        else
        {
            /* 下方节点 */
            job = (Job) treeNode.getNodeObject();
        }
    }

    public Job getJob()
    {
        return job;
    }

    public String getName()
    {
        // The editor name is the tree node's text passed through trimToEmpty.
        return StringUtil.trimToEmpty(treeNode.getText());
    }

    public boolean equals(final Object obj)
    {
        if (this == obj) { return true; }

        if (obj instanceof JobHistoryBrowseEditorInput)
        {
            JobHistoryBrowseEditorInput objInput = (JobHistoryBrowseEditorInput) obj;

            // Sessions are compared by identity, so inputs from different sessions never match,
            // even for the same job.
            if (getTreeNode().getSession() != objInput.getTreeNode().getSession())
            {
                return false;
            }

            Job job1 = this.job;
            Job job2 = objInput.job;

            // Two null jobs count as equal; a single null makes the inputs unequal.
            if (job1 == null)
            {
                if (job2 == null)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                if (job2 == null)
                {
                    return false;
                }
            }

            // When both jobs are present, equality rests only on full name, so two distinct Job
            // objects with the same full name are treated as the same input.
            String objFullName = null;
            String thisFullName = null;
            objFullName = job1.getFullName();
            thisFullName = job2.getFullName();

            if (thisFullName.equals(objFullName))
            {
                return true;
            }
        }
        return false;
    }
}
