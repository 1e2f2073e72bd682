// Stand-in for Firebase's shared executors: a (background), b (lite) and c (blocking), each a
// ScheduledExecutorService made on first use and shared after that.
package com.google.firebase.concurrent

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.function.Supplier

object ExecutorsRegistrar {
  @JvmField val a = shared(4)
  @JvmField val b = shared(1)
  @JvmField val c = shared(2)

  private fun shared(threads: Int): Supplier<ScheduledExecutorService> {
    val executor = lazy { Executors.newScheduledThreadPool(threads) }
    return Supplier { executor.value }
  }
}
