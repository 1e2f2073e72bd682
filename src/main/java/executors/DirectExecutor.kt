package executors

import java.util.concurrent.Executor

/** Runs each command on the calling thread. */
object DirectExecutor : Executor {
  override fun execute(command: Runnable) = command.run()
}
