// Stand-in for a Firebase component: what a registrar's factory makes from the container.
package com.google.firebase.components

import components.ComponentContainer

class Component(val factory: String, val container: ComponentContainer)
