package results

object ResultFactory {
  fun failure(exception: Throwable) = Result.failure<Any?>(exception)
}
