package outcomes

/** Carries the token [value] that a task result is made from. */
class TaskResultInput(val value: String?)

class TaskResult(val value: String?) {
  companion object {
    /** A null input gives a null value. */
    @JvmStatic
    fun create(input: TaskResultInput?) = TaskResult(input?.value)
  }
}

class TaskOutcome(val value: String?, val error: errors.ErrorResult?)
