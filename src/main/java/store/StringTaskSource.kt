package store

import java.util.concurrent.Executor

/** Takes a string on its [executor]. */
class StringTaskSource(val executor: Executor) {
  var value: String? = null
}
