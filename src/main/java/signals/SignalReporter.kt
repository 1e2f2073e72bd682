package signals

import com.google.android.gms.tasks.Task
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture

/** Sends [signal], retried on [scheduler] after a failure. */
class SignalReporter(val scheduler: ScheduledExecutorService, val signal: () -> Task<*>) {
  /** -1 until the first failure. */
  var backoffSeconds = -1L
  var pendingTask: ScheduledFuture<*>? = null

  fun cancelScheduled() {
    pendingTask?.cancel(false)
  }
}
