package app.callbacks

import android.content.ClipDescription
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Bundle
import android.view.ContentInfo
import android.view.View
import android.view.inputmethod.InputContentInfo
import android.webkit.WebStorage
import android.widget.TextView
import billing.BillingOutcome
import billingmessages.BillingResultMessage
import billingmessages.CodeResponse
import billingmessages.PurchaseHistoryRecordMessage
import billingmessages.PurchaseHistoryResponse
import billingmessages.PurchaseMessage
import billingmessages.PurchasesResponse
import billingmessages.TokenResponse
import channel.ChannelMessage
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.google.android.gms.tasks.Tasks
import config.ConfigSnapshot
import config.ConfigValues
import config.FetchOutcome
import executors.DirectExecutor
import inputconnection.InputContentHolder
import inputinfo.InputContentInfoImpl
import mfa.ResolverImpl
import mfa.TotpSecretInfo
import mfaassertions.FactorAssertion
import mfaassertions.TotpFactorAssertion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import replies.ReplyCallback
import requests.ProvidedValue
import requests.Request
import runnables.TaskRunnable
import sessions.EventGDTLogger
import sessions.SessionEvent
import signals.SignalReporter
import store.StringTaskSource
import webview.CallbackProxy
import webview.CallbackProxyApi
import webview.ChannelProxy
import webview.ChannelProxyApi
import webview.InstanceManager
import webview.ProxyApiRegistrar
import webview.ReferenceRequest
import webview.SslErrorType
import webview.WebkitProxyApi
import widget.EditorView
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CallbackDispatcherTest {
  private val context = RuntimeEnvironment.getApplication()
  private val replies = ArrayList<Any?>()
  private val reply = object : ReplyCallback {
    override fun reply(value: Any?) {
      replies.add(value)
    }
  }
  private val sent = ArrayList<Any?>()
  private val results = object : ResultCallback {
    override fun success(value: Any?) {
      sent.add(value)
    }

    override fun error(throwable: Throwable) {
      sent.add(throwable)
    }

    override fun complete() {
      sent.add("complete")
    }
  }

  private fun errorCode(reply: Any?) = (reply as List<*>)[0]

  @Test
  fun multiFactorSignInRepliesTheSignedInUserOrAnError() {
    val handler = CallbackDispatcher(MultiFactorHandler(), 2)
    MultiFactorHandler.resolvers["r1"] = ResolverImpl("app1", ResolverImpl.User("u1"), "session")
    MultiFactorHandler.assertions["totp"] = TotpFactorAssertion()
    MultiFactorHandler.assertions["other"] = object : FactorAssertion {}
    handler.handleMessage(arrayListOf("missing", null, null), reply)
    handler.handleMessage(arrayListOf("r1", PhoneAssertionMessage("v1", "123456"), null), reply)
    handler.handleMessage(arrayListOf("r1", null, "totp"), reply)
    assertEquals(listOf("unknown", "Resolver not found"), (replies[0] as List<*>).take(2))
    val signedIn = listOf(mapOf("appName" to "app1", "uid" to "u1"))
    assertEquals(listOf(signedIn, signedIn), replies.drop(1))
    assertThrows(IllegalArgumentException::class.java) { handler.handleMessage(arrayListOf("r1", null, "other"), reply) }
  }

  @Test
  fun dartCreatedInstancesAreKeptUnderTheirIdentifier() {
    val manager = InstanceManager()
    val registrar = ProxyApiRegistrar(manager)
    CallbackDispatcher(CallbackProxyApi(registrar), 25).handleMessage(listOf(1L), reply)
    CallbackDispatcher(ChannelProxyApi(registrar), 26).handleMessage(listOf(2L, "Print"), reply)
    CallbackDispatcher(WebkitProxyApi(registrar), 0).handleMessage(listOf(3L), reply)
    CallbackDispatcher(WebkitProxyApi(ProxyApiRegistrar("no manager")), 0).handleMessage(listOf(4L), reply)
    assertTrue(manager.instances[1L] is CallbackProxy)
    assertEquals("Print", (manager.instances[2L] as ChannelProxy).channelName)
    assertTrue(manager.instances[3L] is WebStorage)
    assertEquals(List(3) { listOf(null) }, replies.take(3))
    assertEquals("ClassCastException", errorCode(replies[3]))
  }

  @Suppress("DEPRECATION")
  @Test
  fun sslErrorTypesMapOntoSslErrorConstants() {
    val certificate = SslCertificate("to", "by", "", "")
    val native = listOf(SslError.SSL_DATE_INVALID, SslError.SSL_EXPIRED, SslError.SSL_IDMISMATCH, SslError.SSL_INVALID, SslError.SSL_NOTYETVALID, SslError.SSL_UNTRUSTED, 0)
    val owner = WebkitProxyApi(ProxyApiRegistrar(InstanceManager()))
    SslErrorType.entries.forEach { CallbackDispatcher(owner, 27).handleMessage(listOf(SslError(native[it.ordinal], certificate), it), reply) }
    assertEquals(List(6) { listOf(true) }, replies.take(6))
    assertEquals("IllegalArgumentException", errorCode(replies[6]))
  }

  @Test
  fun provideApplyAndMatchesUseTheOwner() {
    val value = object : ProvidedValue {}
    assertSame(value, CallbackDispatcher(value, 0).provide(object : Request {}))
    val bytes = CallbackDispatcher(EventGDTLogger(), 0).apply(SessionEvent("SESSION_START", "s1")) as ByteArray
    assertEquals("""{"eventType":"SESSION_START","sessionId":"s1"}""", String(bytes, Charsets.UTF_8))
    assertEquals(listOf("Session Event Type: SESSION_START"), ShadowLog.getLogsForTag("EventGDTLogger").map { it.msg })
    val view = EditorView(context)
    assertTrue(CallbackDispatcher(arrayOf(TextView::class.java, View::class.java), 0).matches(view))
    assertFalse(CallbackDispatcher(arrayOf(TextView::class.java), 0).matches(view))
    assertFalse(CallbackDispatcher(arrayOf<Class<*>>(), 0).matches(view))
  }

  @Test
  fun failedChannelRepliesAreLogged() {
    val owner = ReferenceRequest(9L)
    CallbackDispatcher(owner, 0).onChannelReply(listOf(null))
    CallbackDispatcher(owner, 0).onChannelReply(listOf("E1", "failed", null))
    CallbackDispatcher(owner, 0).onChannelReply("not a list")
    assertEquals(
      List(2) { "Failed to remove Dart strong reference with identifier: 9" },
      ShadowLog.getLogsForTag("PigeonProxyApiRegistrar").map { it.msg },
    )
  }

  @Test
  fun committedContentReachesTheView() {
    val view = EditorView(context)
    val received = ArrayList<ContentInfo>()
    view.setOnReceiveContentListener(arrayOf("image/*")) { _, payload -> null.also { received.add(payload) } }
    val info = InputContentInfo(Uri.parse("content://media/1"), ClipDescription("gif", arrayOf("image/gif")), Uri.parse("https://example.com/1"))
    val extras = Bundle().apply { putString("k", "v") }
    assertTrue(CallbackDispatcher(view, 0).onCommitContent(InputContentHolder(InputContentInfoImpl(info)), 1, extras))
    val payload = received.single()
    assertEquals(Uri.parse("content://media/1"), payload.clip.getItemAt(0).uri)
    assertEquals(Uri.parse("https://example.com/1"), payload.linkUri)
    assertEquals("v", payload.extras!!.getString("k"))
    assertSame(info, payload.extras!!.getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", InputContentInfo::class.java))
    assertEquals(setOf("k"), extras.keySet())
    assertFalse(CallbackDispatcher(EditorView(context), 0).onCommitContent(InputContentHolder(InputContentInfoImpl(info)), 0, null))
    val denied = object : InputContentInfoImpl(info) {
      override fun requestPermission() = throw SecurityException("denied")
    }
    assertFalse(CallbackDispatcher(view, 0).onCommitContent(InputContentHolder(denied), 1, null))
    assertEquals(1, received.size)
  }

  @Test
  fun continuationsGiveTheOwnersValues() {
    val values = ConfigValues()
    assertSame(values, CallbackDispatcher(Tasks.forResult(values), 0).then(Tasks.forResult<Any?>(null)))
    val snapshot = ConfigSnapshot()
    assertSame(snapshot, CallbackDispatcher(snapshot, 11).then(FetchOutcome()).result)
    val pending = ArrayList<Runnable>()
    val source = StringTaskSource { pending.add(it) }
    val task = CallbackDispatcher(source, 3).then("fetched")
    assertFalse(task.isComplete)
    pending.single().run()
    assertTrue(task.isSuccessful)
    assertEquals("fetched", source.value)
  }

  @Test
  fun onCompleteHandsTheTaskToTheCallback() {
    val failure = IOException("offline")
    val failed = Tasks.call<Any?>(DirectExecutor) { throw failure }
    CallbackDispatcher(results, 0).onComplete(Tasks.forResult(null))
    CallbackDispatcher(results, 0).onComplete(failed)
    CallbackDispatcher(results, 5).onComplete(Tasks.forResult("done"))
    CallbackDispatcher(results, 5).onComplete(failed)
    assertEquals(listOf("complete", "offline", "done"), listOf(sent[0], (sent[1] as ChannelMessage).message, sent[2]))
    assertSame(failure, sent[3])
  }

  @Test
  fun onCompleteStoresTheTotpSecretAndRepliesIt() {
    val secret = TotpSecretInfo("KEY", 30, 6, 99L, "SHA1")
    CallbackDispatcher(ReplyResult(ArrayList(), reply, 0), 1).onComplete(Tasks.forResult(secret))
    assertSame(secret, TotpSecretStore.secrets["KEY"])
    val message = (replies.single() as List<*>)[0] as TotpSecretMessage
    assertEquals(
      listOf(30L, 6L, 99L, "SHA1", "KEY"),
      listOf(message.codeIntervalSeconds, message.codeLength, message.enrollmentDeadline, message.hashingAlgorithm, message.secretKey),
    )
    assertThrows(IllegalStateException::class.java) {
      CallbackDispatcher(ReplyResult(ArrayList(), reply, 0), 1).onComplete(Tasks.forResult(TotpSecretInfo(null, 30, 6, 99L, "SHA1")))
    }
  }

  @Test
  fun failuresScheduleOneRetryWithDoublingBackoff() {
    val scheduler = Executors.newSingleThreadScheduledExecutor()
    var signals = 0
    val reporter = SignalReporter(scheduler) { signals++; Tasks.call<Any?>(DirectExecutor) { throw IOException("down") } }
    val delays = ArrayList<Long>()
    var previous: ScheduledFuture<*>? = null
    repeat(6) {
      CallbackDispatcher(reporter, 0).onFailure(IOException("down"))
      assertTrue(previous?.isCancelled ?: true)
      previous = reporter.pendingTask
      delays.add(reporter.backoffSeconds)
    }
    assertEquals(listOf(30L, 60L, 120L, 240L, 480L, 960L), delays)
    assertTrue(reporter.pendingTask!!.getDelay(TimeUnit.SECONDS) in 950..960)
    TaskRunnable(reporter, 8).run()
    assertEquals(1, signals)
    assertEquals(960L, reporter.backoffSeconds)
    assertTrue(previous!!.isCancelled)
    scheduler.shutdownNow()
  }

  @Test
  fun onSuccessHandsTheResultToTheOwner() {
    var got: Any? = null
    CallbackDispatcher({ value: Any? -> got = value }, 6).onSuccess("result")
    assertEquals("result", got)
  }

  @Test
  fun billingResponsesGoToTheOwnerCallback() {
    val dispatcher = CallbackDispatcher(results, 0)
    val outcome = BillingOutcome(7, "owned")
    dispatcher.sendResult(outcome)
    dispatcher.sendEmptyToken(outcome)
    dispatcher.sendEmptyCode(outcome)
    dispatcher.sendPurchases(outcome, listOf(Purchase("""{"purchaseToken":"p1"}""", "sig")))
    assertEquals(7L to "owned", (sent[0] as BillingResultMessage).let { it.responseCode to it.debugMessage })
    assertEquals("" to "", (sent[1] as TokenResponse).token to (sent[2] as CodeResponse).code)
    assertEquals("p1", ((sent[3] as PurchasesResponse).purchases!![0] as PurchaseMessage).purchaseToken)
    assertThrows(IllegalStateException::class.java) { dispatcher.sendPurchases(outcome, null) }
  }

  @Test
  fun purchaseHistoryReadsEachRecordOrFailsWhole() {
    val dispatcher = CallbackDispatcher(results, 0)
    val outcome = BillingOutcome(0, "")
    dispatcher.sendPurchaseHistory(outcome, arrayListOf(
      PurchaseHistoryRecord("""{"token":"t1","purchaseToken":"p1","productIds":["a","b"],"productId":"c"}""", "s1"),
      PurchaseHistoryRecord("""{"purchaseToken":"p2","productId":"c","quantity":3}""", "s2"),
    ))
    val records = (sent.single() as PurchaseHistoryResponse).purchases!!.map { it as PurchaseHistoryRecordMessage }
    assertEquals(listOf("t1", "p2"), records.map { it.purchaseToken })
    assertEquals(listOf(listOf("a", "b"), listOf("c")), records.map { it.products })
    assertEquals(listOf(1L, 3L), records.map { it.quantity })
    assertThrows(IllegalStateException::class.java) {
      dispatcher.sendPurchaseHistory(outcome, arrayListOf(PurchaseHistoryRecord("{}", "s1"), PurchaseHistoryRecord("{}", null)))
    }
    assertEquals(1, sent.size)
  }
}
