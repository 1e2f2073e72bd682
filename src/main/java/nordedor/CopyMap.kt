/*
 * Runs block on a new NullCheckHolder built from an order-preserving copy of holder's map, then
 * returns that holder.
 */
package nordedor

suspend fun copyMap(holder: NullCheckHolder, block: suspend (NullCheckHolder) -> Unit) =
  holder.map.toMap(LinkedHashMap()).let { map ->
    NullCheckHolder(map, false).also { newHolder ->
      block(newHolder)
    }
  }
