package messaging

interface MessageHandler {
  fun onMessage(reply: Any?)
}
