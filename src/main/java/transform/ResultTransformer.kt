package transform

interface ResultTransformer {
  fun apply(value: Any?): Any?
}
