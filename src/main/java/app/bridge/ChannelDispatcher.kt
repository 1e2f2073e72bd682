/*
 * Implements many callback interfaces in one class, and the integer `variant`, fixed at
 * construction, decides which branch most methods run. Depending on the method, it encodes event
 * records to UTF-8 bytes, reads transport contexts from SQLite, runs a platform callback and
 * replies with a success or wrapped error, reports channel replies, builds registrar components,
 * or maps Tasks to TaskOutcome values. The only state it keeps is `variant`. Variant 12 also reads
 * and fills a process-wide SingletonHolder. Callers may invoke the methods in any order.
 */
package app.bridge

import replies.ReplyCallback
import handlers.ChannelHandler
import components.ComponentContainer
import functions.RequestReader
import functions.ResponseHandler
import functions.ResponseWriter
import versions.ComponentDependency
import versions.ComponentProvider
import versions.SingletonHolder
import requests.Empty
import requests.Request
import signals.SignalListener
import signals.SignalSource
import errorsink.ErrorSink
import transport.TransportContextBuilder
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.abt.component.AbtRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.firebase.sessions.FirebaseSessionsRegistrar
import successes.SuccessTaskFactory
import outcomes.TaskOutcome
import outcomes.TaskResult
import outcomes.TaskResultInput
import channel.ChannelMessage
import priority.PriorityMapper
import messaging.MessageHandler
import transform.ResultTransformer
import errors.ErrorResult
import contexts.TransportContextFactory
import events.EventRecord
import encoding.EventEncoder
import pigeonerrors.ErrorWrapper
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Message
import android.util.Base64
import android.webkit.WebChromeClient
import java.io.IOException
import java.nio.charset.Charset

// One class serving many callbacks; `variant` selects which body runs.
class ChannelDispatcher(val variant: Int) : ResultTransformer, ChannelHandler, MessageHandler, ResponseWriter, RequestReader, SuccessContinuation<Any?, Any?>, ResponseHandler, Continuation<Any?, Any?>, SignalSource, SignalListener {
  /**
   * The `owner` argument is not stored. Only `variant` is kept, so two instances with the same
   * variant behave alike.
   */
  constructor(owner: Any?, variant: Int) : this(variant)

  /**
   * Ignores the request and any variant and always returns the shared Empty instance.
   */
  override fun handle(request: Request): Any? = Empty.INSTANCE

  @Throws(IOException::class)
  override fun accept(value: Any?) {
    // Both branches throw, so this method never returns normally.
    when (variant) {
      6 -> {
        // The `%,d` pattern formats Int.MAX_VALUE with the default locale's digit grouping, for
        // example 2,147,483,647 where commas group digits.
        throw IllegalArgumentException(String.format("Cannot read more than %,d into a byte array", Int.MAX_VALUE))
      }
      else -> {
        // Any other variant requires `value` to be an IOException. A value of another type fails
        // the cast with ClassCastException instead of being thrown as given.
        throw value as IOException
      }
    }
  }

  override fun apply(value: Any?): Any? = when (variant) {
    0 -> {
      val original = value as EventRecord
      // The encoder's string output becomes bytes in an explicit UTF-8 charset, so the result does
      // not depend on the platform default charset.
      EventEncoder.DEFAULT.encode(original).toByteArray(Charset.forName("UTF-8"))
    }
    else -> {
      val db: SQLiteDatabase = value as SQLiteDatabase
      // The join with `events` returns only contexts that at least one event row points to, and
      // `distinct` collapses the repeats caused by several events sharing a context.
      val rawQuery: Cursor = db.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", emptyArray())
      val listBuilder = ArrayList<Any?>()
      try {
        while (rawQuery.moveToNext()) {
          val ctxBuilder: TransportContextBuilder = TransportContextFactory.create()
          // Columns are read by position: 1 is backend_name, 2 is priority and 3 is extras. The
          // `_id` at index 0 is selected but not read.
          ctxBuilder.setBackendName(rawQuery.getString(1))
          val intPriority: Int = rawQuery.getInt(2)
          // The stored integer is turned back into a priority value through
          // PriorityMapper.fromValue.
          ctxBuilder.priority = PriorityMapper.fromValue(intPriority)
          val extras: String? = rawQuery.getString(3)
          // A NULL extras column stays null. Otherwise the text is Base64-decoded back into bytes,
          // and malformed text makes Base64.decode throw.
          ctxBuilder.extras = if (extras == null) null else Base64.decode(extras, Base64.DEFAULT)
          listBuilder.add(ctxBuilder.build())
        }
      } finally {
        // Closing in `finally` releases the cursor even when a decode or build step throws partway
        // through the rows.
        rawQuery.close()
      }
      listBuilder
    }
  }

