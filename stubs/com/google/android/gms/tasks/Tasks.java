// Stand-in for Google Play services Tasks: makes completed tasks and tasks run on an executor.
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Tasks {
  private Tasks() {}

  public static <TResult> Task<TResult> forResult(TResult result) {
    Task<TResult> task = new Task<>();
    task.setResult(result);
    return task;
  }

  /** Runs [callable] on [executor]; the task completes with what it returns or throws. */
  public static <TResult> Task<TResult> call(Executor executor, Callable<TResult> callable) {
    Task<TResult> task = new Task<>();
    executor.execute(() -> {
      try {
        task.setResult(callable.call());
      } catch (Exception e) {
        task.setException(e);
      }
    });
    return task;
  }
}
