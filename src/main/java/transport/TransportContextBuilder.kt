package transport

import priority.Priority

class TransportContext(val backendName: String?, val priority: Priority?, val extras: ByteArray?)

class TransportContextBuilder {
  private var backendName: String? = null
  var priority: Priority? = null
  var extras: ByteArray? = null

  fun setBackendName(name: String?): TransportContextBuilder {
    backendName = name
    return this
  }

  fun build() = TransportContext(backendName, priority, extras)
}
