/*
 * Drives the app's widget channel and home-screen widget end to end in Robolectric, with the test
 * taking Dart's part. registerDart puts an entrypoint under callback handle 7. Each time an engine
 * starts it, the start is counted and a Dart-side handler is installed that answers every call,
 * with the widget id as argument. Shadow AppWidgetManager widgets then show the text an update
 * wrote. After each test, the widget's shared channel and both registries are cleared, so the next
 * test starts a fresh engine and finds no leftover entrypoint.
 */
package com.tallatix.mymoney

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.os.Looper
import android.widget.TextView
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterCallbackInformation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import widget.WidgetConfig

@RunWith(RobolectricTestRunner::class)
class AppTest {
  /**
   * Handlers on both sides are looked up under this name, so it must match the name MainActivity
   * and the widget register.
   */
  private val channelName = "com.tallatix.mymoney/widget"
  private val context = RuntimeEnvironment.getApplication()
  private val manager = AppWidgetManager.getInstance(context)
  /**
   * Counts entrypoint runs, one for each engine that reached the Dart side.
   */
  private var enginesStarted = 0

  /** Plays Dart: handle 7 names an entrypoint that answers each "update" through [answer]. */
  private fun registerDart(answer: (Int, MethodChannel.Result?) -> Unit) {
    FlutterCallbackInformation.callbacks[7L] = FlutterCallbackInformation("widgetMain")
    DartExecutor.entrypoints["widgetMain"] = { messenger ->
      enginesStarted++
      messenger.dartHandlers[channelName] = MethodChannel.MethodCallHandler { call, result -> answer(call.arguments as Int, result) }
    }
  }

  /**
   * Creating widgets makes the shadow run the provider's update for them, which is why later tests
   * see answers and log lines without calling onUpdate.
   */
  private fun addWidgets(count: Int) =
    shadowOf(manager).createWidgets(AddTransactionWidget::class.java, R.layout.add_transaction_widget, count)

  /**
   * Reads the widget_text of the view most recently applied to that widget id.
   */
  private fun shown(id: Int) =
    shadowOf(manager).getViewFor(id).findViewById<TextView>(R.id.widget_text)!!.text.toString()

  private fun logged() = ShadowLog.getLogsForTag("AddTransactionWidget").map { it.msg }

  @After
  fun reset() {
    // The widget keeps its channel in a shared field; without this reset, a later test would reuse
    // an engine and never count a start.
    AddTransactionWidget.channel = null
    DartExecutor.entrypoints.clear()
    FlutterCallbackInformation.callbacks.clear()
  }

  @Test
  fun initializeStoresTheHandleAndNullArgumentsKeepItAndEveryCallIsAnswered() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // The handler that MainActivity registered for the widget channel on its own engine's
    // messenger.
    val handler = activity.flutterEngine!!.dartExecutor.binaryMessenger.androidHandlers[channelName]!!
    val answers = mutableListOf<String>()
    val result = object : MethodChannel.Result {
      override fun success(result: Any?) { answers += "success $result" }
      override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answers += "error" }
      override fun notImplemented() { answers += "notImplemented" }
    }
    // A Long argument is stored as the callback handle, a null argument answers success without
    // overwriting it, and an unknown method answers notImplemented.
    handler.onMethodCall(MethodCall("initialize", 7L), result)
    handler.onMethodCall(MethodCall("initialize", null), result)
    handler.onMethodCall(MethodCall("other", null), result)
    assertEquals(7L, WidgetConfig.getCallbackHandle(activity))
    assertEquals(listOf("success null", "success null", "notImplemented"), answers)
  }

  @Test
  fun pauseUpdatesEveryWidgetThroughOneEngineAndSchedulesTheNext() {
    val ids = addWidgets(2)
    // Each answer carries the id and a text such as $5.50 for id 5, and the widget shows that
    // text.
    registerDart { id, result -> result!!.success(hashMapOf("id" to id, "value" to "$$id.50")) }
    WidgetConfig.setCallbackHandle(context, 7L)
    // Pausing the activity starts the widget update; idling the main looper runs whatever was
    // posted before the checks.
    Robolectric.buildActivity(MainActivity::class.java).setup().pause()
    shadowOf(Looper.getMainLooper()).idle()
    ids.forEach { assertEquals("$$it.50", shown(it)) }
    // Both widgets were answered through one engine start.
    assertEquals(1, enginesStarted)
    // After the update, an alarm is set for the next one.
    assertNotNull(shadowOf(context.getSystemService(AlarmManager::class.java)).nextScheduledAlarm)
  }

  @Test
  fun withoutAHandleOrWithOneThatNoLongerResolvesWidgetsShowThePlaceholderAndNoEngineStarts() {
    registerDart { _, _ -> }
    val id = addWidgets(1)[0]
    // With no handle stored, the widget shows the $0.0 placeholder.
    assertEquals("$0.0", shown(id))
    // No callback is registered under handle 8, so the lookup fails and no engine starts.
    WidgetConfig.setCallbackHandle(context, 8L)
    AddTransactionWidget().onUpdate(context, manager, intArrayOf(id))
    assertEquals("$0.0", shown(id))
    assertEquals(0, enginesStarted)
    assertTrue(logged().containsAll(listOf("Couldn't update widget because there is no handle stored!",
      "Couldn't update widget because the stored handle no longer resolves!")))
  }

  @Test
  fun errorAndNotImplementedAnswersAreLoggedAndKeepThePlaceholder() {
    WidgetConfig.setCallbackHandle(context, 7L)
    // Even ids get an error answer and odd ids get notImplemented; the test expects one log line
    // of each kind.
    registerDart { id, result -> if (id % 2 == 0) result!!.error("E1", "failed", null) else result!!.notImplemented() }
    val ids = addWidgets(2)
    ids.forEach { assertEquals("$0.0", shown(it)) }
    assertTrue(logged().containsAll(listOf("onError E1, failed, null", "notImplemented")))
  }

  @Test
  fun disabledWidgetsStartAFreshEngineOnTheNextUpdate() {
    WidgetConfig.setCallbackHandle(context, 7L)
    registerDart { _, _ -> }
    val widget = AddTransactionWidget()
    // Two updates, even with no ids, share one engine; onDisabled drops it, so the third update
    // starts a second engine.
    widget.onUpdate(context, manager, intArrayOf())
    widget.onUpdate(context, manager, intArrayOf())
    widget.onDisabled(context)
    widget.onUpdate(context, manager, intArrayOf())
    assertEquals(2, enginesStarted)
  }
}
