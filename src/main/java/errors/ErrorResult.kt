package errors

class ErrorResult(message: String?, cause: Throwable?) : Exception(message, cause)
