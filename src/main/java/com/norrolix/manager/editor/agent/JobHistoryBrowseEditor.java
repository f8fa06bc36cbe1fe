/*
 * Shows the run history of a job as a paged table in an editor, using one of three viewers chosen
 * by the type of the Job held in the editor input. createContentForm builds a toolbar and only the
 * viewer matching that type. getContextComposite, getTableViewer and resetData branch on the same
 * type, so they only reach the viewer that was created. resetData fetches one page from the agent
 * service: stored-procedure history is regrouped into run rows with nested step rows, and the
 * other two kinds are shown flat.
 */
package com.norrolix.manager.editor.agent;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.service.locator.ServiceLocator;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.dao.IDatabaseDao;
import com.norrolix.manager.editor.BaseEditor;
import com.norrolix.manager.model.Job;
import com.norrolix.manager.model.JobHistory;
import com.norrolix.manager.service.IAgentService;
import com.norrolix.tool.resource.image.Images;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class JobHistoryBrowseEditor extends BaseEditor
{
    public static final String ID = "com.norrolix.manager.editor.agent.JobHistoryBrowseEditor"; //$NON-NLS-1$

    /**
     * Label for the extra key -1 that the SP and DBMS job builders put ahead of the entries loaded
     * from the database.
     */
    private final String defaultDscEpName = "<--DEFAULT-->"; //$NON-NLS-1$
    
    private JobHistoryTableViewer spJobHistoryTv;
    private DBMSSchdulerJobHistoryTableViewer schdulerJobHistoryTv;    
    private DBMSJobJobHistoryTableViewer jobJobHistoryTv;
    private IAgentService agentService = ServiceLocator.getService(IAgentService.class);
    private IDatabaseDao databaseDao = DaoFactory.getDao(IDatabaseDao.class);

    /**
     * Filled by at most one builder, since createContentForm calls only one viewer builder per
     * editor; the viewer receives this same map object.
     */
    private LinkedHashMap<Integer /* dscEpSeqNo */, String /* dscEpName */> dscEpInfoMap = new LinkedHashMap<Integer, String>(16);

    private List<com.norrolix.manager.model.JobHistory> jhList;

    public JobHistoryBrowseEditor()
    {
    }

    @Override
    protected void createContentForm(Composite parent)
    {
        // Reuses the GridLayout the parent already has, set to one column so the toolbar row sits
        // above the table.
        GridLayout gl = (GridLayout) parent.getLayout();
        gl.numColumns = 1;
        gl.makeColumnsEqualWidth = false;

        Job job = ((JobHistoryBrowseEditorInput) input).getJob();

        createToolComposite(parent);

        // Only one viewer is built; a type matching none of the three branches leaves all three
        // viewer fields null.
        if (job.getType() == Job.TYPE_SP_JOB)
        {
            createSPJobHistoryComposite(parent);
        }
        else if (job.getType() == Job.TYPE_DBMS_SCHEDULER)
        {
            createSchdulerJobHistoryComposite(parent);
        }
        else if (job.getType() == Job.TYPE_DBMS_JOB)
        {
            createJobJobHistoryComposite(parent);
        }
    }

    private void createToolComposite(Composite parent)
    {

        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Six columns but only four children (the toolbar and three labels), so all sit on one
        // row; the labels take the spare width, which keeps the toolbar at its natural size on the
        // left.
        GridLayout gridLayout = new GridLayout(6, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        comp.setLayout(gridLayout);

        ToolBar toolBar = new ToolBar(comp, SWT.HORIZONTAL | SWT.FLAT);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        ToolItem refreshItem = new ToolItem(toolBar, SWT.PUSH);
        refreshItem.setToolTipText(Messages.getMessage("manager.editor.agent.job_history_browse_editor.refresh")); //$NON-NLS-1$
        refreshItem.setImage(ImageFactory.getImage(Images.REFRESH));

        new ToolItem(toolBar, SWT.SEPARATOR);

        ToolItem exportItem = new ToolItem(toolBar, SWT.PUSH);
        exportItem.setToolTipText(Messages.getMessage("manager.editor.agent.job_history_browse_editor.export")); //$NON-NLS-1$ 
        exportItem.setImage(ImageFactory.getImage(Images.EXPORT));

        // add some alignment
        new Label(comp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        new Label(comp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        new Label(comp, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        toolBar.layout();

        /* 增加监听器 */
        refreshItem.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                refreshAction.run();
            }
        });

        exportItem.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    exportAction.run();
                }
            });

    }

    private void createSPJobHistoryComposite(Composite parent)
    {
        // With at least one entry, the viewer gets the -1 default entry followed by the loaded
        // entries; with null or an empty map it gets null and uses its other column layout.
        // Because the map keeps insertion order, putting -1 first keeps it first; a loaded entry
        // with key -1 would replace its label but keep that position.
        LinkedHashMap<Integer, String> result = databaseDao.getDscEpInfoMap();
        if (result != null && result.size() > 0)
        {
            dscEpInfoMap.put(Integer.valueOf(-1), defaultDscEpName);
            dscEpInfoMap.putAll(result);
            spJobHistoryTv = new JobHistoryTableViewer(parent, dscEpInfoMap);    
        }
        else
        {
            spJobHistoryTv = new JobHistoryTableViewer(parent, null);    
        }
        spJobHistoryTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    private void createSchdulerJobHistoryComposite(Composite parent)
    {
        schdulerJobHistoryTv = new DBMSSchdulerJobHistoryTableViewer(parent);
        schdulerJobHistoryTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }
    
    private void createJobJobHistoryComposite(Composite parent)
    {
        // Same map handling as the SP builder, here for the DBMS job viewer.
        LinkedHashMap<Integer, String> result = databaseDao.getDscEpInfoMap();
        if (result != null && result.size() > 0)
        {
            dscEpInfoMap.put(Integer.valueOf(-1), defaultDscEpName);
            dscEpInfoMap.putAll(result);
            jobJobHistoryTv = new DBMSJobJobHistoryTableViewer(parent, dscEpInfoMap);    
        }
        else
        {
            jobJobHistoryTv = new DBMSJobJobHistoryTableViewer(parent, null);    
        }
        jobJobHistoryTv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    @Override
    protected void initContentForm(Composite parent)
    {
        // The first data comes from the inherited refresh, not from a direct resetData call.
        refresh();
    }

    @Override
    protected String getHelp()
    {
        return "com.norrolix.manager.JobHistory_browse_editor";
    }

    @Override
    protected IAction[] getContextActions()
    {
        // This order sets the context menu: export, a separator, then refresh.
        return new IAction[] { exportAction, separatorAction, refreshAction };
    }

    @Override
    protected Composite getContextComposite()
    {
        Job job = ((JobHistoryBrowseEditorInput) input).getJob();

        if (job.getType() == Job.TYPE_SP_JOB)
        {
            return spJobHistoryTv.getTable();
        }
        else if (job.getType() == Job.TYPE_DBMS_SCHEDULER)
        {
            return schdulerJobHistoryTv.getTable();
        }
        else if (job.getType() == Job.TYPE_DBMS_JOB)
        {
            return jobJobHistoryTv.getTable();
        }

        return null;
    }

    @Override
    protected long getRowCount()
    {
        Job job = ((JobHistoryBrowseEditorInput) input).getJob();
        
        // The count for the input's job comes straight from the agent service, with no local
        // caching.
        return agentService.getJobHistoryCount(job);
    }

    @Override
    protected void resetData(long pageSize, long curPageNumber)
    {
        Job job = ((JobHistoryBrowseEditorInput) input).getJob();

        // Fetches only the requested page; pageSize and curPageNumber are passed through
        // unchanged.
        jhList = agentService.getJobHistory(job, pageSize, curPageNumber);

        if (job.getType() == Job.TYPE_SP_JOB)
        {
            List<com.norrolix.manager.model.JobHistory> elementList = new ArrayList<com.norrolix.manager.model.JobHistory>();
            com.norrolix.manager.model.JobHistory element = null;

            // Rows are read in service order. A row with an empty step name starts a run, and each
            // later row that has a step name attaches to the latest run. For example, rows R1, S1,
            // S2, R2, S3 give two top-level nodes: R1 holding S1 and S2, and R2 holding S3.
            // setStepList replaces any step list the run object already had, so steps do not pile
            // up across calls.
            for (com.norrolix.manager.model.JobHistory jh : jhList)
            {
                /* 如果是父节点，则保留，在保留中记录子节点 */
                if (StringUtil.isEmpty(jh.getStepName()))
                {
                    element = jh;
                    element.setStepList(new ArrayList<>());
                    elementList.add(element);
                }
                else if (element != null)
                {
                    // Step rows at the start of a page belong to a run shown on the page before.
                    element.getStepList().add(jh);
                }
            }
            
            // Each run becomes a JobHistoryNode, whose children are built later from its step
            // list.
            List<JobHistoryNode> nodeList = new ArrayList<JobHistoryNode>();
            
            for (com.norrolix.manager.model.JobHistory jh : elementList)
            {
                nodeList.add(new JobHistoryNode(jh));
            }
            
            spJobHistoryTv.setElements(nodeList.toArray());

        }
        else if (job.getType() == Job.TYPE_DBMS_SCHEDULER)
        {
            // Scheduler and DBMS job histories show one flat row per fetched record.
            schdulerJobHistoryTv.setElements(jhList.toArray());
        }
        else if (job.getType() == Job.TYPE_DBMS_JOB)
        {
            jobJobHistoryTv.setElements(jhList.toArray());
        }
        
    }

    @Override
    protected CommonTableViewer getTableViewer()
    {
        // Same type dispatch as getContextComposite; an unmatched type returns null.
        Job job = ((JobHistoryBrowseEditorInput) input).getJob();

        if (job.getType() == Job.TYPE_SP_JOB)
        {
            return spJobHistoryTv;
        }
        else if (job.getType() == Job.TYPE_DBMS_SCHEDULER)
        {
            return schdulerJobHistoryTv;
        }
        else if (job.getType() == Job.TYPE_DBMS_JOB)
        {
            return jobJobHistoryTv;
        }

        return null;
    }

}
