package versions

/** A registered library's name and version. */
class ComponentDependency(val libraryName: String, val version: String)

/** The shared registry of versions; [instance] is the one shared holder. */
class SingletonHolder(val version: Int) {
  companion object {
    @JvmStatic var instance: SingletonHolder? = null
  }
}

class ComponentProvider(val dependencies: Set<ComponentDependency>, val holder: SingletonHolder?)
