package com.selsalin.nextbus.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Both pools have a single thread. Submitted tasks run one at a time in order, and scheduled tasks
 * never overlap each other.
 */
public class TaskExecutor {
	private static final TaskExecutor s_instance = new TaskExecutor();
	private final ExecutorService executor;
	private final ScheduledExecutorService scheduler;
	
	private TaskExecutor() {
		this.executor = Executors.newFixedThreadPool(1);
		this.scheduler = Executors.newScheduledThreadPool(1);		
	}
	
	public static TaskExecutor getInstance() {
		return s_instance;
	}
	
	public void executeTask(Runnable task) {
		this.executor.submit(task);
	}
	
	/**
	 * 
	 * @param task:  the Runnable job to run
	 * @param delayInMs: the time in milliseconds to delay starting the first execution
	 * @param intervalInMs: the period in milliseconds between successive executions
	 * @return: a ScheduledFuture representing pending completion of the task and whose get() method will throw an exception upon cancellation 
	 */
	public ScheduledFuture<?> runAtFixedRate(Runnable task, long delayInMs, long intervalInMs) {
		// With a fixed rate, if a run takes longer than the interval, the next run starts late and
		// never runs at the same time as the one before it.
		return this.scheduler.scheduleAtFixedRate(task, delayInMs, intervalInMs, TimeUnit.MILLISECONDS);
	}
}
