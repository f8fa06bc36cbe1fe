/*
 * Table viewer for stored-procedure job history, showing run rows (JobHistoryNode) and their step
 * rows (JobStepHistoryNode) across eight columns. The map given to the constructor picks one of
 * two layouts. With a map, column 2 shows a name looked up from each step's dscEpSeqNo; with null,
 * that column is headed RAFT and shows the step's raft name. getColumnText fills cells by row
 * kind, and getColumnWidth sets fixed widths.
 */
package com.norrolix.manager.editor.agent;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.JobHistory;

import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

class JobHistoryTableViewer extends CommonTableViewer
{
    /**
     * Eight header strings; cell and width indices 0 to 7 follow this order.
     */
    private String[] columnNames;
    
    private LinkedHashMap<Integer /* dscEpSeqNo */, String /* dscEpName */> dscEpInfoMap;
    

    public JobHistoryTableViewer(Composite parent, LinkedHashMap<Integer, String> dscEpInfoMap)
    {
        super(parent, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.MULTI);

        this.dscEpInfoMap = dscEpInfoMap;
        // The two header arrays differ only in column 2.
        if (dscEpInfoMap != null)
        {
            columnNames = new String[] { Messages.getMessage("manager.editor.agent.job_history_browse_editor.start_time"),//$NON-NLS-1$
                Messages.getMessage("manager.editor.agent.job_history_browse_editor.job_name") + "(" + Messages.getMessage("manager.editor.agent.job_history_browse_editor.identifier") + ")/" + Messages.getMessage("manager.editor.agent.job_history_browse_editor.job_step_name") + "(" + Messages.getMessage("manager.editor.agent.job_history_browse_editor.identifier") + ")",//$NON-NLS-1$
                Messages.getMessage("manager.editor.agent.job_history_browse_editor.job_dsc_ep_name"),//$NON-NLS-1$
                Messages.getMessage("manager.editor.agent.job_history_browse_editor.error_code"),//$NON-NLS-1$
                Messages.getMessage("manager.editor.agent.job_history_browse_editor.error_message"),//$NON-NLS-1$
                Messages.getMessage("manager.editor.agent.job_history_browse_editor.end_time"),//$NON-NLS-1$
                Messages.getMessage("manager.editor.agent.job_history_browse_editor.retry_count"),//$NON-NLS-1$
                Messages.getMessage("manager.editor.agent.job_history_browse_editor.nodify") //$NON-NLS-1$
            };
            
        }
        else
        {
            columnNames = new String[] { Messages.getMessage("manager.editor.agent.job_history_browse_editor.start_time"),//$NON-NLS-1$
            	Messages.getMessage("manager.editor.agent.job_history_browse_editor.job_name") + "(" + Messages.getMessage("manager.editor.agent.job_history_browse_editor.identifier") + ")/" + Messages.getMessage("manager.editor.agent.job_history_browse_editor.job_step_name") + "(" + Messages.getMessage("manager.editor.agent.job_history_browse_editor.identifier") + ")",//$NON-NLS-1$
                "RAFT",//$NON-NLS-1$
                Messages.getMessage("manager.editor.agent.job_history_browse_editor.error_code"),//$NON-NLS-1$
                Messages.getMessage("manager.editor.agent.job_history_browse_editor.error_message"),//$NON-NLS-1$
                Messages.getMessage("manager.editor.agent.job_history_browse_editor.end_time"),//$NON-NLS-1$
                Messages.getMessage("manager.editor.agent.job_history_browse_editor.retry_count"),//$NON-NLS-1$
                Messages.getMessage("manager.editor.agent.job_history_browse_editor.nodify") //$NON-NLS-1$
            };
        }
        initTableViewer();
    }

    private void initTableViewer()
    {
        // Sets up the columns by passing the header array with null as the second argument; the
        // editor supplies rows later through the one-argument setElements.
        this.setElements(columnNames, null);
    }

    public int getTableType()
    {
        return 4;
    }

