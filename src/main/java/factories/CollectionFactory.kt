package factories

import com.google.gson.internal.LinkedTreeMap

interface CollectionFactory {
  fun createCollection(): Any
}

typealias FlagHolder = LinkedTreeMap<Any, Any?>
