package values

class StringValue(val value: String)
