package channels

import requests.Request

interface SignalSource {
  fun provide(request: Request): Any?
}

interface SignalListener {
  fun onChannelReply(reply: Any?)
}
