package functions

import components.ComponentContainer
import replies.ReplyCallback

interface ResponseWriter {
  fun accept(value: Any?)
}

interface ResponseHandler {
  fun respond(value: Any?, callback: ReplyCallback)
}

interface RequestReader {
  fun createComponent(container: ComponentContainer): Any?
}
