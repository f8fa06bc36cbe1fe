/*
 * Drives an SQL debug run against an SQLDebugger and reports the outcome through the message
 * processor. run picks stepForAction or execDebug by action type. In continue mode it keeps
 * re-running execDebug until the running item reaches an enabled, unskipped breakpoint. pause,
 * stop and shutDown only set flags that the loop checks, and reset clears pause and stop before
 * each run.
 */
package com.norrolix.manager.editor.debug;

import com.norrolix.common.event.AbstractNotifiable;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.manager.dao.IDebugDao;
import com.norrolix.manager.model.BreakPoint;
import com.norrolix.manager.model.RunningItem;
import com.norrolix.manager.model.SQLDebuggerReturnCode;

import java.util.List;

public class SQLDebuggerWorker extends AbstractNotifiable {
	private IDebugMessageProcessor messageProcessor;
	private SQLDebugger sqlDebugger;
	private IDebugDao debugDao;
	private boolean continueDebug=false;
	private List<BreakPoint> bpList;
	private boolean pause=false;
	private boolean stop=false;
	private boolean shutdown=false;
	
	public SQLDebuggerWorker(SQLDebugger sqlDebugger){
		this.messageProcessor=sqlDebugger.getMessageProcessor();
		this.debugDao=sqlDebugger.getDebugDao();
		this.bpList=sqlDebugger.getBpList();
		this.sqlDebugger=sqlDebugger;
	}
	
	public void run() {
		this.reset();
		boolean waitForTimer=false;
		int retCode=0;
		while(!this.stop&&!this.pause&&!this.shutdown){
			// After a timer interrupt, the next pass calls execDebug whatever the action type.
			if(!waitForTimer&&(sqlDebugger.getType()!=SQLDebugger.ACTION_TYPE_START&&sqlDebugger.getType()!=SQLDebugger.ACTION_TYPE_CONTINUE)){
				retCode=sqlDebugger.stepForAction(sqlDebugger.getType());
			}else{
				retCode=sqlDebugger.execDebug();
			}
			waitForTimer=false;
			// A code of 0, or EC_DBG outside continue mode, reaches the last else below and also
			// ends the loop.
			if(retCode!=SQLDebuggerReturnCode.EC_DBG && retCode != 0&&retCode!=SQLDebuggerReturnCode.EC_TIMER_INT)
				break;
			else if(retCode==SQLDebuggerReturnCode.EC_TIMER_INT)
				waitForTimer=true;
			else if(this.continueDebug && (sqlDebugger.getType()==SQLDebugger.ACTION_TYPE_START||sqlDebugger.getType()==SQLDebugger.ACTION_TYPE_CONTINUE) && retCode!=0){
				boolean endWhile=false;
				RunningItem item=this.getRunningItem();
				// A line number of zero or less means nothing is left running, so run reports
				// finish and returns early.
				if(item.getLineNum()<=0){
					messageProcessor.finish();
					isDone=true;
					return;
				}
				if(pause){
					endWhile=true;
					break;
				}
				// Only the first breakpoint that matches both the method, case-insensitively, and
				// the line is checked. An enabled, unskipped one stops the loop, while a skipped
				// or disabled one lets execution continue.
				for(BreakPoint bp:bpList){
					if(item.getMethodFullName().equalsIgnoreCase(bp.getMethodFullName())
							&&item.getLineNum()==(bp.getLineNum())){
						if(!bp.isSkip()&&bp.isEnable())
							endWhile=true;
						break;
					}
				}
				if(endWhile)
					break;
				else
					continue;
			}else{
				break;
			}
		}
		// reset never clears shutdown, so after shutDown each run ends here without notifying the
		// message processor.
		if(shutdown){isDone=true;return;}
		if(pause) debugDao.pauseDebug();
		if(!this.stop && (retCode==SQLDebuggerReturnCode.EC_DBG|| retCode==SQLDebuggerReturnCode.EC_TIMER_INT)){
			if(retCode==SQLDebuggerReturnCode.EC_TIMER_INT)
				sqlDebugger.waitForTimerInt();
			messageProcessor.debuging();
		}else{
			messageProcessor.finish();
		}
		isDone=true;
	}
	
	private RunningItem getRunningItem(){
		try{
			// Any failure yields a blank RunningItem instead of an exception.
			SessionContext.setCurrentSession(sqlDebugger.getSession());
			return debugDao.getRunningItem();
		}catch(Exception e){
			return new RunningItem();
		}
	}

	public void reset() {
		this.pause=false;
		this.stop=false;
		this.continueDebug=sqlDebugger.isContinueDebug();
		super.reset();
	}
	
	public void pause(){
		this.pause=true;
	}
	
	public void stop(){
		this.stop=true;
	}
	
	public void shutDown(){
		this.shutdown=true;
	}

}
