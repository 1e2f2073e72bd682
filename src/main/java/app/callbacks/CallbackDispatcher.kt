/*
 * Turns callbacks from several bridges into replies: channel requests (multi-factor sign-in
 * resolution, WebView proxy registration, SSL error checks), Task continuations and listeners, a
 * view type filter, a session event encoder, an IME content commit and billing result senders.
 * Each method casts `owner` to the type its role needs, and `kind` picks the branch where a method
 * serves several roles, so a mismatched owner and kind fails with ClassCastException when the
 * callback fires. Channel calls never return their answers; results go back through ReplyCallback,
 * ReplyResult or ResultCallback, often after an asynchronous Task finishes. State is shared
 * through owner objects and static maps such as MultiFactorHandler.resolvers and
 * TotpSecretStore.secrets.
 */
package app.callbacks

import android.content.ClipData
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.ContentInfo
import android.view.View
import android.view.inputmethod.InputConnection
import android.webkit.WebStorage
import androidx.credentials.playservices.HiddenActivity
import apps.AppInstance
import billing.BillingOutcome
import billingmessages.CodeResponse
import billingmessages.PurchaseHistoryRecordMessage
import billingmessages.PurchaseHistoryResponse
import billingmessages.PurchasesResponse
import billingmessages.TokenResponse
import calls.IndexedCallable
import channels.SignalListener
import channels.SignalSource
import com.android.billingclient.api.PurchaseHistoryRecord
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import config.ConfigSnapshot
import config.ConfigValues
import config.FetchOutcome
import contentinfo.ContentBuilder
import contentinfo.ContentBuilderCompat
import contentinfo.ViewContent
import handlers.ResponseHandler
import inputconnection.InputContentHolder
import inputinfo.InputContentInfoImpl
import mfa.ResolverContinuation
import mfa.ResolverImpl
import mfa.TotpSecretInfo
import mfaassertions.AuthResultCallback
import mfaassertions.FactorAssertion
import mfaassertions.PhoneCredential
import mfaassertions.PhoneFactorAssertion
import mfaassertions.TotpFactorAssertion
import org.json.JSONArray
import org.json.JSONObject
import pigeon.PigeonMapper
import pigeonerrors.ErrorWrapper
import plugins.PluginRegistry
import replies.CompletionForwarder
import replies.ReplyCallback
import requests.ProvidedValue
import requests.Request
import results.ResultFactory
import runnables.TaskRunnable
import sessions.EventGDTLogger
import sessions.SessionEvent
import sessions.SessionEvents
import signals.SignalReporter
import store.StringTaskSource
import transform.ResultTransformer
import values.StringValue
import viewmatch.ViewFilter
import webview.CallbackProxy
import webview.CallbackProxyApi
import webview.ChannelProxy
import webview.ChannelProxyApi
import webview.InstanceManager
import webview.ReferenceRequest
import webview.SslErrorType
import channel.ChannelMessage as WebViewError
import webview.WebkitProxyApi
import widget.EditorView
import java.util.Collections
import java.util.concurrent.TimeUnit

