// Stand-in for Firebase's TransportRegistrar: each factory makes its component from the container.
package com.google.firebase.datatransport

import com.google.firebase.components.Component
import components.ComponentContainer

object TransportRegistrar {
  fun a(container: ComponentContainer) = Component("TransportRegistrar.a", container)
  fun b(container: ComponentContainer) = Component("TransportRegistrar.b", container)
  fun c(container: ComponentContainer) = Component("TransportRegistrar.c", container)
}
