// Stand-in for Firebase's AbtRegistrar: each factory makes its component from the container.
package com.google.firebase.abt.component

import com.google.firebase.components.Component
import components.ComponentContainer

object AbtRegistrar {
  fun a(container: ComponentContainer) = Component("AbtRegistrar.a", container)
}
