/*
 * Runs queued PriorityTask objects one at a time on its own daemon thread, always taking the head
 * of a priority queue in PriorityTask's order. Tasks added before start() wait until the thread
 * runs.
 */
package com.ss.union.gamecommon.util;

import com.ss.union.gamecommon.PriorityTask;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * 单工作线程，按PriorityTask的排序依次执行任务。
 */
public class TaskScheduler extends Thread {
    private final PriorityBlockingQueue<PriorityTask> queue = new PriorityBlockingQueue<>();

    public TaskScheduler() {
        super("TaskScheduler");
        setDaemon(true);
    }

    public void enqueue(PriorityTask task) {
        queue.add(task);
    }

    @Override
    public void run() {
        while (true) {
            try {
                // take blocks while the queue is empty; an interrupt ends the thread, while any
                // other failure is logged and the loop goes on.
                queue.take().run();
            } catch (InterruptedException e) {
                return;
            } catch (Throwable t) {
                LogUtils.e("TaskScheduler", "task failed: " + t);
            }
        }
    }
}
