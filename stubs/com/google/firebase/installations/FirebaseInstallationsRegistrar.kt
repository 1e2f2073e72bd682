// Stand-in for Firebase's FirebaseInstallationsRegistrar: each factory makes its component from the container.
package com.google.firebase.installations

import com.google.firebase.components.Component
import components.ComponentContainer

object FirebaseInstallationsRegistrar {
  fun a(container: ComponentContainer) = Component("FirebaseInstallationsRegistrar.a", container)
}
