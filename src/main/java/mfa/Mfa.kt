package mfa

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** A pending multi-factor sign-in of [pendingUser] in the app [appName]. */
class ResolverImpl(val appName: String, val pendingUser: User, val session: Any?) {
  class User(val uid: String)
}

/** Continues a finished sign-in into its reply value; a failed sign-in stays failed. */
class ResolverContinuation(val resolver: ResolverImpl, val index: Int) : Continuation<Any?, Task<Any?>> {
  override fun then(task: Task<Any?>): Task<Any?> =
    if (task.isSuccessful) Tasks.forResult(mapOf("appName" to resolver.appName, "uid" to task.result)) else task
}

class TotpSecretInfo(
  val secretKey: String?,
  val codeIntervalSeconds: Int,
  val codeLength: Int,
  val enrollmentDeadline: Long,
  val hashingAlgorithm: String?,
)
