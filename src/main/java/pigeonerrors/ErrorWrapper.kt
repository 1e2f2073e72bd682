package pigeonerrors

import android.util.Log
import channel.ChannelMessage

object ErrorWrapper {
  /** The error reply list: code, message and details. */
  fun wrapError(exception: Throwable): List<Any?> =
    if (exception is ChannelMessage) {
      listOf(exception.code, exception.message, exception.details)
    } else {
      listOf(
        exception.javaClass.simpleName,
        exception.toString(),
        "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception),
      )
    }
}
