package nordedor

/**
 * The copy keeps iteration order; block receives the holder that is then returned.
 */
suspend fun copyMapSuspendLambda(it: NullCheckHolder, block: suspend (NullCheckHolder) -> Unit) =
  it.map.toMap(LinkedHashMap()).let { map ->
    NullCheckHolder(map, false).also { newHolder ->
      block(newHolder)
    }
  }
