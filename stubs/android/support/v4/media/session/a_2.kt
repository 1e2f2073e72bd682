// Stand-in for a plugin helper that the build moved here: an exception as a channel error.
package android.support.v4.media.session

import channel.ChannelMessage

object a_2 {
  @JvmStatic
  fun H(exception: Exception?): ChannelMessage =
    exception as? ChannelMessage ?: ChannelMessage("unknown", exception?.message, null)
}
