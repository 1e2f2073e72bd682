package runnables

import app.callbacks.CallbackDispatcher
import signals.SignalReporter

/** Retries the reporter's signal; a failure comes back to onFailure. */
class TaskRunnable(val reporter: SignalReporter, val index: Int) : Runnable {
  override fun run() {
    reporter.signal().addOnCompleteListener { task ->
      if (!task.isSuccessful) CallbackDispatcher(reporter, index).onFailure(task.exception!!)
    }
  }
}
