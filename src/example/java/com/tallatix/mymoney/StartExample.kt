package com.tallatix.mymoney

import android.appwidget.AppWidgetManager
import android.os.Looper
import android.widget.TextView
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.FlutterCallbackInformation
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start example (`mvn -q -Pstart test`): runs MainActivity and two home-screen widgets in
 * Robolectric, with this class playing Dart's part. It is not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
  @Test
  fun run() {
    val channelName = "com.tallatix.mymoney/widget"
    val amounts = mutableListOf(12.5, 7.25)
    // Dart's side: the widget callback's handle, and its entrypoint answering each "update".
    FlutterCallbackInformation.callbacks[1L] = FlutterCallbackInformation("widgetCallback")
    DartExecutor.entrypoints["widgetCallback"] = { messenger ->
      messenger.dartHandlers[channelName] = MethodChannel.MethodCallHandler { call, result ->
        result!!.success(hashMapOf("id" to call.arguments as Int, "value" to "$" + amounts.sum()))
      }
    }
    val manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())
    var ids = intArrayOf()
    fun show(step: String) {
      shadowOf(Looper.getMainLooper()).idle()
      println(step + ids.joinToString("") { id ->
        "\n  widget $id shows " + shadowOf(manager).getViewFor(id).findViewById<TextView>(R.id.widget_text)!!.text
      })
    }

    val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
    activity.get().flutterEngine!!.dartExecutor.binaryMessenger.androidHandlers[channelName]!!
      .onMethodCall(MethodCall("initialize", 1L), null)
    show("MainActivity started; Dart sent \"initialize\" with handle 1")
    ids = shadowOf(manager).createWidgets(AddTransactionWidget::class.java, R.layout.add_transaction_widget, 2)
    show("two widgets added, amounts $amounts")
    amounts += 30.0
    activity.pause()
    show("MainActivity paused, amounts $amounts")
  }
}
