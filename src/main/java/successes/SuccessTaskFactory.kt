package successes

object SuccessTaskFactory {
  /** The one-element reply list of a successful call. */
  fun success(value: Any?): List<Any?> = listOf(value)
}
