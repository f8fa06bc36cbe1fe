/*
 * Declares export and import runs that each return a Process and take a notifier queue;
 * waitImpExpResult takes that queue and Process.
 */
package com.norrolix.manager.service;

import com.norrolix.manager.model.ExpOption;

import java.util.Queue;

public interface IImpExpService 
{
	public boolean isExpEnable();
	public boolean isImpEnable();
	public Process exp(ExpOption exp, Queue<Object> notifier);
	public Process imp(ExpOption exp, Queue<Object> notifier);
	public String buildCommand(ExpOption options,boolean isImp);
	public void waitImpExpResult(Queue<Object> notifier,boolean isImp, Process process, boolean isOutAlreadyPipe);
}
