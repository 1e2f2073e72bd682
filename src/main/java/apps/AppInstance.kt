package apps

/** An app by name; one instance per name. */
class AppInstance private constructor(val name: String) {
  companion object {
    private val instances = HashMap<String, AppInstance>()

    fun forName(name: String) = synchronized(instances) { instances.getOrPut(name) { AppInstance(name) } }
  }
}
