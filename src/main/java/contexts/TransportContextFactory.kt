package contexts

import transport.TransportContextBuilder

object TransportContextFactory {
  fun create() = TransportContextBuilder()
}
