package callbacks

interface ErrorCallback {
  fun onError(error: Exception?)
}
