package priority

/** Stored as its ordinal. */
enum class Priority { DEFAULT, VERY_LOW, HIGHEST }

object PriorityMapper {
  fun fromValue(value: Int): Priority =
    Priority.entries.getOrNull(value) ?: throw IllegalArgumentException("Unknown Priority for value $value")
}
