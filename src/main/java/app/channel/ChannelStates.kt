package app.channel

object ScrollChangedHandler {
  @JvmField val state: Any? = null
}

object RequestErrorCompatHandler {
  @JvmField val state: Any? = null
}

object RequestErrorHandler {
  @JvmField val state: Any? = null
}
