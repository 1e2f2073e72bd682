// Stand-in for Google Play services Tasks: a working Task that completes once, with a result or an
// exception; listeners added after it completed still run, at once.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
  private boolean complete;
  private TResult result;
  private Exception exception;
  private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();

  public synchronized boolean isComplete() {
    return complete;
  }

  public synchronized boolean isSuccessful() {
    return complete && exception == null;
  }

  public synchronized TResult getResult() {
    return result;
  }

  public synchronized Exception getException() {
    return exception;
  }

  void setResult(TResult value) {
    finish(value, null);
  }

  void setException(Exception e) {
    finish(null, e);
  }

  private void finish(TResult value, Exception e) {
    List<OnCompleteListener<TResult>> toRun;
    synchronized (this) {
      if (complete) {
        throw new IllegalStateException("Task is already complete");
      }
      complete = true;
      result = value;
      exception = e;
      toRun = new ArrayList<>(listeners);
      listeners.clear();
    }
    for (OnCompleteListener<TResult> listener : toRun) {
      listener.onComplete(this);
    }
  }

  /**
   * Listeners run on the completing or adding thread, unlike Play services, which runs them on the
   * main thread.
   */
  public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
    synchronized (this) {
      if (!complete) {
        listeners.add(listener);
        return this;
      }
    }
    listener.onComplete(this);
    return this;
  }

  /** The returned task finishes as the task that [continuation] makes from this one. */
  public <R> Task<R> continueWithTask(Continuation<TResult, Task<R>> continuation) {
    Task<R> next = new Task<>();
    addOnCompleteListener(task -> {
      try {
        continuation.then(task).addOnCompleteListener(made -> {
          if (made.isSuccessful()) {
            next.setResult(made.getResult());
          } else {
            next.setException(made.getException());
          }
        });
      } catch (Exception e) {
        next.setException(e);
      }
    });
    return next;
  }
}