// One callback object serving many listener roles; `kind` selects the role where a method has several.
class CallbackDispatcher(
    val owner: Any?,
    val kind: Int,
) : ResponseHandler, SignalListener, ViewFilter,
    Continuation<Any?, Any?>, SuccessContinuation<Any?, Any?>, ResultTransformer,
    OnSuccessListener<Any?>, OnFailureListener, OnCompleteListener<Any?>, SignalSource {

    /**
     * The request is a positional argument list, and each branch reads fixed indices, so the
     * caller's argument order is part of the contract. In kinds 25, 26, 27 and the default branch,
     * exceptions raised inside the try are wrapped by ErrorWrapper and submitted as the reply
     * instead of propagating. Casts made before the try are not covered.
     */
    override fun handleMessage(request: Any?, reply: ReplyCallback) {
        when (kind) {
            2 -> {
                val wrapped = ArrayList<Any?>()
                val args = request as ArrayList<*>
                // Index 0 is the key into MultiFactorHandler.resolvers, index 1 an optional phone
                // assertion and index 2 an optional stored TOTP assertion id. When both are given,
                // the phone assertion wins.
                val resolverId = args.get(0) as String
                val phoneAssertion = args.get(1) as PhoneAssertionMessage?
                val totpAssertionId = args.get(2) as String?
                val result = ReplyResult(wrapped, reply, 28)
                owner as MultiFactorHandler
                // An unknown resolver id is answered with an error through result rather than
                // thrown.
                val resolver = MultiFactorHandler.resolvers.get(resolverId) as ResolverImpl?
                if (resolver == null) {
                    result.error(android.support.v4.media.session.a_2.H(Exception("Resolver not found")))
                } else {
                    val assertion: FactorAssertion?
                    if (phoneAssertion != null) {
                        // A phone assertion is built fresh from its verification id and code; a
                        // TOTP assertion must already sit in MultiFactorHandler.assertions under
                        // the given id.
                        val credential = PhoneCredential.create(phoneAssertion.verificationId, phoneAssertion.verificationCode)
                        assertion = PhoneFactorAssertion(credential)
                    } else {
                        assertion = MultiFactorHandler.assertions.get(totpAssertionId) as FactorAssertion?
                    }
                    // The auth instance is taken for the app named by the resolver, so resolution
                    // runs against the same app that produced the resolver.
                    val auth = FirebaseAuth.getInstance(AppInstance.forName(resolver.appName))
                    // If the TOTP id was not in the map, assertion is null and this throws out of
                    // handleMessage instead of producing an error reply.
                    Preconditions.checkNotNull(assertion)
                    val pending = resolver.pendingUser
                    Preconditions.checkNotNull(pending)
                    val session = resolver.session
                    val task: Task<Any?>
                    if (assertion is PhoneFactorAssertion) {
                        val uid = pending.uid
                        // An empty uid on the pending user is rejected here, before any sign-in
                        // call is made.
                        Preconditions.checkNotEmpty(uid)
                        val callback = AuthResultCallback(auth)
                        task = auth.e.zza(auth.a, session, assertion, uid, callback)
                    } else {
                        // Any other FactorAssertion subtype throws IllegalArgumentException out of
                        // handleMessage.
                        if (assertion !is TotpFactorAssertion) {
                            throw IllegalArgumentException("multiFactorAssertion must be either PhoneMultiFactorAssertion or TotpMultiFactorAssertion.")
                        }
                        val uid = pending.uid
                        Preconditions.checkNotEmpty(uid)
                        val tenantId = auth.k
                        val callback = AuthResultCallback(auth)
                        task = auth.e.zza(auth.a, session, assertion, uid, tenantId, callback)
                    }
                    // The reply is sent asynchronously: the task is chained through
                    // ResolverContinuation, and its completion is handed to CompletionForwarder
                    // together with result after handleMessage has returned.
                    task.continueWithTask(ResolverContinuation(resolver, 2)).addOnCompleteListener(CompletionForwarder(result, 26))
                }
            }
            25 -> {
                // Kind 25 registers a new CallbackProxy bound to api under the identifier chosen
                // on the Dart side.
                val api = owner as CallbackProxyApi
                val args = request as List<*>
                val identifierArg = args.get(0) as Long
                val wrapped: List<*> = try {
                    (api.registrar.instanceManager as InstanceManager).addDartCreatedInstance(identifierArg, CallbackProxy(api))
                    // A one-element list holding null is the success reply with no return value;
                    // ErrorWrapper's list replaces it on failure.
                    listOf(null)
                } catch (exception: Throwable) {
                    ErrorWrapper.wrapError(exception)
                }
                reply.submit(wrapped)
            }
            26 -> {
                // Kind 26 works like kind 25, but the ChannelProxy also takes the channel name
                // passed at index 1.
                val api = owner as ChannelProxyApi
                val args = request as List<*>
                val identifierArg = args.get(0) as Long
                val channelName = args.get(1) as String
                val wrapped: List<*> = try {
                    (api.registrar.instanceManager as InstanceManager).addDartCreatedInstance(identifierArg, ChannelProxy(channelName, api))
                    listOf(null)
                } catch (exception: Throwable) {
                    ErrorWrapper.wrapError(exception)
                }
                reply.submit(wrapped)
            }
            27 -> {
                // Kind 27 answers whether sslError carries the requested error type, replying with
                // a single Boolean.
                owner as WebkitProxyApi
                val args = request as List<*>
                var errorCode = 0
                val sslError = args.get(0) as SslError
                val errorType = args.get(1) as SslErrorType
                val wrapped: List<*> = try {
                    // Maps the Dart-side error type onto SslError's native constants.
                    when (errorType.ordinal) {
                        0 -> errorCode = SslError.SSL_DATE_INVALID
                        1 -> errorCode = SslError.SSL_EXPIRED
                        2 -> errorCode = SslError.SSL_IDMISMATCH
                        3 -> errorCode = SslError.SSL_INVALID
                        4 -> errorCode = SslError.SSL_NOTYETVALID
                        5 -> errorCode = SslError.SSL_UNTRUSTED
                        // Ordinal 6 has no native constant; the exception is caught below and sent
                        // as an error reply. For example, ordinal 1 maps to SSL_EXPIRED, and the
                        // reply is hasError(SSL_EXPIRED).
                        6 -> throw IllegalArgumentException("$errorType doesn't represent a native value.")
                        else -> errorCode = -1
                    }
                    listOf(sslError.hasError(errorCode))
                } catch (exception: Throwable) {
                    ErrorWrapper.wrapError(exception)
                }
                reply.submit(wrapped)
            }
            else -> {
                // The default kind registers the process-wide WebStorage instance under the
                // Dart-supplied identifier.
                val api = owner as WebkitProxyApi
                val identifierArg = (request as List<*>).get(0) as Long
                val wrapped: List<*> = try {
                    (api.registrar.instanceManager as InstanceManager).addDartCreatedInstance(identifierArg, WebStorage.getInstance())
                    listOf(null)
                } catch (exception: Throwable) {
                    ErrorWrapper.wrapError(exception)
                }
                reply.submit(wrapped)
            }
        }
    }

    /**
     * The request is ignored; the owner itself is returned as the provided value, so it must be a
     * ProvidedValue.
     */
    override fun provide(request: Request): Any? {
        return owner as ProvidedValue
    }

    /**
     * The session event is encoded to text with SessionEvents' encoder and returned as UTF-8 bytes
     * for the logger transport.
     */
    override fun apply(value: Any?): Any? {
        val event = value as SessionEvent
        owner as EventGDTLogger
        val encoded = SessionEvents.SESSION_EVENT_ENCODER.encode(event)
        Log.d("EventGDTLogger", "Session Event Type: SESSION_START")
        return encoded.toByteArray(Charsets.UTF_8)
    }

    /**
     * Returns true as soon as the view is an instance of any class in the owner array, subclasses
     * included; an empty array yields false. For example, with owner [TextView], a Button matches.
     */
    override fun matches(view: View): Boolean {
        var matched = false
        var index = 0
        while (true) {
            val types = owner as Array<Class<*>>
            if (index >= types.size) {
                return matched
            }
            if (types[index].isInstance(view)) {
                break
            }
            index++
        }
        matched = true
        return matched
    }

    /**
     * A list with more than one element is read as an error triple of code, message and details. A
     * shorter list counts as success and does nothing. A non-list reply means the channel itself
     * could not be reached. In both failure paths the identifier is logged.
     */
    override fun onChannelReply(reply: Any?) {
        val identifier = (owner as ReferenceRequest).identifier
        if (reply is List<*>) {
            if (reply.size > 1) {
                val errorCode = reply.get(0) as String
                val errorMessage = reply.get(1) as String
                val errorDetails = reply.get(2) as String?
                ResultFactory.failure(WebViewError(errorCode, errorMessage, errorDetails))
                Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $identifier")
            }
        } else {
            ResultFactory.failure(
                WebViewError(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.",
                    ""
                )
            )
            Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $identifier")
        }
    }

    /**
     * Converts content committed by an input method into a ClipData payload and passes it to the
     * owner EditorView's receive-content path. Returns true when performReceiveContent returns
     * null.
     */
    fun onCommitContent(info: InputContentHolder, flags: Int, extras: Bundle?): Boolean {
        val sdkInt = Build.VERSION.SDK_INT
        var opts = extras
        // On API 25 and above, when the read-grant flag is set, permission is requested before the
        // URI is used. If the request fails, the method returns false and delivers nothing.
        if (sdkInt >= Build.VERSION_CODES.N_MR1 && (flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                (info.target as InputContentInfoImpl).requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val inputContentInfo = (info.target as InputContentInfoImpl).unwrap() as Parcelable
            // Extras are copied into a new Bundle so the caller's bundle is not modified. The
            // unwrapped platform info is then added under the androidx key.
            opts = if (opts == null) Bundle() else Bundle(opts)
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo)
        }
        val description = (info.target as InputContentInfoImpl).getDescription()
        val contentInfo = info.target as InputContentInfoImpl
        val clip = ClipData(description, ClipData.Item(contentInfo.getContentUri()))
        val builder: ContentBuilder
        // On API 31 and above, InputContentHolder serves as the builder; below that, the compat
        // builder's fields are set directly. Both paths mark the source as SOURCE_INPUT_METHOD.
        if (sdkInt >= Build.VERSION_CODES.S) {
            builder = InputContentHolder(clip, ContentInfo.SOURCE_INPUT_METHOD)
        } else {
            val compat = ContentBuilderCompat()
            builder = compat
            compat.clip = clip
            compat.source = ContentInfo.SOURCE_INPUT_METHOD
        }
        builder.setLinkUri(contentInfo.getLinkUri())
        builder.setExtras(opts)
        val payload = builder.build()
        return ViewContent.performReceiveContent(owner as EditorView, payload) == null
    }

    /**
     * The argument is ignored, and the owner task's result is returned as ConfigValues. Reading
     * Task.result throws if that task has not completed successfully.
     */
    override fun then(task: Task<Any?>): Any? {
        return (owner as Task<*>).result as ConfigValues
    }

    /**
     * Kind 11 discards the fetch outcome and returns an already-completed task holding the owner
     * snapshot. Other kinds run an IndexedCallable on the source's executor with the string
     * wrapped in StringValue, and the returned task completes when that callable finishes.
     */
    override fun then(result: Any?): Task<Any?> {
        when (kind) {
            11 -> {
                result as FetchOutcome
                return Tasks.forResult<Any?>(owner as ConfigSnapshot)
            }
            else -> {
                val value = result as String
                val source = owner as StringTaskSource
                val wrapper = StringValue(value)
                val callable = IndexedCallable(3, source, wrapper)
                return Tasks.call(source.executor, callable)
            }
        }
    }

    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            0 -> {
                // Kind 0 reports success with no value; a failure's exception passes through a_2.H
                // before it is reported.
                val callback = owner as ResultCallback
                if (task.isSuccessful) {
                    callback.complete()
                } else {
                    callback.error(android.support.v4.media.session.a_2.H(task.exception))
                }
            }
            1 -> {
                val result = owner as ReplyResult
                if (task.isSuccessful) {
                    // Kind 1 stores the secret in TotpSecretStore.secrets under its key before
                    // building the reply message.
                    val secret = task.result as TotpSecretInfo
                    TotpSecretStore.secrets.put(secret.secretKey, secret)
                    val message = TotpSecretMessage()
                    // The code interval and code length are widened from Int to the message's Long
                    // fields.
                    message.codeIntervalSeconds = secret.codeIntervalSeconds.toLong()
                    message.codeLength = secret.codeLength.toLong()
                    message.enrollmentDeadline = secret.enrollmentDeadline
                    message.hashingAlgorithm = secret.hashingAlgorithm
                    val secretKey = secret.secretKey
                        ?: throw IllegalStateException("Nonnull field \"secretKey\" is null.")
                    message.secretKey = secretKey
                    result.success(message)
                } else {
                    result.error(android.support.v4.media.session.a_2.H(task.exception))
                }
            }
            else -> {
                // The default kind forwards task.result or the raw exception unchanged, without
                // the conversion that kinds 0 and 1 apply.
                PluginRegistry.instances
                val callback = owner as ResultCallback
                if (task.isSuccessful) {
                    callback.success(task.result)
                } else {
                    callback.error(task.exception)
                }
            }
        }
    }

    /**
     * Cancels any retry already scheduled, then schedules another with a growing delay. A value of
     * -1 marks no earlier failure. Traced values: -1 becomes 30, then 60, 120, 240, 480 and 960;
     * 960 stays 960 because 1920 is not below the cap.
     */
    override fun onFailure(ex: Exception) {
        val reporter = owner as SignalReporter
        reporter.cancelScheduled()
        // Retry delay starts at 30 s and doubles up to 960 s.
        if (reporter.backoffSeconds == -1L) {
            reporter.backoffSeconds = 30L
        } else {
            val cur = reporter.backoffSeconds
            reporter.backoffSeconds = if (cur * 2L < 960L) cur * 2L else 960L
        }
        // The handle is kept in pendingTask so the next failure's cancelScheduled call can cancel
        // this retry.
        reporter.pendingTask = reporter.scheduler.schedule(TaskRunnable(reporter, 8), reporter.backoffSeconds, TimeUnit.SECONDS)
    }

    /**
     * Every kind forwards the result unchanged to the owner, invoked as a one-argument function.
     */
    override fun onSuccess(result: Any?) {
        val o = owner
        when (kind) {
            6 -> {
                HiddenActivity.c
                (o as Function1<Any?, Unit>).invoke(result)
            }
            7 -> {
                HiddenActivity.c
                (o as Function1<Any?, Unit>).invoke(result)
            }
            8 -> {
                HiddenActivity.c
                (o as Function1<Any?, Unit>).invoke(result)
            }
            else -> {
                HiddenActivity.c
                (o as Function1<Any?, Unit>).invoke(result)
            }
        }
    }

    /**
     * The billing result is always delivered as a success payload, whatever response code it
     * carries.
     */
    fun sendResult(billingResult: BillingOutcome) {
        (owner as ResultCallback).success(PigeonMapper.fromBillingResult(billingResult))
    }

    fun sendEmptyToken(billingResult: BillingOutcome) {
        val response = TokenResponse()
        response.billingResult = PigeonMapper.fromBillingResult(billingResult)
        // The token is set to an empty string rather than null, so the response's non-null field
        // is filled.
        response.token = ""
        (owner as ResultCallback).success(response)
    }

    fun sendEmptyCode(billingResult: BillingOutcome) {
        val response = CodeResponse()
        response.billingResult = PigeonMapper.fromBillingResult(billingResult)
        // As with the token response, the code is an empty string so the non-null field is filled.
        response.code = ""
        (owner as ResultCallback).success(response)
    }

    fun sendPurchases(billingResult: BillingOutcome, purchases: List<*>?) {
        val billingResultMessage = PigeonMapper.fromBillingResult(billingResult)
        val purchaseMessages = PigeonMapper.fromPurchasesList(purchases)
        val response = PurchasesResponse()
        response.billingResult = billingResultMessage
        // A null list from fromPurchasesList throws IllegalStateException before the callback is
        // reached.
        if (purchaseMessages == null) {
            throw IllegalStateException("Nonnull field \"purchases\" is null.")
        }
        response.purchases = purchaseMessages
        (owner as ResultCallback).success(response)
    }

    fun sendPurchaseHistory(billingResult: BillingOutcome, records: ArrayList<*>?) {
        val billingResultMessage = PigeonMapper.fromBillingResult(billingResult)
        val recordMessages: List<*>?
        if (records == null) {
            recordMessages = Collections.emptyList<Any?>()
        } else {
            val converted = ArrayList<Any?>()
            for (item in records) {
                val record = item as PurchaseHistoryRecord
                // Missing JSON fields fall back to defaults: purchaseTime becomes 0, and the token
                // falls back to "purchaseToken", then to an empty string.
                val purchaseTime = record.c.optLong("purchaseTime")
                val json: JSONObject = record.c
                val purchaseToken: String? = json.optString("token", json.optString("purchaseToken"))
                val products = ArrayList<String>()
                // A productIds array takes precedence over a single productId; with neither
                // present, products stays empty. For example, {"productId":"a"} gives ["a"].
                if (json.has("productIds")) {
                    val ids: JSONArray? = json.optJSONArray("productIds")
                    if (ids != null) {
                        for (index in 0 until ids.length()) {
                            products.add(ids.optString(index))
                        }
                    }
                } else if (json.has("productId")) {
                    products.add(json.optString("productId"))
                }
                val developerPayload = json.optString("developerPayload")
                // An absent quantity defaults to 1.
                val quantity = json.optInt("quantity", 1).toLong()
                val entry = PurchaseHistoryRecordMessage()
                entry.quantity = quantity
                entry.purchaseTime = purchaseTime
                entry.developerPayload = developerPayload
                // A null value here throws, so one incomplete record fails the whole history
                // reply.
                val originalJson = record.a
                    ?: throw IllegalStateException("Nonnull field \"originalJson\" is null.")
                entry.originalJson = originalJson
                if (purchaseToken == null) {
                    throw IllegalStateException("Nonnull field \"purchaseToken\" is null.")
                }
                entry.purchaseToken = purchaseToken
                // A null value here throws as well, for the same reason.
                val signature = record.b
                    ?: throw IllegalStateException("Nonnull field \"signature\" is null.")
                entry.signature = signature
                entry.products = products
                converted.add(entry)
            }
            recordMessages = converted
        }
        val response = PurchaseHistoryResponse()
        response.billingResult = billingResultMessage
        // records was already mapped to a non-null list above, so this check passes for every
        // input.
        if (recordMessages == null) {
            throw IllegalStateException("Nonnull field \"purchases\" is null.")
        }
        response.purchases = recordMessages
        (owner as ResultCallback).success(response)
    }
}
