package replies

import app.callbacks.ResultCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/** Hands a finished task's result, or its exception, to [result]. */
class CompletionForwarder(val result: ResultCallback, val index: Int) : OnCompleteListener<Any?> {
  override fun onComplete(task: Task<Any?>) {
    if (task.isSuccessful) result.success(task.result) else result.error(task.exception)
  }
}
