package replies

interface ReplyCallback {
  fun reply(value: Any?)

  fun submit(value: Any?) = reply(value)
}
