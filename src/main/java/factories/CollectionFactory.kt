package factories

interface CollectionFactory {
  fun createCollection(): Any
}
