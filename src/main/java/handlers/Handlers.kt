package handlers

import requests.Request

interface ChannelHandler {
  fun handle(request: Request): Any?
}

interface ResponseHandler {
  fun handleMessage(request: Any?, reply: replies.ReplyCallback)
}
