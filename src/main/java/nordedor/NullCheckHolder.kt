package nordedor

class NullCheckHolder(val map: Map<EntryKey, Any?>, val nullCheck: Boolean)

class EntryKey(val name: String)
