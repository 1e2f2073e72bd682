package requests

interface Request

class Empty private constructor() {
  companion object {
    @JvmField val INSTANCE = Empty()
  }
}

interface ProvidedValue
