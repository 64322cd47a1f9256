/*
 * Base for tasks ordered by priority and then by submission order, all handed to one TaskScheduler
 * shared by every subclass. submit() numbers the task from a global counter, starts the scheduler
 * on the first submission in the process and enqueues the task; comparePriority supplies the
 * ordering.
 */
package com.ss.union.gamecommon;

import com.ss.union.gamecommon.util.CommonUtils;
import com.ss.union.gamecommon.util.TaskScheduler;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class PriorityTask implements Comparable, Runnable {

  private static TaskScheduler scheduler = new TaskScheduler();
  private static AtomicBoolean schedulerStarted = new AtomicBoolean(false);
  private static AtomicInteger sequence = new AtomicInteger();

  /**
   * Stays 0 until submit() assigns the next global number, starting at 1.
   */
  private int sequenceNumber;
  private final AtomicBoolean queued = new AtomicBoolean(false);
  private final AtomicBoolean finished = new AtomicBoolean(false);
  private final Priority priority;
  private final String name;

  public enum Priority {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE;
  }

  protected PriorityTask() {
    this(null, Priority.NORMAL);
  }

  protected PriorityTask(String name, Priority priority) {
    this.priority = priority;
    // A null or empty name falls back to the subclass's simple class name.
    this.name = CommonUtils.isEmpty(name) ? getClass().getSimpleName() : name;
  }

  public boolean isRepeatable() {
    return false;
  }

  public boolean isExclusive() {
    return false;
  }

  public boolean isFinished() {
    return finished.get();
  }

  @Override
  public void run() {
  }

  private Priority getPriority() {
    return priority;
  }

  public String getName() {
    return name;
  }

  @Override
  public int compareTo(Object that) {
    return this.comparePriority((PriorityTask) that);
  }

  /**
   * Negative means this task sorts first. Higher ordinal wins: this HIGH (2) against that LOW (0)
   * gives 0 - 2 = -2. Null counts as NORMAL; equal priorities put sequence 5 before 7.
   */
  public int comparePriority(PriorityTask that) {
    Priority thisPriority = this.getPriority();
    Priority thatPriority = that.getPriority();
    if (thisPriority == null) {
      thisPriority = Priority.NORMAL;
    }
    if (thatPriority == null) {
      thatPriority = Priority.NORMAL;
    }
    // If the priorities are the same, the tasks are ordered by their queue sequence.
    return thisPriority == thatPriority
        ? this.sequenceNumber - that.sequenceNumber
        : thatPriority.ordinal() - thisPriority.ordinal();
  }

  /**
   * The compare-and-set on queued lets only the first call per instance enqueue it; the static
   * flag makes start() run once for all tasks.
   */
  public final void submit() {
    if (queued.compareAndSet(false, true)) {
      this.sequenceNumber = sequence.incrementAndGet();
      if (schedulerStarted.compareAndSet(false, true)) {
        scheduler.start();
      }
      scheduler.enqueue(this);
    }
  }
}
