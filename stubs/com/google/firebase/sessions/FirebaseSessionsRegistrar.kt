// Stand-in for Firebase's FirebaseSessionsRegistrar: each factory makes its component from the container.
package com.google.firebase.sessions

import com.google.firebase.components.Component
import components.ComponentContainer

object FirebaseSessionsRegistrar {
  fun a(container: ComponentContainer) = Component("FirebaseSessionsRegistrar.a", container)
  fun b(container: ComponentContainer) = Component("FirebaseSessionsRegistrar.b", container)
}