  override fun respond(value: Any?, callback: ReplyCallback) {
    when (variant) {
      23 -> {
        val args = value as List<Any?>
        val message = args.get(0) as Message
        val sendResult: List<Any?> = try {
          // Variant 23 expects the first argument to be an android.os.Message and delivers it to
          // its target Handler.
          message.sendToTarget()
          SuccessTaskFactory.success(null)
        } catch (exception: Throwable) {
          // Any Throwable is caught and wrapped, so the callback still receives exactly one reply
          // whether the call succeeds or fails.
          ErrorWrapper.wrapError(exception)
        }
        callback.reply(sendResult)
      }
      else -> {
        val args = value as List<Any?>
        val customViewCallback = args.get(0) as WebChromeClient.CustomViewCallback
        val sendResult: List<Any?> = try {
          // All other variants take a WebChromeClient.CustomViewCallback as the first argument and
          // tell it that the custom view was hidden.
          customViewCallback.onCustomViewHidden()
          SuccessTaskFactory.success(null)
        } catch (exception: Throwable) {
          ErrorWrapper.wrapError(exception)
        }
        callback.reply(sendResult)
      }
    }
  }

  override fun onMessage(value: Any?) {
    when (variant) {
      22 -> {
        // The variants below differ only in the channel name used in the connection error. A list
        // reply is treated as an error payload, and any non-list reply counts as a failed
        // connection.
        if (value is List<*>) {
          // A list with zero or one element is ignored.
          if (value.size > 1) {
            // Elements 0 and 1 are cast to non-null String and element 2 to a nullable String. A
            // null in the first two positions fails the cast.
            val channelMessage: ChannelMessage = ChannelMessage((value.get(0) as (String)), (value.get(1) as (String)), (value.get(2) as (String?)))
            ErrorSink.report(channelMessage)
          }
        } else {
          // The call receives the code "channel-error", a message naming the channel, and an empty
          // third argument.
          com.google.android.gms.internal.ads.b_2.t("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.", "")
        }
      }
      24 -> {
        if (value is List<*>) {
          if (value.size > 1) {
            val channelMessage: ChannelMessage = ChannelMessage((value.get(0) as (String)), (value.get(1) as (String)), (value.get(2) as (String?)))
            ErrorSink.report(channelMessage)
          }
        } else {
          com.google.android.gms.internal.ads.b_2.t("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.", "")
        }
      }
      25 -> {
        if (value is List<*>) {
          if (value.size > 1) {
            val channelMessage: ChannelMessage = ChannelMessage((value.get(0) as (String)), (value.get(1) as (String)), (value.get(2) as (String?)))
            ErrorSink.report(channelMessage)
          }
        } else {
          com.google.android.gms.internal.ads.b_2.t("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance'.", "")
        }
      }
      26 -> {
        if (value is List<*>) {
          if (value.size > 1) {
            val channelMessage: ChannelMessage = ChannelMessage((value.get(0) as (String)), (value.get(1) as (String)), (value.get(2) as (String?)))
            ErrorSink.report(channelMessage)
          }
        } else {
          com.google.android.gms.internal.ads.b_2.t("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'.", "")
        }
      }
      27 -> {
        if (value is List<*>) {
          if (value.size > 1) {
            val channelMessage: ChannelMessage = ChannelMessage((value.get(0) as (String)), (value.get(1) as (String)), (value.get(2) as (String?)))
            ErrorSink.report(channelMessage)
          }
        } else {
          com.google.android.gms.internal.ads.b_2.t("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'.", "")
        }
      }
      else -> {
        if (value is List<*>) {
          if (value.size > 1) {
            val channelMessage: ChannelMessage = ChannelMessage((value.get(0) as (String)), (value.get(1) as (String)), (value.get(2) as (String?)))
            ErrorSink.report(channelMessage)
          }
        } else {
          com.google.android.gms.internal.ads.b_2.t("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.DownloadListener.onDownloadStart'.", "")
        }
      }
    }
  }