    @Override
    protected Object getColumnText(Object element, int columnIndex)
    {
        String text = "";//$NON-NLS-1$

        JobHistory jh = null;

        boolean step = false;

        // Any element that is not a JobHistoryNode is treated as a step row; both node kinds are
        // read through the JobHistory type.
        if (element instanceof JobHistoryNode)
        {

            jh = (JobHistory) ((JobHistoryNode) element).getNodeObject();

        }
        else
        {
            step = true;

            jh = (JobHistory) ((JobStepHistoryNode) element).getNodeObject();

        }
        
        // The two branches match except for column 2.
        if (this.dscEpInfoMap != null)
        {
            switch (columnIndex)
            {
                case 0:
                    text = jh.getStartTime();
                    break;
                case 1:
                    // Runs show jobName(id) and steps show stepName(seqno); for example, step name
                    // load with seqno 3 gives load(3).
                    text = step ? (jh.getStepName() + "(" + jh.getSeqno() + ")") : (jh.getJobName() + "(" + jh.getId() + ")");//$NON-NLS-1$
                    break;
                case 2:
                    // Only step rows get a name, looked up by the boxed dscEpSeqNo; run rows leave
                    // the cell empty.
                    text = step ? this.dscEpInfoMap.get(Integer.valueOf(jh.getDscEpSeqNo())) : "";//$NON-NLS-1$
                    break;
                case 3:
                    // An error code of 0 leaves the cell empty, so only non-zero codes are shown.
                    if (jh.getErrCode() != 0)
                    {
                        text = String.valueOf(jh.getErrCode());
                    }
                    break;
                case 4:
                    text = jh.getErrInfo();
                    break;
                case 5:
                    text = jh.getEndTime();
                    break;
                case 6:
                    // Retry attempts show on step rows only; the notified flag in column 7 shows
                    // on run rows only, as the first or second entry of StringUtil.strYN.
                    text = step ? String.valueOf(jh.getRetryAttempts()) : "";//$NON-NLS-1$
                    break;
                case 7:
                    text = step ? "" : (jh.isHasNotified() ? StringUtil.strYN[0] : StringUtil.strYN[1]);//$NON-NLS-1$
                    break;
                default:
                    break;
            }        	
        }
        else
        {
	        switch (columnIndex)
	        {
	            case 0:
	                text = jh.getStartTime();
	                break;
	            case 1:
	                text = step ? (jh.getStepName() + "(" + jh.getSeqno() + ")") : (jh.getJobName() + "(" + jh.getId() + ")");//$NON-NLS-1$
	                break;
	            case 2:
	                // Without a map, the step's raft name takes the place of the looked-up name.
	                text = step ? jh.getRaftName() : "";//$NON-NLS-1$
	                break;
	            case 3:
	                if (jh.getErrCode() != 0)
	                {
	                    text = String.valueOf(jh.getErrCode());
	                }
	                break;
	            case 4:
	                text = jh.getErrInfo();
	                break;
	            case 5:
	                text = jh.getEndTime();
	                break;
	            case 6:
	                text = step ? String.valueOf(jh.getRetryAttempts()) : "";//$NON-NLS-1$
	                break;
	            case 7:
	                text = step ? "" : (jh.isHasNotified() ? StringUtil.strYN[0] : StringUtil.strYN[1]);//$NON-NLS-1$
	                break;
	            default:
	                break;
	        }
        }

        return text;
    }

    public boolean isRowHeaderVisible()
    {
        return false;
    }

    protected boolean canModify(Object element, int columnIndex)
    {
        // Only column 4, the error message, reports as editable.
        if (columnIndex == 4)
        {
            return true;
        }
        return false;
    }

    protected void modify(Object element, int columnIndex, Object newValue)
    {
    }

    @Override
    protected int getColumnWidth(int columnIndex)
    {
        // Both branches set the same widths: 200, 200, 80, 300, 150, 150, 80 and 80 for columns 0
        // to 7; any other index keeps the inherited width.
        int ret = super.getColumnWidth(columnIndex);

        if (dscEpInfoMap != null)
        {
	        switch (columnIndex)
	        {
	            case 0:
	                ret = 200;
	                break;
	            case 1:
	                ret = 200;
	                break;
	            case 2:
	                ret = 80;
	                break;
	            case 3:
	                ret = 300;
	                break;
	            case 4:
	                ret = 150;
	                break;
	            case 5:
	                ret = 150;
	                break;
	            case 6:
	                ret = 80;
	                break;
	            case 7:
	                ret = 80;
	                break;
	
	            default:
	            	break;
	        }
        }
        else
        {
            switch (columnIndex)
	        {
	            case 0:
	                ret = 200;
	                break;
	            case 1:
	                ret = 200;
	                break;
	            case 2:
	                ret = 80;
	                break;
	            case 3:
	                ret = 300;
	                break;
	            case 4:
	                ret = 150;
	                break;
	            case 5:
	                ret = 150;
	                break;
	            case 6:
	                ret = 80;
	                break;
	            case 7:
	                ret = 80;
	                break;
	
	            default:
	            	break;
	        }	
        }

        return ret;
    }

    @Override
    protected int getColumnStyle(int columnIndex)
    {
        // Every column is left-aligned.
        return SWT.LEFT;
    }

}
