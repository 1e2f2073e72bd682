/*
 * Formats one entry as an indented "name = value" line, listing byte arrays element by element.
 */
package nordedor

class EntryFormatter : (Map.Entry<EntryKey, Any?>) -> String {
  override fun invoke(entry: Map.Entry<EntryKey, Any?>): String {
    val value = entry.value

    val valueStr = when (value) {
      is ByteArray -> value.joinToString(", ", prefix = "[", postfix = "]")
      else -> entry.value.toString()
    }

    return "  ${entry.key.name} = $valueStr"
  }
}
