/*
 * Runs background work on one shared pool of three threads; tasks submitted while all three are
 * busy wait in the pool's queue.
 */
package com.dorbelor.pm.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 后台任务线程池 */
public class TaskRunner {
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
