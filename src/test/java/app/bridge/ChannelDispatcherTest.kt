package app.bridge

import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.WebChromeClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.components.Component
import components.ComponentContainer
import errors.ErrorResult
import events.EventRecord
import executors.DirectExecutor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import outcomes.TaskOutcome
import outcomes.TaskResult
import outcomes.TaskResultInput
import priority.Priority
import replies.ReplyCallback
import requests.Empty
import transport.TransportContext
import versions.ComponentDependency
import versions.ComponentProvider
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ChannelDispatcherTest {
  private val replies = ArrayList<Any?>()
  private val callback = object : ReplyCallback {
    override fun reply(value: Any?) {
      replies.add(value)
    }
  }

  @Test
  fun handleAnswersEmpty() {
    assertSame(Empty.INSTANCE, ChannelDispatcher(1).handle(object : requests.Request {}))
  }

  @Test
  fun acceptRefusesOversizedReadsAndRethrows() {
    val oversized = runCatching { ChannelDispatcher(6).accept(null) }.exceptionOrNull()!!
    assertEquals("Cannot read more than 2,147,483,647 into a byte array", oversized.message)
    val failure = IOException("broken")
    assertSame(failure, runCatching { ChannelDispatcher(1).accept(failure) }.exceptionOrNull())
  }

  @Test
  fun applyEncodesTheEventAsJson() {
    val bytes = ChannelDispatcher(0).apply(EventRecord("open", 5L)) as ByteArray
    assertEquals("""{"eventName":"open","timestampMillis":5}""", String(bytes, Charsets.UTF_8))
  }

  @Test
  fun applyReadsEachContextThatHasEvents() {
    val db = SQLiteDatabase.create(null)
    javaClass.getResource("/transport_schema.sql")!!.readText().split(";").filter { it.isNotBlank() }.forEach(db::execSQL)
    db.execSQL("INSERT INTO transport_contexts VALUES (1, 'cct', 2, 'aGk='), (2, 'log', 1, NULL), (3, 'idle', 0, NULL)")
    db.execSQL("INSERT INTO events (context_id) VALUES (1), (1), (2)")
    val contexts = (ChannelDispatcher(1).apply(db) as List<*>).map { it as TransportContext }.sortedBy { it.backendName }
    assertEquals(listOf("cct", "log"), contexts.map { it.backendName })
    assertEquals(listOf(Priority.HIGHEST, Priority.VERY_LOW), contexts.map { it.priority })
    assertArrayEquals("hi".toByteArray(), contexts[0].extras)
    assertNull(contexts[1].extras)
    db.close()
  }

  @Test
  fun respondRepliesSuccessOrTheError() {
    var handled = false
    ChannelDispatcher(23).respond(listOf(Message.obtain(Handler(Looper.getMainLooper()) { handled = true; true })), callback)
    shadowOf(Looper.getMainLooper()).idle()
    ChannelDispatcher(23).respond(listOf(Message.obtain()), callback)
    var hidden = false
    ChannelDispatcher(1).respond(listOf(WebChromeClient.CustomViewCallback { hidden = true }), callback)
    assertTrue(handled && hidden)
    assertEquals(listOf(listOf(null), "NullPointerException", listOf(null)), listOf(replies[0], (replies[1] as List<*>)[0], replies[2]))
  }

  @Test
  fun onMessageReportsErrorListsAndUnusableReplies() {
    ChannelDispatcher(24).onMessage(listOf(null))
    ChannelDispatcher(24).onMessage(listOf("E1", "failed", null))
    ChannelDispatcher(27).onMessage(null)
    val errors = ShadowLog.getLogsForTag("ErrorSink").map { it.msg }
    assertEquals(2, errors.size)
    assertEquals("E1: failed (details: null)", errors[0])
    assertTrue(errors[1].contains("'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'"))
  }

  @Test
  fun createComponentCallsTheVariantsFactory() {
    val dependency = ComponentDependency("app", "1.0")
    val container = object : ComponentContainer {
      @Suppress("UNCHECKED_CAST")
      override fun <T> setOf(type: Class<T>): Set<T> = setOf(dependency as T)
    }
    val made = listOf(2, 3, 4, 5, 17, 18, 0).map { (ChannelDispatcher(it).createComponent(container) as Component) }
    assertEquals(
      listOf("TransportRegistrar.c", "TransportRegistrar.b", "TransportRegistrar.a", "FirebaseInstallationsRegistrar.a",
        "AbtRegistrar.a", "FirebaseSessionsRegistrar.b", "FirebaseSessionsRegistrar.a"),
      made.map { it.factory },
    )
    assertTrue(made.all { it.container === container })
    val first = ChannelDispatcher(12).createComponent(container) as ComponentProvider
    val second = ChannelDispatcher(12).createComponent(container) as ComponentProvider
    assertEquals(setOf(dependency), first.dependencies)
    assertSame(first.holder!!, second.holder)
  }

  @Test
  fun thenContinuesWithTheResult() {
    assertNull(ChannelDispatcher(14).then(TaskResultInput("token")).result)
    assertEquals("token", (ChannelDispatcher(1).then(TaskResultInput("token")).result as TaskResult).value)
  }

  @Test
  fun thenTaskWrapsSuccessAndFailureInASuccessfulTask() {
    @Suppress("UNCHECKED_CAST")
    fun outcome(task: Task<*>) = (ChannelDispatcher(0).then(task as Task<Any?>) as Task<TaskOutcome>).also { assertTrue(it.isSuccessful) }.result
    val success = outcome(Tasks.forResult(TaskResult.create(TaskResultInput("token"))))
    assertEquals("token", success.value)
    assertNull(success.error)
    val failure = IOException("offline")
    val failed = outcome(Tasks.call(DirectExecutor) { throw failure })
    assertEquals("eyJlcnJvciI6IlVOS05PV05fRVJST1IifQ==", failed.value)
    assertEquals("offline", failed.error!!.message)
    assertSame(failure, (failed.error as ErrorResult).cause)
  }
}
