package events

class EventRecord(val eventName: String, val timestampMillis: Long)
