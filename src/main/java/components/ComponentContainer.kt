package components

/** Handed in by the caller: everything registered, by type. */
interface ComponentContainer {
  fun <T> setOf(type: Class<T>): Set<T>
}
