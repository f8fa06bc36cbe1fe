package com.norrolix.common.osservice.os;

import java.util.Optional;

/**
 * Process ids of started programs, and stopping a process (with the processes it started).
 */
public class ProcessUtil {

	private ProcessUtil() {
	}

	public static int getProcessId(Process process) {
		// A pid outside the int range throws ArithmeticException.
		return Math.toIntExact(process.pid());
	}

	/**
	 * Stops the process and its descendants: asks them to end, and forces those still alive
	 * after a second.
	 */
	public static void stopProcessByPID(int pid) throws InterruptedException {
		Optional<ProcessHandle> handle = ProcessHandle.of(pid);
		if (!handle.isPresent()) {
			throw new IllegalArgumentException("No process " + pid);
		}
		ProcessHandle process = handle.get();
		// Descendants are asked to end first, while the parent still links to them.
		process.descendants().forEach(ProcessHandle::destroy);
		process.destroy();
		try {
			// An InterruptedException passes to the caller, and nothing is forced then.
			process.onExit().get(1, java.util.concurrent.TimeUnit.SECONDS);
		} catch (java.util.concurrent.ExecutionException | java.util.concurrent.TimeoutException e) {
			// The descendants are looked up again, so children started during the wait are also
			// forced.
			process.descendants().forEach(ProcessHandle::destroyForcibly);
			process.destroyForcibly();
		}
	}
}
