package encoding

import com.google.gson.Gson

/** Encodes an event as JSON text. */
class EventEncoder(private val gson: Gson) {
  fun encode(event: Any): String = gson.toJson(event)

  companion object {
    @JvmField val DEFAULT = EventEncoder(Gson())
  }
}
