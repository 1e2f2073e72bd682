// Stand-in for a Google Play services helper that the build moved here: raises a channel's
// connection error, and joins a prefix with a built text.
package com.google.android.gms.internal.ads

import channel.ChannelMessage
import errorsink.ErrorSink

object b_2 {
  /** Builds the channel error, hands it to ErrorSink and returns it. */
  @JvmStatic
  fun t(code: String, message: String?, details: Any?): ChannelMessage =
    ChannelMessage(code, message, details).also { ErrorSink.report(it) }

  @JvmStatic
  fun m(prefix: String, sb: StringBuilder): String = prefix + sb
}
