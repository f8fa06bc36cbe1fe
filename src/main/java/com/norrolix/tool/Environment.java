package com.norrolix.tool;

/**
 * The memory the tool's Java VM may use.
 */
public class Environment {

	/** The most heap the VM will use, in bytes. */
	public static final long maxMemory = Runtime.getRuntime().maxMemory();

	private Environment() {
	}

	/** Heap still available to the VM, in bytes: the maximum less what is in use. */
	public static long getFreeMemory() {
		Runtime runtime = Runtime.getRuntime();
		// For example, with a 1024 MB maximum, 512 MB total and 200 MB free, 312 MB is in use,
		// leaving 712 MB.
		return maxMemory - (runtime.totalMemory() - runtime.freeMemory());
	}
}
