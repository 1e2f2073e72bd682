package errorsink

import android.util.Log
import channel.ChannelMessage

/** Where the error replies of channel calls are reported. */
object ErrorSink {
  fun report(error: ChannelMessage) {
    Log.e("ErrorSink", "${error.code}: ${error.message} (details: ${error.details})")
  }
}
