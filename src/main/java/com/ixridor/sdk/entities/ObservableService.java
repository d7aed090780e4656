/*
 * Drives a start, pause, resume, freeze and stop lifecycle for a java.util.Observable service that
 * runs network tasks. startService sets RUNNING, pauseService and freezeService act only from
 * RUNNING, and resumeService returns only from PAUSED, so a frozen service must be started again.
 * scheduleRequest posts a task on a Handler with a delay, and when it fires the task runs only if
 * the status is still RUNNING, after the subclass hook doBeforeExecution may swap or drop it.
 * Pausing and stopping clear every pending post and cancel the running task, while freezing only
 * changes the status and calls its hook.
 */
package com.ixridor.sdk.entities;

import android.os.Handler;

import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.tasks.FullContractNetworkTask;

import java.io.Serializable;
import java.util.Observable;

/**
 * Observable base service that schedules network tasks while it is running and can be started, paused, resumed, frozen and stopped.
 */
public abstract class ObservableService extends Observable implements Serializable {

  protected Status mStatus;
  /**
   * Transient, so it is null after deserialisation and getScheduler recreates it on first use.
   */
  protected transient Handler mScheduler;
  protected transient FullContractNetworkTask mRunningTask;
  /**
   * Numbers scheduled requests in the log output only, and is reset to 0 on start and stop.
   */
  protected int requestSequenceNumber;

  protected ObservableService() {
    super();
    this.mStatus = Status.STOPPED;
    // A Handler built without a Looper binds to the looper of the constructing thread, so posted
    // tasks run on that thread.
    this.mScheduler = new Handler();
  }

  public void freezeService() {
    Log.debugSilent("freeze service");

    if (mStatus == Status.RUNNING) {
      Log.debugSilent("freezing...");

      mStatus = Status.FROZEN;

      onFreezeService();
    } else {
      Log.debugSilent("ignoring freeze, service is not running");
    }
  }

  protected long getCurrent() {
    return System.currentTimeMillis();
  }

  public Handler getScheduler() {
    if (mScheduler == null) {
      this.mScheduler = new Handler();
    }

    return mScheduler;
  }

  public Status getStatus() {
    return mStatus;
  }

  public void pauseService() {
    Log.debugSilent("pause service");

    if (mStatus == Status.RUNNING) {
      mStatus = Status.PAUSED;

      stopCurrentTask();

      onPauseService();
    } else {
      Log.debugSilent("service not running nothing to pause");
    }
  }

  public void resumeService() {
    Log.debugSilent("resume service");

    if (mStatus == Status.PAUSED) {
      Log.debugSilent("resuming...");

      mStatus = Status.RUNNING;

      onResumeService();
    } else if (mStatus == Status.FROZEN) {
      Log.debugSilent("ignoring resume, service is frozen. To start again, use startService.");
    } else {
      Log.debugSilent("ignoring resume, service not started yes");
    }
  }

  public void scheduleRequest(final FullContractNetworkTask task, final long delay) {
    if (task == null) {
      return;
    }
    Log.debugSilent("#" + requestSequenceNumber + " scheduleRequest: " + task.getRequest().getUrl() + " in " + delay + "millis");
    requestSequenceNumber++;
    getScheduler().postDelayed(new Runnable() {

      @Override
      public void run() {
        // The status is checked when the post fires, not when it is queued, so a task posted
        // before a freeze is skipped once it comes due.
        if (mStatus == Status.RUNNING) {
          // A null result from the hook means nothing runs, and mRunningTask stays null so
          // stopCurrentTask has nothing to cancel.
          mRunningTask = doBeforeExecution(task);

          if (mRunningTask != null) {
            mRunningTask.execute();
          }
        }
      }
    }, delay);
  }

  public void startService() {
    Log.debugSilent("start service");

    mStatus = Status.RUNNING;
    requestSequenceNumber = 0;
    onStartService();
  }

  protected void stopCurrentTask() {
    // A null token removes every callback and message on this handler, including delayed posts
    // still waiting from scheduleRequest.
    getScheduler().removeCallbacksAndMessages(null);

    if (mRunningTask != null) {
      mRunningTask.cancel(true);
      mRunningTask = null;
    }
  }

  public void stopService() {
    Log.debugSilent("stop service");
    requestSequenceNumber = 0;
    mStatus = Status.STOPPED;

    stopCurrentTask();

    onStopService();
  }

  public void triggerObservers(final Object handle) {
    // Observable notifies only while its changed flag is set, so setChanged has to come first.
    setChanged();

    if (handle != null) {
      notifyObservers(handle);
    } else {
      notifyObservers();
    }
  }

  protected abstract FullContractNetworkTask doBeforeExecution(FullContractNetworkTask task);

  protected abstract void onFreezeService();

  protected abstract void onPauseService();

  protected abstract void onResumeService();

  protected abstract void onStartService();

  protected abstract void onStopService();

  public enum Status {
    STOPPED(0), RUNNING(1), PAUSED(2), FROZEN(3);

    private int value;

    Status(final int value) {
      this.value = value;
    }

    /**
     * Any unknown code falls back to STOPPED.
     */
    public static Status parseType(final int val) {
      switch (val) {
        case 0:
          return STOPPED;
        case 1:
          return RUNNING;
        case 2:
          return PAUSED;
        case 3:
          return FROZEN;
        default:
          return STOPPED;
      }
    }

    public int getValue() {
      return value;
    }
  }
}
