package listeners

interface ResultValue

interface ResultListener {
  fun onResult(value: ResultValue)
}
