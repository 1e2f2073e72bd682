package plugins

object PluginRegistry {
  @JvmField val instances: Any? = null
}