  /**
   * Most variants delegate to a registrar factory method. Variant 12 is the only branch that
   * builds its result here.
   */
  override fun createComponent(container: ComponentContainer): Any? = when (variant) {
    2 -> {
      TransportRegistrar.c(container)
    }
    3 -> {
      TransportRegistrar.b(container)
    }
    4 -> {
      TransportRegistrar.a(container)
    }
    5 -> {
      FirebaseInstallationsRegistrar.a(container)
    }
    12 -> {
      // Collects every ComponentDependency the container provides.
      val set = container.setOf(ComponentDependency::class.java)
      // Lazily create the shared holder with double-checked locking.
      var holder = SingletonHolder.instance
      if (holder == null) {
        synchronized(SingletonHolder::class.java) {
          // The instance is read again inside the lock because another thread may have created it
          // between the first check and acquiring the monitor. Without this second read, two
          // threads could each create a holder.
          holder = SingletonHolder.instance
          if (holder == null) {
            holder = SingletonHolder(0)
            SingletonHolder.instance = holder
          }
        }
      }
      // Every provider built by variant 12 shares the same SingletonHolder instance.
      ComponentProvider(set, holder)
    }
    17 -> {
      AbtRegistrar.a(container)
    }
    18 -> {
      FirebaseSessionsRegistrar.b(container)
    }
    else -> {
      FirebaseSessionsRegistrar.a(container)
    }
  }

  override fun then(value: Any?): Task<Any?> = when (variant) {
    // Variants 14 and 15 both ignore the input and complete immediately with a null result.
    14 -> {
      Tasks.forResult<Any?>(null)
    }
    15 -> {
      Tasks.forResult<Any?>(null)
    }
    else -> {
      // Other variants require a TaskResultInput and wrap TaskResult.create(input) in an
      // already-completed Task.
      val input: TaskResultInput = value as TaskResultInput
      Tasks.forResult<Any?>(TaskResult.create(input))
    }
  }

  /**
   * This Continuation does not branch on `variant`. It always returns an already-completed Task
   * whose value is a TaskOutcome.
   */
  override fun then(task: Task<Any?>): Any? {
    val outcomeTask: Task<TaskOutcome>
    if (task.isSuccessful) {
      val result: TaskResult? = task.getResult() as TaskResult?
      Preconditions.checkNotNull(result)
      // On success, the result must be non-null: checkNotNull throws for null, and only the
      // result's `value` is carried forward, with no error.
      val taskOutcome: TaskOutcome = TaskOutcome(result!!.value, null)
      outcomeTask = Tasks.forResult<TaskOutcome>(taskOutcome)
    } else {
      // On failure, the task's exception and its message are kept in an ErrorResult, so the
      // returned Task still succeeds and carries the failure as data.
      val errorResult: ErrorResult = ErrorResult(task.getException()!!.message, task.getException())
      // A fixed encoded payload takes the place of the value, and it is paired with the
      // ErrorResult built above.
      val taskOutcome: TaskOutcome = TaskOutcome("eyJlcnJvciI6IlVOS05PV05fRVJST1IifQ==", errorResult)
      outcomeTask = Tasks.forResult<TaskOutcome>(taskOutcome)
    }
    return outcomeTask
  }
}
