/*
 * Checks, under Robolectric, what ChannelHandler does for the integer type given to its
 * constructor. Each test builds a fresh handler with one type and calls one method, so the type
 * decides which behaviour that call shows. Errors are read back from ShadowLog under the ErrorSink
 * and FirebaseCrashlytics tags. Tasks are judged by their completion state, and replies by a
 * ReplyCallback that records each value. ShadowLog keeps entries for the whole test, so assertions
 * index logs in the order the calls were made.
 */
package app.channel

import android.util.JsonReader
import android.webkit.WebStorage
import android.widget.Button
import android.widget.FrameLayout
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.gson.internal.LinkedTreeMap
import crashinfo.BuildIdInfo
import crashinfo.FileContents
import executors.DirectExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import outcomes.TaskResult
import outcomes.TaskResultInput
import replies.ReplyCallback
import java.io.IOException
import java.io.StringReader
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap

@RunWith(RobolectricTestRunner::class)
class ChannelHandlerTest {
  /**
   * Returns the messages logged under ErrorSink so far, oldest first, so an index points at the
   * matching earlier call in the same test.
   */
  private fun errors() = ShadowLog.getLogsForTag("ErrorSink").map { it.msg }

  /**
   * Parses the JSON with a fresh handler of the given type; a failed read throws out of here, and
   * runCatching below captures it.
   */
  private fun read(type: Int, json: String) = ChannelHandler(type).readJson(JsonReader(StringReader(json)))

  @Test
  fun createCollectionGivesEachTypesContainer() {
    // Type 10 yields a LinkedTreeMap; storing a null value and then finding its key shows that
    // null-valued entries are kept.
    val nullable = ChannelHandler(10).createCollection() as LinkedTreeMap<Any, Any?>
    nullable["key"] = null
    assertTrue(nullable.containsKey("key"))
    assertTrue(ChannelHandler(16).createCollection() is ConcurrentHashMap<*, *>)
    assertTrue(ChannelHandler(17).createCollection() is TreeMap<*, *>)
    // Compares exact classes, so a subclass of LinkedHashMap returned for type 3 would fail here,
    // though an is-check would pass.
    assertEquals(LinkedHashMap::class.java, ChannelHandler(3).createCollection().javaClass)
  }

  @Test
  fun onMessageReportsErrorListsAndUnusableReplies() {
    // A list holding only null logs nothing to ErrorSink.
    ChannelHandler(3).onMessage(listOf(null))
    assertEquals(emptyList<String>(), errors())
    ChannelHandler(3).onMessage(listOf("E1", "failed", "why"))
    ChannelHandler(3).onMessage("not a list")
    // A three-element list is logged as "code: message (details: third)"; the non-list reply is
    // the second entry, and it names the channel in quotes.
    assertEquals("E1: failed (details: why)", errors()[0])
    assertTrue(errors()[1].contains("'dev.flutter.pigeon.webview_flutter_android.WebView.onScrollChanged'"))
  }

  @Test
  fun getExecutorGivesTheSharedSchedulers() {
    // Types 22, 23 and 24 map to the a, c and b suppliers, not in letter order; assertSame
    // requires the very instance each supplier hands out.
    assertSame(ExecutorsRegistrar.a.get(), ChannelHandler(22).getExecutor(null))
    assertSame(ExecutorsRegistrar.c.get(), ChannelHandler(23).getExecutor(null))
    assertSame(ExecutorsRegistrar.b.get(), ChannelHandler(24).getExecutor(null))
    // Two separate handlers get the same executor, because the supplier makes it once and shares
    // it after that.
    assertSame(ChannelHandler(24).getExecutor(null), ChannelHandler(24).getExecutor(null))
    // Type 1 hands out DirectExecutor, which runs work on the calling thread.
    assertSame(DirectExecutor, ChannelHandler(1).getExecutor(null))
  }

  @Test
  fun onFailureLogsTheException() {
    val failure = IOException("offline")
    ChannelHandler(0).onFailure(failure)
    // single() fails if anything else was logged under that tag, so onFailure must log exactly
    // once.
    val log = ShadowLog.getLogsForTag("FirebaseCrashlytics").single()
    assertEquals("Error fetching settings.", log.msg)
    assertSame(failure, log.throwable)
  }

  @Test
  fun thenGivesACompletedTaskOfTheResult() {
    // Type 19 wraps the input's value in a TaskResult inside a task that has already succeeded, so
    // the test reads the result without waiting.
    val task = ChannelHandler(19).then(TaskResultInput("token"))
    assertTrue(task.isSuccessful)
    assertEquals("token", (task.result as TaskResult).value)
  }

  @Test
  fun readJsonReadsRecordsAndNamesMissingKeys() {
    // The unknown "extra" array does not stop the read, and the keys are found whatever their
    // order in the object.
    val build = read(28, """{"arch":"arm64","extra":[1],"libraryName":"libapp.so","buildId":"b1"}""") as BuildIdInfo
    assertEquals(listOf("arm64", "libapp.so", "b1"), listOf(build.arch, build.libraryName, build.buildId))
    val file = read(1, """{"filename":"log.txt","contents":"aGk="}""") as FileContents
    assertEquals("log.txt" to "hi", file.filename to String(file.contents))
    // Only libraryName is present, so the message lists the missing keys, arch and then buildId,
    // separated by a space.
    val missing = runCatching { read(28, """{"libraryName":"libapp.so"}""") }.exceptionOrNull()
    assertTrue(missing is IllegalStateException)
    assertEquals("Missing required properties: arch buildId", missing!!.message)
    assertEquals("Missing required properties: contents", runCatching { read(1, """{"filename":"a"}""") }.exceptionOrNull()!!.message)
  }

  @Test
  fun isViewFocusedCountsFocusedDescendants() {
    val parent = FrameLayout(RuntimeEnvironment.getApplication())
    val child = Button(RuntimeEnvironment.getApplication())
    parent.addView(child)
    // No view has focus yet, so the check on the parent is false.
    assertFalse(ChannelHandler(0).isViewFocused(parent))
    // Focus is requested only after focusable-in-touch-mode is turned on; after that, the parent
    // reports a focused descendant.
    child.isFocusableInTouchMode = true
    child.requestFocus()
    assertTrue(ChannelHandler(0).isViewFocused(parent))
  }

  @Test
  fun deleteAllWebStorageRepliesSuccessOrTheError() {
    val replies = ArrayList<Any?>()
    val callback = object : ReplyCallback {
      override fun reply(value: Any?) {
        replies.add(value)
      }
    }
    var deleted = false
    // The storage goes in as a list; this first instance deletes without error.
    ChannelHandler(0).deleteAllWebStorage(listOf(object : WebStorage() {
      override fun deleteAllData() {
        deleted = true
      }
    }), callback)
    ChannelHandler(0).deleteAllWebStorage(listOf(object : WebStorage() {
      // Throwing from deleteAllData makes the handler reply with an error list instead of a
      // success.
      override fun deleteAllData() = throw IllegalStateException("no storage")
    }), callback)
    assertTrue(deleted)
    // A success reply is a one-element list holding null.
    assertEquals(listOf(null), replies[0])
    // The error list begins with the exception's simple class name and then its toString; take(2)
    // ignores any later elements.
    assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: no storage"), (replies[1] as List<*>).take(2))
  }
}
