package sessions

import encoding.EventEncoder

class SessionEvent(val eventType: String, val sessionId: String)

class EventGDTLogger

object SessionEvents {
  @JvmField val SESSION_EVENT_ENCODER = EventEncoder.DEFAULT
}
