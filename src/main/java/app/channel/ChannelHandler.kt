/*
 * Implements a set of callback interfaces in one class, with the integer type choosing the
 * behaviour of each callback. Channel replies are checked for an error triple or a connection
 * failure. Collection requests return one of several map, set, deque or list kinds, executor
 * requests pick a shared executor, and JSON reads build either build-id records or file records.
 * Type is fixed at construction, and callbacks with no case for that type take their default
 * branch.
 */
package app.channel

import android.util.Base64
import android.util.JsonReader
import android.util.Log
import android.view.View
import android.webkit.WebStorage
import callbacks.ErrorCallback
import channel.ChannelMessage
import com.google.android.gms.internal.ads.b_2
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.gson.internal.LinkedTreeMap
import components.ComponentContainer
import crashinfo.BuildIdInfo
import crashinfo.FileContents
import executors.DirectExecutor
import factories.CollectionFactory
import pigeonerrors.ErrorWrapper
import listeners.ResultListener
import listeners.ResultValue
import messaging.MessageHandler
import replies.ReplyCallback
import signals.SignalListener
import signals.SignalSource
import errorsink.ErrorSink
import outcomes.TaskResult
import outcomes.TaskResultInput
import views.ViewChecker
import webstorage.WebStorageHandler
import successes.SuccessTaskFactory
import java.util.ArrayDeque
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListMap

// Each callback picks its behavior from [type].
class ChannelHandler(@JvmField val type: Int) :
    SignalSource,
    SignalListener,
    ErrorCallback,
    CollectionFactory,
    SuccessContinuation<Any?, TaskResult>,
    ResultListener,
    MessageHandler,
    OnFailureListener,
    ViewChecker,
    WebStorageHandler {

    /**
     * The source argument is not stored; only type is kept, so this behaves exactly like the
     * one-argument constructor.
     */
    constructor(source: Any?, type: Int) : this(type)

    /**
     * Returns a fresh empty container on each call. Types 10 to 17 each map to one specific kind,
     * and every other type, including 0 to 9 and 18 upward, gets an insertion-ordered
     * LinkedHashMap.
     */
    override fun createCollection(): Any =
        when (type) {
            10 -> LinkedTreeMap<Any, Any?>(true)
            // TreeSet sorts by natural ordering, so any elements added later must be mutually
            // Comparable.
            11 -> TreeSet<Any>()
            12 -> LinkedHashSet<Any>()
            // ArrayDeque rejects null elements, unlike the list and hash-based set.
            13 -> ArrayDeque<Any>()
            14 -> ArrayList<Any>()
            // ConcurrentSkipListMap keeps keys sorted and, like the ConcurrentHashMap below,
            // rejects null keys and values.
            15 -> ConcurrentSkipListMap<Any, Any>()
            16 -> ConcurrentHashMap<Any, Any>()
            17 -> TreeMap<Any, Any>()
            else -> LinkedHashMap<Any, Any>()
        }

    /**
     * Handles the reply to an outgoing channel call. A List reply with more than one element is
     * treated as an error: its first three entries become code, message and details of a
     * ChannelMessage reported to ErrorSink. A List of size 0 or 1 counts as success, and nothing
     * is reported. Any non-List reply, null included, is treated as a connection failure, and a
     * channel-error with that channel's name goes to b_2.t.
     */
    override fun onMessage(reply: Any?) {
        when (type) {
            // Type 0 handles the reply to the WebStorage instance-creation call.
            0 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        ErrorSink.report(ChannelMessage(reply[0] as String, reply[1] as String, reply[2] as String?))
                    }
                } else {
                    b_2.t(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebStorage.pigeon_newInstance'.",
                        ""
                    )
                }
            }
            2 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        ErrorSink.report(ChannelMessage(reply[0] as String, reply[1] as String, reply[2] as String?))
                    }
                } else {
                    b_2.t(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebView.pigeon_newInstance'.",
                        ""
                    )
                }
            }
            // Types 3, 5 and 6 follow the same reply checks but belong to event calls (scroll
            // change and request errors) rather than instance creation.
            3 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        ErrorSink.report(ChannelMessage(reply[0] as String, reply[1] as String, reply[2] as String?))
                        ScrollChangedHandler.state
                    } else {
                        ScrollChangedHandler.state
                    }
                } else {
                    b_2.t(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebView.onScrollChanged'.",
                        ""
                    )
                    ScrollChangedHandler.state
                }
            }
            // Type 4 handles the WebViewClient instance-creation reply.
            4 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        ErrorSink.report(ChannelMessage(reply[0] as String, reply[1] as String, reply[2] as String?))
                    }
                } else {
                    b_2.t(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_newInstance'.",
                        ""
                    )
                }
            }
            5 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        ErrorSink.report(ChannelMessage(reply[0] as String, reply[1] as String, reply[2] as String?))
                        RequestErrorCompatHandler.state
                    } else {
                        RequestErrorCompatHandler.state
                    }
                } else {
                    b_2.t(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestErrorCompat'.",
                        ""
                    )
                    RequestErrorCompatHandler.state
                }
            }
            6 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        ErrorSink.report(ChannelMessage(reply[0] as String, reply[1] as String, reply[2] as String?))
                        RequestErrorHandler.state
                    } else {
                        RequestErrorHandler.state
                    }
                } else {
                    b_2.t(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError'.",
                        ""
                    )
                    RequestErrorHandler.state
                }
            }
            // Type 7 handles the WebViewPoint instance-creation reply.
            7 -> {
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        ErrorSink.report(ChannelMessage(reply[0] as String, reply[1] as String, reply[2] as String?))
                    }
                } else {
                    b_2.t(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewPoint.pigeon_newInstance'.",
                        ""
                    )
                }
            }
            else -> {
                // This branch is reached by type 1, by types 8 and above, and by negative types,
                // and all of them report under the X509Certificate channel name.
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        ErrorSink.report(ChannelMessage(reply[0] as String, reply[1] as String, reply[2] as String?))
                    }
                } else {
                    b_2.t(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.X509Certificate.pigeon_newInstance'.",
                        ""
                    )
                }
            }
        }
    }

    /**
     * The container argument is not read. Types 22, 23 and 24 return get() on ExecutorsRegistrar's
     * a, c and b respectively, so 23 maps to c and 24 maps to b. Every other type returns
     * DirectExecutor.
     */
    fun getExecutor(container: ComponentContainer?): Any =
        when (type) {
            22 -> ExecutorsRegistrar.a.get()
            23 -> ExecutorsRegistrar.c.get()
            24 -> ExecutorsRegistrar.b.get()
            else -> {
                ExecutorsRegistrar.a
                DirectExecutor
            }
        }

    /**
     * Logs at error level with the FirebaseCrashlytics tag and does not rethrow, so nothing else
     * happens on failure.
     */
    override fun onFailure(e: Exception) {
        Log.e("FirebaseCrashlytics", "Error fetching settings.", e)
    }

    /**
     * Wraps TaskResult.create of the input in an already-completed Task, and type 19 gives the
     * same result as every other type. t must be a TaskResultInput or null, or the cast throws
     * ClassCastException.
     */
    override fun then(t: Any?): Task<TaskResult> =
        when (type) {
            19 -> Tasks.forResult<TaskResult>(TaskResult.create(t as TaskResultInput?))
            else -> Tasks.forResult<TaskResult>(TaskResult.create(t as TaskResultInput?))
        }

    /**
     * Every type ignores the result value.
     */
    override fun onResult(value: ResultValue) {
    }

    /**
     * Reads one JSON object, so the reader must be positioned at its start. Type 28 builds a
     * BuildIdInfo from arch, libraryName and buildId, and every other type builds a FileContents
     * from filename and Base64 contents. Unknown keys are skipped, and a repeated key keeps its
     * last value.
     */
    fun readJson(reader: JsonReader): Any? {
        return when (type) {
            28 -> {
                var arch: String? = null
                var libraryName: String? = null
                var buildId: String? = null
                reader.beginObject()
                while (reader.hasNext()) {
                    when (reader.nextName()) {
                        "arch" -> arch = reader.nextString() ?: throw NullPointerException("Null arch")
                        "libraryName" -> libraryName = reader.nextString() ?: throw NullPointerException("Null libraryName")
                        "buildId" -> buildId = reader.nextString() ?: throw NullPointerException("Null buildId")
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                // All three fields are required. The check runs after endObject, so the whole
                // object is consumed before a missing field is reported.
                if (arch != null && libraryName != null && buildId != null) {
                    BuildIdInfo(arch, libraryName, buildId)
                } else {
                    // Each missing field name is appended with a leading space. For example, an
                    // object holding only libraryName yields " arch buildId", which is passed with
                    // the prefix into the IllegalStateException message.
                    val sb = StringBuilder()
                    if (arch == null) sb.append(" arch")
                    if (libraryName == null) sb.append(" libraryName")
                    if (buildId == null) sb.append(" buildId")
                    throw IllegalStateException(b_2.m("Missing required properties:", sb))
                }
            }
            else -> {
                var filename: String? = null
                var contentsBytes: ByteArray? = null
                reader.beginObject()
                while (reader.hasNext()) {
                    // Contents are decoded with NO_WRAP, and malformed Base64 makes Base64.decode
                    // throw IllegalArgumentException before any required-field check.
                    when (reader.nextName()) {
                        "filename" -> filename = reader.nextString() ?: throw NullPointerException("Null filename")
                        "contents" -> contentsBytes = Base64.decode(reader.nextString(), Base64.NO_WRAP)
                            ?: throw NullPointerException("Null contents")
                        else -> reader.skipValue()
                    }
                }
                reader.endObject()
                if (filename != null && contentsBytes != null) {
                    FileContents(filename, contentsBytes)
                } else {
                    // Built the same way as above, so an object with neither field yields "
                    // filename contents".
                    val sb = StringBuilder()
                    if (filename == null) sb.append(" filename")
                    if (contentsBytes == null) sb.append(" contents")
                    throw IllegalStateException(b_2.m("Missing required properties:", sb))
                }
            }
        }
    }

    /**
     * Errors are ignored for every type.
     */
    override fun onError(error: Exception?) {
    }

    /**
     * hasFocus is true when the view itself or any of its descendants holds focus.
     */
    override fun isViewFocused(view: View): Boolean {
        return view.hasFocus()
    }

    /**
     * instanceArg must be a List whose first entry is a WebStorage. A wrong shape throws before
     * the try block, so in that case the callback is not called.
     */
    override fun deleteAllWebStorage(instanceArg: Any?, callback: ReplyCallback) {
        val list = instanceArg as List<Any?>
        val webStorageArg = list[0] as WebStorage
        callback.reply(
            try {
                webStorageArg.deleteAllData()
                SuccessTaskFactory.success(null)
            } catch (e: Throwable) {
                ErrorWrapper.wrapError(e)
            }
        )
    }
}
