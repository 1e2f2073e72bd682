package app.callbacks

import mfa.TotpSecretInfo
import pigeonerrors.ErrorWrapper
import replies.ReplyCallback

interface ResultCallback {
  fun success(value: Any?)

  fun error(throwable: Throwable)

  fun complete()
}

/** Replies a success as [wrapped] with the value first, and an error as its error list. */
class ReplyResult(private val wrapped: ArrayList<Any?>, private val reply: ReplyCallback, val index: Int) : ResultCallback {
  override fun success(value: Any?) {
    wrapped.add(0, value)
    reply.reply(wrapped)
  }

  override fun error(throwable: Throwable) = reply.reply(ErrorWrapper.wrapError(throwable))

  override fun complete() = success(null)
}

class PhoneAssertionMessage(val verificationId: String, val verificationCode: String)

class MultiFactorHandler {
  companion object {
    /** By resolver id. */
    val resolvers = HashMap<String?, Any>()

    /** By assertion id. */
    val assertions = HashMap<String?, Any>()
  }
}

object TotpSecretStore {
  /** By secret key. */
  val secrets = HashMap<String?, TotpSecretInfo>()
}

class TotpSecretMessage {
  var codeIntervalSeconds: Long? = null
  var codeLength: Long? = null
  var enrollmentDeadline: Long? = null
  var hashingAlgorithm: String? = null
  var secretKey: String? = null
}
