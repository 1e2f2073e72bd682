package handlers

import requests.Request

interface ChannelHandler {
  fun handle(request: Request): Any?
}
