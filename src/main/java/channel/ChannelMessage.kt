package channel

/** The error that a channel reply carries. */
class ChannelMessage(val code: String, message: String?, val details: Any?) : Throwable(message)
