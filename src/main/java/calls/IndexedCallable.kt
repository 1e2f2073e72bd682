package calls

import store.StringTaskSource
import values.StringValue
import java.util.concurrent.Callable

/** Hands the string to the source. */
class IndexedCallable(val index: Int, val source: StringTaskSource, val value: StringValue) : Callable<Any?> {
  override fun call(): Any? {
    source.value = value.value
    return null
  }
}
